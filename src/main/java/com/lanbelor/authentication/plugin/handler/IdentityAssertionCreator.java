/*
 * Builds a SAML 2.0 identity assertion for a request, picking the token issuer by the server's
 * configured assertion layout, and can wrap it in a success Response returned as Base64-encoded
 * XML. process drives the full path: it sets the audit log level, calls createAssertion, then
 * createResponse, copies the request ID and consumer URL onto the response and marshals it. Each
 * step writes into one shared ArchiveLogMessage, which the public entry points flush in a finally
 * block so the log is written on failure too. The ELGA and epSOS layouts also read a mapping XML
 * document from the JBoss configuration directory.
 */
package com.lanbelor.authentication.plugin.handler;

import com.lanbelor.authentication.plugin.request.IdentityAssertionCreationRequest;
import com.lanbelor.configuration.jboss.JBossConfigDir;
import com.lanbelor.saml.SAML2Utils;
import com.lanbelor.saml.issuer.ELGAIdATokenIssuer;
import com.lanbelor.saml.issuer.XSPASignedTokenIssuer;
import com.lanbelor.saml.issuer.XUASignedTokenIssuer;
import com.lanbelor.saml.issuer.XUA_PLUSPLUS_TokenIssuer;
import com.lanbelor.saml.issuer.epsos.IdentityAssertion;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.writer.XmlSerializer;
import com.lanbelor.xua.configuration.client.ClientXUAConfiguration;
import com.lanbelor.xua.configuration.server.ServerXUAConfiguration;
import com.sun.org.apache.xerces.internal.impl.dv.util.Base64;
import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.tmed.archive.log.ArchiveLogMessage;
import com.tmed.log.base.Action;
import com.tmed.log.util.LogFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Issuer;
import org.opensaml.saml2.core.Response;
import org.opensaml.saml2.core.Status;
import org.opensaml.saml2.core.StatusCode;
import org.opensaml.saml2.core.impl.IssuerBuilder;
import org.opensaml.saml2.core.impl.ResponseBuilder;
import org.opensaml.saml2.core.impl.StatusBuilder;
import org.opensaml.saml2.core.impl.StatusCodeBuilder;
import org.opensaml.xml.XMLObjectBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class IdentityAssertionCreator {
	
	/**
	 * Returns the Base64 string of the whole Response, with the assertion as its only added child;
	 * any exception from building the assertion propagates after the log is flushed.
	 */
	public String process(IdentityAssertionCreationRequest parameter) throws Exception {
		ArchiveLogMessage l = null;
		try {
			l = new ArchiveLogMessage(new Action("Identity Assertion Creator"), "Identity Assertion Creator",
					"Identity Assertion Creator");
			ClientXUAConfiguration conf = ClientXUAConfiguration.getInstance();
			// The audit log level comes from the client configuration entry "SPIRIT_IDP", so
			// changing that entry changes how much this run records.
			LogFactory.getAuditLogger("Identity Assertion Creator").setLevel(
					conf.getConfigurationFor("SPIRIT_IDP").getLog_level());

			l.addInfo("Creating the assertion");
			Assertion assertion = createAssertion(parameter, l);
			Response response = this.createResponse(parameter);
			// InResponseTo and Destination are set here rather than in createResponse, so callers
			// of createResponse alone get a response without them.
			response.setInResponseTo(parameter.getAuthenticationRequestID());
			response.setDestination(parameter.getConsumerServiceUrl());

			response.getAssertions().add(assertion);

			return marshallAssertion(response, l);
		} finally {
			l.log();
		}
	}
	/**
	 * Overload for callers that want only the assertion; it owns a fresh log message and flushes
	 * it whether issuing succeeds or throws.
	 */
	public Assertion createAssertion(IdentityAssertionCreationRequest parameter) throws Exception {
		ArchiveLogMessage l = null;
		try {
			l = new ArchiveLogMessage(new Action("Identity Assertion Creator"), "Identity Assertion Creator",
					"Identity Assertion Creator");

			return createAssertion(parameter, l);

		} finally {
			l.log();
		}
	}
	
	public Assertion createAssertion(IdentityAssertionCreationRequest parameter, ArchiveLogMessage l) throws Exception {
		Assertion assertion = null;

		// Each branch compares the configured layout against a different literal, so at most one
		// issuer runs; an unrecognised layout leaves the assertion null and reaches the exception
		// at the end.
		if (ServerXUAConfiguration.getInstance().getAssertion_layout().equals("XSPA")) {
			l.addInfo("AssertionLayout: XSPA");
			XSPASignedTokenIssuer sti = new XSPASignedTokenIssuer(l);
			assertion = sti.issue(
					parameter.getIssuer(),
					parameter.getUser(), 
					parameter.getMinutesValidity(), 
					parameter.getAudienceRestrictions(),
					parameter.getXspaSubject(),
					parameter.getXspaRole(), 
					parameter.getXspaOrganization(), 
					parameter.getXspaOrganizationId(), 
					parameter.getPurposeOfUse(), 
					parameter.getCert(),
					parameter.getKey());
		}
		if (ServerXUAConfiguration.getInstance().getAssertion_layout().equals("ELGA")) {
			l.addInfo("AssertionLayout: ELGA");
			Document elgaMapping = getElgaMapping();
			if (elgaMapping == null)
				throw new Exception("ELGA Identity Assertion requested, but no 'elga-mapping.xml' can be found in jboss configuration");
			// The organization whose id attribute equals the request's organization ID supplies
			// the issuing authority; the loop has no break, so with duplicate ids the last
			// matching element wins.
			String issuingAuthority = null;
			NodeList nl = elgaMapping.getElementsByTagName("organization");
			if (nl != null)
			for (int i=0; i< nl.getLength(); i++) {
				String organizationID = ((Element)nl.item(i)).getAttribute("id");
				if (organizationID != null && organizationID.equals(parameter.getXspaOrganizationId()))
					issuingAuthority = ((Element)nl.item(i)).getAttribute("issuingAuthority");
			}
			// A request whose organization ID has no entry in the mapping is rejected before any
			// token is issued.
			if (issuingAuthority == null)
				throw new Exception("ELGA Identity Assertion: found no mapping for organizationID "+parameter.getXspaOrganizationId()); 
			ELGAIdATokenIssuer sti = new ELGAIdATokenIssuer(l);
			// The ELGA issuer returns a DOM element rather than an OpenSAML object, so it is
			// unmarshalled into an Assertion below.
			Element assertionElement = sti.issue(
					parameter.getUser(), 
					parameter.getXspaSubject(),
					parameter.getXspaRole(), 
					parameter.getXspaOrganization(), 
					parameter.getXspaOrganizationId(), 
					parameter.getPurposeOfUse(), 
					null,
					null,
					null,
					issuingAuthority);
			assertion = (Assertion)SAML2Utils.fromElement(assertionElement);
		}
		if (ServerXUAConfiguration.getInstance().getAssertion_layout().equals("epSOS Identity Assertion")) {
			l.addInfo("AssertionLayout: epSOS Identity Assertion");
			Document roleMapping = getRoleMapping();
			if (roleMapping == null)
				throw new Exception("EpSOS Identity Assertion requested, but no 'role-mapping.xml' can be found in jboss configuration");
			IdentityAssertion ia = new IdentityAssertion(l);
			// The role mapping must be set before issue, since the epSOS issuer is given the
			// document only through this setter.
			ia.setXmlRoleMappingFile(roleMapping);
			assertion = ia.issue(
					parameter.getUser(), 
					parameter.getFormat(), 					
					parameter.getIssuer(), 
					parameter.getMinutesValidity(), 
					parameter.getAudienceRestrictions(), 
					parameter.getAuthnCtxClassReference(), 
					parameter.getXspaSubject(), 
					parameter.getXspaRole(), 
					parameter.getXspaSpeciality(), 
					parameter.getXspaOrganization(), 
					parameter.getXspaOrganizationId(), 
					parameter.getXspaType(), 
					parameter.getXspaLocality(), 
					parameter.getPurposeOfUse(),
					parameter.getCert(), 
					parameter.getKey(), 
					parameter.getAdditionalAttributes()
				);
		}
		if (ServerXUAConfiguration.getInstance().getAssertion_layout().equals("XUA++")) {
			l.addInfo("AssertionLayout: XUA++");
			XUA_PLUSPLUS_TokenIssuer i = new XUA_PLUSPLUS_TokenIssuer(l);
			Element assertionElement = i.issue(
					parameter.getUser(), 
					parameter.getXspaSubject(),
					parameter.getXspaRole(), 
					parameter.getXspaOrganization(), 
					parameter.getXspaOrganizationId(), 
					parameter.getPurposeOfUse(),
					null,
					null,
					null);
			assertion = (Assertion)SAML2Utils.fromElement(assertionElement);
		}
		// Unlike the other layouts, this one takes the issuer URI, certificate and signing key
		// from the server configuration, ignoring the request's issuer, cert and key.
		if (ServerXUAConfiguration.getInstance().getAssertion_layout().equals("XUA")) {
			l.addInfo("AssertionLayout: XUA");
			XUASignedTokenIssuer s = new XUASignedTokenIssuer(l);
			Element assertionElement = s.createXUAToken(
					ServerXUAConfiguration.getInstance().getIssue_uri(), 
					parameter.getUser(), 
					null,
					null, 
					800, 
					ServerXUAConfiguration.getInstance().getIssuer_certificate(),
					ServerXUAConfiguration.getInstance().getIssuer_signing_key(), 
					new String[] {"http://ihe.connectathon.XUA/X-ServiceProvider-IHE-Connectathon"});
			assertion = (Assertion) SAML2Utils.fromElement(assertionElement);
		}

		// Reached with null when the layout matched no branch, so callers get a checked exception
		// instead of a missing assertion.
		if (assertion == null) {
			throw new Exception("Unable to build XUA assertion");
		}
		return assertion;
	}

	/**
	 * Converts the response to DOM, serialises it without indentation and Base64-encodes the
	 * bytes; any Throwable is printed and rethrown as IllegalStateException carrying only its
	 * message, so the original cause object is dropped.
	 */
	public String marshallAssertion(Response response, ArchiveLogMessage l) {
		l.addInfo("Marshalling the assertion");
		try {
			Element assertionEl = SAML2Utils.toElement(response);
			OutputFormat format = new OutputFormat();
			format.setIndenting(false);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			(new XmlSerializer()).serialize(assertionEl, baos, format);
			// A second serialisation is done only when finest logging is enabled, so the XML is
			// written to the log just at that level.
			if (l.shouldLogFinest()) {
				ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
				(new XmlSerializer()).serialize(assertionEl, baos2, format);
				l.addFinest("Create response: " + new String(baos2.toByteArray()));
			}
			// Encoding uses the JDK-internal Xerces Base64 class; the output is the Base64 text of
			// the unindented XML bytes.
			return Base64.encode(baos.toByteArray());
		} catch (Throwable e) {
			e.printStackTrace();
			throw new IllegalStateException(e.getMessage());
		}
	}
	
	/**
	 * Builders come from OpenSAML's global registry, so the library must be bootstrapped before
	 * this runs; the result carries an ID, issue time, issuer and success status but no
	 * assertions.
	 */
	public Response createResponse(IdentityAssertionCreationRequest parameter) {
        System.out.println("Obtaining the builder factory");
        XMLObjectBuilderFactory builderFactory = org.opensaml.Configuration.getBuilderFactory();

        System.out.println("Creating the SAML response");
        ResponseBuilder rb = (ResponseBuilder) builderFactory.getBuilder(Response.DEFAULT_ELEMENT_NAME);
        Response response = rb.buildObject();
        // A random UUID gives each response a fresh ID, and the issue instant is the current time
        // at build.
        response.setID(java.util.UUID.randomUUID().toString());
        response.setIssueInstant(new org.joda.time.DateTime());

        System.out.println("Creating the issuer");
        IssuerBuilder ib = (IssuerBuilder) builderFactory.getBuilder(Issuer.DEFAULT_ELEMENT_NAME);
        Issuer issuer = ib.buildObject();
        issuer.setValue(parameter.getIssuer());
        response.setIssuer(issuer);

        System.out.println("Creating the status");
        StatusBuilder sb = (StatusBuilder) builderFactory.getBuilder(Status.DEFAULT_ELEMENT_NAME);
        Status s = sb.buildObject();
        StatusCodeBuilder scb = (StatusCodeBuilder) builderFactory.getBuilder(StatusCode.DEFAULT_ELEMENT_NAME);
        StatusCode sc = scb.buildObject();
        // The status is always success; failures surface as exceptions from process instead of a
        // non-success SAML status.
        sc.setValue(StatusCode.SUCCESS_URI);
        s.setStatusCode(sc);
        response.setStatus(s);
		return response;
	}

	public Document getRoleMapping() {
		return getJBossConfiguration("role-mapping.xml");
	}
	/**
	 * Used only by the ELGA branch; a null result there becomes an exception.
	 */
	private Document getElgaMapping() {
		return getJBossConfiguration("elgaHCP-mapping.xml");
	}
	
	// Reads an XML file from the JBoss configuration directory; null if unavailable
	public Document getJBossConfiguration(String file) {
		String jboss = JBossConfigDir.getJBossConfigDirURIString();
		if (jboss == null)
			return null;
		// The path is the config directory URI joined with "/" and the file name;
		// try-with-resources closes the stream on every path.
		try (InputStream in = new URL(jboss + "/" + file).openStream()) {
			Document mapping = new XmlReader().read(in);
			System.out.println("Read " + file + " from JBoss " + jboss);
			return mapping;
		} catch (Exception e) {
			System.out.println("No " + file + " on JBoss " + jboss);
			return null;
		}
	}


}
