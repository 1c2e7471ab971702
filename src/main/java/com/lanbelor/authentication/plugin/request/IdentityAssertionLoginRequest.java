/*
 * Bundles a Base64 SAML response with an application name and an application policy for a login,
 * plus an optional Base64 assertion to assign. The one-argument constructor supplies fixed name
 * and policy strings and delegates to the three-argument constructor, which stores all three
 * values through the setters. assignBase64Assertion is filled only by its own setter, and toString
 * lists the name, policy and response.
 */
package com.lanbelor.authentication.plugin.request;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

public class IdentityAssertionLoginRequest extends EhrRequestBase {

	/************************************************************************************
	 * 
	 * class variables - properties
	 * 
	 ***********************************************************************************/
	private static final long serialVersionUID = 1339214428675470601L;
	
	private String applicationName = null;
	private String applicationPolicy = null;
	/**
	 * The accessors spell this SAMLResponse while the field is SamlResponse.
	 */
	private String base64SamlResponse = null;
	/**
	 * Separate from base64SamlResponse; neither constructor sets it and toString leaves it out.
	 */
	private String assignBase64Assertion = null;
	
	/************************************************************************************
	 * 
	 * class constructor
	 * 
	 ***********************************************************************************/
	public IdentityAssertionLoginRequest() {
	}
	
	public IdentityAssertionLoginRequest(String base64SamlResponse) {
		// Delegates with fixed application name and policy strings, so every instance built this
		// way carries those same two values.
		this("SpiritEhrPortal", "SpiritEHR", base64SamlResponse);
	}
			
	/**
	 * Goes through the setters, so a subclass overriding them also affects construction.
	 */
	public IdentityAssertionLoginRequest(String applicationName, String applicationPolicy, String base64SamlResponse) {
		setApplicationName(applicationName);
		setApplicationPolicy(applicationPolicy);
		setBase64SAMLResponse(base64SamlResponse);
	}
	
	/************************************************************************************
	 * 
	 * class methods
	 * 
	 ***********************************************************************************/
	public void setApplicationName(String appName){
		this.applicationName = appName;
	}
	
	public String getApplicationName(){
		return applicationName;
	}

	public void setApplicationPolicy(String policy){
		this.applicationPolicy = policy;
	}
	
	public String getApplicationPolicy(){
		return applicationPolicy;
	}

	public void setBase64SAMLResponse(String base64SAMLResponse){
		this.base64SamlResponse = base64SAMLResponse;
	}
	
	public String getBase64SAMLResponse(){
		return base64SamlResponse;
	}

	public void setAssignBase64Assertion(String base64Assertion){
		this.assignBase64Assertion = base64Assertion;
	}
	
	public String getAssignBase64Assertion(){
		return assignBase64Assertion;
	}

	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("*** IdentityAssertionLoginRequest ***");
		sb.append("\napplicationName: " + getApplicationName());
		sb.append("\napplicationPolicy: " + getApplicationPolicy());
		// Labelled base64Assertion, but the value printed is the SAML response field, not
		// assignBase64Assertion.
		sb.append("\nbase64Assertion: " + getBase64SAMLResponse());
		
		return sb.toString();
	}
	
}
