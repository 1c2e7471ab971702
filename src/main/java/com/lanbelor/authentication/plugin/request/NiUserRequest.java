package com.lanbelor.authentication.plugin.request;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 * Names a user, and optionally the organisation and role to log in with, plus additional SAML
 * attributes as an XML document whose root element holds them.
 */
public class NiUserRequest extends EhrRequestBase {

	private static final long serialVersionUID = -2538740185310358224L;

	private String username = null;
	private String organisation = null;
	private String role = null;
	private byte[] additionalAttributes = null;

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("*** NiUserRequest ***\n");
		sb.append("username: " + getUsername() + "\n");
		sb.append("organisation: " + getOrganisation() + "\n");
		sb.append("role: " + getRole() + "\n");
		return sb.toString();
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getOrganisation() {
		return organisation;
	}

	public void setOrganisation(String organisation) {
		this.organisation = organisation;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public byte[] getAdditionalAttributes() {
		return additionalAttributes;
	}

	public void setAdditionalAttributes(byte[] additionalAttributes) {
		this.additionalAttributes = additionalAttributes;
	}
}
