package com.tmed.archive.log.transaction;

import com.tmed.archive.log.ArchiveLogMessage;
import com.tmed.log.base.Action;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Stand-in for the host's transaction: the archive log of one call, with named parts.
 */
public class Transaction extends ArchiveLogMessage {

    private final Deque<String> parts = new ArrayDeque<String>();

    public Transaction(Action action, String description, String device) {
        super(action, description, device);
    }

    public Transaction getLog() {
        return this;
    }

    public void info(String text) {
        addInfo(text);
    }

    public void fine(String text) {
        addFine(text);
    }

    public void startPart(Class<?> cls, String part) {
        parts.push(cls.getSimpleName() + "." + part);
        addFine("start " + parts.peek());
    }

    public void stopActPart() {
        if (!parts.isEmpty()) {
            addFine("stop " + parts.pop());
        }
    }
}
