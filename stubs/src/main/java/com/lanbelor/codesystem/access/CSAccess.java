package com.lanbelor.codesystem.access;

import com.lanbelor.cs.store.CSStoreImpl;
import com.tmed.archive.log.transaction.Transaction;

/**
 * Stand-in for the code system library's access to one code system of the store, by name. The
 * lookup is logged to the transaction when one is given.
 */
public class CSAccess {

    private final String name;
    private final Transaction t;

    public CSAccess(String name, Transaction t) {
        this.name = name;
        this.t = t;
    }

    /**
     * The code system stored under the name, or null when the store holds none.
     */
    public SpiritCodeSystem cs() {
        SpiritCodeSystem cs = CSStoreImpl.instance().getMapCS().get(name);
        if (t != null) {
            t.addFine("CSAccess: code system '" + name + "' " + (cs == null ? "not loaded" : "found"));
        }
        return cs;
    }
}
