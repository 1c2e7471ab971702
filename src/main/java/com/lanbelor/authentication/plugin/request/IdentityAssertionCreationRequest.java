/*
 * Gathers what is needed to build an identity assertion: a user and a format string, an issuer,
 * minutesValidity, audience restrictions, an authentication context class reference, seven
 * xspa-prefixed values, purpose of use, an X509Certificate with a PrivateKey, and extra DOM
 * attribute elements. The long constructor assigns all of these directly. The authentication
 * request ID and consumer service URL are not constructor parameters and are filled only by their
 * setters after construction. Every getter returns the stored reference, so the arrays, the
 * Element nodes and the key are shared with whoever passed them in.
 */
package com.lanbelor.authentication.plugin.request;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.w3c.dom.Element;

public class IdentityAssertionCreationRequest extends EhrRequestBase {

	/************************************************************************************
	 * 
	 * class variables - properties
	 * 
	 ***********************************************************************************/
	private static final long serialVersionUID = 3717853276241531757L;
	
	/**
	 * Set only through setAuthenticationRequestID; the accessor names spell ID while this field
	 * uses Id.
	 */
	private String authnRequestId = null;
	private String consumerServiceUrl = null;
	private String user = null;
	private String format = null;
	private String issuer = null;
	/**
	 * Starts at -1, so -1 means neither the long constructor nor setMinutesValidity supplied a
	 * value; no range is enforced, so zero or negative values are stored as given.
	 */
	private int minutesValidity = -1;
	/**
	 * Stored by reference; edits to the caller's array after construction are visible through the
	 * getter.
	 */
	private String[] audienceRestrictions = null;
	private String authnCtxClassReference = null;
	private String xspaSubject = null;
	private String xspaRole = null;
	private String xspaSpeciality = null;
	private String xspaOrganization = null;
	private String xspaOrganizationId = null;
	private String xspaType = null;
	private String xspaLocality = null;
	private String purposeOfUse = null;
	/**
	 * Certificate and private key are held exactly as passed and stay reachable for as long as
	 * this request object is.
	 */
	private X509Certificate cert = null;
	private PrivateKey key = null;
	/**
	 * Each Element still belongs to the Document that created it; this class neither clones nor
	 * imports them.
	 */
	private Element[] additionalAttributes = null;
	

	/************************************************************************************
	 * 
	 * class constructor
	 * 
	 ***********************************************************************************/
	public IdentityAssertionCreationRequest(){}
	
	/**
	 * Assigns the fields directly instead of calling the setters, so a subclass overriding a
	 * setter does not change construction. It takes seventeen arguments with seven adjacent String
	 * parameters from xspaSubject to xspaLocality, so two swapped values still compile and are
	 * stored silently in the wrong fields.
	 */
	public IdentityAssertionCreationRequest(String user, String format,
			String issuer, int minutesValidity, String[] audienceRestrictions, String authnCtxClassReference,
			String xspaSubject, String xspaRole, String xspaSpeciality, String xspaOrganization, String xspaOrganizationId,
			String xspaType, String xspaLocality, String purposeOfUse, X509Certificate cert,
			PrivateKey key, Element[] additionalAttributes) {
		
		this.user = user;
		this.format = format;
		this.issuer = issuer;
		this.minutesValidity = minutesValidity;
		this.audienceRestrictions = audienceRestrictions;
		this.authnCtxClassReference= authnCtxClassReference;
		this.xspaSubject = xspaSubject;		
		this.xspaRole = xspaRole;
		this.xspaSpeciality = xspaSpeciality;
		this.xspaOrganization = xspaOrganization;
		this.xspaOrganizationId = xspaOrganizationId;
		this.xspaType = xspaType;
		this.xspaLocality= xspaLocality;
		this.purposeOfUse = purposeOfUse;
		this.cert = cert;
		this.key = key;
		this.additionalAttributes = additionalAttributes;
	}
	
	/************************************************************************************
	 * 
	 * class methods
	 * 
	 ***********************************************************************************/

	public void setAuthenticationRequestID(String authnRequestID){
		// The parameter is spelled authnRequestID while the field is authnRequestId; only this
		// setter writes it.
		this.authnRequestId = authnRequestID;
	}
	
	public String getAuthenticationRequestID(){
		return authnRequestId;
	}
	
	/**
	 * Like the request ID, this value has no constructor parameter and is filled only here.
	 */
	public void setConsumerServiceUrl(String consumerServiceUrl){
		this.consumerServiceUrl = consumerServiceUrl;
	}
	
	public String getConsumerServiceUrl(){
		return consumerServiceUrl;
	}
	
	/**
	 * 
	 * @return user
	 */
	public String getUser() {
		return user;
	}

	/**
	 * 
	 * @param user
	 */
	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * 
	 * @return format
	 */
	public String getFormat() {
		return format;
	}

	/**
	 * 
	 * @param format
	 */
	public void setFormat(String format) {
		this.format = format;
	}

	/**
	 * 
	 * @return issuer
	 */
	public String getIssuer() {
		return issuer;
	}

	/**
	 * 
	 * @param issuer for issuer component
	 */
	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	/**
	 * 
	 * @return minutesValidity
	 */
	public int getMinutesValidity() {
		return minutesValidity;
	}

	/**
	 * 
	 * @param minutesValidity
	 */
	public void setMinutesValidity(int minutesValidity) {
		// No validation is done here; a value of -1 cannot be told apart from the default.
		this.minutesValidity = minutesValidity;
	}

	/**
	 * 
	 * @return audienceRestrictions
	 */
	public String[] getAudienceRestrictions() {
		return audienceRestrictions;
	}

	/**
	 * 
	 * @param audienceRestrictions
	 */
	public void setAudienceRestrictions(String[] audienceRestrictions) {
		this.audienceRestrictions = audienceRestrictions;
	}

	/**
	 * 
	 * @return authnCtxClassReference
	 */
	public String getAuthnCtxClassReference() {
		return authnCtxClassReference;
	}

	/**
	 * 
	 * @param authnCtxClassReference
	 */
	public void setAuthnCtxClassReference(String authnCtxClassReference) {
		this.authnCtxClassReference = authnCtxClassReference;
	}

	/**
	 * 
	 * @return xspaSubject
	 */
	public String getXspaSubject() {
		return xspaSubject;
	}

	/**
	 * 
	 * @param xspaSubject
	 */
	public void setXspaSubject(String xspaSubject) {
		this.xspaSubject = xspaSubject;
	}

	/**
	 * 
	 * @return xspaRole
	 */
	public String getXspaRole() {
		return xspaRole;
	}

	/**
	 * 
	 * @param xspaRole
	 */
	public void setXspaRole(String xspaRole) {
		this.xspaRole = xspaRole;
	}

	/**
	 * 
	 * @return xspaSpeciality string
	 */
	public String getXspaSpeciality() {
		return xspaSpeciality;
	}

	/**
	 * 
	 * @param xspaSpeciality string
	 */
	public void setXspaSpeciality(String xspaSpeciality) {
		this.xspaSpeciality = xspaSpeciality;
	}

	/**
	 * 
	 * @return xspaOrganization
	 */
	public String getXspaOrganization() {
		return xspaOrganization;
	}

	/**
	 * 
	 * @param xspaOrganization
	 */
	public void setXspaOrganization(String xspaOrganization) {
		this.xspaOrganization = xspaOrganization;
	}


	/**
	 * 
	 * @return xspaOrganizationId
	 */
	public String getXspaOrganizationId() {
		return xspaOrganizationId;
	}

	/**
	 * 
	 * @param xspaOrganizationId
	 */
	public void setXspaOrganizationId(String xspaOrganizationId) {
		this.xspaOrganizationId = xspaOrganizationId;
	}

	
	/**
	 * 
	 * @return xspaType
	 */
	public String getXspaType() {
		return xspaType;
	}

	/**
	 * 
	 * @param xspaType
	 */
	public void setXspaType(String xspaType) {
		this.xspaType = xspaType;
	}

	/**
	 * 
	 * @return xspaLocality
	 */
	public String getXspaLocality() {
		return xspaLocality;
	}

	/**
	 * 
	 * @param xspaLocality
	 */
	public void setXspaLocality(String xspaLocality) {
		this.xspaLocality = xspaLocality;
	}

	/**
	 * 
	 * @return purposeOfUse
	 */
	public String getPurposeOfUse() {
		return purposeOfUse;
	}

	/**
	 * 
	 * @param purposeOfUse
	 */
	public void setPurposeOfUse(String purposeOfUse) {
		this.purposeOfUse = purposeOfUse;
	}

	
	/**
	 * 
	 * @return cert
	 */
	public X509Certificate getCert() {
		return cert;
	}

	/**
	 * 
	 * @param cert
	 */
	public void setCert(X509Certificate cert) {
		this.cert = cert;
	}

	/**
	 * 
	 * @return key
	 */
	public PrivateKey getKey() {
		return key;
	}

	/**
	 * 
	 * @param key
	 */
	public void setKey(PrivateKey key) {
		this.key = key;
	}

	/**
	 * 
	 * @return additionalAttributes
	 */
	public Element[] getAdditionalAttributes() {
		return additionalAttributes;
	}

	/**
	 * 
	 * @param additionalAttributes
	 */
	public void setAdditionalAttributes(Element[] additionalAttributes) {
		this.additionalAttributes = additionalAttributes;
	}
	
	
	@Override
	public String toString() {
		// Nothing is appended, so the result is always the empty string and no field, including
		// the key, appears in the text form.
		StringBuffer sb = new StringBuffer();		

		return sb.toString();
	}
	
}
