/*
 * Returns a new SpiritEhrAuthorizationPlugin bound to the given session each time; PLUGIN_NAME
 * repeats that plugin's getPluginName string, and any exception from the plugin constructor
 * propagates.
 */
package com.lanbelor.authorization.plugin;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;

public class SpiritEhrAuthorizationPluginCreator extends EhrBasePluginCreator {

	public static final String	PLUGIN_NAME	= "SpiritEhrAuthorizationPlugin";

	@Override
	protected SpiritEhrAuthorizationPlugin createPlugin(EhrSessionBase session) throws EhrException, Exception {

		return new SpiritEhrAuthorizationPlugin(session);
	}
}
