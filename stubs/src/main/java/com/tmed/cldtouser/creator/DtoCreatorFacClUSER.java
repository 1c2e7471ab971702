package com.tmed.cldtouser.creator;

import com.tmed.cldto.base.creator.DtoGroupCreatorFacCl;
import com.tmed.cldtouser.shared.DtoInfoFacUSER;

/**
 * Stand-in for the client DTO library's creator factory of the USER DTO group: it knows the
 * group's DTO classes through {@link DtoInfoFacUSER}.
 */
public class DtoCreatorFacClUSER extends DtoGroupCreatorFacCl {

    @Override
    protected String getGroupName() {
        return DtoInfoFacUSER.getInstance().getGroupName();
    }

    @Override
    protected Class<?> dtoClass(String className) {
        return DtoInfoFacUSER.getInstance().getDtoClass(className);
    }
}
