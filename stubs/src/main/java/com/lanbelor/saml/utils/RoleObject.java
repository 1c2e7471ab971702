package com.lanbelor.saml.utils;

/**
 * Stand-in for the SAML library's role value: the code of the HL7 role that an XUA++ role
 * attribute carries.
 */
public class RoleObject {

    public String code;
}
