package com.lanbelor.ldap.connection.module;

import com.lanbelor.ldap.connection.config.LdapConfiguration;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Stand-in for the LDAP library's plain connection: a JNDI context (opened on first use, over
 * JNDI's connection pool) to the configured host and port, bound with the configured bind DN, and
 * the entry operations on it.
 */
public class SimpleLdapConnection implements LdapConnection {

    private final LdapConfiguration configuration;
    private String organizationRoot;
    private String actualBaseDN = null;
    private DirContext context = null;

    public SimpleLdapConnection(LdapConfiguration configuration) {
        this.configuration = configuration;
        this.organizationRoot = configuration.getOrganisationRoot();
    }

    public synchronized DirContext getDirContext() throws NamingException {
        if (context == null) {
            Hashtable<String, String> env = new Hashtable<String, String>();
            env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
            env.put(Context.PROVIDER_URL, "ldap://" + configuration.getHost() + ":" + configuration.getPort());
            env.put(Context.SECURITY_AUTHENTICATION, "simple");
            env.put(Context.SECURITY_PRINCIPAL, configuration.getBindDN());
            env.put(Context.SECURITY_CREDENTIALS, configuration.getBindPassword());
            env.put("com.sun.jndi.ldap.connect.pool", "true");
            // binary attributes JNDI does not know as binary by itself
            env.put("java.naming.ldap.attributes.binary", "userPKCS12 userSMIMECertificate");
            context = new InitialDirContext(env);
        }
        return context;
    }

    public LdapConfiguration getLdapConfiguration() {
        return configuration;
    }

    public String getBaseDN() {
        return configuration.getBaseDN();
    }

    public String getOrganizationRoot() {
        return organizationRoot;
    }

    public void setOrganizationRoot(String organizationRoot) {
        this.organizationRoot = organizationRoot;
    }

    public String getActualBaseDN() {
        return actualBaseDN == null ? organizationRoot : actualBaseDN;
    }

    public void setActualBaseDN(String actualBaseDN) {
        this.actualBaseDN = actualBaseDN;
    }

    public List<SearchResult> search(String base, int scope, String filter, Object[] filterArgs, String[] attributes) throws NamingException {
        SearchControls controls = new SearchControls();
        controls.setSearchScope(scope);
        controls.setReturningAttributes(attributes);
        NamingEnumeration<SearchResult> results = filterArgs == null ? getDirContext().search(base, filter, controls)
                : getDirContext().search(base, filter, filterArgs, controls);
        List<SearchResult> list = new ArrayList<SearchResult>();
        try {
            while (results.hasMore()) {
                list.add(results.next());
            }
        } finally {
            results.close();
        }
        return list;
    }

    public boolean exists(String dn) throws NamingException {
        try {
            getDirContext().getAttributes(dn, new String[] { "1.1" });
            return true;
        } catch (NameNotFoundException e) {
            return false;
        }
    }

    public void save(String dn, Attributes attributes, boolean onlyNew) throws NamingException {
        boolean exists = exists(dn);
        if (exists && onlyNew) {
            throw new NameAlreadyBoundException(dn + " exists already");
        }
        List<ModificationItem> modifications = new ArrayList<ModificationItem>();
        Attributes present = new BasicAttributes(true);
        NamingEnumeration<? extends Attribute> all = attributes.getAll();
        while (all.hasMore()) {
            Attribute attribute = all.next();
            modifications.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, attribute));
            if (attribute.size() != 0) {
                present.put(attribute);
            }
        }
        if (exists) {
            getDirContext().modifyAttributes(dn, modifications.toArray(new ModificationItem[0]));
        } else {
            getDirContext().createSubcontext(dn, present).close();
        }
    }

    public void removeTree(String dn) throws NamingException {
        for (SearchResult child : search(dn, SearchControls.ONELEVEL_SCOPE, "(objectClass=*)", null, new String[] { "1.1" })) {
            removeTree(child.getNameInNamespace());
        }
        getDirContext().destroySubcontext(dn);
    }
}
