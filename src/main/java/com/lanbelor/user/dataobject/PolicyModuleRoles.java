package com.lanbelor.user.dataobject;

import java.util.ArrayList;

/**
 * The roles a user holds in one policy module (application) of an organisation.
 */
public class PolicyModuleRoles {

	private String module = null;
	private ArrayList<String> roles = new ArrayList<String>();

	public PolicyModuleRoles() {
	}

	public PolicyModuleRoles(String module, String role) {
		this.module = module;
		addRole(role);
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	/**
	 * @return the roles, empty when there are none
	 */
	public String[] getRoles() {
		return roles.toArray(new String[0]);
	}

	public void setRoles(String[] roles) {
		this.roles = new ArrayList<String>();
		for (int i = 0; roles != null && i < roles.length; i++) {
			addRole(roles[i]);
		}
	}

	/**
	 * Adds the role unless the module holds it already.
	 */
	public void addRole(String role) {
		if (!roles.contains(role)) {
			roles.add(role);
		}
	}
}
