package com.lanbelor.ehr.shared.transfer.base;

import java.io.Serializable;

/**
 * Stand-in for the host's base of every plugin response.
 */
public abstract class EhrResponseBase implements Serializable {

    private static final long serialVersionUID = 1L;

    protected StringBuffer toStringBaseResponse(Class<?> cls) {
        return new StringBuffer("[" + cls.getSimpleName() + "]\n");
    }
}
