/*
 * Configuration for the plugin, registered under the same name constant as the plugin and creator,
 * and needing no extra work when LDAP settings change.
 */
package com.lanbelor.user.plugin;

import com.lanbelor.ehr.base.config.EhrConfigBase;
import com.tmed.archive.log.transaction.Transaction;

public class SelneRioConfiguration extends
		EhrConfigBase {
	public SelneRioConfiguration() {
		super(SelneRioCreator.PLUGIN_NAME);
	}

	@Override
	protected void afterSetLdapCfg(Transaction t) throws Exception {
		// nothing to do
	}
}
