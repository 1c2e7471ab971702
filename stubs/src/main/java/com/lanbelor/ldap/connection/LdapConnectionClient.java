package com.lanbelor.ldap.connection;

import com.lanbelor.ldap.connection.config.LdapConfigurationReader;
import com.lanbelor.ldap.connection.module.LdapConnection;
import com.lanbelor.ldap.connection.module.SimpleLdapConnection;

import java.io.IOException;

/**
 * Stand-in for the LDAP library's connection factory: a new connection from the current settings
 * on every call, so what one caller sets on it (its organisation root) stays with that caller.
 */
public class LdapConnectionClient {

    private static final LdapConnectionClient instance = new LdapConnectionClient();

    public static LdapConnectionClient getInstance() {
        return instance;
    }

    public LdapConnection getLdapConnection() throws IOException {
        return new SimpleLdapConnection(LdapConfigurationReader.getInstance().readLdapConfiguration());
    }
}
