package com.lanbelor.saml.signer;

/**
 * Stand-in for the SAML library's general exception: building, signing, marshalling or
 * unmarshalling a SAML object failed.
 */
public class GeneralSAMLException extends Exception {

    private static final long serialVersionUID = 1L;

    public GeneralSAMLException(String message) {
        super(message);
    }

    public GeneralSAMLException(String message, Throwable cause) {
        super(message, cause);
    }
}
