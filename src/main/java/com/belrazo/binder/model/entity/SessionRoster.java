/*
 * Exposes one meeting participant's state through the Participant interface, reading each value
 * from a named SDK property on this roster item. getUpdatedType decodes a bit field into a single
 * kind of change, and isAudioStateChanged and toString build on that result. setTag is the only
 * write and goes out as a ROSTER_SET_TAG request. getTeam keeps one cached UserTeam and replaces
 * it when the team id changes.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.meetsdk.Participant;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class SessionRoster extends EntityBase implements Participant {
    private UserTeam team;
    /**
     * Bit masks tested against the update_types property by getUpdatedType; several bits can be
     * set at the same time.
     */
    private final int updateNoneFlag = 0x00;
    private final int updateVoipFlag = 0x01;
    private final int updateTelephonyFlag = 0x02;
    private final int updateVideoFlag = 0x04;
    private final int updateTagFlag = 0x08;


    public SessionRoster(MxBinderSdk binderSdk, String objectId, String itemId) {
        super(binderSdk, objectId, itemId);
    }

    /**
     * True only when getUpdatedType picks Voip or Telephony. With update_types 0x05 the Voip bit
     * wins over Video, so this is true; 0x0C yields Video, so this is false.
     */
    public boolean isAudioStateChanged() {
        UpdatedType type = getUpdatedType();
        if (type == UpdatedType.Voip || type == UpdatedType.Telephony) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String getParticipantId() {
        return getProperty("id");
    }

    @Override
    public boolean isMyself() {
        return getPropertyBoolValue("is_myself");
    }

    @Override
    public IdentifyType getIdentifyType() {
        // An empty or missing unique_id means the participant is identified by email. Any
        // non-empty value makes it a UniqueId participant, which also switches the format toString
        // uses.
        return TextUtils.isEmpty(getIdentifyId()) ? IdentifyType.Email : IdentifyType.UniqueId;
    }

    @Override
    public String getIdentifyId() {
        return getProperty("unique_id");
    }

    @Override
    public String getOrgId() {
        return getProperty("org_id");
    }

    @Override
    public String getTimeZone() {
        return getProperty("time_zone");
    }

    @Override
    public boolean isInTelephonyChannel() {
        return getPropertyBoolValue("is_in_telephony_Session");
    }

    @Override
    public boolean isTelephonyMuted() {
        return getPropertyBoolValue("is_telephone_muted");
    }

    @Override
    public boolean isInVoipChannel() {
        return getPropertyBoolValue("is_in_voip_session");
    }

    @Override
    public boolean isVoipMuted() {
        return getPropertyBoolValue("is_voip_muted");
    }

    @Override
    public boolean isInVideoChannel() {
        return getPropertyBoolValue("is_in_video_session");
    }

    @Override
    public boolean isVideoBroadcasting() {
        return getPropertyBoolValue("is_broadcast");
    }

    @Override
    public boolean isOnline() {
        return getPropertyBoolValue("isonline");
    }

    @Override
    public int getTag() {
        String tag = getProperty("roster_tag");
        int tagValue = 0;
        try {
            // Integer.valueOf throws NumberFormatException for a missing, non-numeric or
            // out-of-range tag, so those cases return 0; "12" parses to 12.
            tagValue = Integer.valueOf(tag);
        } catch (NumberFormatException e) {
        }

        return tagValue;
    }

    @Override
    public void setTag(int tag) {
        // The response is ignored, so callers get no success or failure signal. This method does
        // not touch the local roster_tag property that getTag reads.
        JsonRequest request = new JsonRequest("ROSTER_SET_TAG");
        // Each call gets a fresh random request id; the object id and item id address this roster
        // entry.
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(mObjectId);
        request.setItemId(mId);
        request.addDataItem("tag", String.valueOf(tag));
        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {

            }
        });
    }

    @Override
    public Participant.UpdatedType getUpdatedType() {
        // Flags are tested in a fixed order (Voip, Telephony, Video, Tag) and the first set bit
        // wins, so 0x0A gives Telephony and 0x08 gives Tag.
        int type = getPropertyIntValue("update_types");
        if (type == updateNoneFlag) {
            return Participant.UpdatedType.None;
        } else if ((type & updateVoipFlag) == updateVoipFlag) {
            return Participant.UpdatedType.Voip;
        } else if ((type & updateTelephonyFlag) == updateTelephonyFlag) {
            return Participant.UpdatedType.Telephony;
        } else if ((type & updateVideoFlag) == updateVideoFlag) {
            return Participant.UpdatedType.Video;
        } else if ((type & updateTagFlag) == updateTagFlag) {
            return Participant.UpdatedType.Tag;
        }

        // Reached when only bits outside the four masks are set, for example 0x10, which reports
        // None just like 0.
        return Participant.UpdatedType.None;
    }

    public String toString() {
        // UniqueId participants print their identity id and org id; the email branch prints the
        // email and isSelf instead.
        if (getIdentifyType() == IdentifyType.UniqueId) {
            return "[RosterId="
                    + getParticipantId()
                    + " identityId="
                    + getIdentifyId()
                    + " type="
                    + getIdentifyType()
                    + " isPresenter="
                    + isPresenter()
                    + " isHost="
                    + isHost()
                    + " updateType="
                    + getUpdatedType()
                    + "orgId="
                    + getOrgId()
                    + " ssrc=" + getSsrc()
                    + "]";
        }
        return "[RosterId="
                + getParticipantId()
                + " email="
                + getEmail()
                + " isSelf="
                + isMyself()
                + " isPresenter="
                + isPresenter()
                + " isHost="
                + isHost()
                + " updateType="
                + getUpdatedType()
                + " ssrc=" + getSsrc()
                + "] ";
    }


    public boolean isPresenter() {
        return getPropertyBoolValue("is_presenter");
    }

    public boolean isHost() {
        return getPropertyBoolValue("is_host");
    }

    public boolean isRosterOnline() {
        return getPropertyBoolValue("isonline");
    }

    public boolean isRosterDeleted() {
        return getPropertyBoolValue("is_deleted");
    }

    public boolean isTeamRoster() {
        return getPropertyBoolValue("is_team");
    }

    /**
     * Returns the cached team while its id matches the team property and builds a new one when the
     * id changes. When the property is empty it clears the cache and returns null.
     */
    public UserTeam getTeam() {
        String id = getProperty("team");
        if (StringUtils.isNotEmpty(id)) {
            if (team == null || !StringUtils.equals(team.getId(), id)) {
                team = new UserTeam();
                team.setId(id);
                // The team's object id is the signed-in user's id from the SDK, not this roster's
                // object id.
                team.setObjectId(mBinderSdk.getUserId());
            }
        } else {
            team = null;
        }
        return team;
    }

    public String getFirstName() {
        return getProperty("first_name");
    }

    public String getLastName() {
        return getProperty("last_name");
    }

    public String getName() {
        // Uses plain concatenation, so a missing part appears as the text null.
        return getFirstName() + " " + getLastName();
    }

    public String getEmail() {
        return getProperty("email");
    }

    public String getAvatar4x() {
        return getProperty("picture4x");
    }

    public String getAvatar2x() {
        return getProperty("picture2x");
    }

    public String getAvatar() {
        return getProperty("picture");
    }

    public SessionRoster.InviteState getInvitedState() {
        int state = getPropertyIntValue("invite_response");
        return SessionRoster.InviteState.valueOf(state);
    }

    /**
     * Each constant carries the integer stored in the invite_response property.
     */
    public enum InviteState {
        WAIT_FOR_RESPONSE(0),
        NO_RESPONSE(1),
        JOINED(2);

        int state;

        InviteState(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }

        /**
         * Scans the three constants in order; any other value, such as 5 or -1, falls back to
         * WAIT_FOR_RESPONSE rather than failing. This overloads the enum's name-based valueOf.
         */
        public static SessionRoster.InviteState valueOf(int state) {
            for (SessionRoster.InviteState type : SessionRoster.InviteState.values()) {
                if (state == type.getState()) {
                    return type;
                }
            }
            return SessionRoster.InviteState.WAIT_FOR_RESPONSE;
        }

    }

    public long getParticipantNum() {
        return getPropertyLongValue("participant_number");
    }

    public boolean isPureTelephoneRoster() {
        return getPropertyBoolValue("is_pure_telephony_roster");
    }

    public long getSsrc() {
        return getPropertyLongValue("ssrc");
    }

    /**
     * Reads the id property straight from the SDK without building a roster, and returns null if
     * any argument is null.
     */
    public static String itemId2ParticipantId(MxBinderSdk mxBinderSdk, String objectId,
                                              String itemId) {
        return (mxBinderSdk != null && objectId != null && itemId != null) ?
                mxBinderSdk.getPropertyStringValue(objectId, itemId, "id") : null;
    }
}
