package com.lanbelor.translog.log.msg;

/**
 * Stand-in for the host's transaction-log output: writes to standard output.
 */
public class STLSysOut {

    public void println(String text) {
        System.out.println("[translog] " + text);
    }
}
