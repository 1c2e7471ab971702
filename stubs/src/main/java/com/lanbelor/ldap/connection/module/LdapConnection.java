package com.lanbelor.ldap.connection.module;

import com.lanbelor.ldap.connection.config.LdapConfiguration;

import java.util.List;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchResult;

/**
 * Stand-in for the LDAP library's connection: the JNDI context bound with the configured bind
 * DN, the base DN searches start from, the organisation the caller works in (organisation root)
 * and the actual base DN (the entry below which an organisation's data, such as its policies, is
 * read; the organisation root unless set), and the entry operations the managers build on.
 */
public interface LdapConnection {

    DirContext getDirContext() throws NamingException;

    LdapConfiguration getLdapConfiguration();

    String getBaseDN();

    String getOrganizationRoot();

    void setOrganizationRoot(String organizationRoot);

    String getActualBaseDN();

    void setActualBaseDN(String actualBaseDN);

    /**
     * @param scope a SearchControls scope
     * @param filterArgs values for "{0}", "{1}" ... in the filter (escaped), or null
     * @param attributes the attributes to return, null for all user attributes
     * @return every entry found, the base entry included when it matches
     */
    List<SearchResult> search(String base, int scope, String filter, Object[] filterArgs, String[] attributes) throws NamingException;

    boolean exists(String dn) throws NamingException;

    /**
     * Adds the entry (attributes without values left out), or, when it exists, replaces each
     * given attribute (one without values is removed); attributes not given stay.
     * 
     * @param onlyNew fail with a NameAlreadyBoundException when the entry exists
     */
    void save(String dn, Attributes attributes, boolean onlyNew) throws NamingException;

    /**
     * Removes the entry with everything below it.
     */
    void removeTree(String dn) throws NamingException;
}
