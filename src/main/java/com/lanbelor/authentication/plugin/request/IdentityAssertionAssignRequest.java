/*
 * Wraps a single Base64-encoded identity assertion so that it can be passed as a request object.
 * The value is stored as given by the constructor or setter and read back unchanged by
 * getBase64Assertion; nothing here decodes or checks it.
 */
package com.lanbelor.authentication.plugin.request;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

public class IdentityAssertionAssignRequest extends EhrRequestBase {

	/************************************************************************************
	 * 
	 * class variables - properties
	 * 
	 ***********************************************************************************/
	private static final long serialVersionUID = -7355207334979926147L;

	/**
	 * Stays null when the no-argument constructor is used and the setter is never called.
	 */
	private String base64Assertion = null;
	
	/************************************************************************************
	 * 
	 * class constructor
	 * 
	 ***********************************************************************************/
	public IdentityAssertionAssignRequest() {
	}
	
	public IdentityAssertionAssignRequest(String base64Assertion) {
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
	
	public String getBase64Assertion() {
		return this.base64Assertion;
	}
	
	@Override
	public String toString() {
		// The buffer gets no appends, so the result is an empty string and the assertion never
		// appears in the text form.
		StringBuffer sb = new StringBuffer();		

		return sb.toString();
	}
	
}
