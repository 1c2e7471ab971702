package com.lanbelor.saml.issuer.epsos;

import com.lanbelor.saml.SAML2Utils;
import com.lanbelor.saml.signer.GeneralSAMLException;
import com.tmed.archive.log.ArchiveLogMessage;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.opensaml.saml2.core.Assertion;
import org.opensaml.xml.XMLObject;
import org.w3c.dom.Element;

/**
 * Stand-in for the SAML library's purpose-of-transaction (PoT) issuer: a signed SAML 2 assertion
 * for the subject of an identity assertion, bound to it like a TRC assertion, stating the purpose
 * of the transaction (and the patient, if given).
 */
public class PoTAssertion {

    private final ArchiveLogMessage log;

    public PoTAssertion(ArchiveLogMessage log) {
        this.log = log;
    }

    public Assertion issue(Element identityAssertion, String patientID, String issuer, int minutesValidity,
            String purposeOfTransaction, X509Certificate cert, PrivateKey key) throws GeneralSAMLException {
        if (identityAssertion == null) {
            throw new GeneralSAMLException("PoT assertion without identity assertion");
        }
        XMLObject ia = SAML2Utils.fromElement(identityAssertion);
        if (!(ia instanceof Assertion)) {
            throw new GeneralSAMLException("PoT assertion: identity assertion is no SAML assertion");
        }
        Assertion assertion = TRCAssertion.bound((Assertion) ia, patientID, issuer, minutesValidity,
                purposeOfTransaction, cert, key);
        log.addInfo("PoT assertion " + assertion.getID() + " issued for " + purposeOfTransaction);
        return assertion;
    }
}
