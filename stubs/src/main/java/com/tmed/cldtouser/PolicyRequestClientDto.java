package com.tmed.cldtouser;

import com.tmed.cldto.base.ClientDtoBase;
import java.util.ArrayList;

/**
 * Stand-in for the client DTO library's authorization request: resource, action and the
 * environment it is asked in.
 */
public class PolicyRequestClientDto extends ClientDtoBase {

    private static final long serialVersionUID = 1L;

    private String resource = null;
    private String action = null;
    private ArrayList<PolicyEnvironmentClientDto> environment = null;

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public ArrayList<PolicyEnvironmentClientDto> getEnvironment() {
        return environment;
    }

    public void setEnvironment(ArrayList<PolicyEnvironmentClientDto> environment) {
        this.environment = environment;
    }
}
