/*
 * Exposes the user-management operations as a session-bound plugin. Each operation forwards its
 * request unchanged to a handler that is looked up by name on every call, and returns that
 * handler's result. Any EhrException from the lookup or the handler passes straight through. The
 * class keeps no fields of its own, and its name comes from the creator's constant, so the plugin,
 * creator and configuration all report the same name.
 */
package com.lanbelor.user.plugin;

import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.user.plugin.access.SelneRioAccess;
import com.lanbelor.user.plugin.handler.SelneRioHandler;
import com.lanbelor.user.plugin.request.SpiritThemeLanguageRequest;
import com.lanbelor.user.plugin.request.SpiritUserRequest;
import com.lanbelor.user.plugin.response.SpiritUserMultiResponse;
import com.lanbelor.user.plugin.response.SpiritUserResponse;

final class SelneRio extends
		EhrBasePlugin<SelneRioConfiguration> implements
		SelneRioAccess
{
	/**
	 * Only code in this package can build the plugin, because both the class and its constructor
	 * are package-private; the creator is the path used here.
	 */
	SelneRio(EhrSessionBase session) throws Exception {
		super(null, session);
	}

	/**
	 * Returns the creator's shared constant rather than a literal of its own, so renaming the
	 * plugin happens in one place.
	 */
	public String getPluginName() {
		return SelneRioCreator.PLUGIN_NAME;
	}

	public String getPluginVendor() {
		return "Tiani-Spirit";
	}

	public String getPluginVersion()
	{
	    return "1.0";
	}

	/**
	 * This and every method below add no checks of their own, so null or invalid requests are
	 * handled, or not, by the handler alone.
	 */
	@Override
	public SpiritUserResponse saveUser(SpiritUserRequest request) throws EhrException {
		return getPluginHandler().saveUser(request);
	}

	@Override
	public SpiritUserResponse changePassword(SpiritUserRequest requestModification) throws EhrException {
	    return getPluginHandler().changePassword(requestModification);
	}

	@Override
	public void removeUser(SpiritUserRequest request) throws EhrException {
		getPluginHandler().removeUser(request);
	}

	@Override
	public SpiritUserMultiResponse getUserList(SpiritUserRequest request)
			throws EhrException {
		return getPluginHandler().getUserList(request);
	}
	
	@Override
	public SpiritUserMultiResponse getUsersRelatedToOrganization(SpiritUserRequest request) throws EhrException {
		return getPluginHandler().getUsersRelatedToOrganization(request);
	}
	
	@Override
    public SpiritUserMultiResponse getRolesRelatedToOrganization(SpiritUserRequest request) throws EhrException {
        return getPluginHandler().getRolesRelatedToOrganization(request);
    }

    @Override
	public SpiritUserResponse getUserForUid(SpiritUserRequest request)
			throws EhrException {
		return getPluginHandler().getUserForUid(request);
	}

    @Override
    public SpiritUserResponse getUserForDN(SpiritUserRequest request)
            throws EhrException {
        return getPluginHandler().getUserForDN(request);
    }

    @Override
    public void setUserThemeAndLanguage(SpiritThemeLanguageRequest request)
            throws EhrException
    {
        getPluginHandler().setUserThemeAndLanguage(request);
    }

	/**
	 * The handler is fetched afresh on each call rather than cached. If whatever is registered
	 * under this key is not a SelneRioHandler, the cast throws ClassCastException instead of
	 * EhrException.
	 */
	private SelneRioHandler getPluginHandler()
			throws EhrException {
		return (SelneRioHandler) getHandler("SelneRioHandler");
	}
}
