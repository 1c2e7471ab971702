package com.lanbelor.codesystem.access;

/**
 * Stand-in for the code system library's node of a code system tree (code system, value set or
 * code): named attributes, of which "key" identifies the node.
 */
public interface CodeObject {

    String getKey();

    String getAttrVal(String name);

    void setAttribute(String name, String value);
}
