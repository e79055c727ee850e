/*
 * Holds the app-wide customization flags that MXUIFeatureConfig reads, grouped into per-area
 * holder objects created once with the lazily built singleton. The getters return those holders
 * themselves, so writing a public field on a returned holder changes what every later feature
 * check sees. Most flags default to enabled; isTabletEnabled, autoJoinVOIP, autoStartVideo,
 * attendeeJoinMeetMuted, hideMeetLinkPanel and the two attendee unmute flags for host and
 * presenter default to false. Per-meeting temporary flags do not exist until setLocalMeetFlags
 * creates them, and resetLocalMeetFlags sets them back to false.
 */
package com.belrazo.binder.sdk;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class MXUIFeatureCustomizeConfigure {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static MXUIFeatureCustomizeConfigure instance;

    /**
     * A non-static inner class, so instances can only be created through an enclosing
     * MXUIFeatureCustomizeConfigure; the singleton builds the one used by the feature checks.
     */
    public class ShareFlags {
        public boolean publicLinkEnabled = true;
        public boolean openInEnabled = true;
        public boolean saveToCameraRollsEnabled = true;
    }

    public class AddFileFlags {
        public boolean noteEnabled = true;
        public boolean whiteBoardEnabled = true;
        public boolean galleryEnabled = true;
        public boolean cameraEnabled = true;
        public boolean webClipEnabled = true;
        public boolean binderPageEnabled = true;
        public boolean localSDCardEnabled = true;
        public boolean moreEnabled = true;
        private boolean defaultHidden = false;
        public boolean addFileEnabled = true;
    }

    public class BinderSettingFlags {
        public boolean binderEmailAddressEnabled = true;
        private String  binderEmailDomain = "mail.example";
        public boolean binderDuplicateEnabled = true;
    }

    public class ComponentFlags {
        public boolean filesEnabled = true;
        public boolean todoEnabled = true;
        public boolean meetEnabled = true;
        private boolean hiddenComponent = false;
        public boolean searchInBinderEnabled = true;
        public boolean bindersSettingEnabled = true;
        public boolean isTabletEnabled = false;
    }

    /**
     * Static nested, unlike the other holders, so it can be created without an enclosing instance.
     */
    public static class MeetFlags {
        public boolean telephonyEnabled = true;
        public boolean voiceIPEnabled = true;
        public boolean videoEnabled = true;
        public boolean shareScreenEnabled = true;
        public boolean shareDocumentEnabled = true;
        public boolean meetRecordingEnabled = true;
        private boolean scheduleMeetEnabled = false;
        public boolean autoJoinVOIP = false;
        public boolean autoStartVideo = false;
        public boolean inviteParticipants = true;
        public boolean inviteForAttendee = true;
        public boolean inviteViaSMS = true;
        private boolean inviteViaEmail = true;
        public boolean meetLinkEnabled = true;
        public boolean hideMeetLinkPanel = false;
        public boolean enableAnnotateOfPartcipants = true;
        public boolean hasParticipantsList = true;
        public boolean attendeeJoinMeetMuted = false;
        public boolean hasUnmuteForAttendee = true;
        public boolean hasVideoForAttendee = true;
        public boolean unMuteAttendeeForHostEnabled = false;
        public boolean unMuteAttendeeForPresenter = false;
        public boolean supportMeetFloatMode = true;
        public boolean clipMeetScreenEnabled = true;
        public boolean saveMeetFileEnabled = true;

        /**
         * Renders every field, private ones included, in declaration order, which gives a complete
         * snapshot of the meet settings for logging.
         */
        @Override
        public String toString() {
            return new ToStringBuilder(this)
                    .append("telephonyEnabled", telephonyEnabled)
                    .append("voiceIPEnabled", voiceIPEnabled)
                    .append("videoEnabled", videoEnabled)
                    .append("shareScreenEnabled", shareScreenEnabled)
                    .append("shareDocumentEnabled", shareDocumentEnabled)
                    .append("meetRecordingEnabled", meetRecordingEnabled)
                    .append("scheduleMeetEnabled", scheduleMeetEnabled)
                    .append("autoJoinVOIP", autoJoinVOIP)
                    .append("autoStartVideo", autoStartVideo)
                    .append("inviteParticipants", inviteParticipants)
                    .append("inviteForAttendee", inviteForAttendee)
                    .append("inviteViaSMS", inviteViaSMS)
                    .append("inviteViaEmail", inviteViaEmail)
                    .append("meetLinkEnabled", meetLinkEnabled)
                    .append("hideMeetLinkPanel", hideMeetLinkPanel)
                    .append("enableAnnotateOfPartcipants", enableAnnotateOfPartcipants)
                    .append("hasParticipantsList", hasParticipantsList)
                    .append("attendeeJoinMeetMuted", attendeeJoinMeetMuted)
                    .append("hasUnmuteForAttendee", hasUnmuteForAttendee)
                    .append("hasVideoForAttendee", hasVideoForAttendee)
                    .append("unMuteAttendeeForHostEnabled", unMuteAttendeeForHostEnabled)
                    .append("unMuteAttendeeForPresenter", unMuteAttendeeForPresenter)
                    .append("supportMeetFloatMode", supportMeetFloatMode)
                    .append("clipMeetScreenEnabled", clipMeetScreenEnabled)
                    .append("saveMeetFileEnabled", saveMeetFileEnabled)
                    .toString();

        }
    }

    /**
     * Protected access still allows MXUIFeatureConfig in the same package to read these fields.
     */
    protected class MeetTemporaryFlags {
        protected boolean autoJoinAudio = false;
        protected boolean autoStartDS = false;
        protected boolean autoRecording = false;
    }

    private ComponentFlags componentFlags = new ComponentFlags();
    private AddFileFlags addFileFlags = new AddFileFlags();
    private MeetFlags meetFlags = new MeetFlags();
    private ShareFlags shareFlags = new ShareFlags();
    private BinderSettingFlags binderSettingFlags = new BinderSettingFlags();
    /**
     * Left null until setLocalMeetFlags runs; readers must treat null as all flags false.
     */
    protected MeetTemporaryFlags tempMeetFlags;


    /**
     * Returns the live holder rather than a copy, so changes made through it affect every later
     * check.
     */
    protected ComponentFlags getComponentFlags() {
        return componentFlags;
    }

    public AddFileFlags getAddFileFlags() {
        return addFileFlags;
    }

    public MeetFlags getMeetFlags() {
        return meetFlags;
    }

    protected ShareFlags getShareFlags() {
        return shareFlags;
    }

    public BinderSettingFlags getBinderSettingFlags() {
        return binderSettingFlags;
    }

    protected MeetTemporaryFlags getTemporaryMeetFlags() {
        return tempMeetFlags;
    }

    /**
     * Lazy creation: the first caller builds the instance with all default flag values.
     */
    public static MXUIFeatureCustomizeConfigure getInstance() {
        if (instance == null) {
            instance = new MXUIFeatureCustomizeConfigure();
        }
        return instance;
    }

    /**
     * Replaces the holder with a new object on each call instead of updating the old one, so a
     * reference obtained earlier keeps its old values.
     */
    public void setLocalMeetFlags(boolean autoJoinAudio, boolean autoStartDS, boolean autoRecording) {
        tempMeetFlags = new MeetTemporaryFlags();
        tempMeetFlags.autoJoinAudio = autoJoinAudio;
        tempMeetFlags.autoStartDS = autoStartDS;
        tempMeetFlags.autoRecording = autoRecording;
    }

    /**
     * Does nothing when setLocalMeetFlags was never called; otherwise the object stays non-null
     * with all three flags false, which the feature checks treat the same as no flags.
     */
    public void resetLocalMeetFlags() {
        if(tempMeetFlags != null) {
            tempMeetFlags.autoJoinAudio = false;
            tempMeetFlags.autoStartDS = false;
            tempMeetFlags.autoRecording = false;
        }
    }
}
