/*
 * Drives the SelneRio user plugin through its access interface on the running host.
 * saveTwoOrganisationUser logs in arch1 once and saves t4-two as a member of junit and Example
 * Hospital, with junit as home organisation. The tests read that user back by uid and DN, list
 * users and roles per login organisation, and change its password; tests needing other users
 * create and remove those themselves. Several calls go through a fresh session with nobody logged
 * in, showing which operations need a session user. removeLeftovers deletes t4-two and t4-oid
 * after the class and ignores refusals for users already gone.
 */
package com.lanbelor.user.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.example.HostTestBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.organisation.plugin.access.SpiritOrganisationManagementPluginAccess;
import com.lanbelor.organisation.plugin.request.SpiritOrganisationRequest;
import com.lanbelor.user.exception.WrongUserException;
import com.lanbelor.user.plugin.access.SelneRioAccess;
import com.lanbelor.user.plugin.request.SpiritUserRequest;
import com.tmed.cldtouser.SpiritOrganisationClientDto;
import com.tmed.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SelneRio through its access interface: a user saved with two organisations (home organisation
 * junit, given by DN) is found by uid and DN, listed for its organisations, changes its password
 * and is removed.
 */
public class SelneRioTest extends HostTestBase {

	/**
	 * DNs of organisations that already exist in the host's data.
	 */
	private static final String JUNIT_DN = "o=junit,dc=example,dc=org";
	private static final String HOSPITAL_DN = "o=Example Hospital,dc=example,dc=org";

	private static EhrSessionBase session;
	private static SelneRioAccess selneRio;
	private static SpiritUserClientDto saved;

	@BeforeClass
	public static void saveTwoOrganisationUser() throws Exception {
		session = login("arch1@REALM.EXAMPLE", "arch1", "Example Hospital", "Doctor");
		selneRio = plugin(session, "SelneRio");
		SpiritUserClientDto user = user("t4-two", "t4-pwd");
		user.setOrganisation(new String[] { "junit", "Example Hospital" });
		// The home organisation is given by DN only;
		// saveUserWithHomeOrganisationByOIDAddsItAndDefaultsTheOrganisation covers the OID path.
		user.setHomeOrganisation(organisation(JUNIT_DN, null, null));
		saved = selneRio.saveUser(new SpiritUserRequest(user)).getUser();
	}

	@AfterClass
	public static void removeLeftovers() throws Exception {
		// t4-oid is also cleaned up here because its test can fail before reaching its own
		// removeUser.
		for (String uid : new String[] { "t4-two", "t4-oid" }) {
			try {
				selneRio.removeUser(new SpiritUserRequest(user(uid, null)));
			} catch (EhrException e) {
				// removed by the test
			}
		}
	}

	/**
	 * Fills the four attributes that mandatoryChecks shows saveUser requires: uid, password,
	 * surname and common name. A null password becomes an empty array, which counts as missing, so
	 * such DTOs serve only for lookups, removals and the new-user side of changePassword.
	 */
	private static SpiritUserClientDto user(String uid, String password) {
		SpiritUserClientDto user = new SpiritUserClientDto();
		user.setUid(new String[] { uid });
		user.setUserPassword(password == null ? new String[0] : new String[] { password });
		user.setSurname(new String[] { "Four" });
		user.setCommomName("Tester Four");
		return user;
	}

	/**
	 * Takes the first uid of each user, in list order.
	 */
	private static List<String> uids(SpiritUserClientDto[] users) {
		List<String> uids = new ArrayList<String>();
		for (SpiritUserClientDto user : users) {
			uids.add(user.getUid()[0]);
		}
		return uids;
	}

	/**
	 * Builds a DTO that carries only a login organisation, the form the list and
	 * related-to-organisation calls use to pick an organisation.
	 */
	private static SpiritUserClientDto loggedInto(SpiritOrganisationClientDto organisation) {
		SpiritUserClientDto user = new SpiritUserClientDto();
		user.setLoginOrganisation(organisation);
		return user;
	}

	@Test
	public void saveUserWithHomeOrganisationByDN() throws Exception {
		// The user DN is built from the uid under ou=people, whatever the organisations are.
		assertEquals("uid=t4-two,ou=people,dc=example,dc=org", saved.getUserDN());
		assertEquals(JUNIT_DN, saved.getHomeOrganisation().getOrganisationDN());
		// The organisation names come back in the order they were given.
		assertArrayEquals(new String[] { "junit", "Example Hospital" }, saved.getOrganisation());
	}

	@Test
	public void saveUserWithHomeOrganisationByOIDAddsItAndDefaultsTheOrganisation() throws Exception {
		SpiritOrganisationManagementPluginAccess organisations = plugin(session, "SpiritOrganisationManagementPlugin");
		SpiritUserClientDto user = user("t4-oid", "t4-pwd");
		// No organisation with this OID exists yet, so saveUser adds one named after the name
		// given. The user had no organisation list, so it defaults to that single new name.
		user.setHomeOrganisation(organisation(null, "T4 OID Clinic", "2.999.4.1"));
		try {
			SpiritUserClientDto added = selneRio.saveUser(new SpiritUserRequest(user)).getUser();
			assertEquals("o=T4 OID Clinic,dc=example,dc=org", added.getHomeOrganisation().getOrganisationDN());
			assertEquals("2.999.4.1", added.getHomeOrganisation().getOid());
			assertArrayEquals(new String[] { "T4 OID Clinic" }, added.getOrganisation());
			// an organisation with that OID exists now: it is used, not added again
			user.setHomeOrganisation(organisation(null, "T4 Other Name", "2.999.4.1"));
			// The second save carries the same OID under another name; the existing organisation
			// is found by OID and the new name is not used.
			added = selneRio.saveUser(new SpiritUserRequest(user)).getUser();
			assertEquals("o=T4 OID Clinic,dc=example,dc=org", added.getHomeOrganisation().getOrganisationDN());
			selneRio.removeUser(new SpiritUserRequest(added));
		} finally {
			// The organisation is removed in finally, so a failed assertion does not leave it
			// behind for later runs.
			organisations.removeOrganisation(new SpiritOrganisationRequest(null, organisation("o=T4 OID Clinic,dc=example,dc=org", null, null)));
		}
	}

	@Test
	public void getUserForUidAndForDN() throws Exception {
		// getUserForUid needs no session user
		SelneRioAccess anonymous = plugin(newSession(), "SelneRio");
		SpiritUserClientDto byUid = anonymous.getUserForUid(new SpiritUserRequest(user("t4-two", null))).getUser();
		assertEquals(saved.getUserDN(), byUid.getUserDN());
		SpiritUserClientDto byDN = new SpiritUserClientDto();
		byDN.setUserDN(saved.getUserDN());
		// Lookup by DN goes through the logged-in access object, with only userDN set on the
		// request DTO.
		assertArrayEquals(new String[] { "t4-two" }, selneRio.getUserForDN(new SpiritUserRequest(byDN)).getUser().getUid());
	}

	@Test
	public void getUserListOfAllOrOfTheLoginOrganisation() throws Exception {
		List<String> all = uids(selneRio.getUserList(new SpiritUserRequest()).getUsers());
		// The full list includes users from the host's data, such as t1 and user1, besides the
		// class's own user.
		assertTrue(all.containsAll(Arrays.asList("t4-two", "arch1@REALM.EXAMPLE", "t1", "user1")));
		// The login organisation is given here by DN and below by name, and both forms select that
		// organisation's members: t1 belongs to junit only and arch1 to Example Hospital only.
		List<String> junit = uids(selneRio.getUserList(new SpiritUserRequest(loggedInto(organisation(JUNIT_DN, null, null)))).getUsers());
		assertTrue(junit.contains("t4-two") && junit.contains("t1"));
		assertFalse(junit.contains("arch1@REALM.EXAMPLE"));
		List<String> hospital = uids(selneRio.getUserList(new SpiritUserRequest(loggedInto(organisation(null, "Example Hospital", null)))).getUsers());
		assertTrue(hospital.contains("t4-two") && hospital.contains("arch1@REALM.EXAMPLE"));
		assertFalse(hospital.contains("t1"));
		// no login organisation: the users of the settings' organisation root, Example Hospital
		assertEquals(hospital, uids(selneRio.getUserList(new SpiritUserRequest(loggedInto(null))).getUsers()));
	}

	@Test
	public void getUsersAndRolesRelatedToOrganization() throws Exception {
		// Related users of Example Hospital include assist1 as well as t4-two, but not the
		// junit-only t1.
		List<String> users = uids(selneRio.getUsersRelatedToOrganization(new SpiritUserRequest(loggedInto(organisation(null, "Example Hospital", null)))).getUsers());
		assertTrue(users.contains("t4-two") && users.contains("assist1"));
		assertFalse(users.contains("t1"));
		SpiritUserClientDto user = loggedInto(organisation(HOSPITAL_DN, null, null));
		// Roles are looked up for a login organisation and application. Each role comes back as a
		// user DTO whose loginRole holds the role name, and Example Hospital under spiritehr has
		// exactly Doctor and Assistant.
		user.setLoginApplication("spiritehr");
		List<String> roles = new ArrayList<String>();
		for (SpiritUserClientDto role : selneRio.getRolesRelatedToOrganization(new SpiritUserRequest(user)).getUsers()) {
			roles.add(role.getLoginRole());
		}
		assertEquals(2, roles.size());
		assertTrue(roles.contains("Doctor") && roles.contains("Assistant"));
	}

	@Test
	public void changePasswordNeedsTheOldOne() throws Exception {
		// no session user needed
		SelneRioAccess anonymous = plugin(newSession(), "SelneRio");
		// The first request argument carries the old password and the second the new one. A wrong
		// old password is refused with the naming exception's class name as the code text.
		assertEquals("javax.naming.AuthenticationException",
				refused(() -> anonymous.changePassword(new SpiritUserRequest(user("t4-two", "wrong"), user("t4-two", "t4-new")))).getCode().getCode());
		SpiritUserClientDto changed = anonymous.changePassword(new SpiritUserRequest(user("t4-two", "t4-pwd"), user("t4-two", "t4-new"))).getUser();
		assertArrayEquals(new String[] { "t4-new" }, changed.getUserPassword());
		// Puts the original password back, so the shared user is the same for other tests whatever
		// order they run in.
		anonymous.changePassword(new SpiritUserRequest(user("t4-two", "t4-new"), user("t4-two", "t4-pwd")));
	}

	@Test
	public void removeUserThenItsUidIsUnknown() throws Exception {
		SpiritUserClientDto user = user("t4-gone", "t4-pwd");
		user.setHomeOrganisation(organisation(JUNIT_DN, null, null));
		selneRio.saveUser(new SpiritUserRequest(user));
		selneRio.removeUser(new SpiritUserRequest(user("t4-gone", null)));
		// Once removed, the uid is refused, with a WrongUserException as the cause.
		assertTrue(refused(() -> selneRio.getUserForUid(new SpiritUserRequest(user("t4-gone", null)))).getCause() instanceof WrongUserException);
	}

	@Test
	public void mandatoryChecks() throws Exception {
		SpiritUserClientDto noUid = user("x", "x");
		noUid.setUid(new String[0]);
		SpiritUserClientDto noPassword = user("x", null);
		SpiritUserClientDto noSurname = user("x", "x");
		noSurname.setSurname(new String[0]);
		SpiritUserClientDto noCommonName = user("x", "x");
		noCommonName.setCommomName(null);
		// Messages pair with users by index; each user lacks exactly one mandatory field, and the
		// first is missing altogether.
		String[] saveChecks = { "User is null!", "User has no uid!", "User has no password!", "User has no surname (sn)!", "User has no common name (cn)!" };
		SpiritUserClientDto[] saveUsers = { null, noUid, noPassword, noSurname, noCommonName };
		for (int i = 0; i < saveUsers.length; i++) {
			SpiritUserClientDto user = saveUsers[i];
			assertRefused(saveChecks[i], () -> selneRio.saveUser(new SpiritUserRequest(user)));
		}
		assertRefused("New user is null!", () -> selneRio.changePassword(new SpiritUserRequest(user("t4-two", "t4-pwd"), null)));
		assertRefused("New user has no password!", () -> selneRio.changePassword(new SpiritUserRequest(user("t4-two", "t4-pwd"), user("t4-two", null))));
		assertRefused("User is null!", () -> selneRio.removeUser(new SpiritUserRequest()));
		// Related users need a login organisation, so a DTO without one is refused before any
		// lookup.
		assertRefused("LoginOrganization of the User is null!", () -> selneRio.getUsersRelatedToOrganization(new SpiritUserRequest(new SpiritUserClientDto())));
		assertRefused("User is null!", () -> selneRio.getRolesRelatedToOrganization(new SpiritUserRequest()));
		assertRefused("User has no uid!", () -> selneRio.getUserForUid(new SpiritUserRequest(noUid)));
		// A DTO with a uid but no DN is refused, so getUserForDN does not fall back on the uid.
		assertRefused("User has no dn!", () -> selneRio.getUserForDN(new SpiritUserRequest(user("t4-two", null))));
		// the request-validating plan refuses a session without a logged-in user
		SelneRioAccess anonymous = plugin(newSession(), "SelneRio");
		assertRefused("no user is logged in", () -> anonymous.getUserList(new SpiritUserRequest()));
	}

	private static void assertRefused(String message, Call call) throws Exception {
		String refusal = refused(call).getMessage();
		// The check is on a substring, and the full refusal message is shown on failure.
		assertTrue(refusal, refusal.contains(message));
	}
}
