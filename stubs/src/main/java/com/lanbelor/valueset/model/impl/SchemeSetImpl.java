package com.lanbelor.valueset.model.impl;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.codesystem.model.COBIteratorFilterAttributesIndexOf;
import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.valueset.model.interfaces.Code;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Stand-in for the value set library's value set: a node whose children are codes, found by key.
 */
public class SchemeSetImpl extends COB {

    private static final long serialVersionUID = 1L;

    public boolean ciExists(String key) {
        return getCI(key) != null;
    }

    /**
     * The code with that key, or null.
     */
    public CodeItem getCI(String key) {
        if (childs != null) {
            for (CodeObject child : childs) {
                if (child instanceof CodeItem && Objects.equals(child.getKey(), key)) {
                    return (CodeItem) child;
                }
            }
        }
        return null;
    }

    public IteratorCOB<Code> iteratorCodesFilter(COBIteratorFilterAttributesIndexOf filter) {
        List<Code> codes = new ArrayList<Code>();
        if (childs != null) {
            for (CodeObject child : childs) {
                if (child instanceof Code) {
                    codes.add((Code) child);
                }
            }
        }
        return new IteratorCOB<Code>(codes, filter);
    }
}
