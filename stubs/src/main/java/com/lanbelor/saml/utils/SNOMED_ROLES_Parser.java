package com.lanbelor.saml.utils;

import org.w3c.dom.Element;

/**
 * Stand-in for the SAML library's role parser: reads the HL7 Role element of an XUA++ role
 * attribute value.
 */
public class SNOMED_ROLES_Parser {

    /**
     * @return the role the element codes, or null when it is no HL7 Role element or has no code
     */
    public static RoleObject getRoleObject(Element role) {
        if (role == null || !XSPAConstants.HL7_NS.equals(role.getNamespaceURI())
                || !"Role".equals(role.getLocalName()) || role.getAttribute("code").length() == 0) {
            return null;
        }
        RoleObject o = new RoleObject();
        o.code = role.getAttribute("code");
        return o;
    }
}
