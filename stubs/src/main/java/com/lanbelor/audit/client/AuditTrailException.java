package com.lanbelor.audit.client;

/**
 * Stand-in for the audit client library: an audit message that could not be sent.
 */
public class AuditTrailException extends Exception {

    private static final long serialVersionUID = 1L;

    public AuditTrailException(String message) {
        super(message);
    }

    public AuditTrailException(String message, Throwable cause) {
        super(message, cause);
    }
}
