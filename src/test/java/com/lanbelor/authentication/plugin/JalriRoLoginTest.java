/*
 * Tests the login calls of the plugin, each on a session field that is created lazily on first use
 * and closed after every test. The logout run after each test checks for a logged-in user and for
 * a session the application still knows, because logoutEndsTheSession ends its session itself.
 * Login audits are read from the shared audit repository and filtered by user ID and event code.
 * encrypted builds the encrypted form of login values, so the plugin's decryption and its refusal
 * of tampered values can be tested.
 */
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
import com.lanbelor.ldap.connection.config.LdapConfigurationReader;
import com.lanbelor.user.listener.EhrBaseUserImpl;
import com.lanbelor.user.plugin.request.SpiritUserRequest;
import com.tmed.cldtouser.OrganisationalRolesClientDto;
import com.tmed.cldtouser.PolicyModuleRolesClientDto;
import com.tmed.cldtouser.SpiritUserClientDto;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.login.LoginException;

import org.bouncycastle.crypto.InvalidCipherTextException;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The login calls of JalriRoPlugin through a session of the host, with the login audit the audit
 * repository receives. The user "jalriro6" is this class's own: Doctor in SpiritEHR and
 * NoPermissions in TransactionBroker of Example Hospital, NoPermissions in TransactionBroker of
 * junit.
 */
public class JalriRoLoginTest extends HostTestBase {

	/**
	 * Serves as both user ID and password in every login here; it is package-visible so
	 * JalriRoAssertionTest logs in as the same user.
	 */
	static final String UID = "jalriro6";
	/**
	 * Expected as the user DN of each successful login and as the UserID of the successful login
	 * audit.
	 */
	private static final String DN = "uid=" + UID + ",ou=people,dc=example,dc=org";
	private static final String HOSPITAL = "Example Hospital";
	private static final String HOSPITAL_DN = "o=Example Hospital,dc=example,dc=org";

	private EhrSessionBase session;

	@BeforeClass
	public static void addUser() throws Exception {
		// Each role has the form organisation|organisation DN|module|role; only the first names
		// SpiritEHR, which is what loginFiltersRolesToTheLoginApplication expects to remain.
		addUser(UID, "cn: JalriRo Six", "sn: Six", "o: " + HOSPITAL, "o: junit",
				"spiritOrganisationalRole: " + HOSPITAL + "|" + HOSPITAL_DN + "|SpiritEHR|Doctor",
				"spiritOrganisationalRole: " + HOSPITAL + "|" + HOSPITAL_DN + "|TransactionBroker|NoPermissions",
				"spiritOrganisationalRole: junit|o=junit,dc=example,dc=org|TransactionBroker|NoPermissions");
	}

	@After
	public void logout() throws Exception {
		// Logging out again fails if no user is on the session or the application has already
		// dropped it, as happens after logoutEndsTheSession.
		if (session != null && session.getUsr() != null && EhrApplication.getInstance().getEhrSession(session.getSessionId()) != null) {
			jalriRo().logout();
		}
	}

	private JalriRoPluginAccess jalriRo() throws Exception {
		// Created once per test; a test that assigns session before its first call, as
		// logoutEndsTheSession does, keeps its own session.
		if (session == null) {
			session = newSession();
		}
		return jalriRo(session);
	}

	/**
	 * Both uid and password are single-element arrays in the client object the plugin reads.
	 */
	private static SpiritUserRequest loginRequest(String uid, String password) {
		SpiritUserClientDto user = new SpiritUserClientDto();
		user.setUid(new String[] { uid });
		user.setUserPassword(new String[] { password });
		SpiritUserRequest request = new SpiritUserRequest();
		request.setUser(user);
		return request;
	}

	/** The next login audit message of that user (other classes log in on the same repository). */
	private static String loginAudit(String userID) throws InterruptedException {
		// Each poll waits up to 5000 ms; messages of other users or other codes are skipped, and
		// the loop ends with a failed test once a poll returns null.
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
		// The user holds three roles in two organisations, but after the SpiritEHR login only the
		// one organisation and its one SpiritEHR role remain.
		assertEquals(1, user.getOrganisationalRoles().size());
		OrganisationalRolesClientDto roles = user.getOrganisationalRoles().get(0);
		assertEquals(HOSPITAL, roles.getOrganisationName());
		assertEquals(1, roles.getModuleRoles().size());
		PolicyModuleRolesClientDto module = roles.getModuleRoles().get(0);
		assertEquals("SpiritEHR", module.getModule());
		assertEquals("Doctor", String.join(",", module.getRoles()));
	}

	@Test
	public void wrongPasswordIsRefusedAndAuditedAsAFailure() throws Exception {
		EhrException e = refused(() -> jalriRo().login(loginRequest(UID, "wrong")));
		assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof LoginException);
		// The refusal's code is the class name of its cause, here the LoginException.
		assertEquals(e.getCause().getClass().getName(), e.getCode().getCode());
		// The failed attempt is audited under the uid as typed, while the successful one below is
		// found under the DN.
		assertTrue(loginAudit(UID).contains("EventOutcomeIndicator=\"4\""));
		// A refused login leaves no user on the session, so the same session can log in again
		// right after.
		assertNull(session.getUsr());

		jalriRo().login(loginRequest(UID, UID));
		String accepted = loginAudit(DN);
		assertTrue(accepted, accepted.contains("EventOutcomeIndicator=\"0\"") && accepted.contains("UserName=\"JalriRo Six\""));
	}

	/** A login value as a client sends it encrypted: "{AES}" and the nonce and AES-GCM ciphertext under the settings' loginKey. */
	private static String encrypted(String value) throws Exception {
		// The key is read Base64-encoded as loginKey from the LDAP configuration; each call uses a
		// fresh random 12-byte nonce and a 128-bit tag.
		byte[] key = Base64.getDecoder().decode(LdapConfigurationReader.getInstance().readLdapConfiguration().getProperty("loginKey"));
		byte[] nonce = new byte[12];
		new SecureRandom().nextBytes(nonce);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, nonce));
		byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
		// For "jalriro6" the 8 plaintext bytes grow to 24 with the 16-byte tag; with the 12-byte
		// nonce that makes 36 bytes, or 48 Base64 characters after "{AES}".
		return "{AES}" + Base64.getEncoder().encodeToString(ByteBuffer.allocate(nonce.length + sealed.length).put(nonce).put(sealed).array());
	}

	@Test
	public void encryptedLoginValuesAreDecryptedAndATamperedOneRefused() throws Exception {
		// Both values are sent encrypted; getting the DN back shows both were decrypted before the
		// directory check.
		assertEquals(DN, jalriRo().login(loginRequest(encrypted(UID), encrypted(UID))).getUser().getUserDN());

		String tampered = encrypted(UID);
		// Index 10 is the sixth Base64 character after "{AES}", whose bits fall inside the nonce,
		// so the GCM tag no longer verifies.
		tampered = tampered.substring(0, 10) + (tampered.charAt(10) == 'A' ? 'B' : 'A') + tampered.substring(11);
		// An effectively final copy is needed for use in the lambda.
		String password = tampered;
		// A new session is used because the current one is already logged in from the first half
		// of the test.
		EhrException e = refused(() -> jalriRo(newSession()).login(loginRequest(UID, password)));
		assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof InvalidCipherTextException);
	}

	@Test
	public void withoutUser() throws Exception {
		// autoLogin on an empty session answers with no user, whereas getLoggedInUser refuses with
		// a LoginException code.
		assertNull(jalriRo().autoLogin().getUser());
		assertEquals(LoginException.class.getName(), refused(() -> jalriRo().getLoggedInUser()).getCode().getCode());
	}

	@Test
	public void loginOrganisationRoleWithoutAssertion() throws Exception {
		// Precondition: identity assertion creation is off, which is why no identity assertion is
		// expected on the user at the end.
		assertFalse(EhrApplication.getInstance().getEhrApplicationCfg().getBooleanValueFor(EhrApplicationCfg.BOOL_createIdentityAssertion));
		SpiritUserClientDto user = jalriRo().login(loginRequest(UID, UID)).getUser();
		// The organisation is given only by DN; the name checked below is filled in from the
		// directory.
		user.setLoginOrganisation(organisation(HOSPITAL_DN, null, null));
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

	/**
	 * The refusal message must quote the rejected value in single quotes.
	 */
	private void assertLoginUserOrgRoleRefused(String organisation, String role, String named) throws Exception {
		SpiritSimpleLoginRequest request = new SpiritSimpleLoginRequest();
		request.setUser(UID);
		request.setPwd(UID);
		request.setOrg(organisation);
		request.setRole(role);
		String message = refused(() -> jalriRo().loginUserOrgRole(request)).getMessage();
		assertTrue(message, message.contains("'" + named + "'"));
	}

	@Test
	public void loginUserOrgRoleNamesTheWrongRoleOrOrganisation() throws Exception {
		assertLoginUserOrgRoleRefused(HOSPITAL, "Assistant", "Assistant");
		// The user has only NoPermissions in TransactionBroker at junit, so the message names the
		// organisation rather than the role.
		assertLoginUserOrgRoleRefused("junit", "NoPermissions", "junit");
	}

	@Test
	public void logoutEndsTheSession() throws Exception {
		// Replaces the lazy session with a logged-in one; once it has ended, the check after the
		// test skips its logout.
		session = login(UID, UID, HOSPITAL, "Doctor");
		assertEquals(DN, jalriRo().logout().getUser().getUserDN());
		assertNull(EhrApplication.getInstance().getEhrSession(session.getSessionId()));
	}
}
