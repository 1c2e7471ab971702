package com.lanbelor.valueset.model.interfaces;

import com.lanbelor.valueset.model.impl.SchemeSetImpl;

/**
 * Stand-in for the value set library's code system made of value sets.
 */
public interface SchemeSetSystem {

    /**
     * The value set keyed with the definition's name; never null: a missing one throws.
     */
    SchemeSetImpl schemeSetNN(SchemeSetDefinition definition);
}
