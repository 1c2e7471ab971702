package com.lanbelor.ldap.connection.control.password.exception;

/**
 * Stand-in for the LDAP library's password policy exception: a password policy state of a user
 * entry (such as a locked account) reported to the caller.
 */
public class PasswordPolicyException extends Exception {

    private static final long serialVersionUID = 1L;

    public PasswordPolicyException(String message) {
        super(message);
    }
}
