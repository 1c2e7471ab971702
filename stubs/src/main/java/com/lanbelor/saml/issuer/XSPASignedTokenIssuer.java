package com.lanbelor.saml.issuer;

import com.lanbelor.saml.SAML2Utils;
import com.lanbelor.saml.signer.GeneralSAMLException;
import com.lanbelor.saml.utils.XSPAConstants;
import com.tmed.archive.log.ArchiveLogMessage;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.opensaml.saml2.core.Assertion;

/**
 * Stand-in for the SAML library's XSPA issuer: a signed SAML 2 assertion (RSA-SHA1) for the user,
 * with the XSPA subject, role, organization, organization-id and purpose of use as plain
 * attribute values.
 */
public class XSPASignedTokenIssuer {

    private final ArchiveLogMessage log;

    public XSPASignedTokenIssuer(ArchiveLogMessage log) {
        this.log = log;
    }

    public Assertion issue(String issuer, String user, int minutesValidity, String[] audienceRestrictions,
            String xspaSubject, String xspaRole, String xspaOrganization, String xspaOrganizationId,
            String purposeOfUse, X509Certificate cert, PrivateKey key) throws GeneralSAMLException {
        Assertion assertion = SAML2Utils.newAssertion(issuer, user, null, minutesValidity, audienceRestrictions, null);
        SAML2Utils.addAttribute(assertion, XSPAConstants.SUBJECT, SAML2Utils.string(xspaSubject));
        SAML2Utils.addAttribute(assertion, XSPAConstants.ROLE, SAML2Utils.string(xspaRole));
        SAML2Utils.addAttribute(assertion, XSPAConstants.ORGANIZATION, SAML2Utils.string(xspaOrganization));
        SAML2Utils.addAttribute(assertion, XSPAConstants.ORGANIZATION_ID, SAML2Utils.uri(xspaOrganizationId));
        SAML2Utils.addAttribute(assertion, XSPAConstants.PURPOSE_OF_USE, SAML2Utils.string(purposeOfUse));
        SAML2Utils.sign(assertion, cert, key, false);
        log.addInfo("XSPA assertion " + assertion.getID() + " issued for " + user);
        return assertion;
    }
}
