package com.lanbelor.user.dataobject;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's roles in one organisation, per policy module.
 */
public class OrganisationalRoles {

	private String organisation_name = null;
	private String organisation_dn = null;
	private ArrayList<PolicyModuleRoles> module_roles = new ArrayList<PolicyModuleRoles>();

	public OrganisationalRoles() {
	}

	/**
	 * @param organisation_dn may be null; saving the user fills it in from the organisation's name
	 */
	public OrganisationalRoles(String organisation_name, String organisation_dn, PolicyModuleRoles module_roles) {
		this.organisation_name = organisation_name;
		this.organisation_dn = organisation_dn;
		this.module_roles.add(module_roles);
	}

	public String getOrganisationName() {
		return organisation_name;
	}

	public void setOrganisationName(String organisation_name) {
		this.organisation_name = organisation_name;
	}

	public String getOrganisationDN() {
		return organisation_dn;
	}

	public void setOrganisationDN(String organisation_dn) {
		this.organisation_dn = organisation_dn;
	}

	/**
	 * @return the module roles, empty when there are none
	 */
	public PolicyModuleRoles[] getModuleRoles() {
		return module_roles.toArray(new PolicyModuleRoles[0]);
	}

	public void setModuleRoles(List<PolicyModuleRoles> module_roles) {
		this.module_roles = new ArrayList<PolicyModuleRoles>(module_roles);
	}
}
