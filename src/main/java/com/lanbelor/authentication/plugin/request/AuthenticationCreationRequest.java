/*
 * Holds the inputs for creating an authentication request as a plain mutable object extending
 * EhrRequestBase: a provider name, consumer service URL, issuer, audience restrictions, IdP URL
 * and purpose of use, plus a session ID and three x509 values. The six-argument constructor fills
 * the first group through the setters, so the session ID and the x509 values stay null until their
 * own setters are called. No value is checked or copied, and each getter returns exactly what was
 * set, including the caller's array.
 */
package com.lanbelor.authentication.plugin.request;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

public class AuthenticationCreationRequest extends EhrRequestBase {

	/************************************************************************************
	 * 
	 * class variables - properties
	 * 
	 ***********************************************************************************/
	private static final long serialVersionUID = 7010252876629606504L;

	/**
	 * All fields start null, and nothing in this class requires any of them to be filled.
	 */
	private String providerName = null;
	private String consumerServiceUrl = null;
	private String authenticationIssuer = null;
	/**
	 * Kept by reference, so later changes to the caller's array show through
	 * getAudienceRestrictions.
	 */
	private String[] audienceRestrictions = null;
	private String idpUrl = null;
	private String purposeOfUse = null;
	/**
	 * Neither constructor sets this; only setSessionID fills it.
	 */
	private String sessionID = null;
	/**
	 * The three x509 fields, like the session ID, are filled only by their setters.
	 */
	private String x509User = null;
	private String x509Role = null;
	private String x509Organisation = null;

	@Override
	public String toString() {
		// Includes only the first three fields, so idpUrl, audience restrictions, purpose of use,
		// session ID and the x509 values never appear in this text; a null field prints as the
		// word null.
		return "providerName: " + providerName + "\nconsumerServiceUrl: " + consumerServiceUrl + "\nauthenticationIssuer: " + authenticationIssuer;
	}
	
	/************************************************************************************
	 * 
	 * class constructor
	 * 
	 ***********************************************************************************/
	public AuthenticationCreationRequest(){}
	
	/**
	 * The IDPURL parameter goes to setIdpURL, which stores it in the field idpUrl.
	 */
	public AuthenticationCreationRequest(String providerName, String consumerServiceUrl, String authenticationIssuer, String[] audienceRestrictions, String IDPURL,
			String purposeOfUse) {
		
		setProviderName(providerName);
		setConsumerServiceUrl(consumerServiceUrl);
		setAuthenticationIssuer(authenticationIssuer);
		setAudienceRestrictions(audienceRestrictions);
		setIdpURL(IDPURL);
		setPurposeOfUse(purposeOfUse);	
	}
	

	/************************************************************************************
	 * 
	 * class methods
	 * 
	 ***********************************************************************************/
	public void setProviderName(String providerName){
		this.providerName = providerName;
	}
	
	public String getProviderName(){
		return providerName;
	}
	
	public void setConsumerServiceUrl(String consumerServiceUrl){
		this.consumerServiceUrl = consumerServiceUrl;
	}
	
	public String getConsumerServiceUrl(){
		return consumerServiceUrl;
	}
	
	public void setAuthenticationIssuer(String authenticationIssuer){
		this.authenticationIssuer = authenticationIssuer;
	}
	
	public String getAuthenticationIssuer(){
		return authenticationIssuer;
	}
	
	public void setAudienceRestrictions(String[] audienceRestrictions){
		this.audienceRestrictions = audienceRestrictions;
	}
	
	public String[] getAudienceRestrictions(){
		return audienceRestrictions;		
	}
	
	/**
	 * The accessors spell the property idpURL while the field is idpUrl, so code that derives
	 * property names from accessors sees idpURL.
	 */
	public void setIdpURL(String idpURL){
		this.idpUrl = idpURL;
	}
	
	public String getIdpURL(){
		return idpUrl;
	}
	
	public void setPurposeOfUse(String pou){
		this.purposeOfUse = pou;
	}
	
	public String getPurposeOfUse(){
		return purposeOfUse;
	}
	
	public void setSessionID(String sessionID){
		this.sessionID = sessionID;
	}
	
	public String getSessionID(){
		return sessionID;
	}

	public void setX509User(String x509User){
		this.x509User = x509User;
	}
	
	public String getX509User(){
		return x509User;
	}
	
	public void setX509Role(String x509Role){
		this.x509Role = x509Role;
	}
	
	public String getX509Role(){
		return x509Role;
	}
	
	public void setX509Organisation(String x509Organisation){
		this.x509Organisation = x509Organisation;
	}
	
	public String getX509Organisation(){
		return x509Organisation;
	}


}
