/*
 * Decides whether each UI feature is on by combining several independent gates with AND: a
 * branding check from Branding, server-side meet tag flags from MXUIMeetTagConfig, user capability
 * checks from UserCapUtil together with the process-wide capSettings, and the local customization
 * flags held by the MXUIFeatureCustomizeConfigure singleton. Several checks build on others:
 * hasShareDocument needs isAddFilesEnable, hasAutoJoinVOIP needs hasVOIP, hasAutoStartVideo and
 * hasVideoForAttendee need hasVideo, hasAutoStartDS needs hasShareScreen, hasAutoRecording needs
 * hasMeetRecording, and hasInviteForAttendee and hasInviteViaSMS need hasInviteParticipant.
 * Nothing here caches a result, so a change to any source is seen on the next call.
 */
package com.belrazo.binder.sdk;

import com.belrazo.binder.model.interactor.BrandingInteractor;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.util.UserCapUtil;

public class MXUIFeatureConfig {
    /**
     * All three permissions start true, so until setMeetUserCapSettings is called only UserCapUtil
     * restricts recording, VoIP and telephony.
     */
    private static UserCapSettings capSettings = new UserCapSettings();


    /**
     * Extra caller-supplied veto on meet capabilities; each field is ANDed with the matching
     * UserCapUtil result, so it can only turn a feature off, never on.
     */
    private static class UserCapSettings {
        public boolean allowRecording = true;
        public boolean allowVoip = true;
        public boolean allowTelephony = true;
    }

    /**
     * Overwrites all three permissions together; the values hold for every later call to
     * hasTelephony, hasVOIP and hasMeetRecording (and the checks built on them) until this is
     * called again.
     */
    public static void setMeetUserCapSettings(boolean allowRecording, boolean allowVoip, boolean allowTelephony) {
        // The capability checks dereference capSettings directly, so it must be non-null before
        // any field is written or read.
        if (capSettings == null) {
            capSettings = new UserCapSettings();
        }

        capSettings.allowRecording = allowRecording;
        capSettings.allowTelephony = allowTelephony;
        capSettings.allowVoip = allowVoip;
    }

    public static boolean hasFilesTab() {
        return MXUIFeatureCustomizeConfigure.getInstance().getComponentFlags().filesEnabled;
    }

    public static boolean hasTodoTab() {
        // Both the branding switch and the customization flag must allow the tab; hasFilesTab and
        // hasSearchInBinder consult only the customization flag.
        return Branding.getInstance().hasTodo() && MXUIFeatureCustomizeConfigure.getInstance().getComponentFlags().todoEnabled;
    }

    public static boolean hasMeetTab() {
        return Branding.getInstance().hasStartMeetFromBinder() && MXUIFeatureCustomizeConfigure.getInstance().getComponentFlags().meetEnabled;
    }

    public static boolean hasSearchInBinder() {
        return MXUIFeatureCustomizeConfigure.getInstance().getComponentFlags().searchInBinderEnabled;
    }

    public static boolean hasBinderSetting() {
        return Branding.getInstance().hasBinderOption() && MXUIFeatureCustomizeConfigure.getInstance().getComponentFlags().bindersSettingEnabled;
    }

    /**
     * Whether the tablet layout is enabled.
     */

    public static boolean isTablet() {
        return MXUIFeatureCustomizeConfigure.getInstance().getComponentFlags().isTabletEnabled;
    }

    public static boolean hasAddNote() {
        // A nonzero AND with the note constant means at least one of its bits is set in the
        // branding mask; a zero result makes this return false whatever noteEnabled says. The
        // other add-source checks follow the same pattern with their own constant.
        boolean isPrmitted = (Branding.getInstance().getAddFileFeatureMask() & BrandingInteractor.ADD_PAGE_FROM_WEB_NOTE_FEATURE) != 0;
        return isPrmitted && MXUIFeatureCustomizeConfigure.getInstance().getAddFileFlags().noteEnabled;
    }

    public static boolean hasAddWhiteBoard() {
        boolean isPrmitted = (Branding.getInstance().getAddFileFeatureMask() & BrandingInteractor.ADD_PAGE_FROM_NEW_PAGE_FEATURE) != 0;
        return isPrmitted && MXUIFeatureCustomizeConfigure.getInstance().getAddFileFlags().whiteBoardEnabled;
    }

    public static boolean hasAddFromLocalSD() {
        boolean isPrmitted = true; // no permission check for sd card, default permitted.
        return isPrmitted && MXUIFeatureCustomizeConfigure.getInstance().getAddFileFlags().localSDCardEnabled;
    }

    public static boolean hasAddFromGallery() {
        boolean isPrmitted = (Branding.getInstance().getAddFileFeatureMask() & BrandingInteractor.ADD_PAGE_FROM_GALLERY_FEATURE) != 0;
        return isPrmitted && MXUIFeatureCustomizeConfigure.getInstance().getAddFileFlags().galleryEnabled;
    }

    public static boolean hasAddFromCamera() {
        boolean isPrmitted = (Branding.getInstance().getAddFileFeatureMask() & BrandingInteractor.ADD_PAGE_FROM_CAMERA_FEATURE) != 0;
        return isPrmitted && MXUIFeatureCustomizeConfigure.getInstance().getAddFileFlags().cameraEnabled;
    }

    public static boolean hasAddFromWebClip() {
        boolean isPrmitted = (Branding.getInstance().getAddFileFeatureMask() & BrandingInteractor.ADD_PAGE_FROM_WEB_CLIP_FEATURE) != 0;
        return isPrmitted && MXUIFeatureCustomizeConfigure.getInstance().getAddFileFlags().webClipEnabled;
    }

    public static boolean hasAddFromBinderPage() {
        boolean isPrmitted = (Branding.getInstance().getAddFileFeatureMask() & BrandingInteractor.ADD_PAGE_FROM_BINDER_PAGE_FEATURE) != 0;
        return isPrmitted && MXUIFeatureCustomizeConfigure.getInstance().getAddFileFlags().binderPageEnabled;
    }

    /**
     * Like the SD card check, no branding gate applies here, so only moreEnabled decides.
     */
    public static boolean hasAddFileMore() {
        boolean isPrmitted = true;
        return isPrmitted && MXUIFeatureCustomizeConfigure.getInstance().getAddFileFlags().moreEnabled;
    }

    /**
     * Master add-file gate; the individual add-source checks above do not consult it, so a caller
     * that needs both must combine them itself.
     */
    public static boolean isAddFilesEnable() {
        boolean isPrmitted = Branding.getInstance().hasAddFile();
        return isPrmitted && MXUIFeatureCustomizeConfigure.getInstance().getAddFileFlags().addFileEnabled;
    }

    /**
     * Four gates must all pass: branding telephony, the server audio tag, both user capability
     * sources, and telephonyEnabled. The server hasAudio tag is shared with hasVOIP, so turning
     * audio off on the server disables both.
     */
    public static boolean hasTelephony() {
        boolean hasFeature = Branding.getInstance().hasMeetTelephony();
        boolean supportedFromServer = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasAudio;
        boolean allowTelephony =  UserCapUtil.getAllowMeetTelephony() &&
                capSettings.allowTelephony;
        return allowTelephony && hasFeature && supportedFromServer && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().telephonyEnabled;
    }

    /**
     * Unlike telephony there is no branding check; the server audio tag, both capability sources
     * and voiceIPEnabled decide.
     */
    public static boolean hasVOIP() {
        boolean hasFeature = true;
        boolean supportedFromServer = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasAudio;
        boolean allowVoip =  UserCapUtil.getAllowMeetVOIP() &&
                capSettings.allowVoip;
        return allowVoip && hasFeature && supportedFromServer && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().voiceIPEnabled;
    }

    public static boolean hasVideo() {
        boolean hasFeature = Branding.getInstance().hasMeetVideo();
        boolean supportedFromServer = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasVideo;
        return hasFeature && supportedFromServer && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().videoEnabled;
    }

    public static boolean hasShareScreen() {
        boolean hasFeature = Branding.getInstance().hasScreenShare();
        boolean supportedFromServer = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasSharing;
        return hasFeature && supportedFromServer && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().shareScreenEnabled;
    }

    public static boolean hasShareDocument() {
        boolean hasFeature = true;
        boolean supportedFromServer = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasSharingFiles;
        // Ending with isAddFilesEnable ties document sharing in a meet to the add-file gate, so
        // disabling add-file in branding or customization also hides it.
        return hasFeature && supportedFromServer && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().shareDocumentEnabled && isAddFilesEnable();
    }

    /**
     * Recording has no server tag check; only the two capability sources and meetRecordingEnabled
     * decide.
     */
    public static boolean hasMeetRecording() {
        boolean hasFeature = true;
        boolean allowRecording =  UserCapUtil.getAllowMeetRecording() &&
                capSettings.allowRecording;
        return hasFeature && allowRecording && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().meetRecordingEnabled;
    }

    public static boolean hasInviteParticipant() {
        boolean hasFeature = true;
        boolean supportedFromServer = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasInviteParticipants;

        return hasFeature && supportedFromServer && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().inviteParticipants;
    }

    public static boolean hasInviteForAttendee() {
        boolean hasFeature = true;
        // Calling hasInviteParticipant makes this require both invite tags from the server and
        // both invite customization flags.
        boolean supportedFromServer = hasInviteParticipant() && MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasInviteForAttendee;

        return hasFeature && supportedFromServer && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().inviteForAttendee;
    }

    /**
     * VoIP must be available first; after that any one of three requests turns auto-join on: the
     * customization autoJoinVOIP flag, the temporary autoJoinAudio set through setLocalMeetFlags,
     * or the stored "join_audio_auto" setting (default false). The server hasAutoJoinMeet tag must
     * also be set. Example: autoJoinVOIP false, no temporary flags, stored setting true, server
     * tag true gives true.
     */
    public static boolean hasAutoJoinVOIP() {
        boolean hasVoIP = hasVOIP();
        if (!hasVoIP)
            return false;
        boolean hasFeature = true;
        boolean supportedFromServer = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasAutoJoinMeet;
        boolean hasAutoJoinLocal = GlobalSettings.read("join_audio_auto", false);
        // The temporary flags stay null until setLocalMeetFlags has been called, so the null case
        // counts as no request.
        MXUIFeatureCustomizeConfigure.MeetTemporaryFlags flags = MXUIFeatureConfig.getMeetTemporaryFlags();
        boolean autoJoinAudio = false;
        if (flags != null) {
            autoJoinAudio = flags.autoJoinAudio;
        }
        return hasFeature && (MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().autoJoinVOIP || autoJoinAudio || hasAutoJoinLocal) && supportedFromServer;
    }

    public static boolean hasAutoStartVideo() {
        boolean hasVideo = hasVideo();
        if(!hasVideo)
            return false;
        // After the video gate only autoStartVideo decides; no server tag is consulted.
        return MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().autoStartVideo;
    }

    /**
     * The temporary autoStartDS flag is the only source of the request, so without a prior
     * setLocalMeetFlags call this returns false even when screen sharing is available.
     */
    public static boolean hasAutoStartDS() {
        boolean hasShareScreen = hasShareScreen();
        boolean hasFeature = true;
        if(hasShareScreen) {
            MXUIFeatureCustomizeConfigure.MeetTemporaryFlags flags = MXUIFeatureConfig.getMeetTemporaryFlags();
            boolean autoStartDS = false;
            if (flags != null) {
                autoStartDS = flags.autoStartDS;
            }
            return hasFeature && autoStartDS;
        }
        return false;
    }


    public static boolean hasAutoRecording() {
        if (!hasMeetRecording()) {
            return false;
        }


        boolean hasFeature = true;
        // Past the recording gate the answer comes from the "START_WITH_RECORDING" meet setting
        // lookup alone.
        boolean tagAutoRecording = MXUIMeetTagConfig.getInstance().getMeetSettingsByTag("START_WITH_RECORDING");

        return hasFeature && tagAutoRecording;
    }

    public static boolean hasInviteViaSMS() {
        boolean hasFeature = true;
        // Requires the invite gate, a meet link (hasMeetLink) and inviteViaSMS, so turning off
        // meetLinkEnabled also hides SMS invites.
        return hasInviteParticipant() && hasFeature && hasMeetLink() && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().inviteViaSMS;
    }


    public static boolean hasMeetLink() {
        boolean hasFeature = true;

        return hasFeature && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().meetLinkEnabled;
    }

    public static boolean hasMeetPanel() {
        boolean hasFeature = true;

        // Inverted flag: setting hideMeetLinkPanel to true makes this return false.
        return hasFeature && !MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().hideMeetLinkPanel;
    }

    public static boolean hasAnnotateOfParticipants() {
        boolean hasFeature = true;
        boolean supportedFromServer = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().enableAttendeeAnnotate;
        return hasFeature && supportedFromServer && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().enableAnnotateOfPartcipants;
    }

    public static boolean hasParticipantsList() {
        boolean hasFeature = true;
        boolean supportedFromServer = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasParticipantsList;
        return hasFeature && supportedFromServer && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().hasParticipantsList;
    }

    public static boolean hasShareFromPublicLink() {
        boolean hasFeature = true;
        return hasFeature && MXUIFeatureCustomizeConfigure.getInstance().getShareFlags().publicLinkEnabled;
    }

    public static boolean hasShareFromOpenIn() {
        boolean hasFeature = true;
        return hasFeature && MXUIFeatureCustomizeConfigure.getInstance().getShareFlags().openInEnabled;
    }

    public static boolean hasShareFromSaveToCameraRolls() {
        boolean hasFeature = true;
        return hasFeature && MXUIFeatureCustomizeConfigure.getInstance().getShareFlags().saveToCameraRollsEnabled;
    }


    public static boolean hasEmailAddressOption() {
        boolean hasFeature = Branding.getInstance().hasBinderEmailAddress();
        return hasFeature && MXUIFeatureCustomizeConfigure.getInstance().getBinderSettingFlags().binderEmailAddressEnabled;
    }

    public static boolean hasBinderDuplicationOption() {
        boolean hasFeature = true;
        return hasFeature && MXUIFeatureCustomizeConfigure.getInstance().getBinderSettingFlags().binderDuplicateEnabled;
    }

    /**
     * Decided by branding alone, with no customization flag.
     */
    public static boolean hasOnLineIndicator() {
        return Branding.getInstance().hasOnLineIndicator();
    }

    public static boolean hasUnmuteForAttendee() {
        boolean hasFeature = true;
        boolean supportedFromServer = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasUnmuteForAttendee;
        return hasFeature && supportedFromServer && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().hasUnmuteForAttendee;
    }

    /**
     * Both the server tag and the local flag must be true; the local attendeeJoinMeetMuted
     * defaults to false, so this is false until that flag is set.
     */
    public static boolean joinMeetWithMuted() {
        boolean hasFeature = true;
        boolean tag = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().attendeeJoinMeetMuted;
        return hasFeature && tag && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().attendeeJoinMeetMuted;
    }

    public static boolean hasVideoForAttendee() {
        // Attendee video is only offered when meet video itself passes all of hasVideo's gates.
        boolean hasVideo = hasVideo();
        if(!hasVideo)
            return false;
        boolean hasFeature = true;
        boolean supportedFromServer = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasVideoForAttendee;
        return hasFeature && supportedFromServer && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().hasVideoForAttendee;
    }

    public static boolean hasUnMuteAttendeeForPresenter() {
        boolean hasFeature = true;
        boolean supportedFromServer = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().unMuteAttendeeForPresenter;
        return hasFeature && supportedFromServer && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().unMuteAttendeeForPresenter;
    }

    public static boolean hasUnMuteAttendeeForHost() {
        boolean hasFeature = true;
        boolean supportedFromServer = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().unMuteAttendeeForHost;
        // The local flag read here is unMuteAttendeeForHostEnabled, which defaults to false, so
        // this is off until that flag is set.
        return hasFeature && supportedFromServer && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().unMuteAttendeeForHostEnabled;
    }

    public static boolean hasClipMeetScreen() {
        return MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().clipMeetScreenEnabled;
    }

    public static boolean hasSaveMeetFile() {
        return MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().saveMeetFileEnabled;
    }

    /**
     * May return null; callers must handle that case as hasAutoJoinVOIP and hasAutoStartDS do.
     */
    private static MXUIFeatureCustomizeConfigure.MeetTemporaryFlags getMeetTemporaryFlags() {
        return MXUIFeatureCustomizeConfigure.getInstance().getTemporaryMeetFlags();
    }


}
