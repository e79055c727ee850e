/*
 * Exposes the chat SDK's UI customization to clients through static methods, each of which hands a
 * value to the matching MXUICustomizer setting. Client callbacks come in as BT-prefixed
 * interfaces. A private convert method wraps each one in an anonymous implementation of the SDK's
 * own interface, which forwards every call with the same arguments, so events travel from the SDK
 * through the adapter to the client. Boolean flags, View click listeners and the color Bundle are
 * handed over without wrapping. The class declares no fields, so anything registered is held only
 * by MXUICustomizer.
 */
package com.obvivex.betalksdk.customization;

import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.sdk.InviteToChatCallback;
import com.belrazo.binder.sdk.InviteToMeetCallback;
import com.belrazo.binder.sdk.MXException;
import com.belrazo.binder.sdk.MXMessage;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MeetTabSelectedCallback;
import com.belrazo.binder.sdk.OnBinderSettingsClickedCallback;
import com.belrazo.binder.sdk.OnEndMeetListener;
import com.belrazo.binder.sdk.OnEnterMeetFloatViewListener;
import com.belrazo.binder.sdk.OnHeaderBarHeightChangedCallback;
import com.belrazo.binder.sdk.OnLeaveMeetFloatViewListener;
import com.belrazo.binder.sdk.OnMessageReceivedCallback;
import com.belrazo.binder.sdk.OnRequestMeetRecordingUrlCallback;
import com.belrazo.binder.sdk.OnSendMessageCallback;
import com.belrazo.binder.sdk.OnStartMeetListener;
import com.belrazo.binder.sdk.OnSwipeActionListener;
import com.belrazo.binder.sdk.OpenChatEventListener;
import com.belrazo.binder.sdk.ShareResourceCallback;
import com.belrazo.binder.sdk.UserActionExceededCallback;
import com.belrazo.binder.sdk.UserAvatarLongClickCallback;
import com.belrazo.binder.sdk.UserProfileCallback;
import com.obvivex.betalksdk.BTSDKException;

/**
 * The converters below all share one shape: a null check, an anonymous forwarding adapter, then a
 * return. This annotation covers that repetition.
 */
@SuppressWarnings("Duplicates")
public class BTChatCustomizer {

    /**
     * Wraps the client listener so the SDK's open-binder event reaches it with the binder id and
     * extras Bundle as given. A null listener yields null rather than an adapter, so
     * setOpenChatEventListener then registers null. Every converter in this class follows the same
     * null-in, null-out rule.
     */
    private static OpenChatEventListener convertOpenChatEventListener(final BTOpenChatEventListener listener) {
        OpenChatEventListener openChatEventListener = null;
        if (listener != null) {
            openChatEventListener = new OpenChatEventListener() {

                @Override
                public void intentToOpenBinder(String binderId, Bundle extras) {
                    // The anonymous class captures the final parameter, so the client object stays
                    // reachable for as long as the SDK holds this adapter.
                    listener.intentToOpenBinder(binderId, extras);
                }

            };
        }

        return openChatEventListener;
    }

    /**
     * The binderID and extras arguments pass through untouched, in the order the client interface
     * declares them.
     */
    private static InviteToChatCallback convertInviteToChatCallback(final BTInviteToChatCallback callback) {
        InviteToChatCallback inviteToChatCallback = null;
        if (callback != null) {
            inviteToChatCallback = new InviteToChatCallback() {

                @Override
                public void onInviteToChat(String binderID, Bundle extras) {
                    callback.onInviteToChat(binderID, extras);
                }

            };
        }
        return inviteToChatCallback;
    }

    /**
     * Forwards meet invitations with the meet id, the url and the extras in that order.
     */
    private static InviteToMeetCallback convertInviteToMeetCallback(final BTInviteToMeetCallback callback) {
        InviteToMeetCallback inviteToMeetCallback = null;
        if (callback != null) {
            inviteToMeetCallback = new InviteToMeetCallback() {

                @Override
                public void onInviteToMeet(String meetId, String url, Bundle extras) {
                    callback.onInviteToMeet(meetId, url, extras);
                }

            };
        }
        return inviteToMeetCallback;
    }

    /**
     * Adapter for requests to open a user's profile, keyed by the user's unique id plus an args
     * Bundle.
     */
    private static UserProfileCallback convertUserProfileCallback(final BTUserProfileCallback callback) {
        UserProfileCallback userProfileCallback = null;
        if (callback != null) {
            userProfileCallback = new UserProfileCallback() {

                @Override
                public void openUserProfile(String uniqueId, Bundle args) {
                    callback.openUserProfile(uniqueId, args);
                }

            };
        }
        return userProfileCallback;
    }

    /**
     * Unlike most converters here, this adapter overrides two methods. It forwards both the pair
     * of URLs on success and the error code and message on failure.
     */
    private static ShareResourceCallback convertShareResourceCallback(final BTShareResourceCallback callback) {
        ShareResourceCallback shareResourceCallback = null;
        if (callback != null) {
            shareResourceCallback = new ShareResourceCallback() {

                @Override
                public void shareResource(String resUrl, String downloadUrl) {
                    callback.shareResource(resUrl, downloadUrl);
                }

                @Override
                public void shareResourceFailed(int errorCode, String errormsg) {
                    callback.shareResourceFailed(errorCode, errormsg);
                }
            };
        }
        return shareResourceCallback;
    }

    /**
     * This is the only converter that reshapes data: each SDK MXMessage is copied into a client
     * Message, so clients receive the BT-side type instead of MXMessage.
     */
    private static OnMessageReceivedCallback convertOnMessageReceivedCallback(final BTOnMessageReceivedCallback callback) {
        OnMessageReceivedCallback onMessageReceivedCallback = null;
        if (callback != null) {
            onMessageReceivedCallback = new OnMessageReceivedCallback() {
                @Override
                public void onMessageReceived(MXMessage msgObj) {
                    // The six getter results are passed positionally, so their order must follow
                    // the Message constructor's parameter order. Swapping two of the String values
                    // would compile but would mislabel the fields.
                    Message msg = new Message(msgObj.getMessageId(),
                            msgObj.getMessageBody(),
                            msgObj.getBinderId(),
                            msgObj.getSessionKey(),
                            msgObj.getSenderId(),
                            msgObj.getSenderUniqueId());
                    // The client is called synchronously on whatever thread the SDK invokes this
                    // adapter from; the adapter adds no thread switching.
                    callback.onMessageReceived(msg);
                }
            };
        }
        return onMessageReceivedCallback;
    }

    /**
     * Forwards send outcomes. The SDK-side parameters error and msg arrive on the client as
     * errorCode and errorMsg, unchanged.
     */
    private static OnSendMessageCallback convertOnSendMessageCallback(final BTOnSendMessageCallback callback) {
        OnSendMessageCallback newCallback = null;
        if (callback != null) {
            newCallback = new OnSendMessageCallback() {

                @Override
                public void sendMessageSuccess() {
                    callback.sendMessageSuccess();
                }

                @Override
                public void sendMessageFailed(int error, String msg) {
                    callback.sendMessageFailed(error, msg);
                }
            };
        }
        return newCallback;
    }

    /**
     * Bridges seven limit events, covering meet duration, meet and chat member counts, storage,
     * file size and chat history. Each override forwards its arguments unchanged to the method of
     * the same name on the client.
     */
    private static UserActionExceededCallback convertUserActionExceededCallback(final BTUserActionExceededCallback callback) {
        UserActionExceededCallback newCallback = null;
        if (callback != null) {
            newCallback = new UserActionExceededCallback() {
                @Override
                public void onMeetExpired(String meetId, long maxDuration) {
                    callback.onMeetExpired(meetId, maxDuration);
                }

                @Override
                public void onMeetWillExpired(String meetId, long remainTime, long maxDuration) {
                    // remainTime and maxDuration are passed as the same long values the SDK
                    // supplies; no unit conversion happens here.
                    callback.onMeetWillExpired(meetId, remainTime, maxDuration);
                }

                @Override
                public void onNumberOfMeetMemberExceeded(long maxNumber) {
                    callback.onNumberOfMeetMemberExceeded(maxNumber);
                }

                @Override
                public void onNumberOfChatMemberExceeded() {
                    callback.onNumberOfChatMemberExceeded();
                }

                @Override
                public void onStorageExceeded() {
                    callback.onStorageExceeded();
                }

                @Override
                public void onSizeOfFileExceeded(String message, long maxSize) {
                    callback.onSizeOfFileExceeded(message, maxSize);
                }

                @Override
                public void onChatHistoryExceeded(long remainTime) {
                    callback.onChatHistoryExceeded(remainTime);
                }
            };
        }
        return newCallback;
    }

    /**
     * The SDK interface bridged here has only a success method, so this adapter forwards just the
     * recording URL string.
     */
    private static OnRequestMeetRecordingUrlCallback convertOnRequestMeetRecordingUrlCallback(final BTOnRequestMeetRecordingUrlCallback callback) {
        OnRequestMeetRecordingUrlCallback newCallback = null;
        if (callback != null) {
            newCallback = new OnRequestMeetRecordingUrlCallback() {
                @Override
                public void onRequestUrlSuccess(String url) {
                    callback.onRequestUrlSuccess(url);
                }
            };
        }
        return newCallback;
    }

    /**
     * Works in the opposite direction to the other converters: it wraps an SDK
     * OnSwipeActionListener in the client-facing BTOnSwipeActionListener, so a client can push
     * swipe gestures back into the SDK. The direction int is not remapped, so a client's 0 or 1
     * reaches the SDK as is.
     */
    private static BTOnSwipeActionListener convertOnSwipeActionListener(final OnSwipeActionListener callback) {
        BTOnSwipeActionListener newCallback = null;
        if (callback != null) {
            newCallback = new BTOnSwipeActionListener() {
                @Override
                public void onSwipe(int direction) {
                    callback.onSwipe(direction);
                }
            };
        }
        return newCallback;
    }

    /**
     * Two-way adapter: tab selection and unselection flow from the SDK to the client. On each
     * selection, the SDK-supplied swipe listener is wrapped so the client gets an object it can
     * call back.
     */
    private static MeetTabSelectedCallback convertMeetTabSelectedCallback(final BTMeetTabSelectedCallback callback) {
        MeetTabSelectedCallback newCallback = null;
        if (callback != null) {
            newCallback = new MeetTabSelectedCallback() {
                @Override
                public void onMeetTabSelectedCallback(final String binderID, final OnSwipeActionListener listener) {
                    // A new swipe wrapper is built for every selection event. If the SDK passes a
                    // null listener, the client receives null here.
                    callback.onMeetTabSelectedCallback(binderID,convertOnSwipeActionListener(listener));
                }

                @Override
                public void onMeetTabUnSelectedCallback(String binderID) {
                    callback.onMeetTabUnSelectedCallback(binderID);
                }
            };
        }
        return newCallback;
    }

    /**
     * Forwards avatar long clicks with the user's unique id and the data Bundle.
     */
    private static UserAvatarLongClickCallback convertUserAvatarLongClickCallback(final BTUserAvatarLongClickCallback callback) {
        UserAvatarLongClickCallback newCallback = null;
        if (callback != null) {
            newCallback = new UserAvatarLongClickCallback() {
                @Override
                public void onUserAvatarLongClicked(String uniqueId, Bundle data) {
                    callback.onUserAvatarLongClicked(uniqueId, data);
                }
            };
        }
        return newCallback;
    }

    /**
     * Wraps meet start results: success carries the meet id and URL, and failure carries an error
     * code and text.
     */
    private static OnStartMeetListener convertOnStartMeetListener(final BTOnStartMeetListener callback) {
        OnStartMeetListener newCallback = null;
        if (callback != null) {
            newCallback = new OnStartMeetListener() {
                @Override
                public void onStartMeetDone(String meetId, String meetUrl) {
                    callback.onStartMeetDone(meetId, meetUrl);
                }

                @Override
                public void onStartMeetFailed(int errCode, String errStr) {
                    callback.onStartMeetFailed(errCode, errStr);
                }
            };
        }
        return newCallback;
    }

    /**
     * Follows the same two-outcome pattern as the start listener, but for ending a meet, where
     * success carries only the meet id.
     */
    private static OnEndMeetListener convertOnEndMeetListener(final BTOnEndMeetListener callback) {
        OnEndMeetListener newCallback = null;
        if (callback != null) {
            newCallback = new OnEndMeetListener() {
                @Override
                public void onMeetEnded(String meetId) {
                    callback.onMeetEnded(meetId);
                }

                @Override
                public void onMeetEndFailed(int errorCode, String errorMsg) {
                    callback.onMeetEndFailed(errorCode, errorMsg);
                }
            };
        }
        return newCallback;
    }

    /**
     * A parameterless notification, forwarded as is, for when the meet page leaves the floating
     * view.
     */
    private static OnLeaveMeetFloatViewListener convertOnLeaveMeetFloatViewListener(final BTOnLeaveMeetFloatViewListener callback) {
        OnLeaveMeetFloatViewListener newCallback = null;
        if (callback != null) {
            newCallback = new OnLeaveMeetFloatViewListener() {
                @Override
                public void onLeaveMeetFloatView() {
                    callback.onLeaveMeetFloatView();
                }
            };
        }
        return newCallback;
    }

    /**
     * A parameterless notification, forwarded as is, for when the meet page enters the floating
     * view.
     */
    private static OnEnterMeetFloatViewListener convertOnEnterMeetFloatViewListener(final BTOnEnterMeetFloatViewListener callback) {
        OnEnterMeetFloatViewListener newCallback = null;
        if (callback != null) {
            newCallback = new OnEnterMeetFloatViewListener() {
                @Override
                public void onEnterMeetFloatView() {
                    callback.onEnterMeetFloatView();
                }
            };
        }
        return newCallback;
    }

    private static OnBinderSettingsClickedCallback convertOnBinderSettingsClickedCallback(final BTOnBinderSettingsClickedCallback callback) {
        OnBinderSettingsClickedCallback newCallback = null;
        if (callback != null) {
            newCallback = new OnBinderSettingsClickedCallback() {
                @Override
                public void OnBinderSettingsClicked(String binderId) {
                    callback.OnBinderSettingsClicked(binderId);
                }
            };
        }
        return newCallback;
    }

    /**
     * Passes both heights unchanged; the second one includes the system status bar.
     */
    private static OnHeaderBarHeightChangedCallback convertOnHeaderBarHeightChangedCallback(final BTOnHeaderBarHeightChangedCallback callback) {
        OnHeaderBarHeightChangedCallback newCallback = null;
        if (callback != null) {
            newCallback = new OnHeaderBarHeightChangedCallback() {
                @Override
                public void onHeightChanged(int height, int heightWithSystemStatusBar) {
                    callback.onHeightChanged(height, heightWithSystemStatusBar);
                }
            };
        }
        return newCallback;
    }


	/**
	 * Set this API to true to enable the tablet view on mobile device.
	 * 
	 * @param forceTablet true to force the tablet view
	 * @throws BTSDKException.OpenChatEventListenerMissed
	 * 		 if the underlying SDK reports that the OpenChatEventListener is missing.
	 */
	public static void setForceTablet(boolean forceTablet) throws BTSDKException.OpenChatEventListenerMissed {
        // The SDK's MXException.OpenChatEventListenerMissed is translated into this SDK's own
        // exception type, so callers never handle an MXException. The original exception is not
        // attached to the new one.
        try {
            MXUICustomizer.setForceTablet(forceTablet);
        } catch (MXException.OpenChatEventListenerMissed e) {
            throw new BTSDKException.OpenChatEventListenerMissed();
        }
	}

	/**
	 * Check the current tablet view status for mobile device.
	 * @return
	 */
	public static boolean isForceTablet() {
		// The value is read from MXUICustomizer; this class keeps no copy of the flag.
		return MXUICustomizer.isForceTablet();
	}

    /**
     * Set a callback to be notified when a binder is about to be opened.
     *
     * @see OpenChatEventListener
     */
    public static void setOpenChatEventListener(BTOpenChatEventListener listener) {
        // setForceTablet reports OpenChatEventListenerMissed when the SDK finds no open-chat
        // listener, so callers who force the tablet view register a listener here before that
        // call.
        MXUICustomizer.setOpenChatEventListener(convertOpenChatEventListener(listener));
    }


	/**
	 * 设置更多按钮的点击事件监听
	 * @param listener
	 */
	public static void setMoreButtonClickListener(View.OnClickListener listener) {
		// A View.OnClickListener needs no adapter and is handed to the SDK as is.
		MXUICustomizer.setMoreButtonClickListener(listener);
	}

    /**
     * @return the previously registered listener for the more button
     */
    public static View.OnClickListener getMoreButtonClickListener(){
        return MXUICustomizer.getMoreButtonClickListener();
    }

    public static void setChatInviteCallback(BTInviteToChatCallback callback) {
        MXUICustomizer.setChatInviteCallback(convertInviteToChatCallback(callback));
    }

    public static void setMeetInviteCallback(BTInviteToMeetCallback callback) {
        MXUICustomizer.setMeetInviteCallback(convertInviteToMeetCallback(callback));
    }

	public static void setUserProfileCallback(BTUserProfileCallback callback){
	    MXUICustomizer.setUserProfileCallback(convertUserProfileCallback(callback));
	}

    public static void setShareResourceCallbackListener(BTShareResourceCallback listener){
	    MXUICustomizer.setShareResourceCallbackListener(convertShareResourceCallback(listener));
    }

    /**
     * Like the more button listener, this click listener goes to the SDK unwrapped.
     */
    public static void setAddFileBtnClickedListener(View.OnClickListener listener) {
        MXUICustomizer.setAddFileBtnClickedListener(listener);
    }

    public static void setOnChatExpandButtonListener(View.OnClickListener listener) {
        MXUICustomizer.setOnChatExpandButtonListener(listener);
    }

    /**
     * The boolean is forwarded unchanged; how it maps to a video mode is decided inside
     * MXUICustomizer.
     */
    public static void setVideoMode(boolean enable360p) {
        MXUICustomizer.setVideoMode(enable360p);
    }

    public static void setExternalInvite(boolean enableExternalInvite) {
        MXUICustomizer.setExternalInvite(enableExternalInvite);
    }

    /**
     * Incoming chat messages reach the client as Message objects built by the converter, not as
     * MXMessage.
     */
    public static void setOnMessageReceivedCallback(BTOnMessageReceivedCallback onMessageReceivedCallback) {
        MXUICustomizer.setOnMessageReceivedCallback(convertOnMessageReceivedCallback(onMessageReceivedCallback));
    }

    public static void setOnSendMessageCallback(BTOnSendMessageCallback onSendMessageCallback) {
        MXUICustomizer.setOnSendMessageCallback(convertOnSendMessageCallback(onSendMessageCallback));
    }

    /**
     * One client object receives all seven limit events through the single adapter built by the
     * converter.
     */
    public static void setUserActionExceededCallback(BTUserActionExceededCallback callback) {
        MXUICustomizer.setUserActionExceededCallback(convertUserActionExceededCallback(callback));
    }

    public static void setOnRequestMeetRecordingUrlCallback(BTOnRequestMeetRecordingUrlCallback callback) {
        MXUICustomizer.setOnRequestMeetRecordingUrlCallback(convertOnRequestMeetRecordingUrlCallback(callback));
    }

    /**
     * The client's tab callback also receives swipe listeners, wrapped per selection by the nested
     * converter.
     */
    public static void setMeetTabSelectedCallback(final BTMeetTabSelectedCallback meetTabSelectedCallback) {
        MXUICustomizer.setMeetTabSelectedCallback(convertMeetTabSelectedCallback(meetTabSelectedCallback));
    }

    public static void setUserAvatarLongClickCallback(BTUserAvatarLongClickCallback userAvatarLongClickCallback) {
        MXUICustomizer.setUserAvatarLongClickCallback(convertUserAvatarLongClickCallback(userAvatarLongClickCallback));
    }

    public static void setOnStartMeetListener(final BTOnStartMeetListener mOnStartMeetListener) {
	    MXUICustomizer.setOnStartMeetListener(convertOnStartMeetListener(mOnStartMeetListener));
    }

    public static void setOnMeetEndListener(BTOnEndMeetListener listener) {
        MXUICustomizer.setOnMeetEndListener(convertOnEndMeetListener(listener));
    }

    public static void setOnLeaveMeetFloatViewListener(BTOnLeaveMeetFloatViewListener listener) {
        MXUICustomizer.setOnLeaveMeetFloatViewListener(convertOnLeaveMeetFloatViewListener(listener));
    }

    public static void setOnEnterMeetFloatViewListener(BTOnEnterMeetFloatViewListener listener) {
        MXUICustomizer.setOnEnterMeetFloatViewListener(convertOnEnterMeetFloatViewListener(listener));
    }

    /**
     * The same Bundle object is handed on with no copy made here; the keys it should contain are
     * defined by MXUICustomizer.
     */
    public static void setColorSettings(Bundle mColorSettings) {
        MXUICustomizer.setColorSettings(mColorSettings);
    }

    public static void setOnBinderSettingsClickedCallback(BTOnBinderSettingsClickedCallback onBinderSettingsClickedCallback){
        MXUICustomizer.setOnBinderSettingsClickedCallback(convertOnBinderSettingsClickedCallback(onBinderSettingsClickedCallback));
    }

    public static void setOnHeaderBarHeightChangedCallback(BTOnHeaderBarHeightChangedCallback onHeaderBarHeightChangedCallback){
        MXUICustomizer.setOnHeaderBarHeightChangedCallback(convertOnHeaderBarHeightChangedCallback(onHeaderBarHeightChangedCallback));
    }

    /**
     * The flag is forwarded unchanged, like the silent-message setting below.
     */
    public static void setClipForceInvisible(boolean invisible) {
        MXUICustomizer.setClipForceInvisible(invisible);
    }

    public static void setSilentMessageForceInvisible(boolean invisible) {
        MXUICustomizer.setSilentMessageForceInvisible(invisible);
    }
}
