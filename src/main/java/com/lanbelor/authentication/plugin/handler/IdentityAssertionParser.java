/*
 * Turns a SAML response or a bare assertion, passed in as XML bytes, into an Identity record. Both
 * public methods follow the same steps. They bootstrap OpenSAML, parse the bytes with DOCTYPE
 * declarations refused, and unmarshal the root. Next they take the first assertion, decrypting the
 * first encrypted one with the SPIRIT_IDP key pair when present, and check its signature against
 * that configuration's trusted certificates. Last they copy subject, validity and attribute values
 * into the record. They differ only in reading the role attribute: processXUAPPResponse maps a
 * structured role element to its code, while processIdentityResponse takes a plain string.
 */
package com.lanbelor.authentication.plugin.handler;

import com.lanbelor.saml.SAML2Utils;
import com.lanbelor.saml.sign.validators.DefaultSignatureValidator;
import com.lanbelor.saml.signer.GeneralSAMLException;
import com.lanbelor.saml.utils.RoleObject;
import com.lanbelor.saml.utils.SNOMED_ROLES_Parser;
import com.lanbelor.xml.writer.XmlSerializer;
import com.lanbelor.xua.configuration.client.ClientXUAConfiguration;
import com.lanbelor.xua.configuration.client.WSTrustConfigurationContainer;
import com.sun.org.apache.xerces.internal.impl.dv.util.Base64;
import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.tmed.archive.log.ArchiveLogMessage;
import com.tmed.log.base.Action;
import com.tmed.log.util.LogFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;

import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.X509Principal;
import org.joda.time.DateTime;
import org.opensaml.DefaultBootstrap;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Attribute;
import org.opensaml.saml2.core.AttributeStatement;
import org.opensaml.saml2.core.EncryptedAssertion;
import org.opensaml.saml2.core.Response;
import org.opensaml.saml2.core.Subject;
import org.opensaml.saml2.encryption.Decrypter;
import org.opensaml.xml.ConfigurationException;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.encryption.InlineEncryptedKeyResolver;
import org.opensaml.xml.parse.BasicParserPool;
import org.opensaml.xml.schema.XSAny;
import org.opensaml.xml.schema.XSString;
import org.opensaml.xml.schema.XSURI;
import org.opensaml.xml.security.credential.BasicCredential;
import org.opensaml.xml.security.keyinfo.StaticKeyInfoCredentialResolver;
import org.opensaml.xml.validation.ValidationException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class IdentityAssertionParser {

    /**
     * Holder filled by the process methods, and any field whose source is absent from the
     * assertion stays null. As a non-static inner class it needs an enclosing parser instance,
     * which those instance methods supply.
     */
    public class Identity {

        /**
         * Taken from the InResponseTo attribute of the parsed document's root element.
         */
        public String id;
        /**
         * NameID value as sent, or its UID component when the NameID is an X.509 subject name.
         */
        public String userUID;
        public String title;
        public String surname;
        public String givenName;
        public String country;
        public String state;
        public String cell;
        public String realm;
        public String organization;
        public String organizationID;
        /**
         * From processXUAPPResponse this is the code looked up from a structured role element;
         * from processIdentityResponse it is the attribute's string value unchanged.
         */
        public String role;
        /**
         * Copied from the assertion's Conditions NotBefore and NotOnOrAfter; both stay null when
         * the assertion has no Conditions.
         */
        public DateTime validFrom;
        public DateTime validUntil;
        /**
         * Base64 text of the serialized assertion, in its decrypted form when it arrived
         * encrypted.
         */
        public String assertion;
    }

    public IdentityAssertionParser() {
    }

    /**
     * Returns the identity asserted by an XUA++ response. Parse, configuration, decryption,
     * signature and content failures all surface as an Exception, which wraps the underlying cause
     * where there is one.
     */
    public Identity processXUAPPResponse(final byte[] saml_response) throws Exception {
        ArchiveLogMessage l = new ArchiveLogMessage(new Action("ProcessXUA++Response"), "XUA++ Assertion Parser", "ProcessXUA++Response");
        LogFactory.getAuditLogger("ProcessXUA++Response").setLevel(Level.FINEST);

        try {
            // Registers OpenSAML's builders, marshallers and unmarshallers; unmarshalling,
            // decryption and marshalling below depend on this, so it runs before any parsing.
            DefaultBootstrap.bootstrap();
        } catch (ConfigurationException e) {
            l.addError(e.getMessage(), e);
            l.log();
            throw new Exception(e);
        }

        BasicParserPool ppMgr = new BasicParserPool();
        // Namespace awareness lets SAML elements be matched to their OpenSAML types by namespace
        // and local name.
        ppMgr.setNamespaceAware(true);
        // reject DOCTYPE declarations so no external entities are resolved
        Map<String, Boolean> features = new HashMap<String, Boolean>();
        features.put("http://apache.org/xml/features/disallow-doctype-decl", Boolean.TRUE);
        ppMgr.setBuilderFeatures(features);

        ByteArrayInputStream sr = new ByteArrayInputStream(saml_response);

        org.w3c.dom.Element samlRoot = null;
        Document samlDoc = null;
        XMLObject samlObject = null;

        try {
            samlDoc = ppMgr.parse(sr);
            samlRoot = samlDoc.getDocumentElement();
        } catch (Exception e) {
            l.addError(e.getMessage(), e);
            l.log();
            throw new Exception(e);
        }

        try {
            // The result may be a Response or a bare Assertion; any other root type later fails
            // the cast to Assertion with a ClassCastException.
            samlObject = SAML2Utils.fromElement(samlRoot);
        } catch (GeneralSAMLException e) {
            l.addError(e.getMessage(), e);
            l.log();
            throw new Exception(e);
        }

        ClientXUAConfiguration conf = ClientXUAConfiguration.getInstance();
        WSTrustConfigurationContainer conf_container;

        try {
            // This configuration is loaded even when nothing is encrypted, because its trusted
            // certificates are needed for the signature check in every case.
            conf_container = conf.getConfigurationFor("SPIRIT_IDP");
        } catch (com.lanbelor.configuration.exception.ConfigurationException e) {
            l.addError(e.getMessage(), e);
            l.log();
            throw new Exception(e);
        }
        Assertion assertion = null;
        if (samlObject instanceof Response) {

            Response resp = (Response) samlObject;
            List<Assertion> assertionList = resp.getAssertions();
            List<EncryptedAssertion> encAssertionList = resp.getEncryptedAssertions();

            // Only the first plain and the first encrypted assertion are considered. When both are
            // present, the decrypted one replaces the plain one because it is assigned second.
            if (assertionList.size() > 0) {
                assertion = resp.getAssertions().get(0);
            }
            if (encAssertionList.size() > 0) {
                EncryptedAssertion encassertion = encAssertionList.get(0);

                // Pairs this side's private key with the public key of its own certificate, so key
                // material encrypted for that certificate can be unwrapped.
                BasicCredential cred = new BasicCredential();
                cred.setPrivateKey(conf_container.getSigning_key());
                cred.setPublicKey(conf_container.getCertificate().getPublicKey());
                StaticKeyInfoCredentialResolver skicr = new StaticKeyInfoCredentialResolver(cred);

                // No resolver is given for the data key itself. The inline resolver finds the
                // EncryptedKey within the encrypted element, and the static resolver supplies the
                // private key that unwraps it.
                Decrypter samlDecrypter = new Decrypter(null, skicr, new InlineEncryptedKeyResolver());
                assertion = samlDecrypter.decrypt(encassertion);
            }
        } else {
            assertion = (Assertion) samlObject;
        }

        // Reached when a Response holds neither a plain nor an encrypted assertion.
        if (assertion == null) {
            String errStr = "No Assertion found in the SAML response";
            l.addError(errStr);
            throw new Exception(errStr);
        }

        DefaultSignatureValidator validator = new DefaultSignatureValidator(l);

        try {
            // Only the assertion's own signature is checked, never one on the enclosing Response;
            // for an encrypted assertion this is the signature inside the decrypted copy.
            validator.validate(assertion.getSignature(), conf_container.getTrusted_certs());
        } catch (ValidationException e) {
            l.addError(e.getMessage(), e);
            l.log();
            throw new Exception(e);
        }
        l.addFinest("Signature validatated");

        Identity identity = new Identity();
        // The document root is the Response element when a response was sent, so the id comes from
        // the response, not from the assertion.
        org.w3c.dom.Element root = samlDoc.getDocumentElement();
        // id of the request this response answers
        identity.id = root.getAttribute("InResponseTo");

        Subject subj = assertion.getSubject();
        if (subj == null) {
            String errStr = "No Subject found in the SAML assertion. This is needed by XUA";
            l.addError(errStr);
            throw new Exception(errStr);
        }

        // A NameID is required because its value becomes userUID.
        if (subj.getNameID() == null) {
            String errStr = "No NameID found in the SAML assertion. This is needed by XUA";
            l.addError(errStr);
            throw new Exception(errStr);
        }

        identity.userUID = subj.getNameID().getValue();
        // For an X.509 subject name the NameID value is a distinguished name, and userUID is
        // replaced by its UID component. For example, CN=Demo,UID=u42,C=AT gives userUID u42 and
        // country AT, while title, surname, given name and state stay null.
        if (subj.getNameID().getFormat() != null && subj.getNameID().getFormat().equals("urn:oasis:names:tc:SAML:1.1:nameid-format:X509SubjectName")) {
            X509Principal principal = new X509Principal(subj.getNameID().getValue());
            Vector uid = principal.getValues(X509Name.UID);
            // UID is the one required component; for it and each optional component below, only
            // the first value is kept.
            if (uid == null || uid.size() == 0) {
                throw new Exception("X509Subject contains no UID! " + subj.getNameID().getValue());
            }

            identity.userUID = (String) uid.get(0);

            Vector title = principal.getValues(X509Name.T);
            if (title != null && title.size() != 0) {
                identity.title = (String) title.get(0);
            }

            Vector sn = principal.getValues(X509Name.SN);
            if (sn != null && sn.size() != 0) {
                identity.surname = (String) sn.get(0);
            }

            Vector givenName = principal.getValues(X509Name.GIVENNAME);
            if (givenName != null && givenName.size() != 0) {
                identity.givenName = (String) givenName.get(0);
            }

            Vector country = principal.getValues(X509Name.C);
            if (country != null && country.size() != 0) {
                identity.country = (String) country.get(0);
            }

            Vector state = principal.getValues(X509Name.ST);
            if (state != null && state.size() != 0) {
                identity.state = (String) state.get(0);
            }
        }

        if (assertion.getConditions() != null) {
            identity.validFrom = assertion.getConditions().getNotBefore();
            identity.validUntil = assertion.getConditions().getNotOnOrAfter();
        }

        List<AttributeStatement> attStatements = assertion.getAttributeStatements();
        // Every attribute statement is scanned in order, so a repeated attribute name leaves the
        // last occurrence's value. Only the first value of each attribute is read, and a value of
        // another XML type than the cast expects throws ClassCastException.
        for (AttributeStatement attStatement : attStatements) {
            List<Attribute> attributes = attStatement.getAttributes();
            for (Attribute attribute : attributes) {
                if ("urn:oasis:names:tc:xspa:1.0:subject:organization".equals(attribute.getName())) {
                    identity.organization = ((XSString) attribute.getAttributeValues().get(0)).getValue();
                } else if ("urn:oasis:names:tc:xspa:1.0:subject:organization-id".equals(attribute.getName())) {
                    identity.organizationID = ((XSURI) attribute.getAttributeValues().get(0)).getValue();
                } else if ("urn:oasis:names:tc:xacml:2.0:subject:role".equals(attribute.getName())) {

                    // The XUA++ role value is not plain text: it wraps a child element, and the
                    // DOM of the first such element is handed to the role parser.
                    XSAny roleAny = (XSAny) attribute.getAttributeValues().get(0);
                    XMLObject objectReturned = roleAny.getUnknownXMLObjects().get(0);

                    org.w3c.dom.Element dom = objectReturned.getDOM();

                    RoleObject role = SNOMED_ROLES_Parser.getRoleObject(dom);
                    // An unrecognised role aborts the call, and the serialized element goes into
                    // the message so the rejected markup can be seen.
                    if (role == null) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        new XmlSerializer().serialize(dom, baos);
                        throw new Exception("Unable to find the role: " + baos.toString());
                    }
                    identity.role = role.code;
                }
            }
        }

        org.w3c.dom.Element assertionElement;
        try {
            // Marshals the assertion object back to DOM, so a decrypted assertion is output in
            // plaintext form instead of as the EncryptedAssertion that was received.
            assertionElement = SAML2Utils.toElement(assertion);
        } catch (GeneralSAMLException e) {
            l.addError(e.getMessage(), e);
            l.log();
            throw new Exception(e);
        }

        OutputFormat format = new OutputFormat();
        // With indenting off, the output holds no whitespace beyond what the element already
        // contains.
        format.setIndenting(false);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            new XmlSerializer().serialize(assertionElement, baos, format);
            l.addFinest("SAML Assertion is: " + baos.toString());
        } catch (IOException e) {
            l.addError(e.getMessage(), e);
            l.log();
            throw new Exception(e);
        }

        // The raw serialized bytes are encoded, not the logged string, so no charset conversion
        // happens between serialization and Base64.
        identity.assertion = Base64.encode(baos.toByteArray());
        l.log();
        return identity;
    }

    /**
     * Same steps and failures as processXUAPPResponse, except that the role attribute's first
     * value is read as a plain string, not passed through the role parser.
     */
    public Identity processIdentityResponse(final byte[] saml_response) throws Exception {
        ArchiveLogMessage l = new ArchiveLogMessage(new Action("ProcessIdentityResponse"), "Identity Asseriton Parser", "ProcessIdentityResponse");
        LogFactory.getAuditLogger("ProcessIdentityResponse").setLevel(Level.FINEST);

        try {
            DefaultBootstrap.bootstrap();
        } catch (ConfigurationException e) {

            l.addError(e.getMessage(), e);
            l.log();
            throw new Exception(e);
        }

        BasicParserPool ppMgr = new BasicParserPool();
        ppMgr.setNamespaceAware(true);
        // reject DOCTYPE declarations so no external entities are resolved
        Map<String, Boolean> features = new HashMap<String, Boolean>();
        features.put("http://apache.org/xml/features/disallow-doctype-decl", Boolean.TRUE);
        ppMgr.setBuilderFeatures(features);

        ByteArrayInputStream sr = new ByteArrayInputStream(saml_response);

        org.w3c.dom.Element samlRoot = null;

        Document samlDoc = null;
        XMLObject samlObject = null;

        try {
            // the parser reads the bytes in the encoding the XML declares
            samlDoc = ppMgr.parse(sr);
            samlRoot = samlDoc.getDocumentElement();
        } catch (Exception e) {
            l.addError(e.getMessage(), e);
            l.log();
            throw new Exception(e);
        }

        try {
            samlObject = SAML2Utils.fromElement(samlRoot);
        } catch (GeneralSAMLException e) {
            l.addError(e.getMessage(), e);
            l.log();
            throw new Exception(e);
        }

        ClientXUAConfiguration conf = ClientXUAConfiguration.getInstance();
        WSTrustConfigurationContainer conf_container;

        try {
            conf_container = conf.getConfigurationFor("SPIRIT_IDP");

        } catch (com.lanbelor.configuration.exception.ConfigurationException e) {
            l.addError(e.getMessage(), e);
            l.log();
            throw new Exception(e);
        }
        Assertion assertion = null;
        if (samlObject instanceof Response) {

            Response resp = (Response) samlObject;
            List<Assertion> assertionList = resp.getAssertions();
            List<EncryptedAssertion> encAssertionList = resp.getEncryptedAssertions();

            if (assertionList.size() > 0) {
                // As in processXUAPPResponse, a decrypted assertion assigned below replaces this
                // plain one when both are present.
                assertion = resp.getAssertions().get(0);
            }
            if (encAssertionList.size() > 0) {
                EncryptedAssertion encassertion = encAssertionList.get(0);

                BasicCredential cred = new BasicCredential();
                cred.setPrivateKey(conf_container.getSigning_key());
                cred.setPublicKey(conf_container.getCertificate().getPublicKey());
                StaticKeyInfoCredentialResolver skicr = new StaticKeyInfoCredentialResolver(cred);

                Decrypter samlDecrypter = new Decrypter(null, skicr, new InlineEncryptedKeyResolver());
                assertion = samlDecrypter.decrypt(encassertion);
            }
        } else {
            // A bare assertion root is cast directly; any other root type throws
            // ClassCastException here.
            assertion = (Assertion) samlObject;
        }

        if (assertion == null) {
            String errStr = "No Assertion found in the SAML response";
            l.addError(errStr);
            throw new Exception(errStr);
        }

        DefaultSignatureValidator validator = new DefaultSignatureValidator(l);

        try {
            validator.validate(assertion.getSignature(), conf_container.getTrusted_certs());
        } catch (ValidationException e) {
            l.addError(e.getMessage(), e);
            l.log();
            throw new Exception(e);
        }
        l.addFinest("Signature validatated");

        Identity identity = new Identity();
        org.w3c.dom.Element root = samlDoc.getDocumentElement();
        // id of the request this response answers
        identity.id = root.getAttribute("InResponseTo");

        Subject subj = assertion.getSubject();
        if (subj == null) {
            String errStr = "No Subject found in the SAML assertion. This is needed by XUA";
            l.addError(errStr);
            throw new Exception(errStr);
        }

        if (subj.getNameID() == null) {
            String errStr = "No NameID found in the SAML assertion. This is needed by XUA";
            l.addError(errStr);
            throw new Exception(errStr);
        }

        identity.userUID = subj.getNameID().getValue();
        // An X.509 subject name is split as in processXUAPPResponse, with UID required and only
        // the first value of each component kept.
        if (subj.getNameID().getFormat() != null && subj.getNameID().getFormat().equals("urn:oasis:names:tc:SAML:1.1:nameid-format:X509SubjectName")) {
            X509Principal principal = new X509Principal(subj.getNameID().getValue());
            Vector uid = principal.getValues(X509Name.UID);
            if (uid == null || uid.size() == 0) {
                throw new Exception("X509Subject contains no UID! " + subj.getNameID().getValue());
            }

            identity.userUID = (String) uid.get(0);

            Vector title = principal.getValues(X509Name.T);
            if (title != null && title.size() != 0) {
                identity.title = (String) title.get(0);
            }

            Vector sn = principal.getValues(X509Name.SN);
            if (sn != null && sn.size() != 0) {
                identity.surname = (String) sn.get(0);
            }

            Vector givenName = principal.getValues(X509Name.GIVENNAME);
            if (givenName != null && givenName.size() != 0) {
                identity.givenName = (String) givenName.get(0);
            }

            Vector country = principal.getValues(X509Name.C);
            if (country != null && country.size() != 0) {
                identity.country = (String) country.get(0);
            }

            Vector state = principal.getValues(X509Name.ST);
            if (state != null && state.size() != 0) {
                identity.state = (String) state.get(0);
            }
        }

        if (assertion.getConditions() != null) {
            identity.validFrom = assertion.getConditions().getNotBefore();
            identity.validUntil = assertion.getConditions().getNotOnOrAfter();
        }

        List<AttributeStatement> attStatements = assertion.getAttributeStatements();
        for (AttributeStatement attStatement : attStatements) {
            List<Attribute> attributes = attStatement.getAttributes();
            for (Attribute attribute : attributes) {
                if ("urn:oasis:names:tc:xspa:1.0:subject:organization".equals(attribute.getName())) {
                    identity.organization = ((XSString) attribute.getAttributeValues().get(0)).getValue();
                } else if ("urn:oasis:names:tc:xspa:1.0:subject:organization-id".equals(attribute.getName())) {
                    identity.organizationID = ((XSURI) attribute.getAttributeValues().get(0)).getValue();
                } else if ("urn:oasis:names:tc:xacml:2.0:subject:role".equals(attribute.getName())) {
                    // The string is stored without lookup, so any text the issuer sends becomes
                    // the role.
                    identity.role = ((XSString) attribute.getAttributeValues().get(0)).getValue();
                }
            }
        }

        org.w3c.dom.Element assertionElement;
        try {
            assertionElement = SAML2Utils.toElement(assertion);
        } catch (GeneralSAMLException e) {
            l.addError(e.getMessage(), e);
            l.log();
            throw new Exception(e);
        }

        OutputFormat format = new OutputFormat();
        format.setIndenting(false);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            new XmlSerializer().serialize(assertionElement, baos, format);
            l.addFinest("SAML Assertion is: " + baos.toString());
        } catch (IOException e) {
            l.addError(e.getMessage(), e);
            l.log();
            throw new Exception(e);
        }

        // Same encoding as processXUAPPResponse: raw unindented bytes of the marshalled assertion.
        identity.assertion = Base64.encode(baos.toByteArray());
        l.log();
        return identity;
    }
}
