package com.lanbelor.generalpurpose.utils.cfg;

/**
 * Stand-in for the system configuration of the general-purpose library: the encoding of the files
 * the server writes is the system property "ssys.encoding", UTF-8 when it is not set.
 */
public class SSysCfgImpl {

    private static final SSysCfgImpl INSTANCE = new SSysCfgImpl();

    public static SSysCfgImpl instance() {
        return INSTANCE;
    }

    public String getEncoding() {
        return System.getProperty("ssys.encoding", "UTF-8");
    }
}
