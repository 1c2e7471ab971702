package com.lanbelor.ehr.base.plugin;

import com.lanbelor.ehr.shared.exception.EhrException;
import com.tmed.archive.log.transaction.Transaction;

/**
 * Stand-in for the host's handler method taking a request and giving nothing back, run by the plan
 * that needs a logged-in user.
 */
public abstract class SHandlerExecRq<Q> {

    private final SExecPlanBase plan;

    public SHandlerExecRq(EhrBasePluginHandler<?> handler, String name) {
        this.plan = new SExecPlanSessionRqValidation(handler, name);
    }

    protected abstract void exec(Q request, Transaction t) throws EhrException;

    public void execBase(final Q request, Transaction t) throws EhrException {
        plan.run(t, tt -> {
            exec(request, tt);
            return null;
        });
    }
}
