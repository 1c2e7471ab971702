/*
 * Lets a JAAS login run without asking anyone: the constructor stores a fixed user name and
 * password, and handle copies them into each name and password callback it is given.
 */
package com.lanbelor.authentication;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * PassiveCallbackHandler.
 * 
 * answers the login module's name and password callbacks with the values it was given, without
 * asking anyone
 * 
 */
public class PassiveCallbackHandler implements CallbackHandler {

    private String user_name = null;
    private char[] password = null;

    public PassiveCallbackHandler(String user_name, String password) {
        this.user_name = user_name;
        // Kept as a char array because PasswordCallback.setPassword takes one; a null password
        // stays null instead of failing on toCharArray.
        this.password = password == null ? null : password.toCharArray();
    }

    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        for (int i = 0; i < callbacks.length; i++) {
            if (callbacks[i] instanceof NameCallback) {
                ((NameCallback) callbacks[i]).setName(user_name);
            } else if (callbacks[i] instanceof PasswordCallback) {
                ((PasswordCallback) callbacks[i]).setPassword(password);
            } else {
                // Any other callback type stops the whole call, but callbacks earlier in the array
                // have already been filled by then.
                throw new UnsupportedCallbackException(callbacks[i], "Only name and password are known");
            }
        }
    }
}
