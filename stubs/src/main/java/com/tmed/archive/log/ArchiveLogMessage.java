package com.tmed.archive.log;

import com.lanbelor.translog.soap.STLSoapSysOut;
import com.tmed.log.base.Action;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.apache.log4j.Logger;

/**
 * Stand-in for the host's archive log: collects the lines of one action and writes them through
 * log4j (logger "archive.<action>") when log() is called. A line below the logger's level is not
 * kept.
 */
public class ArchiveLogMessage {

    private final Logger logger;
    private final String description;
    private final String device;
    private final List<Object[]> lines = new ArrayList<Object[]>();
    private STLSoapSysOut out = null;

    public ArchiveLogMessage(Action action, String description, String device) {
        this.logger = Logger.getLogger("archive." + action.getName());
        this.description = description;
        this.device = device;
    }

    public ArchiveLogMessage(Action action, String description) {
        this(action, description, null);
    }

    /**
     * A log message whose lines go to the given transaction-log output as well.
     */
    public ArchiveLogMessage(STLSoapSysOut out) {
        this(new Action("soap"), "soap", null);
        this.out = out;
    }

    private static org.apache.log4j.Level toLog4j(Level level) {
        if (level.intValue() >= Level.SEVERE.intValue()) {
            return org.apache.log4j.Level.ERROR;
        }
        if (level.intValue() >= Level.WARNING.intValue()) {
            return org.apache.log4j.Level.WARN;
        }
        if (level.intValue() >= Level.INFO.intValue()) {
            return org.apache.log4j.Level.INFO;
        }
        if (level.intValue() >= Level.FINE.intValue()) {
            return org.apache.log4j.Level.DEBUG;
        }
        return org.apache.log4j.Level.TRACE;
    }

    public boolean shouldLog(Level level) {
        return logger.isEnabledFor(toLog4j(level));
    }

    public boolean shouldLogFinest() {
        return shouldLog(Level.FINEST);
    }

    protected synchronized void add(Level level, String text, Throwable th) {
        if (out != null) {
            out.println(text);
        }
        if (shouldLog(level)) {
            lines.add(new Object[] { level, text, th });
        }
    }

    public void addError(String text) {
        add(Level.SEVERE, text, null);
    }

    public void addError(String text, Throwable th) {
        add(Level.SEVERE, text, th);
    }

    public void addWarn(String text) {
        add(Level.WARNING, text, null);
    }

    public void addInfo(String text) {
        add(Level.INFO, text, null);
    }

    public void addFine(String text) {
        add(Level.FINE, text, null);
    }

    public void addFinest(String text) {
        add(Level.FINEST, text, null);
    }

    /**
     * Writes the collected lines, headed by description and device, and empties the message.
     */
    public synchronized void log() {
        for (Object[] line : lines) {
            String text = "[" + description + (device == null ? "" : "@" + device) + "] " + line[1];
            logger.log(toLog4j((Level) line[0]), text, (Throwable) line[2]);
        }
        lines.clear();
    }

    public synchronized void clearLog() {
        lines.clear();
    }
}
