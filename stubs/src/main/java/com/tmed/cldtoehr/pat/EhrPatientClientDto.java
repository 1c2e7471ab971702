package com.tmed.cldtoehr.pat;

import java.io.Serializable;

/**
 * Stand-in for the host's patient client DTO: here the patient identifier used for XDS
 * submissions.
 */
public class EhrPatientClientDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private EhrPIDClientDto xdsPIDForSubmit = null;

    public EhrPIDClientDto getXDSPIDForSubmit() {
        return xdsPIDForSubmit;
    }

    public void setXDSPIDForSubmit(EhrPIDClientDto xdsPIDForSubmit) {
        this.xdsPIDForSubmit = xdsPIDForSubmit;
    }

    @Override
    public String toString() {
        return "EhrPatientClientDto [XDSPIDForSubmit=" + xdsPIDForSubmit + "]";
    }
}
