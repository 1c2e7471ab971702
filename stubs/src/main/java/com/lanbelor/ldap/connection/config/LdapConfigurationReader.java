package com.lanbelor.ldap.connection.config;

import com.lanbelor.configuration.jboss.JBossConfigDir;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the LDAP library's settings reader: reads "ldap.properties" from the settings
 * folder ({@link JBossConfigDir}) on every call; a system property "ldap.&lt;key&gt;" overrides
 * the key of the same name.
 */
public class LdapConfigurationReader {

    public static final String FILE_NAME = "ldap.properties";
    private static final String PREFIX = "ldap.";
    private static final LdapConfigurationReader instance = new LdapConfigurationReader();

    public static LdapConfigurationReader getInstance() {
        return instance;
    }

    /**
     * @return a new configuration object on every call, so a caller may change it
     */
    public LdapConfiguration readLdapConfiguration() throws IOException {
        Properties properties = new Properties();
        File dir = JBossConfigDir.getJBossConfigDir();
        if (dir != null && new File(dir, FILE_NAME).isFile()) {
            try (InputStream in = new FileInputStream(new File(dir, FILE_NAME))) {
                properties.load(in);
            }
        }
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith(PREFIX)) {
                properties.setProperty(name.substring(PREFIX.length()), System.getProperty(name));
            }
        }
        return new LdapConfiguration(properties);
    }
}
