/*
 * Answers access checks for single and multi requests, each paired with a Transaction, by
 * forwarding them to a handler fetched by name from the base plugin. Like the management plugin,
 * it uses SpiritAuthorizationPluginConfiguration and passes the session to EhrBasePlugin in its
 * constructor. The class declares no fields of its own; decisions and any EhrException come from
 * the handler or the lookup.
 */
package com.lanbelor.authorization.plugin;

import com.lanbelor.authorization.plugin.access.SpiritAuthorizationPluginAccess;
import com.lanbelor.authorization.plugin.handler.SpiritAuthorizationPluginHandler;
import com.lanbelor.authorization.plugin.request.SpiritAuthorizationMultiRequest;
import com.lanbelor.authorization.plugin.request.SpiritAuthorizationRequest;
import com.lanbelor.authorization.plugin.response.SpiritAuthorizationMultiResponse;
import com.lanbelor.authorization.plugin.response.SpiritAuthorizationResponse;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.tmed.archive.log.transaction.Transaction;

final class SpiritAuthorizationPlugin extends EhrBasePlugin<SpiritAuthorizationPluginConfiguration>
																								implements
																								SpiritAuthorizationPluginAccess {

	public SpiritAuthorizationPlugin(EhrSessionBase session) throws Exception {

		super(null, session);
	}

	public String getPluginName() {

		return "SpiritAuthorizationPlugin";
	}

	public String getPluginVendor() {

		return null;
	}

	public String getPluginVersion() {

		return null;
	}

	@Override
	public SpiritAuthorizationResponse hasAccessTo(final SpiritAuthorizationRequest request, Transaction t) throws EhrException {

		return getAuthorizationPluginHandler().hasAccessTo(request, t);
	}

	/**
	 * The multi variant has its own request and response types, so a batch of checks reaches the
	 * handler in a single call instead of one hasAccessTo call per item.
	 */
	@Override
	public SpiritAuthorizationMultiResponse hasMultiAccessTo(final SpiritAuthorizationMultiRequest request, Transaction t)
																																												throws EhrException {

		return getAuthorizationPluginHandler().hasMultiAccessTo(request, t);
	}

	private SpiritAuthorizationPluginHandler getAuthorizationPluginHandler() throws EhrException {

		return (SpiritAuthorizationPluginHandler) getHandler("SpiritAuthorizationPluginHandler");
	}
}
