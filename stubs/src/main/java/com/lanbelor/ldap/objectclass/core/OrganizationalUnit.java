package com.lanbelor.ldap.objectclass.core;

import javax.naming.directory.Attributes;

/**
 * Stand-in for the LDAP library's "organizationalUnit" object class, as read from the directory.
 */
public class OrganizationalUnit extends LdapObject {

    public OrganizationalUnit(String dn, Attributes attributes) {
        super(dn, attributes);
    }

    public String[] getOU() {
        return getValues("ou");
    }
}
