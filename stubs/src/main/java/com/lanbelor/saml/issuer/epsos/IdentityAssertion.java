package com.lanbelor.saml.issuer.epsos;

import com.lanbelor.saml.SAML2Utils;
import com.lanbelor.saml.signer.GeneralSAMLException;
import com.lanbelor.saml.utils.XSPAConstants;
import com.tmed.archive.log.ArchiveLogMessage;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Attribute;
import org.opensaml.xml.XMLObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the SAML library's epSOS identity assertion issuer: a signed SAML 2 assertion
 * (RSA-SHA1) with the epSOS subject attributes; the role is mapped to its epSOS role through the
 * role mapping (role-mapping.xml: role elements with the attributes name and epsosRole).
 */
public class IdentityAssertion {

    private final ArchiveLogMessage log;
    private Document roleMapping = null;

    public IdentityAssertion(ArchiveLogMessage log) {
        this.log = log;
    }

    public void setXmlRoleMappingFile(Document roleMapping) {
        this.roleMapping = roleMapping;
    }

    /**
     * @param additionalAttributes SAML Attribute elements added as they are
     */
    public Assertion issue(String user, String format, String issuer, int minutesValidity,
            String[] audienceRestrictions, String authnCtxClassReference, String xspaSubject, String xspaRole,
            String xspaSpeciality, String xspaOrganization, String xspaOrganizationId, String xspaType,
            String xspaLocality, String purposeOfUse, X509Certificate cert, PrivateKey key,
            Element[] additionalAttributes) throws GeneralSAMLException {
        String epsosRole = mapRole(xspaRole);
        Assertion assertion = SAML2Utils.newAssertion(issuer, user, format, minutesValidity, audienceRestrictions,
                authnCtxClassReference);
        SAML2Utils.addAttribute(assertion, XSPAConstants.SUBJECT, SAML2Utils.string(xspaSubject));
        SAML2Utils.addAttribute(assertion, XSPAConstants.ROLE, SAML2Utils.string(epsosRole));
        SAML2Utils.addAttribute(assertion, XSPAConstants.EPSOS_SPECIALITY, SAML2Utils.string(xspaSpeciality));
        SAML2Utils.addAttribute(assertion, XSPAConstants.ORGANIZATION, SAML2Utils.string(xspaOrganization));
        SAML2Utils.addAttribute(assertion, XSPAConstants.ORGANIZATION_ID, SAML2Utils.uri(xspaOrganizationId));
        SAML2Utils.addAttribute(assertion, XSPAConstants.EPSOS_FACILITY_TYPE, SAML2Utils.string(xspaType));
        SAML2Utils.addAttribute(assertion, XSPAConstants.LOCALITY, SAML2Utils.string(xspaLocality));
        SAML2Utils.addAttribute(assertion, XSPAConstants.PURPOSE_OF_USE, SAML2Utils.string(purposeOfUse));
        if (additionalAttributes != null) {
            for (Element element : additionalAttributes) {
                XMLObject attribute = SAML2Utils.fromElement(element);
                if (!(attribute instanceof Attribute)) {
                    throw new GeneralSAMLException("Additional attribute is no SAML Attribute: " + element.getLocalName());
                }
                // marshalled anew, so the caller's elements stay in their document
                attribute.releaseChildrenDOM(true);
                attribute.releaseDOM();
                assertion.getAttributeStatements().get(0).getAttributes().add((Attribute) attribute);
            }
        }
        SAML2Utils.sign(assertion, cert, key, false);
        log.addInfo("epSOS identity assertion " + assertion.getID() + " issued for " + user + " as " + epsosRole);
        return assertion;
    }

    private String mapRole(String role) throws GeneralSAMLException {
        if (roleMapping == null) {
            throw new GeneralSAMLException("epSOS identity assertion without role mapping");
        }
        NodeList roles = roleMapping.getElementsByTagName("role");
        for (int i = 0; i < roles.getLength(); i++) {
            Element mapping = (Element) roles.item(i);
            if (mapping.getAttribute("name").equals(role) && mapping.getAttribute("epsosRole").length() != 0) {
                return mapping.getAttribute("epsosRole");
            }
        }
        throw new GeneralSAMLException("The role mapping has no epSOS role for role '" + role + "'");
    }
}
