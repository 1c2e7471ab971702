package com.lanbelor.configuration.jboss;

import java.io.File;

/**
 * Stand-in for the application server's configuration directory: the settings folder named by
 * the system property "jboss.server.config.dir", read on every call.
 */
public class JBossConfigDir {

    public static final String PROPERTY = "jboss.server.config.dir";

    /**
     * @return the settings folder, or null when the property is not set
     */
    public static File getJBossConfigDir() {
        String dir = System.getProperty(PROPERTY);
        return dir == null ? null : new File(dir).getAbsoluteFile();
    }

    /**
     * @return the settings folder as a URI string without a trailing slash, or null
     */
    public static String getJBossConfigDirURIString() {
        File dir = getJBossConfigDir();
        if (dir == null) {
            return null;
        }
        String uri = dir.toURI().toString();
        return uri.endsWith("/") ? uri.substring(0, uri.length() - 1) : uri;
    }
}
