package com.lanbelor.codesystem.access;

/**
 * Stand-in for the code system library's code item: a code as found by key in a value set.
 */
public interface CodeItem extends CodeObject {
}
