package com.lanbelor.ehr.base.config;

import com.tmed.archive.log.transaction.Transaction;

/**
 * Stand-in for the host's plugin configuration base, named after its plugin.
 */
public abstract class EhrConfigBase {

    private final String name;

    public EhrConfigBase(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    protected abstract void afterSetLdapCfg(Transaction t) throws Exception;
}
