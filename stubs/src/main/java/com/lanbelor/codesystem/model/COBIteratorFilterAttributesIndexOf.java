package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.access.CodeObject;

import java.util.Map;

/**
 * Stand-in for the code system library's attribute filter: keeps a node when, for every entry of
 * the filter, the node's attribute of that name contains the entry's value.
 */
public class COBIteratorFilterAttributesIndexOf {

    private final Map<String, String> filter;

    public COBIteratorFilterAttributesIndexOf(Map<String, String> filter) {
        this.filter = filter;
    }

    public boolean accept(CodeObject cob) {
        for (Map.Entry<String, String> entry : filter.entrySet()) {
            String value = cob.getAttrVal(entry.getKey());
            if (value == null || value.indexOf(entry.getValue()) < 0) {
                return false;
            }
        }
        return true;
    }
}
