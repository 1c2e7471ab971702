package com.lanbelor.authentication.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanbelor.authentication.plugin.access.JalriRoPluginAccess;
import com.lanbelor.authentication.plugin.request.SpiritSimpleLoginRequest;
import com.lanbelor.ehr.base.config.EhrApplicationCfg;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.example.HostTestBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ldap.server.InMemoryLdapServer;
import com.lanbelor.user.listener.EhrBaseUserImpl;
import com.lanbelor.user.plugin.access.SelneRioAccess;
import com.lanbelor.user.plugin.request.SpiritThemeLanguageRequest;
import com.lanbelor.user.plugin.request.SpiritUserRequest;
import com.tmed.cldtouser.OrganisationalRolesClientDto;
import com.tmed.cldtouser.PolicyModuleRolesClientDto;
import com.tmed.cldtouser.SpiritOrganisationClientDto;
import com.tmed.cldtouser.SpiritUserClientDto;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import java.util.Locale;

import javax.security.auth.login.LoginException;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The login jobs of JalriRoPlugin through a session of the host, with the login audit the audit
 * repository receives. The user "jalriro6" is this class's own: Doctor in SpiritEHR and
 * NoPermissions in TransactionBroker of Example Hospital, NoPermissions in TransactionBroker of
 * junit.
 */
public class JalriRoLoginTest extends HostTestBase {

	static final String UID = "jalriro6";
	private static final String DN = "uid=" + UID + ",ou=people,dc=example,dc=org";
	private static final String HOSPITAL = "Example Hospital";
	private static final String HOSPITAL_DN = "o=Example Hospital,dc=example,dc=org";

	private EhrSessionBase session;

	@BeforeClass
	public static void addUser() throws Exception {
		InMemoryDirectoryServer directory = InMemoryLdapServer.start(true);
		if (directory.getEntry(DN) == null) {
			directory.add("dn: " + DN, "objectClass: inetOrgPerson", "objectClass: spiritUser", "uid: " + UID, "cn: JalriRo Six", "sn: Six",
					"o: " + HOSPITAL, "o: junit", "userPassword: " + UID, "spiritPasswordEncoding: plain", "spiritActiveUser: TRUE",
					"spiritOrganisationalRole: " + HOSPITAL + "|" + HOSPITAL_DN + "|SpiritEHR|Doctor",
					"spiritOrganisationalRole: " + HOSPITAL + "|" + HOSPITAL_DN + "|TransactionBroker|NoPermissions",
					"spiritOrganisationalRole: junit|o=junit,dc=example,dc=org|TransactionBroker|NoPermissions");
		}
	}

	@After
	public void logout() throws Exception {
		if (session != null && session.getUsr() != null && EhrApplication.getInstance().getEhrSession(session.getSessionId()) != null) {
			jalriRo().logout();
		}
	}

	private JalriRoPluginAccess jalriRo() throws Exception {
		if (session == null) {
			session = newSession();
		}
		return plugin(session, "JalriRoPlugin");
	}

	private static SpiritUserRequest loginRequest(String uid, String password) {
		SpiritUserClientDto user = new SpiritUserClientDto();
		user.setUid(new String[] { uid });
		user.setUserPassword(new String[] { password });
		SpiritUserRequest request = new SpiritUserRequest();
		request.setUser(user);
		return request;
	}

	private static String assertLoginRefused(JalriRoPluginAccess jalriRo, SpiritUserRequest request) {
		try {
			jalriRo.login(request);
			fail("login accepted");
			return null;
		} catch (EhrException e) {
			assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof LoginException);
			assertEquals(e.getCause().getClass().getName(), e.getCode().getCode());
			return e.getMessage();
		}
	}

	/** The next login audit message of that user (other classes log in on the same repository). */
	private static String loginAudit(String userID) throws InterruptedException {
		for (String message = auditRepository.poll(5000); message != null; message = auditRepository.poll(5000)) {
			if (message.contains("UserID=\"" + userID + "\"") && message.contains("code=\"110122\"")) {
				return message;
			}
		}
		fail("no login audit for " + userID);
		return null;
	}

	@Test
	public void loginFiltersRolesToTheLoginApplication() throws Exception {
		SpiritUserClientDto user = jalriRo().login(loginRequest(UID, UID)).getUser();
		assertEquals("SpiritEHR", user.getLoginApplication());
		assertEquals(1, user.getOrganisationalRoles().size());
		OrganisationalRolesClientDto roles = user.getOrganisationalRoles().get(0);
		assertEquals(HOSPITAL, roles.getOrganisationName());
		assertEquals(1, roles.getModuleRoles().size());
		PolicyModuleRolesClientDto module = roles.getModuleRoles().get(0);
		assertEquals("SpiritEHR", module.getModule());
		assertEquals("Doctor", String.join(",", module.getRoles()));
	}

	@Test
	public void wrongPasswordAndUnknownUserAreRefusedAndAudited() throws Exception {
		assertLoginRefused(jalriRo(), loginRequest(UID, "wrong"));
		assertTrue(loginAudit(UID).contains("EventOutcomeIndicator=\"4\""));
		assertLoginRefused(jalriRo(), loginRequest("jalriro6-unknown", "x"));
		assertNull(session.getUsr());

		jalriRo().login(loginRequest(UID, UID));
		String accepted = loginAudit(DN);
		assertTrue(accepted, accepted.contains("EventOutcomeIndicator=\"0\"") && accepted.contains("UserName=\"JalriRo Six\""));
	}

	@Test
	public void withoutUser() throws Exception {
		assertNull(jalriRo().autoLogin().getUser());
		try {
			jalriRo().getLoggedInUser();
			fail("a user without login");
		} catch (EhrException e) {
			assertEquals(LoginException.class.getName(), e.getCode().getCode());
		}
	}

	@Test
	public void loginOrganisationRoleWithoutAssertion() throws Exception {
		assertFalse(EhrApplication.getInstance().getEhrApplicationCfg().getBooleanValueFor(EhrApplicationCfg.BOOL_createIdentityAssertion));
		SpiritUserClientDto user = jalriRo().login(loginRequest(UID, UID)).getUser();
		SpiritOrganisationClientDto organisation = new SpiritOrganisationClientDto();
		organisation.setOrganisationDN(HOSPITAL_DN);
		user.setLoginOrganisation(organisation);
		user.setLoginRole("Doctor");
		SpiritUserRequest request = new SpiritUserRequest();
		request.setUser(user);
		jalriRo().loginOrganisationRole(request);

		SpiritUserClientDto loggedIn = jalriRo().getLoggedInUser().getUser();
		assertEquals("Doctor", loggedIn.getLoginRole());
		assertEquals(HOSPITAL, loggedIn.getLoginOrganisation().getOrganisationName());
		assertEquals(DN, jalriRo().autoLogin().getUser().getUserDN());
		assertNull(((EhrBaseUserImpl) session.getUsr()).getSpiritUser().getIdentityAssertion());
	}

	private void assertLoginUserOrgRoleRefused(String organisation, String role, String named) throws Exception {
		SpiritSimpleLoginRequest request = new SpiritSimpleLoginRequest();
		request.setUser(UID);
		request.setPwd(UID);
		request.setOrg(organisation);
		request.setRole(role);
		try {
			jalriRo().loginUserOrgRole(request);
			fail("logged in as " + role + " of " + organisation);
		} catch (EhrException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("'" + named + "'"));
		}
	}

	@Test
	public void loginUserOrgRoleNamesTheWrongRoleOrOrganisation() throws Exception {
		assertLoginUserOrgRoleRefused(HOSPITAL, "Assistant", "Assistant");
		assertLoginUserOrgRoleRefused("junit", "NoPermissions", "junit");
	}

	@Test
	public void logoutEndsTheSession() throws Exception {
		session = login(UID, UID, HOSPITAL, "Doctor");
		assertEquals(DN, jalriRo().logout().getUser().getUserDN());
		assertNull(EhrApplication.getInstance().getEhrSession(session.getSessionId()));
	}

	@Test
	public void themeAndLanguageOfTheLoggedInUser() throws Exception {
		session = login(UID, UID, HOSPITAL, "Doctor");
		SpiritThemeLanguageRequest request = new SpiritThemeLanguageRequest();
		request.setTheme("dark");
		request.setLanguage("de");
		request.setCountry("AT");
		((SelneRioAccess) plugin(session, "SelneRio")).setUserThemeAndLanguage(request);
		EhrBaseUserImpl user = (EhrBaseUserImpl) EhrApplication.getInstance().getEhrSession(session.getSessionId()).getUsr();
		assertEquals("dark", user.getEhrPortalTheme());
		assertEquals(new Locale("de", "AT"), user.getLocale());
	}
}
