/*
 * Creator that builds SpiritOrganisationManagementPlugin for a session through the overridden
 * createPlugin. Its PLUGIN_NAME is shared with the plugin's configuration and matches the plugin's
 * name.
 */
package com.lanbelor.organisation.plugin;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
* Creator for plugin objects of class {@link SpiritOrganisationManagementPlugin}.
*/
public class SpiritOrganisationManagementPluginCreator extends EhrBasePluginCreator {

	public static final String PLUGIN_NAME = "SpiritOrganisationManagementPlugin";
	
	@Override
	protected SpiritOrganisationManagementPlugin createPlugin(EhrSessionBase session) 
			throws EhrException, Exception {
		
		// Builds a new plugin on each call. The plugin's constructor is package-private, and this
		// class can reach it because it is in the same package.
		return new SpiritOrganisationManagementPlugin(session);
	}

}
