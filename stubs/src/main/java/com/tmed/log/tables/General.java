package com.tmed.log.tables;

/**
 * Stand-in for the host's log library tables: the DICOM event outcome codes a login reports
 * (success, minor failure), as strings.
 */
public class General {

    public enum EventOutcomeIndicator {
        SUCCESS("0"), MINORFAILURE("4");

        private final String code;

        EventOutcomeIndicator(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }
}
