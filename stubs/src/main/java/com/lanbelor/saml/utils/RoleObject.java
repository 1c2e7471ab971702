package com.lanbelor.saml.utils;

/**
 * Stand-in for the SAML library's role value: the coded HL7 role (code, code system, code system
 * name, display name) that an XUA++ role attribute carries.
 */
public class RoleObject {

    public String code;
    public String codeSystem;
    public String codeSystemName;
    public String displayName;
}
