/*
 * Configuration type used by the three authorization plugins, passing the fixed string
 * SpiritEhrAuthorizationPlugin to EhrConfigBase.
 */
package com.lanbelor.authorization.plugin;

import com.lanbelor.ehr.base.config.EhrConfigBase;
import com.tmed.archive.log.transaction.Transaction;

public class SpiritAuthorizationPluginConfiguration extends EhrConfigBase {

	public SpiritAuthorizationPluginConfiguration() {

		super("SpiritEhrAuthorizationPlugin");
	}

	protected void afterSetLdapCfg(Transaction t) throws Exception {

		// do nothing
	}
}
