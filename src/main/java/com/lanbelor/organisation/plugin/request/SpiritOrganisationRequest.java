/*
 * Holds an organisation, its parent organisation, an optional query filter and an optional list of
 * attributes to return, as a request built on EhrRequestBase. The two organisations can be passed
 * to the constructor or set later. The filter and return attributes can only be set through their
 * setters. toString prints only the parts that are not null.
 */
package com.lanbelor.organisation.plugin.request;

import java.util.Arrays;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.tmed.cldtouser.SpiritOrganisationClientDto;

/**
 * 
 * Request to manage Organisations in Directory
 * 
 * 
 */
public class SpiritOrganisationRequest extends EhrRequestBase {

	private static final long serialVersionUID = 5739067226731059038L;
	private SpiritOrganisationClientDto parent_organisation = null;
	private SpiritOrganisationClientDto organisation = null;

	private String filter = null;
	/**
	 * The array reference is stored and returned as given, so later changes a caller makes to the
	 * array show up here.
	 */
	private String[] returnAttributes = null;

	public SpiritOrganisationRequest() {

	}

	public SpiritOrganisationRequest(SpiritOrganisationClientDto parent_organisation,
			SpiritOrganisationClientDto organisation) {
		super();
		this.parent_organisation = parent_organisation;
		this.organisation = organisation;
	}

	/**
	 * Filter for queries
	 */
	public void setFilter(String filter) {
		this.filter = filter;
	}

	/**
	 * Filter for queries
	 */
	public String getFilter() {
		return filter;
	}

	/**
	 * Attributes to return
	 */
	public void setReturnAttributes(String[] returnAttributes) {
		this.returnAttributes = returnAttributes;
	}

	/**
	 * Attributes to return
	 */
	public String[] getReturnAttributes() {
		return returnAttributes;
	}

	@Override
	public String toString() {
		// Builds its text from scratch rather than from toStringBaseRequest, so only this class's
		// own fields appear.
		StringBuffer buffer = new StringBuffer();
		buffer.append("*** SpiritOrganisationRequest ***\n");
		if (organisation != null) {
			buffer.append("--- Organisation ---\n");
			buffer.append(organisation.toString());
			buffer.append("\n");
		}
		if (parent_organisation != null) {
			buffer.append("--- ParentOrganisation ---\n");
			buffer.append(parent_organisation.toString());
			buffer.append("\n");
		}
		// Filter and return attributes get no trailing newline, so when both are set they run
		// together on one line.
		if (filter != null) {
			buffer.append("Filter: " + filter);
		}
		if (returnAttributes != null) {
			buffer.append("ReturnAttributes: " + Arrays.toString(returnAttributes));
		}
		return buffer.toString();
	}

	public SpiritOrganisationClientDto getParentOrganisation() {
		return parent_organisation;
	}

	public void setParentOrganisation(SpiritOrganisationClientDto parent_organisation) {
		this.parent_organisation = parent_organisation;
	}

	public SpiritOrganisationClientDto getOrganisation() {
		return organisation;
	}

	public void setOrganisation(SpiritOrganisationClientDto organisation) {
		this.organisation = organisation;
	}

}
