package com.lanbelor.configuration.exception;

/**
 * Stand-in for the configuration library's exception: a setting is missing or cannot be read.
 */
public class ConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    public ConfigurationException(String message) {
        super(message);
    }

    public ConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
