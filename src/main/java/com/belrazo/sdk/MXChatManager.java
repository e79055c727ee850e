package com.belrazo.sdk;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.sdk.MXException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The host app's chat and meet API over the signed-in user's binders; {@link BelrazoChatSDKImpl} is
 * its implementation.
 */
public abstract class MXChatManager {

    /**
     * Result of inviting users into an existing chat. It is set once through setOnInviteListener,
     * not passed per call.
     */
    public interface OnInviteListener {
        void onInviteSuccess();
        void onInviteFailed(int errorCode, String message);
    }

    public interface OnCreateChatListener {
        void onCreateChatSuccess(String binderId);
        void onCreateChatFailed(int errorCode, String message);
    }

    public interface OnOpenChatListener {
        void onOpenChatSuccess();
        void onOpenChatFailed(int errorCode, String message);
    }

    public interface OnStartMeetListener {
        void onStartMeetDone(String meetId, String meetUrl);
        void onStartMeetFailed(int errorCode, String errorMessage);
    }

    /**
     * Unlike every other failure callback, onJoinMeetFailed carries no error code or message.
     */
    public interface OnJoinMeetListener {
        void onJoinMeetDone(String meetId, String meetUrl);
        void onJoinMeetFailed();
    }

    /**
     * Members come as an ArrayList of MXGroupChatMember. A meet's members come through
     * OnGetMeetMembersListener instead.
     */
    public interface OnGetChatMembersListener {
        void onGetChatMembersDone(ArrayList<MXGroupChatMember> users);
        void onGetChatMembersFailed(int code, String msg);
    }

    public interface OnGetMeetMembersListener {
        void onGetMeetMembersDone(ArrayList<MXGroupMeetMember> users);
        void onGetMeetMembersFailed(int code, String msg);
    }

    /**
     * The ForFragment calls hand back a Fragment, together with the binder id, for the host app to
     * place.
     */
    public interface OnOpenChatForFragmentListener {
        void onOpenChatForFragmentSuccess(String binderId, Fragment fragment);
        void onOpenChatForFragmentFailed(int errorCode, String message);
    }

    public interface OnCreateChatForFragmentListener {
        void onCreateChatForFragmentSuccess(String binderId, Fragment fragment);
        void onCreateChatForFragmentFailed(int errorCode, String message);
    }

    /**
     * Returns what BelrazoChatSDKImpl.getInstance gives. Host code should hold this abstract type,
     * not the implementation.
     */
    public static MXChatManager getInstance() {
        return BelrazoChatSDKImpl.getInstance();
    }

    public abstract void setOnInviteListener(OnInviteListener listener);
    public abstract void createChat(String topic, List<String> uniqueIds, OnCreateChatListener listener) throws MXException.AccountManagerIsNotValid;
    /**
     * The overloads differ only in how invitees are named: unique ids alone, or unique ids grouped
     * under the keys of orgUniqueIdMap.
     */
    public abstract void createChat(String topic, List<String> uniqueIds, Map<String, List<String>> orgUniqueIdMap, OnCreateChatListener listener) throws MXException.AccountManagerIsNotValid;
    public abstract void createIndividualChat(String calleeUniqueId, OnCreateChatListener listener) throws MXException.AccountManagerIsNotValid;
    public abstract void createIndividualChat(String calleeUniqueId, String orgId, OnCreateChatListener listener) throws MXException.AccountManagerIsNotValid;
    public abstract boolean isIndividualChat(String binderId);
    public abstract void openChat(String binderId, OnOpenChatListener listener) throws MXException.AccountManagerIsNotValid;
    public abstract int deleteChat(String binderId);
    public abstract void inviteByUniqueIds(String binderId, List<String> uniqueIds, OnInviteListener listener);
    public abstract void inviteByUniqueIdsWithOrgId(String binderId, Map<String, List<String>> orgUniqueIdMap, OnInviteListener listener);
    public abstract void inviteParticipants(List<String> emails, List<String> uniqueIds, String message);
    public abstract void inviteParticipants(Map<String, List<String>> orgUniqueIdMap, String message);
    public abstract void importLocalFiles(List<String> filePathList);
    public abstract List<MXGroupChatSession> getGroupChatSessions();
    public abstract int getTotalNumberOfUnreadMessages();
    public abstract void setGroupChatSessionCallback(MXGroupChatSessionCallback callback);
    public abstract void getChatMembers(String binderId, OnGetChatMembersListener listener);
    /**
     * Every startMeet form declares Unauthorized and MeetIsInProgress. isAMeetingInProgress tells
     * beforehand whether the second applies.
     */
    public abstract void startMeet(String topic, List<String> emails, List<String> uniqueIds, OnStartMeetListener listener) throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress;
    public abstract void startMeet(String topic, List<String> emails, List<String> uniqueIds, Map<String, List<String>> orgUniqueIdMap, Bundle meetOptions, OnStartMeetListener listener) throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress;
    public abstract void startMeet(String topic, Map<String, List<String>> orgUniqueIdMap, OnStartMeetListener listener) throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress;
    public abstract void startMeetForFragment(String topic, List<String> emails, List<String> uniqueIds, OnStartMeetListener listener) throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress;
    public abstract void startMeetForFragment(String topic, List<String> emails, List<String> uniqueIds, Map<String, List<String>> orgUniqueIdMap, Bundle meetOptions, OnStartMeetListener listener) throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress;
    public abstract void startMeetForFragment(String topic, Map<String, List<String>> orgUniqueIdMap, OnStartMeetListener listener) throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress;
    /**
     * joinMeet declares only MeetIsInProgress, not Unauthorized as startMeet does.
     */
    public abstract void joinMeet(String meetId, String username, OnJoinMeetListener listener) throws MXSDKException.MeetIsInProgress;
    public abstract void joinMeetForFragment(String meetId, String username, OnJoinMeetListener listener) throws MXSDKException.MeetIsInProgress;
    public abstract boolean isAMeetingInProgress();
    public abstract String getMeetUrl();
    public abstract String getMeetId();
    public abstract boolean isHost();
    public abstract void endMeet();
    public abstract void getMeetMembers(OnGetMeetMembersListener listener);
    public abstract Fragment createMeetFragment();
    public abstract Context getContext();
    public abstract void setBinderEmailHost(String host);
    public abstract void openChatForFragment(String binderId, Bundle extra, OnOpenChatForFragmentListener listener) throws MXException.AccountManagerIsNotValid;
    /**
     * The Fragment forms of createChat also declare OpenChatEventListenerMissed, which the plain
     * forms do not.
     */
    public abstract void createChatForFragment(String topic, OnCreateChatForFragmentListener listener) throws MXException.AccountManagerIsNotValid, MXException.OpenChatEventListenerMissed;
    public abstract void createChatForFragment(String topic, List<String> uniqueIds, Map<String, List<String>> orgUniqueIdMap, OnCreateChatForFragmentListener listener) throws MXException.AccountManagerIsNotValid, MXException.OpenChatEventListenerMissed;
    public abstract void createIndividualChatForFragment(String calleeUniqueId, OnCreateChatForFragmentListener listener) throws MXException.AccountManagerIsNotValid, MXException.OpenChatEventListenerMissed;
    public abstract boolean onBackPressed(Fragment fragment);
    public abstract void sendMsgAll(String msg);
    public abstract void replyMsgTo(String msgId, String msg);
    public abstract String getSDKVersion();
    public abstract void markAsRead(String binderId);
    public abstract void setTags(String binderId, Map<String, String> tags);
}
