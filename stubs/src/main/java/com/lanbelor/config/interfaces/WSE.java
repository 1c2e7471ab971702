package com.lanbelor.config.interfaces;

/**
 * Stand-in for the host's web service endpoint settings: the URL of an endpoint and whether it is
 * reached over TLS.
 */
public interface WSE {

    String getUrl();

    boolean isSecure();
}
