package com.lanbelor.ehr.base.interfaces;

import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.base.PurposeOfTransaction;
import com.tmed.archive.log.transaction.Transaction;

import java.util.Locale;

import org.w3c.dom.Element;

/**
 * Stand-in for the host's view of a session user: what the host asks of the user a plugin puts
 * on a session.
 */
public interface EhrBaseUser {

    String getUserID();

    Element getIdentityAssertion();

    Element[] getAllAssertions(PurposeOfTransaction purpose) throws Exception;

    boolean isUserValid(Transaction t) throws EhrException;

    String getUserAuditName() throws EhrException;

    /**
     * @return the user as DTO bytes, handed to the other instances of the cluster group
     */
    byte[] getUserDto();

    /**
     * @return the portal theme of the user's session, handed to the other instances with the user
     */
    String getEhrPortalTheme();

    void setTheme(String theme);

    /**
     * @return the language of the user's session, handed to the other instances with the user
     */
    Locale getLocale();

    void setLocale(Locale locale);
}
