/*
 * Wraps a single organisation DTO in a response built on EhrResponseBase; the constructor goes
 * through setOrganisation, so both ways of setting it store the value the same way.
 */
package com.lanbelor.organisation.plugin.response;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.tmed.cldtouser.SpiritOrganisationClientDto;

/**
 * 
 * Response for Organisation-Plugin-Calls
 * 
 * 
 */
public class SpiritOrganisationResponse extends EhrResponseBase {

	private static final long serialVersionUID = -8364038195203602149L;
	private SpiritOrganisationClientDto organisation = null;

	public SpiritOrganisationResponse() {
		super();
	}

	public SpiritOrganisationResponse(SpiritOrganisationClientDto organisation) {
		super();
		this.setOrganisation(organisation);
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("*** SpiritOrganisationResponse ***\n");
		// A null organisation leaves just the header and a trailing newline; otherwise the DTO's
		// own toString is appended.
		if (organisation != null) {
			sb.append(organisation.toString());
		}
		sb.append("\n");
		return sb.toString();
	}

	public void setOrganisation(SpiritOrganisationClientDto organisation) {
		this.organisation = organisation;
	}

	public SpiritOrganisationClientDto getOrganisation() {
		return organisation;
	}

}
