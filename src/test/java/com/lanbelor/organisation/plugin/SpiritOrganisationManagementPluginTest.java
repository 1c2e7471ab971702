/*
 * Exercises the organisation management plugin on the running host. A parent organisation with
 * every optional attribute, and a child beneath it, are saved once for the whole class. The tests
 * then read them back by DN, by name, and through the top-level, child and filtered lists, and
 * check the refusal codes for missing or unknown input. Tests share the static plugin access and
 * the two saved DTOs, so none of them may remove T4 Parent or T4 Child. removeParent deletes the
 * parent after the class, which also removes the child, as removeOrganisationRemovesItsChildren
 * shows.
 */
package com.lanbelor.organisation.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanbelor.ehr.example.HostTestBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.organisation.plugin.access.SpiritOrganisationManagementPluginAccess;
import com.lanbelor.organisation.plugin.request.SpiritOrganisationRequest;
import com.tmed.cldtouser.SpiritOrganisationClientDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The organisation plugin through its access interface: organisations saved as parent and child
 * come back by name, by DN, in the list and in the child list, and are removed.
 */
public class SpiritOrganisationManagementPluginTest extends HostTestBase {

	private static final String PARENT_DN = "o=T4 Parent,dc=example,dc=org";
	/**
	 * The child's DN is its own o= RDN followed by the full parent DN. saveParentAndChild supplies
	 * no DN for either organisation, so these constants are what the plugin is expected to build
	 * from the names and the parent.
	 */
	private static final String CHILD_DN = "o=T4 Child,o=T4 Parent,dc=example,dc=org";

	private static SpiritOrganisationManagementPluginAccess organisations;
	private static SpiritOrganisationClientDto parent;
	private static SpiritOrganisationClientDto child;

	@BeforeClass
	public static void saveParentAndChild() throws Exception {
		// The plugin is looked up by this name on a session logged in as arch1, a Doctor at
		// Example Hospital.
		organisations = plugin(login("arch1@REALM.EXAMPLE", "arch1", "Example Hospital", "Doctor"), "SpiritOrganisationManagementPlugin");
		// Every optional attribute is filled so that getOrganisationForDNKeepsWhatWasSaved can
		// check each one after the round trip. Business category has two values, so the array
		// check also covers their order.
		SpiritOrganisationClientDto organisation = organisation(null, "T4 Parent", "2.999.4.2");
		organisation.setEmail("office@t4.example");
		organisation.setUrl("http://t4.example");
		organisation.setIdIssuer("2.999.4.2.1");
		organisation.setDisplayable(true);
		organisation.setLocality(new String[] { "Graz" });
		organisation.setStreet(new String[] { "Hauptplatz 1" });
		organisation.setPostalCode(new String[] { "8010" });
		organisation.setState(new String[] { "Styria" });
		organisation.setBusinessCategory(new String[] { "Hospital", "Research" });
		// A null first request argument saves the organisation at the top level, directly under
		// dc=example,dc=org.
		parent = organisations.saveOrganisation(new SpiritOrganisationRequest(null, organisation)).getOrganisation();
		// The parent is given by DN only and the child by name only. Displayable is left unset on
		// the child, which saveOrganisationAsParentAndChild expects to read back as false.
		child = organisations.saveOrganisation(new SpiritOrganisationRequest(organisation(PARENT_DN, null, null), organisation(null, "T4 Child", null))).getOrganisation();
	}

	@AfterClass
	public static void removeParent() throws Exception {
		try {
			// Removal is by DN alone. An EhrException is swallowed so that a failed cleanup does
			// not hide the test results.
			organisations.removeOrganisation(new SpiritOrganisationRequest(null, organisation(PARENT_DN, null, null)));
		} catch (EhrException e) {
			// removed by the test
		}
	}

	/**
	 * Names are collected in list order, so assertEquals on the result checks count and order as
	 * well; the child list of T4 Parent must be exactly [T4 Child].
	 */
	private static List<String> names(SpiritOrganisationClientDto[] list) {
		List<String> names = new ArrayList<String>();
		for (SpiritOrganisationClientDto organisation : list) {
			names.add(organisation.getOrganisationName());
		}
		return names;
	}

	@Test
	public void saveOrganisationAsParentAndChild() throws Exception {
		assertEquals(PARENT_DN, parent.getOrganisationDN());
		assertEquals(CHILD_DN, child.getOrganisationDN());
		assertFalse(child.isDisplayableBooleanValue());
	}

	@Test
	public void getOrganisationForDNKeepsWhatWasSaved() throws Exception {
		SpiritOrganisationClientDto found = organisations.getOrganisationForDN(new SpiritOrganisationRequest(null, organisation(PARENT_DN, null, null))).getOrganisation();
		assertEquals("T4 Parent", found.getOrganisationName());
		assertEquals("2.999.4.2", found.getOid());
		assertEquals("office@t4.example", found.getEmail());
		assertEquals("http://t4.example", found.getUrl());
		assertEquals("2.999.4.2.1", found.getIdIssuer());
		assertTrue(found.isDisplayableBooleanValue());
		assertArrayEquals(new String[] { "Graz" }, found.getLocality());
		assertArrayEquals(new String[] { "Hauptplatz 1" }, found.getStreet());
		assertArrayEquals(new String[] { "8010" }, found.getPostalCode());
		assertArrayEquals(new String[] { "Styria" }, found.getState());
		assertArrayEquals(new String[] { "Hospital", "Research" }, found.getBusinessCategory());
	}

	@Test
	public void getOrganisationForName() throws Exception {
		assertEquals(CHILD_DN, organisations.getOrganisationForName(new SpiritOrganisationRequest(null, organisation(null, "T4 Child", null))).getOrganisation()
				.getOrganisationDN());
	}

	@Test
	public void getOrganisationListOfTheTopLevelOrBelowAParent() throws Exception {
		List<String> top = names(organisations.getOrganisationList(new SpiritOrganisationRequest()).getOrganisations());
		// containsAll is used because the host's data holds other top-level organisations besides
		// T4 Parent, Example Hospital and junit.
		assertTrue(top.containsAll(Arrays.asList("T4 Parent", "Example Hospital", "junit")));
		assertFalse(top.contains("T4 Child"));
		// Passing the parent DTO as the first argument restricts the list to that organisation's
		// direct children.
		assertEquals(Arrays.asList("T4 Child"), names(organisations.getOrganisationList(new SpiritOrganisationRequest(parent, null)).getOrganisations()));
		SpiritOrganisationRequest filtered = new SpiritOrganisationRequest();
		filtered.setFilter("spiritOID=2.999.4.2");
		assertEquals(Arrays.asList("T4 Parent"), names(organisations.getOrganisationList(filtered).getOrganisations()));
	}

	@Test
	public void getOrganisationChildList() throws Exception {
		// With an empty request the child list holds organisations that sit below some parent, so
		// top-level ones such as T4 Parent and junit are absent.
		List<String> children = names(organisations.getOrganisationChildList(new SpiritOrganisationRequest()).getOrganisations());
		assertTrue(children.contains("T4 Child"));
		assertFalse(children.contains("T4 Parent") || children.contains("junit"));
		assertEquals(Arrays.asList("T4 Child"), names(organisations.getOrganisationChildList(new SpiritOrganisationRequest(parent, null)).getOrganisations()));
	}

	@Test
	public void removeOrganisationRemovesItsChildren() throws Exception {
		// This test uses its own T4 Gone pair so that it leaves the class-wide parent and child
		// untouched.
		organisations.saveOrganisation(new SpiritOrganisationRequest(null, organisation(null, "T4 Gone", null)));
		organisations.saveOrganisation(new SpiritOrganisationRequest(organisation("o=T4 Gone,dc=example,dc=org", null, null), organisation(null, "T4 Gone Child", null)));
		// Only the parent is removed, by name. The loop then checks that both names are refused as
		// unknown, showing that removal takes children with it.
		organisations.removeOrganisation(new SpiritOrganisationRequest(null, organisation(null, "T4 Gone", null)));
		for (String name : new String[] { "T4 Gone", "T4 Gone Child" }) {
			assertRefused(EhrExceptionCode.ORGMNG_GETORGFORNAME, () -> organisations.getOrganisationForName(new SpiritOrganisationRequest(null, organisation(null, name, null))));
		}
	}

	@Test
	public void mandatoryChecksAndNotFound() throws Exception {
		// Each operation refuses an empty request with its own code. An empty name or DN counts as
		// missing, and an unknown DN gets the same code as a missing one.
		assertRefused(EhrExceptionCode.ORGMNG_SAVEORG, () -> organisations.saveOrganisation(new SpiritOrganisationRequest()));
		assertRefused(EhrExceptionCode.ORGMNG_REMOVEORG, () -> organisations.removeOrganisation(new SpiritOrganisationRequest()));
		assertRefused(EhrExceptionCode.ORGMNG_GETORGFORNAME, () -> organisations.getOrganisationForName(new SpiritOrganisationRequest()));
		assertRefused(EhrExceptionCode.ORGMNG_GETORGFORNAME, () -> organisations.getOrganisationForName(new SpiritOrganisationRequest(null, organisation(null, "", null))));
		assertRefused(EhrExceptionCode.ORGMNG_GETORGFORDN, () -> organisations.getOrganisationForDN(new SpiritOrganisationRequest()));
		assertRefused(EhrExceptionCode.ORGMNG_GETORGFORDN, () -> organisations.getOrganisationForDN(new SpiritOrganisationRequest(null, organisation("", null, null))));
		assertRefused(EhrExceptionCode.ORGMNG_GETORGFORDN,
				() -> organisations.getOrganisationForDN(new SpiritOrganisationRequest(null, organisation("o=T4 None,dc=example,dc=org", null, null))));
	}

	private static void assertRefused(EhrExceptionCode code, Call call) throws Exception {
		EhrException e = refused(call);
		// The whole exception text is the failure message, so a wrong code shows what was actually
		// thrown.
		assertEquals(e.toString(), code, e.getCode());
	}
}
