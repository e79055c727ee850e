/*
 * Holds one Otto event bus shared by the meet screens. Callers post typed events through post, and
 * subscribers join and leave through register and unregister. Those two methods track registered
 * objects in a static list, so a repeated call for the same object is ignored rather than passed
 * on to the bus. Each nested event class carries an integer id from its own hex constant set, plus
 * loosely typed public payload fields that the poster fills and the subscriber casts back. Otto
 * picks subscribers by the event's class, so an id only has to be distinct within its own class.
 */
package com.belrazo.binder.ui.meet;

import com.belrazo.binder.model.entity.SessionRoster;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.ArrayList;

public final class MxMeetBusProvider {

    /**
     * ThreadEnforcer.ANY puts no thread check on posting or registering, so subscribers run
     * synchronously on whatever thread called post.
     */
    private final static Bus bus = new Bus(ThreadEnforcer.ANY);
    /**
     * Records the objects handed to the bus. Membership is tested with indexOf and removed with
     * remove, both of which use equals, so two distinct objects that compare equal count as one
     * registration.
     */
    private static ArrayList<Object> registeredTargets = new ArrayList<Object>();

    private MxMeetBusProvider() {
    }

    private static Bus getBus() {
        return bus;
    }

    /**
     * Post event to the meet bus
     *
     * @param event bus event
     */
    public static void post(Object event) {
        // Otto delivers the event only to registered methods annotated with @Subscribe whose
        // parameter type matches the event's class. An event with no subscriber is reposted by
        // Otto as a DeadEvent.
        getBus().post(event);
    }

    public static void register(Object target) {
        // Skips the bus when the object is already listed. This makes a second register of the
        // same object a no-op.
        if (registeredTargets.indexOf(target) == -1) {
            getBus().register(target);
            registeredTargets.add(target);
        }
    }

    public static void unregister(Object target) {
        // Skips the bus when the object was never registered or was already removed. Calling
        // unregister twice therefore touches the bus only once.
        if (registeredTargets.indexOf(target) != -1) {
            getBus().unregister(target);
            registeredTargets.remove(target);
        }
    }

    /**
     * Common base for all event kinds. The id is fixed at construction and has no setter, while
     * tag can be attached afterwards.
     */
    private static class BusEvent {
        private Object tag;
        private int id;

        public void setTag(Object tag) {
            this.tag = tag;
        }

        public Object getTag() {
            return tag;
        }

        public int getId() {
            return id;
        }

        /**
         * Protected, so only the subclasses below can choose an id.
         */
        protected BusEvent(int id) {
            this.id = id;
        }
    }

    /**
     * Carries ids 0x101 to 0x106. What param1 and param2 mean depends on which id was posted.
     */
    public static class MeetSelfEvent extends BusEvent {
        public static final int Callback_onMeetEnded = 0x101;
        public static final int Callback_onMeetJoined = 0x102;
        public static final int Callback_onMeetStarted = 0x103;
        public static final int Callback_onSetMeetInfo = 0x104;
        public static final int Callback_onSaveMeetBinder = 0x105;
        public static final int Callback_onMeetStartedFailed = 0x106;
        public Object param1;
        public Object param2;

        public MeetSelfEvent(int id) {
            super(id);
        }
    }

    /**
     * Roster ids use the 0x401 to 0x40c range. The roster field carries the affected entry, and
     * param1 carries any extra value.
     */
    public static class MeetRosterEvent extends BusEvent {
        public static final int Callback_onUserRosterEnter = 0x401;
        public static final int Callback_onUserRosterUpdated = 0x402;
        public static final int Callback_onUserRosterLeft = 0x403;
        public static final int Callback_onPresenterChanged = 0x404;
        public static final int Callback_onSetMyAudioIcon = 0x405;
        public static final int Callback_onRequireToJoinVideo = 0x406;
        public static final int Callback_onRequireToLeaveVideo = 0x407;
        public static final int Callback_onMyVideoStatus = 0x408;
        public static final int Callback_onVideoJoinStatus = 0x409;
        public static final int Callback_onHostChanged = 0x40a;
        public static final int Callback_onReclaimHostSuccess = 0x40b;
        public static final int Callback_onReclaimHostFailed = 0x40c;
        public SessionRoster roster;
        public Object param1;

        public MeetRosterEvent(int requestId) {
            super(requestId);
        }
    }

    /**
     * Share ids use the 0x201 to 0x20f range, with up to four untyped payload slots.
     */
    public static class MeetShareEvent extends BusEvent {
        public Object param1;
        public Object param2;
        public Object param3;
        public Object param4;
        public static final int Callback_onAutoStartDesktopShare = 0x201;
        public static final int Callback_onPageSwitched = 0x202;
        public static final int Callback_onLaserPointerMoved = 0x203;
        public static final int Callback_onLaserPointerCleared = 0x204;
        public static final int Callback_onFileShareStarted = 0x205;
        public static final int Callback_onFileShareStopped = 0x206;
        public static final int Callback_onScreenShareStarted = 0x207;
        public static final int Callback_onScreenShareStopped = 0x208;
        public static final int Callback_onFileSharePickImage = 0x209;
        public static final int Callback_onFileShareEditSignature = 0x20a;
        public static final int Callback_onFileShareShowContextMenu = 0x20b;
        public static final int Callback_onFileShareHideContextMenu = 0x20c;
        public static final int Callback_onCreateBubble = 0x20d;
        public static final int Callback_onEditBubble = 0x20e;
        public static final int Callback_onShowBubbleIndicator = 0x20f;

        public MeetShareEvent(int id) {
            super(id);
        }
    }

    /**
     * The constructor is protected, so only code in this package or a subclass can create
     * annotation events.
     */
    public static class MeetAnnotationEvent extends BusEvent {
        public Object param1;
        public Object param2;
        public static final int Callback_onToolChanged = 0x901;
        public static final int Callback_onUndoRedoChanged = 0x902;

        protected MeetAnnotationEvent(int id) {
            super(id);
        }
    }

    /**
     * Board ids run from 0x301 to 0x313, but onConvertFailed takes 0x30f after the 0x30d and 0x30e
     * constants declared below it. Each value is still distinct.
     */
    public static class MeetBoardEvent extends BusEvent {
        public static final int Callback_boardPageCreated = 0x301;
        public static final int Callback_boardPageUpdated = 0x302;
        public static final int Callback_boardPageDeleted = 0x303;
        public static final int Callback_boardPageOrderUpdated = 0x304;
        public static final int Callback_onBoardRequestSuccess = 0x305;
        public static final int Callback_onBoardRequestFailed = 0x306;
        public static final int Callback_onBoardPageCopyRequestSuccess = 0x307;
        public static final int Callback_onBoardPageCopyRequestFailed = 0x308;
        public static final int Callback_onResourceUploadExceedMonthlyLimitation = 0x309;
        public static final int Callback_onBoardCommentCreate = 0x30a;
        public static final int Callback_onBoardCommentUpdate = 0x30b;
        public static final int Callback_onBoardCommentDelete = 0x30c;
        public static final int Callback_onConvertFailed = 0x30f;
        public static final int Callback_onConvertUploadFailed = 0x30d;
        public static final int Callback_onConvertSuccess = 0x30e;
        public static final int Callback_onConvertUploadProgress = 0x310;
        public static final int Callback_onConvertUploadCompleted = 0x311;
        public static final int Callback_onConvertProgress = 0x312;
        public static final int Callback_boardPageUpdatedWithPageGroup = 0x313;
        public Object param1;
        public Object param2;

        public MeetBoardEvent(int id) {
            super(id);
        }
    }

    /**
     * Chat ids 0x80a to 0x80c. LiveChatPresenterImpl reads param1 as a List of ChatMessage for all
     * three.
     */
    public static class MeetChatEvent extends BusEvent {
        public static final int Callback_onMessagesCreated = 0x80a;
        public static final int Callback_onMessagesUpdated = 0x80b;
        public static final int Callback_onMessagesDeleted = 0x80c;
        public Object param1;
        public Object param2;

        public MeetChatEvent(int id) {
            super(id);
        }
    }

    /**
     * Carries only its id and has no payload fields.
     */
    public static class MeetRecordEvent extends BusEvent {
        public static final int Callback_onRecordingStatusUpdated = 0x501;

        public MeetRecordEvent(int id) {
            super(id);
        }
    }

    /**
     * Unlike the classes above, these constants have no Callback_ prefix.
     */
    public static class SDKSessionEvent extends BusEvent {
        public static final int onLiveShareLeft = 0x601;
        public static final int onSessionEnded = 0x602;
        public static final int onLiveShareLeaveFailed = 0x603;

        public SDKSessionEvent(int id) {
            super(id);
        }
    }

    /**
     * Audio ids use the 0x701 to 0x707 range and carry no payload fields.
     */
    public static class AudioEvent extends BusEvent {
        public static final int onSpeakerStatusChanged = 0x701;
        public static final int onAudioJoined = 0x702;
        public static final int onAudioLeft = 0x703;
        public static final int onTelephonyConfStatusOnlined = 0x704;
        public static final int onAudioQualityUpdated = 0x705;
        public static final int onAudioEnabled = 0x706;
        public static final int onAudioDisabled = 0x707;

        public AudioEvent(int id) {
            super(id);
        }
    }

    /**
     * Uses 0x1001, which lies outside the three-digit ranges of the other classes.
     */
    public static class ParticipantEvent extends BusEvent {
        public static final int onShowVoiceOptionDialog = 0x1001;

        public ParticipantEvent(int id) {
            super(id);
        }
    }
}
