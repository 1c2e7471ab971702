package com.lanbelor.xua.configuration.server;

import com.lanbelor.configuration.exception.ConfigurationException;
import com.lanbelor.xua.configuration.XUASettings;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Properties;

/**
 * Stand-in for the XUA server settings: the identity assertion layout, the issuer URI and the
 * issuer's certificate and signing key, from xua-server.properties in the settings folder and
 * the keystore it names. The file is read on every getInstance(); the keystore again only when
 * the file changed.
 */
public class ServerXUAConfiguration {

    public static final String FILE = "xua-server.properties";

    private static ServerXUAConfiguration instance = null;

    private final Properties settings;
    private final String assertion_layout;
    private final String issue_uri;
    private final X509Certificate issuer_certificate;
    private final PrivateKey issuer_signing_key;

    private ServerXUAConfiguration(Properties p) throws ConfigurationException {
        settings = p;
        assertion_layout = XUASettings.get(p, "assertion_layout");
        issue_uri = XUASettings.get(p, "issue_uri");
        KeyStore ks = XUASettings.keystore(p, "");
        String alias = XUASettings.get(p, "issuer_alias");
        issuer_certificate = XUASettings.certificate(ks, alias);
        issuer_signing_key = XUASettings.key(ks, alias, XUASettings.get(p, "keystore_password"));
    }

    /**
     * @throws IllegalStateException when the settings cannot be read
     */
    public static synchronized ServerXUAConfiguration getInstance() {
        try {
            Properties p = XUASettings.load(FILE);
            if (instance == null || !instance.settings.equals(p)) {
                instance = new ServerXUAConfiguration(p);
            }
            return instance;
        } catch (ConfigurationException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** XSPA, ELGA, epSOS Identity Assertion, XUA++ or XUA */
    public String getAssertion_layout() {
        return assertion_layout;
    }

    public String getIssue_uri() {
        return issue_uri;
    }

    public X509Certificate getIssuer_certificate() {
        return issuer_certificate;
    }

    public PrivateKey getIssuer_signing_key() {
        return issuer_signing_key;
    }
}
