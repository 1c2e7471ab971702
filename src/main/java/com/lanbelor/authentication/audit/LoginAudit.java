/*
 * Builds user-authenticated audit messages for logins and logouts and sends them to an audit
 * repository. The host and port are static and shared by every caller; makeAudit copies them into
 * the shared AuditRepositoryClientConfiguration just before each send. logLogin and logLogout
 * build the same message except for the boolean passed to the builder and the event name. Both
 * swallow every exception, so auditing never makes a login or logout fail.
 */
package com.lanbelor.authentication.audit;

import com.lanbelor.audit.client.AuditTrail;
import com.lanbelor.audit.client.configuration.AuditRepositoryClientConfiguration;
import com.lanbelor.audit.dicomsupp95.security.UserAuthenticatedAudit;
import com.lanbelor.audit.transition.EventOutcomeIndicatorCodes;
import com.tmed.log.audittrail.AuditTrailException;

import java.io.IOException;

import org.w3c.dom.Element;

/**
 * LoginAudit.
 * 
 * a class to make an audit log for the login
 * 
 */
public class LoginAudit {

    // --------------------------------------------------------------------------+
    // Declaration
    // --------------------------------------------------------------------------+

    // Audit-Repository-Host
    private static String host = null;

    // --------------------------------------------------------------------------+
    public static void setHost(String audit_host) {
        // Takes effect on the next audit sent. While the host is null, null is what gets copied
        // into the repository configuration.
        host = audit_host;
    }

    // --------------------------------------------------------------------------+
    public static String getHost() {
        return host;
    }

    // --------------------------------------------------------------------------+

    // Audit-Repository-Port
    private static int port = -1; // -1 as not set

    // --------------------------------------------------------------------------+
    public static void setPort(int audit_port) {
        // -1 stays as the marker for an unset port and is passed to the configuration unchanged.
        port = audit_port;
    }

    // --------------------------------------------------------------------------+
    public static int getPort() {
        return port;
    }

    // --------------------------------------------------------------------------+
    /**
     * logLogin method, login audit
     * 
     */
    public static void logLogin(LoginAuditParameter audit_parameter, String eventOutcomeIndicator) {

        // A null parameter means nothing is audited.
        if (audit_parameter == null) {
            return;
        }

        // The outcome code string is mapped through EventOutcomeIndicatorCodes.forCode. The device
        // participant from the parameter also supplies the audit source ID, and the user
        // participant becomes the human requestor.
        try {

            // ---------------------------------------------------------------------+

            UserAuthenticatedAudit audit = new UserAuthenticatedAudit.Builder(EventOutcomeIndicatorCodes.forCode(eventOutcomeIndicator), audit_parameter.getDeviceName().toNewActiveParticipant(), true).setSourceIdCode("1")
                    .setAuditSourceID(audit_parameter.getDeviceName().getId()).setAuditSourceType("1").setHumanRequestor(audit_parameter.getUser().toNewActiveParticipant()).build();

            makeAudit(audit.getXML(), "User Authenticated");

            // ---------------------------------------------------------------------+
        } catch (Exception e) {
            // Any failure, including the IllegalStateException thrown by makeAudit, is only
            // printed, so the caller never sees it.
            e.printStackTrace();
        }
    }

    // --------------------------------------------------------------------------+
    /**
     * logLogout method, logout audit
     * 
     */
    public static void logLogout(LoginAuditParameter audit_parameter, String eventOutcomeIndicator) {

        if (audit_parameter == null) {
            return;
        }

        // Identical to logLogin except that the builder gets false instead of true and the event
        // name is "UserLogout".
        try {

            // ---------------------------------------------------------------------+

            UserAuthenticatedAudit audit = new UserAuthenticatedAudit.Builder(EventOutcomeIndicatorCodes.forCode(eventOutcomeIndicator), audit_parameter.getDeviceName().toNewActiveParticipant(), false)
                    .setSourceIdCode("1").setAuditSourceID(audit_parameter.getDeviceName().getId()).setAuditSourceType("1").setHumanRequestor(audit_parameter.getUser().toNewActiveParticipant())
                    .build();

            makeAudit(audit.getXML(), "UserLogout");

            // ---------------------------------------------------------------------+

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // --------------------------------------------------------------------------+

    private static void makeAudit(Element el, String event_name) throws AuditTrailException {

        // ---------------------------------------------------------------------+
        AuditTrail at = AuditTrail.getInstance();

        try {
            System.out.println("JANE AND JOHN SENDING THE AUDIT, from the LOGIN");

            // Sends the whole DOM document that owns the element to the host and port set here,
            // through the shared repository client configuration.
            AuditRepositoryClientConfiguration configuration = AuditRepositoryClientConfiguration.getInstance();
            // The host and port are written on every send, so a setHost or setPort call between
            // audits applies to the next one.
            configuration.setHost(host);
            configuration.setPort(port);
            at.send(el.getOwnerDocument(), configuration);
        } catch (IOException | com.lanbelor.audit.client.AuditTrailException e) {
            // Send failures are wrapped as unchecked. The AuditTrailException declared by this
            // method is a different type from the one caught here.
            throw new IllegalStateException(e);
        }
    }
}
