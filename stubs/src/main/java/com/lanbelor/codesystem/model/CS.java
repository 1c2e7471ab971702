package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.access.SpiritCodeSystem;

/**
 * Stand-in for the code system library's code system: a named node whose children are its
 * content; unloading drops the content.
 */
public class CS extends COB implements SpiritCodeSystem {

    private static final long serialVersionUID = 1L;

    private String name = null;

    public void setName(String name) {
        this.name = name;
    }

    public void unLoadOnDemand() {
        childs = null;
    }

    @Override
    public String toString() {
        return "'" + name + "' " + super.toString();
    }
}
