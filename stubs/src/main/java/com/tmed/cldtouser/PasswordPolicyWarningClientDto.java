package com.tmed.cldtouser;

import com.tmed.cldto.base.ClientDtoBase;

/**
 * Stand-in for the client DTO library's password policy warning: the class name and message of
 * the password policy exception met at login.
 */
public class PasswordPolicyWarningClientDto extends ClientDtoBase {

    private static final long serialVersionUID = 1L;

    private String exception = null;
    private String message = null;

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
