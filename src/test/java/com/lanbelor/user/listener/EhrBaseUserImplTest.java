/*
 * Checks the session user that the host builds from a SAML identity-assertion login: how many
 * assertions it returns per purpose of transaction, when it stops being valid, and which audit
 * name it reports. loggedIn makes a fresh session on each call and logs in assist1 with an
 * assertion lasting the given minutes, so tests share no user. A setting changed after login still
 * takes effect on that user, as the first test relies on.
 */
package com.lanbelor.user.listener;

import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.example.HostTestBase;
import com.lanbelor.ehr.shared.transfer.base.PurposeOfTransaction;
import com.lanbelor.user.dataobject.SpiritUser;
import com.lanbelor.xua.configuration.server.ServerXUAConfiguration;
import com.tmed.archive.log.transaction.Transaction;
import com.tmed.log.base.Action;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Assert;
import org.junit.Test;
import org.w3c.dom.Element;

/**
 * What the host asks of the session user that an identity assertion login left on the session.
 */
public class EhrBaseUserImplTest extends HostTestBase {

    /**
     * SAML 2.0 assertion namespace, used to find the AssertionIDRef element inside the
     * purpose-of-transaction assertion.
     */
    private static final String SAML = "urn:oasis:names:tc:SAML:2.0:assertion";

    private static EhrBaseUser loggedIn(int minutes) throws Exception {
        EhrSessionBase session = newSession();
        loginAssertion(session, identityResponse("assist1", null, minutes, "Assistant", "Example Hospital", "2.999.1", null));
        return session.getUsr();
    }

    @Test
    public void allAssertionsTakeOnePurposeOfTransactionAssertionWhenSwitchedOn() throws Exception {
        EhrBaseUser user = loggedIn(60);
        PurposeOfTransaction treatment = new PurposeOfTransaction("TREATMENT");
        // With the setting off, only the identity assertion is returned.
        Assert.assertEquals(1, user.getAllAssertions(treatment).length);
        setting("application.properties", "BOOL_usePoTAssertion", "true");
        Element[] all = user.getAllAssertions(treatment);
        Assert.assertEquals(2, all.length);
        Element pot = all[1];
        // The purpose-of-transaction assertion points back to the identity assertion: its
        // AssertionIDRef text equals the identity assertion's ID attribute.
        Assert.assertEquals(user.getIdentityAssertion().getAttribute("ID"),
                pot.getElementsByTagNameNS(SAML, "AssertionIDRef").item(0).getTextContent());
        // The same purpose yields the same element again, while a different purpose yields a new
        // one.
        Assert.assertSame(pot, user.getAllAssertions(treatment)[1]);
        Assert.assertNotSame(pot, user.getAllAssertions(new PurposeOfTransaction("EMERGENCY"))[1]);
    }

    @Test
    public void userIsInvalidOnceTheIdentityAssertionExpired() throws Exception {
        Transaction t = new Transaction(new Action("EhrBaseUserImplTest"), "isUserValid", "junit");
        Assert.assertTrue(loggedIn(60).isUserValid(t));
        // XSPA takes the validity of the request: 0 minutes ends it at once
        setting(ServerXUAConfiguration.FILE, "assertion_layout", "XSPA");
        EhrBaseUser expired = loggedIn(0);
        // The 5 ms pause puts the current time strictly past an assertion that expires at the
        // moment it is issued.
        Thread.sleep(5);
        Assert.assertFalse(expired.isUserValid(t));
    }

    @Test
    public void expiryWithoutFractionalSecondsEndsTheUser() throws Exception {
        SpiritUser user = new SpiritUser("ia8expired", new String[] { "ia8expired" }, "ia8expired", "ia8expired", "plain");
        // A hand-built, Base64-encoded assertion whose NotOnOrAfter has no fractional seconds and
        // lies in the past; the user is wrapped directly without a host login.
        user.setIdentityAssertion(Base64.getEncoder().encodeToString(("<saml2:Assertion xmlns:saml2=\"" + SAML + "\">"
                + "<saml2:Conditions NotOnOrAfter=\"2020-01-01T00:00:00Z\"/></saml2:Assertion>").getBytes(StandardCharsets.UTF_8)));
        Assert.assertFalse(new EhrBaseUserImpl(user).isUserValid(new Transaction(new Action("EhrBaseUserImplTest"), "isUserValid", "junit")));
    }

    @Test
    public void auditNameComesFromTheAssertion() throws Exception {
        // The expected name combines the uid with the configured issuer URI, so it follows the XUA
        // settings.
        Assert.assertEquals("NOSPProvidedID<assist1@" + ServerXUAConfiguration.getInstance().getIssue_uri() + ">Dr. assist1",
                loggedIn(60).getUserAuditName());
    }
}
