package com.lanbelor.audit.transition;

/**
 * Stand-in for the audit client library: the DICOM event outcome indicator codes.
 */
public enum EventOutcomeIndicatorCodes {
    NOMINAL_SUCCESS("0"), MINOR_FAILURE("4"), SERIOUS_FAILURE("8"), MAJOR_FAILURE("12");

    private final String code;

    EventOutcomeIndicatorCodes(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * The outcome with the given code ("0", "4", "8" or "12").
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
