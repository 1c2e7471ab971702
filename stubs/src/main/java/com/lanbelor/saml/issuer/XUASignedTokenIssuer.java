package com.lanbelor.saml.issuer;

import com.lanbelor.saml.SAML2Utils;
import com.lanbelor.saml.signer.GeneralSAMLException;
import com.tmed.archive.log.ArchiveLogMessage;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.opensaml.saml2.core.Assertion;
import org.w3c.dom.Element;

/**
 * Stand-in for the SAML library's IHE XUA issuer: a signed SAML 2 assertion (RSA-SHA1) that names
 * the user, its validity, audiences and authentication, without XSPA attributes.
 */
public class XUASignedTokenIssuer {

    private final ArchiveLogMessage log;

    public XUASignedTokenIssuer(ArchiveLogMessage log) {
        this.log = log;
    }

    /**
     * @param nameIdFormat the user's NameID format, null for unspecified
     * @param authnContextClassRef how the user authenticated, null for unspecified
     * @return the signed assertion element
     */
    public Element createXUAToken(String issuer, String user, String nameIdFormat, String authnContextClassRef,
            int minutesValidity, X509Certificate cert, PrivateKey key, String[] audienceRestrictions)
            throws GeneralSAMLException {
        Assertion assertion = SAML2Utils.newAssertion(issuer, user, nameIdFormat, minutesValidity,
                audienceRestrictions, authnContextClassRef);
        SAML2Utils.sign(assertion, cert, key, false);
        log.addInfo("XUA assertion " + assertion.getID() + " issued for " + user);
        return assertion.getDOM();
    }
}
