package com.lanbelor.saml.issuer.epsos;

import com.lanbelor.saml.SAML2Utils;
import com.lanbelor.saml.signer.GeneralSAMLException;
import com.lanbelor.saml.utils.XSPAConstants;
import com.tmed.archive.log.ArchiveLogMessage;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.opensaml.saml2.core.Advice;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.AssertionIDRef;
import org.opensaml.saml2.core.NameID;

/**
 * Stand-in for the SAML library's epSOS treatment relationship confirmation (TRC) issuer: a
 * signed SAML 2 assertion (RSA-SHA1) for the subject of an identity assertion, bound to it by an
 * AssertionIDRef advice, naming the patient (resource-id) and the purpose of use.
 */
public class TRCAssertion {

    private final ArchiveLogMessage log;

    public TRCAssertion(ArchiveLogMessage log) {
        this.log = log;
    }

    /**
     * @param patientID the patient as HL7 CX (id^^^&amp;oid&amp;ISO)
     */
    public Assertion issue(Assertion identityAssertion, String patientID, String issuer, int minutesValidity,
            String purposeOfUse, X509Certificate cert, PrivateKey key) throws GeneralSAMLException {
        if (patientID == null || patientID.length() == 0) {
            throw new GeneralSAMLException("Treatment assertion without patient");
        }
        Assertion assertion = bound(identityAssertion, patientID, issuer, minutesValidity, purposeOfUse, cert, key);
        log.addInfo("TRC assertion " + assertion.getID() + " issued for patient " + patientID + " on identity assertion "
                + identityAssertion.getID());
        return assertion;
    }

    /**
     * A signed assertion for the identity assertion's subject that refers to it, with the patient
     * (if given) and the purpose.
     */
    static Assertion bound(Assertion identityAssertion, String patientID, String issuer, int minutesValidity,
            String purpose, X509Certificate cert, PrivateKey key) throws GeneralSAMLException {
        if (identityAssertion == null || identityAssertion.getSubject() == null
                || identityAssertion.getSubject().getNameID() == null) {
            throw new GeneralSAMLException("Identity assertion without subject");
        }
        NameID subject = identityAssertion.getSubject().getNameID();
        Assertion assertion = SAML2Utils.newAssertion(issuer, subject.getValue(), subject.getFormat(), minutesValidity,
                null, XSPAConstants.AUTHN_PREVIOUS_SESSION);
        Advice advice = SAML2Utils.build(Advice.DEFAULT_ELEMENT_NAME);
        AssertionIDRef ref = SAML2Utils.build(AssertionIDRef.DEFAULT_ELEMENT_NAME);
        ref.setAssertionID(identityAssertion.getID());
        advice.getAssertionIDReferences().add(ref);
        assertion.setAdvice(advice);
        SAML2Utils.addAttribute(assertion, XSPAConstants.SUBJECT,
                SAML2Utils.string(SAML2Utils.getXSPASubject(identityAssertion)));
        SAML2Utils.addAttribute(assertion, XSPAConstants.RESOURCE_ID, SAML2Utils.string(patientID));
        SAML2Utils.addAttribute(assertion, XSPAConstants.PURPOSE_OF_USE, SAML2Utils.string(purpose));
        SAML2Utils.sign(assertion, cert, key, false);
        return assertion;
    }
}
