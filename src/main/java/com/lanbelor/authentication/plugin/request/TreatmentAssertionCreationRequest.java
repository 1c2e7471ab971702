/*
 * Collects the inputs for creating a treatment assertion from an identity assertion given as a DOM
 * Element: the patient DTO, an issuer string, a validity number, a purpose of use, and an
 * X509Certificate with its PrivateKey. The seven-argument constructor assigns every field
 * directly. The no-argument constructor leaves the fields null and validity at -1 until the
 * setters run. All values, including the key and the Element, are stored and returned by
 * reference.
 */
package com.lanbelor.authentication.plugin.request;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.tmed.cldtoehr.pat.EhrPatientClientDto;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.w3c.dom.Element;

public class TreatmentAssertionCreationRequest extends EhrRequestBase {

	/************************************************************************************
	 * 
	 * class variables - properties
	 * 
	 ***********************************************************************************/
	private static final long serialVersionUID = -5307288049328405110L;

	/**
	 * The Element stays attached to its owner Document; it is neither cloned nor imported here.
	 */
	private Element identityAssertion = null;
	private EhrPatientClientDto patient = null;
	private String issuerString = null;
	/**
	 * Remains -1 when no value was supplied; any int is accepted.
	 */
	private int validity = -1;
	private String purposeOfUse = null;
	private X509Certificate cert = null;
	private PrivateKey key = null;
	
	/************************************************************************************
	 * 
	 * class constructor
	 * 
	 ***********************************************************************************/
	public TreatmentAssertionCreationRequest() {
	}
	
	/**
	 * Writes the fields directly rather than through the setters, so a subclass overriding them
	 * does not affect construction.
	 */
	public TreatmentAssertionCreationRequest(Element identityAssertion, EhrPatientClientDto patient,
			String issuerString, int validity, String purposeOfUse, X509Certificate cert, PrivateKey key) {
		
		this.identityAssertion = identityAssertion;
		this.patient = patient;
		this.issuerString = issuerString;
		this.validity = validity;
		this.purposeOfUse = purposeOfUse;
		this.cert = cert;
		this.key = key;
	}
	
	/************************************************************************************
	 * 
	 * class methods
	 * 
	 ***********************************************************************************/
	public Element getIdentityAssertion() {
		return identityAssertion;
	}

	public void setIdentityAssertion(Element identityAssertion) {
		this.identityAssertion = identityAssertion;
	}

	public EhrPatientClientDto getPatient() {
		return patient;
	}

	public void setPatient(EhrPatientClientDto patient) {
		this.patient = patient;
	}

	public String getIssuerString() {
		return issuerString;
	}

	public void setIssuerString(String issuerString) {
		this.issuerString = issuerString;
	}

	public int getValidity() {
		return validity;
	}

	public void setValidity(int validity) {
		this.validity = validity;
	}

	public String getPurposeOfUse() {
		return purposeOfUse;
	}

	public void setPurposeOfUse(String purposeOfUse) {
		this.purposeOfUse = purposeOfUse;
	}
	
	public X509Certificate getCert() {
		return cert;
	}

	public void setCert(X509Certificate cert) {
		this.cert = cert;
	}
	
	public PrivateKey getKey() {
		return key;
	}

	public void setKey(PrivateKey key) {
		this.key = key;
	}

	@Override
	public String toString() {
		// Always empty, so neither the patient data nor the key appears in the text form.
		return "";
	}

}
