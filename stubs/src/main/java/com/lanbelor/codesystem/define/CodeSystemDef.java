package com.lanbelor.codesystem.define;

/**
 * Stand-in for the code system library's names of the known code systems.
 */
public enum CodeSystemDef {
    UserOrgs
}
