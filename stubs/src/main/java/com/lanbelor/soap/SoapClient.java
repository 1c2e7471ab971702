package com.lanbelor.soap;

import java.net.URL;

import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

/**
 * Stand-in for the SOAP library's client, over SAAJ: posts a message to a URL and gives the
 * response message.
 */
public class SoapClient {

    /**
     * @throws SOAPException when the call fails or the endpoint answers with a SOAP fault (its
     *             reason is the message)
     */
    public SOAPMessage request(SOAPMessage message, URL url) throws SOAPException {
        SOAPConnection connection = SOAPConnectionFactory.newInstance().createConnection();
        try {
            SOAPMessage response = connection.call(message, url);
            if (response.getSOAPBody().hasFault()) {
                throw new SOAPException("SOAP fault from " + url + ": " + response.getSOAPBody().getFault().getFaultString());
            }
            return response;
        } finally {
            connection.close();
        }
    }
}
