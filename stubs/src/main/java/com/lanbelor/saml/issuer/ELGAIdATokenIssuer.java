package com.lanbelor.saml.issuer;

import com.lanbelor.saml.SAML2Utils;
import com.lanbelor.saml.signer.GeneralSAMLException;
import com.lanbelor.saml.utils.XSPAConstants;
import com.tmed.archive.log.ArchiveLogMessage;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.opensaml.saml2.core.Assertion;
import org.w3c.dom.Element;

/**
 * Stand-in for the SAML library's ELGA identity assertion (IdA) issuer: an XUA++ style assertion
 * (RSA-SHA256, role as HL7 Role element in the ELGA role code system) whose issuer is the
 * issuing authority registered for the organization.
 */
public class ELGAIdATokenIssuer {

    private final ArchiveLogMessage log;

    public ELGAIdATokenIssuer(ArchiveLogMessage log) {
        this.log = log;
    }

    /**
     * Without certificate and key the server XUA settings' issuer signs.
     *
     * @return the signed assertion element
     */
    public Element issue(String user, String xspaSubject, String xspaRole, String xspaOrganization,
            String xspaOrganizationId, String purposeOfUse, X509Certificate cert, PrivateKey key,
            String[] audienceRestrictions, String issuingAuthority) throws GeneralSAMLException {
        if (issuingAuthority == null || issuingAuthority.length() == 0) {
            throw new GeneralSAMLException("ELGA identity assertion without issuing authority");
        }
        Assertion assertion = XUA_PLUSPLUS_TokenIssuer.build(issuingAuthority, user, xspaSubject, xspaRole,
                XSPAConstants.ELGA_ROLES, "ELGA_GDA_Rollen", xspaOrganization, xspaOrganizationId, purposeOfUse,
                audienceRestrictions);
        SAML2Utils.sign(assertion, cert, key, true);
        log.addInfo("ELGA identity assertion " + assertion.getID() + " issued by " + issuingAuthority + " for " + user);
        return assertion.getDOM();
    }
}
