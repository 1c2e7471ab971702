package com.lanbelor.ldap.junit.base;

import com.lanbelor.junit.TestTools;
import com.lanbelor.ldap.connection.LdapConnectionClient;
import com.lanbelor.ldap.connection.module.LdapConnection;
import com.lanbelor.ldap.server.InMemoryLdapServer;

import org.junit.BeforeClass;

/**
 * Stand-in for the LDAP library's test base: starts the directory once per JVM on a free
 * localhost port, with the main LDIF and the test users of "testData/users.ldif", and hands out
 * connections to it.
 */
public class LdapTestConnection extends TestTools {

    public static final String TEST_USERS = "testData/users.ldif";

    @BeforeClass
    public static void startLdapTestDirectory() throws Exception {
        InMemoryLdapServer.start(true, TEST_USERS);
    }

    public static LdapConnection getSimpleLdapTestConnection() throws Exception {
        startLdapTestDirectory();
        return LdapConnectionClient.getInstance().getLdapConnection();
    }
}
