package com.tmed.log.base;

/**
 * Stand-in for the host's log library: an active participant of an audit event (a user or a
 * device), handed to the audit client library as its own participant type.
 */
public class ActiveParticipant {

    private final String id;
    private final String name;
    private final String alternativeId;

    public ActiveParticipant(String id, String name) {
        this(id, name, null);
    }

    public ActiveParticipant(String userId, String userName, String alternativeUserId) {
        this.id = userId;
        this.name = userName;
        this.alternativeId = alternativeUserId;
    }

    public String getId() {
        return id;
    }

    public com.lanbelor.audit.dicomsupp95.ActiveParticipant toNewActiveParticipant() {
        return new com.lanbelor.audit.dicomsupp95.ActiveParticipant(id, alternativeId, name);
    }
}
