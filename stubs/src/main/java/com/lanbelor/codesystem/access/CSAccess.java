package com.lanbelor.codesystem.access;

import com.lanbelor.cs.store.CSStoreImpl;
import com.tmed.archive.log.transaction.Transaction;

/**
 * Stand-in for the code system library's access to one code system of the store, by name.
 */
public class CSAccess {

    private final String name;

    public CSAccess(String name, Transaction t) {
        this.name = name;
    }

    /**
     * The code system stored under the name, or null when the store holds none.
     */
    public SpiritCodeSystem cs() {
        return CSStoreImpl.instance().getMapCS().get(name);
    }
}
