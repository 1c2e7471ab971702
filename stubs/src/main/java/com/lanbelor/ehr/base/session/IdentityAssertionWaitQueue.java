package com.lanbelor.ehr.base.session;

import com.lanbelor.ehr.base.interfaces.EhrBaseUser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host's queue of sessions waiting for a login, by the ID of the authentication
 * request they wait on.
 */
public class IdentityAssertionWaitQueue {

    private static final IdentityAssertionWaitQueue instance = new IdentityAssertionWaitQueue();

    private final Map<String, IdentityAssertionWait> waits = new ConcurrentHashMap<String, IdentityAssertionWait>();

    public static IdentityAssertionWaitQueue getInstance() {
        return instance;
    }

    public void add(IdentityAssertionWait wait) {
        waits.put(wait.getRequestId(), wait);
    }

    void remove(IdentityAssertionWait wait) {
        waits.remove(wait.getRequestId(), wait);
    }

    /**
     * Ends the wait on that request with the logged-in user.
     */
    public void unlock(String requestId, EhrBaseUser user) {
        IdentityAssertionWait wait = requestId == null ? null : waits.remove(requestId);
        if (wait != null) {
            wait.unlock(user);
        }
    }

    /**
     * Ends the wait on that request with the error of the login (null: no user logged in).
     */
    public void unexpectedException(String requestId, Throwable throwable) {
        IdentityAssertionWait wait = requestId == null ? null : waits.remove(requestId);
        if (wait != null) {
            wait.fail(throwable);
        }
    }
}
