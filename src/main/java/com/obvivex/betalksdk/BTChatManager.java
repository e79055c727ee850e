/*
 * Wraps MXChatManager so callers work only with BT-prefixed listener, member, session and
 * exception types. Each public method calls MXChatManager.getInstance() afresh and converts any BT
 * listener into an MX listener through a private adapter factory. It then forwards its arguments
 * unchanged and rethrows each MX exception it catches as the BTSDKException subtype of the same
 * name, without carrying over a message or cause. Data coming back through the adapters goes the
 * other way: members, meet members and sessions are rebuilt field by field as new BT objects.
 * Apart from the lazily created singleton, the class keeps no state of its own, so call order
 * matters only as far as MXChatManager demands it.
 */
package com.obvivex.betalksdk;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.sdk.MXException;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.sdk.MXChatManager;
import com.belrazo.sdk.MXGroupChatMember;
import com.belrazo.sdk.MXGroupChatSession;
import com.belrazo.sdk.MXGroupChatSessionCallback;
import com.belrazo.sdk.MXGroupMeetMember;
import com.belrazo.sdk.MXSDKException;
import com.belrazo.sdk.BelrazoChatSDKImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BTChatManager {

    /**
     * Receives the result of getMeetMembers. On success the list is always newly built by the
     * adapter, so it is never null; it is empty when the SDK reports a null or empty member list.
     */
    public interface OnGetMeetMembersListener
    {
        void onGetMeetMembersDone(List<BTChatMeetMemeber> users);

        void onGetMeetMembersFailed(int code, String msg);
    }
    /**
     * Receives the result of getChatMembers. The success list is an ArrayList built by the
     * adapter, never null and empty when the SDK sends null; entries stay null where the SDK sent
     * a null member.
     */
    public interface OnGetChatMembersListener
    {
        void onGetChatMembersDone(ArrayList<BTGroupChatMember> users);

        void onGetChatMembersFailed(int code, String msg);
    }


    public interface OnOpenChatListener {
        void onOpenChatSuccess();
        void onOpenChatFailed(int errorCode, String message);
    }


    public interface OnInviteListener {
        void onInviteSuccess();
        void onInviteFailed(int errorCode, String message);
    }

    public interface OnStartMeetListener {
        void onStartMeetDone(String meetId, String meetURL);
        void onStartMeetFailed(int errCode, String errStr);
    }

    /**
     * The failure callback carries no code or message because the MX join listener it is adapted
     * from reports none.
     */
    public interface OnJoinMeetListener {
        void onJoinMeetDone(String meetId, String meetUrl);
        void onJoinMeetFailed();
    }

    /**
     * Keys for the meetOptions Bundle taken by the six-argument startMeet and startMeetForFragment
     * overloads; that Bundle is forwarded unchanged to MXChatManager.
     */
    public static final String MEET_OPTIONS_AUTO_RECORDING = "local_meet_option_auto_meet_recording";
    public static final String MEET_OPTIONS_AUTO_START_DESKTOP_SHERING = "local_meet_option_auto_startDS";
    public static final String MEET_OPTIONS_AUTO_JOIN_AUDIO = "local_meet_option_auto_join_audio";


    public interface OnCreateChatListener {
        void onCreateChatSuccess(String binderId);
        void onCreateChatFailed(int errorCode, String message);
    }

    public interface OnCreateChatForFragmentListener {
        void onCreateChatForFragmentSuccess(String binderId, Fragment fragment);
        void onCreateChatForFragmentFailed(int errorCode, String message);
    }

    public interface OnOpenChatForFragmentListener {
        void onOpenChatForFragmentSuccess(String binderId, Fragment fragment);
        void onOpenChatForFragmentFailed(int errorCode, String message);
    }

    /**
     * Only LONG_CONNECTION leads to any action in setRemoteNotificationType; GCM is accepted there
     * but does nothing.
     */
    public enum PushNotificationType {
        LONG_CONNECTION,
        GCM
    }

    /**
     * Stays null until the first getInstance call, then holds the one wrapper returned to every
     * later caller.
     */
    private static BTChatManager INSTANCE = null;

    /**
     * Double-checked creation: the unlocked null test keeps later calls lock-free, and the second
     * test inside the lock stops two threads that both saw null from each creating an instance.
     */
    public static BTChatManager getInstance() {
        if (INSTANCE == null) {
            // The lock is taken on BelrazoChatSDKImpl.class rather than on this class, so this
            // creation shares a monitor with any other code that locks that class.
            synchronized (BelrazoChatSDKImpl.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BTChatManager();
                    // The returned MXChatManager is discarded; the call is made only for whatever
                    // happens when that manager is first fetched, so it happens together with
                    // creating this wrapper.
                    MXChatManager.getInstance();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Returns null for a null listener, so MXChatManager gets null instead of an adapter whose
     * callbacks would throw on the captured null reference. Otherwise success and failure are
     * forwarded with the same code and message. Every other convert method in this class follows
     * the same null rule.
     */
    private MXChatManager.OnInviteListener convertOnInviteListener(final BTChatManager.OnInviteListener listener) {
        MXChatManager.OnInviteListener MXListener = null;
        if (listener != null) {
            MXListener = new MXChatManager.OnInviteListener() {
                @Override
                public void onInviteSuccess() {
                    listener.onInviteSuccess();
                }

                @Override
                public void onInviteFailed(int errorCode, String message) {
                    listener.onInviteFailed(errorCode, message);
                }
            };
        }
        return MXListener;
    }

    /**
     * Adapts chat creation results; the binder ID from the SDK reaches the BT listener unchanged,
     * and null in gives null out.
     */
    private MXChatManager.OnCreateChatListener convertOnCreateChatListener(final BTChatManager.OnCreateChatListener listener) {
        MXChatManager.OnCreateChatListener MXListener = null;
        if (listener != null) {
            MXListener = new MXChatManager.OnCreateChatListener() {
                @Override
                public void onCreateChatSuccess(String binderID) {
                    listener.onCreateChatSuccess(binderID);
                }

                @Override
                public void onCreateChatFailed(int errorCode, String message) {
                    listener.onCreateChatFailed(errorCode, message);
                }
            };
        }
        return MXListener;
    }

    /**
     * Adapts open-chat results one to one; null in gives null out.
     */
    private MXChatManager.OnOpenChatListener convertOnOpenChatListener(final BTChatManager.OnOpenChatListener listener) {
        MXChatManager.OnOpenChatListener MXListener = null;
        if (listener != null) {
            MXListener = new MXChatManager.OnOpenChatListener() {
                @Override
                public void onOpenChatSuccess() {
                    listener.onOpenChatSuccess();
                }

                @Override
                public void onOpenChatFailed(int errorCode, String message) {
                    listener.onOpenChatFailed(errorCode, message);
                }
            };
        }
        return MXListener;
    }

    /**
     * Adapts meet-start results; the meet ID and URL and the error code and message are passed
     * through unchanged.
     */
    private MXChatManager.OnStartMeetListener convertOnStartMeetListner(final BTChatManager.OnStartMeetListener listener) {
        MXChatManager.OnStartMeetListener MXListener = null;

        if(listener != null)
        {
            MXListener = new MXChatManager.OnStartMeetListener() {
                @Override
                public void onStartMeetDone(String meetId, String meetUrl) {
                    listener.onStartMeetDone(meetId, meetUrl);
                }

                @Override
                public void onStartMeetFailed(int errorCode, String errorMessage) {
                    listener.onStartMeetFailed(errorCode, errorMessage);
                }
            };
        }
        return MXListener;
    }


    /**
     * Adapts join results; the BT failure callback takes no arguments, so nothing is dropped on
     * failure.
     */
    private MXChatManager.OnJoinMeetListener convertOnJoinMeetListener(final BTChatManager.OnJoinMeetListener listener) {
        MXChatManager.OnJoinMeetListener MXListener = null;

        if(listener != null)
        {
            MXListener = new MXChatManager.OnJoinMeetListener() {
                @Override
                public void onJoinMeetDone(String meetId, String meetURL) {
                    listener.onJoinMeetDone(meetId, meetURL);
                }

                @Override
                public void onJoinMeetFailed() {
                    listener.onJoinMeetFailed();
                }
            };
        }
        return MXListener;
    }

    /**
     * Each session event converts its MXGroupChatSession through convertGroupChatSession, so the
     * BT callback gets a newly built session object for every event, or null when the SDK passes
     * null.
     */
    private MXGroupChatSessionCallback convertGroupChatSessionCallback(final BTGroupChatSessionCallback listener) {
        MXGroupChatSessionCallback MXListener = null;

        if(listener != null)
        {
            MXListener = new MXGroupChatSessionCallback() {
                @Override
                public void onGroupChatSessionCreated(MXGroupChatSession session) {
                    listener.onGroupChatSessionCreated(convertGroupChatSession(session));
                }

                @Override
                public void onGroupChatSessionUpdated(MXGroupChatSession session) {
                    listener.onGroupChatSessionUpdated(convertGroupChatSession(session));
                }

                @Override
                public void onGroupChatSessionDeleted(MXGroupChatSession session) {
                    listener.onGroupChatSessionDeleted(convertGroupChatSession(session));
                }
            };
        }
        return MXListener;
    }

    /**
     * Adapts member-list results, converting every member before the BT listener sees them.
     */
    private MXChatManager.OnGetChatMembersListener convertOnGetChatMembersListener(final BTChatManager.OnGetChatMembersListener listener) {
        MXChatManager.OnGetChatMembersListener MXListener = null;

        if(listener != null)
        {
            MXListener = new MXChatManager.OnGetChatMembersListener() {
                @Override
                public void onGetChatMembersDone(ArrayList<MXGroupChatMember> users) {

                    // A new list is built every time, so a null list from the SDK reaches the
                    // caller as an empty list; for example three MX members come out as three BT
                    // members in the same order.
                    ArrayList<BTGroupChatMember> btlists = new ArrayList<BTGroupChatMember>();
                    if( users != null)
                    {
                        for(MXGroupChatMember user :users)
                        {
                            // convertGroupChatMember returns null for a null element, so such
                            // entries are kept in their place, not dropped.
                            btlists.add(convertGroupChatMember(user));
                        }
                    }

                    listener.onGetChatMembersDone(btlists);
                }

                @Override
                public void onGetChatMembersFailed(int code, String msg) {
                    listener.onGetChatMembersFailed(code, msg);
                }
            };
        }
        return MXListener;
    }

    /**
     * Adapts meet-member results, converting each MXGroupMeetMember through
     * convertGroupMeetMember.
     */
    private MXChatManager.OnGetMeetMembersListener convertOnGetMeetMembersListener(final BTChatManager.OnGetMeetMembersListener listener) {
        MXChatManager.OnGetMeetMembersListener MXListener = null;

        if(listener != null)
        {
            MXListener = new MXChatManager.OnGetMeetMembersListener() {
                @Override
                public void onGetMeetMembersDone(ArrayList<MXGroupMeetMember> users) {
                    // Built even when the SDK sends null, so the BT listener always receives a
                    // list, empty in that case.
                    List<BTChatMeetMemeber> lists = new ArrayList<BTChatMeetMemeber>();

                    if(users != null)
                    {
                        for(MXGroupMeetMember user : users) {
                            lists.add(convertGroupMeetMember(user));
                        }
                    }


                    listener.onGetMeetMembersDone(lists);
                }

                @Override
                public void onGetMeetMembersFailed(int code, String msg) {
                    listener.onGetMeetMembersFailed(code, msg);
                }
            };
        }
        return MXListener;
    }


    /**
     * Adapts open-for-fragment results; the Fragment the SDK supplies is handed on as the same
     * reference.
     */
    private MXChatManager.OnOpenChatForFragmentListener convertOnOpenChatForFragmentListener(final BTChatManager.OnOpenChatForFragmentListener listener) {
        MXChatManager.OnOpenChatForFragmentListener MXListener = null;

        if(listener != null)
        {
            MXListener = new MXChatManager.OnOpenChatForFragmentListener() {
                @Override
                public void onOpenChatForFragmentSuccess(String binderId, Fragment fragment) {
                    listener.onOpenChatForFragmentSuccess(binderId, fragment);
                }

                @Override
                public void onOpenChatForFragmentFailed(int errorCode, String message) {
                    listener.onOpenChatForFragmentFailed(errorCode, message);
                }
            };
        }
        return MXListener;
    }

    /**
     * Adapts create-for-fragment results; the binder ID and Fragment are forwarded unchanged.
     */
    private MXChatManager.OnCreateChatForFragmentListener convertOnCreateChatForFragmentListener(final BTChatManager.OnCreateChatForFragmentListener listener) {
        MXChatManager.OnCreateChatForFragmentListener MXListener = null;

        if(listener != null)
        {
            MXListener = new MXChatManager.OnCreateChatForFragmentListener() {
                @Override
                public void onCreateChatForFragmentSuccess(String binderId, Fragment fragment) {
                    listener.onCreateChatForFragmentSuccess(binderId, fragment);
                }

                @Override
                public void onCreateChatForFragmentFailed(int errorCode, String message) {
                    listener.onCreateChatForFragmentFailed(errorCode, message);
                }
            };
        }
        return MXListener;
    }


    /**
     * Copies unique ID, first name, last name and avatar path into a new BTGroupChatMember; null
     * in gives null out.
     */
    private BTGroupChatMember convertGroupChatMember( MXGroupChatMember member)
    {
        BTGroupChatMember user = null;
        if(member != null){
            user = new BTGroupChatMember(   member.getUniqueId(),
                                            member.getFirstName(),
                                            member.getLastName(),
                                            member.getAvatarPath() );

        }

        return user;
    }

    /**
     * Copies the category name and default flag into a new CategoryInfo; a session without
     * category info yields null.
     */
    private BTGroupChatSession.CategoryInfo convertSessionCategoryInfo(MXGroupChatSession.SessionCategoryInfo info)
    {
        BTGroupChatSession.CategoryInfo categoryInfo = null;
        if(info != null)
        {
            categoryInfo = new BTGroupChatSession.CategoryInfo(info.getName(), info.isDefault());
        }

        return categoryInfo;
    }

    /**
     * Builds a BTGroupChatSession from the MX getters; null in gives null out. Only the member
     * list and the category info are converted, and every other value is passed through as the
     * getter returns it.
     */
    private BTGroupChatSession convertGroupChatSession( MXGroupChatSession session)
    {
        BTGroupChatSession groupChatSession = null;
        if(session != null)
        {
            // Members are rebuilt into a new list, so a session with null members gets an empty
            // list, never null.
            List<BTGroupChatMember> btmemebers = new ArrayList<BTGroupChatMember>();
            if(session.getMembers() != null)
            {
                for(MXGroupChatMember member :  session.getMembers())
                {
                    btmemebers.add(convertGroupChatMember(member));
                }
            }

            // Fourteen positional arguments; their order must match the BTGroupChatSession
            // constructor, and a change on either side means updating this call.
            groupChatSession = new BTGroupChatSession(
                session.getSessionID(),
                session.getMeetID(),
                session.getTopic(),
                session.getCoverImagePath(),
                session.getLastFeedContent(),
                session.getLastFeedTimeStamp(),
                session.getUnreadFeedCount(),
                btmemebers,
                session.isOwner(),
                session.getBoardTags(),
                session.isMuted(),
                convertSessionCategoryInfo(session.getCategoryInfo()),
                session.getSessionType(),
                session.getHostName() );
        }
        return groupChatSession;
    }


    /**
     * Maps the three known statuses by name, e.g. MX WAIT_FOR_RESPONSE becomes BT
     * WAIT_FOR_RESPONSE. Any other value, including null, falls through every branch and returns
     * null.
     */
    private BTChatMeetMemeber.MeetMemberStatus convertMeetMemberStatus(MXGroupMeetMember.MeetMemberStatus status)
    {
        BTChatMeetMemeber.MeetMemberStatus btStatus = null;
        if(status ==  MXGroupMeetMember.MeetMemberStatus.JOINED) {
            btStatus = BTChatMeetMemeber.MeetMemberStatus.JOINED;
        }
        else  if(status ==  MXGroupMeetMember.MeetMemberStatus.NO_RESPONSE) {
            btStatus =  BTChatMeetMemeber.MeetMemberStatus.NO_RESPONSE;
        }
        else  if(status ==  MXGroupMeetMember.MeetMemberStatus.WAIT_FOR_RESPONSE) {
            btStatus =  BTChatMeetMemeber.MeetMemberStatus.WAIT_FOR_RESPONSE;
        }
        return btStatus;
    }

    /**
     * Keeps only unique ID, converted status and avatar path, so meet members carry no first or
     * last name, unlike chat members.
     */
    private BTChatMeetMemeber convertGroupMeetMember( MXGroupMeetMember member) {
        BTChatMeetMemeber meetMemeber = null;
        if(member != null)
        {
            meetMemeber = new BTChatMeetMemeber(    member.getUniqueId(),
                            convertMeetMemberStatus(member.getStatus()),
                            member.getAvatarPath());
        }
        return meetMemeber;
    }

    /**
     * A null listener is forwarded as null through convertOnInviteListener.
     */
    public void setOnInviteListener(BTChatManager.OnInviteListener listener) {
        MXChatManager.getInstance().setOnInviteListener(convertOnInviteListener(listener));
    }

    /**
     * Only AccountManagerIsNotValid is translated; anything else thrown by MXChatManager passes
     * through unwrapped.
     */
    public void createChat(String topic, List<String> uniqueIds, BTChatManager.OnCreateChatListener listener) throws BTSDKException.AccountManagerIsNotValid {
        try {
            MXChatManager.getInstance().createChat(topic, uniqueIds, convertOnCreateChatListener(listener));
        } catch (MXException.AccountManagerIsNotValid e) {
            throw new BTSDKException.AccountManagerIsNotValid();
        }
    }

    /**
     * One-to-one chat with the given callee; the result arrives through the same create listener
     * as group chats.
     */
    public void createIndividualChat(String calleeUniqueId, BTChatManager.OnCreateChatListener listener) throws BTSDKException.AccountManagerIsNotValid {
        try {
            MXChatManager.getInstance().createIndividualChat(calleeUniqueId, convertOnCreateChatListener(listener));
        } catch (MXException.AccountManagerIsNotValid ex) {
            throw new BTSDKException.AccountManagerIsNotValid();
        }
    }

    /**
     * Answered directly by MXChatManager for the given binder ID.
     */
    public boolean isIndividualChat(String binderId) {
        return MXChatManager.getInstance().isIndividualChat(binderId);
    }

    public void openChat(String binderId, BTChatManager.OnOpenChatListener listener) throws BTSDKException.AccountManagerIsNotValid {
        try {
            MXChatManager.getInstance().openChat(binderId, convertOnOpenChatListener(listener));
        }catch (MXException.AccountManagerIsNotValid ex) {
            throw new BTSDKException.AccountManagerIsNotValid();
        }
    }

    /**
     * The int is returned exactly as MXChatManager gives it; its meaning is set there.
     */
    public int deleteChat(String binderID)
    {
        return  MXChatManager.getInstance().  deleteChat(binderID);
    }

    /**
     * Adds users by unique ID to an existing chat; the outcome arrives through the adapted invite
     * listener.
     */
    public void inviteByUniqueIds(String binderId, List<String> uniqueIds, BTChatManager.OnInviteListener listener) {
        MXChatManager.getInstance().inviteByUniqueIds(binderId, uniqueIds, convertOnInviteListener(listener));
    }

    /**
     * Forwards emails, unique IDs and message as given; no listener, so no result is reported back
     * here.
     */
    public void inviteParticipants(List<String> emails, List<String> uniqueIds, String message) {
        MXChatManager.getInstance().inviteParticipants(emails, uniqueIds, message);
    }

    /**
     * The path list is forwarded as given; no result is reported back.
     */
    public void importLocalFiles(List<String> filePathList) {
        MXChatManager.getInstance().importLocalFiles(filePathList);
    }

    /**
     * Never returns null: a null result from the SDK gives an empty list. Each call builds new BT
     * session objects from the current MX sessions, one per session, in the SDK's order.
     */
    public List<BTGroupChatSession> getGroupChatSessions()
    {
        List<BTGroupChatSession> btsessions = new ArrayList<BTGroupChatSession>();

        List<MXGroupChatSession> sessions = MXChatManager.getInstance().getGroupChatSessions();
        if(sessions != null)
        {
            for(MXGroupChatSession session : sessions)
            {
                btsessions.add(convertGroupChatSession(session));
            }
        }
        return btsessions;
    }

    /**
     * The count is returned as MXChatManager reports it.
     */
    public int getTotalNumberOfUnreadMessages() {
        return MXChatManager.getInstance().getTotalNumberOfUnreadMessages();
    }


    /**
     * Translates Unauthorized and MeetIsInProgress into the matching BTSDKException types; the
     * result arrives through the adapted start listener.
     */
    public void startMeet(String topic, List<String> emails, List<String> uniqueIds, BTChatManager.OnStartMeetListener listener) throws BTSDKException.Unauthorized, BTSDKException.MeetIsInProgress {
        try {
            MXChatManager.getInstance().startMeet(topic, emails, uniqueIds, convertOnStartMeetListner(listener));
        } catch (MXSDKException.Unauthorized ex) {
            throw new BTSDKException.Unauthorized();
        } catch (MXSDKException.MeetIsInProgress ex) {
            throw new BTSDKException.MeetIsInProgress();
        }
    }

    /**
     * Same exception translation as startMeet, forwarded to the fragment variant in MXChatManager.
     */
    public void startMeetForFragment(String topic, List<String> emails, List<String> uniqueIds, BTChatManager.OnStartMeetListener listener) throws BTSDKException.Unauthorized, BTSDKException.MeetIsInProgress {
        try {
            MXChatManager.getInstance().startMeetForFragment(topic, emails, uniqueIds, convertOnStartMeetListner(listener));
        } catch (MXSDKException.Unauthorized ex) {
            throw new BTSDKException.Unauthorized();
        } catch (MXSDKException.MeetIsInProgress ex) {
            throw new BTSDKException.MeetIsInProgress();
        }
    }

    /**
     * Only MeetIsInProgress is translated here; meet ID and username are forwarded unchanged.
     */
    public void joinMeet(final String meetId, final String username, BTChatManager.OnJoinMeetListener listener) throws BTSDKException.MeetIsInProgress {
        try {
            MXChatManager.getInstance().joinMeet(meetId, username, convertOnJoinMeetListener(listener));
        } catch (MXSDKException.MeetIsInProgress ex) {
            throw new BTSDKException.MeetIsInProgress();
        }
    }

    /**
     * Fragment variant of joinMeet with the same single exception translation.
     */
    public void joinMeetForFragment(final String meetId, final String username, BTChatManager.OnJoinMeetListener listener) throws BTSDKException.MeetIsInProgress {
        try {
            MXChatManager.getInstance().joinMeetForFragment(meetId, username, convertOnJoinMeetListener(listener));
        } catch (MXSDKException.MeetIsInProgress ex) {
            throw new BTSDKException.MeetIsInProgress();
        }
    }

    /**
     * Reported directly by MXChatManager.
     */
    public boolean isAMeetingInProgress() {
        return MXChatManager.getInstance().isAMeetingInProgress();
    }


    /**
     * Read from MXChatManager on each call; nothing is cached here.
     */
    public  String getMeetUrl() { return MXChatManager.getInstance().getMeetUrl();}

    /**
     * Read from MXChatManager on each call, like getMeetUrl.
     */
    public  String getMeetId() { return MXChatManager.getInstance().getMeetId();}



    /**
     * Session events then reach the BT callback as converted sessions; a null callback is
     * forwarded as null.
     */
    public void setGroupChatSessionCallback(BTGroupChatSessionCallback callback) {
        MXChatManager.getInstance().setGroupChatSessionCallback(convertGroupChatSessionCallback(callback));
    }


    /**
     * Members arrive through the adapted listener, already converted to BTGroupChatMember.
     */
    public void getChatMembers(String binderId, BTChatManager.OnGetChatMembersListener listener) {
        MXChatManager.getInstance().getChatMembers(binderId,convertOnGetChatMembersListener(listener) );
    }


    /**
     * Takes no chat ID; MXChatManager decides which meet's members are returned.
     */
    public void getMeetMembers( BTChatManager.OnGetMeetMembersListener listener) {
        MXChatManager.getInstance().getMeetMembers(convertOnGetMeetMembersListener(listener));
    }

    /**
     * Returns the Context held by MXChatManager.
     */
    public Context getContext() {
        return MXChatManager.getInstance().getContext();
    }


    /**
     * The host string is forwarded unchanged.
     */
    public void setBinderEmailHost(String host) {
        MXChatManager.getInstance().setBinderEmailHost(host);
    }

    /**
     * The extra Bundle is handed to MXChatManager unchanged; only AccountManagerIsNotValid is
     * translated.
     */
    public void openChatForFragment(String binderId, Bundle extra, BTChatManager.OnOpenChatForFragmentListener listener)
            throws BTSDKException.AccountManagerIsNotValid {
        try {
            MXChatManager.getInstance ().openChatForFragment(binderId,extra,convertOnOpenChatForFragmentListener(listener) );
        } catch (MXException.AccountManagerIsNotValid ex) {
            throw new BTSDKException.AccountManagerIsNotValid();
        }
    }

    /**
     * Translates both AccountManagerIsNotValid and OpenChatEventListenerMissed into their
     * BTSDKException counterparts.
     */
    public void createChatForFragment(String topic, BTChatManager.OnCreateChatForFragmentListener listener)
            throws BTSDKException.AccountManagerIsNotValid, BTSDKException.OpenChatEventListenerMissed {
        try {
            MXChatManager.getInstance ().createChatForFragment(topic, convertOnCreateChatForFragmentListener(listener));
        } catch (MXException.AccountManagerIsNotValid ex) {
            throw new BTSDKException.AccountManagerIsNotValid();
        } catch (MXException.OpenChatEventListenerMissed ex) {
            throw new BTSDKException.OpenChatEventListenerMissed();
        }
    }

    /**
     * Same two exception translations as createChatForFragment, for a one-to-one chat.
     */
    public void createIndividualChatForFragment(String calleeUniqueId, BTChatManager.OnCreateChatForFragmentListener  listener)
            throws BTSDKException.AccountManagerIsNotValid, BTSDKException.OpenChatEventListenerMissed {
        try {
            MXChatManager.getInstance ().createIndividualChatForFragment(calleeUniqueId, convertOnCreateChatForFragmentListener(listener));
        } catch (MXException.AccountManagerIsNotValid ex) {
            throw new BTSDKException.AccountManagerIsNotValid();
        } catch (MXException.OpenChatEventListenerMissed ex) {
            throw new BTSDKException.OpenChatEventListenerMissed();
        }
    }

    public void createIndividualChatForFragment(String calleeUniqueId, String orgId, BTChatManager.OnCreateChatForFragmentListener listener)
            throws BTSDKException.AccountManagerIsNotValid, BTSDKException.OpenChatEventListenerMissed {
    }


    /**
     * Returns whatever MXChatManager reports for the given fragment.
     */
    public boolean onBackPressed(Fragment fragment) {
        return MXChatManager.getInstance ().onBackPressed(fragment);
    }

    /**
     * The message text is forwarded unchanged; nothing is returned or reported.
     */
    public void sendMsgAll(String msg)
    {
        MXChatManager.getInstance ().sendMsgAll(msg);
    }


    /**
     * Forwards the message ID and reply text as given.
     */
    public void replyMsgTo(String msgId, String msg)
    {
        MXChatManager.getInstance ().replyMsgTo(msgId, msg);
    }

    /**
     * The map is forwarded as given; results come back through the adapted invite listener.
     */
    public void inviteByUniqueIdsWithOrgId(String binderId, Map<String, List<String>> orgUniqueIdMap, BTChatManager.OnInviteListener listener) {
        MXChatManager.getInstance().inviteByUniqueIdsWithOrgId(binderId, orgUniqueIdMap, convertOnInviteListener(listener));
    }

    /**
     * Map and message are forwarded unchanged, with no listener for the outcome.
     */
    public void inviteParticipants(Map<String, List<String>> orgUniqueIdMap, String msg) {
        MXChatManager.getInstance().inviteParticipants(orgUniqueIdMap, msg);
    }

    /**
     * Fullest startMeet overload: adds the map and a meetOptions Bundle, which may carry the
     * MEET_OPTIONS keys above; exception translation matches the shorter overloads.
     */
    public void startMeet(String topic, List<String> emails, List<String> uniqueIds, Map<String, List<String>> orgUniqueIdMap, Bundle meetOptions, BTChatManager.OnStartMeetListener listener) throws BTSDKException.Unauthorized, BTSDKException.MeetIsInProgress {
        try {
            MXChatManager.getInstance().startMeet(topic, emails, uniqueIds, orgUniqueIdMap, meetOptions,convertOnStartMeetListner(listener));
        } catch (MXSDKException.Unauthorized ex) {
            throw new BTSDKException.Unauthorized();
        } catch (MXSDKException.MeetIsInProgress ex) {
            throw new BTSDKException.MeetIsInProgress();
        }
    }

    /**
     * Fragment counterpart of the six-argument startMeet, with the same arguments and exception
     * translation.
     */
    public void startMeetForFragment(String topic, List<String> emails, List<String> uniqueIds,
                                     Map<String, List<String>> orgUniqueIdMap, Bundle meetOptions, BTChatManager.OnStartMeetListener listener) throws BTSDKException.Unauthorized, BTSDKException.MeetIsInProgress {
        try {
            MXChatManager.getInstance().startMeetForFragment(topic, emails, uniqueIds, orgUniqueIdMap, meetOptions,convertOnStartMeetListner(listener));
        } catch (MXSDKException.Unauthorized ex) {
            throw new BTSDKException.Unauthorized();
        } catch (MXSDKException.MeetIsInProgress ex) {
            throw new BTSDKException.MeetIsInProgress();
        }
    }

    /**
     * Starts a meet from the map alone, with no separate email or unique ID lists.
     */
    public void startMeet(String topic, Map<String, List<String>> orgUniqueIdMap, BTChatManager.OnStartMeetListener listener)throws BTSDKException.Unauthorized, BTSDKException.MeetIsInProgress {
        try {
            MXChatManager.getInstance().startMeet(topic, orgUniqueIdMap, convertOnStartMeetListner(listener));
        } catch (MXSDKException.Unauthorized ex) {
            throw new BTSDKException.Unauthorized();
        } catch (MXSDKException.MeetIsInProgress ex) {
            throw new BTSDKException.MeetIsInProgress();
        }
    }

    /**
     * Fragment counterpart of the map-only startMeet.
     */
    public void startMeetForFragment(String topic,  Map<String, List<String>> orgUniqueIdMap, BTChatManager.OnStartMeetListener listener)
            throws BTSDKException.Unauthorized, BTSDKException.MeetIsInProgress {
        try {
            MXChatManager.getInstance().startMeetForFragment(topic,orgUniqueIdMap, convertOnStartMeetListner(listener));
        } catch (MXSDKException.Unauthorized ex) {
            throw new BTSDKException.Unauthorized();
        } catch (MXSDKException.MeetIsInProgress ex) {
            throw new BTSDKException.MeetIsInProgress();
        }
    }

    /**
     * Chat creation that also takes the map; only AccountManagerIsNotValid is translated.
     */
    public void createChat(String topic, List<String> uniqueIds, Map<String, List<String>> orgUniqueIdMap, BTChatManager.OnCreateChatListener listener) throws BTSDKException.AccountManagerIsNotValid {
        try {
            MXChatManager.getInstance().createChat(topic, uniqueIds, orgUniqueIdMap, convertOnCreateChatListener(listener));
        } catch (MXException.AccountManagerIsNotValid e) {
            throw new BTSDKException.AccountManagerIsNotValid();
        }
    }

    /**
     * One-to-one chat with an extra org ID, passed straight to MXChatManager.
     */
    public void createIndividualChat(String calleeUniqueId, String orgId, BTChatManager.OnCreateChatListener listener) throws BTSDKException.AccountManagerIsNotValid {
        try {
            MXChatManager.getInstance().createIndividualChat(calleeUniqueId,  orgId, convertOnCreateChatListener(listener));
        } catch (MXException.AccountManagerIsNotValid ex) {
            throw new BTSDKException.AccountManagerIsNotValid();
        }
    }


    /**
     * Fragment counterpart of the map-taking createChat, also translating
     * OpenChatEventListenerMissed.
     */
    public void createChatForFragment(String topic, List<String> uniqueIds, Map<String, List<String>> orgUniqueIdMap,
            BTChatManager.OnCreateChatForFragmentListener listener) throws BTSDKException.AccountManagerIsNotValid, BTSDKException.OpenChatEventListenerMissed {
        try {
            MXChatManager.getInstance ().createChatForFragment(topic, uniqueIds,orgUniqueIdMap, convertOnCreateChatForFragmentListener(listener));
        } catch (MXException.AccountManagerIsNotValid ex) {
            throw new BTSDKException.AccountManagerIsNotValid();
        } catch (MXException.OpenChatEventListenerMissed ex) {
            throw new BTSDKException.OpenChatEventListenerMissed();
        }
    }

    /**
     * Reported directly by MXChatManager.
     */
    public boolean isHost() {
        return MXChatManager.getInstance ().isHost();
    }

    /**
     * Returns the version string that MXChatManager reports.
     */
    public  String getSDKVersion() {
        return MXChatManager.getInstance ().getSDKVersion();
    }

    /**
     * The binder ID is forwarded unchanged.
     */
    public  void markAsRead(String binderId)
    {
        MXChatManager.getInstance ().markAsRead(binderId);
    }

    /**
     * Ends the meet through MXChatManager, with no listener for the outcome.
     */
    public void endMeet() {
        MXChatManager.getInstance ().endMeet();
    }

    /**
     * The tag map is forwarded unchanged for the given binder.
     */
    public void setTags(String binderId, Map<String, String> tags) {
        MXChatManager.getInstance ().setTags(binderId, tags);
    }

    /**
     * The Fragment comes straight from MXChatManager; this wrapper does not keep it.
     */
    public Fragment createMeetFragment()
    {
        return MXChatManager.getInstance ().createMeetFragment();
    }

    /**
     * Delegates with a null service class name.
     */
    public void setRemoteNotificationType(PushNotificationType type) {setRemoteNotificationType(type,null);}

    /**
     * Only LONG_CONNECTION does anything. Comparing the constant against type with == means a null
     * type is simply treated as not LONG_CONNECTION, without throwing. GCM, or null, returns with
     * no effect.
     */
    public void setRemoteNotificationType(PushNotificationType type, String serviceClassName) {
        if (BTChatManager.PushNotificationType.LONG_CONNECTION == type) {
            // Starts the remote service with ApplicationDelegate's own context and the given class
            // name, which is null when the one-argument overload is used.
            ApplicationDelegate.startRemoteService(ApplicationDelegate.getContext(), serviceClassName);
        }
    }
}
