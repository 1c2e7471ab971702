package com.lanbelor.ehr.base.config;

import com.lanbelor.configuration.jboss.JBossConfigDir;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the host's application settings: the switches in "application.properties" of the
 * settings folder, read on every call.
 */
public class EhrApplicationCfg {

    public static final String BOOL_serviceIdentityAssertion = "BOOL_serviceIdentityAssertion";
    public static final String BOOL_createIdentityAssertion = "BOOL_createIdentityAssertion";
    public static final String BOOL_createAssertionUser = "BOOL_createAssertionUser";
    public static final String BOOL_usePoTAssertion = "BOOL_usePoTAssertion";

    public boolean getBooleanValueFor(String key) throws IOException {
        File dir = JBossConfigDir.getJBossConfigDir();
        if (dir == null) {
            throw new IOException("No settings folder: system property " + JBossConfigDir.PROPERTY + " is not set");
        }
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(new File(dir, "application.properties"))) {
            properties.load(in);
        }
        return Boolean.parseBoolean(properties.getProperty(key, "false").trim());
    }
}
