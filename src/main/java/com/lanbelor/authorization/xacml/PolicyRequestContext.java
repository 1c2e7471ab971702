package com.lanbelor.authorization.xacml;

import com.lanbelor.ldap.connection.module.LdapConnection;
import com.lanbelor.user.exception.WrongUserException;
import com.lanbelor.user.manager.UserManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * The context access is decided in: a user (who must exist) acting in a role of an application
 * (policy module) of an organisation. The role's policy is the entry "cn=role,cn=application"
 * below the organisation; each of its spiritPermission values permits one action on one
 * resource, "resource|action", limited, when conditions "|uri=value" follow, to requests whose
 * environment carries each of them (e.g. "DocumentFeed|storno|organisation=2.999.1"). Everything
 * else is denied.
 */
public class PolicyRequestContext {

	private static final String PERMISSION = "spiritPermission";

	private LdapConnection connection = null;
	private List<String> permissions = new ArrayList<String>();

	/**
	 * @param organisation_dn the organisation whose policy applies, null for the connection's
	 *            actual base DN
	 * @throws WrongUserException when no user has that uid
	 */
	public PolicyRequestContext(LdapConnection connection, String application, String uid, String organisation_dn, String role)
			throws WrongUserException, NamingException, IOException {
		this.connection = connection;
		changeUser(application, uid, organisation_dn, role);
	}

	public LdapConnection getLdapConnection() {
		return connection;
	}

	/**
	 * Switches to another user, application and role on the same connection and reads that
	 * role's policy.
	 * 
	 * @param organisation_dn the organisation whose policy applies, null for the connection's
	 *            actual base DN
	 * @throws WrongUserException when no user has that uid
	 */
	public void changeUser(String application, String uid, String organisation_dn, String role) throws WrongUserException, NamingException, IOException {
		new UserManager(connection).getUserForUID(uid);
		List<String> role_permissions = new ArrayList<String>();
		if (application != null && application.length() != 0 && role != null && role.length() != 0) {
			String organisation = organisation_dn == null ? connection.getActualBaseDN() : organisation_dn;
			LdapName dn = new LdapName(organisation);
			dn.add(new Rdn("cn", application));
			dn.add(new Rdn("cn", role));
			try {
				Attribute values = connection.getDirContext().getAttributes(dn.toString(), new String[] { PERMISSION }).get(PERMISSION);
				if (values != null) {
					NamingEnumeration<?> all = values.getAll();
					while (all.hasMore()) {
						role_permissions.add(all.next().toString());
					}
				}
			} catch (NameNotFoundException e) {
				// no policy for this application and role: nothing is permitted
			}
		}
		permissions = role_permissions;
	}

	/**
	 * @param environment the environment the access is asked in, or null
	 * @return true when a permission of the role allows the action on the resource in that
	 *         environment
	 */
	public boolean hasAccessTo(String resource, String action, List<PolicyEnvironment> environment) {
		for (String permission : permissions) {
			String[] parts = permission.split("\\|");
			if (parts.length >= 2 && parts[0].equals(resource) && parts[1].equals(action) && carries(environment, parts)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return true when the environment carries every condition "uri=value" from parts[2] on
	 */
	private boolean carries(List<PolicyEnvironment> environment, String[] parts) {
		for (int i = 2; i < parts.length; i++) {
			boolean found = false;
			if (environment != null) {
				for (PolicyEnvironment entry : environment) {
					found |= parts[i].equals(entry.getUri() + "=" + entry.getValue());
				}
			}
			if (!found) {
				return false;
			}
		}
		return true;
	}
}
