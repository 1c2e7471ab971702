package com.lanbelor.audit.transition;

/**
 * Stand-in for the audit client library: the DICOM event outcome indicator codes a login reports.
 */
public enum EventOutcomeIndicatorCodes {
    NOMINAL_SUCCESS("0"), MINOR_FAILURE("4");

    private final String code;

    EventOutcomeIndicatorCodes(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * The outcome with the given code ("0" or "4").
     */
    public static EventOutcomeIndicatorCodes forCode(String code) {
        for (EventOutcomeIndicatorCodes outcome : values()) {
            if (outcome.code.equals(code)) {
                return outcome;
            }
        }
        throw new IllegalArgumentException("Unknown event outcome indicator: " + code);
    }
}
