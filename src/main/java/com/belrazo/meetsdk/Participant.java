package com.belrazo.meetsdk;

/**
 * A member of a session roster.
 */
public interface Participant {

    /**
     * How the participant is identified: by the unique id of the app, or else by email.
     */
    enum IdentifyType {
        UniqueId,
        Email
    }

    /**
     * The kind of state that changed in the last roster update.
     */
    enum UpdatedType {
        None,
        Voip,
        Telephony,
        Video,
        Tag
    }

    String getParticipantId();

    boolean isMyself();

    /**
     * Tells whether getIdentifyId() holds a unique id or an email.
     */
    IdentifyType getIdentifyType();

    String getIdentifyId();

    String getOrgId();

    String getTimeZone();

    boolean isInTelephonyChannel();

    boolean isTelephonyMuted();

    boolean isInVoipChannel();

    boolean isVoipMuted();

    boolean isInVideoChannel();

    boolean isVideoBroadcasting();

    boolean isOnline();

    /**
     * An int the app attaches to the participant.
     */
    int getTag();

    void setTag(int tag);

    /**
     * Names only what changed in the latest roster update; None when nothing is marked.
     */
    UpdatedType getUpdatedType();
}
