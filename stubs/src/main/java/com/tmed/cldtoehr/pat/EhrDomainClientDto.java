package com.tmed.cldtoehr.pat;

import java.io.Serializable;

/**
 * Stand-in for the host's patient identifier domain client DTO: the assigning authority's
 * universal ID and its type (such as an OID and "ISO").
 */
public class EhrDomainClientDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String authUniversalID = null;
    private String authUniversalIDType = null;

    public String getAuthUniversalID() {
        return authUniversalID;
    }

    public void setAuthUniversalID(String authUniversalID) {
        this.authUniversalID = authUniversalID;
    }

    public String getAuthUniversalIDType() {
        return authUniversalIDType;
    }

    public void setAuthUniversalIDType(String authUniversalIDType) {
        this.authUniversalIDType = authUniversalIDType;
    }

    @Override
    public String toString() {
        return authUniversalID + "&" + authUniversalIDType;
    }
}
