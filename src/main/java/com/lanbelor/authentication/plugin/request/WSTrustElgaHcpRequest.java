/*
 * Presets a WS-Trust request for the healthcare-provider service, using its own token type, claims
 * dialect and requested-role claim type.
 */
package com.lanbelor.authentication.plugin.request;

public class WSTrustElgaHcpRequest extends WSTrustRequest {

	private static final long serialVersionUID = -137604690968925120L;
	
	public WSTrustElgaHcpRequest() {
		this(null);
	}
	
	public WSTrustElgaHcpRequest(String base64Assertion) {
		// Unlike the other presets, this one uses its own claims namespace, though the same
		// second-to-last value.
		super("elgaHCP",null,null /* serviceCancelUrl */,base64Assertion,"urn:elga:bes:2013:HCP:assertion","urn:tiani-spirit:bes:2013:claims","urn:tiani-spirit:ts","urn:tiani-spirit:bes:2013:claims:requested-role",null /* claimValue */);
	}
}
