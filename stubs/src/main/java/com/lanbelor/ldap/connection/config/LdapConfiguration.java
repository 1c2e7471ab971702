package com.lanbelor.ldap.connection.config;

import java.util.Properties;

/**
 * Stand-in for the LDAP library's connection settings: host, port, base DN, bind DN and password,
 * the container of the user entries and the default organisation root, as read from
 * "ldap.properties" by {@link LdapConfigurationReader}.
 */
public class LdapConfiguration {

    private final Properties properties;

    public LdapConfiguration(Properties properties) {
        this.properties = properties;
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    public String getHost() {
        return properties.getProperty("host", "localhost");
    }

    public int getPort() {
        return Integer.parseInt(properties.getProperty("port", "389").trim());
    }

    /** The DN searches start from. */
    public String getBaseDN() {
        return properties.getProperty("baseDN");
    }

    public void setBaseDN(String baseDN) {
        properties.setProperty("baseDN", baseDN);
    }

    public String getBindDN() {
        return properties.getProperty("bindDN");
    }

    public String getBindPassword() {
        return properties.getProperty("bindPassword");
    }

    /** The container that holds the user entries. */
    public String getUserBaseDN() {
        return properties.getProperty("userBaseDN");
    }

    /** The organisation a new connection works in until it is set to another one. */
    public String getOrganisationRoot() {
        return properties.getProperty("organisationRoot");
    }
}
