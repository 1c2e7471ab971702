package com.lanbelor.ehr.base.groups;

import com.lanbelor.ehr.base.groups.session.EhrBaseGroupHandler_Session;
import com.lanbelor.ehr.base.session.EhrApplication;

/**
 * Stand-in for the host's membership of an application instance in the cluster group.
 */
public class EhrBaseGroupMember {

    private final EhrBaseGroupHandler_Session handler;

    public EhrBaseGroupMember(EhrApplication application) {
        this.handler = new EhrBaseGroupHandler_Session(application);
    }

    public EhrBaseGroupHandler_Session getHandler() {
        return handler;
    }
}
