package com.lanbelor.ehr.base.groups.session;

import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.interfaces.EhrBaseUserSetter;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.IdentityAssertionWaitQueue;

import java.util.Locale;

/**
 * Stand-in for the host's session messages to the cluster group: the session user, as DTO bytes
 * with its portal theme and language, goes to every other instance, where the instance's user
 * setter puts it on the session of the same id.
 */
public class EhrBaseGroupHandler_Session {

    private final EhrApplication application;

    public EhrBaseGroupHandler_Session(EhrApplication application) {
        this.application = application;
    }

    public void broadcastSession(EhrSessionBase session, EhrBaseUser usr) {
        byte[] userDto = usr.getUserDto();
        for (EhrApplication peer : EhrApplication.getGroup()) {
            if (peer != application) {
                peer.getGroupMember().getHandler().receiveSession(session.getSessionId(), userDto, usr.getEhrPortalTheme(), usr.getLocale());
            }
        }
    }

    public void receiveSession(String sessionId, byte[] userDto, String theme, Locale locale) {
        EhrBaseUser usr = receiveSession(sessionId, userDto);
        if (usr != null) {
            usr.setTheme(theme);
            usr.setLocale(locale);
        }
    }

    public EhrBaseUser receiveSession(String sessionId, byte[] userDto) {
        EhrBaseUserSetter setter = application.getUserSetter();
        if (setter == null) {
            return null;
        }
        return setter.setUserToSession(userDto, application.getOrCreateEhrSession(sessionId));
    }

    /**
     * Tells the other instances that the login answering an authentication request ended, with
     * the user or the error, so that their sessions waiting on it go on.
     */
    public void broadcastIdpUnlock(EhrSessionBase session, String inResponseTo, EhrBaseUser usr, Throwable throwable) {
        byte[] userDto = usr == null ? null : usr.getUserDto();
        for (EhrApplication peer : EhrApplication.getGroup()) {
            if (peer != application) {
                peer.getGroupMember().getHandler().receiveIdpUnlock(session.getSessionId(), inResponseTo, userDto, throwable);
            }
        }
    }

    public void receiveIdpUnlock(String sessionId, String inResponseTo, byte[] userDto, Throwable throwable) {
        if (throwable != null || userDto == null) {
            IdentityAssertionWaitQueue.getInstance().unexpectedException(inResponseTo, throwable);
        } else {
            IdentityAssertionWaitQueue.getInstance().unlock(inResponseTo, receiveSession(sessionId, userDto));
        }
    }
}
