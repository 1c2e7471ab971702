/*
 * Factory hook that builds a fresh plugin for the given session on each call, and owns the name
 * constant the plugin and its configuration share.
 */
package com.lanbelor.user.plugin;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;

public class SelneRioCreator extends EhrBasePluginCreator {
	public static final String PLUGIN_NAME = "SelneRio";

	@Override
	protected SelneRio createPlugin(EhrSessionBase session) throws EhrException,Exception {
		return new SelneRio(session);
	}
}
