package com.lanbelor.ehr.base.plugin;

import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.tmed.archive.log.transaction.Transaction;

/**
 * Stand-in for the host's plan of a session call that is only served to a logged-in user: a
 * session without a user is refused.
 */
public class SExecPlanSessionRqValidation extends SExecPlanBase {

    public SExecPlanSessionRqValidation(EhrBasePluginHandler<?> handler, String name) {
        super(handler, name);
    }

    @Override
    protected void validate(Transaction t) throws EhrException {
        EhrSessionBase session = getHandler().getSession();
        if (session == null || session.getUsr() == null) {
            throw new EhrException(EhrExceptionCode.LOGIN, getName() + ": no user is logged in" + (session == null ? "" : " on session " + session.getSessionId()));
        }
    }
}
