package com.lanbelor.ehr.base.plugin;

import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.tmed.archive.log.transaction.Transaction;
import com.tmed.log.base.Action;

/**
 * Stand-in for the host's execution plan of a handler method: runs the call inside the given
 * transaction, or a new one when it is null (logged when the call ends), after the plan's check.
 * Anything but an EhrException that the call throws comes back as an EhrException.
 */
public abstract class SExecPlanBase {

    interface Call<R> {
        R call(Transaction t) throws EhrException;
    }

    private final EhrBasePluginHandler<?> handler;
    private final String name;

    protected SExecPlanBase(EhrBasePluginHandler<?> handler, String name) {
        this.handler = handler;
        this.name = name;
    }

    public EhrBasePluginHandler<?> getHandler() {
        return handler;
    }

    public String getName() {
        return name;
    }

    protected abstract void validate(Transaction t) throws EhrException;

    <R> R run(Transaction t, Call<R> call) throws EhrException {
        boolean own = t == null;
        if (own) {
            t = new Transaction(new Action(handler.getHandlerName() + "." + name), name, EhrApplication.getApplicationName());
        }
        try {
            validate(t);
            return call.call(t);
        } catch (EhrException e) {
            t.addError(name + ": " + e.getMessage(), e);
            throw e;
        } catch (RuntimeException e) {
            t.addError(name + ": " + e, e);
            throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
        } finally {
            if (own) {
                t.log();
            }
        }
    }
}
