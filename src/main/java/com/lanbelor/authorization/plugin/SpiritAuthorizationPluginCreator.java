/*
 * Creates a fresh SpiritAuthorizationPlugin per call with the caller's session; the narrowed
 * return type helps only code in this package, since the plugin class is package-private.
 */
package com.lanbelor.authorization.plugin;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;

public class SpiritAuthorizationPluginCreator extends EhrBasePluginCreator {

	public static final String	PLUGIN_NAME	= "SpiritAuthorizationPlugin";

	@Override
	protected SpiritAuthorizationPlugin createPlugin(EhrSessionBase session) throws EhrException, Exception {

		return new SpiritAuthorizationPlugin(session);
	}
}
