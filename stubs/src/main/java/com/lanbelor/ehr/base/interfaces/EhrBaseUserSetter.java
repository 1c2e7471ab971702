package com.lanbelor.ehr.base.interfaces;

import com.lanbelor.ehr.base.session.EhrSessionBase;

/**
 * Stand-in for the host's hook that puts a user received from the cluster group on a session.
 */
public interface EhrBaseUserSetter {

    EhrBaseUser setUserToSession(byte[] usrDtoBytes, EhrSessionBase session);
}
