/*
 * Package-private implementation of the organisation management access interface. It is built only
 * through SpiritOrganisationManagementPluginCreator in the same package. Each access method
 * forwards its request unchanged to the handler found by getPluginHandler and returns that
 * handler's result as is. The plugin itself keeps no state beyond what EhrBasePlugin holds. Any
 * EhrException from the handler lookup or the handler call reaches the caller directly.
 */
package com.lanbelor.organisation.plugin;

import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.organisation.plugin.access.SpiritOrganisationManagementPluginAccess;
import com.lanbelor.organisation.plugin.handler.SpiritOrganisationManagementPluginHandler;
import com.lanbelor.organisation.plugin.request.SpiritDomainRequest;
import com.lanbelor.organisation.plugin.request.SpiritOrganisationRequest;
import com.lanbelor.organisation.plugin.response.SpiritDomainResponse;
import com.lanbelor.organisation.plugin.response.SpiritOrganisationMultiResponse;
import com.lanbelor.organisation.plugin.response.SpiritOrganisationResponse;

/**
 * Implementation of the plugin to manage organisations.
 * 
 */
final class SpiritOrganisationManagementPlugin 
    extends EhrBasePlugin<SpiritOrganisationManagementPluginConfiguration>
    implements SpiritOrganisationManagementPluginAccess {

    /**
     * Constructor.
     * @param session
     * @throws Exception 
     */
    SpiritOrganisationManagementPlugin(EhrSessionBase session) throws Exception {
        super(null, session);
    }

    /**
     * Same string as SpiritOrganisationManagementPluginCreator.PLUGIN_NAME, which the
     * configuration is also built with.
     */
    public String getPluginName() {
		return "SpiritOrganisationManagementPlugin";
	}

	public String getPluginVendor() {
		return "Tiani-Spirit";
	}

	public String getPluginVersion() {
		return "1.0";
	}

	@Override
	public SpiritOrganisationMultiResponse getOrganisationChildList(
			final SpiritOrganisationRequest request) throws EhrException {
		
		return getPluginHandler().getOrganisationChildList(request);
	}

	@Override
	public SpiritOrganisationResponse getOrganisationForDN(
			final SpiritOrganisationRequest request) throws EhrException {

		return getPluginHandler().getOrganisationForDN(request);
	}

	@Override
	public SpiritOrganisationResponse getOrganisationForName(final SpiritOrganisationRequest request) 
			throws EhrException {
		
		return getPluginHandler().getOrganisationForName(request);
	}

	@Override
	public SpiritOrganisationMultiResponse getOrganisationList(final SpiritOrganisationRequest request) 
			throws EhrException {

		return getPluginHandler().getOrganisationList(request);
	}

	@Override
	public void removeOrganisation(final SpiritOrganisationRequest request) 
			throws EhrException {

		// Removal has no response object; failure shows only as an EhrException.
		getPluginHandler().removeOrganisation(request);
	}

	@Override
	public SpiritOrganisationResponse saveOrganisation(final SpiritOrganisationRequest request) 
			throws EhrException {
		
		return getPluginHandler().saveOrganisation(request);
	}

	@Override
	public SpiritDomainResponse addPIDomain(final SpiritDomainRequest request) 
			throws EhrException {
		
		return getPluginHandler().addPIDomain(request);
	}

    /**
     * Returns the handler for this plugin.
     * 
     * @return spirit ehr handler
     * @throws EhrException
     */
	private SpiritOrganisationManagementPluginHandler getPluginHandler() 
			throws EhrException {

        // Looked up by name on every access call. If the handler registered under this name is of
        // another type, the cast throws ClassCastException.
        return (SpiritOrganisationManagementPluginHandler) getHandler(
            "SpiritOrganisationManagementPluginHandler");
    }}
