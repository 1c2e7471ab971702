package com.lanbelor.translog.soap;

/**
 * Stand-in for the host's transaction-log output of SOAP traffic: writes to standard output.
 */
public class STLSoapSysOut {

    public void println(String text) {
        System.out.println("[soap] " + text);
    }
}
