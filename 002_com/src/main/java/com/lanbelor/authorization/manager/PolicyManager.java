package com.lanbelor.authorization.manager;

import com.lanbelor.ldap.connection.module.LdapConnection;

import java.util.ArrayList;
import java.util.List;

import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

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
		return getNames(connection.getActualBaseDN(), "(objectClass=spiritPolicyModule)");
	}

	/**
	 * @param module the module name; it compares without case
	 * @return the roles of the module, empty when the organisation has no such module
	 */
	public String[] getModuleRoleList(String module) throws NamingException {
		try {
			return getNames(new LdapName(connection.getActualBaseDN()).add(new Rdn("cn", module)).toString(), "(objectClass=spiritPolicyRole)");
		} catch (NameNotFoundException e) {
			return new String[0];
		}
	}

	/**
	 * @return the "cn" names of the entries directly below the base that match the filter
	 */
	private String[] getNames(String base, String filter) throws NamingException {
		List<String> names = new ArrayList<String>();
		for (SearchResult result : connection.search(base, SearchControls.ONELEVEL_SCOPE, filter, null, new String[] { "cn" })) {
			LdapName name = new LdapName(result.getNameInNamespace());
			names.add(name.getRdn(name.size() - 1).getValue().toString());
		}
		return names.toArray(new String[0]);
	}
}
