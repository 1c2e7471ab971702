/*
 * Carries the inputs of an EHR access check: a user DTO, organisation OIDs, a practice setting, a
 * document type, confidentiality codes and a report type. Both full constructors set each field
 * through its setter. They differ only in how confidentiality arrives: a single code is wrapped
 * into a one-element list, while a ready list is stored as given. toString extends the
 * toStringBaseRequest buffer and lists organisations and confidentiality codes line by line only
 * when those lists are non-empty.
 */
package com.lanbelor.authorization.plugin.request;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.tmed.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;
import java.util.List;

public class SpiritEhrAuthorizationRequest extends EhrRequestBase {
	private static final long serialVersionUID = 7758469558470540319L;
	private SpiritUserClientDto user = null;
	private List<String> organizationOIDs = null;
	private String practiceSettingCode = null;
	private String documentTypeCode = null;
	private List<String> confidentialityCodes = null;
	private String reportTypeCode = null;
	/**
	 * Passing a literal null as the confidentiality argument matches both this and the list
	 * constructor, so it will not compile without a cast.
	 */
	public SpiritEhrAuthorizationRequest(SpiritUserClientDto user, List<String> organizationOIDs, String practiceSettingCode, String documentTypeCode, String confidentialityCode, String reportTypeCode) {
		setUser(user);
		setOrganizations(organizationOIDs);
		setPracticeSetting(practiceSettingCode);
		setDocumentType(documentTypeCode);
		setConfidentialityCode(confidentialityCode);
		setReportType(reportTypeCode);
	}
	public SpiritEhrAuthorizationRequest(SpiritUserClientDto user, List<String> organizationOIDs, String practiceSettingCode, String documentTypeCode, List<String> confidentialityCodes, String reportTypeCode) {
		setUser(user);
		setOrganizations(organizationOIDs);
		setPracticeSetting(practiceSettingCode);
		setDocumentType(documentTypeCode);
		setConfidentialityCode(confidentialityCodes);
		setReportType(reportTypeCode);
	}
	public SpiritEhrAuthorizationRequest() {
	}

	
	/**
	 * @param user the user to set
	 */
	public void setUser(SpiritUserClientDto user) {
		this.user = user;
	}
	/**
	 * @return the user
	 */
	public SpiritUserClientDto getUser() {
		return user;
	}
	public void setOrganizations(List<String> organizationOIDs) {
		this.organizationOIDs = organizationOIDs;
	}
	public List<String> getOrganizations() {
		return organizationOIDs;
	}
	public void setPracticeSetting(String practice_setting) {
		this.practiceSettingCode = practice_setting;
	}
	public String getPracticeSetting() {
		return practiceSettingCode;
	}
	public void setDocumentType(String document_type) {
		this.documentTypeCode = document_type;
	}
	public String getDocumentType() {
		return documentTypeCode;
	}
	
	/**
	 * Replaces the confidentiality codes with a list holding only the given code.
	 */
	public void setConfidentialityCode(String confidentialityCode) {
		// A fresh list is built on each call, so a null code gives a one-element list holding null
		// rather than a null list, and toString then prints a line reading null.
		this.confidentialityCodes = new ArrayList<String>();
		this.confidentialityCodes.add(confidentialityCode);
	}
	
	/**
	 * Keeps the caller's list reference, so null, empty or later-changed lists pass straight
	 * through to getConfidentialityCode.
	 */
	public void setConfidentialityCode(List<String> confidentialityCodes) {
		this.confidentialityCodes = confidentialityCodes;
	}
	public List<String> getConfidentialityCode() {
		return confidentialityCodes;
	}

	public void setReportType(String report_type) {
		this.reportTypeCode = report_type;
	}
	public String getReportType() {
		return reportTypeCode;
	}

	public String toString() {
		StringBuffer buffer = toStringBaseRequest(this.getClass());
		buffer.append("*** SpiritEhrAuthorizationRequest ***" );
		buffer.append("\nUser: " +getUser());
		// A null or empty list prints no Organizations header at all; otherwise each OID follows
		// on its own unlabelled line, so two OIDs give the header plus two lines.
		if(getOrganizations() != null && getOrganizations().size() != 0) {
			buffer.append("\nOrganizations:");
			for(String organization: getOrganizations()) {
				buffer.append("\n" + organization);
			}
		}
		buffer.append("\nPracticeSetting: " +getPracticeSetting());
		buffer.append("\nDocumentType: " +getDocumentType());
		if(getConfidentialityCode() != null && getConfidentialityCode().size() != 0) {
			buffer.append("\nConfidentialityCodes:");
			for(String confidentiality: getConfidentialityCode()) {
				buffer.append("\n" + confidentiality);
			}
		}
		buffer.append("\nReportType: " +getReportType());
		return buffer.toString();
	}
}
