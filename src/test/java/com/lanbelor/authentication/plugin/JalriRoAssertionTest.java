/*
 * Tests the SAML outputs of the plugin, each reached through a host session. Each test builds a
 * request, calls the plugin, and turns the Base64 answer back into an OpenSAML object with decode.
 * Results that must be signed pass through signed, which checks them against the SPIRIT_IDP
 * certificate before any field is asserted. The class-level setup reuses JalriRoLoginTest's user,
 * so its UID can log in here. The treatment test needs an identity assertion from
 * identityResponse, so it depends on that service being on in its run.
 */
package com.lanbelor.authentication.plugin;

import static org.junit.Assert.assertEquals;

import com.lanbelor.authentication.plugin.request.AuthenticationCreationRequest;
import com.lanbelor.authentication.plugin.request.TreatmentAssertionCreationRequest;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.example.HostTestBase;
import com.lanbelor.saml.SAML2Utils;
import com.lanbelor.saml.sign.validators.DefaultSignatureValidator;
import com.lanbelor.saml.utils.XSPAConstants;
import com.lanbelor.xua.configuration.client.ClientXUAConfiguration;
import com.lanbelor.xua.configuration.client.WSTrustConfigurationContainer;
import com.tmed.archive.log.ArchiveLogMessage;
import com.tmed.log.base.Action;

import java.io.ByteArrayInputStream;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Attribute;
import org.opensaml.saml2.core.AttributeStatement;
import org.opensaml.saml2.core.Audience;
import org.opensaml.saml2.core.AuthnRequest;
import org.opensaml.saml2.core.Response;
import org.opensaml.xml.schema.XSString;
import org.opensaml.xml.signature.SignableXMLObject;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SAML calls of JalriRoPlugin through a session of the host: the signed authentication request,
 * the service switch of createIdentityAssertion and the treatment assertion for a patient.
 */
public class JalriRoAssertionTest extends HostTestBase {

	@BeforeClass
	public static void addUser() throws Exception {
		// Puts the login test's user into the directory before any test here logs in as
		// JalriRoLoginTest.UID, even when this class runs alone.
		JalriRoLoginTest.addUser();
	}

	private static WSTrustConfigurationContainer idp() throws Exception {
		// The one source of both the certificate used for validation and the signing key handed to
		// the treatment request, so the signer and the checker use the same key pair.
		return ClientXUAConfiguration.getInstance().getConfigurationFor("SPIRIT_IDP");
	}

	/** The SAML object a Base64 answer of the plugin holds. */
	@SuppressWarnings("unchecked")
	private static <T> T decode(String base64) throws Exception {
		// Namespace awareness is required because SAML elements are matched by namespace; without
		// it the unmarshalling in SAML2Utils cannot recognise them.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		// The MIME decoder accepts Base64 split over lines. The cast is unchecked, so a wrong T
		// only fails with a ClassCastException where the caller assigns the result.
		return (T) SAML2Utils.fromElement(factory.newDocumentBuilder().parse(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)))
				.getDocumentElement());
	}

	/** Checks the signature against the SPIRIT_IDP certificate. */
	private static <T extends SignableXMLObject> T signed(T object) throws Exception {
		// validate throws when the signature does not verify against the given certificate, which
		// fails the test; the object is returned unchanged so calls can be nested as
		// signed(decode(...)).
		new DefaultSignatureValidator(new ArchiveLogMessage(new Action("JalriRoAssertionTest"), "signature")).validate(object.getSignature(),
				new X509Certificate[] { idp().getCertificate() });
		return object;
	}

	private static String attribute(Assertion assertion, String name) {
		// Searches every attribute statement and returns the first value of the first attribute
		// with that name, cast to XSString; it returns null when no attribute matches.
		for (AttributeStatement statement : assertion.getAttributeStatements()) {
			for (Attribute attribute : statement.getAttributes()) {
				if (attribute.getName().equals(name)) {
					return ((XSString) attribute.getAttributeValues().get(0)).getValue();
				}
			}
		}
		return null;
	}

	@Test
	public void authenticationRequest() throws Exception {
		// The assertions below show where the positional values come back: the second as consumer
		// URL, the third as issuer, the array as audiences and the fifth as destination.
		AuthenticationCreationRequest request = new AuthenticationCreationRequest("JalriRoAssertionTest", "http://localhost/sp/consumer",
				"urn:example:sp", new String[] { "urn:example:sp", "urn:example:registry" }, "http://localhost/idp", "TREATMENT");
		// A fresh session without a logged-in user is enough to have the request created and
		// signed.
		AuthnRequest authnRequest = signed(decode(jalriRo(newSession()).createAuthenticationRequest(request).getBase64EncodedAuthenticationRequest()));

		assertEquals("urn:example:sp", authnRequest.getIssuer().getValue());
		assertEquals("http://localhost/sp/consumer", authnRequest.getAssertionConsumerServiceURL());
		assertEquals("http://localhost/idp", authnRequest.getDestination());
		List<String> audiences = new ArrayList<String>();
		// Only the first audience restriction is read, and its order is kept, because List
		// equality at the end compares elements in order.
		for (Audience audience : authnRequest.getConditions().getAudienceRestrictions().get(0).getAudiences()) {
			audiences.add(audience.getAudienceURI());
		}
		assertEquals(List.of("urn:example:sp", "urn:example:registry"), audiences);
	}

	/** The switched-on service is what every identity assertion of the other tests takes. */
	@Test
	public void identityAssertionRefusedWhileTheServiceIsOff() throws Exception {
		setting("application.properties", "BOOL_serviceIdentityAssertion", "false");
		// The refusal carries the exception class name as its code, so the switched-off setting
		// shows up as ServiceUnavailableException.
		assertEquals(javax.naming.ServiceUnavailableException.class.getName(),
				refused(() -> identityResponse(JalriRoLoginTest.UID, null, 60, "Doctor", "Example Hospital", "2.999.1", null)).getCode().getCode());
	}

	@Test
	public void treatmentAssertionForAPatient() throws Exception {
		// The treatment assertion is created in a logged-in session; the finally block logs it out
		// again even when an assertion fails.
		EhrSessionBase session = login(JalriRoLoginTest.UID, JalriRoLoginTest.UID, "Example Hospital", "Doctor");
		try {
			// identityResponse gives a Base64 SAML Response; only its first assertion is used as
			// the base of the treatment assertion.
			Assertion identity = ((Response) decode(identityResponse(JalriRoLoginTest.UID, null, 60, "Doctor", "Example Hospital", "2.999.1", null)))
					.getAssertions().get(0);
			TreatmentAssertionCreationRequest request = new TreatmentAssertionCreationRequest(identity.getDOM(), patient("4711", "1.2.3.4"), "urn:example:trc", 30,
					"TREATMENT", idp().getCertificate(), idp().getSigning_key());

			Assertion treatment = signed((Assertion) decode(jalriRo(session).createTreatmentAssertion(request).getBase64Assertion()));
			assertEquals("urn:example:trc", treatment.getIssuer().getValue());
			assertEquals(JalriRoLoginTest.UID, treatment.getSubject().getNameID().getValue());
			// The Advice links the treatment assertion to the identity assertion by ID, so both
			// IDs must match.
			assertEquals(identity.getID(), treatment.getAdvice().getAssertionIDReferences().get(0).getAssertionID());
			assertEquals("4711^^^&1.2.3.4&ISO", attribute(treatment, XSPAConstants.RESOURCE_ID));
			assertEquals("TREATMENT", attribute(treatment, XSPAConstants.PURPOSE_OF_USE));
		} finally {
			jalriRo(session).logout();
		}
	}
}
