package com.lanbelor.valueset.model.impl;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.model.CS;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.valueset.model.interfaces.SchemeSetSystem;

/**
 * Stand-in for the value set library's code system whose children are value sets.
 */
public class SchemeSetSystemImpl extends CS implements SchemeSetSystem {

    private static final long serialVersionUID = 1L;

    public SchemeSetImpl schemeSetNN(SchemeSetDefinition definition) {
        if (childs != null) {
            for (CodeObject child : childs) {
                if (child instanceof SchemeSetImpl && definition.name().equals(child.getKey())) {
                    return (SchemeSetImpl) child;
                }
            }
        }
        throw new IllegalArgumentException("no value set '" + definition + "' in code system '" + getKey() + "'");
    }
}
