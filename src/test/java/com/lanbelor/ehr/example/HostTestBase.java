package com.lanbelor.ehr.example;

import com.lanbelor.audit.repository.AuditRepository;
import com.lanbelor.authentication.SpiritLoginClient;
import com.lanbelor.authentication.audit.LoginAudit;
import com.lanbelor.authentication.plugin.access.JalriRoPluginAccess;
import com.lanbelor.authentication.plugin.request.SpiritSimpleLoginRequest;
import com.lanbelor.configuration.jboss.JBossConfigDir;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ldap.server.InMemoryLdapServer;
import com.tmed.archive.log.transaction.Transaction;
import com.tmed.log.base.Action;

import java.io.File;

import org.junit.BeforeClass;

/**
 * Starts, once per JVM, the test directory, an audit repository on a free port and the application
 * as the example host wires it: plugins registered, application started. Tests open sessions on it.
 */
public abstract class HostTestBase {

    private static EhrApplication application = null;
    protected static AuditRepository auditRepository = null;

    @BeforeClass
    public static synchronized void startHost() throws Exception {
        if (application != null) {
            return;
        }
        InMemoryLdapServer.start(true, "testData/users.ldif");
        auditRepository = AuditRepository.start(0);
        LoginAudit.setHost("localhost");
        LoginAudit.setPort(auditRepository.getPort());
        SpiritLoginClient.getInstance().setJaasConfiguration(new File(JBossConfigDir.getJBossConfigDir(), "jaas.conf").getPath());
        EhrApplication started = EhrApplication.getInstance();
        ExampleHost.registerPlugins(started);
        Transaction t = new Transaction(new Action("HostTestBase"), "application start", EhrApplication.getApplicationName());
        started.start(t);
        t.log();
        application = started;
    }

    protected static EhrSessionBase newSession() {
        return application.createEhrSession();
    }

    @SuppressWarnings("unchecked")
    protected static <T> T plugin(EhrSessionBase session, String name) throws Exception {
        return (T) session.getPluginAccess(name);
    }

    /**
     * A new session whose user logged in with that organisation and role.
     */
    protected static EhrSessionBase login(String uid, String password, String organisation, String role) throws Exception {
        EhrSessionBase session = newSession();
        SpiritSimpleLoginRequest request = new SpiritSimpleLoginRequest();
        request.setUser(uid);
        request.setPwd(password);
        request.setOrg(organisation);
        request.setRole(role);
        JalriRoPluginAccess jalriRo = plugin(session, "JalriRoPlugin");
        jalriRo.loginUserOrgRole(request);
        return session;
    }
}
