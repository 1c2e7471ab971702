package com.lanbelor.saml.validators;

/**
 * Stand-in for the SAML library's validation exception: an assertion failed a check (here its
 * validity dates).
 */
public class SamlValidationException extends Exception {

    private static final long serialVersionUID = 1L;

    public SamlValidationException(String message) {
        super(message);
    }
}
