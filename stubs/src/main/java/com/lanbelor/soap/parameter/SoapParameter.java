package com.lanbelor.soap.parameter;

import com.lanbelor.soap.io.SoapSecurityEndpoint;

/**
 * Stand-in for the SOAP library's call parameters: the endpoint called and the WS-Addressing
 * action of the call.
 */
public class SoapParameter {

    private final SoapSecurityEndpoint endpoint;
    private final String action;

    public SoapParameter(SoapSecurityEndpoint endpoint, String action) {
        this.endpoint = endpoint;
        this.action = action;
    }

    public SoapSecurityEndpoint getEndpoint() {
        return endpoint;
    }

    public String getAction() {
        return action;
    }
}
