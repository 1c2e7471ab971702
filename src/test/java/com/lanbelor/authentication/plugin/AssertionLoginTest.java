/*
 * Drives the identity-assertion paths of the plugin access through fresh host sessions against the
 * test directory. It covers logins with assertions from identityResponse, refusals for a missing
 * part or for an unknown or locked user, and identity and treatment assertions being assigned to
 * the session user. It also covers a session that waits on an authentication request until another
 * session's login answers it. Two users are added before the class runs; they, the user one test
 * creates and two organisations are removed afterwards. Settings change through setting(), and
 * refusals are checked by the code and message of the EhrException.
 */
package com.lanbelor.authentication.plugin;

import com.lanbelor.authentication.plugin.access.JalriRoPluginAccess;
import com.lanbelor.authentication.plugin.request.AuthenticationCreationRequest;
import com.lanbelor.authentication.plugin.request.AuthenticationRequest;
import com.lanbelor.authentication.plugin.request.IdentityAssertionAssignRequest;
import com.lanbelor.authentication.plugin.request.IdentityAssertionLoginRequest;
import com.lanbelor.authentication.plugin.request.NiAssertionRequest;
import com.lanbelor.authentication.plugin.request.NiTreatmentAssertionCreationRequest;
import com.lanbelor.authentication.plugin.request.NiUserRequest;
import com.lanbelor.authentication.plugin.request.TreatmentAssertionAssignRequest;
import com.lanbelor.authentication.plugin.request.TreatmentAssertionCreationRequest;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.example.HostTestBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ldap.connection.LdapConnectionClient;
import com.lanbelor.ldap.connection.module.LdapConnection;
import com.lanbelor.organisation.manager.OrganisationManager;
import com.lanbelor.user.dataobject.SpiritUser;
import com.lanbelor.user.listener.EhrBaseUserImpl;
import com.lanbelor.user.manager.UserManager;
import com.lanbelor.user.plugin.response.SpiritUserResponse;
import com.lanbelor.xml.writer.XmlSerializer;
import com.lanbelor.xua.configuration.client.ClientXUAConfiguration;
import com.lanbelor.xua.configuration.server.ServerXUAConfiguration;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

/**
 * Logins with identity assertions that the plugin's own createIdentityAssertion makes, and the
 * calls that hand assertions to the session user or wait for a login, through host sessions.
 */
public class AssertionLoginTest extends HostTestBase {

    /**
     * The suffix under which the test users are stored, used to build the DNs removed after the
     * class.
     */
    private static final String PEOPLE = ",ou=people,dc=example,dc=org";
    /**
     * The name format passed along with a DN-like subject so that the name parts of the subject
     * are read; the other calls pass null instead.
     */
    private static final String X509 = "urn:oasis:names:tc:SAML:1.1:nameid-format:X509SubjectName";

    /**
     * Both users belong to Example Hospital with the role Doctor in module SpiritEHR, in the
     * "name|DN|module|role" layout that UserManager reads. ia8locked also carries
     * pwdAccountLockedTime, which UserManager turns into a password policy exception on read.
     */
    @BeforeClass
    public static void addUsers() throws Exception {
        String doctor = "spiritOrganisationalRole: Example Hospital|o=Example Hospital,dc=example,dc=org|SpiritEHR|Doctor";
        addUser("ia8known", "cn: ia8known", "sn: ia8known", "o: Example Hospital", doctor);
        addUser("ia8locked", "cn: ia8locked", "sn: ia8locked", "o: Example Hospital", doctor, "pwdAccountLockedTime: 20240101000000Z");
    }

    /**
     * Only entries that exist are removed, since a test may fail before it creates ia8new or the
     * clinics; the two clinics come from logins that name the OIDs 2.999.8 and 2.999.9.
     */
    @AfterClass
    public static void removeEntries() throws Exception {
        LdapConnection ldap = LdapConnectionClient.getInstance().getLdapConnection();
        for (String dn : new String[] { "uid=ia8known" + PEOPLE, "uid=ia8locked" + PEOPLE, "uid=ia8new" + PEOPLE,
                "o=Eight Clinic,dc=example,dc=org", "o=Nine Clinic,dc=example,dc=org" }) {
            if (ldap.exists(dn)) {
                ldap.removeTree(dn);
            }
        }
    }

    /**
     * The host session's user, cast to the implementation that holds the login organisation and
     * the assertions.
     */
    private static EhrBaseUserImpl user(EhrSessionBase session) {
        return (EhrBaseUserImpl) session.getUsr();
    }

    /** The call ends in an EhrException of that code whose message names the part. */
    private static void assertRefused(String part, String code, Call call) throws Exception {
        EhrException e = refused(call);
        // a check inside the handler's try block comes wrapped in a second EhrException
        EhrException check = e.getCause() instanceof EhrException ? (EhrException) e.getCause() : e;
        // The part name also labels the assertion, so a wrong code shows which check broke.
        Assert.assertEquals(part, code, check.getCode().getCode());
        Assert.assertTrue(check.getMessage(), check.getMessage().contains(part));
    }

    /**
     * With the epSOS layout, the UID, T, SN, GIVENNAME, C and ST parts of the subject update the
     * stored known user, and the unknown organisation with OID 2.999.8 is created under
     * dc=example,dc=org.
     */
    @Test
    public void knownUserTakesNamesFromTheX509SubjectAndGetsTheNewOrganisation() throws Exception {
        setting(ServerXUAConfiguration.FILE, "assertion_layout", "epSOS Identity Assertion");
        EhrSessionBase session = newSession();
        SpiritUserResponse response = loginAssertion(session, identityResponse(
                "UID=ia8known,T=Dr.,SN=Achter,GIVENNAME=Karl,C=AT,ST=Vienna", X509, 60, "Doctor",
                "Eight Clinic", "2.999.8", null));
        Assert.assertEquals("ia8known", user(session).getUserID());
        Assert.assertEquals("Eight Clinic", user(session).getLoginOrganisationName());
        Assert.assertEquals("o=Eight Clinic,dc=example,dc=org", new OrganisationManager().getOrganisationForOID("2.999.8").getDN());
        SpiritUser stored = new UserManager().getUserForUID("ia8known");
        Assert.assertEquals("Dr.", stored.getTitle()[0]);
        Assert.assertEquals("Achter", stored.getSN()[0]);
        Assert.assertEquals("Karl", stored.getGivenName()[0]);
        // as when a user is created: the country goes to l, the state to st
        Assert.assertEquals("AT", stored.getL()[0]);
        Assert.assertEquals("Vienna", stored.getSt()[0]);
        Assert.assertTrue(Arrays.asList(stored.getO()).contains("Eight Clinic"));
        // epSOS maps the role Doctor to "medical doctor"
        Assert.assertArrayEquals(new String[] { "medical doctor" },
                stored.getPolicyModuleRolesForOrganisation("Eight Clinic")[0].getRoles());
        Assert.assertEquals("medical doctor", response.getUser().getLoginRole());
    }

    /**
     * The first login fails with WrongUserException because ia8new is not stored. Once
     * BOOL_createAssertionUser is true, the same assertion creates the user, its organisation with
     * OID 2.999.9 and its role Doctor there.
     */
    @Test
    public void unknownUserIsRefusedOrCreatedWhenAllowed() throws Exception {
        final String assertion = identityResponse("ia8new", null, 60, "Doctor", "Nine Clinic", "2.999.9", null);
        final EhrSessionBase session = newSession();
        assertRefused("ia8new", "com.lanbelor.user.exception.WrongUserException", () -> loginAssertion(session, assertion));
        // A refused login leaves the session without any user.
        Assert.assertNull(session.getUsr());

        setting("application.properties", "BOOL_createAssertionUser", "true");
        loginAssertion(session, assertion);
        Assert.assertEquals("ia8new", user(session).getUserID());
        Assert.assertEquals("Nine Clinic", new OrganisationManager().getOrganisationForOID("2.999.9").getO()[0]);
        SpiritUser stored = new UserManager().getUserForUID("ia8new");
        Assert.assertEquals("Nine Clinic", stored.getOrganisationalRoles()[0].getOrganisationName());
        Assert.assertEquals("Doctor", stored.getOrganisationalRoles()[0].getModuleRoles()[0].getRoles()[0]);
    }

    /**
     * Each call leaves out one part: the policy name of the request, the uid (empty), the role,
     * the organisation OID, or the whole assertion. The first four end in IllegalArgumentException
     * and the last in a plain Exception.
     */
    @Test
    public void missingPolicyUidRoleOrganisationOrAssertionIsRefused() throws Exception {
        final String good = identityResponse("arch1@REALM.EXAMPLE", null, 60, "Doctor", "Example Hospital", "2.999.1", null);
        final EhrSessionBase session = newSession();
        String illegal = "java.lang.IllegalArgumentException";
        assertRefused("policy", illegal, () -> jalriRo(session).loginIdentityAssertion(
                new IdentityAssertionLoginRequest("SpiritEhrPortal", null, good)));
        assertRefused("uid", illegal, () -> loginAssertion(session,
                identityResponse("", null, 60, "Doctor", "Example Hospital", "2.999.1", null)));
        assertRefused("role", illegal, () -> loginAssertion(session,
                identityResponse("arch1@REALM.EXAMPLE", null, 60, null, "Example Hospital", "2.999.1", null)));
        assertRefused("organizationID", illegal, () -> loginAssertion(session,
                identityResponse("arch1@REALM.EXAMPLE", null, 60, "Doctor", "Example Hospital", null, null)));
        assertRefused("assertion", "java.lang.Exception", () -> loginAssertion(session, null));
        Assert.assertNull(session.getUsr());
    }

    @Test
    public void identityAndTreatmentAssertionsLandOnTheSessionUser() throws Exception {
        EhrSessionBase session = newSession();
        loginAssertion(session, identityResponse("assist1", null, 60, "Assistant", "Example Hospital", "2.999.1", null));
        String first = user(session).getIdentityAssertion().getAttribute("ID");
        JalriRoPluginAccess jalriRo = jalriRo(session);
        jalriRo.assignIdentityAssertionToLoggedInUser(new IdentityAssertionAssignRequest(
                identityResponse("assist1", null, 60, "Assistant", "Example Hospital", "2.999.1", null)));
        Element identity = user(session).getIdentityAssertion();
        Assert.assertNotEquals(first, identity.getAttribute("ID"));

        ServerXUAConfiguration server = ServerXUAConfiguration.getInstance();
        String treatment = jalriRo.createTreatmentAssertion(new TreatmentAssertionCreationRequest(identity, patient("p8", "2.999.1.5"),
                server.getIssue_uri(), 60, "TREATMENT", server.getIssuer_certificate(), server.getIssuer_signing_key()))
                .getBase64Assertion();
        jalriRo.assignTreatmentAssertionToLoggedInUser(new TreatmentAssertionAssignRequest(treatment));
        Assert.assertEquals(treatment, user(session).getSpiritUser().getTreatmentRelationshipAssertion());

        // createTRCAssertion: issuer, purpose and validity defaulted, signed with the SPIRIT_IDP key
        NiTreatmentAssertionCreationRequest trcRequest = new NiTreatmentAssertionCreationRequest();
        // The stored identity assertion is Base64 text, so the MIME decoder, which tolerates line
        // breaks, gives back the raw document.
        trcRequest.setIdentityAssertionDocument(Base64.getMimeDecoder().decode(user(session).getSpiritUser().getIdentityAssertion()));
        trcRequest.setPatient(patient("p8", "2.999.1.5"));
        NiAssertionRequest set = new NiAssertionRequest();
        set.setAssertion(jalriRo.createTRCAssertion(trcRequest).getTreatmentAssertionDocument());
        jalriRo.setTRCAssertion(set);
        String trc = text(user(session).getTreatmentRelationshipAssertion());
        Assert.assertTrue(trc.contains(">" + identity.getAttribute("ID") + "</saml2:AssertionIDRef>"));
        Assert.assertTrue(trc.contains(">p8^^^&amp;2.999.1.5&amp;ISO<"));
        Assert.assertTrue(trc.contains(">TREATMENT<"));
        Assert.assertTrue(trc.contains("<saml2:Issuer>" + server.getIssue_uri() + "</saml2:Issuer>"));
        String spiritIdp = Base64.getEncoder().encodeToString(
                ClientXUAConfiguration.getInstance().getConfigurationFor("SPIRIT_IDP").getCertificate().getEncoded());
        // Whitespace is stripped because the Base64 of the embedded certificate may be wrapped
        // across lines.
        Assert.assertTrue(trc.replaceAll("\\s", "").contains(spiritIdp));
    }

    /**
     * Serializes the element as UTF-8 text so that the assertions can be checked with plain
     * substring tests.
     */
    private static String text(Element element) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new XmlSerializer().serialize(element, out);
        return out.toString("UTF-8");
    }

    /**
     * With no organisation or role in the request, Example Hospital and Doctor are taken. Naming
     * an organisation the user is not a member of, or a role it lacks, fails with
     * IllegalAccessError.
     */
    @Test
    public void initUserWithNameRoleOrgDefaultsOrganisationAndRole() throws Exception {
        setting(ServerXUAConfiguration.FILE, "assertion_layout", "epSOS Identity Assertion");
        EhrSessionBase session = newSession();
        NiUserRequest request = new NiUserRequest();
        request.setUsername("arch1@REALM.EXAMPLE");
        // additional attributes, laid out on lines of their own
        request.setAdditionalAttributes(("<attributes>\n  <saml2:Attribute xmlns:saml2=\"urn:oasis:names:tc:SAML:2.0:assertion\" Name=\"urn:junit:extra\">"
                + "<saml2:AttributeValue>extra</saml2:AttributeValue></saml2:Attribute>\n</attributes>").getBytes(StandardCharsets.UTF_8));
        SpiritUserResponse response = jalriRo(session).initUserWithNameRoleOrg(request);
        Assert.assertEquals("Doctor", response.getUser().getLoginRole());
        Assert.assertEquals("Example Hospital", user(session).getLoginOrganisationName());
        // the organisation's address holds the parts it has: Example Hospital has a locality only
        String assertion = text(user(session).getIdentityAssertion());
        Assert.assertTrue(assertion.contains(">Vienna</saml2:AttributeValue>"));
        Assert.assertTrue(assertion.contains("Name=\"urn:junit:extra\""));
        // Cleared so that the refusal checks below depend only on the organisation and the role.
        request.setAdditionalAttributes(null);

        request.setOrganisation("junit");
        // Each refusal runs on a new session, so the user logged in on the first session plays no
        // part.
        assertRefused("not a member of the Organization", "java.lang.IllegalAccessError", () -> jalriRo(newSession()).initUserWithNameRoleOrg(request));
        request.setOrganisation(null);
        request.setRole("Assistant");
        assertRefused("Role 'Assistant'", "java.lang.IllegalAccessError", () -> jalriRo(newSession()).initUserWithNameRoleOrg(request));
    }

    /**
     * The pwdAccountLockedTime on ia8locked makes the call fail with AccountLockedException before
     * any user reaches the session.
     */
    @Test
    public void lockedAccountIsRefused() throws Exception {
        NiUserRequest request = new NiUserRequest();
        request.setUsername("ia8locked");
        EhrSessionBase session = newSession();
        assertRefused("locked", "com.lanbelor.ldap.connection.control.password.exception.AccountLockedException",
                () -> jalriRo(session).initUserWithNameRoleOrg(request));
        Assert.assertNull(session.getUsr());
    }

    @Test
    public void initUserWithXUAAssertionLogsIn() throws Exception {
        NiAssertionRequest request = new NiAssertionRequest();
        // The assertion text is passed in as US-ASCII bytes rather than as a string.
        request.setAssertion(identityResponse("assist1", null, 60, "Assistant", "Example Hospital", "2.999.1", null)
                .getBytes(StandardCharsets.US_ASCII));
        EhrSessionBase session = newSession();
        jalriRo(session).initUserWithXUAAssertion(request);
        Assert.assertEquals("assist1", user(session).getUserID());
        Assert.assertNotNull(user(session).getIdentityAssertion());
    }

    /**
     * With BOOL_createIdentityAssertion on, a password login naming an organisation and a role
     * also gives the session user an identity assertion.
     */
    @Test
    public void loginOrganisationRoleEndsWithAnIdentityAssertion() throws Exception {
        setting("application.properties", "BOOL_createIdentityAssertion", "true");
        EhrSessionBase session = login("arch1@REALM.EXAMPLE", "arch1", "Example Hospital", "Doctor");
        Assert.assertNotNull(user(session).getIdentityAssertion());
        Assert.assertEquals("Example Hospital", user(session).getLoginOrganisationName());
    }

    /** A session waits on an authentication request; another session's login answers it. */
    private static Future<SpiritUserResponse> waitOn(ExecutorService executor, EhrSessionBase waiting, String[] id) throws Exception {
        AuthenticationCreationRequest creation = new AuthenticationCreationRequest("junit", "http://localhost/acs", "urn:junit",
                new String[] { "urn:junit:audience" }, "http://localhost/idp", null);
        final String authnRequest = jalriRo(waiting).createAuthenticationRequest(creation).getBase64EncodedAuthenticationRequest();
        // The request's ID attribute is read from the decoded XML, so the answering assertion can
        // carry it as identityResponse's last argument and tie the login to this waiting session.
        Matcher m = Pattern.compile(" ID=\"([^\"]+)\"").matcher(new String(Base64.getMimeDecoder().decode(authnRequest), StandardCharsets.UTF_8));
        Assert.assertTrue(m.find());
        id[0] = m.group(1);
        // waitForLoggedInUser blocks, so it runs on the executor; the Future ends when an
        // answering login arrives or the call fails.
        return executor.submit(() -> jalriRo(waiting).waitForLoggedInUser(new AuthenticationRequest(authnRequest)));
    }

    /** Logs in on another session until the waiting one ends (it may not wait yet at first). */
    private static void answer(Future<?> waiting, String assertion) throws Exception {
        // Up to 100 tries 100 ms apart, about ten seconds in all, since the waiting call may not
        // be registered yet when the first login arrives.
        for (int i = 0; i < 100 && !waiting.isDone(); i++) {
            try {
                loginAssertion(newSession(), assertion);
            } catch (EhrException refused) {
                // the waiting session gets the error
            }
            Thread.sleep(100);
        }
    }

    /**
     * The answering login's user is both returned by the waiting call and set as the waiting
     * session's user.
     */
    @Test
    public void waitingSessionGetsTheUserOfTheAnsweringLogin() throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            EhrSessionBase waiting = newSession();
            String[] id = new String[1];
            Future<SpiritUserResponse> result = waitOn(executor, waiting, id);
            answer(result, identityResponse("arch1@REALM.EXAMPLE", null, 60, "Doctor", "Example Hospital", "2.999.1", id[0]));
            Assert.assertEquals("arch1@REALM.EXAMPLE", result.get(10, TimeUnit.SECONDS).getUser().getUid()[0]);
            Assert.assertEquals("arch1@REALM.EXAMPLE", user(waiting).getUserID());
        } finally {
            // shutdownNow interrupts a wait that never ended, so the worker thread does not
            // outlive the test.
            executor.shutdownNow();
        }
    }

    /**
     * ia8nobody is not stored, so the answering login fails. The waiting call then ends in an
     * ExecutionException whose cause is an EhrException named WrongUserException, and the waiting
     * session keeps no user.
     */
    @Test
    public void waitingSessionEndsInTheErrorOfARefusedLogin() throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            EhrSessionBase waiting = newSession();
            String[] id = new String[1];
            Future<SpiritUserResponse> result = waitOn(executor, waiting, id);
            answer(result, identityResponse("ia8nobody", null, 60, "Doctor", "Example Hospital", "2.999.1", id[0]));
            try {
                result.get(10, TimeUnit.SECONDS);
                Assert.fail("the waiting session got a user");
            } catch (java.util.concurrent.ExecutionException e) {
                Assert.assertEquals("WrongUserException", ((EhrException) e.getCause()).getCode().getName());
            }
            Assert.assertNull(waiting.getUsr());
        } finally {
            executor.shutdownNow();
        }
    }
}
