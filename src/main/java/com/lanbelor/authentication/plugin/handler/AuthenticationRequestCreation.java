/*
 * Builds a signed SAML 2.0 AuthnRequest for the HTTP-POST binding and returns it Base64-encoded.
 * The constructor bootstraps OpenSAML and loads a signing key and certificate from the client XUA
 * configuration entry "SPIRIT_IDP". requestAuthentication then delegates to
 * createSAMLAuthenticationRequest, which assembles the request with optional XSPA attributes,
 * issuer, conditions and signature, marshals it to DOM and signs it. createAttribute wraps typed
 * values into the SAML Attributes used for those XSPA extensions. The key and certificate are
 * fixed per instance, so every request built by one instance is signed with the same credential.
 */
package com.lanbelor.authentication.plugin.handler;

import com.lanbelor.saml.signer.GeneralSAMLException;
import com.lanbelor.saml.utils.XSPAConstants;
import com.lanbelor.xml.writer.XmlSerializer;
import com.lanbelor.xua.configuration.client.ClientXUAConfiguration;
import com.lanbelor.xua.configuration.client.WSTrustConfigurationContainer;
import com.sun.org.apache.xerces.internal.impl.dv.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;

import org.joda.time.DateTime;
import org.opensaml.Configuration;
import org.opensaml.DefaultBootstrap;
import org.opensaml.common.impl.SecureRandomIdentifierGenerator;
import org.opensaml.saml2.common.Extensions;
import org.opensaml.saml2.common.impl.ExtensionsBuilder;
import org.opensaml.saml2.core.Attribute;
import org.opensaml.saml2.core.AttributeValue;
import org.opensaml.saml2.core.Audience;
import org.opensaml.saml2.core.AudienceRestriction;
import org.opensaml.saml2.core.AuthnRequest;
import org.opensaml.saml2.core.Conditions;
import org.opensaml.saml2.core.Issuer;
import org.opensaml.saml2.core.impl.AttributeBuilder;
import org.opensaml.saml2.core.impl.AudienceBuilder;
import org.opensaml.saml2.core.impl.AudienceRestrictionBuilder;
import org.opensaml.saml2.core.impl.AuthnRequestBuilder;
import org.opensaml.saml2.core.impl.ConditionsBuilder;
import org.opensaml.saml2.core.impl.IssuerBuilder;
import org.opensaml.xml.ConfigurationException;
import org.opensaml.xml.XMLObjectBuilderFactory;
import org.opensaml.xml.io.Marshaller;
import org.opensaml.xml.io.MarshallerFactory;
import org.opensaml.xml.io.MarshallingException;
import org.opensaml.xml.schema.XSAny;
import org.opensaml.xml.schema.XSBase64Binary;
import org.opensaml.xml.schema.XSInteger;
import org.opensaml.xml.schema.XSQName;
import org.opensaml.xml.schema.XSString;
import org.opensaml.xml.schema.XSURI;
import org.opensaml.xml.schema.impl.XSStringBuilder;
import org.opensaml.xml.security.SecurityHelper;
import org.opensaml.xml.security.credential.BasicCredential;
import org.opensaml.xml.security.x509.BasicX509Credential;
import org.opensaml.xml.signature.KeyInfo;
import org.opensaml.xml.signature.Signature;
import org.opensaml.xml.signature.SignatureException;
import org.opensaml.xml.signature.Signer;
import org.opensaml.xml.signature.X509Data;
import org.opensaml.xml.signature.impl.KeyInfoBuilder;
import org.opensaml.xml.signature.impl.SignatureBuilder;
import org.opensaml.xml.signature.impl.X509CertificateBuilder;
import org.opensaml.xml.signature.impl.X509DataBuilder;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Element;

public class AuthenticationRequestCreation
{
	/**
	 * Set once by the constructor from the configuration container and never changed afterwards;
	 * it may stay null, which is only detected when a request is built.
	 */
	private PrivateKey private_key = null;
	private X509Certificate certificate = null;

	public AuthenticationRequestCreation()
	{

		// Bootstrapping must happen before Configuration.getBuilderFactory and
		// getMarshallerFactory return registered builders. A bootstrap failure is only printed, so
		// the failure surfaces later when a request is built rather than here.
		try
		{
			DefaultBootstrap.bootstrap();
		} catch (ConfigurationException e)
		{
			e.printStackTrace();
		}

		ClientXUAConfiguration xua_configuration = ClientXUAConfiguration.getInstance();
		WSTrustConfigurationContainer conf_container = null;
		try
		{
			// A failed lookup is rethrown as IllegalStateException, so an instance is never
			// created without a configuration container.
			conf_container = xua_configuration.getConfigurationFor("SPIRIT_IDP");
		} catch (com.lanbelor.configuration.exception.ConfigurationException e)
		{
			e.printStackTrace();
			throw new IllegalStateException(e);
		}
		// Null values from the container are stored as they are and reported as
		// CertificateException on each later call to createSAMLAuthenticationRequest.
		this.private_key = conf_container.getSigning_key();
		this.certificate = conf_container.getCertificate();
	}

	/**
	 * Returns the Base64 form of the signed XML string's bytes, taken in the platform default
	 * charset. Any failure is printed and rethrown unchanged.
	 */
	public String requestAuthentication(String provider_name, String saml_receiver, String authentication_issuer,
			String[] audienceRestrictions, String idp_url, 
			String purposeOfUse, String x509User, String sessionID) throws Exception
	{
		try
		{
			String saml = createSAMLAuthenticationRequest(provider_name, saml_receiver, authentication_issuer,
					audienceRestrictions, idp_url, purposeOfUse, x509User, sessionID);

			return Base64.encode(saml.getBytes());

		} catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}
	}

	private String createSAMLAuthenticationRequest(String provider_name, String saml_receiver, String authentication_issuer,
			String[] audienceRestrictions, String idp_url, 
			String purposeOfUse, String x509User, String sessionID) throws MarshallingException, SecurityException,
			SignatureException, NoSuchAlgorithmException, CertificateException, IOException, InvalidKeySpecException,
			GeneralSAMLException
	{

		// Checked per call rather than in the constructor, so an instance can exist while key
		// material is missing, and each request fails until it is supplied.
		if (private_key == null)
			throw new CertificateException("Private Key of XUA Client is null, please upload it with TransactionBroker!");

		if (certificate == null)
			throw new CertificateException("Truststore of XUA Client is null, please upload it with TransactionBroker!");

		XMLObjectBuilderFactory builderFactory = Configuration.getBuilderFactory();

		@SuppressWarnings("unchecked") AuthnRequestBuilder authnReqBuilder = (AuthnRequestBuilder) builderFactory
				.getBuilder(AuthnRequest.DEFAULT_ELEMENT_NAME);
		AuthnRequest authnReq = authnReqBuilder.buildObject();
		authnReq.setDestination(idp_url);

		// Build SAML AuthnRequest extensions
		ExtensionsBuilder eb = new ExtensionsBuilder();
		// The Extensions element is always created and, because the check before setExtensions
		// always passes, always set, even when both optional attributes are absent and it is
		// empty.
		Extensions extensions = eb.buildObject("urn:oasis:names:tc:SAML:2.0:protocol", "Extensions", "saml2p");

		// Purpose of Use: urn:oasis:names:tc:xspa:1.0:subject:purposeofuse
		if (purposeOfUse != null)
		{
			@SuppressWarnings("unchecked") AttributeBuilder attrb = (AttributeBuilder) builderFactory
					.getBuilder(Attribute.DEFAULT_ELEMENT_NAME);
			@SuppressWarnings("unchecked") XSStringBuilder xsb = (XSStringBuilder) builderFactory
					.getBuilder(XSString.TYPE_NAME);

			XSString xspaPouXS = xsb.buildObject(AttributeValue.DEFAULT_ELEMENT_NAME, XSString.TYPE_NAME);
			xspaPouXS.setValue(purposeOfUse);

			Attribute xspaPoUObject = createAttribute(attrb, "XSPA Purpose of Use",
					"urn:oasis:names:tc:SAML:2.0:attrname-format:uri", "urn:oasis:names:tc:xspa:1.0:subject:purposeofuse",
					new XSString[] { xspaPouXS });

			extensions.getUnknownXMLObjects().add(xspaPoUObject);
		}

		// Subject
		if (x509User != null)
		{
			@SuppressWarnings("unchecked") AttributeBuilder attrb = (AttributeBuilder) builderFactory
					.getBuilder(Attribute.DEFAULT_ELEMENT_NAME);
			@SuppressWarnings("unchecked") XSStringBuilder xsb = (XSStringBuilder) builderFactory
					.getBuilder(XSString.TYPE_NAME);

			XSString xspaSubjIdXS = xsb.buildObject(AttributeValue.DEFAULT_ELEMENT_NAME, XSString.TYPE_NAME);
			xspaSubjIdXS.setValue(x509User);

			Attribute xspaSubjIdObject = createAttribute(attrb, "XSPA Subject",
					"urn:oasis:names:tc:SAML:2.0:attrname-format:uri",
					XSPAConstants.SUBJECT , new XSString[] { xspaSubjIdXS });

			extensions.getUnknownXMLObjects().add(xspaSubjIdObject);
		}

		if (extensions != null)
			authnReq.setExtensions(extensions);

		authnReq.setAssertionConsumerServiceURL(saml_receiver);

		// Unlike the attributes, the issuer is skipped for both null and empty strings.
		if ((authentication_issuer != null) && (authentication_issuer.length() != 0))
		{
			@SuppressWarnings("unchecked") IssuerBuilder ib = (IssuerBuilder) builderFactory
					.getBuilder(Issuer.DEFAULT_ELEMENT_NAME);

			Issuer issuer = ib.buildObject();
			issuer.setValue(authentication_issuer);

			authnReq.setIssuer(issuer);

		}

		String PROTOCOL_BINDING = "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST";

		authnReq.setProtocolBinding(PROTOCOL_BINDING);

		// One timestamp serves as both the issue instant and the lower validity bound, so the
		// request is valid for exactly eight hours: issued at 09:00, it is valid until just before
		// 17:00.
		DateTime timestamp = new DateTime();

		authnReq.setIssueInstant(timestamp);

		@SuppressWarnings("unchecked") ConditionsBuilder condBuilder = (ConditionsBuilder) builderFactory
				.getBuilder(Conditions.DEFAULT_ELEMENT_NAME);

		Conditions cond = condBuilder.buildObject();
		cond.setNotBefore(timestamp);
		cond.setNotOnOrAfter(timestamp.plusHours(8));

		@SuppressWarnings("unchecked") AudienceRestrictionBuilder arb = (AudienceRestrictionBuilder) builderFactory
				.getBuilder(AudienceRestriction.DEFAULT_ELEMENT_NAME);

		AudienceRestriction ar = arb.buildObject();

		@SuppressWarnings("unchecked") AudienceBuilder ab = (AudienceBuilder) builderFactory
				.getBuilder(Audience.DEFAULT_ELEMENT_NAME);

		// Adds one Audience per array entry to a single AudienceRestriction. An empty array yields
		// an empty restriction, and a null array throws NullPointerException.
		for (int i = 0; i < audienceRestrictions.length; i++)
		{
			Audience a = ab.buildObject();
			a.setAudienceURI(audienceRestrictions[i]);
			ar.getAudiences().add(a);
		}

		cond.getAudienceRestrictions().add(ar);

		authnReq.setConditions(cond);
		authnReq.setForceAuthn(true);
		authnReq.setProviderName(provider_name);

		BasicX509Credential credentials = new BasicX509Credential();

		PublicKey public_key = certificate.getPublicKey();

		credentials.setEntityCertificate(certificate);

		@SuppressWarnings("unchecked") SignatureBuilder signatureBuilder = (SignatureBuilder) builderFactory
				.getBuilder(org.opensaml.xml.signature.Signature.DEFAULT_ELEMENT_NAME);
		org.opensaml.xml.signature.Signature signature = signatureBuilder.buildObject();

		// RSA with SHA-1 over exclusive canonicalization, so the configured private key must be an
		// RSA key matching the certificate's public key.
		signature.setSignatureAlgorithm("http://www.w3.org/2000/09/xmldsig#rsa-sha1");
		signature.setCanonicalizationAlgorithm("http://www.w3.org/2001/10/xml-exc-c14n#");

		// Create a Key Info
		@SuppressWarnings("unchecked") KeyInfoBuilder keyInfoBuilder = (KeyInfoBuilder) builderFactory
				.getBuilder(KeyInfo.DEFAULT_ELEMENT_NAME);
		KeyInfo keyInfo = keyInfoBuilder.buildObject();

		@SuppressWarnings("unchecked") X509DataBuilder x509databuilder = (X509DataBuilder) builderFactory
				.getBuilder(X509Data.DEFAULT_ELEMENT_NAME);
		X509Data x509Data = x509databuilder.buildObject();

		@SuppressWarnings("unchecked") X509CertificateBuilder x509CertificateBuilder = (X509CertificateBuilder) builderFactory
				.getBuilder(org.opensaml.xml.signature.X509Certificate.DEFAULT_ELEMENT_NAME);
		org.opensaml.xml.signature.X509Certificate certXMLAssertion = x509CertificateBuilder.buildObject();
		// The certificate is placed in KeyInfo as Base64 of its DER encoding, so the signature
		// element carries the certificate that matches the signing key.
		certXMLAssertion.setValue(Base64.encode(certificate.getEncoded()));

		x509Data.getX509Certificates().add(certXMLAssertion);

		keyInfo.getX509Datas().add(x509Data);

		x509Data.getX509Certificates().add(certXMLAssertion);

		keyInfo.getX509Datas().add(x509Data);

		BasicCredential credential = SecurityHelper.getSimpleCredential(public_key, private_key);

		signature.setSigningCredential(credential);
		signature.setKeyInfo(keyInfo);

		SecureRandomIdentifierGenerator idGenerator = new SecureRandomIdentifierGenerator();

		String assertionId = idGenerator.generateIdentifier();

		// A non-empty sessionID becomes the request ID; otherwise the random identifier generated
		// above is used, so the ID is never empty.
		if (sessionID != null && sessionID.length() != 0)
			authnReq.setID(sessionID);
		else
			authnReq.setID(assertionId);

		authnReq.setSignature(signature);

		MarshallerFactory marshallerFactory = Configuration.getMarshallerFactory();
		Marshaller marshaller = marshallerFactory.getMarshaller(authnReq);
		// Marshalling must come before Signer.signObject, because signing computes over the DOM
		// that marshalling creates; signing first would leave no DOM to sign.
		Element authnreqElement = marshaller.marshall(authnReq);
		Signer.signObject(signature);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		new XmlSerializer().serialize(authnreqElement, baos);

		System.out.println("JONAS");
		System.out.println(baos.toString());

		// Serialises the DOM element after signing, so the returned string includes the computed
		// signature value.
		return XMLHelper.nodeToString(authnreqElement);
	}

	/**
	 * Builds an Attribute with the given names and adds only those values that are one of the six
	 * XML schema types checked; any other object is skipped without error. A null value array
	 * throws NullPointerException.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Attribute createAttribute(AttributeBuilder ab, String friendlyName, String nameFormat, String name,
			Object[] value) throws GeneralSAMLException
	{
		// Throwing GeneralSAMLException here reports a missing builder as a SAML error instead of
		// letting buildObject fail with NullPointerException.
		if (ab == null)
			throw new GeneralSAMLException("No attribute builder passed");

		Attribute a = ab.buildObject();
		a.setFriendlyName(friendlyName);
		a.setName(name);
		a.setNameFormat(nameFormat);

		for (int i = 0; i < value.length; i++)
		{

			if (value[i] instanceof XSString)
				a.getAttributeValues().add((XSString) value[i]);

			if (value[i] instanceof XSAny)
				a.getAttributeValues().add((XSAny) value[i]);

			if (value[i] instanceof XSBase64Binary)
				a.getAttributeValues().add((XSBase64Binary) value[i]);

			if (value[i] instanceof XSInteger)
				a.getAttributeValues().add((XSInteger) value[i]);

			if (value[i] instanceof XSQName)
				a.getAttributeValues().add((XSQName) value[i]);

			if (value[i] instanceof XSURI)
				a.getAttributeValues().add((XSURI) value[i]);
		}

		return a;

	}

}
