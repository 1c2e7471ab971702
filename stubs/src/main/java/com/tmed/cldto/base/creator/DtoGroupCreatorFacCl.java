package com.tmed.cldto.base.creator;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the client DTO library's registry of DTO groups. A DTO group (such as USER) is a
 * set of client DTO classes that one creator factory knows by class name. Registering the factory
 * makes the group's DTOs creatable by the DTO serialization ({@code DtoBytealizer}), which
 * creates client DTOs only of registered groups. A group registered again (every mapper class and
 * the app start register USER) replaces its earlier factory, so registering is repeatable.
 */
public abstract class DtoGroupCreatorFacCl {

    private static final Map<String, DtoGroupCreatorFacCl> GROUPS = new ConcurrentHashMap<String, DtoGroupCreatorFacCl>();

    public static void registerDtoGroupCreatorFac(DtoGroupCreatorFacCl fac) {
        GROUPS.put(fac.getGroupName(), fac);
    }

    /**
     * The class of that name from a registered DTO group, or null when no registered group holds it.
     */
    public static Class<?> getDtoClass(String className) {
        for (DtoGroupCreatorFacCl fac : GROUPS.values()) {
            Class<?> cls = fac.dtoClass(className);
            if (cls != null) {
                return cls;
            }
        }
        return null;
    }

    protected abstract String getGroupName();

    /**
     * The DTO class of that name in this group, or null.
     */
    protected abstract Class<?> dtoClass(String className);
}
