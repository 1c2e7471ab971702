package com.lanbelor.organisation.manager;

import com.lanbelor.ldap.connection.LdapConnectionClient;
import com.lanbelor.ldap.connection.module.LdapConnection;
import com.lanbelor.ldap.objectclass.core.Organization;
import com.lanbelor.ldap.objectclass.core.OrganizationalUnit;
import com.lanbelor.organisation.dataobject.ExtendedOrganisation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * Reads and writes organisations (organization entries, "o=name" below their parent
 * organisation or, at the top, below the connection's base DN). Below an organisation lie its
 * organisational units, its child organisations and its policies: per module (application) an
 * entry "cn=module" (spiritPolicyModule) holding an entry "cn=role" (spiritPolicyRole) per role.
 */
public class OrganisationManager {

	private static final String ORGANISATION_FILTER = "(objectClass=organization)";

	private LdapConnection connection = null;

	/**
	 * Works on a connection from the current LDAP settings, opened on first use.
	 */
	public OrganisationManager() {
	}

	public OrganisationManager(LdapConnection connection) {
		this.connection = connection;
	}

	private LdapConnection getLdapConnection() throws IOException {
		if (connection == null) {
			connection = LdapConnectionClient.getInstance().getLdapConnection();
		}
		return connection;
	}

	/**
	 * @return the organisation, or null when there is no entry with that DN
	 */
	public Organization getOrganisationForDN(String dn) throws NamingException, IOException {
		try {
			return toOrganisation(dn, getLdapConnection().getDirContext().getAttributes(dn));
		} catch (NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * @return the first organisation of that name below the base DN, or null
	 */
	public Organization getOrganisationForName(String name) throws NamingException, IOException {
		Organization[] organisations = search(SearchControls.SUBTREE_SCOPE, "(&" + ORGANISATION_FILTER + "(o={0}))", new Object[] { name }, null);
		return organisations.length == 0 ? null : organisations[0];
	}

	/**
	 * @return the first organisation with that OID below the base DN, or null
	 */
	public Organization getOrganisationForOID(String oid) throws NamingException, IOException {
		Organization[] organisations = search(SearchControls.SUBTREE_SCOPE, "(&" + ORGANISATION_FILTER + "(spiritOID={0}))", new Object[] { oid }, null);
		return organisations.length == 0 ? null : organisations[0];
	}

	public Organization[] getOrganisationList(boolean one_level) throws NamingException, IOException {
		return getOrganisationList(one_level, null, null);
	}

	/**
	 * @param one_level only the organisations directly below the base DN (the top level, or the
	 *            children of the organisation the base DN names), else all below it
	 * @param filter an LDAP filter the organisations must also match, or null
	 * @param return_attributes the attributes to read (the name always), or null for all
	 */
	public Organization[] getOrganisationList(boolean one_level, String filter, String[] return_attributes) throws NamingException, IOException {
		String search_filter = ORGANISATION_FILTER;
		if (filter != null && filter.trim().length() != 0) {
			search_filter = "(&" + search_filter + (filter.trim().startsWith("(") ? filter.trim() : "(" + filter.trim() + ")") + ")";
		}
		String[] attributes = null;
		if (return_attributes != null) {
			attributes = Arrays.copyOf(return_attributes, return_attributes.length + 1);
			attributes[return_attributes.length] = "o";
		}
		return search(one_level ? SearchControls.ONELEVEL_SCOPE : SearchControls.SUBTREE_SCOPE, search_filter, null, attributes);
	}

	/**
	 * @return all organisations below the base DN whose parent is an organisation
	 */
	public Organization[] getOrganisationChildList() throws NamingException, IOException {
		List<Organization> children = new ArrayList<Organization>();
		for (Organization organisation : search(SearchControls.SUBTREE_SCOPE, ORGANISATION_FILTER, null, null)) {
			LdapName dn = new LdapName(organisation.getDN());
			if (dn.size() > 1 && dn.getRdn(dn.size() - 2).getType().equalsIgnoreCase("o")) {
				children.add(organisation);
			}
		}
		return children.toArray(new Organization[0]);
	}

	/**
	 * Saves the organisation, with the values of {@link ExtendedOrganisation}: a new one goes
	 * below its parent organisation, or below the base DN; an existing one (same DN) is changed.
	 * The organisation gets the DN it is saved under.
	 * 
	 * @param only_new fail when the organisation exists
	 * @return the organisation as stored
	 */
	public Organization addOrganisation(Organization organisation, boolean only_new) throws NamingException, IOException {
		ExtendedOrganisation extended = new ExtendedOrganisation(organisation);
		String dn = organisation.getDN();
		if (dn == null || dn.length() == 0) {
			Organization parent = organisation.getParentOrganisation();
			String parent_dn = parent != null && parent.getDN() != null ? parent.getDN() : getLdapConnection().getBaseDN();
			dn = new LdapName(parent_dn).add(new Rdn("o", organisation.getO()[0])).toString();
		}
		getLdapConnection().save(dn, extended.getLdapAttributes(), only_new);
		organisation.setDN(dn);
		return getOrganisationForDN(dn);
	}

	/**
	 * Removes the organisation (found by DN, else by name) with everything below it: units, child
	 * organisations and policies.
	 */
	public void removeOrganisation(Organization organisation) throws NamingException, IOException {
		String dn = organisation.getDN();
		if (dn == null) {
			Organization found = getOrganisationForName(organisation.getO()[0]);
			if (found == null) {
				throw new NameNotFoundException("No organisation " + organisation.getO()[0]);
			}
			dn = found.getDN();
		}
		getLdapConnection().removeTree(dn);
	}

	/**
	 * @param organisation_dn the organisation, null for the connection's organisation root
	 * @param application the policy module; its name compares without case
	 * @return the roles the organisation's policy defines for the application, empty when it has
	 *         none
	 */
	public List<String> getOrganisationRoleList(String organisation_dn, String application) throws NamingException, IOException {
		String dn = organisation_dn == null ? getLdapConnection().getOrganizationRoot() : organisation_dn;
		String module = new LdapName(dn).add(new Rdn("cn", application)).toString();
		List<String> roles = new ArrayList<String>();
		try {
			for (SearchResult role : getLdapConnection().search(module, SearchControls.ONELEVEL_SCOPE, "(objectClass=spiritPolicyRole)", null, new String[] { "cn" })) {
				LdapName name = new LdapName(role.getNameInNamespace());
				roles.add(name.getRdn(name.size() - 1).getValue().toString());
			}
		} catch (NameNotFoundException e) {
			// no policy for this application
		}
		return roles;
	}

	/**
	 * Organisations below the base DN (not the base entry itself), each with its units.
	 */
	private Organization[] search(int scope, String filter, Object[] filter_args, String[] attributes) throws NamingException, IOException {
		LdapConnection ldap = getLdapConnection();
		List<Organization> organisations = new ArrayList<Organization>();
		for (SearchResult result : ldap.search(ldap.getBaseDN(), scope, filter, filter_args, attributes)) {
			if (result.getName().length() != 0) {
				organisations.add(toOrganisation(result.getNameInNamespace(), result.getAttributes()));
			}
		}
		return organisations.toArray(new Organization[0]);
	}

	private Organization toOrganisation(String dn, Attributes attributes) throws NamingException, IOException {
		Organization organisation = new Organization(dn, attributes);
		List<OrganizationalUnit> units = new ArrayList<OrganizationalUnit>();
		for (SearchResult unit : getLdapConnection().search(dn, SearchControls.ONELEVEL_SCOPE, "(objectClass=organizationalUnit)", null, null)) {
			units.add(new OrganizationalUnit(unit.getNameInNamespace(), unit.getAttributes()));
		}
		organisation.setOrganisationalUnits(units.toArray(new OrganizationalUnit[0]));
		return organisation;
	}
}
