package com.tmed.cldtouser;

import com.tmed.cldto.base.ClientDtoBase;

/**
 * Stand-in for the client DTO library's module roles: a module (application) and its roles.
 */
public class PolicyModuleRolesClientDto extends ClientDtoBase {

    private static final long serialVersionUID = 1L;

    private String module = null;
    private String[] roles = null;

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String[] getRoles() {
        return roles;
    }

    public void setRoles(String[] roles) {
        this.roles = roles;
    }
}
