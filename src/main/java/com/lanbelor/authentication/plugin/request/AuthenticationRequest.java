/*
 * Carries one value, an authentication request already encoded as Base64 text, to whatever code
 * processes it. The one-argument constructor routes through the setter, and toString returns the
 * stored text itself, so printing the object prints the encoded request.
 */
package com.lanbelor.authentication.plugin.request;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

public class AuthenticationRequest extends EhrRequestBase {

	/************************************************************************************
	 * 
	 * class variables - properties
	 * 
	 ***********************************************************************************/
	private static final long serialVersionUID = -7018368505666694638L;
	
	/**
	 * Treated as opaque text: this class neither checks that it is valid Base64 nor decodes it.
	 */
	private String base64EncodedAuthenticationRequest = null;
	
	/************************************************************************************
	 * 
	 * class constructor
	 * 
	 ***********************************************************************************/
	public AuthenticationRequest() {
	}
	
	public AuthenticationRequest(String base64EncodedAuthenticationRequest) {
		setBase64EncodedAuthenticationRequest(base64EncodedAuthenticationRequest);
	}


	/************************************************************************************
	 * 
	 * class methods
	 * 
	 ***********************************************************************************/
	public String getBase64EncodedAuthenticationRequest() {
		return base64EncodedAuthenticationRequest;
	}

	public void setBase64EncodedAuthenticationRequest(String base64EncodedAuthenticationRequest) {
		this.base64EncodedAuthenticationRequest = base64EncodedAuthenticationRequest;
	}

	@Override
	public String toString() {
		// Returns the field unchanged rather than a labelled description, so string concatenation
		// of this object yields the encoded payload.
		return this.base64EncodedAuthenticationRequest;
	}

}
