package com.lanbelor.ehr.example;

import com.lanbelor.audit.repository.AuditRepository;
import com.lanbelor.authentication.SpiritLoginClient;
import com.lanbelor.authentication.audit.LoginAudit;
import com.lanbelor.authentication.plugin.access.JalriRoPluginAccess;
import com.lanbelor.authentication.plugin.request.IdentityAssertionCreationRequest;
import com.lanbelor.authentication.plugin.request.IdentityAssertionLoginRequest;
import com.lanbelor.authentication.plugin.request.SpiritSimpleLoginRequest;
import com.lanbelor.configuration.jboss.JBossConfigDir;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ldap.junit.base.LdapTestConnection;
import com.lanbelor.ldap.server.InMemoryLdapServer;
import com.lanbelor.user.plugin.response.SpiritUserResponse;
import com.lanbelor.xua.configuration.server.ServerXUAConfiguration;
import com.tmed.archive.log.transaction.Transaction;
import com.tmed.cldtoehr.pat.EhrDomainClientDto;
import com.tmed.cldtoehr.pat.EhrPIDClientDto;
import com.tmed.cldtoehr.pat.EhrPatientClientDto;
import com.tmed.cldtouser.SpiritOrganisationClientDto;
import com.tmed.log.base.Action;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;

/**
 * Starts, once per JVM, the test directory, an audit repository on a free port and the application
 * as the example host wires it: plugins registered, application started. Tests open sessions on it.
 * Settings files a test changes are put back after the test.
 */
public abstract class HostTestBase {

    private static EhrApplication application = null;
    protected static AuditRepository auditRepository = null;
    private static final Map<File, byte[]> kept = new HashMap<File, byte[]>();

    @BeforeClass
    public static synchronized void startHost() throws Exception {
        if (application != null) {
            return;
        }
        LdapTestConnection.startLdapTestDirectory();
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

    @After
    public void restoreSettings() throws Exception {
        for (Map.Entry<File, byte[]> file : kept.entrySet()) {
            Files.write(file.getKey().toPath(), file.getValue());
        }
        kept.clear();
    }

    /**
     * A file of the settings folder, whose content is put back after the test.
     */
    protected static File keep(String file) throws Exception {
        File f = new File(JBossConfigDir.getJBossConfigDir(), file);
        if (!kept.containsKey(f)) {
            kept.put(f, Files.readAllBytes(f.toPath()));
        }
        return f;
    }

    /**
     * Replaces what the regular expression matches in a file of the settings folder, for this test.
     */
    protected static void edit(String file, String regex, String replacement) throws Exception {
        File f = keep(file);
        String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        Files.write(f.toPath(), text.replaceAll(regex, replacement).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Sets key=value in a properties file of the settings folder, for this test.
     */
    protected static void setting(String file, String key, String value) throws Exception {
        edit(file, "(?m)^" + key + "=.*$", key + "=" + value);
    }

    protected static EhrSessionBase newSession() {
        return application.createEhrSession();
    }

    @SuppressWarnings("unchecked")
    protected static <T> T plugin(EhrSessionBase session, String name) throws Exception {
        return (T) session.getPluginAccess(name);
    }

    protected static JalriRoPluginAccess jalriRo(EhrSessionBase session) throws Exception {
        return plugin(session, "JalriRoPlugin");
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
        jalriRo(session).loginUserOrgRole(request);
        return session;
    }

    /**
     * A Base64 SAML response of the plugin's createIdentityAssertion, in the layout of the settings.
     */
    protected static String identityResponse(String user, String format, int minutes, String role, String org, String orgId,
            String inResponseTo) throws Exception {
        ServerXUAConfiguration server = ServerXUAConfiguration.getInstance();
        IdentityAssertionCreationRequest request = new IdentityAssertionCreationRequest(user, format, server.getIssue_uri(), minutes, null,
                null, "Dr. " + user, role, null, org, orgId, null, null, "TREATMENT", server.getIssuer_certificate(),
                server.getIssuer_signing_key(), null);
        request.setAuthenticationRequestID(inResponseTo);
        return jalriRo(newSession()).createIdentityAssertion(request).getBase64Assertion();
    }

    protected static SpiritUserResponse loginAssertion(EhrSessionBase session, String base64Response) throws Exception {
        return jalriRo(session).loginIdentityAssertion(new IdentityAssertionLoginRequest(base64Response));
    }

    /**
     * Adds an active user below ou=people, its password its uid, unless the directory has it.
     */
    protected static void addUser(String uid, String... attributes) throws Exception {
        InMemoryDirectoryServer directory = InMemoryLdapServer.start(true);
        String dn = "uid=" + uid + ",ou=people,dc=example,dc=org";
        if (directory.getEntry(dn) == null) {
            List<String> entry = new ArrayList<String>(Arrays.asList("dn: " + dn, "objectClass: inetOrgPerson", "objectClass: spiritUser",
                    "uid: " + uid, "userPassword: " + uid, "spiritPasswordEncoding: plain", "spiritActiveUser: TRUE"));
            entry.addAll(Arrays.asList(attributes));
            directory.add(entry.toArray(new String[0]));
        }
    }

    protected static SpiritOrganisationClientDto organisation(String dn, String name, String oid) {
        SpiritOrganisationClientDto organisation = new SpiritOrganisationClientDto();
        organisation.setOrganisationDN(dn);
        organisation.setOrganisationName(name);
        organisation.setOid(oid);
        return organisation;
    }

    /**
     * A patient whose XDS PID for submit is that ID in the domain of that ISO assigning authority.
     */
    protected static EhrPatientClientDto patient(String patientID, String authority) {
        EhrDomainClientDto domain = new EhrDomainClientDto();
        domain.setAuthUniversalID(authority);
        domain.setAuthUniversalIDType("ISO");
        EhrPIDClientDto pid = new EhrPIDClientDto();
        pid.setPatientID(patientID);
        pid.setDomain(domain);
        EhrPatientClientDto patient = new EhrPatientClientDto();
        patient.setXDSPIDForSubmit(pid);
        return patient;
    }

    protected interface Call {
        void call() throws Exception;
    }

    /**
     * The call ends in an EhrException, which is returned.
     */
    protected static EhrException refused(Call call) throws Exception {
        try {
            call.call();
        } catch (EhrException e) {
            return e;
        }
        throw new AssertionError("accepted");
    }
}
