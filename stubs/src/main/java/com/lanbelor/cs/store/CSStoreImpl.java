package com.lanbelor.cs.store;

import com.lanbelor.codesystem.access.SpiritCodeSystem;

import java.util.HashMap;

/**
 * Stand-in for the code system library's store: the loaded code systems by name, in memory.
 */
public class CSStoreImpl {

    private static final CSStoreImpl INSTANCE = new CSStoreImpl();

    private final HashMap<String, SpiritCodeSystem> mapCS = new HashMap<String, SpiritCodeSystem>();

    public static CSStoreImpl instance() {
        return INSTANCE;
    }

    /**
     * The store's own map: changing it changes the store.
     */
    public HashMap<String, SpiritCodeSystem> getMapCS() {
        return mapCS;
    }

    public void addCS(String name, SpiritCodeSystem cs) {
        mapCS.put(name, cs);
    }
}
