package com.lanbelor.saml.sign.validators;

import com.tmed.archive.log.ArchiveLogMessage;

import java.security.cert.X509Certificate;

import org.opensaml.security.SAMLSignatureProfileValidator;
import org.opensaml.xml.security.x509.BasicX509Credential;
import org.opensaml.xml.signature.Signature;
import org.opensaml.xml.signature.SignatureValidator;
import org.opensaml.xml.validation.ValidationException;

/**
 * Stand-in for the SAML library's signature check: the signature must follow the SAML signature
 * profile and verify with the public key of one of the trusted certificates.
 */
public class DefaultSignatureValidator {

    private final ArchiveLogMessage log;

    public DefaultSignatureValidator(ArchiveLogMessage log) {
        this.log = log;
    }

    public void validate(Signature signature, X509Certificate[] trustedCerts) throws ValidationException {
        if (signature == null) {
            throw new ValidationException("The SAML object is not signed");
        }
        new SAMLSignatureProfileValidator().validate(signature);
        if (trustedCerts != null) {
            for (X509Certificate cert : trustedCerts) {
                BasicX509Credential credential = new BasicX509Credential();
                credential.setEntityCertificate(cert);
                try {
                    new SignatureValidator(credential).validate(signature);
                    log.addFine("Signature verified with " + cert.getSubjectX500Principal().getName());
                    return;
                } catch (ValidationException e) {
                    log.addFine("Signature does not verify with " + cert.getSubjectX500Principal().getName());
                }
            }
        }
        throw new ValidationException("The signature does not verify with any trusted certificate");
    }
}
