/*
 * Wraps an array of organisation DTOs in a response built on EhrResponseBase; the array is set
 * through the constructor or the setter and is read back as the same reference.
 */
package com.lanbelor.organisation.plugin.response;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.tmed.cldtouser.SpiritOrganisationClientDto;

/**
 * 
 * Returns a List of Organisations
 * 
 * 
 */
public class SpiritOrganisationMultiResponse extends EhrResponseBase {

	private static final long serialVersionUID = 1708528816277235084L;
	private SpiritOrganisationClientDto[] organisations = null;

	public SpiritOrganisationMultiResponse() {
		super();
	}

	public SpiritOrganisationMultiResponse(SpiritOrganisationClientDto[] organisations) {
		super();
		this.organisations = organisations;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("*** SpiritOrganisationMultiResponse ***\n");
		// Only the count is printed, not the organisations; a null array leaves the header line
		// alone, while an empty array prints "Organisations: 0".
		if (organisations != null) {
			sb.append("Organisations: " + organisations.length);
		}
		sb.append("\n");
		return sb.toString();
	}

	public void setOrganisations(SpiritOrganisationClientDto[] organisations) {
		this.organisations = organisations;
	}

	public SpiritOrganisationClientDto[] getOrganisations() {
		return organisations;
	}

}
