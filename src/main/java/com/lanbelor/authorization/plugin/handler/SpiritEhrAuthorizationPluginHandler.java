/*
 * Answers permission questions for the SpiritEHR application by turning each capability check into
 * a resource-and-action policy request and handing it to the inherited hasAccessTo. Every check
 * takes the same path. A public method forwards to a private SHandlerExecRspRq field, whose
 * overridden exec logs the request through the transaction and builds a PolicyRequestClientDto
 * with a fixed resource, a fixed action and an environment list from getEnvironment. It wraps that
 * with the caller's user, the APPLICATION constant and the user's login role, asks hasAccessTo,
 * and logs the answer. getEhrAuthorization runs twenty-five of these checks in sequence and copies
 * each allowed flag into one combined response.
 */
package com.lanbelor.authorization.plugin.handler;

import com.lanbelor.authorization.plugin.request.SpiritAuthorizationRequest;
import com.lanbelor.authorization.plugin.request.SpiritEhrAuthorizationRequest;
import com.lanbelor.authorization.plugin.response.SpiritAuthorizationResponse;
import com.lanbelor.authorization.plugin.response.SpiritEhrAuthorizationResponse;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.tmed.archive.log.transaction.Transaction;
import com.tmed.cldtouser.PolicyEnvironmentClientDto;
import com.tmed.cldtouser.PolicyRequestClientDto;

import java.util.ArrayList;

/**
 * Adds EHR-specific capability checks on top of SpiritAuthorizationPluginHandler, which supplies
 * hasAccessTo and the getHandlerName hook. Each check's wrapper is an instance field initialised
 * with this. Java assigns those fields only after the superclass constructor returns, in
 * declaration order. A public check called before construction finishes would therefore find its
 * wrapper field still null and throw a NullPointerException.
 */
public class SpiritEhrAuthorizationPluginHandler extends
		SpiritAuthorizationPluginHandler {
	/**
	 * Exposed both as a public constant and through getHandlerName, so outside callers and the
	 * base class read the same string.
	 */
	public static final String HANDLER_NAME = "SpiritEhrAuthorizationPluginHandler";
	/**
	 * Passed as the application argument of every SpiritAuthorizationRequest built in this class.
	 * Every policy lookup from this handler therefore names this one application, whatever the
	 * caller's request contains.
	 */
	public static final String APPLICATION = "SpiritEHR";

	/**
	 * Returns the constant rather than computing a name, so a subclass of this handler reports the
	 * same name unless it overrides this method again.
	 */
	@Override
	protected String getHandlerName() {
		return HANDLER_NAME;
	}

	/**
	 * Performs the loading of all available authorizations for the given user.
	 */
	public SpiritEhrAuthorizationResponse getEhrAuthorization(
			SpiritEhrAuthorizationRequest request, Transaction t)
			throws EhrException {
		// Delegates to the wrapper field declared just below. The logging and the per-permission
		// work sit in that wrapper's exec override, which calls getAllEhrAuthorization.
		return getEhrAuthorization.execBase(request, t);
	}

	/**
	 * Anonymous SHandlerExecRspRq subclass built with this handler and a label string. Every check
	 * in the class uses the same field-plus-exec pattern, each with its own field.
	 */
	private SHandlerExecRspRq<SpiritEhrAuthorizationResponse, SpiritEhrAuthorizationRequest> getEhrAuthorization = new SHandlerExecRspRq<SpiritEhrAuthorizationResponse, SpiritEhrAuthorizationRequest>(
			this, "getEhrAuthorization") {
		@Override
		protected SpiritEhrAuthorizationResponse exec(
				SpiritEhrAuthorizationRequest request, Transaction t)
				throws EhrException {
			// Request and response are logged through the transaction before and after the work,
			// using their string forms. If a check throws, only the request line is written,
			// because the response line is never reached.
			t.addFine("getEhrAuthorization request:\n" + request);
			// The actual work is one call. Everything the combined response holds comes from
			// getAllEhrAuthorization.
			SpiritEhrAuthorizationResponse response = getAllEhrAuthorization(
					request, t);
			t.addFine("getEhrAuthorization response:\n" + response);
			return response;
		}
	};

	/**
	 * Runs each individual check through its public method, so every check passes through its own
	 * wrapper and logs its own request and response inside this method's outer pair. Nothing is
	 * caught here: if any check throws EhrException, the exception propagates and no partial
	 * response is returned. hasDocumentTreeVisibility, hasDocumentFeedAttestionOnBehalfOf,
	 * hasPatientIdentityFeedLink and hasPatientIdentityFeedDeath are not called here and are
	 * answered only when invoked directly.
	 */
	private SpiritEhrAuthorizationResponse getAllEhrAuthorization(
			SpiritEhrAuthorizationRequest request, Transaction t)
			throws EhrException {
		SpiritEhrAuthorizationResponse response = new SpiritEhrAuthorizationResponse();

		// Each call rebuilds the environment from the same request and performs its own
		// hasAccessTo lookup. One aggregate request therefore makes twenty-six lookups: one for
		// each of twenty-five flags, plus a second one for the duplicate-management flag. Only
		// isAllowed is kept from each answer.
		response.setHasConfigurationGui(hasConfigurationGui(request, t).isAllowed());
		response.setHasPatientQuery(hasPatientQuery(request, t).isAllowed());
		response.setHasPatientQueryRemote(hasPatientQueryRemote(request, t).isAllowed());
		response.setHasPatientIdentityFeedInsert(hasPatientIdentityFeedInsert(
				request, t).isAllowed());
		response.setHasPatientIdentityFeedMerge(hasPatientIdentityFeedMerge(
				request, t).isAllowed());
		response.setHasPatientIdentityFeedUpdate(hasPatientIdentityFeedUpdate(
				request, t).isAllowed());
		// This flag is backed by the QueryRegistry resource, not by a resource with Document in
		// its name; see hasDocumentQuery.
		response.setHasDocumentQuery(hasDocumentQuery(request, t).isAllowed());
		response.setHasDocumentFeedInsert(hasDocumentFeedInsert(request, t)
				.isAllowed());
		response.setHasDocumentFeedXdr(hasDocumentFeedXdr(request, t)
				.isAllowed());
		response.setHasDocumentFeedAddendum(hasDocumentFeedAddendum(request, t)
				.isAllowed());
		response.setHasDocumentFeedReplacement(hasDocumentFeedReplacement(
				request, t).isAllowed());

		// Transform and storno come from the same DocumentFeed resource as insert, differing only
		// in the action string each check sends.
		response.setHasDocumentFeedTransform(hasDocumentFeedTransform(
				request, t).isAllowed());

		response.setHasDocumentFeedStorno(hasDocumentFeedStorno(request, t)
				.isAllowed());

		response.setHasDocumentFeedDeprecate(hasDocumentFeedDeprecate(request,
				t).isAllowed());
		response.setHasDocumentFeedApprove(hasDocumentFeedApprove(request, t)
				.isAllowed());
		// The setter is setHasDocumentRetrieve, but the method consulted is
		// hasDocumentRetrieveAccess, which checks DocumentRetrieve with action access.
		response.setHasDocumentRetrieve(hasDocumentRetrieveAccess(request, t).isAllowed());
		response.setHasDocumentExport(hasDocumentExport(request, t).isAllowed());
		response.setHasDocumentImport(hasDocumentImport(request, t).isAllowed());
		response.setHasDocumentPrint(hasDocumentPrint(request, t).isAllowed());
		// This flag is true when either the detail action or the overview action is allowed,
		// because hasDoublettenManagement ORs two separate lookups.
		response.setHasDoublettenManagement(hasDoublettenManagement(request, t)
				.isAllowed());
		response.setHasDoublettenManagementDeclareDifferent(hasDoublettenManagementDeclareDifferent(
				request, t).isAllowed());
		response.setHasDoublettenManagementUndeclareDifferent(hasDoublettenManagementUndeclareDifferent(
				request, t).isAllowed());
		response.setHasPatientAuditReport(hasPatientAuditReport(request, t)
				.isAllowed());
		response.setHasPatientConsentQuery(hasPatientConsentQuery(request, t)
				.isAllowed());
		response.setHasPatientConsentEdit(hasPatientConsentEdit(request, t)
				.isAllowed());
		// The response is a fresh object filled only through the setters above. Any flag this
		// method does not set keeps the default that SpiritEhrAuthorizationResponse gives it.
		return response;
	}

	/**
	 * Public entry for the DocumentFeed insert check. getAllEhrAuthorization uses its result for
	 * setHasDocumentFeedInsert.
	 */
	public SpiritAuthorizationResponse hasDocumentFeedInsert(
			SpiritEhrAuthorizationRequest request, Transaction t)
			throws EhrException {
		return hasDocumentFeedInsert.execBase(request, t);
	}

	private SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritEhrAuthorizationRequest> hasDocumentFeedInsert = new SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritEhrAuthorizationRequest>(
			this, "hasDocumentFeedInsert") {
		@Override
		protected SpiritAuthorizationResponse exec(
				SpiritEhrAuthorizationRequest request, Transaction t)
				throws EhrException {
			t.addFine("hasDocumentFeedInsert request:\n" + request);
			// A new policy request is created on every call, so nothing from one check carries
			// into the next. Resource and action are fixed strings passed verbatim, including
			// their case.
			PolicyRequestClientDto policyRequest = new PolicyRequestClientDto();
			policyRequest.setResource("DocumentFeed");
			policyRequest.setAction("insert");
			// getEnvironment returns null when the request carries no usable attributes, and that
			// null is handed to setEnvironment as it is.
			policyRequest.setEnvironment(getEnvironment(request));
			// The user supplies both the first argument and, through getLoginRole, the role
			// argument. A request whose getUser returns null fails here with a
			// NullPointerException before any lookup is made.
			SpiritAuthorizationRequest authorizationRequest = new SpiritAuthorizationRequest(
					request.getUser(), APPLICATION, request.getUser()
							.getLoginRole(), policyRequest);
			// The answer from hasAccessTo is returned unchanged; this exec adds only logging
			// around it.
			SpiritAuthorizationResponse response = hasAccessTo(
					authorizationRequest, t);
			t.addFine("hasDocumentFeedInsert response:\n" + response);
			return response;
		}
	};

	/**
	 * Checks DocumentFeed with action attestionOnBehalfOf. getAllEhrAuthorization does not call
	 * it, so the combined response has no flag for it.
	 */
	public SpiritAuthorizationResponse hasDocumentFeedAttestionOnBehalfOf(
			SpiritEhrAuthorizationRequest request, Transaction t)
			throws EhrException {
		return hasDocumentFeedAttestionOnBehalfOf.execBase(request, t);
	}

	private SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritEhrAuthorizationRequest> hasDocumentFeedAttestionOnBehalfOf = new SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritEhrAuthorizationRequest>(
			this, "hasDocumentFeedInsert") {
		@Override
		protected SpiritAuthorizationResponse exec(
				SpiritEhrAuthorizationRequest request, Transaction t)
				throws EhrException {
			t.addFine("hasDocumentFeedAttestionOnBehalfOf request:\n" + request);
			PolicyRequestClientDto policyRequest = new PolicyRequestClientDto();
			policyRequest.setResource("DocumentFeed");
			// The action string is sent exactly as spelled here; a policy is looked up with this
			// same string.
			policyRequest.setAction("attestionOnBehalfOf");
			policyRequest.setEnvironment(getEnvironment(request));
			SpiritAuthorizationRequest authorizationRequest = new SpiritAuthorizationRequest(
					request.getUser(), APPLICATION, request.getUser()
							.getLoginRole(), policyRequest);
			SpiritAuthorizationResponse response = hasAccessTo(
					authorizationRequest, t);
			t.addFine("hasDocumentFeedAttestionOnBehalfOf response:\n"
					+ response);
			return response;
		}
	};

	/**
	 * Checks DocumentFeed with action xdr; the aggregate stores the result through
	 * setHasDocumentFeedXdr.
	 */
	public SpiritAuthorizationResponse hasDocumentFeedXdr(
			SpiritEhrAuthorizationRequest request, Transaction t)
			throws EhrException {
		return hasDocumentFeedXdr.execBase(request, t);
	}

	private SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritEhrAuthorizationRequest> hasDocumentFeedXdr = new SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritEhrAuthorizationRequest>(
			this, "hasDocumentFeedXdr") {
		@Override
		protected SpiritAuthorizationResponse exec(
				SpiritEhrAuthorizationRequest request, Transaction t)
				throws EhrException {
			t.addFine("hasDocumentFeedXdr request:\n" + request);
			PolicyRequestClientDto policyRequest = new PolicyRequestClientDto();
			policyRequest.setResource("DocumentFeed");
			// Only the action differs from the insert check; the environment and user handling are
			// identical.
			policyRequest.setAction("xdr");
			policyRequest.setEnvironment(getEnvironment(request));
			SpiritAuthorizationRequest authorizationRequest = new SpiritAuthorizationRequest(
					request.getUser(), APPLICATION, request.getUser()
							.getLoginRole(), policyRequest);
			SpiritAuthorizationResponse response = hasAccessTo(
					authorizationRequest, t);
			t.addFine("hasDocumentFeedXdr response:\n" + response);
			return response;
		}
	};

	/**
	 * Checks DocumentFeed with action addendum, feeding setHasDocumentFeedAddendum in the
	 * aggregate.
	 */
	public SpiritAuthorizationResponse hasDocumentFeedAddendum(
			SpiritEhrAuthorizationRequest request, Transaction t)
			throws EhrException {
		return hasDocumentFeedAddendum.execBase(request, t);
	}

	private SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritEhrAuthorizationRequest> hasDocumentFeedAddendum = new SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritEhrAuthorizationRequest>(
			this, "hasDocumentFeedAddendum") {
		@Override
		protected SpiritAuthorizationResponse exec(
				SpiritEhrAuthorizationRequest request, Transaction t)
				throws EhrException {
			t.addFine("hasDocumentFeedAddendum request:\n" + request);
			PolicyRequestClientDto policyRequest = new PolicyRequestClientDto();
			policyRequest.setResource("DocumentFeed");
			policyRequest.setAction("addendum");
			policyRequest.setEnvironment(getEnvironment(request));
			SpiritAuthorizationRequest authorizationRequest = new SpiritAuthorizationRequest(
					request.getUser(), APPLICATION, request.getUser()
							.getLoginRole(), policyRequest);
			SpiritAuthorizationResponse response = hasAccessTo(
					authorizationRequest, t);
			t.addFine("hasDocumentFeedAddendum response:\n" + response);
			return response;
		}
	};

	/**
	 * Checks DocumentFeed with action replacement, feeding setHasDocumentFeedReplacement.
	 */
	public SpiritAuthorizationResponse hasDocumentFeedReplacement(
			SpiritEhrAuthorizationRequest request, Transaction t)
			throws EhrException {
		return hasDocumentFeedReplacement.execBase(request, t);
	}

	private SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritEhrAuthorizationRequest> hasDocumentFeedReplacement = new SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritEhrAuthorizationRequest>(
			this, "hasDocumentFeedReplacement") {
		@Override
		protected SpiritAuthorizationResponse exec(
				SpiritEhrAuthorizationRequest request, Transaction t)
				throws EhrException {
			t.addFine("hasDocumentFeedReplacement request:\n" + request);
			PolicyRequestClientDto policyRequest = new PolicyRequestClientDto();
			policyRequest.setResource("DocumentFeed");
			policyRequest.setAction("replacement");
			policyRequest.setEnvironment(getEnvironment(request));
			SpiritAuthorizationRequest authorizationRequest = new SpiritAuthorizationRequest(
					request.getUser(), APPLICATION, request.getUser()
							.getLoginRole(), policyRequest);
			SpiritAuthorizationResponse response = hasAccessTo(
					authorizationRequest, t);
			t.addFine("hasDocumentFeedReplacement response:\n" + response);
			return response;
		}
	};

	/**
	 * Checks DocumentFeed with action transform. The aggregate calls it between the replacement
	 * and storno checks.
	 */
	public SpiritAuthorizationResponse hasDocumentFeedTransform(
			SpiritEhrAuthorizationRequest request, Transaction t)
			throws EhrException {
		return hasDocumentFeedTransform.execBase(request, t);
	}

	private SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritEhrAuthorizationRequest> hasDocumentFeedTransform = new SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritEhrAuthorizationRequest>(
			this, "hasDocumentFeedTransform") {
		@Override
		protected SpiritAuthorizationResponse exec(
				SpiritEhrAuthorizationRequest request, Transaction t)
				throws EhrException {
			t.addFine("hasDocumentFeedTransform request:\n" + request);
			PolicyRequestClientDto policyRequest = new PolicyRequestClientDto();
			policyRequest.setResource("DocumentFeed");
			policyRequest.setAction("transform");
			policyRequest.setEnvironment(getEnvironment(request));
			SpiritAuthorizationRequest authorizationRequest = new SpiritAuthorizationRequest(
					request.getUser(), APPLICATION, request.getUser()
							.getLoginRole(), policyRequest);
			SpiritAuthorizationResponse response = hasAccessTo(
					authorizationRequest, t);
			t.addFine("hasDocumentFeedTransform response:\n" + response);
			return response;
		}
	};

	/**
	 * Checks DocumentFeed with action storno, feeding setHasDocumentFeedStorno.
	 */
	public SpiritAuthorizationResponse hasDocumentFeedStorno(
			SpiritEhrAuthorizationRequest request, Transaction t)
			throws EhrException {
		return hasDocumentFeedStorno.execBase(request, t);
	}

	private SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritEhrAuthorizationRequest> hasDocumentFeedStorno = new SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritEhrAuthorizationRequest>(
			this, "hasDocumentFeedStorno") {
		@Override
		protected SpiritAuthorizationResponse exec(
				SpiritEhrAuthorizationRequest request, Transaction t)
				throws EhrException {
			t.addFine("hasDocumentFeedStorno request:\n" + request);
			PolicyRequestClientDto policyRequest = new PolicyRequestClientDto();
			policyRequest.setResource("DocumentFeed");
			policyRequest.setAction("storno");
			policyRequest.setEnvironment(getEnvironment(request));
			SpiritAuthorizationRequest authorizationRequest = new SpiritAuthorizationRequest(
					request.getUser(), APPLICATION, request.getUser()
							.getLoginRole(), policyRequest);
			SpiritAuthorizationResponse response = hasAccessTo(
					authorizationRequest, t);
			t.addFine("hasDocumentFeedStorno response:\n" + response);
			return response;
		}
	};

	/**
	 * Uses its own DocumentTree resource with action visibility. It is not part of the aggregate
	 * response and must be called on its own.
	 */
	public SpiritAuthorizationResponse hasDocumentTreeVisibility(
			SpiritEhrAuthorizationRequest request, Transaction t)
			throws EhrException {
		return hasDocumentTreeVisibility.execBase(request, t);
	}

	private SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritEhrAuthorizationRequest> hasDocumentTreeVisibility = new SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritEhrAuthorizationRequest>(
			this, "hasDocumentTreeVisibility") {
		@Override
		protected SpiritAuthorizationResponse exec(
				SpiritEhrAuthorizationRequest request, Transaction t)
				throws EhrException {
			t.addFine("hasDocumentTreeVisibility request:\n" + request);
			PolicyRequestClientDto policyRequest = new PolicyRequestClientDto();
			// The request's document type and confidentiality codes still travel in the
			// environment here, as they do for every other check.
			policyRequest.setResource("DocumentTree");
			policyRequest.setAction("visibility");
			policyRequest.setEnvironment(getEnvironment(request));
			SpiritAuthorizationRequest authorizationRequest = new SpiritAuthorizationRequest(
					request.getUser(), APPLICATION, request.getUser()
							.getLoginRole(), policyRequest);
			SpiritAuthorizationResponse response = hasAccessTo(
					authorizationRequest, t);
			t.addFine("hasDocumentTreeVisibility response:\n" + response);
			return response;
		}
	};

	/**
	 * Checks DocumentRetrieve with action access. The aggregate stores the result under
	 * setHasDocumentRetrieve, without the Access suffix.
	 */
	public SpiritAuthorizationResponse hasDocumentRetrieveAccess(
			SpiritEhrAuthorizationRequest request, Transaction t)
			throws EhrException {
		return hasDocumentRetrieveAccess.execBase(request, t);
	}

	private SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritEhrAuthorizationRequest> hasDocumentRetrieveAccess = new SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritEhrAuthorizationRequest>(
			this, "hasDocumentRetrieveAccess") {
		@Override
		protected SpiritAuthorizationResponse exec(
				SpiritEhrAuthorizationRequest request, Transaction t)
				throws EhrException {
			t.addFine("hasDocumentRetrieveAccess request:\n" + request);
			PolicyRequestClientDto policyRequest = new PolicyRequestClientDto();
			policyRequest.setResource("DocumentRetrieve");
			policyRequest.setAction("access");
			policyRequest.setEnvironment(getEnvironment(request));
			SpiritAuthorizationRequest authorizationRequest = new SpiritAuthorizationRequest(
					request.getUser(), APPLICATION, request.getUser()
							.getLoginRole(), policyRequest);
			SpiritAuthorizationResponse response = hasAccessTo(
					authorizationRequest, t);
			t.addFine("hasDocumentRetrieveAccess response:\n" + response);
			return response;
		}
	};

	/**
	 * Checks the Gui resource with action configuration:access. It is the first check the
	 * aggregate runs.
	 */
	public SpiritAuthorizationResponse hasConfigurationGui(
			SpiritEhrAuthorizationRequest request, Transaction t)
			throws EhrException {
		return hasConfigurationGui.execBase(request, t);
	}

	private SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritEhrAuthorizationRequest> hasConfigurationGui = new SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritEhrAuthorizationRequest>(
			this, "hasConfigurationGui") {
		@Override
		protected SpiritAuthorizationResponse exec(
				SpiritEhrAuthorizationRequest request, Transaction t)
				throws EhrException {
			t.addFine("hasConfigurationGui request:\n" + request);
			PolicyRequestClientDto policyRequest = new PolicyRequestClientDto();
			policyRequest.setResource("Gui");
			// The colon-qualified action is set as one single string; nothing in this class splits
			// it.
			policyRequest.setAction("configuration:access");
			policyRequest.setEnvironment(getEnvironment(request));
			SpiritAuthorizationRequest authorizationRequest = new SpiritAuthorizationRequest(
					request.getUser(), APPLICATION, request.getUser()
							.getLoginRole(), policyRequest);
			SpiritAuthorizationResponse response = hasAccessTo(
					authorizationRequest, t);
			t.addFine("hasConfigurationGui response:\n" + response);
			return response;
		}
	};

	/**
	 * Despite the method name, this check sends resource QueryRegistry with action access.
	 */
	public SpiritAuthorizationResponse hasDocumentQuery(
			SpiritEhrAuthorizationRequest request, Transaction t)
			throws EhrException {
		return hasDocumentQuery.execBase(request, t);
	}

	private SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritEhrAuthorizationRequest> hasDocumentQuery = new SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritEhrAuthorizationRequest>(
			this, "hasDocumentQuery") {
		@Override
		protected SpiritAuthorizationResponse exec(
				SpiritEhrAuthorizationRequest request, Transaction t)
				throws EhrException {
			t.addFine("hasDocumentQuery request:\n" + request);
			PolicyRequestClientDto policyRequest = new PolicyRequestClientDto();
			policyRequest.setResource("QueryRegistry");
			policyRequest.setAction("access");
			policyRequest.setEnvironment(getEnvironment(request));
			SpiritAuthorizationRequest authorizationRequest = new SpiritAuthorizationRequest(
					request.getUser(), APPLICATION, request.getUser()
							.getLoginRole(), policyRequest);
			SpiritAuthorizationResponse response = hasAccessTo(
					authorizationRequest, t);
			t.addFine("hasDocumentQuery response:\n" + response);
			return response;
		}
	};

	/**
	 * Checks DocumentFeed with action deprecate, feeding setHasDocumentFeedDeprecate.
	 */
	public SpiritAuthorizationResponse hasDocumentFeedDeprecate(
			SpiritEhrAuthorizationRequest request, Transaction t)
			throws EhrException {
		return hasDocumentFeedDeprecate.execBase(request, t);
	}

	private SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritEhrAuthorizationRequest> hasDocumentFeedDeprecate = new SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritEhrAuthorizationRequest>(
			this, "hasDocumentFeedDeprecate") {
		@Override
		protected SpiritAuthorizationResponse exec(
				SpiritEhrAuthorizationRequest request, Transaction t)
				throws EhrException {
			t.addFine("hasDocumentFeedDeprecate request:\n" + request);
			PolicyRequestClientDto policyRequest = new PolicyRequestClientDto();
			policyRequest.setResource("DocumentFeed");
			policyRequest.setAction("deprecate");
			policyRequest.setEnvironment(getEnvironment(request));
			SpiritAuthorizationRequest authorizationRequest = new SpiritAuthorizationRequest(
					request.getUser(), APPLICATION, request.getUser()
							.getLoginRole(), policyRequest);
			SpiritAuthorizationResponse response = hasAccessTo(
					authorizationRequest, t);
			t.addFine("hasDocumentFeedDeprecate response:\n" + response);
			return response;
		}
	};

	/**
	 * Checks DocumentFeed with action approve, feeding setHasDocumentFeedApprove.
	 */
	public SpiritAuthorizationResponse hasDocumentFeedApprove(
			SpiritEhrAuthorizationRequest request, Transaction t)
			throws EhrException {
		return hasDocumentFeedApprove.execBase(request, t);
	}

	private SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritEhrAuthorizationRequest> hasDocumentFeedApprove = new SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritEhrAuthorizationRequest>(
			this, "hasDocumentFeedApprove") {
		@Override
		protected SpiritAuthorizationResponse exec(
				SpiritEhrAuthorizationRequest request, Transaction t)
				throws EhrException {
			t.addFine("hasDocumentFeedApprove request:\n" + request);
			PolicyRequestClientDto policyRequest = new PolicyRequestClientDto();
			policyRequest.setResource("DocumentFeed");
			policyRequest.setAction("approve");
			policyRequest.setEnvironment(getEnvironment(request));
			SpiritAuthorizationRequest authorizationRequest = new SpiritAuthorizationRequest(
					request.getUser(), APPLICATION, request.getUser()
							.getLoginRole(), policyRequest);
			SpiritAuthorizationResponse response = hasAccessTo(
					authorizationRequest, t);
			t.addFine("hasDocumentFeedApprove response:\n" + response);
			return response;
		}
	};

	/**
	 * Export and import share the DocumentExchange resource and are told apart only by the action
	 * string, export here and import in the next check.
	 */
	public SpiritAuthorizationResponse hasDocumentExport(
			SpiritEhrAuthorizationRequest request, Transaction t)
			throws EhrException {
		return hasDocumentExport.execBase(request, t);
	}

	private SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritEhrAuthorizationRequest> hasDocumentExport = new SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritEhrAuthorizationRequest>(
			this, "hasDocumentExport") {
		@Override
		protected SpiritAuthorizationResponse exec(
				SpiritEhrAuthorizationRequest request, Transaction t)
				throws EhrException {
			t.addFine("hasDocumentExport request:\n" + request);
			PolicyRequestClientDto policyRequest = new PolicyRequestClientDto();
			policyRequest.setResource("DocumentExchange");
			policyRequest.setAction("export");
			policyRequest.setEnvironment(getEnvironment(request));
			SpiritAuthorizationRequest authorizationRequest = new SpiritAuthorizationRequest(
					request.getUser(), APPLICATION, request.getUser()
							.getLoginRole(), policyRequest);
			SpiritAuthorizationResponse response = hasAccessTo(
					authorizationRequest, t);
			t.addFine("hasDocumentExport response:\n" + response);
			return response;
		}
	};

	/**
	 * Checks DocumentExchange with action import, feeding setHasDocumentImport.
	 */
	public SpiritAuthorizationResponse hasDocumentImport(
			SpiritEhrAuthorizationRequest request, Transaction t)
			throws EhrException {
		return hasDocumentImport.execBase(request, t);
	}

	private SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritEhrAuthorizationRequest> hasDocumentImport = new SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritEhrAuthorizationRequest>(
			this, "hasDocumentImport") {
		@Override
		protected SpiritAuthorizationResponse exec(
				SpiritEhrAuthorizationRequest request, Transaction t)
				throws EhrException {
			t.addFine("hasDocumentImport request:\n" + request);
			PolicyRequestClientDto policyRequest = new PolicyRequestClientDto();
			policyRequest.setResource("DocumentExchange");
			policyRequest.setAction("import");
			policyRequest.setEnvironment(getEnvironment(request));
			SpiritAuthorizationRequest authorizationRequest = new SpiritAuthorizationRequest(
					request.getUser(), APPLICATION, request.getUser()
							.getLoginRole(), policyRequest);
			SpiritAuthorizationResponse response = hasAccessTo(
					authorizationRequest, t);
			t.addFine("hasDocumentImport response:\n" + response);
			return response;
		}
	};

	/**
	 * Checks DocumentPrint with action print, feeding setHasDocumentPrint.
	 */
	public SpiritAuthorizationResponse hasDocumentPrint(
			SpiritEhrAuthorizationRequest request, Transaction t)
			throws EhrException {
		return hasDocumentPrint.execBase(request, t);
	}

	private SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritEhrAuthorizationRequest> hasDocumentPrint = new SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritEhrAuthorizationRequest>(
			this, "hasDocumentPrint") {
		@Override
		protected SpiritAuthorizationResponse exec(
				SpiritEhrAuthorizationRequest request, Transaction t)
				throws EhrException {
			t.addFine("hasDocumentPrint request:\n" + request);
			PolicyRequestClientDto policyRequest = new PolicyRequestClientDto();
			policyRequest.setResource("DocumentPrint");
			policyRequest.setAction("print");
			policyRequest.setEnvironment(getEnvironment(request));
			SpiritAuthorizationRequest authorizationRequest = new SpiritAuthorizationRequest(
					request.getUser(), APPLICATION, request.getUser()
							.getLoginRole(), policyRequest);
			SpiritAuthorizationResponse response = hasAccessTo(
					authorizationRequest, t);
			t.addFine("hasDocumentPrint response:\n" + response);
			return response;
		}
	};

	/**
	 * Checks PatientDemographicsQuery with action access, feeding setHasPatientQuery.
	 */
	public SpiritAuthorizationResponse hasPatientQuery(
			SpiritEhrAuthorizationRequest request, Transaction t)
			throws EhrException {
		return hasPatientQuery.execBase(request, t);
	}

	private SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritEhrAuthorizationRequest> hasPatientQuery = new SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritEhrAuthorizationRequest>(
			this, "hasPatientQuery") {
		@Override
		protected SpiritAuthorizationResponse exec(
				SpiritEhrAuthorizationRequest request, Transaction t)
				throws EhrException {
			t.addFine("hasPatientQuery request:\n" + request);
			PolicyRequestClientDto policyRequest = new PolicyRequestClientDto();
			policyRequest.setResource("PatientDemographicsQuery");
			policyRequest.setAction("access");
			policyRequest.setEnvironment(getEnvironment(request));
			SpiritAuthorizationRequest authorizationRequest = new SpiritAuthorizationRequest(
					request.getUser(), APPLICATION, request.getUser()
							.getLoginRole(), policyRequest);
			SpiritAuthorizationResponse response = hasAccessTo(
					authorizationRequest, t);
			t.addFine("hasPatientQuery response:\n" + response);
			return response;
		}
	};

	/**
	 * The remote variant uses a separate resource name, PatientDemographicsQueryRemote, with the
	 * same access action, rather than a different action on the local resource.
	 */
	public SpiritAuthorizationResponse hasPatientQueryRemote(
			SpiritEhrAuthorizationRequest request, Transaction t)
			throws EhrException {
		return hasPatientQueryRemote.execBase(request, t);
	}

	private SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritEhrAuthorizationRequest> hasPatientQueryRemote = new SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritEhrAuthorizationRequest>(
			this, "hasPatientQueryRemote") {
		@Override
		protected SpiritAuthorizationResponse exec(
				SpiritEhrAuthorizationRequest request, Transaction t)
				throws EhrException {
			t.addFine("hasPatientQueryRemote request:\n" + request);
			PolicyRequestClientDto policyRequest = new PolicyRequestClientDto();
			policyRequest.setResource("PatientDemographicsQueryRemote");
			policyRequest.setAction("access");
			policyRequest.setEnvironment(getEnvironment(request));
			SpiritAuthorizationRequest authorizationRequest = new SpiritAuthorizationRequest(
					request.getUser(), APPLICATION, request.getUser()
							.getLoginRole(), policyRequest);
			SpiritAuthorizationResponse response = hasAccessTo(
					authorizationRequest, t);
			t.addFine("hasPatientQueryRemote response:\n" + response);
			return response;
		}
	};

	/**
	 * Checks PatientIdentityFeed with action insert. Like merge and update, it is part of the
	 * aggregate.
	 */
	public SpiritAuthorizationResponse hasPatientIdentityFeedInsert(
			SpiritEhrAuthorizationRequest request, Transaction t)
			throws EhrException {
		return hasPatientIdentityFeedInsert.execBase(request, t);
	}

	private SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritEhrAuthorizationRequest> hasPatientIdentityFeedInsert = new SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritEhrAuthorizationRequest>(
			this, "hasPatientIdentityFeedInsert") {
		@Override
		protected SpiritAuthorizationResponse exec(
				SpiritEhrAuthorizationRequest request, Transaction t)
				throws EhrException {
			t.addFine("hasPatientIdentityFeedInsert request:\n" + request);
			PolicyRequestClientDto policyRequest = new PolicyRequestClientDto();
			policyRequest.setResource("PatientIdentityFeed");
			policyRequest.setAction("insert");
			policyRequest.setEnvironment(getEnvironment(request));
			SpiritAuthorizationRequest authorizationRequest = new SpiritAuthorizationRequest(
					request.getUser(), APPLICATION, request.getUser()
							.getLoginRole(), policyRequest);
			SpiritAuthorizationResponse response = hasAccessTo(
					authorizationRequest, t);
			t.addFine("hasPatientIdentityFeedInsert response:\n" + response);
			return response;
		}
	};

	/**
	 * Checks PatientIdentityFeed with action merge, feeding setHasPatientIdentityFeedMerge.
	 */
	public SpiritAuthorizationResponse hasPatientIdentityFeedMerge(
			SpiritEhrAuthorizationRequest request, Transaction t)
			throws EhrException {
		return hasPatientIdentityFeedMerge.execBase(request, t);
	}

	private SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritEhrAuthorizationRequest> hasPatientIdentityFeedMerge = new SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritEhrAuthorizationRequest>(
			this, "hasPatientIdentityFeedMerge") {
		@Override
		protected SpiritAuthorizationResponse exec(
				SpiritEhrAuthorizationRequest request, Transaction t)
				throws EhrException {
			t.addFine("hasPatientIdentityFeedMerge request:\n" + request);
			PolicyRequestClientDto policyRequest = new PolicyRequestClientDto();
			policyRequest.setResource("PatientIdentityFeed");
			policyRequest.setAction("merge");
			policyRequest.setEnvironment(getEnvironment(request));
			SpiritAuthorizationRequest authorizationRequest = new SpiritAuthorizationRequest(
					request.getUser(), APPLICATION, request.getUser()
							.getLoginRole(), policyRequest);
			SpiritAuthorizationResponse response = hasAccessTo(
					authorizationRequest, t);
			t.addFine("hasPatientIdentityFeedMerge response:\n" + response);
			return response;
		}
	};

	/**
	 * Checks PatientIdentityFeed with action link. The aggregate does not call it, so its answer
	 * is available only through this method.
	 */
	public SpiritAuthorizationResponse hasPatientIdentityFeedLink(
			SpiritEhrAuthorizationRequest request, Transaction t)
			throws EhrException {
		return hasPatientIdentityFeedLink.execBase(request, t);
	}

	private SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritEhrAuthorizationRequest> hasPatientIdentityFeedLink = new SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritEhrAuthorizationRequest>(
			this, "hasPatientIdentityFeedLink") {
		@Override
		protected SpiritAuthorizationResponse exec(
				SpiritEhrAuthorizationRequest request, Transaction t)
				throws EhrException {
			t.addFine("hasPatientIdentityFeedLink request:\n" + request);
			PolicyRequestClientDto policyRequest = new PolicyRequestClientDto();
			policyRequest.setResource("PatientIdentityFeed");
			policyRequest.setAction("link");
			policyRequest.setEnvironment(getEnvironment(request));
			SpiritAuthorizationRequest authorizationRequest = new SpiritAuthorizationRequest(
					request.getUser(), APPLICATION, request.getUser()
							.getLoginRole(), policyRequest);
			SpiritAuthorizationResponse response = hasAccessTo(
					authorizationRequest, t);
			t.addFine("hasPatientIdentityFeedLink response:\n" + response);
			return response;
		}
	};

	/**
	 * Checks PatientIdentityFeed with action update, feeding setHasPatientIdentityFeedUpdate.
	 */
	public SpiritAuthorizationResponse hasPatientIdentityFeedUpdate(
			SpiritEhrAuthorizationRequest request, Transaction t)
			throws EhrException {
		return hasPatientIdentityFeedUpdate.execBase(request, t);
	}

	private SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritEhrAuthorizationRequest> hasPatientIdentityFeedUpdate = new SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritEhrAuthorizationRequest>(
			this, "hasPatientIdentityFeedUpdate") {
		@Override
		protected SpiritAuthorizationResponse exec(
				SpiritEhrAuthorizationRequest request, Transaction t)
				throws EhrException {
			t.addFine("hasPatientIdentityFeedUpdate request:\n" + request);
			PolicyRequestClientDto policyRequest = new PolicyRequestClientDto();
			policyRequest.setResource("PatientIdentityFeed");
			policyRequest.setAction("update");
			policyRequest.setEnvironment(getEnvironment(request));
			SpiritAuthorizationRequest authorizationRequest = new SpiritAuthorizationRequest(
					request.getUser(), APPLICATION, request.getUser()
							.getLoginRole(), policyRequest);
			SpiritAuthorizationResponse response = hasAccessTo(
					authorizationRequest, t);
			t.addFine("hasPatientIdentityFeedUpdate response:\n" + response);
			return response;
		}
	};

	/**
	 * Checks PatientIdentityFeed with action setdeathdate. It is not part of the aggregate
	 * response.
	 */
	public SpiritAuthorizationResponse hasPatientIdentityFeedDeath(
			SpiritEhrAuthorizationRequest request, Transaction t)
			throws EhrException {
		return hasPatientIdentityFeedDeath.execBase(request, t);
	}

	private SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritEhrAuthorizationRequest> hasPatientIdentityFeedDeath = new SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritEhrAuthorizationRequest>(
			this, "hasPatientIdentityFeedDeath") {
		@Override
		protected SpiritAuthorizationResponse exec(
				SpiritEhrAuthorizationRequest request, Transaction t)
				throws EhrException {
			t.addFine("hasPatientIdentityFeedDeath request:\n" + request);
			PolicyRequestClientDto policyRequest = new PolicyRequestClientDto();
			policyRequest.setResource("PatientIdentityFeed");
			policyRequest.setAction("setdeathdate");
			policyRequest.setEnvironment(getEnvironment(request));
			SpiritAuthorizationRequest authorizationRequest = new SpiritAuthorizationRequest(
					request.getUser(), APPLICATION, request.getUser()
							.getLoginRole(), policyRequest);
			SpiritAuthorizationResponse response = hasAccessTo(
					authorizationRequest, t);
			t.addFine("hasPatientIdentityFeedDeath response:\n" + response);
			return response;
		}
	};

	/**
	 * Combines two lookups into one answer. The aggregate stores the combined value under
	 * setHasDoublettenManagement.
	 */
	public SpiritAuthorizationResponse hasDoublettenManagement(
			SpiritEhrAuthorizationRequest request, Transaction t)
			throws EhrException {
		return hasDoublettenManagement.execBase(request, t);
	}

	private SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritEhrAuthorizationRequest> hasDoublettenManagement = new SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritEhrAuthorizationRequest>(
			this, "hasDoublettenManagement") {
		@Override
		protected SpiritAuthorizationResponse exec(
				SpiritEhrAuthorizationRequest request, Transaction t)
				throws EhrException {
			t.addFine("hasDoublettenManagement request:\n" + request);
			// Two independent policy requests are built, one per action. Both lookups run every
			// time, even when the first already allows access, because the OR is evaluated only
			// after both calls return.
			PolicyRequestClientDto policyRequest1 = new PolicyRequestClientDto();
			policyRequest1.setResource("DoublettenManagement");
			policyRequest1.setAction("access_detail");
			// getEnvironment is called separately for each of the two requests, producing two
			// equal but distinct lists.
			policyRequest1.setEnvironment(getEnvironment(request));
			SpiritAuthorizationRequest authorizationRequest1 = new SpiritAuthorizationRequest(
					request.getUser(), APPLICATION, request.getUser()
							.getLoginRole(), policyRequest1);
			SpiritAuthorizationResponse response1 = hasAccessTo(
					authorizationRequest1, t);

			PolicyRequestClientDto policyRequest2 = new PolicyRequestClientDto();
			policyRequest2.setResource("DoublettenManagement");
			policyRequest2.setAction("access_overview");
			policyRequest2.setEnvironment(getEnvironment(request));
			SpiritAuthorizationRequest authorizationRequest2 = new SpiritAuthorizationRequest(
					request.getUser(), APPLICATION, request.getUser()
							.getLoginRole(), policyRequest2);
			SpiritAuthorizationResponse response2 = hasAccessTo(
					authorizationRequest2, t);
			// Example: access_detail denied and access_overview allowed gives false || true =
			// true. Only the two isAllowed values reach the new response, and that new object is
			// what gets logged and returned.
			SpiritAuthorizationResponse response = new SpiritAuthorizationResponse(
					response1.isAllowed() || response2.isAllowed());
			t.addFine("hasDoublettenManagement response:\n" + response);
			return response;
		}
	};

	/**
	 * Checks DoublettenManagement with action declare-different, independently of the two access
	 * actions used above.
	 */
	public SpiritAuthorizationResponse hasDoublettenManagementDeclareDifferent(
			SpiritEhrAuthorizationRequest request, Transaction t)
			throws EhrException {
		return hasDoublettenManagementDeclareDifferent.execBase(request, t);
	}

	private SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritEhrAuthorizationRequest> hasDoublettenManagementDeclareDifferent = new SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritEhrAuthorizationRequest>(
			this, "hasDoublettenManagementDeclareDifferent") {
		@Override
		protected SpiritAuthorizationResponse exec(
				SpiritEhrAuthorizationRequest request, Transaction t)
				throws EhrException {
			t.addFine("hasDoublettenManagementDeclareDifferent request:\n"
					+ request);
			PolicyRequestClientDto policyRequest = new PolicyRequestClientDto();
			policyRequest.setResource("DoublettenManagement");
			policyRequest.setAction("declare-different");
			policyRequest.setEnvironment(getEnvironment(request));
			SpiritAuthorizationRequest authorizationRequest = new SpiritAuthorizationRequest(
					request.getUser(), APPLICATION, request.getUser()
							.getLoginRole(), policyRequest);
			SpiritAuthorizationResponse response = hasAccessTo(
					authorizationRequest, t);
			t.addFine("hasDoublettenManagementDeclareDifferent response:\n"
					+ response);
			return response;
		}
	};

	/**
	 * Checks DoublettenManagement with action undeclare-different, feeding
	 * setHasDoublettenManagementUndeclareDifferent.
	 */
	public SpiritAuthorizationResponse hasDoublettenManagementUndeclareDifferent(
			SpiritEhrAuthorizationRequest request, Transaction t)
			throws EhrException {
		return hasDoublettenManagementUndeclareDifferent.execBase(request, t);
	}

	private SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritEhrAuthorizationRequest> hasDoublettenManagementUndeclareDifferent = new SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritEhrAuthorizationRequest>(
			this, "hasDoublettenManagementUndeclareDifferent") {
		@Override
		protected SpiritAuthorizationResponse exec(
				SpiritEhrAuthorizationRequest request, Transaction t)
				throws EhrException {
			t.addFine("hasDoublettenManagementUndeclareDifferent request:\n"
					+ request);
			PolicyRequestClientDto policyRequest = new PolicyRequestClientDto();
			policyRequest.setResource("DoublettenManagement");
			policyRequest.setAction("undeclare-different");
			policyRequest.setEnvironment(getEnvironment(request));
			SpiritAuthorizationRequest authorizationRequest = new SpiritAuthorizationRequest(
					request.getUser(), APPLICATION, request.getUser()
							.getLoginRole(), policyRequest);
			SpiritAuthorizationResponse response = hasAccessTo(
					authorizationRequest, t);

			t.addFine("hasDoublettenManagementUndeclareDifferent response:\n"
					+ response);
			return response;
		}
	};

	/**
	 * Checks AuditReport with action patient:access, feeding setHasPatientAuditReport.
	 */
	public SpiritAuthorizationResponse hasPatientAuditReport(
			SpiritEhrAuthorizationRequest request, Transaction t)
			throws EhrException {
		return hasPatientAuditReport.execBase(request, t);
	}

	private SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritEhrAuthorizationRequest> hasPatientAuditReport = new SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritEhrAuthorizationRequest>(
			this, "hasPatientAuditReport") {
		@Override
		protected SpiritAuthorizationResponse exec(
				SpiritEhrAuthorizationRequest request, Transaction t)
				throws EhrException {
			t.addFine("hasPatientAuditReport request:\n" + request);
			PolicyRequestClientDto policyRequest = new PolicyRequestClientDto();
			policyRequest.setResource("AuditReport");
			policyRequest.setAction("patient:access");
			policyRequest.setEnvironment(getEnvironment(request));
			SpiritAuthorizationRequest authorizationRequest = new SpiritAuthorizationRequest(
					request.getUser(), APPLICATION, request.getUser()
							.getLoginRole(), policyRequest);
			SpiritAuthorizationResponse response = hasAccessTo(
					authorizationRequest, t);

			t.addFine("hasPatientAuditReport response:\n" + response);

			return response;
		}
	};

	/**
	 * Checks PatientConsent with action query, feeding setHasPatientConsentQuery.
	 */
	public SpiritAuthorizationResponse hasPatientConsentQuery(
			SpiritEhrAuthorizationRequest request, Transaction t)
			throws EhrException {
		return hasPatientConsentQuery.execBase(request, t);
	}

	private SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritEhrAuthorizationRequest> hasPatientConsentQuery = new SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritEhrAuthorizationRequest>(
			this, "hasPatientConsentQuery") {
		@Override
		protected SpiritAuthorizationResponse exec(
				SpiritEhrAuthorizationRequest request, Transaction t)
				throws EhrException {
			t.addFine("hasPatientConsentQuery request:\n" + request);
			PolicyRequestClientDto policyRequest = new PolicyRequestClientDto();
			policyRequest.setResource("PatientConsent");
			policyRequest.setAction("query");
			policyRequest.setEnvironment(getEnvironment(request));
			SpiritAuthorizationRequest authorizationRequest = new SpiritAuthorizationRequest(
					request.getUser(), APPLICATION, request.getUser()
							.getLoginRole(), policyRequest);
			SpiritAuthorizationResponse response = hasAccessTo(
					authorizationRequest, t);

			t.addFine("hasPatientConsentQuery response:\n" + response);

			return response;
		}
	};

	/**
	 * Checks PatientConsent with action edit. Query and edit share the resource, so they differ
	 * only in the action string.
	 */
	public SpiritAuthorizationResponse hasPatientConsentEdit(
			SpiritEhrAuthorizationRequest request, Transaction t)
			throws EhrException {
		return hasPatientConsentEdit.execBase(request, t);
	}

	private SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritEhrAuthorizationRequest> hasPatientConsentEdit = new SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritEhrAuthorizationRequest>(
			this, "hasPatientConsentEdit") {
		@Override
		protected SpiritAuthorizationResponse exec(
				SpiritEhrAuthorizationRequest request, Transaction t)
				throws EhrException {
			t.addFine("hasPatientConsentEdit request:\n" + request);
			PolicyRequestClientDto policyRequest = new PolicyRequestClientDto();
			policyRequest.setResource("PatientConsent");
			policyRequest.setAction("edit");
			policyRequest.setEnvironment(getEnvironment(request));
			SpiritAuthorizationRequest authorizationRequest = new SpiritAuthorizationRequest(
					request.getUser(), APPLICATION, request.getUser()
							.getLoginRole(), policyRequest);
			SpiritAuthorizationResponse response = hasAccessTo(
					authorizationRequest, t);

			t.addFine("hasPatientConsentEdit response:\n" + response);

			return response;
		}
	};

	/**
	 * Builds the policy environment from the request attributes; returns null
	 * when no attribute is set.
	 */
	private ArrayList<PolicyEnvironmentClientDto> getEnvironment(
			SpiritEhrAuthorizationRequest request) {

		// Entries are appended in a fixed order: organisations, practice setting, document type,
		// confidentiality codes, then report type.
		ArrayList<PolicyEnvironmentClientDto> environments = new ArrayList<PolicyEnvironmentClientDto>();

		// Multi-valued attributes add one entry per element, all under the same uri. The elements
		// themselves are added as they are, with no null or length test, unlike the single-valued
		// fields below.
		if (request.getOrganizations() != null) {
			for (String organizationOID : request.getOrganizations()) {
				PolicyEnvironmentClientDto environment = new PolicyEnvironmentClientDto();
				environment.setUri("organisation");
				environment.setValue(organizationOID);
				environments.add(environment);
			}
		}

		// Single-valued attributes are skipped when null or of length zero, so an empty string
		// never produces an entry.
		if (request.getPracticeSetting() != null
				&& request.getPracticeSetting().length() != 0) {
			PolicyEnvironmentClientDto environment = new PolicyEnvironmentClientDto();
			environment.setUri("practice");
			environment.setValue(request.getPracticeSetting());
			environments.add(environment);
		}

		if (request.getDocumentType() != null
				&& request.getDocumentType().length() != 0) {
			PolicyEnvironmentClientDto environment = new PolicyEnvironmentClientDto();
			environment.setUri("documenttype");
			environment.setValue(request.getDocumentType());
			environments.add(environment);
		}

		// Each confidentiality code becomes its own entry with uri confidentiality, in the order
		// the request's collection yields them.
		if (request.getConfidentialityCode() != null) {
			for (String confidentiality : request.getConfidentialityCode()) {
				PolicyEnvironmentClientDto environment = new PolicyEnvironmentClientDto();
				environment.setUri("confidentiality");
				environment.setValue(confidentiality);
				environments.add(environment);
			}
		}

		// The report type follows the same null-or-empty rule as practice setting and document
		// type.
		if (request.getReportType() != null
				&& request.getReportType().length() != 0) {
			PolicyEnvironmentClientDto environment = new PolicyEnvironmentClientDto();
			environment.setUri("reporttype");
			environment.setValue(request.getReportType());
			environments.add(environment);
		}
		// Example: organisations A and B, an empty practice setting, document type X and every
		// other attribute null give three entries: organisation A, organisation B, documenttype X.
		// When every list is null and every string is null or empty, the list stays empty and null
		// is returned instead.
		if (environments.size() == 0) {
			return null;
		} else
			return environments;

	}

}
