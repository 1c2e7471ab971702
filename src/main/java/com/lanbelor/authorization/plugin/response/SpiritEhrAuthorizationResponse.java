/*
 * Carries the outcome of an EHR authorization check as one boxed Boolean flag per function, read
 * and written through plain getters and setters. A caller creates it with the no-argument
 * constructor, switches on each granted function through its setter, and hands it on. Readers
 * query the getters, and toString renders every flag after the text from the base response. No
 * order of calls is required. A flag simply reads false until its setter runs, and the last setter
 * call for a flag wins.
 */
package com.lanbelor.authorization.plugin.response;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/**
 * Holds one flag per EHR function the user may use. Every flag starts as false, so a function
 * counts as denied until a setter turns it on.
 */
public class SpiritEhrAuthorizationResponse extends EhrResponseBase {

	/**
	 * Fixed so that serialized responses stay readable while the class changes compatibly.
	 * Changing this value makes previously serialized instances fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 9159386955380961015L;
	/**
	 * The flags are Boolean objects, not primitives. A setter accepts null, and toString then
	 * prints "null" for that flag. Unboxing a null getter result into boolean throws
	 * NullPointerException.
	 */
	private Boolean hasConfigurationGui = false;
	/**
	 * Local and remote patient query are separate flags. Granting hasPatientQuery leaves
	 * hasPatientQueryRemote false, and the reverse holds too.
	 */
	private Boolean hasPatientQuery = false;
	private Boolean hasPatientQueryRemote = false;
	/**
	 * The patient identity feed operations each have their own flag, so insert, merge, link,
	 * update and death are granted separately.
	 */
	private Boolean hasPatientIdentityFeedInsert = false;
	private Boolean hasPatientIdentityFeedMerge = false;
	private Boolean hasPatientIdentityFeedLink = false;
	private Boolean hasPatientIdentityFeedUpdate = false;
	private Boolean hasPatientIdentityFeedDeath = false;
	/**
	 * Querying documents is its own flag. A true hasDocumentQuery does not imply
	 * hasDocumentRetrieve, which must be set on its own.
	 */
	private Boolean hasDocumentQuery = false;
	/**
	 * Each document feed operation is granted separately, from insert through approve.
	 */
	private Boolean hasDocumentFeedInsert = false;
	private Boolean hasDocumentFeedXdr = false;
	private Boolean hasDocumentFeedAddendum = false;
	private Boolean hasDocumentFeedReplacement = false;
	private Boolean hasDocumentFeedTransform = false;
	private Boolean hasDocumentFeedStorno = false;
	private Boolean hasDocumentFeedDeprecate = false;
	private Boolean hasDocumentFeedApprove = false;
	private Boolean hasDocumentRetrieve = false;
	/**
	 * Export, import and print are independent of each other and of retrieve. Each needs its own
	 * setter call.
	 */
	private Boolean hasDocumentExport = false;
	private Boolean hasDocumentImport = false;
	private Boolean hasDocumentPrint = false;
	/**
	 * The general doublettenManagement flag and its declare/undeclare-different flags are
	 * independent. Setting one does not change the others.
	 */
	private Boolean hasDoublettenManagement = false;
	private Boolean hasDoublettenManagementDeclareDifferent = false;
	private Boolean hasDoublettenManagementUndeclareDifferent = false;
	/**
	 * The audit report flag is not tied to any query flag. It can be true while hasPatientQuery is
	 * false.
	 */
	private Boolean hasPatientAuditReport = false;
	/**
	 * Consent query and consent edit are granted separately. Setting hasPatientConsentEdit to true
	 * does not turn on hasPatientConsentQuery.
	 */
	private Boolean hasPatientConsentQuery = false;
	private Boolean hasPatientConsentEdit = false;
	
	/**
	 * Field initializers run before this empty body, so a new instance has every flag equal to
	 * Boolean.FALSE.
	 */
	public SpiritEhrAuthorizationResponse() {
	}

	
	/**
	 * Prints every flag in field order, one per line. A flag added to the class must also be added
	 * here to appear in the output.
	 */
	public String toString() {
		// The text starts with whatever the base class's toStringBaseResponse produced for this
		// class. The header below is appended without a leading newline, directly after that text.
		StringBuffer buffer = toStringBaseResponse(this.getClass());
		buffer.append("*** SpiritEhrAuthorizationResponse ***" );
		// Each flag adds a line "\nname value". For a fresh instance this line reads
		// "hasConfigurationGui false".
		buffer.append("\nhasConfigurationGui " + hasConfigurationGui);
		buffer.append("\nhasPatientQuery " + hasPatientQuery);
		buffer.append("\nhasPatientQueryRemote " + hasPatientQueryRemote);
		buffer.append("\nhasPatientIdentityFeedInsert " + hasPatientIdentityFeedInsert);
		buffer.append("\nhasPatientIdentityFeedMerge " + hasPatientIdentityFeedMerge);
		buffer.append("\nhasPatientIdentityFeedLink " + hasPatientIdentityFeedLink);
		buffer.append("\nhasPatientIdentityFeedUpdate " + hasPatientIdentityFeedUpdate);
		buffer.append("\nhasPatientIdentityFeedDeath " + hasPatientIdentityFeedDeath);
		buffer.append("\nhasDocumentQuery " + hasDocumentQuery);
		buffer.append("\nhasDocumentFeedInsert " + hasDocumentFeedInsert);
		buffer.append("\nhasDocumentFeedXdr " + hasDocumentFeedXdr);
		buffer.append("\nhasDocumentFeedAddendum " + hasDocumentFeedAddendum);
		buffer.append("\nhasDocumentFeedReplacement " + hasDocumentFeedReplacement);
		buffer.append("\nhasDocumentFeedTransform " + hasDocumentFeedTransform);
		buffer.append("\nhasDocumentFeedStorno " + hasDocumentFeedStorno);
		buffer.append("\nhasDocumentFeedDeprecate " + hasDocumentFeedDeprecate);
		buffer.append("\nhasDocumentFeedApprove " + hasDocumentFeedApprove);
		buffer.append("\nhasDocumentRetrieve " + hasDocumentRetrieve);
		buffer.append("\nhasDocumentExport " + hasDocumentExport);
		buffer.append("\nhasDocumentImport " + hasDocumentImport);
		buffer.append("\nhasDocumentPrint " + hasDocumentPrint);
		buffer.append("\nhasDoublettenManagement " + hasDoublettenManagement);
		buffer.append("\nhasDoublettenManagementDeclareDifferent " + hasDoublettenManagementDeclareDifferent);
		buffer.append("\nhasDoublettenManagementUndeclareDifferent " + hasDoublettenManagementUndeclareDifferent);
		buffer.append("\nhasPatientAuditReport " + hasPatientAuditReport);
		buffer.append("\nhasPatientConsentQuery " + hasPatientConsentQuery);
		buffer.append("\nhasPatientConsentEdit " + hasPatientConsentEdit);
		// The buffer ends after the last flag with no trailing newline.
		return buffer.toString();
	}

	/**
	 * Returns the stored object itself. With the default this is Boolean.FALSE, because autoboxing
	 * false uses Boolean.valueOf.
	 */
	public Boolean getHasConfigurationGui() {
		return hasConfigurationGui;
	}


	/**
	 * Stores the given reference without any check. Boolean.TRUE grants the function, and both
	 * Boolean.FALSE and null leave it denied for callers that test with Boolean.TRUE.equals.
	 */
	public void setHasConfigurationGui(Boolean hasConfigurationGui) {
		this.hasConfigurationGui = hasConfigurationGui;
	}


	public Boolean getHasPatientQuery() {
		return hasPatientQuery;
	}
	
	public Boolean getHasPatientQueryRemote() {
		return hasPatientQueryRemote;
	}

	public void setHasPatientQueryRemote(Boolean hasPatientQueryRemote) {
		this.hasPatientQueryRemote = hasPatientQueryRemote;
	}

	/**
	 * Placed after the remote pair, but it writes only hasPatientQuery, not the remote flag.
	 */
	public void setHasPatientQuery(Boolean hasPatientQuery) {
		this.hasPatientQuery = hasPatientQuery;
	}


	public Boolean getHasPatientIdentityFeedInsert() {
		return hasPatientIdentityFeedInsert;
	}


	/**
	 * Writes only the insert flag. Merge, link, update and death keep their own values.
	 */
	public void setHasPatientIdentityFeedInsert(
			Boolean hasPatientIdentityFeedInsert) {
		this.hasPatientIdentityFeedInsert = hasPatientIdentityFeedInsert;
	}


	public Boolean getHasPatientIdentityFeedMerge() {
		return hasPatientIdentityFeedMerge;
	}


	public void setHasPatientIdentityFeedMerge(Boolean hasPatientIdentityFeedMerge) {
		this.hasPatientIdentityFeedMerge = hasPatientIdentityFeedMerge;
	}


	public Boolean getHasPatientIdentityFeedLink() {
		return hasPatientIdentityFeedLink;
	}


	public void setHasPatientIdentityFeedLink(Boolean hasPatientIdentityFeedLink) {
		this.hasPatientIdentityFeedLink = hasPatientIdentityFeedLink;
	}


	public Boolean getHasPatientIdentityFeedUpdate() {
		return hasPatientIdentityFeedUpdate;
	}


	public void setHasPatientIdentityFeedUpdate(Boolean hasPatientIdentityFeedUpdate) {
		this.hasPatientIdentityFeedUpdate = hasPatientIdentityFeedUpdate;
	}


	public Boolean getHasPatientIdentityFeedDeath() {
		return hasPatientIdentityFeedDeath;
	}


	/**
	 * Overwrites any earlier value. Calling with true and then false leaves the flag false.
	 */
	public void setHasPatientIdentityFeedDeath(Boolean hasPatientIdentityFeedDeath) {
		this.hasPatientIdentityFeedDeath = hasPatientIdentityFeedDeath;
	}


	public Boolean getHasDocumentQuery() {
		return hasDocumentQuery;
	}


	public void setHasDocumentQuery(Boolean hasDocumentQuery) {
		this.hasDocumentQuery = hasDocumentQuery;
	}


	public Boolean getHasDocumentFeedInsert() {
		return hasDocumentFeedInsert;
	}


	/**
	 * Affects only hasDocumentFeedInsert. For example, an XDR feed still needs
	 * setHasDocumentFeedXdr.
	 */
	public void setHasDocumentFeedInsert(Boolean hasDocumentFeedInsert) {
		this.hasDocumentFeedInsert = hasDocumentFeedInsert;
	}
	
	public void setHasDocumentFeedXdr(Boolean hasDocumentFeedXdr) {
		this.hasDocumentFeedXdr = hasDocumentFeedXdr;
	}
	
	public Boolean getHasDocumentFeedAddendum() {
		return hasDocumentFeedAddendum;
	}


	public void setHasDocumentFeedAddendum(Boolean hasDocumentFeedAddendum) {
		this.hasDocumentFeedAddendum = hasDocumentFeedAddendum;
	}


	public Boolean getHasDocumentFeedReplacement() {
		return hasDocumentFeedReplacement;
	}


	/**
	 * Declared before the replacement setter, but the two write different fields. Setting
	 * transform leaves replacement unchanged.
	 */
	public void setHasDocumentFeedTransform(Boolean hasDocumentFeedTransform) {
		this.hasDocumentFeedTransform = hasDocumentFeedTransform;
	}
	
	public void setHasDocumentFeedReplacement(Boolean hasDocumentFeedReplacement) {
		this.hasDocumentFeedReplacement = hasDocumentFeedReplacement;
	}

	
	public Boolean getHasDocumentFeedStorno() {
		return hasDocumentFeedStorno;
	}


	/**
	 * Storno is independent of deprecate. Setting one does not change the other.
	 */
	public void setHasDocumentFeedStorno(Boolean hasDocumentFeedStorno) {
		this.hasDocumentFeedStorno = hasDocumentFeedStorno;
	}


	public Boolean getHasDocumentFeedDeprecate() {
		return hasDocumentFeedDeprecate;
	}


	public void setHasDocumentFeedDeprecate(Boolean hasDocumentFeedDeprecate) {
		this.hasDocumentFeedDeprecate = hasDocumentFeedDeprecate;
	}


	public Boolean getHasDocumentFeedApprove() {
		return hasDocumentFeedApprove;
	}


	/**
	 * Approve is granted on its own, even when every other document feed flag is false.
	 */
	public void setHasDocumentFeedApprove(Boolean hasDocumentFeedApprove) {
		this.hasDocumentFeedApprove = hasDocumentFeedApprove;
	}


	public Boolean getHasDocumentRetrieve() {
		return hasDocumentRetrieve;
	}


	/**
	 * Retrieve is separate from query and export. A true value here says nothing about those
	 * flags.
	 */
	public void setHasDocumentRetrieve(Boolean hasDocumentRetrieve) {
		this.hasDocumentRetrieve = hasDocumentRetrieve;
	}


	public Boolean getHasDocumentExport() {
		return hasDocumentExport;
	}


	public void setHasDocumentExport(Boolean hasDocumentExport) {
		this.hasDocumentExport = hasDocumentExport;
	}


	public Boolean getHasDocumentImport() {
		return hasDocumentImport;
	}


	public void setHasDocumentImport(Boolean hasDocumentImport) {
		this.hasDocumentImport = hasDocumentImport;
	}


	/**
	 * Writes the print flag, which toString shows as "hasDocumentPrint" followed by its value.
	 */
	public void setHasDocumentPrint(Boolean hasDocumentPrint) {
		this.hasDocumentPrint = hasDocumentPrint;
	}

	
	public Boolean getHasDoublettenManagement() {
		return hasDoublettenManagement;
	}


	/**
	 * Changes only the general flag. The declare-different and undeclare-different flags keep
	 * their own values.
	 */
	public void setHasDoublettenManagement(Boolean hasDoublettenManagement) {
		this.hasDoublettenManagement = hasDoublettenManagement;
	}


	/**
	 * Stores the declare-different flag alone. The value appears in toString output under the same
	 * name.
	 */
	public void setHasDoublettenManagementDeclareDifferent(
			Boolean hasDoublettenManagementDeclareDifferent) {
		this.hasDoublettenManagementDeclareDifferent = hasDoublettenManagementDeclareDifferent;
	}
	
	/**
	 * Stores the undeclare-different flag. It is set separately from declare-different, so both
	 * can be true at once.
	 */
	public void setHasDoublettenManagementUndeclareDifferent(
			Boolean hasDoublettenManagementUndeclareDifferent) {
		this.hasDoublettenManagementUndeclareDifferent = hasDoublettenManagementUndeclareDifferent;
	}
	
	
	public Boolean getHasPatientAuditReport() {
		return hasPatientAuditReport;
	}


	/**
	 * A null argument is stored as is, and toString then prints "hasPatientAuditReport null".
	 */
	public void setHasPatientAuditReport(Boolean hasPatientAuditReport) {
		this.hasPatientAuditReport = hasPatientAuditReport;
	}


	public Boolean getHasPatientConsentQuery() {
		return hasPatientConsentQuery;
	}


	/**
	 * Replaces the query flag only. The edit flag stays as it was.
	 */
	public void setHasPatientConsentQuery(Boolean hasPatientConsentQuery) {
		this.hasPatientConsentQuery = hasPatientConsentQuery;
	}


	public Boolean getHasPatientConsentEdit() {
		return hasPatientConsentEdit;
	}


	/**
	 * Replaces the edit flag only. As with every flag here, the last value set is what the getter
	 * and toString report.
	 */
	public void setHasPatientConsentEdit(Boolean hasPatientConsentEdit) {
		this.hasPatientConsentEdit = hasPatientConsentEdit;
	}
}
