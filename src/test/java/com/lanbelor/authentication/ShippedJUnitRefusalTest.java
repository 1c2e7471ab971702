/*
 * Checks that the concurrent login test shipped in the main code reports a failure when the
 * directory refuses its logins. It changes the admin password in the in-memory directory, runs
 * that test class through JUnitCore and counts the failures, then restores the password and the
 * audit port.
 */
package com.lanbelor.authentication;

import static org.junit.Assert.assertEquals;

import com.lanbelor.authentication.audit.LoginAudit;
import com.lanbelor.authentication.junit.LdapLoginConcurrentTest;
import com.lanbelor.ehr.example.HostTestBase;
import com.lanbelor.ldap.junit.base.LdapTestConnection;
import com.lanbelor.ldap.server.InMemoryLdapServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

import org.junit.Test;
import org.junit.runner.JUnitCore;

/**
 * The concurrent login test that ships in the main code fails when its logins fail.
 */
public class ShippedJUnitRefusalTest extends HostTestBase {

    @Test
    public void concurrentTestFailsWhenTheLoginsAreRefused() throws Exception {
        InMemoryDirectoryServer directory = InMemoryLdapServer.start(true, LdapTestConnection.TEST_USERS);
        String admin = "uid=admin,ou=people,dc=example,dc=org";
        directory.modify(admin, new Modification(ModificationType.REPLACE, "userPassword", "wrong"));
        try {
            // Exactly one failure is expected from the whole class run under the changed password.
            assertEquals(1, JUnitCore.runClasses(LdapLoginConcurrentTest.class).getFailureCount());
        } finally {
            // This is put back even when the assertion fails, so later tests against the same
            // directory can log in. The audit port is also reset to this base's repository, since
            // the run may have changed it.
            directory.modify(admin, new Modification(ModificationType.REPLACE, "userPassword", "a"));
            LoginAudit.setPort(auditRepository.getPort());
        }
    }
}
