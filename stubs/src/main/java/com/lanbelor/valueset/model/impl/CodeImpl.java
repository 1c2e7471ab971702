package com.lanbelor.valueset.model.impl;

import com.lanbelor.codesystem.model.COB;
import com.lanbelor.valueset.model.interfaces.Code;

/**
 * Stand-in for the value set library's code: a node whose value is its "value" attribute.
 */
public class CodeImpl extends COB implements Code {

    private static final long serialVersionUID = 1L;

    public String getValue() {
        return getAttrVal("value");
    }
}
