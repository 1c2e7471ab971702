package com.lanbelor.xds.codes.mapping;

import java.util.TreeMap;

/**
 * Stand-in for a code map: its items by code, in code order.
 */
public class CodeMap extends TreeMap<String, CodeItem> {

    private static final long serialVersionUID = 1L;
}
