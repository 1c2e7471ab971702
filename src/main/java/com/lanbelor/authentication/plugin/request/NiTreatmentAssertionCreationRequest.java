/*
 * Collects the inputs for creating a treatment assertion from an identity assertion given as raw
 * bytes: an EhrPatientClientDto for the patient, an issuer string, a validity number and a purpose
 * of use. The five-argument constructor assigns the fields directly. The no-argument form leaves
 * them null and validity at -1 until the setters run. Unlike TreatmentAssertionCreationRequest, it
 * carries no certificate or key and takes the identity assertion as bytes rather than as a DOM
 * Element.
 */
package com.lanbelor.authentication.plugin.request;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.tmed.cldtoehr.pat.EhrPatientClientDto;

public class NiTreatmentAssertionCreationRequest extends EhrRequestBase {

	/************************************************************************************
	 * 
	 * class variables - properties
	 * 
	 ***********************************************************************************/
	private static final long serialVersionUID = 7803316665474320478L;

	/**
	 * Kept by reference, so changes the caller makes to the array afterwards show through the
	 * getter.
	 */
	private byte[] identityAssertionDocument = null;
	/**
	 * Stored as the same object passed in, not copied.
	 */
	private EhrPatientClientDto patient = null;
	private String issuerString = null;
	/**
	 * Remains -1 when neither the constructor nor setValidity supplied a value; any int is
	 * accepted.
	 */
	private int validity = -1;
	private String purposeOfUse = null;
	
	/************************************************************************************
	 * 
	 * class constructor
	 * 
	 ***********************************************************************************/
	public NiTreatmentAssertionCreationRequest() {
	}
	
	public NiTreatmentAssertionCreationRequest(byte[] identityAssertionDocument, EhrPatientClientDto patient, 
			String issuerString, int validity, String purposeOfUse) {
		this.identityAssertionDocument = identityAssertionDocument;
		this.patient = patient;
		this.issuerString = issuerString;
		this.validity = validity;
		this.purposeOfUse = purposeOfUse;
	}
	
	/************************************************************************************
	 * 
	 * class methods
	 * 
	 ***********************************************************************************/
	public byte[] getIdentityAssertionDocument() {
		return identityAssertionDocument;
	}

	public void setIdentityAssertionDocument(byte[] identityAssertionDocument) {
		this.identityAssertionDocument = identityAssertionDocument;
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

	@Override
	public String toString() {
		// Always the empty string, so neither patient data nor assertion bytes reach the text
		// form.
		return "";
	}

}
