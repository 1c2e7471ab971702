package com.lanbelor.xua.configuration.client;

import com.lanbelor.configuration.exception.ConfigurationException;
import com.lanbelor.xua.configuration.XUASettings;

import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

/**
 * Stand-in for the XUA client settings: named containers read from xua-client.properties in the
 * settings folder, each key prefixed with the container name and a dot (NAME.keystore, ...). The
 * file is read on every lookup; a container's keystore again only when its settings changed.
 */
public class ClientXUAConfiguration {

    public static final String FILE = "xua-client.properties";

    private static final ClientXUAConfiguration instance = new ClientXUAConfiguration();

    private final Map<String, Object[]> containers = new HashMap<String, Object[]>();

    private ClientXUAConfiguration() {
    }

    public static ClientXUAConfiguration getInstance() {
        return instance;
    }

    /**
     * @throws ConfigurationException when the file, the container or one of its settings is
     *             missing or the keystore cannot be read
     */
    public synchronized WSTrustConfigurationContainer getConfigurationFor(String name) throws ConfigurationException {
        Properties all = XUASettings.load(FILE);
        Properties p = new Properties();
        for (String key : all.stringPropertyNames()) {
            if (key.startsWith(name + ".")) {
                p.setProperty(key.substring(name.length() + 1), all.getProperty(key));
            }
        }
        if (p.isEmpty()) {
            throw new ConfigurationException("No XUA client configuration '" + name + "' in " + FILE);
        }
        Object[] cached = containers.get(name);
        if (cached != null && cached[0].equals(p)) {
            return (WSTrustConfigurationContainer) cached[1];
        }
        KeyStore ks = XUASettings.keystore(p, "");
        String alias = XUASettings.get(p, "key_alias");
        String[] trusted = XUASettings.get(p, "trusted_aliases").split("\\s*,\\s*");
        X509Certificate[] trusted_certs = new X509Certificate[trusted.length];
        for (int i = 0; i < trusted.length; i++) {
            trusted_certs[i] = XUASettings.certificate(ks, trusted[i]);
        }
        Level level;
        try {
            level = Level.parse(XUASettings.get(p, "log_level"));
        } catch (IllegalArgumentException e) {
            throw new ConfigurationException("XUA setting '" + name + ".log_level' is no log level", e);
        }
        WSTrustConfigurationContainer container = new WSTrustConfigurationContainer(
                XUASettings.certificate(ks, alias),
                XUASettings.key(ks, alias, XUASettings.get(p, "keystore_password")), trusted_certs, level);
        containers.put(name, new Object[] { p, container });
        return container;
    }
}
