package com.belrazo.sdk;

/**
 * A member of the meet in progress and whether they have joined.
 */
public class MXGroupMeetMember {
    /**
     * Only JOINED means the member is in the meet.
     */
    public enum MeetMemberStatus {
        JOINED,
        NO_RESPONSE,
        WAIT_FOR_RESPONSE
    }

    /**
     * Fields are final and set only by the constructor. Any may be null.
     */
    private final String uniqueId;
    private final MeetMemberStatus status;
    private final String avatarPath;

    public MXGroupMeetMember(String uniqueId, MeetMemberStatus status, String avatarPath) {
        this.uniqueId = uniqueId;
        this.status = status;
        this.avatarPath = avatarPath;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public MeetMemberStatus getStatus() {
        return status;
    }

    public String getAvatarPath() {
        return avatarPath;
    }
}
