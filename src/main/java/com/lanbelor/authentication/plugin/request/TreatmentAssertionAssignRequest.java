/*
 * Wraps one Base64-encoded treatment assertion so that it can be passed as a request. The
 * constructor or setBase64Assertion writes it, and getBase64SAML reads it back under a different
 * name from the setter. Nothing here decodes or checks the value.
 */
package com.lanbelor.authentication.plugin.request;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

public class TreatmentAssertionAssignRequest extends EhrRequestBase {

	/************************************************************************************
	 * 
	 * class variables - properties
	 * 
	 ***********************************************************************************/
	private static final long serialVersionUID = 7798968781953817648L;
	
	/**
	 * Stays null unless the one-argument constructor or the setter supplies it.
	 */
	private String base64Assertion = null;
	
	/************************************************************************************
	 * 
	 * class constructor
	 * 
	 ***********************************************************************************/
	public TreatmentAssertionAssignRequest() {
	}
	
	public TreatmentAssertionAssignRequest(String base64Assertion) {
		setBase64Assertion(base64Assertion);
	}
	
	/************************************************************************************
	 * 
	 * class methods
	 * 
	 ***********************************************************************************/
	public void setBase64Assertion(String base64Assertion) {
		this.base64Assertion = base64Assertion;
	}
	
	public String getBase64SAML() {
		return this.base64Assertion;
	}

	@Override
	public String toString() {
		// Nothing is appended, so the text form is always empty and the assertion is never
		// printed.
		StringBuffer sb = new StringBuffer();		
		return sb.toString();
	}

}
