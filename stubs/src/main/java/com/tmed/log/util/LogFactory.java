package com.tmed.log.util;

import java.util.logging.Logger;

/**
 * Stand-in for the host's log library: the audit loggers are java.util.logging loggers named
 * "audit." plus the component name; their level decides what the component's log messages keep.
 */
public class LogFactory {

    public static Logger getAuditLogger(String name) {
        return Logger.getLogger("audit." + name);
    }
}
