package com.lanbelor.ehr.base.config;

import com.tmed.archive.log.transaction.Transaction;

/**
 * Stand-in for the host's plugin configuration base. Each configuration hands up its plugin's
 * name, which the stand-in host does not need: it finds a plugin by the name it was registered under.
 */
public abstract class EhrConfigBase {

    public EhrConfigBase(String name) {
    }

    protected abstract void afterSetLdapCfg(Transaction t) throws Exception;
}
