package com.lanbelor.xua.configuration.client;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.logging.Level;

/**
 * Stand-in for one named XUA client settings container: the client's certificate and signing
 * key, the certificates whose signatures it trusts, and its log level.
 */
public class WSTrustConfigurationContainer {

    private final X509Certificate certificate;
    private final PrivateKey signing_key;
    private final X509Certificate[] trusted_certs;
    private final Level log_level;

    public WSTrustConfigurationContainer(X509Certificate certificate, PrivateKey signing_key,
            X509Certificate[] trusted_certs, Level log_level) {
        this.certificate = certificate;
        this.signing_key = signing_key;
        this.trusted_certs = trusted_certs;
        this.log_level = log_level;
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    public PrivateKey getSigning_key() {
        return signing_key;
    }

    public X509Certificate[] getTrusted_certs() {
        return trusted_certs;
    }

    public Level getLog_level() {
        return log_level;
    }
}
