package com.lanbelor.xds.codes.mapping;

/**
 * Stand-in for an item of a code map: what a code stands for, its display text.
 */
public class CodeItem {

    private final String display;

    public CodeItem(String display) {
        this.display = display;
    }

    public String getDisplay() {
        return display;
    }
}
