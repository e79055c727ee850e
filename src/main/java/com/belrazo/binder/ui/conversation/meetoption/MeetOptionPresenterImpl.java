/*
 * Presenter for the meet-options screen of a binder. initialize registers on the event bus, stores
 * the binder and starts an interactor whose callbacks drive the view. onViewCreate shows the title
 * and asks the interactor to load the binder. On load success it fetches members into the list and
 * sets editor visibility from the access level, and later member changes are forwarded to the
 * view. startMeet starts a live meet, optionally tied to this binder, invites the chosen
 * participants sorted by kind, then opens the meet. initialize must run before onViewCreate, since
 * onViewCreate uses the interactor without a null check.
 */
package com.belrazo.binder.ui.conversation.meetoption;

import android.text.TextUtils;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MeetOptionPresenterImpl extends
        MvpPresenterBase<MeetOptionView, UserBinder> implements
        BinderInteractor.OnBinderCallback, MeetOptionPresenter {

    private static final Logger logger = LoggerFactory.getLogger(MeetOptionPresenterImpl.class);
    /**
     * Created in initialize and set to null in cleanup; onViewCreate and loadMembers use it
     * without checking for null.
     */
    private BinderInteractor interactor;
    /**
     * The UserBinder given to initialize; it supplies the displayed title and, when startMeet is
     * asked to change, the binder id for the meet.
     */
    private UserBinder binder;

    /**
     * Creates an interactor for binder
     *
     * @return a instance of {@link BinderInteractor}
     */
    BinderInteractor createInteractor() {
        return new BinderInteractorImpl();
    }

    @Override
    public void initialize(UserBinder data) {
        // Registration is what lets onSubscribeEvent receive invite results; cleanup unregisters.
        BusProvider.getInstance().register(this);
        binder = data;
        interactor = createInteractor();
        // Passing this presenter as the OnBinderCallback makes the interactor call the onBinder
        // methods below.
        interactor.init(this);
    }

    @Override
    public void cleanup() {
        super.cleanup();
        BusProvider.getInstance().unregister(this);
        if (interactor != null) {
            interactor.cleanup();
            // Nulling the field makes a repeated cleanup skip the interactor.
            interactor = null;
        }
    }

    @Override
    public void onViewCreate(MeetOptionView v) {
        super.onViewCreate(v);
        if (mView != null) {
            mView.updateMeetTopic(BinderUtil.getDisplayTitle(binder));
        }
        // Members are fetched only after this load reports success through onBinderLoadSuccess.
        interactor.load(binder);
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        // Only the invite-done event is handled; any other id is ignored.
        switch (event.getId()) {
            // invite done
            case ActionEvent.ACTION_INVITEE_MEMBER_TO_CREATE_ADHOC_MEET:
                // The cast assumes the event source is a list of ContactInfo; a null source is
                // skipped below.
                List<ContactInfo<?>> invitee = (List<ContactInfo<?>>) event.getSource();
                if (mView != null && invitee != null) {
                    mView.onInviteDone(invitee);
                }
                break;
        }
    }

    @Override
    public void onBinderLoadSuccess(boolean isNeedLoadCachedMessages) {
        // If the interactor or its loaded binder is missing, the editor is hidden.
        boolean isAdmin= false;
        if (interactor != null) {
            // This local shadows the field: it is the interactor's loaded BinderObject, not the
            // UserBinder from initialize.
            BinderObject binder = interactor.getBinder();
            if (binder != null) {
                // Admin means an access type of at least BOARD_READ_WRITE.
                isAdmin= binder.getAccessType() >= Constants.BinderAccessType.BOARD_READ_WRITE;
            }
        }
        loadMembers();
        if (mView != null) {
            mView.showEditorView(isAdmin);
        }
    }

    @Override
    public void onBinderLoadFailed(int errorCode, String message) {
    }

    @Override
    public void onBinderUpToDate() {
    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> members) {
        if (mView != null) {
            mView.notifyItemsAdded(members);
        }
    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> members) {
        if (mView != null) {
            mView.notifyItemsUpdated(members);
        }
        // Only the first updated member is checked; if it is the current user, editor visibility
        // is recomputed from their new access type, so a permission change applies without
        // reloading.
        if (members != null && members.size() > 0) {
            BinderMember binderMember = members.get(0);
            if (binderMember != null && binderMember.isMyself()) {
                if (mView != null) {
                    mView.showEditorView(binderMember.getAccessType() >= Constants.BinderAccessType.BOARD_READ_WRITE);
                }
            }
        }
    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> members) {
        if (mView != null) {
            mView.notifyItemsDeleted(members);
        }
    }

    @Override
    public void onBinderThumbnailUpdated() {
    }

    @Override
    public void onBinderUpdated() {

    }

    @Override
    public void onBinderMemberTyping(BinderMember m, long timestamp) {

    }

    @Override
    public void startMeet(String topic, final List<ContactInfo<?>> participants, boolean change) {
        // Only one live meet may run at a time; a second start is only logged and shows no
        // progress.
        if (LiveMeetManager.isMeetInProgress()) {
            logger.warn("There is another in-progress meet!");
        } else {
            // Show progress bar
            showProgress();
            String binderId = null;
            // With change false, binderId stays null, so the meet is started without this binder's
            // id.
            if (change) {
                binderId = binder.getBinderId();
            }
            LiveMeetManager.getInst().startMeet(topic, null, binderId, new LiveMeetManager.OnMeetStartCallback() {
                @Override
                public void onMeetStarted(String sessionKey) {
                    // Invites are sent only when there are participants, and the meet is opened
                    // right after invite is requested rather than in its callback.
                    if (participants != null && participants.size() > 0) {
                        List<String> emails = new ArrayList<>();
                        List<String> userIds = new ArrayList<>();
                        List<String> teamIds = new ArrayList<>();
                        List<String> phoneNumbers = new ArrayList<>();
                        for (ContactInfo<?> r : participants) {
                            if (r != null) {
                                Object userObj = r.getUserObject();
                                // Each contact lands in at most one list: teams first, whether
                                // given directly or through a team member, then email, then user
                                // id, then unique id. For example, a contact with both an email
                                // and a user id is invited by email only, and one with none of
                                // these is dropped.
                                if (userObj instanceof UserTeam) {
                                    teamIds.add(((UserTeam) userObj).getTeamId());
                                } else if (userObj instanceof BinderMember && ((BinderMember) userObj).isTeam()) {
                                    UserTeam team = ((BinderMember) userObj).getTeam();
                                    if (team != null) {
                                        teamIds.add(team.getTeamId());
                                    }
                                } else {
                                    String email = r.getEmail();
                                    String id = r.getUserId();
                                    String phone = r.getUniqueId();
                                    if (!TextUtils.isEmpty(email)) {
                                        emails.add(email);
                                    } else if (!TextUtils.isEmpty(id)) {
                                        userIds.add(id);
                                    }else if (!TextUtils.isEmpty(phone)) {
                                        phoneNumbers.add(phone);
                                    }
                                }
                            }
                        }
                        InviteesVO inviteesVO = new InviteesVO();
                        inviteesVO.setEmails(emails);
                        inviteesVO.setUserIds(userIds);
                        inviteesVO.setTeamIds(teamIds);
                        inviteesVO.setUniqueIds(phoneNumbers);
                        LiveMeetManager.getInst().invite(inviteesVO, null, new Interactor.Callback<Void>() {

                            @Override
                            public void onCompleted(Void response) {
                                hideProgress();
                            }

                            @Override
                            public void onError(int errCode, String msg) {
                                hideProgress();
                                logger.error("onError called with: errorCode = {}, message = {}", errCode, msg);
                                // On error the code is also passed to UserCapUtil to check for
                                // meet-limit errors.
                                UserCapUtil.checkMeetLimitationErrorCode(errCode);
                            }
                        });
                    } else {
                        hideProgress();
                    }
                    openMeet(sessionKey);
                }

                @Override
                public void onMeetStartFailed(int errCode, String errMsg) {
                    // A failed start only logs and clears the progress; the view is not told.
                    logger.error("onMeetStartFailed called with: errCode = {}, errMsg = {}", errCode, errMsg);
                    hideProgress();
                }
            });
        }
    }

    private void openMeet(String sessionKey) {
        if (mView != null) {
            mView.navigateToMeet(sessionKey);
        }
    }

    /**
     * Progress is shown while members are fetched; success replaces the whole list in the view,
     * and both outcomes hide the progress.
     */
    private void loadMembers() {
        showProgress();
        interactor.retrieveMembers(new Interactor.Callback<List<BinderMember>>() {
            @Override
            public void onCompleted(List<BinderMember> response) {
                if (mView != null) {
                    mView.setListItems(response);
                }
                hideProgress();
            }

            @Override
            public void onError(int errorCode, String message) {
                hideProgress();
            }
        });
    }
}
