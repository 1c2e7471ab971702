package com.lanbelor.soap;

import com.lanbelor.soap.io.SoapSecurityEndpoint;
import com.lanbelor.soap.parameter.SoapParameter;

import java.util.UUID;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stand-in for the SOAP library's message creator, over SAAJ: a request envelope in the
 * endpoint's SOAP protocol with the WS-Addressing headers of the call (action, message ID,
 * destination), the endpoint's assertions in a WS-Security header and the given document as the
 * body.
 */
public class SoapMessageCreator {

    public static final String WSA_NS = "http://www.w3.org/2005/08/addressing";
    public static final String WSSE_NS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";

    /**
     * The document's root element is moved into the body.
     */
    public SOAPMessage createSoap(SoapParameter parameter, Document body) throws SOAPException {
        SoapSecurityEndpoint endpoint = parameter.getEndpoint();
        SOAPMessage message = MessageFactory.newInstance(endpoint.getProtocol()).createMessage();
        SOAPHeader header = message.getSOAPHeader();
        header.addHeaderElement(new QName(WSA_NS, "Action", "wsa")).addTextNode(parameter.getAction());
        header.addHeaderElement(new QName(WSA_NS, "MessageID", "wsa")).addTextNode("urn:uuid:" + UUID.randomUUID());
        header.addHeaderElement(new QName(WSA_NS, "To", "wsa")).addTextNode(endpoint.getEndpoint());
        SOAPHeaderElement security = header.addHeaderElement(new QName(WSSE_NS, "Security", "wsse"));
        security.setMustUnderstand(true);
        for (Element assertion : endpoint.getAssertions()) {
            security.appendChild(message.getSOAPPart().importNode(assertion, true));
        }
        message.getSOAPBody().addDocument(body);
        message.saveChanges();
        return message;
    }
}
