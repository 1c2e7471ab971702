package com.lanbelor.user.manager;

import com.lanbelor.ldap.connection.LdapConnectionClient;
import com.lanbelor.ldap.connection.control.password.exception.PasswordPolicyException;
import com.lanbelor.ldap.connection.module.LdapConnection;
import com.lanbelor.ldap.objectclass.core.Organization;
import com.lanbelor.organisation.manager.OrganisationManager;
import com.lanbelor.user.dataobject.OrganisationalRoles;
import com.lanbelor.user.dataobject.PolicyModuleRoles;
import com.lanbelor.user.dataobject.SpiritUser;
import com.lanbelor.user.exception.WrongUserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * Reads and writes users: inetOrgPerson entries "uid=..." in the configured user container,
 * with the auxiliary class spiritUser. A user belongs to the organisations its "o" values name;
 * its home organisation is the DN in spiritHomeOrganisation; each organisational role is a value
 * "organisation name|organisation DN|module|role" of spiritOrganisationalRole.
 */
public class UserManager {

	public static final String ORGANISATIONAL_ROLE = "spiritOrganisationalRole";
	public static final String HOME_ORGANISATION = "spiritHomeOrganisation";
	private static final String[] OBJECT_CLASSES = { "top", "person", "organizationalPerson", "inetOrgPerson", "spiritUser" };
	/** what a save of personal data only leaves as stored */
	private static final String[] NOT_PERSONAL = { "objectClass", ORGANISATIONAL_ROLE, HOME_ORGANISATION, "spiritActiveUser", "spiritLegalAuthenticator" };
	private static final String USER_FILTER = "(objectClass=inetOrgPerson)";

	private LdapConnection connection = null;

	/**
	 * Works on a connection from the current LDAP settings, opened on first use.
	 */
	public UserManager() {
	}

	public UserManager(LdapConnection connection) {
		this.connection = connection;
	}

	public LdapConnection getLdapConnection() throws IOException {
		if (connection == null) {
			connection = LdapConnectionClient.getInstance().getLdapConnection();
		}
		return connection;
	}

	/**
	 * Sets the organisation the manager works in: new users get it as home organisation, and
	 * {@link #getUserList()} lists its users.
	 */
	public void setOrganizationRoot(String organisation_dn) throws IOException {
		getLdapConnection().setOrganizationRoot(organisation_dn);
	}

	/**
	 * @return the first component of the DN, e.g. "o=junit" for "o=junit,dc=example,dc=org"
	 */
	public String getNodeFromRDN(String dn) throws InvalidNameException {
		LdapName name = new LdapName(dn);
		return name.getRdn(name.size() - 1).toString();
	}

	/**
	 * @return the value of the component, e.g. "junit" for "o=junit"
	 */
	public String getNameFromNode(String node) throws InvalidNameException {
		return new Rdn(node).getValue().toString();
	}

	public SpiritUser getUserForUID(String uid) throws WrongUserException, NamingException, IOException {
		SpiritUser[] users = search("(&" + USER_FILTER + "(uid={0}))", new Object[] { uid }, null);
		if (users.length == 0) {
			throw new WrongUserException("No user with uid " + uid);
		}
		return users[0];
	}

	public SpiritUser getUserForDN(String dn) throws WrongUserException, NamingException, IOException {
		try {
			return toUser(dn, getLdapConnection().getDirContext().getAttributes(dn));
		} catch (NameNotFoundException e) {
			throw new WrongUserException("No user with DN " + dn);
		}
	}

	/**
	 * @return the users of the organisation root, active or not
	 */
	public SpiritUser[] getUserList() throws NamingException, IOException {
		return getUserList(false, true);
	}

	/**
	 * @param all_organisations the users of all organisations, not only of the organisation root
	 * @param inactive_too also the users that are not active
	 */
	public SpiritUser[] getUserList(boolean all_organisations, boolean inactive_too) throws NamingException, IOException {
		String filter = USER_FILTER;
		Object[] args = new Object[0];
		if (!all_organisations) {
			filter = "(&" + filter + "(o={0}))";
			args = new Object[] { getNameFromNode(getNodeFromRDN(getLdapConnection().getOrganizationRoot())) };
		}
		if (!inactive_too) {
			filter = "(&" + filter + "(spiritActiveUser=TRUE))";
		}
		return search(filter, args, null);
	}

	public SpiritUser[] getUserListForOrganisation(String organisation_name) throws NamingException, IOException {
		return getUserListForOrganisation(organisation_name, null);
	}

	/**
	 * @param return_attributes the attributes to read (cn always), or null for all
	 */
	public SpiritUser[] getUserListForOrganisation(String organisation_name, String[] return_attributes) throws NamingException, IOException {
		String[] attributes = null;
		if (return_attributes != null) {
			attributes = Arrays.copyOf(return_attributes, return_attributes.length + 1);
			attributes[return_attributes.length] = "cn";
		}
		return search("(&" + USER_FILTER + "(o={0}))", new Object[] { organisation_name }, attributes);
	}

	public SpiritUser addUser(SpiritUser user, boolean only_new) throws WrongUserException, NamingException, IOException {
		return addUser(user, only_new, false, true);
	}

	/**
	 * Saves the user: a new one is added as "uid=..." in the user container, with the
	 * organisation root as home organisation unless the user names one; an existing one (same DN)
	 * is changed. Organisational roles without an organisation DN get the DN of the organisation
	 * of that name.
	 * 
	 * @param only_new fail when the user exists
	 * @param personal_data_only for an existing user write its personal attributes only (not its
	 *            organisational roles, home organisation, flags and password)
	 * @param with_password for an existing user also replace the stored password
	 * @return the user as stored
	 */
	public SpiritUser addUser(SpiritUser user, boolean only_new, boolean personal_data_only, boolean with_password) throws WrongUserException, NamingException, IOException {
		LdapConnection ldap = getLdapConnection();
		String dn = user.getDN();
		if (dn == null || dn.length() == 0) {
			dn = new LdapName(ldap.getLdapConfiguration().getUserBaseDN()).add(new Rdn("uid", user.getUid()[0])).toString();
		}
		Attributes attributes = (Attributes) user.getEntryAttributes().clone();
		attributes.put(attribute("objectClass", OBJECT_CLASSES));
		attributes.put(attribute(ORGANISATIONAL_ROLE, writeOrganisationalRoles(user)));
		Organization home = user.getOrganisation();
		String home_dn = home != null && home.getDN() != null ? home.getDN() : ldap.getOrganizationRoot();
		if (home_dn != null) {
			attributes.put(HOME_ORGANISATION, home_dn);
		}
		if (ldap.exists(dn)) {
			for (int i = 0; personal_data_only && i < NOT_PERSONAL.length; i++) {
				attributes.remove(NOT_PERSONAL[i]);
			}
			if (personal_data_only || !with_password) {
				attributes.remove("userPassword");
				attributes.remove("spiritPasswordEncoding");
			}
		}
		ldap.save(dn, attributes, only_new);
		return getUserForDN(dn);
	}

	/**
	 * Sets a new password, encoded as the stored one, when the old one is right (checked by
	 * binding as the user).
	 */
	public SpiritUser changePassword(String uid, String old_password, String new_password) throws WrongUserException, NamingException, IOException {
		SpiritUser user = getUserForUID(uid);
		DirContext context = getLdapConnection().getDirContext();
		Hashtable<Object, Object> environment = new Hashtable<Object, Object>(context.getEnvironment());
		environment.put(Context.SECURITY_PRINCIPAL, user.getDN());
		environment.put(Context.SECURITY_CREDENTIALS, old_password);
		new InitialDirContext(environment).close();
		user.setUserPassword(new String[] { new_password }, user.getPasswordEncoding());
		context.modifyAttributes(user.getDN(), DirContext.REPLACE_ATTRIBUTE, new BasicAttributes("userPassword", user.getUserPassword()[0], true));
		return getUserForDN(user.getDN());
	}

	/**
	 * Removes the user, found by DN, else by uid.
	 */
	public void removeUser(SpiritUser user) throws WrongUserException, NamingException, IOException {
		SpiritUser stored = user.getDN() != null ? getUserForDN(user.getDN()) : getUserForUID(user.getUid()[0]);
		getLdapConnection().getDirContext().destroySubcontext(stored.getDN());
	}

	private SpiritUser[] search(String filter, Object[] args, String[] attributes) throws NamingException, IOException {
		LdapConnection ldap = getLdapConnection();
		List<SpiritUser> users = new ArrayList<SpiritUser>();
		for (SearchResult result : ldap.search(ldap.getLdapConfiguration().getUserBaseDN(), SearchControls.SUBTREE_SCOPE, filter, args, attributes)) {
			users.add(toUser(result.getNameInNamespace(), result.getAttributes()));
		}
		return users.toArray(new SpiritUser[0]);
	}

	private SpiritUser toUser(String dn, Attributes attributes) throws NamingException, IOException {
		Attribute roles = attributes.remove(ORGANISATIONAL_ROLE);
		Attribute home = attributes.remove(HOME_ORGANISATION);
		attributes.remove("objectClass");
		Attributes operational = getLdapConnection().getDirContext().getAttributes(dn, new String[] { "+" });
		SpiritUser user = new SpiritUser(dn, attributes, operational);
		user.setOrganisationalRoles(readOrganisationalRoles(roles));
		if (home != null) {
			user.setOrganisation(new OrganisationManager(getLdapConnection()).getOrganisationForDN(home.get().toString()));
		}
		if (operational.get("pwdAccountLockedTime") != null) {
			user.setPasswordPolicyException(new PasswordPolicyException("Account locked since " + operational.get("pwdAccountLockedTime").get()));
		}
		return user;
	}

	private ArrayList<OrganisationalRoles> readOrganisationalRoles(Attribute attribute) throws NamingException {
		// organisation "name|DN" to its module roles, and "name|DN|module" (lower case) to them
		LinkedHashMap<String, List<PolicyModuleRoles>> organisations = new LinkedHashMap<String, List<PolicyModuleRoles>>();
		HashMap<String, PolicyModuleRoles> modules = new HashMap<String, PolicyModuleRoles>();
		for (int i = 0; attribute != null && i < attribute.size(); i++) {
			String[] part = attribute.get(i).toString().split("\\|", 4);
			String organisation = part[0] + "|" + part[1];
			if (!organisations.containsKey(organisation)) {
				organisations.put(organisation, new ArrayList<PolicyModuleRoles>());
			}
			if (part[2].length() != 0) {
				String module = organisation + "|" + part[2].toLowerCase();
				if (!modules.containsKey(module)) {
					modules.put(module, new PolicyModuleRoles());
					modules.get(module).setModule(part[2]);
					organisations.get(organisation).add(modules.get(module));
				}
				if (part[3].length() != 0) {
					modules.get(module).addRole(part[3]);
				}
			}
		}
		ArrayList<OrganisationalRoles> organisational_roles = new ArrayList<OrganisationalRoles>();
		for (Map.Entry<String, List<PolicyModuleRoles>> entry : organisations.entrySet()) {
			String[] part = entry.getKey().split("\\|", 2);
			OrganisationalRoles organisational_role = new OrganisationalRoles();
			organisational_role.setOrganisationName(part[0]);
			organisational_role.setOrganisationDN(part[1].length() == 0 ? null : part[1]);
			organisational_role.setModuleRoles(entry.getValue());
			organisational_roles.add(organisational_role);
		}
		return organisational_roles;
	}

	private String[] writeOrganisationalRoles(SpiritUser user) throws NamingException, IOException {
		// keyed in lower case: the directory compares the values without case
		LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
		for (OrganisationalRoles organisational_role : user.getOrganisationalRoles()) {
			String dn = organisational_role.getOrganisationDN();
			if (dn == null || dn.length() == 0) {
				Organization organisation = new OrganisationManager(getLdapConnection()).getOrganisationForName(organisational_role.getOrganisationName());
				dn = organisation == null ? "" : organisation.getDN();
			}
			String organisation = organisational_role.getOrganisationName() + "|" + dn + "|";
			List<String> module_roles = new ArrayList<String>();
			for (PolicyModuleRoles module_role : organisational_role.getModuleRoles()) {
				for (String role : module_role.getRoles()) {
					module_roles.add(module_role.getModule() + "|" + role);
				}
				if (module_role.getRoles().length == 0) {
					module_roles.add(module_role.getModule() + "|");
				}
			}
			if (module_roles.isEmpty()) {
				module_roles.add("|");
			}
			for (String module_role : module_roles) {
				values.put((organisation + module_role).toLowerCase(), organisation + module_role);
			}
		}
		return values.values().toArray(new String[0]);
	}

	private static Attribute attribute(String id, String[] values) {
		Attribute attribute = new BasicAttribute(id);
		for (String value : values) {
			attribute.add(value);
		}
		return attribute;
	}
}
