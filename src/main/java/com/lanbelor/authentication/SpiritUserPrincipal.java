package com.lanbelor.authentication;

import com.lanbelor.user.dataobject.SpiritUser;

import java.security.Principal;

/**
 * SpiritUserPrincipal.
 * 
 * a principal holding the logged in user; SpiritLoginClient takes the user from it
 * 
 */
public class SpiritUserPrincipal implements Principal {

    private SpiritUser user = null;

    public SpiritUserPrincipal(SpiritUser user) {
        this.user = user;
    }

    public SpiritUser getSpiritUser() {
        return user;
    }

    /**
     * the user's DN
     */
    public String getName() {
        return user.getDN();
    }
}
