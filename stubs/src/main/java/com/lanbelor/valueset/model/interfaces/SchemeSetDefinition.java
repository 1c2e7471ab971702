package com.lanbelor.valueset.model.interfaces;

/**
 * Stand-in for the value set library's names of the known value sets.
 */
public enum SchemeSetDefinition {
    Organizations, Users, OrganizationUnits, BusinessCategory
}
