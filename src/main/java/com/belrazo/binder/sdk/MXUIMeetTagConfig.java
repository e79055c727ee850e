/*
 * Works out which meeting features are available, as a set of booleans. Outside a live meeting the
 * flags are copied from the app's local meeting customization. During a live meeting they are
 * built once from the meeting's tag values and cached in the singleton. getMeetSettingsByTag turns
 * each tag's "0"/"1" string into a boolean. The cached set stays until cleanup drops the singleton
 * and getInstance builds a new one with no cache.
 */
package com.belrazo.binder.sdk;

import com.belrazo.binder.ui.meet.LiveMeetManager;

public class MXUIMeetTagConfig {
    /**
     * Created lazily by getInstance and cleared by cleanup; it holds the only cached remote flag
     * set.
     */
    private static MXUIMeetTagConfig instance = null;

    /**
     * Tag keys looked up through LiveMeetManager.getTagValue; for the HIDE_ and DISABLE_ keys a
     * value of "1" turns the matching feature off.
     */
    public static final String HIDE_AUDIO = "MEET_WITHOUT_AUDIO";
    public static final String HIDE_VIDEO = "MEET_WITHOUT_VIDEO";
    public static final String HIDE_SHARING_FILE = "MEET_WITHOUT_SHARE_FILE";
    public static final String HIDE_SHARING = "MEET_WITHOUT_SHARING";
    public static final String HIDE_PARTICIPANT = "MEET_WITHOUT_PARTICIPANT";
    public static final String HIDE_INVITE = "MEET_WITHOUT_INVITE";
    public static final String HIDE_ATTENDEE_INVITE = "MEET_ATTENDEE_WITHOUT_INVITE";
    public static final String DISABLE_VIDEO_FOR_ATTENDEE = "MEET_ATTENDEE_WITHOUT_VIDEO";
    public static final String DISABLE_ATTENDEE_ANNOTATE = "MEET_ATTENDEE_WITHOUT_ANNOTATE";
    public static final String AUTO_JOIN_MEET = "MEET_AUTO_JOIN_AUDIO";
    public static final String HAS_UNMUTE_FOR_ATTENDEE = "MEET_ATTENDEE_AUDIO_WITHOUT_UNMUTE";
    public static final String MUTED_WHEN_JOIN_AUDIO =  "MEET_ATTENDEE_AUDIO_MUTEONENTRY";
    public static final String UNMUTE_ATTENDEE_FOR_HOST =  "MEET_HOST_ENABLE_UNMUTE_ALL";
    public static final String UNMUTE_ATTENDEE_FOR_PRESENTER =  "MEET_PRESENTER_ENABLE_UNMUTE_ALL";
    /**
     * "0" is both the value used when a tag is missing and the compare value meaning "a tag of 1
     * disables the feature"; "1" as compare value means "a tag of 1 enables it".
     */
    public static final String TAG_DEFAULT_VALUE_ZERO = "0";
    public static final String TAG_DEFAULT_VALUE_ONE = "1";

    /**
     * Null until the first getRemoteMeetTagFlags call made while a meeting is in progress, then
     * reused for every later call during that meeting and afterwards.
     */
    private MeetTagsFlags remoteTagFlags;

    /**
     * Defaults apply to any flag a caller does not set; audio, video, sharing, invites,
     * annotation, the participant list and attendee unmute/video start enabled, while auto-join
     * and the mute and unmute-all options start disabled.
     */
    public class MeetTagsFlags {
        public boolean hasAudio = true;
        public boolean hasVideo = true;
        public boolean hasSharing = true;
        public boolean hasSharingFiles = true;
        public boolean hasInviteParticipants = true;
        public boolean hasInviteForAttendee = true;
        public boolean enableAttendeeAnnotate = true;
        public boolean hasParticipantsList = true;
        public boolean hasAutoJoinMeet = false;
        public boolean attendeeJoinMeetMuted = false;
        public boolean hasUnmuteForAttendee = true;
        public boolean hasVideoForAttendee = true;
        public boolean unMuteAttendeeForHost = false;
        public boolean unMuteAttendeeForPresenter = false;
    }

    /**
     * Builds a new object on every call, so changes the caller makes to it are not shared; audio
     * counts as available when either telephony or voice over IP is enabled.
     */
    public MeetTagsFlags getLocalMeetTagFlags() {
        MeetTagsFlags meetTagFlags = new MeetTagsFlags();
        meetTagFlags.hasAudio = MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().telephonyEnabled
                || MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().voiceIPEnabled;
        meetTagFlags.hasVideo = MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().videoEnabled;
        meetTagFlags.hasSharing = MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().shareScreenEnabled;
        meetTagFlags.hasSharingFiles = MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().shareDocumentEnabled;
        meetTagFlags.hasInviteParticipants = MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().inviteParticipants;
        meetTagFlags.hasInviteForAttendee = MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().inviteForAttendee;
        meetTagFlags.enableAttendeeAnnotate = MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().enableAnnotateOfPartcipants;
        meetTagFlags.hasParticipantsList = MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().hasParticipantsList;
        meetTagFlags.hasAutoJoinMeet = MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().autoJoinVOIP;
        meetTagFlags.hasUnmuteForAttendee = MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().hasUnmuteForAttendee;
        meetTagFlags.attendeeJoinMeetMuted = MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().attendeeJoinMeetMuted;
        meetTagFlags.hasVideoForAttendee = MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().hasVideoForAttendee;
        meetTagFlags.unMuteAttendeeForHost = MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().unMuteAttendeeForHostEnabled;
        meetTagFlags.unMuteAttendeeForPresenter = MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().unMuteAttendeeForPresenter;
        return meetTagFlags;
    }

    /**
     * Chooses between local and meeting-tag flags by whether a meeting is running at call time;
     * only the tag-based set is cached.
     */
    public MeetTagsFlags getRemoteMeetTagFlags() {
        MeetTagsFlags meetTagsFlags;
        if (!LiveMeetManager.getInst().isMeetInProgress()) {
            meetTagsFlags = getLocalMeetTagFlags();
        } else if (remoteTagFlags == null) {
            remoteTagFlags = new MeetTagsFlags();
            remoteTagFlags.hasAudio = getMeetSettingsByTag(HIDE_AUDIO);
            remoteTagFlags.hasVideo = getMeetSettingsByTag(HIDE_VIDEO);
            remoteTagFlags.hasSharing = getMeetSettingsByTag(HIDE_SHARING);
            remoteTagFlags.hasSharingFiles = getMeetSettingsByTag(HIDE_SHARING_FILE);
            remoteTagFlags.hasInviteParticipants = getMeetSettingsByTag(HIDE_INVITE);
            remoteTagFlags.enableAttendeeAnnotate = getMeetSettingsByTag(DISABLE_ATTENDEE_ANNOTATE);
            remoteTagFlags.hasInviteForAttendee = getMeetSettingsByTag(HIDE_ATTENDEE_INVITE);
            remoteTagFlags.hasParticipantsList = getMeetSettingsByTag(HIDE_PARTICIPANT);
            // These four tags use compare value "1", so the flag is true only when the tag is
            // exactly "1" and is false when the tag is missing.
            remoteTagFlags.hasAutoJoinMeet = getMeetSettingsByTag(AUTO_JOIN_MEET, TAG_DEFAULT_VALUE_ONE);
            remoteTagFlags.hasUnmuteForAttendee = getMeetSettingsByTag(HAS_UNMUTE_FOR_ATTENDEE);
            remoteTagFlags.attendeeJoinMeetMuted = getMeetSettingsByTag(MUTED_WHEN_JOIN_AUDIO, TAG_DEFAULT_VALUE_ONE);
            remoteTagFlags.hasVideoForAttendee = getMeetSettingsByTag(DISABLE_VIDEO_FOR_ATTENDEE);
            remoteTagFlags.unMuteAttendeeForHost = getMeetSettingsByTag(UNMUTE_ATTENDEE_FOR_HOST, TAG_DEFAULT_VALUE_ONE);
            remoteTagFlags.unMuteAttendeeForPresenter = getMeetSettingsByTag(UNMUTE_ATTENDEE_FOR_PRESENTER, TAG_DEFAULT_VALUE_ONE);
            meetTagsFlags = remoteTagFlags;
        } else {
            meetTagsFlags = remoteTagFlags;
        }
        return meetTagsFlags;
    }

    /**
     * Only the static reference is cleared; the next getInstance call builds a fresh object whose
     * remote flags are rebuilt from the tags.
     */
    public void cleanup() {
        instance = null;
    }

    public static MXUIMeetTagConfig getInstance() {
        if (instance == null) {
            instance = new MXUIMeetTagConfig();
        }
        return instance;
    }

    /**
     * Uses the "0" compare value: a tag of "1" gives false, and any other value, missing included,
     * gives true.
     */
    public boolean getMeetSettingsByTag(String tag) {
        return getMeetSettingsByTag(tag, TAG_DEFAULT_VALUE_ZERO);
    }

    /**
     * Starts from true, turns to false when compareValue is "0", then flips when the tag is not
     * "1". Example: HIDE_VIDEO = "1" with compare "0" gives false→false (video off).
     * AUTO_JOIN_MEET missing with compare "1" gives true→false. Any compareValue other than "0"
     * behaves like "1".
     */
    public boolean getMeetSettingsByTag(String tag, String compareValue) {
        boolean hasFeature = true;
        if (TAG_DEFAULT_VALUE_ZERO.equals(compareValue))
            hasFeature = false;
        // A missing tag reads as "0", so it takes the same path as an explicit "0".
        String value = LiveMeetManager.getInst().getTagValue(tag, TAG_DEFAULT_VALUE_ZERO);
        if (!TAG_DEFAULT_VALUE_ONE.equals(value)) {
            hasFeature = !hasFeature;
        }
        return hasFeature;
    }
}
