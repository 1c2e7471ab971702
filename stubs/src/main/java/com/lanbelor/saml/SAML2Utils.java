package com.lanbelor.saml;

import com.lanbelor.saml.signer.GeneralSAMLException;
import com.lanbelor.saml.utils.XSPAConstants;
import com.lanbelor.xua.configuration.server.ServerXUAConfiguration;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.xml.namespace.QName;

import org.joda.time.DateTime;
import org.opensaml.Configuration;
import org.opensaml.DefaultBootstrap;
import org.opensaml.common.SAMLVersion;
import org.opensaml.common.SignableSAMLObject;
import org.opensaml.common.impl.SAMLObjectContentReference;
import org.opensaml.common.impl.SecureRandomIdentifierGenerator;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Attribute;
import org.opensaml.saml2.core.AttributeStatement;
import org.opensaml.saml2.core.AttributeValue;
import org.opensaml.saml2.core.Audience;
import org.opensaml.saml2.core.AudienceRestriction;
import org.opensaml.saml2.core.AuthnContext;
import org.opensaml.saml2.core.AuthnContextClassRef;
import org.opensaml.saml2.core.AuthnStatement;
import org.opensaml.saml2.core.Conditions;
import org.opensaml.saml2.core.Issuer;
import org.opensaml.saml2.core.NameID;
import org.opensaml.saml2.core.Subject;
import org.opensaml.saml2.core.SubjectConfirmation;
import org.opensaml.xml.ConfigurationException;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.Marshaller;
import org.opensaml.xml.io.MarshallingException;
import org.opensaml.xml.io.Unmarshaller;
import org.opensaml.xml.io.UnmarshallingException;
import org.opensaml.xml.schema.XSAny;
import org.opensaml.xml.schema.XSString;
import org.opensaml.xml.schema.XSURI;
import org.opensaml.xml.schema.impl.XSAnyBuilder;
import org.opensaml.xml.security.keyinfo.KeyInfoHelper;
import org.opensaml.xml.security.x509.BasicX509Credential;
import org.opensaml.xml.signature.KeyInfo;
import org.opensaml.xml.signature.Signature;
import org.opensaml.xml.signature.SignatureConstants;
import org.opensaml.xml.signature.Signer;
import org.opensaml.xml.util.XMLConstants;
import org.w3c.dom.Element;

/**
 * Stand-in for the SAML library's utilities over OpenSAML 2: bootstraps OpenSAML once, turns SAML
 * objects into DOM elements and back, reads subject values, and holds the building and signing
 * steps that the issuers share.
 */
public class SAML2Utils {

    private static boolean bootstrapped = false;

    private static synchronized void bootstrap() throws GeneralSAMLException {
        if (bootstrapped) {
            return;
        }
        try {
            DefaultBootstrap.bootstrap();
        } catch (ConfigurationException e) {
            throw new GeneralSAMLException("OpenSAML bootstrap failed: " + e.getMessage(), e);
        }
        bootstrapped = true;
    }

    /**
     * Marshalls the object; an object that already has a DOM (a signed one) keeps it.
     */
    public static Element toElement(XMLObject object) throws GeneralSAMLException {
        bootstrap();
        Marshaller marshaller = Configuration.getMarshallerFactory().getMarshaller(object);
        if (marshaller == null) {
            throw new GeneralSAMLException("No marshaller for " + object.getElementQName());
        }
        try {
            return marshaller.marshall(object);
        } catch (MarshallingException e) {
            throw new GeneralSAMLException("Marshalling " + object.getElementQName() + " failed: " + e.getMessage(), e);
        }
    }

    public static XMLObject fromElement(Element element) throws GeneralSAMLException {
        bootstrap();
        Unmarshaller unmarshaller = Configuration.getUnmarshallerFactory().getUnmarshaller(element);
        if (unmarshaller == null) {
            throw new GeneralSAMLException("No unmarshaller for {" + element.getNamespaceURI() + "}"
                    + element.getLocalName());
        }
        try {
            return unmarshaller.unmarshall(element);
        } catch (UnmarshallingException e) {
            throw new GeneralSAMLException("Unmarshalling " + element.getLocalName() + " failed: " + e.getMessage(), e);
        }
    }

    public static String getSPProvidedIDValue(Subject subject) {
        if (subject == null || subject.getNameID() == null) {
            return null;
        }
        return subject.getNameID().getSPProvidedID();
    }

    /**
     * @return the first value of the XSPA subject-id attribute, or null
     */
    public static String getXSPASubject(Assertion assertion) {
        for (AttributeStatement statement : assertion.getAttributeStatements()) {
            for (Attribute attribute : statement.getAttributes()) {
                if (XSPAConstants.SUBJECT.equals(attribute.getName()) && !attribute.getAttributeValues().isEmpty()) {
                    XMLObject value = attribute.getAttributeValues().get(0);
                    if (value instanceof XSString) {
                        return ((XSString) value).getValue();
                    }
                    if (value instanceof XSAny) {
                        return ((XSAny) value).getTextContent();
                    }
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T extends XMLObject> T build(QName name) {
        return (T) Configuration.getBuilderFactory().getBuilder(name).buildObject(name);
    }

    /**
     * The frame every issuer starts from: ID, issue instant, issuer, subject NameID with a bearer
     * confirmation, validity from now for the given minutes, the audiences (if any) and an
     * authentication statement of the given class.
     */
    public static Assertion newAssertion(String issuer, String user, String nameIdFormat, int minutesValidity,
            String[] audiences, String authnContextClassRef) throws GeneralSAMLException {
        bootstrap();
        DateTime now = new DateTime();
        Assertion assertion = build(Assertion.DEFAULT_ELEMENT_NAME);
        try {
            assertion.setID(new SecureRandomIdentifierGenerator().generateIdentifier());
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new GeneralSAMLException(e.getMessage(), e);
        }
        assertion.setVersion(SAMLVersion.VERSION_20);
        assertion.setIssueInstant(now);

        Issuer is = build(Issuer.DEFAULT_ELEMENT_NAME);
        is.setValue(issuer);
        assertion.setIssuer(is);

        Subject subject = build(Subject.DEFAULT_ELEMENT_NAME);
        NameID nameId = build(NameID.DEFAULT_ELEMENT_NAME);
        nameId.setValue(user);
        nameId.setFormat(nameIdFormat != null ? nameIdFormat : XSPAConstants.NAMEID_UNSPECIFIED);
        subject.setNameID(nameId);
        SubjectConfirmation confirmation = build(SubjectConfirmation.DEFAULT_ELEMENT_NAME);
        confirmation.setMethod(XSPAConstants.CM_BEARER);
        subject.getSubjectConfirmations().add(confirmation);
        assertion.setSubject(subject);

        Conditions conditions = build(Conditions.DEFAULT_ELEMENT_NAME);
        conditions.setNotBefore(now);
        conditions.setNotOnOrAfter(now.plusMinutes(minutesValidity));
        if (audiences != null && audiences.length != 0) {
            AudienceRestriction restriction = build(AudienceRestriction.DEFAULT_ELEMENT_NAME);
            for (String uri : audiences) {
                Audience audience = build(Audience.DEFAULT_ELEMENT_NAME);
                audience.setAudienceURI(uri);
                restriction.getAudiences().add(audience);
            }
            conditions.getAudienceRestrictions().add(restriction);
        }
        assertion.setConditions(conditions);

        AuthnStatement authn = build(AuthnStatement.DEFAULT_ELEMENT_NAME);
        authn.setAuthnInstant(now);
        AuthnContext context = build(AuthnContext.DEFAULT_ELEMENT_NAME);
        AuthnContextClassRef classRef = build(AuthnContextClassRef.DEFAULT_ELEMENT_NAME);
        classRef.setAuthnContextClassRef(authnContextClassRef != null ? authnContextClassRef
                : XSPAConstants.AUTHN_UNSPECIFIED);
        context.setAuthnContextClassRef(classRef);
        authn.setAuthnContext(context);
        assertion.getAuthnStatements().add(authn);
        return assertion;
    }

    /**
     * Adds the attribute to the assertion's (first) attribute statement; an attribute without a
     * value (null) is left out.
     */
    public static void addAttribute(Assertion assertion, String name, XMLObject value) {
        if (value == null) {
            return;
        }
        if (assertion.getAttributeStatements().isEmpty()) {
            assertion.getAttributeStatements().add((AttributeStatement) build(AttributeStatement.DEFAULT_ELEMENT_NAME));
        }
        Attribute attribute = build(Attribute.DEFAULT_ELEMENT_NAME);
        attribute.setName(name);
        attribute.setNameFormat(XSPAConstants.ATTRNAME_FORMAT_URI);
        attribute.getAttributeValues().add(value);
        assertion.getAttributeStatements().get(0).getAttributes().add(attribute);
    }

    /** An xs:string attribute value, or null for no value. */
    public static XSString string(String value) {
        if (value == null) {
            return null;
        }
        XSString s = (XSString) Configuration.getBuilderFactory().getBuilder(XSString.TYPE_NAME)
                .buildObject(AttributeValue.DEFAULT_ELEMENT_NAME, XSString.TYPE_NAME);
        s.setValue(value);
        return s;
    }

    /** An xs:anyURI attribute value, or null for no value. */
    public static XSURI uri(String value) {
        if (value == null) {
            return null;
        }
        XSURI u = (XSURI) Configuration.getBuilderFactory().getBuilder(XSURI.TYPE_NAME)
                .buildObject(AttributeValue.DEFAULT_ELEMENT_NAME, XSURI.TYPE_NAME);
        u.setValue(value);
        return u;
    }

    /**
     * An attribute value holding an HL7 Role element (xsi:type CE) with the given code, or null
     * for no code.
     */
    public static XSAny hl7Role(String code, String codeSystem, String codeSystemName) {
        if (code == null) {
            return null;
        }
        XSAnyBuilder builder = new XSAnyBuilder();
        XSAny role = builder.buildObject(new QName(XSPAConstants.HL7_NS, "Role", ""));
        role.getUnknownAttributes().put(XMLConstants.XSI_TYPE_ATTRIB_NAME, "CE");
        role.getUnknownAttributes().put(new QName("code"), code);
        role.getUnknownAttributes().put(new QName("codeSystem"), codeSystem);
        role.getUnknownAttributes().put(new QName("codeSystemName"), codeSystemName);
        role.getUnknownAttributes().put(new QName("displayName"), code);
        XSAny value = builder.buildObject(AttributeValue.DEFAULT_ELEMENT_NAME);
        value.getUnknownXMLObjects().add(role);
        return value;
    }

    /**
     * Signs the object enveloped (exclusive c14n, RSA-SHA1 or RSA-SHA256, the certificate in the
     * KeyInfo) and leaves it with its signed DOM. Without a certificate or key the server XUA
     * settings' issuer certificate and key sign.
     */
    public static void sign(SignableSAMLObject object, X509Certificate cert, PrivateKey key, boolean sha256)
            throws GeneralSAMLException {
        if (cert == null || key == null) {
            ServerXUAConfiguration server = ServerXUAConfiguration.getInstance();
            cert = server.getIssuer_certificate();
            key = server.getIssuer_signing_key();
        }
        BasicX509Credential credential = new BasicX509Credential();
        credential.setEntityCertificate(cert);
        credential.setPrivateKey(key);

        Signature signature = build(Signature.DEFAULT_ELEMENT_NAME);
        signature.setSigningCredential(credential);
        signature.setSignatureAlgorithm(sha256 ? SignatureConstants.ALGO_ID_SIGNATURE_RSA_SHA256
                : SignatureConstants.ALGO_ID_SIGNATURE_RSA_SHA1);
        signature.setCanonicalizationAlgorithm(SignatureConstants.ALGO_ID_C14N_EXCL_OMIT_COMMENTS);
        KeyInfo keyInfo = build(KeyInfo.DEFAULT_ELEMENT_NAME);
        try {
            KeyInfoHelper.addCertificate(keyInfo, cert);
        } catch (java.security.cert.CertificateEncodingException e) {
            throw new GeneralSAMLException(e.getMessage(), e);
        }
        signature.setKeyInfo(keyInfo);
        object.setSignature(signature);
        if (sha256) {
            ((SAMLObjectContentReference) signature.getContentReferences().get(0))
                    .setDigestAlgorithm(SignatureConstants.ALGO_ID_DIGEST_SHA256);
        }
        toElement(object);
        try {
            Signer.signObject(signature);
        } catch (org.opensaml.xml.signature.SignatureException e) {
            throw new GeneralSAMLException("Signing failed: " + e.getMessage(), e);
        }
    }
}
