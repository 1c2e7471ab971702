/*
 * Holds the parameters of a WS-Trust token request: the target service, an assertion already in
 * Base64 form, the requested token type and one claim described by dialect, namespace, type and
 * value. Every field is a plain mutable property set through constructors or setters. Subclasses
 * fix the string fields per service through the nine-argument constructor. The request type enum
 * is a separate property that the string-field constructor does not set.
 */
package com.lanbelor.authentication.plugin.request;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

public class WSTrustRequest extends EhrRequestBase {

	/**
	 * Names the four preset services; the value is stored as given and is never derived from the
	 * string fields.
	 */
	public enum WSTrustRequestType {
		ELGA_HCP,
		AOK_GEN,
		AOK_PAT,
		AOK_ADMIN
	}

	private static final long serialVersionUID = -3807656214232387855L;
	private WSTrustRequestType wsTrustType = null;
	private String serviceName = null;
	private String serviceUrl = null;
	private String serviceCancelUrl = null;
	/**
	 * Stored already Base64-encoded; no encoding or decoding happens in this class.
	 */
	private String base64Assertion = null;
	private String tokenType = null;
	private String claimsDialekt = null;
	private String claimNamespace = null;
	private String claimType = null;
	private String claimValue = null;

	public WSTrustRequest() {
	}
	
	/**
	 * Sets only the type; every string field stays null until its setter is called.
	 */
	public WSTrustRequest(WSTrustRequestType wsTrustType) {
		this.setWSTrustRequestType(wsTrustType);
	}

	/**
	 * Pairs a type with an assertion, leaving the service and claim fields null.
	 */
	public WSTrustRequest(WSTrustRequestType wsTrustType, String base64Assertion) {
		this.setWSTrustRequestType(wsTrustType);
		this.setBase64Assertion(base64Assertion);
	}

	/**
	 * Stores each argument through its setter in parameter order. The type enum stays null, so any
	 * code that branches on it must set it separately.
	 */
	public WSTrustRequest(String serviceName, String serviceUrl, String serviceCancelUrl, String base64Assertion, String tokenType, String claimsDialekt, String claimNamespace, String claimType, String claimValue) {
		this.setServiceName(serviceName);
		this.setServiceUrl(serviceUrl);
		this.setServiceCancelUrl(serviceCancelUrl);
		this.setBase64Assertion(base64Assertion);
		this.setTokenType(tokenType);
		this.setClaimsDialekt(claimsDialekt);
		this.setClaimNamespace(claimNamespace);
		this.setClaimType(claimType);
		this.setClaimValue(claimValue);
	}
	
	public void setWSTrustRequestType(WSTrustRequestType wsTrustType) {
		this.wsTrustType = wsTrustType;
	}
	
	public WSTrustRequestType getWSTrustRequestType() {
		return this.wsTrustType;
	}
	
	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	
	public String getServiceUrl() {
		return serviceUrl;
	}

	public void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}

	public String getServiceCancelUrl() {
		return serviceCancelUrl;
	}

	public void setServiceCancelUrl(String serviceCancelUrl) {
		this.serviceCancelUrl = serviceCancelUrl;
	}

	public String getBase64Assertion() {
		return base64Assertion;
	}

	public void setBase64Assertion(String base64Assertion) {
		this.base64Assertion = base64Assertion;
	}
	
	public String getTokenType() {
		return tokenType;
	}

	public void setTokenType(String tokenType) {
		this.tokenType = tokenType;
	}

	public String getClaimsDialekt() {
		return claimsDialekt;
	}

	public void setClaimsDialekt(String claimsDialekt) {
		this.claimsDialekt = claimsDialekt;
	}

	public String getClaimNamespace() {
		return claimNamespace;
	}

	public void setClaimNamespace(String claimNamespace) {
		this.claimNamespace = claimNamespace;
	}

	public String getClaimType() {
		return claimType;
	}

	public void setClaimType(String claimType) {
		this.claimType = claimType;
	}

	public String getClaimValue() {
		return claimValue;
	}

	public void setClaimValue(String claimValue) {
		this.claimValue = claimValue;
	}

	/**
	 * Lists the service and claim fields one per line. The type enum and the Base64 assertion are
	 * not printed.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("*** WSTrustRequest ***\n");
		sb.append("serviceName: " + this.getServiceName() + "\n");
		sb.append("serviceUrl: " + this.getServiceUrl() + "\n");
		sb.append("serviceCancelUrl: " + this.getServiceCancelUrl() + "\n");
		sb.append("tokenType: " + this.getTokenType() + "\n");
		sb.append("claimsDialekt: " + this.getClaimsDialekt() + "\n");
		sb.append("claimNamespace: " + this.getClaimNamespace() + "\n");
		sb.append("claimType: " + this.getClaimType() + "\n");
		sb.append("claimValue: " + this.getClaimValue() + "\n");
		return sb.toString();
	}
}
