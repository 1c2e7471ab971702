package com.lanbelor.xua.configuration;

import com.lanbelor.configuration.exception.ConfigurationException;
import com.lanbelor.configuration.jboss.JBossConfigDir;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Properties;

/**
 * Stand-in for the XUA settings store: reads a properties file of the settings folder and the
 * keys and certificates of the keystore it names (a file of the settings folder).
 */
public class XUASettings {

    public static Properties load(String file) throws ConfigurationException {
        File dir = JBossConfigDir.getJBossConfigDir();
        if (dir == null) {
            throw new ConfigurationException("No settings folder: system property " + JBossConfigDir.PROPERTY + " is not set");
        }
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(new File(dir, file))) {
            p.load(in);
        } catch (IOException e) {
            throw new ConfigurationException("Cannot read " + file + " in " + dir + ": " + e.getMessage(), e);
        }
        return p;
    }

    public static String get(Properties p, String key) throws ConfigurationException {
        String value = p.getProperty(key);
        if (value == null || value.trim().length() == 0) {
            throw new ConfigurationException("XUA setting '" + key + "' is missing");
        }
        return value.trim();
    }

    /**
     * Loads the keystore named by the setting prefix + "keystore" (PKCS12), opened with prefix +
     * "keystore_password".
     */
    public static KeyStore keystore(Properties p, String prefix) throws ConfigurationException {
        File file = new File(JBossConfigDir.getJBossConfigDir(), get(p, prefix + "keystore"));
        try (InputStream in = new FileInputStream(file)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, get(p, prefix + "keystore_password").toCharArray());
            return ks;
        } catch (Exception e) {
            throw new ConfigurationException("Cannot open keystore " + file + ": " + e.getMessage(), e);
        }
    }

    public static X509Certificate certificate(KeyStore ks, String alias) throws ConfigurationException {
        try {
            X509Certificate cert = (X509Certificate) ks.getCertificate(alias);
            if (cert == null) {
                throw new ConfigurationException("No certificate '" + alias + "' in the keystore");
            }
            return cert;
        } catch (java.security.KeyStoreException e) {
            throw new ConfigurationException(e.getMessage(), e);
        }
    }

    public static PrivateKey key(KeyStore ks, String alias, String password) throws ConfigurationException {
        try {
            PrivateKey key = (PrivateKey) ks.getKey(alias, password.toCharArray());
            if (key == null) {
                throw new ConfigurationException("No private key '" + alias + "' in the keystore");
            }
            return key;
        } catch (java.security.GeneralSecurityException e) {
            throw new ConfigurationException("Cannot read private key '" + alias + "': " + e.getMessage(), e);
        }
    }
}
