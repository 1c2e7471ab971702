/*
 * Answers fine-grained permission questions about documents, patients, Doubletten management,
 * consent and the configuration GUI. Every public check takes a SpiritEhrAuthorizationRequest and
 * a Transaction, obtains the handler that the base plugin returns for a fixed name, and forwards
 * both arguments unchanged. Apart from getEhrAuthorization, which returns a
 * SpiritEhrAuthorizationResponse, every check returns the shared SpiritAuthorizationResponse type.
 * The class declares no fields, so adding a check means adding the handler method and one
 * forwarding method here.
 */
package com.lanbelor.authorization.plugin;

import com.lanbelor.authorization.plugin.access.SpiritEhrAuthorizationPluginAccess;
import com.lanbelor.authorization.plugin.handler.SpiritEhrAuthorizationPluginHandler;
import com.lanbelor.authorization.plugin.request.SpiritEhrAuthorizationRequest;
import com.lanbelor.authorization.plugin.response.SpiritAuthorizationResponse;
import com.lanbelor.authorization.plugin.response.SpiritEhrAuthorizationResponse;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.tmed.archive.log.transaction.Transaction;

final class SpiritEhrAuthorizationPlugin extends EhrBasePlugin<SpiritAuthorizationPluginConfiguration> implements
																																																					SpiritEhrAuthorizationPluginAccess {

	/**
	 * Any Exception thrown by the EhrBasePlugin constructor propagates, leaving no plugin
	 * instance.
	 */
	public SpiritEhrAuthorizationPlugin(EhrSessionBase session) throws Exception {

		super(null, session);
	}

	public String getPluginName() {

		return "SpiritEhrAuthorizationPlugin";
	}

	public String getPluginVendor() {

		return null;
	}

	public String getPluginVersion() {

		return null;
	}

	/**
	 * This is the only check with its own response type; the others all share
	 * SpiritAuthorizationResponse, so code consuming them can treat their results alike.
	 */
	@Override
	public SpiritEhrAuthorizationResponse getEhrAuthorization(final SpiritEhrAuthorizationRequest request, Transaction t)
																																												throws EhrException {

		return getAuthorizationPluginHandler().getEhrAuthorization(request, t);
	}

	/**
	 * The document feed checks from here through hasDocumentFeedStorno each map one-to-one to a
	 * handler method of the same name; the decision logic lives entirely in the handler.
	 */
	@Override
	public SpiritAuthorizationResponse hasDocumentFeedInsert(final SpiritEhrAuthorizationRequest request, Transaction t)
																																											throws EhrException {

		return getAuthorizationPluginHandler().hasDocumentFeedInsert(request, t);
	}

	@Override
	public SpiritAuthorizationResponse hasDocumentFeedAttestionOnBehalfOf(final SpiritEhrAuthorizationRequest request, Transaction t)
																																												throws EhrException {

		return getAuthorizationPluginHandler().hasDocumentFeedAttestionOnBehalfOf(request, t);
	}

	@Override
	public SpiritAuthorizationResponse hasDocumentFeedXdr(final SpiritEhrAuthorizationRequest request, Transaction t) throws EhrException {

		return getAuthorizationPluginHandler().hasDocumentFeedXdr(request, t);
	}

	@Override
	public SpiritAuthorizationResponse hasDocumentFeedAddendum(final SpiritEhrAuthorizationRequest request, Transaction t)
																																												throws EhrException {

		return getAuthorizationPluginHandler().hasDocumentFeedAddendum(request, t);
	}

	@Override
	public SpiritAuthorizationResponse hasDocumentFeedReplacement(final SpiritEhrAuthorizationRequest request, Transaction t)
																																													throws EhrException {

		return getAuthorizationPluginHandler().hasDocumentFeedReplacement(request, t);
	}

	@Override
	public SpiritAuthorizationResponse hasDocumentFeedTransform(final SpiritEhrAuthorizationRequest request, Transaction t)
																																												throws EhrException {

		return getAuthorizationPluginHandler().hasDocumentFeedTransform(request, t);
	}

	@Override
	public SpiritAuthorizationResponse hasDocumentFeedStorno(final SpiritEhrAuthorizationRequest request, Transaction t)
																																											throws EhrException {

		return getAuthorizationPluginHandler().hasDocumentFeedStorno(request, t);
	}

	/**
	 * The retrieval, tree visibility and configuration GUI checks follow the same pattern: one
	 * handler lookup per call and no local filtering of the request.
	 */
	@Override
	public SpiritAuthorizationResponse hasDocumentRetrieveAccess(final SpiritEhrAuthorizationRequest request, Transaction t)
																																												throws EhrException {

		return getAuthorizationPluginHandler().hasDocumentRetrieveAccess(request, t);
	}

	@Override
	public SpiritAuthorizationResponse hasDocumentTreeVisibility(final SpiritEhrAuthorizationRequest request, Transaction t)
																																													throws EhrException {

		return getAuthorizationPluginHandler().hasDocumentTreeVisibility(request, t);
	}

	@Override
	public SpiritAuthorizationResponse hasConfigurationGui(final SpiritEhrAuthorizationRequest request, Transaction t)
																																											throws EhrException {

		return getAuthorizationPluginHandler().hasConfigurationGui(request, t);
	}

	public SpiritAuthorizationResponse hasDocmentQuery(final SpiritEhrAuthorizationRequest request, Transaction t) throws EhrException {

		return getAuthorizationPluginHandler().hasDocumentQuery(request, t);
	}

	/**
	 * Deprecate and approve are separate checks with their own handler entries, and this plugin
	 * never derives one permission from another.
	 */
	@Override
	public SpiritAuthorizationResponse hasDocumentFeedDeprecate(final SpiritEhrAuthorizationRequest request, Transaction t)
																																													throws EhrException {

		return getAuthorizationPluginHandler().hasDocumentFeedDeprecate(request, t);
	}

	@Override
	public SpiritAuthorizationResponse hasDocumentFeedApprove(final SpiritEhrAuthorizationRequest request, Transaction t)
																																												throws EhrException {

		return getAuthorizationPluginHandler().hasDocumentFeedApprove(request, t);
	}

	/**
	 * Export and import are checked independently; nothing here links them, so any rule joining
	 * them belongs in the handler.
	 */
	@Override
	public SpiritAuthorizationResponse hasDocumentExport(final SpiritEhrAuthorizationRequest request, Transaction t) throws EhrException {

		return getAuthorizationPluginHandler().hasDocumentExport(request, t);
	}

	@Override
	public SpiritAuthorizationResponse hasDocumentImport(final SpiritEhrAuthorizationRequest request, Transaction t) throws EhrException {

		return getAuthorizationPluginHandler().hasDocumentImport(request, t);
	}

	@Override
	public SpiritAuthorizationResponse hasDocumentQuery(final SpiritEhrAuthorizationRequest request, Transaction t) throws EhrException {

		return getAuthorizationPluginHandler().hasDocumentQuery(request, t);
	}

	@Override
	public SpiritAuthorizationResponse hasDocumentPrint(final SpiritEhrAuthorizationRequest request, Transaction t) throws EhrException {

		return getAuthorizationPluginHandler().hasDocumentPrint(request, t);
	}

	/**
	 * Local and remote patient queries are separate checks, each forwarded to its own handler
	 * method with the same request and transaction.
	 */
	@Override
	public SpiritAuthorizationResponse hasPatientQuery(final SpiritEhrAuthorizationRequest request, Transaction t) throws EhrException {

		return getAuthorizationPluginHandler().hasPatientQuery(request, t);
	}

	@Override
	public SpiritAuthorizationResponse hasPatientQueryRemote(final SpiritEhrAuthorizationRequest request, Transaction t)
																																											throws EhrException {

		return getAuthorizationPluginHandler().hasPatientQueryRemote(request, t);
	}

	/**
	 * The patient identity feed checks (insert, merge, link, update, death) each pass straight to
	 * the handler; the request reference is handed on as-is, so the handler sees the caller's
	 * object.
	 */
	@Override
	public SpiritAuthorizationResponse hasPatientIdentityFeedInsert(final SpiritEhrAuthorizationRequest request, Transaction t)
																																													throws EhrException {

		return getAuthorizationPluginHandler().hasPatientIdentityFeedInsert(request, t);
	}

	@Override
	public SpiritAuthorizationResponse hasPatientIdentityFeedMerge(final SpiritEhrAuthorizationRequest request, Transaction t)
																																													throws EhrException {

		return getAuthorizationPluginHandler().hasPatientIdentityFeedMerge(request, t);
	}

	@Override
	public SpiritAuthorizationResponse hasPatientIdentityFeedLink(final SpiritEhrAuthorizationRequest request, Transaction t)
																																													throws EhrException {

		return getAuthorizationPluginHandler().hasPatientIdentityFeedLink(request, t);
	}

	@Override
	public SpiritAuthorizationResponse hasPatientIdentityFeedUpdate(final SpiritEhrAuthorizationRequest request, Transaction t)
																																														throws EhrException {

		return getAuthorizationPluginHandler().hasPatientIdentityFeedUpdate(request, t);
	}

	@Override
	public SpiritAuthorizationResponse hasPatientIdentityFeedDeath(final SpiritEhrAuthorizationRequest request, Transaction t)
																																													throws EhrException {

		return getAuthorizationPluginHandler().hasPatientIdentityFeedDeath(request, t);
	}

	/**
	 * Doubletten management has a general check plus declare-different and undeclare-different
	 * checks; the handler resolves each one on its own, and this class has no fallback to the
	 * general check.
	 */
	@Override
	public SpiritAuthorizationResponse hasDoublettenManagement(final SpiritEhrAuthorizationRequest request, Transaction t)
																																												throws EhrException {

		return getAuthorizationPluginHandler().hasDoublettenManagement(request, t);
	}

	@Override
	public SpiritAuthorizationResponse hasDoublettenManagementDeclareDifferent(	final SpiritEhrAuthorizationRequest request,
																			Transaction t) throws EhrException {

		return getAuthorizationPluginHandler().hasDoublettenManagementDeclareDifferent(request, t);
	}

	@Override
	public SpiritAuthorizationResponse hasDoublettenManagementUndeclareDifferent(	final SpiritEhrAuthorizationRequest request,
																				Transaction t) throws EhrException {

		return getAuthorizationPluginHandler().hasDoublettenManagementUndeclareDifferent(request, t);
	}

	@Override
	public SpiritAuthorizationResponse hasPatientAuditReport(final SpiritEhrAuthorizationRequest request, Transaction t)
																																										throws EhrException {

		return getAuthorizationPluginHandler().hasPatientAuditReport(request, t);
	}

	/**
	 * Consent query and consent edit are separate checks, so a caller allowed to query is not
	 * thereby allowed to edit unless the handler grants both.
	 */
	@Override
	public SpiritAuthorizationResponse hasPatientConsentQuery(final SpiritEhrAuthorizationRequest request, Transaction t)
																																											throws EhrException {

		return getAuthorizationPluginHandler().hasPatientConsentQuery(request, t);
	}

	@Override
	public SpiritAuthorizationResponse hasPatientConsentEdit(final SpiritEhrAuthorizationRequest request, Transaction t)
																																											throws EhrException {

		return getAuthorizationPluginHandler().hasPatientConsentEdit(request, t);
	}

	/**
	 * Fetches the handler by the fixed name on every check instead of holding a field. If
	 * getHandler fails, the EhrException propagates out of whichever check called it, and a
	 * handler of another type triggers ClassCastException at the cast.
	 */
	private SpiritEhrAuthorizationPluginHandler getAuthorizationPluginHandler() throws EhrException {

		return (SpiritEhrAuthorizationPluginHandler) getHandler("SpiritEhrAuthorizationPluginHandler");
	}
}
