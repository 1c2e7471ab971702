package com.lanbelor.ehr.base.interfaces;

import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.base.PurposeOfTransaction;
import com.tmed.archive.log.transaction.Transaction;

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
}
