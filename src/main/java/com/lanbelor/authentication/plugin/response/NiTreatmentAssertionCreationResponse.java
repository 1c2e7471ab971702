/*
 * Wraps a treatment assertion document as raw bytes in an EhrResponseBase response; the getter
 * returns the same array reference the setter stored, so later changes to it by either side are
 * shared.
 */
package com.lanbelor.authentication.plugin.response;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class NiTreatmentAssertionCreationResponse extends EhrResponseBase {

	private static final long	serialVersionUID	= -4080850419486076921L;

	private byte[]			treatment_assertion_document	= null;

	public NiTreatmentAssertionCreationResponse() {
		super();
	}

	public NiTreatmentAssertionCreationResponse(byte[] treatment_assertion_document) {

		super();

		setTreatmentAssertionDocument(treatment_assertion_document);
	}

	public void setTreatmentAssertionDocument(byte[] treatment_assertion_document) {

		this.treatment_assertion_document = treatment_assertion_document;
	}

	public byte[] getTreatmentAssertionDocument() {

		return treatment_assertion_document;
	}

	/**
	 * Always yields the empty string, leaving the byte content out.
	 */
	@Override
	public String toString() {

		return "";
	}
}
