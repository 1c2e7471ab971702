/*
 * A serializable request holding the user id, password, organisation and role for a login that
 * picks its organisation and role in one step. It is built empty and filled through the setters,
 * and its getters read the values back. toString prints every field except the password.
 */
package com.lanbelor.authentication.plugin.request;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 * Login with user id and password, choosing the organisation and role in the same call.
 */
public class SpiritSimpleLoginRequest extends EhrRequestBase {

	/************************************************************************************
	 * 
	 * class variables - properties
	 * 
	 ***********************************************************************************/

	private static final long serialVersionUID = 6416318213478716354L;

	/**
	 * All four fields start as null and stay null until their setter is called; no setter checks
	 * for empty or blank values.
	 */
	private String user = null;
	private String pwd = null;
	private String org = null;
	private String role = null;

	/************************************************************************************
	 * 
	 * class constructor
	 * 
	 ***********************************************************************************/

	public SpiritSimpleLoginRequest() {
	}

	/************************************************************************************
	 * 
	 * class methods
	 * 
	 ***********************************************************************************/

	@Override
	public String toString() {
		// The password is left out of the output.
		StringBuffer sb = new StringBuffer();
		// The fields are read through the getters and joined with plain concatenation, so an unset
		// field prints as the text "null".
		sb.append("*** SpiritSimpleLoginRequest ***\n");
		sb.append("uid: " + getUser() + "\n");
		sb.append("organization: " + getOrg() + "\n");
		sb.append("role: " + getRole() + "\n");
		return sb.toString();
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getOrg() {
		return org;
	}

	public void setOrg(String org) {
		this.org = org;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}
}
