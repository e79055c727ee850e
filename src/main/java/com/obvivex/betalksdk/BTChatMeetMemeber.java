/*
 * Holds one meet member's id, response status and avatar path; only the avatar path has a public
 * setter, while id and status change through protected setters.
 */
package com.obvivex.betalksdk;

public class BTChatMeetMemeber {
    private String uniqueId;
    /**
     * Never null when set through setStatus, since fromCode always returns a value; the
     * constructor stores whatever it is given.
     */
    private MeetMemberStatus status;
    private String avatarPath;

    public BTChatMeetMemeber(String uniqueId, MeetMemberStatus status, String avatarPath) {
        this.uniqueId = uniqueId;
        this.status = status;
        this.avatarPath = avatarPath;
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public MeetMemberStatus getStatus() {
        return status;
    }

    protected void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * Takes the raw numeric status and maps it through fromCode, so 2 becomes JOINED and a code
     * such as 7 becomes WAIT_FOR_RESPONSE.
     */
    protected void setStatus(int status) {
        this.status = MeetMemberStatus.fromCode(status);
    }

    public enum MeetMemberStatus {
        WAIT_FOR_RESPONSE,
        NO_RESPONSE,
        JOINED;

        // unknown codes fall back to WAIT_FOR_RESPONSE
        public static MeetMemberStatus fromCode(int code) {
            switch (code) {
                case 0:
                    return WAIT_FOR_RESPONSE;
                case 1:
                    return NO_RESPONSE;
                case 2:
                    return JOINED;
                default:
                    return WAIT_FOR_RESPONSE;
            }
        }
    }
}
