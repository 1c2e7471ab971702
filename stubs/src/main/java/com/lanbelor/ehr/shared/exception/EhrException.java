package com.lanbelor.ehr.shared.exception;

/**
 * Stand-in for the host's exception: every plugin call fails with one, carrying its code.
 */
public class EhrException extends Exception {

    private static final long serialVersionUID = 1L;

    private final EhrExceptionCode code;

    public EhrException(String message) {
        this(new EhrExceptionCode(), message);
    }

    public EhrException(EhrExceptionCode code, String message) {
        super(message);
        this.code = code;
    }

    public EhrException(EhrExceptionCode code, Throwable cause) {
        super(cause);
        this.code = code;
    }

    public EhrExceptionCode getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "EhrException[" + code + "]: " + getMessage();
    }
}
