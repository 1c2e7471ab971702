/*
 * Holds the user ID, user name and device name of one audit event and turns them into
 * ActiveParticipant objects for LoginAudit. Every getter builds a new participant on each call, so
 * changes made through the setters show up in later calls.
 */
package com.lanbelor.authentication.audit;

import com.tmed.log.base.ActiveParticipant;

public class LoginAuditParameter {

    // --------------------------------------------------------------------------+
    // Declaration
    // --------------------------------------------------------------------------+

    // User Account and Name
    private String user_id = null;
    private String user_name = null;

    // --------------------------------------------------------------------------+

    // Device Name or its IP
    private String device_name = null;

    // --------------------------------------------------------------------------+
    public LoginAuditParameter(String user_id, String user_name, String device_name) {

        // ---------------------------------------------------------------------+
        setUserID(user_id);
        setUserName(user_name);

        // ---------------------------------------------------------------------+
        setDeviceName(device_name);
    }

    // --------------------------------------------------------------------------+
    public void setUserID(String user_id) {
        this.user_id = user_id;
    }

    // --------------------------------------------------------------------------+
    public void setUserName(String user_name) {
        this.user_name = user_name;
    }

    // --------------------------------------------------------------------------+
    public ActiveParticipant getUser() {
        // The third constructor argument is always null here. A null user ID or name is passed
        // through as it is.
        return new ActiveParticipant(user_id, user_name, null);
    }

    // --------------------------------------------------------------------------+
    public void setDeviceName(String device_name) {
        this.device_name = device_name;
    }

    // --------------------------------------------------------------------------+
    public ActiveParticipant getDeviceName() {
        // A missing device name becomes "unknown". SpiritLoginClient passes the application name
        // in this slot.
        if (device_name == null) {
            return new ActiveParticipant("unknown", null);
        } else {
            return new ActiveParticipant(device_name, null);
        }
    }
}
