/*
 * Asks the authorization plugin whether users may perform actions on resources in module
 * SpiritEHR, one resource-action pair at a time or several in one batch. A doctor and an assistant
 * of the same organisation log in once for the class. Every check goes through the doctor's
 * session. Both users are taken from the JalriRo plugin's logged-in user, so their login role is
 * filled in.
 */
package com.lanbelor.authorization.plugin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanbelor.authorization.plugin.access.SpiritAuthorizationPluginAccess;
import com.lanbelor.authorization.plugin.request.SpiritAuthorizationMultiRequest;
import com.lanbelor.authorization.plugin.request.SpiritAuthorizationRequest;
import com.lanbelor.authorization.plugin.response.SpiritAuthorizationMultiResponse;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.example.HostTestBase;
import com.tmed.cldtouser.PolicyRequestClientDto;
import com.tmed.cldtouser.SpiritUserClientDto;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class SpiritAuthorizationPluginTest extends HostTestBase {

	/**
	 * Every plugin call uses this session, including the ones that ask about the assistant.
	 */
	private static EhrSessionBase doctor_session;
	private static SpiritUserClientDto doctor;
	private static SpiritUserClientDto assistant;

	@BeforeClass
	public static void loginUsers() throws Exception {
		doctor_session = login("arch1@REALM.EXAMPLE", "arch1", "Example Hospital", "Doctor");
		doctor = loggedInUser(doctor_session);
		assistant = loggedInUser(login("assist1", "assist1", "Example Hospital", "Assistant"));
	}

	/**
	 * The user as the login stored it, together with its login role.
	 */
	private static SpiritUserClientDto loggedInUser(EhrSessionBase session) throws Exception {
		return jalriRo(session).getLoggedInUser().getUser();
	}

	private static PolicyRequestClientDto policyRequest(String resource, String action) {
		PolicyRequestClientDto request = new PolicyRequestClientDto();
		request.setResource(resource);
		request.setAction(action);
		return request;
	}

	/**
	 * Builds one request with the user's own login role and reads only the allowed flag; the
	 * transaction argument is null.
	 */
	private static boolean hasAccessTo(SpiritUserClientDto user, String resource, String action) throws Exception {
		SpiritAuthorizationPluginAccess authorization = plugin(doctor_session, "SpiritAuthorizationPlugin");
		SpiritAuthorizationRequest request = new SpiritAuthorizationRequest(user, "SpiritEHR", user.getLoginRole(), policyRequest(resource, action));
		return authorization.hasAccessTo(request, null).isAllowed();
	}

	@Test
	public void hasAccessToPermitsOnlyWhatTheRolePermits() throws Exception {
		assertTrue(hasAccessTo(doctor, "DocumentFeed", "insert"));
		// Configuration access to the GUI is not granted to the doctor role.
		assertFalse(hasAccessTo(doctor, "Gui", "configuration:access"));
	}

	@Test
	public void hasMultiAccessTo() throws Exception {
		SpiritAuthorizationPluginAccess authorization = plugin(doctor_session, "SpiritAuthorizationPlugin");
		SpiritAuthorizationMultiRequest request = new SpiritAuthorizationMultiRequest(doctor, "SpiritEHR", "Doctor", Arrays.asList(
				policyRequest("QueryRegistry", "access"), policyRequest("PatientDemographicsQueryRemote", "access")));
		// One request carries two pairs, and the response answers each pair looked up by resource
		// and action.
		SpiritAuthorizationMultiResponse response = authorization.hasMultiAccessTo(request, null);
		assertTrue(response.getAllowed("QueryRegistry", "access"));
		assertFalse(response.getAllowed("PatientDemographicsQueryRemote", "access"));
		// a pair not asked about is not allowed
		assertFalse(response.getAllowed("DocumentFeed", "insert"));
	}

	@Test
	public void cachedContextSwitchesToAnotherUserAndBack() throws Exception {
		// one handler (the doctor's session), asked for two users of the same organisation
		assertTrue(hasAccessTo(doctor, "DocumentFeed", "insert"));
		// The assistant is denied what the doctor is allowed; asking about the doctor again
		// afterwards must be allowed once more, so an answer for one user must not carry over to
		// the next.
		assertFalse(hasAccessTo(assistant, "DocumentFeed", "insert"));
		assertTrue(hasAccessTo(doctor, "DocumentFeed", "insert"));
	}
}
