package com.lanbelor.ehr.base.plugin;

import com.tmed.archive.log.transaction.Transaction;

/**
 * Stand-in for the host's plan of a session call that needs no logged-in user (login and the
 * like).
 */
public class SExecPlanSessionNoRqValidation extends SExecPlanBase {

    public SExecPlanSessionNoRqValidation(EhrBasePluginHandler<?> handler, String name) {
        super(handler, name);
    }

    @Override
    protected void validate(Transaction t) {
    }
}
