package com.tmed.cldtouser;

import com.tmed.cldto.base.ClientDtoBase;

/**
 * Stand-in for the client DTO library's policy environment entry: one attribute (uri) and its
 * value that an authorization request is checked with.
 */
public class PolicyEnvironmentClientDto extends ClientDtoBase {

    private static final long serialVersionUID = 1L;

    private String uri = null;
    private String value = null;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
