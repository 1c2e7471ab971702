package com.tmed.cldtouser.shared;

import com.tmed.cldtouser.OrganisationalRolesClientDto;
import com.tmed.cldtouser.PasswordPolicyWarningClientDto;
import com.tmed.cldtouser.PolicyEnvironmentClientDto;
import com.tmed.cldtouser.PolicyModuleRolesClientDto;
import com.tmed.cldtouser.PolicyRequestClientDto;
import com.tmed.cldtouser.SpiritOrganisationClientDto;
import com.tmed.cldtouser.SpiritUserClientDto;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the client DTO library's description of the USER DTO group: its name and its DTO
 * classes by class name, built once on the first {@link #getInstance()}.
 */
public final class DtoInfoFacUSER {

    private static DtoInfoFacUSER instance = null;

    private final Map<String, Class<?>> dtoClasses = new HashMap<String, Class<?>>();

    private DtoInfoFacUSER() {
        Class<?>[] classes = { SpiritUserClientDto.class, SpiritOrganisationClientDto.class,
                OrganisationalRolesClientDto.class, PolicyModuleRolesClientDto.class, PolicyRequestClientDto.class,
                PolicyEnvironmentClientDto.class, PasswordPolicyWarningClientDto.class };
        for (Class<?> cls : classes) {
            dtoClasses.put(cls.getName(), cls);
        }
    }

    public static synchronized DtoInfoFacUSER getInstance() {
        if (instance == null) {
            instance = new DtoInfoFacUSER();
        }
        return instance;
    }

    public String getGroupName() {
        return "USER";
    }

    public Class<?> getDtoClass(String className) {
        return dtoClasses.get(className);
    }
}
