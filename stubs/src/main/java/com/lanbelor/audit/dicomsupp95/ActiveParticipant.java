package com.lanbelor.audit.dicomsupp95;

import org.w3c.dom.Element;

/**
 * Stand-in for the audit client library: an active participant of an audit message (a person or a
 * node), written as an ActiveParticipant element.
 */
public class ActiveParticipant {

    private final String userID;
    private final String alternativeUserID;
    private final String userName;

    public ActiveParticipant(String userID, String alternativeUserID, String userName) {
        this.userID = userID;
        this.alternativeUserID = alternativeUserID;
        this.userName = userName;
    }

    /**
     * Appends this participant to the audit message; attributes without a value are left out.
     */
    public void appendTo(Element auditMessage, boolean userIsRequestor) {
        Element participant = auditMessage.getOwnerDocument().createElement("ActiveParticipant");
        if (userID != null) {
            participant.setAttribute("UserID", userID);
        }
        if (alternativeUserID != null) {
            participant.setAttribute("AlternativeUserID", alternativeUserID);
        }
        if (userName != null) {
            participant.setAttribute("UserName", userName);
        }
        participant.setAttribute("UserIsRequestor", String.valueOf(userIsRequestor));
        auditMessage.appendChild(participant);
    }
}
