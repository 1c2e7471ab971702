package com.lanbelor.ehr.base.plugin;

import com.lanbelor.ehr.shared.exception.EhrException;
import com.tmed.archive.log.transaction.Transaction;

/**
 * Stand-in for the host's handler method without a request, giving a response, run by its plan.
 */
public abstract class SHandlerExecRsp<R> {

    private final SExecPlanBase plan;

    public SHandlerExecRsp(SExecPlanBase plan) {
        this.plan = plan;
    }

    protected abstract R exec(Transaction t) throws EhrException;

    public R execBase(Transaction t) throws EhrException {
        return plan.run(t, tt -> exec(tt));
    }
}
