package com.lanbelor.ehr.base.session;

import com.lanbelor.ehr.base.interfaces.EhrBaseUser;

import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the host's wait of a session for the login that answers its SAML authentication
 * request: it waits until the queue unlocks it with the logged-in user or an error, or until the
 * time is up.
 */
public class IdentityAssertionWait {

    private final String requestId;
    private final long timeoutMillis;
    private final CountDownLatch latch = new CountDownLatch(1);
    private volatile EhrBaseUser user = null;
    private volatile Throwable throwable = null;

    /**
     * @param sessionId the waiting session; the wait is found by its request ID alone
     * @param base64AuthenticationRequest the Base64 SAML AuthnRequest; its ID is what the answering
     *            response names as InResponseTo
     */
    public IdentityAssertionWait(String sessionId, String base64AuthenticationRequest, long timeoutMillis) throws Exception {
        this.timeoutMillis = timeoutMillis;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        byte[] request = Base64.getMimeDecoder().decode(base64AuthenticationRequest);
        requestId = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(request)).getDocumentElement().getAttribute("ID");
        if (requestId.length() == 0) {
            throw new IllegalArgumentException("The authentication request has no ID");
        }
    }

    public String getRequestId() {
        return requestId;
    }

    public void waitForLogin() {
        try {
            latch.await(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            throwable = e;
            Thread.currentThread().interrupt();
        } finally {
            IdentityAssertionWaitQueue.getInstance().remove(this);
        }
    }

    void unlock(EhrBaseUser user) {
        this.user = user;
        latch.countDown();
    }

    void fail(Throwable throwable) {
        this.throwable = throwable;
        latch.countDown();
    }

    public EhrBaseUser getSpiritUserListener() {
        return user;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
