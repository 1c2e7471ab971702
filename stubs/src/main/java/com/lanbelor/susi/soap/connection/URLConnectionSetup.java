package com.lanbelor.susi.soap.connection;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.translog.log.msg.STLSysOut;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * Stand-in for the connection set-up of the SOAP client library: gives the URL of a host web
 * service endpoint. The URL of a secure endpoint opens its connections over TLS with the given
 * context, or with the JVM's default one (its default key and trust stores).
 */
public class URLConnectionSetup {

    /**
     * @param context the TLS context for a secure endpoint; null for the JVM's default
     * @throws IOException when the URL is malformed, or a secure endpoint's URL is not https
     */
    public URL setup(WSE wse, STLSysOut out, SSLContext context) throws IOException, NoSuchAlgorithmException {
        URL url = new URL(wse.getUrl());
        if (!wse.isSecure()) {
            out.println("URLConnectionSetup: " + url);
            return url;
        }
        if (!"https".equalsIgnoreCase(url.getProtocol())) {
            throw new IOException("Secure endpoint without an https URL: " + url);
        }
        final SSLSocketFactory factory = (context != null ? context : SSLContext.getDefault()).getSocketFactory();
        out.println("URLConnectionSetup: " + url + " over TLS ("
                + (context != null ? context.getProtocol() : "JVM default context") + ")");
        return new URL(null, url.toString(), new URLStreamHandler() {
            protected URLConnection openConnection(URL u) throws IOException {
                HttpsURLConnection connection = (HttpsURLConnection) new URL(u.toString()).openConnection();
                connection.setSSLSocketFactory(factory);
                return connection;
            }
        });
    }
}
