package com.lanbelor.ehr.base.plugin;

import com.lanbelor.ehr.shared.exception.EhrException;
import com.tmed.archive.log.transaction.Transaction;

/**
 * Stand-in for the host's handler method taking a request and giving a response, run by its plan
 * (by default the one that needs a logged-in user).
 */
public abstract class SHandlerExecRspRq<R, Q> {

    private final SExecPlanBase plan;

    public SHandlerExecRspRq(SExecPlanBase plan) {
        this.plan = plan;
    }

    public SHandlerExecRspRq(EhrBasePluginHandler<?> handler, String name) {
        this(new SExecPlanSessionRqValidation(handler, name));
    }

    protected abstract R exec(Q request, Transaction t) throws EhrException;

    public R execBase(final Q request, Transaction t) throws EhrException {
        return plan.run(t, tt -> exec(request, tt));
    }
}
