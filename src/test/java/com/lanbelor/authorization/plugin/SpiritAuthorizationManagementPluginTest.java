/*
 * Checks the role lists of the authorization management plugin through a doctor session opened
 * once for the class. It covers the roles per module for one organisation, the roles of one named
 * module, and the refusal of an empty module name.
 */
package com.lanbelor.authorization.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.lanbelor.authorization.plugin.access.SpiritAuthorizationManagementPluginAccess;
import com.lanbelor.authorization.plugin.request.SpiritAuthorizationManagementRequest;
import com.lanbelor.ehr.example.HostTestBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.tmed.cldtouser.PolicyModuleRolesClientDto;
import com.tmed.cldtouser.SpiritOrganisationClientDto;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.junit.BeforeClass;
import org.junit.Test;

public class SpiritAuthorizationManagementPluginTest extends HostTestBase {

	private static SpiritAuthorizationManagementPluginAccess management;

	@BeforeClass
	public static void loginUser() throws Exception {
		// A single login serves all tests; only the plugin access is kept.
		management = plugin(login("arch1@REALM.EXAMPLE", "arch1", "Example Hospital", "Doctor"), "SpiritAuthorizationManagementPlugin");
	}

	/**
	 * Sorts the array in place, so the order in which the plugin returns roles does not affect the
	 * comparisons.
	 */
	private static String[] sorted(String[] roles) {
		Arrays.sort(roles);
		return roles;
	}

	@Test
	public void getModuleRolesListsTheOrganisationsModulesWithTheirRoles() throws Exception {
		SpiritOrganisationClientDto organisation = new SpiritOrganisationClientDto();
		organisation.setOrganisationDN("o=Example Hospital,dc=example,dc=org");
		// The TreeMap orders modules by name, so the expected string is stable.
		Map<String, String> modules = new TreeMap<String, String>();
		for (PolicyModuleRolesClientDto module : management.getModuleRoles(new SpiritAuthorizationManagementRequest(organisation, null)).getPolicyModuleRoles()) {
			modules.put(module.getModule(), Arrays.toString(sorted(module.getRoles())));
		}
		assertEquals("{SpiritEHR=[Assistant, Doctor], TransactionBroker=[NoPermissions]}", modules.toString());
	}

	@Test
	public void getRoles() throws Exception {
		// Asks by module name with no organisation; exactly one module entry is expected.
		PolicyModuleRolesClientDto[] modules = management.getRoles(new SpiritAuthorizationManagementRequest(null, "SpiritEHR")).getPolicyModuleRoles();
		assertEquals(1, modules.length);
		assertArrayEquals(new String[] { "Assistant", "Doctor" }, sorted(modules[0].getRoles()));
	}

	@Test(expected = EhrException.class)
	public void getRolesRefusesAnEmptyModuleName() throws Exception {
		// An empty module name must end in EhrException rather than in an empty result.
		management.getRoles(new SpiritAuthorizationManagementRequest(null, ""));
	}
}
