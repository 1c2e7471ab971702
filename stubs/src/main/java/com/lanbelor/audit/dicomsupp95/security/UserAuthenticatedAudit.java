package com.lanbelor.audit.dicomsupp95.security;

import com.lanbelor.audit.dicomsupp95.ActiveParticipant;
import com.lanbelor.audit.transition.EventOutcomeIndicatorCodes;

import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stand-in for the audit client library's DICOM Supplement 95 "User Authenticated" message: a login
 * or logout (DCM 110114 with event type 110122 Login / 110123 Logout) with its outcome, the person
 * authenticated (the requestor), the node that authenticated and the audit source, in the
 * Supplement 95 / RFC 3881 XML layout.
 */
public class UserAuthenticatedAudit {

    private final Builder builder;
    private final OffsetDateTime eventDateTime = OffsetDateTime.now().truncatedTo(ChronoUnit.MILLIS);

    private UserAuthenticatedAudit(Builder builder) {
        this.builder = builder;
    }

    /**
     * The AuditMessage element, the document element of a new document.
     */
    public Element getXML() {
        Document document;
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
        Element message = document.createElement("AuditMessage");
        document.appendChild(message);

        Element event = append(message, "EventIdentification");
        event.setAttribute("EventActionCode", "E");
        event.setAttribute("EventDateTime", eventDateTime.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
        event.setAttribute("EventOutcomeIndicator", builder.outcome.getCode());
        setCode(append(event, "EventID"), "110114", "User Authenticated");
        if (builder.login) {
            setCode(append(event, "EventTypeCode"), "110122", "Login");
        } else {
            setCode(append(event, "EventTypeCode"), "110123", "Logout");
        }

        if (builder.humanRequestor != null) {
            builder.humanRequestor.appendTo(message, true);
        }
        builder.device.appendTo(message, false);

        Element source = append(message, "AuditSourceIdentification");
        if (builder.sourceIdCode != null) {
            source.setAttribute("AuditEnterpriseSiteID", builder.sourceIdCode);
        }
        if (builder.auditSourceID != null) {
            source.setAttribute("AuditSourceID", builder.auditSourceID);
        }
        if (builder.auditSourceType != null) {
            append(source, "AuditSourceTypeCode").setAttribute("code", builder.auditSourceType);
        }
        return message;
    }

    private static Element append(Element parent, String name) {
        Element child = parent.getOwnerDocument().createElement(name);
        parent.appendChild(child);
        return child;
    }

    private static void setCode(Element element, String code, String displayName) {
        element.setAttribute("code", code);
        element.setAttribute("codeSystemName", "DCM");
        element.setAttribute("displayName", displayName);
    }

    public static class Builder {

        private final EventOutcomeIndicatorCodes outcome;
        private final ActiveParticipant device;
        private final boolean login;
        private ActiveParticipant humanRequestor = null;
        private String sourceIdCode = null;
        private String auditSourceID = null;
        private String auditSourceType = null;

        /**
         * @param login true for a login, false for a logout
         */
        public Builder(EventOutcomeIndicatorCodes outcome, ActiveParticipant device, boolean login) {
            this.outcome = outcome;
            this.device = device;
            this.login = login;
        }

        public Builder setHumanRequestor(ActiveParticipant humanRequestor) {
            this.humanRequestor = humanRequestor;
            return this;
        }

        /**
         * The site the audit source belongs to (AuditEnterpriseSiteID).
         */
        public Builder setSourceIdCode(String sourceIdCode) {
            this.sourceIdCode = sourceIdCode;
            return this;
        }

        public Builder setAuditSourceID(String auditSourceID) {
            this.auditSourceID = auditSourceID;
            return this;
        }

        /**
         * The audit source type code (RFC 3881: 1 end-user interface ... 9 other).
         */
        public Builder setAuditSourceType(String auditSourceType) {
            this.auditSourceType = auditSourceType;
            return this;
        }

        public UserAuthenticatedAudit build() {
            return new UserAuthenticatedAudit(this);
        }
    }
}
