package com.lanbelor.ehr.shared.transfer.base;

import java.io.Serializable;

/**
 * Stand-in for the host's purpose of a transaction, e.g. "TREATMENT".
 */
public class PurposeOfTransaction implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String purpose;

    public PurposeOfTransaction(String purpose) {
        this.purpose = purpose;
    }

    @Override
    public String toString() {
        return purpose;
    }
}
