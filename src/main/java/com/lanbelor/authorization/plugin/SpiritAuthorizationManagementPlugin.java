/*
 * Exposes role lookups as a session-bound plugin: each access method fetches the handler that the
 * base plugin returns for a fixed name and forwards the request to it unchanged. No result is
 * cached or altered here, so getModuleRoles and getRoles return whatever the handler builds. Any
 * EhrException from the lookup or from the handler reaches the caller.
 */
package com.lanbelor.authorization.plugin;

import com.lanbelor.authorization.plugin.access.SpiritAuthorizationManagementPluginAccess;
import com.lanbelor.authorization.plugin.handler.SpiritAuthorizationManagementPluginHandler;
import com.lanbelor.authorization.plugin.request.SpiritAuthorizationManagementRequest;
import com.lanbelor.authorization.plugin.response.SpiritAuthorizationManagementResponse;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;

final class SpiritAuthorizationManagementPlugin extends EhrBasePlugin<SpiritAuthorizationPluginConfiguration>
																							implements
																							SpiritAuthorizationManagementPluginAccess {

	public SpiritAuthorizationManagementPlugin(EhrSessionBase session) throws Exception {

		super(null, session);
	}

	public String getPluginName() {

		return "SpiritAuthorizationManagementPlugin";
	}

	public String getPluginVendor() {

		return null;
	}

	public String getPluginVersion() {

		return null;
	}

	@Override
	public SpiritAuthorizationManagementResponse getModuleRoles(final SpiritAuthorizationManagementRequest request) throws EhrException {

		return getAuthorizationPluginHandler().getModuleRoles(request);
	}

	@Override
	public SpiritAuthorizationManagementResponse getRoles(final SpiritAuthorizationManagementRequest request) throws EhrException {

		return getAuthorizationPluginHandler().getRoles(request);
	}

	/**
	 * Calls getHandler on every use rather than keeping the handler in a field; the cast throws
	 * ClassCastException if the name resolves to another type.
	 */
	private SpiritAuthorizationManagementPluginHandler getAuthorizationPluginHandler() throws EhrException {

		return (SpiritAuthorizationManagementPluginHandler) getHandler("SpiritAuthorizationManagementPluginHandler");
	}
}
