package com.tmed.log.audittrail;

/**
 * Stand-in for the host's log library: the error of its audit trail.
 */
public class AuditTrailException extends Exception {

    private static final long serialVersionUID = 1L;
}
