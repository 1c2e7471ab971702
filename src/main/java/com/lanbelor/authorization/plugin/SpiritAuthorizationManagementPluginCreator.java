/*
 * Builds a new SpiritAuthorizationManagementPlugin for the given session on each createPlugin
 * call; PLUGIN_NAME matches the plugin's getPluginName text, so changing one means changing the
 * other.
 */
package com.lanbelor.authorization.plugin;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;

public class SpiritAuthorizationManagementPluginCreator extends EhrBasePluginCreator {

	public static final String	PLUGIN_NAME	= "SpiritAuthorizationManagementPlugin";

	@Override
	protected SpiritAuthorizationManagementPlugin createPlugin(EhrSessionBase session) throws EhrException, Exception {

		return new SpiritAuthorizationManagementPlugin(session);
	}
}
