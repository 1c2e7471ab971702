package com.lanbelor.ehr.shared.transfer.base;

import java.io.Serializable;

/**
 * Stand-in for the host's base of every plugin request.
 */
public abstract class EhrRequestBase implements Serializable {

    private static final long serialVersionUID = 1L;

    protected StringBuffer toStringBaseRequest(Class<?> cls) {
        return new StringBuffer("[" + cls.getSimpleName() + "]\n");
    }
}
