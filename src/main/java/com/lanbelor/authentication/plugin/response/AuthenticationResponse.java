/*
 * Carries one Base64-encoded authentication request string as a response built on EhrResponseBase;
 * the field stays null unless a value is given, and toString yields that string.
 */
package com.lanbelor.authentication.plugin.response;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class AuthenticationResponse extends EhrResponseBase {

	private static final long	serialVersionUID	= 1901475493770968599L;

	private String				base64_encoded_authentication_request	= null;

	public AuthenticationResponse() {

		super();
	}

	public AuthenticationResponse(String base64_encoded_authentication_request) {

		super();
		setBase64EncodedAuthenticationRequest(base64_encoded_authentication_request);
	}

	public String getBase64EncodedAuthenticationRequest() {

		return base64_encoded_authentication_request;
	}

	public void setBase64EncodedAuthenticationRequest(String base64_encoded_authentication_request) {

		this.base64_encoded_authentication_request = base64_encoded_authentication_request;
	}

	/**
	 * Returns the stored text itself rather than a description, so the result is null when nothing
	 * was set.
	 */
	@Override
	public String toString() {

		return base64_encoded_authentication_request;
	}
}
