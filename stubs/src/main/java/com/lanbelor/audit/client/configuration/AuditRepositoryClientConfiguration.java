package com.lanbelor.audit.client.configuration;

/**
 * Stand-in for the audit client library's configuration: where the audit repository is (host and
 * port). One shared instance; nothing is set until a caller sets it.
 */
public class AuditRepositoryClientConfiguration {

    private static final AuditRepositoryClientConfiguration INSTANCE = new AuditRepositoryClientConfiguration();

    private String host = null;
    private int port = -1;

    public static AuditRepositoryClientConfiguration getInstance() {
        return INSTANCE;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
