package com.lanbelor.saml.issuer;

import com.lanbelor.saml.SAML2Utils;
import com.lanbelor.saml.signer.GeneralSAMLException;
import com.lanbelor.saml.utils.XSPAConstants;
import com.lanbelor.xua.configuration.server.ServerXUAConfiguration;
import com.tmed.archive.log.ArchiveLogMessage;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.opensaml.saml2.core.Assertion;
import org.w3c.dom.Element;

/**
 * Stand-in for the SAML library's XUA++ issuer: a signed SAML 2 assertion (RSA-SHA256) issued by
 * the server's issue URI, whose role is an HL7 Role element (SNOMED CT code system); the other
 * XSPA attributes are plain values.
 */
public class XUA_PLUSPLUS_TokenIssuer {

    /** How long an XUA++ assertion is valid. */
    private static final int MINUTES_VALIDITY = 240;

    private final ArchiveLogMessage log;

    public XUA_PLUSPLUS_TokenIssuer(ArchiveLogMessage log) {
        this.log = log;
    }

    /**
     * Without certificate and key the server XUA settings' issuer signs.
     *
     * @return the signed assertion element
     */
    public Element issue(String user, String xspaSubject, String xspaRole, String xspaOrganization,
            String xspaOrganizationId, String purposeOfUse, X509Certificate cert, PrivateKey key,
            String[] audienceRestrictions) throws GeneralSAMLException {
        Assertion assertion = build(ServerXUAConfiguration.getInstance().getIssue_uri(), user, xspaSubject, xspaRole,
                XSPAConstants.SNOMED_CT, "SNOMED_CT", xspaOrganization, xspaOrganizationId, purposeOfUse,
                audienceRestrictions);
        SAML2Utils.sign(assertion, cert, key, true);
        log.addInfo("XUA++ assertion " + assertion.getID() + " issued for " + user);
        return assertion.getDOM();
    }

    /** The unsigned XUA++ assertion, its role coded in the given code system. */
    static Assertion build(String issuer, String user, String xspaSubject, String role, String codeSystem,
            String codeSystemName, String xspaOrganization, String xspaOrganizationId, String purposeOfUse,
            String[] audienceRestrictions) throws GeneralSAMLException {
        Assertion assertion = SAML2Utils.newAssertion(issuer, user, null, MINUTES_VALIDITY, audienceRestrictions, null);
        SAML2Utils.addAttribute(assertion, XSPAConstants.SUBJECT, SAML2Utils.string(xspaSubject));
        SAML2Utils.addAttribute(assertion, XSPAConstants.ROLE, SAML2Utils.hl7Role(role, codeSystem, codeSystemName));
        SAML2Utils.addAttribute(assertion, XSPAConstants.ORGANIZATION, SAML2Utils.string(xspaOrganization));
        SAML2Utils.addAttribute(assertion, XSPAConstants.ORGANIZATION_ID, SAML2Utils.uri(xspaOrganizationId));
        SAML2Utils.addAttribute(assertion, XSPAConstants.PURPOSE_OF_USE, SAML2Utils.string(purposeOfUse));
        return assertion;
    }
}
