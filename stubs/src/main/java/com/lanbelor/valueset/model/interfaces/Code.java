package com.lanbelor.valueset.model.interfaces;

import com.lanbelor.codesystem.access.CodeItem;

/**
 * Stand-in for the value set library's code: an entry of a value set.
 */
public interface Code extends CodeItem {
}
