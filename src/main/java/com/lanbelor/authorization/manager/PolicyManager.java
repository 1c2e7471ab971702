package com.lanbelor.authorization.manager;

import com.lanbelor.ldap.connection.module.LdapConnection;
import com.lanbelor.organisation.manager.OrganisationManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapName;

/**
 * Reads the policies of the organisation the connection's actual base DN names: below it one
 * entry "cn=module" (spiritPolicyModule) per module (application), below that one entry
 * "cn=role" (spiritPolicyRole) per role.
 */
public class PolicyManager {

	private LdapConnection connection = null;

	public PolicyManager(LdapConnection connection) {
		this.connection = connection;
	}

	/**
	 * @return the names of the organisation's policy modules
	 */
	public String[] getPolicyModuleList() throws NamingException {
		List<String> names = new ArrayList<String>();
		for (SearchResult result : connection.search(connection.getActualBaseDN(), SearchControls.ONELEVEL_SCOPE, "(objectClass=spiritPolicyModule)", null, new String[] { "cn" })) {
			LdapName name = new LdapName(result.getNameInNamespace());
			names.add(name.getRdn(name.size() - 1).getValue().toString());
		}
		return names.toArray(new String[0]);
	}

	/**
	 * @param module the module name; it compares without case
	 * @return the roles of the module, empty when the organisation has no such module
	 */
	public String[] getModuleRoleList(String module) throws NamingException, IOException {
		return new OrganisationManager(connection).getOrganisationRoleList(connection.getActualBaseDN(), module).toArray(new String[0]);
	}
}
