/*
 * Presets a WS-Trust request for the admin service by passing fixed token type, claims dialect,
 * namespace and requested-role claim type to the parent.
 */
package com.lanbelor.authentication.plugin.request;

public class WSTrustAokAdminRequest extends WSTrustRequest {

	private static final long serialVersionUID = -137604690968925120L;
	
	public WSTrustAokAdminRequest() {
		// The no-argument form leaves the assertion null, to be supplied later through
		// setBase64Assertion.
		this(null);
	}
	
	public WSTrustAokAdminRequest(String base64Assertion) {
		super("aokADMIN",null,null /* serviceCancelUrl */,base64Assertion,"urn:aok:ats:2017:ADMIN:assertion","urn:tiani-spirit:aok:2017:claims","urn:tiani-spirit:ts","urn:tiani-spirit:aok:2017:claims:requested-role",null /* claimValue */);
	}
}
