/*
 * Exposes meeting and binder-setting feature switches by writing straight into the
 * MXUIFeatureCustomizeConfigure singleton from the belrazo SDK, keeping no flag values itself.
 * getInstance lazily creates a shared instance without locking. Its constructor builds one
 * MeetFlags and one BinderSettingFlags, which the getters hand out. Each setter fetches the SDK
 * singleton at call time and assigns the matching public field on its meet or binder-setting
 * object, so the value lands on the SDK's object, not on this one. The local meet flag methods
 * pass their arguments to the SDK unchanged.
 */
package com.obvivex.betalksdk.customization;

import com.belrazo.binder.sdk.MXUIFeatureCustomizeConfigure;

public class BTUIFeatureCustomizeConfigure {
    /**
     * Holds no values of its own; it only forwards writes, so reading state back has to go through
     * the SDK.
     */
    private MeetFlags meetFlags;
    private BinderSettingFlags binderSettingFlags;
    /**
     * Set on the first getInstance call and never cleared in this class.
     */
    private static BTUIFeatureCustomizeConfigure INSTANCE;

    /**
     * The constructor is public, so separate instances can be built, yet every instance writes to
     * the same SDK singleton.
     */
    public BTUIFeatureCustomizeConfigure() {
        meetFlags = new MeetFlags();
        binderSettingFlags = new BinderSettingFlags();
    }

    public MeetFlags getMeetFlags() {
        return meetFlags;
    }

    public BinderSettingFlags getBinderSettingFlags() {
        return binderSettingFlags;
    }

    public static BTUIFeatureCustomizeConfigure getInstance() {
        if(INSTANCE == null) {
            INSTANCE = new BTUIFeatureCustomizeConfigure();
        }
        return INSTANCE;
    }

    /**
     * The three per-call meeting choices go to the SDK in this order; resetLocalMeetFlags hands
     * the reset to the SDK as well.
     */
    public void setLocalMeetFlags(boolean autoJoinAudio, boolean autoStartDS, boolean autoRecording) {
        MXUIFeatureCustomizeConfigure.getInstance().setLocalMeetFlags(autoJoinAudio, autoStartDS, autoRecording);
    }

    public void resetLocalMeetFlags() {
        MXUIFeatureCustomizeConfigure.getInstance().resetLocalMeetFlags();
    }

    /**
     * Static nested class, so it can be created without an outer instance; each setter fetches the
     * SDK singleton and its meet flag object again on every call instead of caching them.
     */
    public static class MeetFlags {
        public void setTelephonyEnabled(boolean telephonyEnabled) {
            // The SDK field is assigned directly, so nothing on this side checks the value or
            // tells anyone it changed.
            MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().telephonyEnabled = telephonyEnabled;
        }

        public void setVoiceIPEnabled(boolean voiceIPEnabled) {
            MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().voiceIPEnabled = voiceIPEnabled;
        }

        public void setVideoEnabled(boolean videoEnabled) {
            MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().videoEnabled = videoEnabled;
        }

        public void setShareScreenEnabled(boolean shareScreenEnabled) {
            MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().shareScreenEnabled = shareScreenEnabled;
        }

        public void setShareDocumentEnabled(boolean shareDocumentEnabled) {
            MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().shareDocumentEnabled = shareDocumentEnabled;
        }

        public void setMeetRecordingEnabled(boolean meetRecordingEnabled) {
            MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().meetRecordingEnabled = meetRecordingEnabled;
        }

        public void setAutoJoinVOIP(boolean autoJoinVOIP) {
            MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().autoJoinVOIP = autoJoinVOIP;
        }

        public void setAutoStartVideo(boolean autoStartVideo) {
            MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().autoStartVideo = autoStartVideo;
        }

        public void setInviteParticipants(boolean inviteParticipants) {
            MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().inviteParticipants = inviteParticipants;
        }

        public void setInviteForAttendee(boolean inviteForAttendee) {
            MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().inviteForAttendee = inviteForAttendee;
        }

        public void setInviteViaSMS(boolean inviteViaSMS) {
            MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().inviteViaSMS = inviteViaSMS;
        }

        public void setMeetLinkEnabled(boolean meetLinkEnabled) {
            MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().meetLinkEnabled = meetLinkEnabled;
        }

        public void setHideMeetLinkPanel(boolean hideMeetLinkPanel) {
            MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().hideMeetLinkPanel = hideMeetLinkPanel;
        }

        public void setEnableAnnotateOfPartcipants(boolean enableAnnotateOfPartcipants) {
            MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().enableAnnotateOfPartcipants = enableAnnotateOfPartcipants;
        }

        public void setHasParticipantsList(boolean hasParticipantsList) {
            MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().hasParticipantsList = hasParticipantsList;
        }

        public void setAttendeeJoinMeetMuted(boolean attendeeJoinMeetMuted) {
            MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().attendeeJoinMeetMuted = attendeeJoinMeetMuted;
        }

        public void setHasUnmuteForAttendee(boolean hasUnmuteForAttendee) {
            MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().hasUnmuteForAttendee = hasUnmuteForAttendee;
        }

        public void setHasVideoForAttendee(boolean hasVideoForAttendee) {
            MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().hasVideoForAttendee = hasVideoForAttendee;
        }

        public void setUnMuteAttendeeForHostEnabled(boolean unMuteAttendeeForHostEnabled) {
            MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().unMuteAttendeeForHostEnabled = unMuteAttendeeForHostEnabled;
        }

        public void setUnMuteAttendeeForPresenter(boolean unMuteAttendeeForPresenter) {
            MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().unMuteAttendeeForPresenter = unMuteAttendeeForPresenter;
        }

        /**
         * As with every setter here, the new value overwrites what the SDK held before, and this
         * class offers no getter to read it back.
         */
        public void setSupportMeetFloatMode(boolean supportMeetFloatMode) {
            MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().supportMeetFloatMode = supportMeetFloatMode;
        }
    }

    /**
     * Inner, non-static class, so an instance needs an enclosing BTUIFeatureCustomizeConfigure,
     * which that class's constructor supplies.
     */
    public class BinderSettingFlags {
        public void setBinderEmailAddressEnabled(boolean binderEmailAddressEnabled) {
            // Writes to the SDK's binder-setting flag object rather than its meet flags, fetched
            // fresh on each call.
            MXUIFeatureCustomizeConfigure.getInstance().getBinderSettingFlags().binderEmailAddressEnabled = binderEmailAddressEnabled;
        }

        public void setBinderDuplicateEnabled(boolean binderDuplicateEnabled) {
            MXUIFeatureCustomizeConfigure.getInstance().getBinderSettingFlags().binderDuplicateEnabled = binderDuplicateEnabled;
        }
    }
}
