package com.belrazo.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.SDKConstant;
import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.sdk.MXException;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.meet.LiveMeetFragment;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.Participant;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat manager over the model: it follows the signed-in user's timeline (one subscription,
 * kept while the user is logged in) and hands each change to the session callback; chats open in
 * BinderActivity, meets run through LiveMeetManager.
 */
public class BelrazoChatSDKImpl extends MXChatManager implements UserBindersInteractor.OnUserBinderCallback,
        MxBinderSdk.OnUserStateListener {
    private static final Logger logger = LoggerFactory.getLogger(BelrazoChatSDKImpl.class);
    private static final String SDK_VERSION = "3.2.2";

    /** deleteChat: done, or no such chat */
    private static final int DELETE_OK = 0;
    private static final int DELETE_NOT_FOUND = 404;

    private static BelrazoChatSDKImpl instance;

    private UserBindersInteractor bindersInteractor;
    /** userboard id -> the user's binder, in timeline order */
    private final Map<String, UserBinder> binders = new LinkedHashMap<>();
    private MXGroupChatSessionCallback sessionCallback;
    private OnInviteListener inviteListener;

    public static synchronized BelrazoChatSDKImpl getInstance() {
        if (instance == null) {
            instance = new BelrazoChatSDKImpl();
            SdkFactory.getBinderSdk().addUserStateListener(instance);
        }
        return instance;
    }

    private BelrazoChatSDKImpl() {
    }

    @Override
    public void onUserStateChanged(MxBinderSdk.UserState state) {
        if (SdkFactory.getBinderSdk().isLoggedIn()) {
            subscribe();
        } else if (bindersInteractor != null) {
            bindersInteractor.cleanup();
            bindersInteractor = null;
            binders.clear();
        }
    }

    private void subscribe() {
        if (bindersInteractor != null) {
            return;
        }
        bindersInteractor = new UserBindersInteractorImpl();
        bindersInteractor.setOnUserBinderCallback(this);
        bindersInteractor.subscribe(false, new Interactor.Callback<Collection<UserBinder>>() {
            @Override
            public void onCompleted(Collection<UserBinder> response) {
                for (UserBinder binder : response) {
                    binders.put(binder.getId(), binder);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                logger.warn("subscribe(), errorCode={}, message={}", errorCode, errorMessage);
            }
        });
    }

    @Override
    public void onUserBindersCreated(List<UserBinder> array) {
        for (UserBinder binder : array) {
            binders.put(binder.getId(), binder);
            if (sessionCallback != null) {
                sessionCallback.onGroupChatSessionCreated(new MXGroupChatSession(binder));
            }
        }
    }

    @Override
    public void onUserBindersUpdated(List<UserBinder> array) {
        for (UserBinder binder : array) {
            if (sessionCallback != null) {
                sessionCallback.onGroupChatSessionUpdated(new MXGroupChatSession(binder));
            }
        }
    }

    @Override
    public void onUserBindersDeleted(List<UserBinder> array) {
        for (UserBinder binder : array) {
            binders.remove(binder.getId());
            if (sessionCallback != null) {
                sessionCallback.onGroupChatSessionDeleted(new MXGroupChatSession(binder));
            }
        }
    }

    private void checkAccount() throws MXException.AccountManagerIsNotValid {
        if (MXAccountManager.getInstance() == null) {
            throw new MXException.AccountManagerIsNotValid();
        }
    }

    private UserBinder findBinder(String binderId) {
        if (SdkFactory.getBinderSdk().isLoggedIn()) {
            subscribe();
        }
        for (UserBinder binder : binders.values()) {
            if (binderId != null && binderId.equals(binder.getBinderId())) {
                return binder;
            }
        }
        return null;
    }

    private static InviteesVO invitees(List<String> emails, List<String> uniqueIds, Map<String, List<String>> orgUniqueIdMap) {
        InviteesVO invitees = new InviteesVO();
        if (emails != null) {
            invitees.setEmails(emails);
        }
        if (uniqueIds != null) {
            invitees.setUniqueIds(uniqueIds);
        }
        if (orgUniqueIdMap != null) {
            invitees.setOrgIds(orgUniqueIdMap);
        }
        return invitees;
    }

    @Override
    public void setOnInviteListener(OnInviteListener listener) {
        inviteListener = listener;
    }

    @Override
    public void createChat(String topic, List<String> uniqueIds, OnCreateChatListener listener)
            throws MXException.AccountManagerIsNotValid {
        createChat(topic, uniqueIds, null, listener);
    }

    /**
     * Creates the binder, invites the members and opens the chat.
     */
    @Override
    public void createChat(String topic, final List<String> uniqueIds, final Map<String, List<String>> orgUniqueIdMap,
            final OnCreateChatListener listener) throws MXException.AccountManagerIsNotValid {
        checkAccount();
        final UserBindersInteractor interactor = new UserBindersInteractorImpl();
        createAndInvite(interactor, topic, uniqueIds, orgUniqueIdMap, openWhenCreated(interactor, listener));
    }

    /**
     * Creates the binder, invites the given members, if any, and hands the binder to {@code done}.
     */
    private void createAndInvite(final UserBindersInteractor interactor, String topic, final List<String> uniqueIds,
            final Map<String, List<String>> orgUniqueIdMap, final Interactor.Callback<UserBinder> done) {
        interactor.createBinder(topic, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(final UserBinder binder) {
                if ((uniqueIds == null || uniqueIds.isEmpty()) && (orgUniqueIdMap == null || orgUniqueIdMap.isEmpty())) {
                    done.onCompleted(binder);
                    return;
                }
                interactor.inviteMembers(binder, invitees(null, uniqueIds, orgUniqueIdMap), Constants.BinderAccessType.BOARD_READ_WRITE, null, false, true,
                        new Interactor.Callback<Void>() {
                            @Override
                            public void onCompleted(Void response) {
                                done.onCompleted(binder);
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                done.onError(errorCode, errorMessage);
                            }
                        });
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                done.onError(errorCode, errorMessage);
            }
        });
    }

    /**
     * Lets the interactor go, then opens the new chat and reports it, or reports the failure.
     */
    private Interactor.Callback<UserBinder> openWhenCreated(final UserBindersInteractor interactor,
            final OnCreateChatListener listener) {
        return new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder binder) {
                interactor.cleanup();
                openBinder(binder, null);
                if (listener != null) {
                    listener.onCreateChatSuccess(binder.getBinderId());
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                interactor.cleanup();
                if (listener != null) {
                    listener.onCreateChatFailed(errorCode, errorMessage);
                }
            }
        };
    }

    /**
     * Lets the interactor go once the action answers; a failure is only logged.
     */
    private static Interactor.Callback<Void> releaseWhenDone(final Runnable cleanup, final String action) {
        return new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                cleanup.run();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                cleanup.run();
                logger.warn("{}(), errorCode={}, message={}", action, errorCode, errorMessage);
            }
        };
    }

    @Override
    public void createIndividualChat(String calleeUniqueId, OnCreateChatListener listener)
            throws MXException.AccountManagerIsNotValid {
        createIndividualChat(calleeUniqueId, null, listener);
    }

    /**
     * Opens the conversation with the user, starting it when there is none yet.
     */
    @Override
    public void createIndividualChat(String calleeUniqueId, String orgId, final OnCreateChatListener listener)
            throws MXException.AccountManagerIsNotValid {
        checkAccount();
        InviteesVO invitees = orgId == null ? invitees(null, Collections.singletonList(calleeUniqueId), null)
                : invitees(null, null, Collections.singletonMap(orgId, Collections.singletonList(calleeUniqueId)));
        final UserBindersInteractor interactor = new UserBindersInteractorImpl();
        interactor.startConversation(invitees, openWhenCreated(interactor, listener));
    }

    @Override
    public boolean isIndividualChat(String binderId) {
        UserBinder binder = findBinder(binderId);
        return binder != null && binder.isConversation() && binder.getMemberCount() == 2;
    }

    /**
     * A chat opens through the host's OpenChatEventListener when it set one, else in BinderActivity.
     */
    private void openBinder(UserBinder binder, Bundle extras) {
        if (MXUICustomizer.getOpenChatEventListener() != null) {
            MXUICustomizer.getOpenChatEventListener().intentToOpenBinder(binder.getBinderId(), extras != null ? extras : new Bundle());
            return;
        }
        UserBinderVO vo = new UserBinderVO();
        vo.copyFrom(binder);
        Navigator.navigateToChat(screenContext(), vo, extras);
    }

    @Override
    public void openChat(String binderId, OnOpenChatListener listener) throws MXException.AccountManagerIsNotValid {
        checkAccount();
        UserBinder binder = findBinder(binderId);
        if (binder == null) {
            if (listener != null) {
                listener.onOpenChatFailed(DELETE_NOT_FOUND, "no such chat: " + binderId);
            }
            return;
        }
        openBinder(binder, null);
        if (listener != null) {
            listener.onOpenChatSuccess();
        }
    }

    @Override
    public int deleteChat(String binderId) {
        UserBinder binder = findBinder(binderId);
        if (binder == null) {
            return DELETE_NOT_FOUND;
        }
        UserBindersInteractor interactor = new UserBindersInteractorImpl();
        interactor.deleteBinder(binder, releaseWhenDone(interactor::cleanup, "deleteChat"));
        return DELETE_OK;
    }

    @Override
    public void inviteByUniqueIds(String binderId, List<String> uniqueIds, OnInviteListener listener) {
        invite(binderId, invitees(null, uniqueIds, null), listener);
    }

    @Override
    public void inviteByUniqueIdsWithOrgId(String binderId, Map<String, List<String>> orgUniqueIdMap, OnInviteListener listener) {
        invite(binderId, invitees(null, null, orgUniqueIdMap), listener);
    }

    private void invite(String binderId, InviteesVO invitees, OnInviteListener listener) {
        final OnInviteListener targetListener = listener != null ? listener : inviteListener;
        UserBinder binder = findBinder(binderId);
        if (binder == null) {
            if (targetListener != null) {
                targetListener.onInviteFailed(DELETE_NOT_FOUND, "no such chat: " + binderId);
            }
            return;
        }
        final UserBindersInteractor interactor = new UserBindersInteractorImpl();
        interactor.inviteMembers(binder, invitees, Constants.BinderAccessType.BOARD_READ_WRITE, null, false, true, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                interactor.cleanup();
                if (targetListener != null) {
                    targetListener.onInviteSuccess();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                interactor.cleanup();
                if (targetListener != null) {
                    targetListener.onInviteFailed(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Invites into the meet in progress.
     */
    @Override
    public void inviteParticipants(List<String> emails, List<String> uniqueIds, String message) {
        inviteToMeet(invitees(emails, uniqueIds, null));
    }

    @Override
    public void inviteParticipants(Map<String, List<String>> orgUniqueIdMap, String message) {
        inviteToMeet(invitees(null, null, orgUniqueIdMap));
    }

    private void inviteToMeet(InviteesVO invitees) {
        String meetId = getMeetId();
        if (meetId != null) {
            for (UserBinder binder : binders.values()) {
                if (meetId.equals(binder.getSessionKey())) {
                    invite(binder.getBinderId(), invitees, null);
                }
            }
        }
    }

    /**
     * Imports the files into the chat that is open now.
     */
    @Override
    public void importLocalFiles(List<String> filePathList) {
        UserBinder opened = com.belrazo.binder.ui.app.ApplicationDelegate.getInstance().getOpenedBinder();
        if (opened == null || filePathList == null) {
            return;
        }
        BinderObject binder = new BinderObject();
        binder.setObjectId(opened.getBinderId());
        FileImportInteractor interactor = new FileImportInteractorImpl();
        interactor.init(binder);
        for (String path : filePathList) {
            interactor.uploadResourceFile(null, path, new java.io.File(path).getName(), null);
        }
    }

    @Override
    public List<MXGroupChatSession> getGroupChatSessions() {
        List<MXGroupChatSession> sessions = new ArrayList<>();
        if (!SdkFactory.getBinderSdk().isLoggedIn()) {
            return sessions;
        }
        subscribe();
        for (UserBinder binder : binders.values()) {
            sessions.add(new MXGroupChatSession(binder));
        }
        return sessions;
    }

    @Override
    public int getTotalNumberOfUnreadMessages() {
        int count = 0;
        for (MXGroupChatSession session : getGroupChatSessions()) {
            count += session.getUnreadFeedCount();
        }
        return count;
    }

    @Override
    public void setGroupChatSessionCallback(MXGroupChatSessionCallback callback) {
        sessionCallback = callback;
        if (SdkFactory.getBinderSdk().isLoggedIn()) {
            subscribe();
        }
    }

    @Override
    public void getChatMembers(String binderId, OnGetChatMembersListener listener) {
        UserBinder binder = findBinder(binderId);
        if (listener == null) {
            return;
        }
        if (binder == null) {
            listener.onGetChatMembersFailed(DELETE_NOT_FOUND, "no such chat: " + binderId);
            return;
        }
        listener.onGetChatMembersDone(new ArrayList<>(new MXGroupChatSession(binder).getMembers()));
    }

    @Override
    public void startMeet(String topic, List<String> emails, List<String> uniqueIds, OnStartMeetListener listener)
            throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress {
        startMeet(topic, emails, uniqueIds, null, null, listener);
    }

    @Override
    public void startMeet(String topic, Map<String, List<String>> orgUniqueIdMap, OnStartMeetListener listener)
            throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress {
        startMeet(topic, null, null, orgUniqueIdMap, null, listener);
    }

    /**
     * Starts the meet, shows it, and invites the unique ids into it.
     */
    @Override
    public void startMeet(String topic, List<String> emails, final List<String> uniqueIds,
            final Map<String, List<String>> orgUniqueIdMap, Bundle meetOptions, final OnStartMeetListener listener)
            throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress {
        beginMeet(topic, emails, uniqueIds, orgUniqueIdMap, listener, true);
    }

    @Override
    public void startMeetForFragment(String topic, List<String> emails, List<String> uniqueIds, OnStartMeetListener listener)
            throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress {
        beginMeet(topic, emails, uniqueIds, null, listener, false);
    }

    @Override
    public void startMeetForFragment(String topic, List<String> emails, List<String> uniqueIds,
            Map<String, List<String>> orgUniqueIdMap, Bundle meetOptions, OnStartMeetListener listener)
            throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress {
        beginMeet(topic, emails, uniqueIds, orgUniqueIdMap, listener, false);
    }

    @Override
    public void startMeetForFragment(String topic, Map<String, List<String>> orgUniqueIdMap, OnStartMeetListener listener)
            throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress {
        beginMeet(topic, null, null, orgUniqueIdMap, listener, false);
    }

    private void beginMeet(String topic, List<String> emails, final List<String> uniqueIds,
            final Map<String, List<String>> orgUniqueIdMap, final OnStartMeetListener listener, final boolean show)
            throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress {
        if (!SdkFactory.getBinderSdk().isLoggedIn()) {
            throw new MXSDKException.Unauthorized();
        }
        if (LiveMeetManager.isMeetInProgress()) {
            throw new MXSDKException.MeetIsInProgress();
        }
        LiveMeetManager.getInst().startMeet(topic, emails, new LiveMeetManager.OnMeetStartCallback() {
            @Override
            public void onMeetStarted(String sessionId) {
                if (show) {
                    Navigator.navigateToMeet(screenContext(), new Bundle());
                }
                if ((uniqueIds != null && !uniqueIds.isEmpty()) || orgUniqueIdMap != null) {
                    if (orgUniqueIdMap != null) {
                        inviteParticipants(orgUniqueIdMap, null);
                    }
                    inviteParticipants(null, uniqueIds, null);
                }
                if (listener != null) {
                    listener.onStartMeetDone(sessionId, getMeetUrl());
                }
            }

            @Override
            public void onMeetStartFailed(int errorCode, String message) {
                if (listener != null) {
                    listener.onStartMeetFailed(errorCode, message);
                }
            }
        });
    }

    @Override
    public void joinMeet(String meetId, String username, OnJoinMeetListener listener) throws MXSDKException.MeetIsInProgress {
        join(meetId, listener, true);
    }

    @Override
    public void joinMeetForFragment(String meetId, String username, OnJoinMeetListener listener)
            throws MXSDKException.MeetIsInProgress {
        join(meetId, listener, false);
    }

    private void join(String meetId, final OnJoinMeetListener listener, final boolean show) throws MXSDKException.MeetIsInProgress {
        if (LiveMeetManager.isMeetInProgress()) {
            throw new MXSDKException.MeetIsInProgress();
        }
        LiveMeetManager.joinCall(meetId, new LiveMeetManager.OnMeetJoinCallback() {
            @Override
            public void onMeetJoined(String sessionId) {
                if (show) {
                    Navigator.navigateToMeet(screenContext(), new Bundle());
                }
                if (listener != null) {
                    listener.onJoinMeetDone(sessionId, getMeetUrl());
                }
            }

            @Override
            public void onMeetJoinFailed(int errorCode, String message) {
                if (listener != null) {
                    listener.onJoinMeetFailed();
                }
            }
        });
    }

    @Override
    public boolean isAMeetingInProgress() {
        return LiveMeetManager.isMeetInProgress();
    }

    @Override
    public String getMeetUrl() {
        return LiveMeetManager.isMeetInProgress() ? LiveMeetManager.getInst().getMeetUrl() : null;
    }

    @Override
    public String getMeetId() {
        return LiveMeetManager.isMeetInProgress() ? LiveMeetManager.getInst().getMeetId() : null;
    }

    @Override
    public boolean isHost() {
        return LiveMeetManager.isMeetInProgress() && LiveMeetManager.getInst().isHost();
    }

    @Override
    public void endMeet() {
        LiveMeetManager.leaveOrEndMeet();
    }

    @Override
    public void getMeetMembers(OnGetMeetMembersListener listener) {
        if (listener == null) {
            return;
        }
        if (!LiveMeetManager.isMeetInProgress()) {
            listener.onGetMeetMembersFailed(DELETE_NOT_FOUND, "no meet in progress");
            return;
        }
        ArrayList<MXGroupMeetMember> members = new ArrayList<>();
        for (Participant p : LiveMeetManager.getInst().getAllParticipants()) {
            members.add(new MXGroupMeetMember(p.getIdentifyId(), p.isOnline() ? MXGroupMeetMember.MeetMemberStatus.JOINED
                    : MXGroupMeetMember.MeetMemberStatus.WAIT_FOR_RESPONSE, null));
        }
        listener.onGetMeetMembersDone(members);
    }

    @Override
    public Fragment createMeetFragment() {
        return LiveMeetManager.isMeetInProgress() ? new LiveMeetFragment() : null;
    }

    @Override
    public Context getContext() {
        return MXAccountManager.getInstance() == null ? null : MXAccountManager.getInstance().getContext();
    }

    /** The SDK's screens open over its top screen, or from the app's context in a task of their own. */
    private Context screenContext() {
        Activity top = ApplicationDelegate.getTopActivity();
        return top != null || getContext() == null ? top : new ContextWrapper(getContext()) {
            @Override
            public void startActivity(Intent intent) {
                super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        };
    }

    @Override
    public void setBinderEmailHost(String host) {
        SDKConstant.BELRAZO_BINDER_EMAIL_DOMAIN = host;
    }

    @Override
    public void openChatForFragment(String binderId, Bundle extra, OnOpenChatForFragmentListener listener)
            throws MXException.AccountManagerIsNotValid {
        checkAccount();
        UserBinder binder = findBinder(binderId);
        if (listener == null) {
            return;
        }
        if (binder == null) {
            listener.onOpenChatForFragmentFailed(DELETE_NOT_FOUND, "no such chat: " + binderId);
            return;
        }
        listener.onOpenChatForFragmentSuccess(binderId, chatFragment(binder, extra));
    }

    private static Fragment chatFragment(UserBinder binder, Bundle extra) {
        UserBinderVO vo = new UserBinderVO();
        vo.copyFrom(binder);
        Bundle args = extra == null ? new Bundle() : new Bundle(extra);
        args.putParcelable("UserBinderVO", Parcels.wrap(vo));
        BinderFragment fragment = new BinderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void createChatForFragment(String topic, OnCreateChatForFragmentListener listener)
            throws MXException.AccountManagerIsNotValid, MXException.OpenChatEventListenerMissed {
        createChatForFragment(topic, null, null, listener);
    }

    @Override
    public void createChatForFragment(String topic, List<String> uniqueIds, Map<String, List<String>> orgUniqueIdMap,
            final OnCreateChatForFragmentListener listener)
            throws MXException.AccountManagerIsNotValid, MXException.OpenChatEventListenerMissed {
        checkForFragment();
        final UserBindersInteractor interactor = new UserBindersInteractorImpl();
        createAndInvite(interactor, topic, uniqueIds, orgUniqueIdMap, fragmentCallback(interactor, listener));
    }

    @Override
    public void createIndividualChatForFragment(String calleeUniqueId, OnCreateChatForFragmentListener listener)
            throws MXException.AccountManagerIsNotValid, MXException.OpenChatEventListenerMissed {
        checkForFragment();
        final UserBindersInteractor interactor = new UserBindersInteractorImpl();
        interactor.startConversation(invitees(null, Collections.singletonList(calleeUniqueId), null),
                fragmentCallback(interactor, listener));
    }

    /** A chat made for a fragment is opened by the host, through its OpenChatEventListener. */
    private void checkForFragment() throws MXException.AccountManagerIsNotValid, MXException.OpenChatEventListenerMissed {
        checkAccount();
        if (MXUICustomizer.getOpenChatEventListener() == null) {
            throw new MXException.OpenChatEventListenerMissed();
        }
    }

    private static Interactor.Callback<UserBinder> fragmentCallback(final UserBindersInteractor interactor,
            final OnCreateChatForFragmentListener listener) {
        return new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder binder) {
                interactor.cleanup();
                if (listener != null) {
                    listener.onCreateChatForFragmentSuccess(binder.getBinderId(), chatFragment(binder, null));
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                interactor.cleanup();
                if (listener != null) {
                    listener.onCreateChatForFragmentFailed(errorCode, errorMessage);
                }
            }
        };
    }

    @Override
    public boolean onBackPressed(Fragment fragment) {
        return fragment instanceof MXActivity.IBackPressedListener && ((MXActivity.IBackPressedListener) fragment).onBack();
    }

    /**
     * Sends the text to every chat of the user.
     */
    @Override
    public void sendMsgAll(String msg) {
        for (UserBinder binder : getBinders()) {
            sendText(binder.getBinderId(), msg);
        }
    }

    /**
     * Replies in the chat the message (a feed id of a push notice's binder) came from.
     */
    @Override
    public void replyMsgTo(String msgId, String msg) {
        sendText(msgId, msg);
    }

    private List<UserBinder> getBinders() {
        return new ArrayList<>(binders.values());
    }

    private void sendText(String binderId, String text) {
        BinderObject binder = new BinderObject();
        binder.setObjectId(binderId);
        BinderFeedsInteractor interactor = new BinderFeedsInteractorImpl();
        interactor.init(binder, null);
        interactor.sendTextMessage(text, null, releaseWhenDone(interactor::cleanup, "sendText"));
    }

    @Override
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    public void markAsRead(String binderId) {
        UserBinder binder = findBinder(binderId);
        if (binder != null) {
            binder.markAsRead(null);
        }
    }

    @Override
    public void setTags(String binderId, Map<String, String> tags) {
        BinderInteractor interactor = new BinderInteractorImpl();
        interactor.init(null);
        interactor.load(binderId);
        interactor.createTags(tags, releaseWhenDone(interactor::cleanup, "setTags"));
    }
}
