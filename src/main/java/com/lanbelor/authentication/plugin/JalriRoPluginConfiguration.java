/*
 * Configuration registered under the plugin name "JalriRoPlugin", with an afterSetLdapCfg hook
 * that does nothing.
 */
package com.lanbelor.authentication.plugin;

import com.lanbelor.ehr.base.config.EhrConfigBase;
import com.tmed.archive.log.transaction.Transaction;

public class JalriRoPluginConfiguration extends EhrConfigBase
{
	public JalriRoPluginConfiguration()
	{
		// Must match the plugin name "JalriRoPlugin".
		super("JalriRoPlugin");
	}

	protected void afterSetLdapCfg(Transaction t) throws Exception
	{
	}
}
