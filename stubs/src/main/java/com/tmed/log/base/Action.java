package com.tmed.log.base;

/**
 * Stand-in for the host's log library: names the action a log message or transaction belongs to.
 */
public class Action {

    private final String name;

    public Action(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
