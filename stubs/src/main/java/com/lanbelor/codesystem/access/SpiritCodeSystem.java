package com.lanbelor.codesystem.access;

/**
 * Stand-in for the code system library's code system as held in the code system store.
 */
public interface SpiritCodeSystem extends CodeObject {
}
