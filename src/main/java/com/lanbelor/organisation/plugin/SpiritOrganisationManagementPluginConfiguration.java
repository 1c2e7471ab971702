/*
 * Configuration for the organisation management plugin, named with the creator's PLUGIN_NAME. It
 * adds no settings and does nothing after the LDAP configuration is set.
 */
package com.lanbelor.organisation.plugin;

import com.lanbelor.ehr.base.config.EhrConfigBase;
import com.tmed.archive.log.transaction.Transaction;

public class SpiritOrganisationManagementPluginConfiguration extends EhrConfigBase {

	public SpiritOrganisationManagementPluginConfiguration() {
        super(SpiritOrganisationManagementPluginCreator.PLUGIN_NAME);
	}

	protected void afterSetLdapCfg(Transaction t) throws Exception {
		// nothing to do
	}

}
