package com.lanbelor.susi.soap.connection;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.translog.log.msg.STLSysOut;

import java.io.IOException;
import java.net.URL;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the connection set-up of the SOAP client library: gives the URL of a host web
 * service endpoint. The caller hands no TLS context of its own (null), so a secure endpoint's https
 * URL connects with the JVM's default one (its default key and trust stores).
 */
public class URLConnectionSetup {

    /**
     * @throws IOException when the URL is malformed, or a secure endpoint's URL is not https
     */
    public URL setup(WSE wse, STLSysOut out, SSLContext context) throws IOException {
        URL url = new URL(wse.getUrl());
        if (wse.isSecure() && !"https".equalsIgnoreCase(url.getProtocol())) {
            throw new IOException("Secure endpoint without an https URL: " + url);
        }
        out.println("URLConnectionSetup: " + url + (wse.isSecure() ? " over TLS" : ""));
        return url;
    }
}
