package com.lanbelor.elga.sts;

import com.lanbelor.configuration.jboss.JBossConfigDir;
import com.lanbelor.saml.SAML2Utils;
import com.lanbelor.saml.sign.validators.DefaultSignatureValidator;
import com.lanbelor.saml.utils.XSPAConstants;
import com.lanbelor.saml.validators.DefaultSAMLAssertionValidator;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xua.configuration.XUASettings;
import com.lanbelor.xua.configuration.client.ClientXUAConfiguration;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tmed.archive.log.ArchiveLogMessage;
import com.tmed.log.base.Action;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyStore;
import java.util.Properties;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Attribute;
import org.opensaml.saml2.core.AttributeStatement;
import org.opensaml.saml2.core.NameID;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.schema.XSAny;
import org.opensaml.xml.schema.XSString;
import org.opensaml.xml.schema.XSURI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the ELGA security token service that loginHCP asks for the HCP assertion: a small
 * WS-Trust endpoint (SOAP over HTTP on the host and path of the settings' hcpService URL). It
 * takes an issue request for an HCP assertion with a requested-role claim, checks the caller's
 * identity assertion in the WS-Security header (signed by a certificate the SPIRIT_IDP client of
 * the XUA client settings trusts, and within its validity), and answers with one HCP assertion
 * for that assertion's subject, subject-id, organisation, organisation-id and purpose of use and
 * the requested role (HL7 Role in the ELGA role code system), signed with the key of the first
 * certificate the SPIRIT_IDP client trusts. A request it cannot serve gets a SOAP fault.
 */
public class ElgaSecurityTokenService implements HttpHandler {

    public static final String MAPPING = "elgaHCP-mapping.xml";
    public static final String CLIENT = "SPIRIT_IDP";
    public static final String WST_NS = "http://docs.oasis-open.org/ws-sx/ws-trust/200512";
    public static final String WSSE_NS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
    public static final String SAML_NS = "urn:oasis:names:tc:SAML:2.0:assertion";
    public static final String CLAIMS_NS = "urn:tiani-spirit:ts";
    public static final String ISSUE = WST_NS + "/Issue";
    public static final String HCP_TOKEN_TYPE = "urn:elga:bes:2013:HCP:assertion";
    public static final String REQUESTED_ROLE = "urn:tiani-spirit:bes:2013:claims:requested-role";
    /** How long an HCP assertion is valid. */
    public static final int MINUTES_VALIDITY = 240;

    private final HttpServer server;
    private final String url;

    private ElgaSecurityTokenService(URL service, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(service.getHost(), port), 0);
        server.createContext(service.getPath(), this);
        url = new URL(service.getProtocol(), service.getHost(), server.getAddress().getPort(), service.getPath())
                .toString();
    }

    /**
     * Starts the service on the host and path of the hcpService URL in the settings'
     * elgaHCP-mapping.xml.
     *
     * @param port the port to listen on; -1 for the URL's port, 0 for a free one
     */
    public static ElgaSecurityTokenService start(int port) throws Exception {
        File mapping = new File(JBossConfigDir.getJBossConfigDir(), MAPPING);
        Document document;
        try (InputStream in = new FileInputStream(mapping)) {
            document = new XmlReader().read(in);
        }
        Element hcpService = (Element) document.getElementsByTagName("hcpService").item(0);
        if (hcpService == null) {
            throw new IOException("No hcpService in " + mapping);
        }
        URL service = new URL(hcpService.getAttribute("url"));
        ElgaSecurityTokenService sts = new ElgaSecurityTokenService(service, port < 0 ? service.getPort() : port);
        sts.server.start();
        System.out.println("ELGA security token service stand-in at " + sts.url);
        return sts;
    }

    /** The URL the service answers at. */
    public String getUrl() {
        return url;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Starts the service (settings folder: system property jboss.server.config.dir); the one
     * argument, if given, is the port.
     */
    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : -1);
    }

    public void handle(HttpExchange exchange) throws IOException {
        try {
            SOAPMessage answer;
            int status = 200;
            try {
                answer = issue(new XmlReader().read(exchange.getRequestBody()));
            } catch (Exception e) {
                System.out.println("ELGA security token service stand-in: request refused: " + e);
                answer = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage();
                answer.getSOAPBody().addFault(SOAPConstants.SOAP_SENDER_FAULT,
                        e.getMessage() != null ? e.getMessage() : e.toString());
                status = 500;
            }
            answer.saveChanges();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            answer.writeTo(out);
            exchange.getResponseHeaders().set("Content-Type", answer.getMimeHeaders().getHeader("Content-Type")[0]);
            exchange.sendResponseHeaders(status, out.size());
            exchange.getResponseBody().write(out.toByteArray());
        } catch (SOAPException e) {
            throw new IOException(e);
        } finally {
            exchange.close();
        }
    }

    private SOAPMessage issue(Document request) throws Exception {
        Element rst = (Element) request.getElementsByTagNameNS(WST_NS, "RequestSecurityToken").item(0);
        if (rst == null) {
            throw new Exception("No RequestSecurityToken in the request");
        }
        if (!ISSUE.equals(text(rst, WST_NS, "RequestType"))) {
            throw new Exception("Request type " + text(rst, WST_NS, "RequestType") + " is not served, only " + ISSUE);
        }
        if (!HCP_TOKEN_TYPE.equals(text(rst, WST_NS, "TokenType"))) {
            throw new Exception("Token type " + text(rst, WST_NS, "TokenType") + " is not issued, only " + HCP_TOKEN_TYPE);
        }
        String role = null;
        NodeList claims = rst.getElementsByTagNameNS(CLAIMS_NS, "ClaimType");
        for (int i = 0; i < claims.getLength(); i++) {
            if (REQUESTED_ROLE.equals(((Element) claims.item(i)).getAttribute("name"))) {
                role = text((Element) claims.item(i), CLAIMS_NS, "ClaimValue");
            }
        }
        if (role == null || role.length() == 0) {
            throw new Exception("No requested-role claim in the request");
        }

        Element security = (Element) request.getElementsByTagNameNS(WSSE_NS, "Security").item(0);
        Element element = security == null ? null
                : (Element) security.getElementsByTagNameNS(SAML_NS, "Assertion").item(0);
        if (element == null) {
            throw new Exception("No identity assertion in the WS-Security header");
        }
        Assertion identity = (Assertion) SAML2Utils.fromElement(element);
        ArchiveLogMessage l = new ArchiveLogMessage(new Action("ELGA HCP issue"), "ELGA security token service",
                "ELGA security token service");
        new DefaultSignatureValidator(l).validate(identity.getSignature(),
                ClientXUAConfiguration.getInstance().getConfigurationFor(CLIENT).getTrusted_certs());
        new DefaultSAMLAssertionValidator(l).checkDates(identity);
        NameID nameId = identity.getSubject() == null ? null : identity.getSubject().getNameID();
        if (nameId == null) {
            throw new Exception("The identity assertion has no subject NameID");
        }

        Assertion hcp = SAML2Utils.newAssertion(url, nameId.getValue(), nameId.getFormat(), MINUTES_VALIDITY, null,
                XSPAConstants.AUTHN_PREVIOUS_SESSION);
        SAML2Utils.addAttribute(hcp, XSPAConstants.SUBJECT, SAML2Utils.string(value(identity, XSPAConstants.SUBJECT)));
        SAML2Utils.addAttribute(hcp, XSPAConstants.ROLE,
                SAML2Utils.hl7Role(role, XSPAConstants.ELGA_ROLES, "ELGA_GDA_Rollen"));
        SAML2Utils.addAttribute(hcp, XSPAConstants.ORGANIZATION,
                SAML2Utils.string(value(identity, XSPAConstants.ORGANIZATION)));
        SAML2Utils.addAttribute(hcp, XSPAConstants.ORGANIZATION_ID,
                SAML2Utils.uri(value(identity, XSPAConstants.ORGANIZATION_ID)));
        SAML2Utils.addAttribute(hcp, XSPAConstants.PURPOSE_OF_USE,
                SAML2Utils.string(value(identity, XSPAConstants.PURPOSE_OF_USE)));

        Properties settings = XUASettings.load(ClientXUAConfiguration.FILE);
        KeyStore ks = XUASettings.keystore(settings, CLIENT + ".");
        String alias = XUASettings.get(settings, CLIENT + ".trusted_aliases").split("\\s*,\\s*")[0];
        SAML2Utils.sign(hcp, XUASettings.certificate(ks, alias),
                XUASettings.key(ks, alias, XUASettings.get(settings, CLIENT + ".keystore_password")), true);
        l.addInfo("HCP assertion " + hcp.getID() + " issued for " + nameId.getValue() + " in role " + role);
        l.log();

        SOAPMessage answer = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage();
        SOAPElement rstr = answer.getSOAPBody().addChildElement("RequestSecurityTokenResponseCollection", "wst", WST_NS)
                .addChildElement("RequestSecurityTokenResponse", "wst");
        rstr.addChildElement("TokenType", "wst").addTextNode(HCP_TOKEN_TYPE);
        rstr.addChildElement("RequestedSecurityToken", "wst").appendChild(
                answer.getSOAPPart().importNode(hcp.getDOM(), true));
        return answer;
    }

    /** The text of the first element of that name below the parent, or null. */
    private static String text(Element parent, String ns, String name) {
        Element child = (Element) parent.getElementsByTagNameNS(ns, name).item(0);
        return child == null ? null : child.getTextContent().trim();
    }

    /** The first value of the assertion's attribute of that name, or null. */
    private static String value(Assertion assertion, String name) {
        for (AttributeStatement statement : assertion.getAttributeStatements()) {
            for (Attribute attribute : statement.getAttributes()) {
                if (name.equals(attribute.getName()) && !attribute.getAttributeValues().isEmpty()) {
                    XMLObject value = attribute.getAttributeValues().get(0);
                    if (value instanceof XSString) {
                        return ((XSString) value).getValue();
                    }
                    if (value instanceof XSURI) {
                        return ((XSURI) value).getValue();
                    }
                    if (value instanceof XSAny) {
                        return ((XSAny) value).getTextContent();
                    }
                }
            }
        }
        return null;
    }
}
