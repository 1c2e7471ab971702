/*
 * Checks the UserOrgs code system held in the CSStoreImpl store in three ways: its value sets
 * after application start, its rebuild by the monitor listener named OrgUserValueSetUtilReloader
 * after the directory changes, and the hand-over of a session user to a second EhrApplication of
 * the group. The helpers userOrgs and item read the current store entry on every call, so after a
 * reload they see the new object rather than the one taken before. The reload test changes the
 * directory through the organisation and user plugins and through a direct LDAP add, then reloads
 * and checks. Afterwards it removes what it added and reloads again to prove the items are gone.
 */
package com.lanbelor.authentication.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.model.COBIteratorFilterAttributesIndexOf;
import com.lanbelor.cs.store.CSStoreImpl;
import com.lanbelor.ehr.base.monitor.EhrBaseMonitorThreadListener;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrBaseMonitorThread;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.example.HostTestBase;
import com.lanbelor.ldap.server.InMemoryLdapServer;
import com.lanbelor.organisation.plugin.access.SpiritOrganisationManagementPluginAccess;
import com.lanbelor.organisation.plugin.request.SpiritOrganisationRequest;
import com.lanbelor.user.listener.EhrBaseUserImpl;
import com.lanbelor.user.listener.EhrBaseUserSetterImpl;
import com.lanbelor.user.plugin.access.SelneRioAccess;
import com.lanbelor.user.plugin.request.SpiritThemeLanguageRequest;
import com.lanbelor.user.plugin.request.SpiritUserRequest;
import com.lanbelor.valueset.model.impl.SchemeSetImpl;
import com.lanbelor.valueset.model.impl.SchemeSetSystemImpl;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.tmed.archive.log.transaction.Transaction;
import com.tmed.cldtouser.SpiritOrganisationClientDto;
import com.tmed.cldtouser.SpiritUserClientDto;
import com.tmed.log.base.Action;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;

import org.junit.Test;

/**
 * Application start: the UserOrgs value sets built from the directory and rebuilt by the monitor
 * listener; the session user handed to another instance of the cluster group.
 */
public class OrgUserValueSetTest extends HostTestBase {

	/**
	 * Distinguished name of the clinic that the reload test creates; it is used as the annex's
	 * first request argument, as the user's home organisation and for removal.
	 */
	private static final String CLINIC_DN = "o=T4 VS Clinic,dc=example,dc=org";

	/**
	 * Looks the system up by key on every call instead of caching it, because a reload replaces
	 * the stored object.
	 */
	private static SchemeSetSystemImpl userOrgs() {
		return (SchemeSetSystemImpl) CSStoreImpl.instance().getMapCS().get("UserOrgs");
	}

	/**
	 * Returns the code item with that key from one value set of the current system; the tests
	 * expect null once no item has the key.
	 */
	private static CodeItem item(SchemeSetDefinition valueSet, String key) {
		return userOrgs().schemeSetNN(valueSet).getCI(key);
	}

	/**
	 * Runs the registered reload listener once, directly in this thread, instead of waiting for
	 * the monitor thread, and checks on the way that its period is 3600 seconds.
	 */
	private static void reload() throws Exception {
		for (EhrBaseMonitorThreadListener listener : EhrBaseMonitorThread.getNullAbleInstance().getListeners()) {
			if (listener.getName().equals("OrgUserValueSetUtilReloader")) {
				assertEquals(3600, listener.getDesiredSleepInSec());
				// A new Transaction under the application's name is passed as the listener's
				// context.
				listener.run(new Transaction(new Action("OrgUserValueSetTest"), "reload", EhrApplication.getApplicationName()));
				return;
			}
		}
		throw new AssertionError("reload listener not registered");
	}

	@Test
	public void atStartTheValueSetsHoldTheDirectory() throws Exception {
		// The system holds four value sets; the lines below look up the ones named Organizations,
		// Users, OrganizationUnits and BusinessCategory.
		assertEquals(4, userOrgs().getChilds().size());
		assertEquals("Example Hospital", item(SchemeSetDefinition.Organizations, "2.999.1").getAttrVal("value"));
		// A user's item lists the keys of its organisations; arch1 belongs to 2.999.1 alone here.
		assertEquals("2.999.1", item(SchemeSetDefinition.Users, "arch1@REALM.EXAMPLE").getAttrVal("organizations"));
		assertNotNull(item(SchemeSetDefinition.OrganizationUnits, "Cardiology"));
		assertNotNull(userOrgs().schemeSetNN(SchemeSetDefinition.BusinessCategory));
	}

	@Test
	public void reloadRebuildsFromTheChangedDirectoryAndDropsOlderCodeSystems() throws Exception {
		// The plugins are taken from a logged-in session, so the organisation and user changes run
		// as this user.
		EhrSessionBase session = login("arch1@REALM.EXAMPLE", "arch1", "Example Hospital", "Doctor");
		SpiritOrganisationManagementPluginAccess organisations = plugin(session, "SpiritOrganisationManagementPlugin");
		SelneRioAccess selneRio = plugin(session, "SelneRio");
		SpiritOrganisationClientDto clinic = organisation(null, "T4 VS Clinic", "2.999.4.3");
		// Two categories, which the reload is expected to join with a comma into the clinic's
		// categories attribute and also copy to its units.
		clinic.setBusinessCategory(new String[] { "T4 Surgery", "T4 Care" });
		organisations.saveOrganisation(new SpiritOrganisationRequest(null, clinic));
		SpiritUserClientDto user = new SpiritUserClientDto();
		user.setUid(new String[] { "t4-vs" });
		user.setUserPassword(new String[] { "t4-vs" });
		user.setSurname(new String[] { "Sets" });
		user.setCommomName("Value Sets");
		// The user belongs to two organisations, yet the Users set must still hold one item for
		// it, listing both keys.
		user.setOrganisation(new String[] { "Example Hospital", "T4 VS Clinic" });
		user.setHomeOrganisation(organisation(CLINIC_DN, null, null));
		try {
			organisations.saveOrganisation(new SpiritOrganisationRequest(organisation(CLINIC_DN, null, null), organisation(null, "T4 VS Annex", "2.999.4.4")));
			// The ward unit is added straight into the in-memory directory below the clinic,
			// bypassing the plugins; it must show up in the clinic's unites value and as an
			// OrganizationUnits item.
			InMemoryLdapServer.start(true).add("dn: ou=T4 Ward," + CLINIC_DN, "objectClass: top", "objectClass: organizationalUnit", "ou: T4 Ward");
			selneRio.saveUser(new SpiritUserRequest(user));
			// A code system with key UserOrgs_de and orgKey UserOrgs is stored so the test can see
			// the reload drop it from the store and clear its children.
			SchemeSetSystemImpl older = new SchemeSetSystemImpl();
			older.setAttribute("key", "UserOrgs_de");
			older.setAttribute("orgKey", "UserOrgs");
			older.addChild(new SchemeSetImpl());
			CSStoreImpl.instance().addCS("UserOrgs_de", older);
			// Kept to prove that the reload stores a new object instead of changing this one.
			SchemeSetSystemImpl before = userOrgs();

			reload();

			assertNotSame(before, userOrgs());
			assertFalse(CSStoreImpl.instance().getMapCS().containsKey("UserOrgs_de"));
			assertNull(older.getChilds());
			CodeItem clinicItem = item(SchemeSetDefinition.Organizations, "2.999.4.3");
			// Unit names appear in single quotes in the unites attribute.
			assertEquals("'T4 Ward'", clinicItem.getAttrVal("unites"));
			assertEquals("T4 Surgery,T4 Care", clinicItem.getAttrVal("categories"));
			assertNotNull(item(SchemeSetDefinition.Organizations, "2.999.4.4"));
			// one item for the user of two organisations, listing both
			assertEquals(1, userOrgs().schemeSetNN(SchemeSetDefinition.Users).iteratorCodesFilter(
					new COBIteratorFilterAttributesIndexOf(Collections.singletonMap("key", "t4-vs"))).calculateCount());
			// Split on commas and compared as sets, so the order of the two keys does not matter.
			assertEquals(new HashSet<String>(Arrays.asList("2.999.1", "2.999.4.3")),
					new HashSet<String>(Arrays.asList(item(SchemeSetDefinition.Users, "t4-vs").getAttrVal("organizations").split(","))));
			// A unit takes the categories of the organisation it sits below.
			assertEquals("T4 Surgery,T4 Care", item(SchemeSetDefinition.OrganizationUnits, "T4 Ward").getAttrVal("categories"));
			assertNotNull(item(SchemeSetDefinition.BusinessCategory, "T4 Surgery"));
		} finally {
			// Nested try, so the clinic is removed even when removing the user fails.
			try {
				selneRio.removeUser(new SpiritUserRequest(user));
			} finally {
				organisations.removeOrganisation(new SpiritOrganisationRequest(null, organisation(CLINIC_DN, null, null)));
			}
		}
		// Reloading after the cleanup must drop the user, the clinic and its categories again.
		reload();
		assertNull(item(SchemeSetDefinition.Users, "t4-vs"));
		assertNull(item(SchemeSetDefinition.Organizations, "2.999.4.3"));
		assertNull(item(SchemeSetDefinition.BusinessCategory, "T4 Surgery"));
	}

	@Test
	public void sessionUserThemeAndLanguageReachAnotherInstance() throws Exception {
		// A second application instance with its own user setter; the finally block takes it out
		// of the group again.
		EhrApplication peer = new EhrApplication();
		peer.setUserSetter(new EhrBaseUserSetterImpl());
		try {
			EhrSessionBase session = login("assist1", "assist1", "Example Hospital", "Assistant");
			// The peer looks the session up by its id and must return the user who logged in on
			// this instance.
			EhrBaseUserImpl handedOver = (EhrBaseUserImpl) peer.getEhrSession(session.getSessionId()).getUsr();
			assertEquals("assist1", handedOver.getUserID());
			assertEquals("Example Hospital", handedOver.getLoginOrganisationName());
			SpiritThemeLanguageRequest request = new SpiritThemeLanguageRequest();
			request.setTheme("t4-dark");
			request.setLanguage("de");
			request.setCountry("AT");
			// Theme and locale are changed through the original session; reading the user from the
			// peer again must show the new values.
			HostTestBase.<SelneRioAccess> plugin(session, "SelneRio").setUserThemeAndLanguage(request);
			handedOver = (EhrBaseUserImpl) peer.getEhrSession(session.getSessionId()).getUsr();
			assertEquals("t4-dark", handedOver.getEhrPortalTheme());
			// Language de and country AT must arrive combined as one Locale.
			assertEquals(new Locale("de", "AT"), handedOver.getLocale());
		} finally {
			// the other test classes run with one instance
			EhrApplication.getGroup().remove(peer);
		}
	}
}
