package com.lanbelor.soap.io;

import org.w3c.dom.Element;

/**
 * Stand-in for the SOAP library's secured endpoint: the endpoint URL, its SOAP protocol (a SAAJ
 * protocol name, e.g. "SOAP 1.2 Protocol") and the SAML assertions that go into the WS-Security
 * header of every request to it.
 */
public class SoapSecurityEndpoint {

    private final String endpoint;
    private final String protocol;
    private final Element[] assertions;

    public SoapSecurityEndpoint(String endpoint, String protocol, Element[] assertions) {
        this.endpoint = endpoint;
        this.protocol = protocol;
        this.assertions = assertions;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getProtocol() {
        return protocol;
    }

    public Element[] getAssertions() {
        return assertions;
    }
}
