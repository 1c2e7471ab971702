package com.lanbelor.ehr.base.plugin;

import com.lanbelor.ehr.shared.exception.EhrException;
import com.tmed.archive.log.transaction.Transaction;

/**
 * Stand-in for the host's handler method taking a request and one more caller object, giving a
 * response, run by its plan.
 */
public abstract class SHandlerExecRspRqUsrObj<R, Q, U> {

    private final SExecPlanBase plan;

    public SHandlerExecRspRqUsrObj(SExecPlanBase plan) {
        this.plan = plan;
    }

    protected abstract R exec(Q request, U usrObj, Transaction t) throws EhrException;

    public R execBase(final Q request, final U usrObj, Transaction t) throws EhrException {
        return plan.run(t, tt -> exec(request, usrObj, tt));
    }
}
