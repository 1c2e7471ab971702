/*
 * Bundles an organisation DTO and a module name into a request object built on EhrRequestBase. The
 * two-argument constructor fills both fields through the setters, and the no-argument one leaves
 * them null to be set later. toString builds a labelled two-line dump from the getters. It starts
 * from a fresh buffer, so unlike the sibling requests it does not include the output of
 * toStringBaseRequest.
 */
package com.lanbelor.authorization.plugin.request;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.tmed.cldtouser.SpiritOrganisationClientDto;

public class SpiritAuthorizationManagementRequest extends EhrRequestBase {
	private static final long serialVersionUID = -8932479469466818346L;
	private SpiritOrganisationClientDto organisation = null;
	private String module_name = null;
	public SpiritAuthorizationManagementRequest(SpiritOrganisationClientDto organisation, String module_name) {
		setOrganisation(organisation);
		setModuleName(module_name);
	}
	
	public SpiritAuthorizationManagementRequest() {
	}

	
	public void setOrganisation(SpiritOrganisationClientDto organisation) {
		this.organisation = organisation;
	}
	public SpiritOrganisationClientDto getOrganisation() {
		return organisation;
	}
	
	public void setModuleName(String module_name) {
		this.module_name = module_name;
	}
	public String getModuleName() {
		return module_name;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("*** SpiritAuthorizationManagementRequest ***" );
		buffer.append("\nOrganization: " +getOrganisation());
		buffer.append("\nModuleName: " +getModuleName());
		return buffer.toString();
	}
}
