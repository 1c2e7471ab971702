/*
 * Checks the EHR authorization plugin's yes/no checks and its combined getEhrAuthorization answer
 * for a doctor and an assistant of Example Hospital, each logged in once for the class. Requests
 * are built from the session's logged-in user and can be limited to a list of organisation OIDs.
 * One test calls every check by reflection. Another adds permissions to the assistant role in the
 * in-memory directory and deletes them afterwards, so the combined answer must follow each check's
 * own permission.
 */
package com.lanbelor.authorization.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanbelor.authorization.plugin.access.SpiritEhrAuthorizationPluginAccess;
import com.lanbelor.authorization.plugin.request.SpiritEhrAuthorizationRequest;
import com.lanbelor.authorization.plugin.response.SpiritAuthorizationResponse;
import com.lanbelor.authorization.plugin.response.SpiritEhrAuthorizationResponse;
import com.lanbelor.authorization.tool.AuthorizationTool;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.example.HostTestBase;
import com.lanbelor.ldap.server.InMemoryLdapServer;
import com.tmed.archive.log.transaction.Transaction;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

public class SpiritEhrAuthorizationPluginTest extends HostTestBase {

	private static EhrSessionBase doctor_session;
	private static EhrSessionBase assistant_session;

	@BeforeClass
	public static void loginUsers() throws Exception {
		doctor_session = login("arch1@REALM.EXAMPLE", "arch1", "Example Hospital", "Doctor");
		assistant_session = login("assist1", "assist1", "Example Hospital", "Assistant");
	}

	private static SpiritEhrAuthorizationPluginAccess authorization(EhrSessionBase session) throws Exception {
		return plugin(session, "SpiritEhrAuthorizationPlugin");
	}

	/**
	 * Only the user and the organisation list are set; the other four arguments are null.
	 */
	private static SpiritEhrAuthorizationRequest request(EhrSessionBase session, List<String> organisations) throws Exception {
		return new SpiritEhrAuthorizationRequest(jalriRo(session).getLoggedInUser().getUser(), organisations, null, null, (String) null, null);
	}

	@Test
	public void everyCheckAnswersAsTheDoctorPolicySays() throws Exception {
		Set<String> allowed = new TreeSet<String>();
		// Picks each public method that takes a request and a Transaction and returns
		// SpiritAuthorizationResponse, so a check added to the interface is covered without
		// changing the test.
		for (Method check : SpiritEhrAuthorizationPluginAccess.class.getMethods()) {
			if (check.getReturnType() == SpiritAuthorizationResponse.class
					&& Arrays.equals(check.getParameterTypes(), new Class<?>[] { SpiritEhrAuthorizationRequest.class, Transaction.class })) {
				// The Transaction argument is null for every check.
				SpiritAuthorizationResponse response = (SpiritAuthorizationResponse) check.invoke(authorization(doctor_session), request(doctor_session, null), null);
				if (response.isAllowed()) {
					allowed.add(check.getName());
				}
			}
		}
		// Exactly these four checks allow the doctor; any further check that allows would break
		// the equality.
		assertEquals(new TreeSet<String>(Arrays.asList("hasDocumentFeedInsert", "hasDocumentQuery", "hasDocumentRetrieveAccess", "hasPatientQuery")), allowed);
	}

	@Test
	public void permissionLimitedToAnOrganisation() throws Exception {
		// Doctor: "DocumentFeed|storno|organisation=2.999.1"
		assertTrue(authorization(doctor_session).hasDocumentFeedStorno(request(doctor_session, Arrays.asList("2.999.1")), null).isAllowed());
		// Without an organisation list, the storno right limited to 2.999.1 does not apply.
		assertFalse(authorization(doctor_session).hasDocumentFeedStorno(request(doctor_session, null), null).isAllowed());
	}

	@Test
	public void getEhrAuthorizationDiffersByRole() throws Exception {
		SpiritEhrAuthorizationResponse doctor = authorization(doctor_session).getEhrAuthorization(request(doctor_session, null), null);
		assertTrue(doctor.getHasDocumentQuery() && doctor.getHasPatientQuery() && doctor.getHasDocumentFeedInsert());
		// the doctor may insert, but has no XDR right
		assertTrue(doctor.toString().contains("hasDocumentFeedXdr false"));
		assertFalse(doctor.getHasConfigurationGui());

		SpiritEhrAuthorizationResponse assistant = authorization(assistant_session).getEhrAuthorization(request(assistant_session, null), null);
		assertTrue(assistant.getHasPatientQuery());
		// The assistant may query patients but may neither query documents nor insert them.
		assertFalse(assistant.getHasDocumentQuery() || assistant.getHasDocumentFeedInsert());
	}

	@Test
	public void getEhrAuthorizationTakesEachFlagFromItsOwnCheck() throws Exception {
		InMemoryDirectoryServer directory = InMemoryLdapServer.start(true);
		// DN of the assistant role entry of module SpiritEHR below Example Hospital.
		String assistant = "cn=Assistant,cn=SpiritEHR,o=Example Hospital,dc=example,dc=org";
		// Permissions are written as resource|action; the doctor's storno right above shows a
		// third part that limits it to an organisation.
		String[] rights = { "DocumentFeed|transform", "PatientDemographicsQueryRemote|access" };
		// Added straight into the directory; the finally block deletes the same values so that
		// other tests see the original role.
		directory.modify(assistant, new Modification(ModificationType.ADD, "spiritPermission", rights));
		try {
			SpiritEhrAuthorizationResponse response = authorization(assistant_session).getEhrAuthorization(request(assistant_session, null), null);
			// The transform permission must set only the transform flag and not the replacement
			// flag, and the remote patient query must follow from its own permission.
			assertTrue(response.toString().contains("hasDocumentFeedTransform true"));
			assertFalse(response.getHasDocumentFeedReplacement());
			assertTrue(response.getHasPatientQueryRemote());
		} finally {
			directory.modify(assistant, new Modification(ModificationType.DELETE, "spiritPermission", rights));
		}
	}

	@Test
	public void authorizationToolAnswersForTheLoggedInUser() throws Exception {
		// Built on the doctor's session with a null second argument, so it answers for that
		// session's logged-in user.
		AuthorizationTool tool = new AuthorizationTool(doctor_session, null);
		assertTrue(tool.hasDocumentQuery());
		assertTrue(tool.hasPatientQuery());
		assertFalse(tool.hasPatientQueryRemote());
	}
}
