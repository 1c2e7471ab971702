package com.tmed.cldtouser;

import com.tmed.cldto.base.ClientDtoBase;
import java.util.ArrayList;

/**
 * Stand-in for the client DTO library's organisational roles: an organisation (name and DN) and
 * the module roles a user holds there.
 */
public class OrganisationalRolesClientDto extends ClientDtoBase {

    private static final long serialVersionUID = 1L;

    private String organisationName = null;
    private String organisationDN = null;
    private ArrayList<PolicyModuleRolesClientDto> moduleRoles = null;

    public String getOrganisationName() {
        return organisationName;
    }

    public void setOrganisationName(String organisationName) {
        this.organisationName = organisationName;
    }

    public String getOrganisationDN() {
        return organisationDN;
    }

    public void setOrganisationDN(String organisationDN) {
        this.organisationDN = organisationDN;
    }

    public ArrayList<PolicyModuleRolesClientDto> getModuleRoles() {
        return moduleRoles;
    }

    public void setModuleRoles(ArrayList<PolicyModuleRolesClientDto> moduleRoles) {
        this.moduleRoles = moduleRoles;
    }
}
