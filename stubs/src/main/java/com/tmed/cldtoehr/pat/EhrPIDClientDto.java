package com.tmed.cldtoehr.pat;

import java.io.Serializable;

/**
 * Stand-in for the host's patient identifier client DTO: an ID within its assigning domain.
 */
public class EhrPIDClientDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String patientID = null;
    private EhrDomainClientDto domain = null;

    public String getPatientID() {
        return patientID;
    }

    public void setPatientID(String patientID) {
        this.patientID = patientID;
    }

    public EhrDomainClientDto getDomain() {
        return domain;
    }

    public void setDomain(EhrDomainClientDto domain) {
        this.domain = domain;
    }

    @Override
    public String toString() {
        return patientID + "@" + domain;
    }
}
