/*
 * Loads one meet's binder and drives MeetInfoView with its details, attendees and recording
 * actions. initialize registers on the event bus and creates the interactors from the ids in the
 * VO. onViewCreate attaches the view, shows progress and starts loading the binder. A successful
 * load hides progress, pushes the auto-recording state and fetches members, and later member
 * changes trigger a refetch. Edits go through meetsInteractor, while member removal and recording
 * share or copy go through binderInteractor. cleanup releases both interactors and unregisters,
 * while onViewDestroy only drops the view reference, so every callback checks view for null.
 */
package com.belrazo.binder.ui.calendar;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.model.interactor.UserMeetsInteractor;
import com.belrazo.binder.model.interactor.UserMeetsInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MeetInfoPresenterImpl implements MeetInfoPresenter {
    private static final Logger logger = LoggerFactory.getLogger(MeetInfoPresenterImpl.class);

    /**
     * Null before onViewCreate and after onViewDestroy; all async callbacks check it before use.
     */
    private MeetInfoView view;
    /**
     * Starts as an empty UserBinder; initialize sets only its id and object id before it is passed
     * to binderInteractor.load.
     */
    private UserBinder meet = new UserBinder();
    private UserMeetsInteractor meetsInteractor;
    private BinderInteractor binderInteractor;

    @Override
    public void initialize(UserBinderVO meetData) {
        // Registered before the null check, so even without data the presenter receives bus events
        // until cleanup. With null data both interactors stay null and most operations below
        // return early.
        BusProvider.getInstance().register(this);
        if (meetData == null) {
            logger.warn("initialize(), no data");
            return;
        }

        meetsInteractor = createMeetsInteractor();
        meet.setId(meetData.getItemId());
        meet.setObjectId(meetData.getObjectId());
        binderInteractor = new BinderInteractorImpl();
    }

    @Override
    public void cleanup() {
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
        if (meetsInteractor != null) {
            meetsInteractor.cleanup();
            meetsInteractor = null;
        }
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Kept as a package-visible method so code in this package can override which interactor is
     * created.
     */
    UserMeetsInteractor createMeetsInteractor() {
        return new UserMeetsInteractorImpl();
    }

    @Override
    public void onViewCreate(MeetInfoView v) {
        view = v;
        // The bare meet is sent to the view before any load has finished.
        view.updateUI(meet, null, null);
        if (view != null) {
            view.showProgress();
        }
        if (binderInteractor != null) {
            binderInteractor.init(new BinderInteractor.OnBinderCallback() {
                @Override
                public void onBinderLoadSuccess(boolean hasMore) {
                    if (view != null) {
                        view.hideProgress();
                        // The loaded auto-recording flag is shown here and also serves as the
                        // baseline that updateMeetInfo compares against.
                        view.updateAutoRecordingState(binderInteractor.isMeetAutoRecordingEnabled());
                    }
                    refreshMembers();
                }

                @Override
                public void onBinderLoadFailed(int errorCode, String errorMessage) {
                    logger.error("onBinderLoadFailed errorCode{} message{}", errorCode, errorMessage);
                    if (view != null) {
                        view.hideProgress();
                        view.showError(errorMessage);
                    }
                }

                @Override
                public void onBinderUpdated() {

                }

                @Override
                public void onBinderThumbnailUpdated() {

                }

                // Every member create, update or delete triggers a full refetch; the delta lists
                // passed in are not applied.
                @Override
                public void onBinderMembersCreated(List<BinderMember> members) {
                    refreshMembers();
                }

                @Override
                public void onBinderMembersUpdated(List<BinderMember> members) {
                    refreshMembers();
                }

                @Override
                public void onBinderMembersDeleted(List<BinderMember> members) {
                    refreshMembers();
                }

                @Override
                public void onBinderMemberTyping(BinderMember member, long timestamp) {

                }

                @Override
                public void onBinderUpToDate() {
                }
            });
            // Loading starts only after init has registered the callback, so success or failure
            // reaches it.
            binderInteractor.load(meet);
        }
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    private boolean isMeetStarted() {
        return meet != null ? meet.isMeetStarted() : false;
    }

    private boolean isMeetEnded() {
        return meet != null ? meet.isMeetEnded() : false;
    }

    @Override
    public void updateMeetInfo(MeetInfo meetInfo) {
        if (meet == null || meetsInteractor == null) {
            return;
        }

        boolean needUpdateCalendar = false;
        //update meet topic
        if (!TextUtils.equals(meetInfo.getTopic(), meet.getName())) {
            meetsInteractor.updateMeetTopic(meet, meetInfo.getTopic(), null);
            needUpdateCalendar = true;
        }

        //update meet time
        Date oldStartDate = new Date(meet.getScheduledStartTime());
        Date oldEndDate = new Date(meet.getScheduledEndTime());

        boolean isTimeChanged = !DateUtils.isSameInstant(meetInfo.getStartDate(), oldStartDate) ||
                !DateUtils.isSameInstant(meetInfo.getEndDate(), oldEndDate);

        if (isTimeChanged) {
            meetsInteractor.updateMeetScheduleTime(meet, meetInfo.getStartDate().getTime(), meetInfo.getEndDate().getTime(), null);
            needUpdateCalendar = true;
        }

        //update meet agenda
        String oldAgenda = meet.getAgenda();
        if (!TextUtils.equals(oldAgenda, meetInfo.getAgenda())) {
            meetsInteractor.updateMeetAgenda(meet, meetInfo.getAgenda(), null);
        }

        //update auto recording
        boolean oldAutoRecordingFlag = binderInteractor != null && binderInteractor.isMeetAutoRecordingEnabled();
        if (binderInteractor != null && oldAutoRecordingFlag != meetInfo.isAutoRecordingEnabled()) {
            meetsInteractor.updateMeetAutoRecording(meet, meetInfo.isAutoRecordingEnabled(), null);
        }

        if (view != null) {
            view.updateEvent(meetInfo, needUpdateCalendar);
            view.onClose();
        }
    }

    @Override
    public void deleteMeet() {
        if (meetsInteractor != null && meet != null) {
            // Errors are ignored; the view closes only when the delete completes.
            meetsInteractor.deleteMeet(meet, new Interactor.Callback() {
                @Override
                public void onError(int errorCode, String errorMsg) {

                }

                @Override
                public void onCompleted(Object response) {
                    handleDeleteResponse((UserBinder)response);
                }

                public void handleDeleteResponse(UserBinder response) {
                    if (view != null) {
                        view.onClose();
                    }
                }
            });
        }
    }

    @Override
    public void clickCancelMeet() {
        if (view != null) {
            if (isMeetStarted() && !isMeetEnded()) {
                view.showMeetInProgressToast();
            } else {
                view.showDeleteMeetAlertDialog();
            }
        }
    }

    @Override
    public void playRecord() {
        if (view != null) {
            view.playRecord();
        }
    }

    @Override
    public void shareRecordUrl() {
        if (binderInteractor != null) {
            // Requests a public URL for the binder's recording resource; a failure reaches the
            // view without its code or message.
            binderInteractor.fetchPublicViewUrl(binderInteractor.getMeetRecordResource(), new OnRequestPublicViewUrlCallback() {
                @Override
                public void onRequestPublicViewUrlSuccess(String url, String thumbnailUrl, String downloadUrl) {
                    if (view != null) {
                        view.onPublicViewUrlSuccess(url);
                    }
                }

                @Override
                public void onRequestPublicViewUrlFailed(int errorCode, String errorMsg) {
                    if (view != null) {
                        view.onPublicViewUrlFailed();
                    }
                }
            });
        }
    }

    @Override
    public void inviteMembers(List<ContactInfo<?>> inviteeList) {
        if (inviteeList == null || meet == null) {
            return;
        }

        List<String> emails = new ArrayList<>();
        List<String> userIds = new ArrayList<>();
        List<String> groupIds = new ArrayList<>();
        for (ContactInfo<?> contact : inviteeList) {
            if (contact == null) {
                continue;
            }

            if (contact.getUserObject() instanceof UserTeam) {
                groupIds.add(((UserTeam)contact.getUserObject()).getTeamId());
                continue;
            } else if (contact.getUserObject() instanceof BinderMember && ((BinderMember)contact.getUserObject()).isTeam()) {
                groupIds.add(((BinderMember)contact.getUserObject()).getTeam().getTeamId());
                continue;
            }

            String email = contact.getEmail();
            String userId = contact.getUserId();
            if (!TextUtils.isEmpty(email)) {
                emails.add(email);
            } else if (!TextUtils.isEmpty(userId)) {
                userIds.add(userId);
            }
        }

        InviteesVO inviteesVO = new InviteesVO();
        inviteesVO.setEmails(emails);
        inviteesVO.setUserIds(userIds);
        inviteesVO.setTeamIds(groupIds);

        // meetsInteractor is null-checked here, as in updateMeetInfo.
        if (meetsInteractor != null) {
            meetsInteractor.inviteToMeet(meet, null, inviteesVO, null);
        }
    }

    @Override
    public void removeMember(final BinderMember member) {
        if (view != null) {
            view.showProgress();
        }

        if (binderInteractor != null) {
            binderInteractor.removeMember(member, new Interactor.Callback() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    logger.error("removeMember errorCode{} message{}", errorCode, errorMsg);

                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onCompleted(Object response) {
                    handleRemoveResponse((Void)response);
                }

                public void handleRemoveResponse(Void response) {
                    logger.debug("removeMember success");
                    if (view != null) {
                        view.hideProgress();
                        List<ContactInfo<?>> inviteeList = new ArrayList<>();
                        inviteeList.add(new ContactInfo<>(member));
                        view.notifyAttendeeItemsDeleted(inviteeList);
                    }
                }
            });
        }
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent e) {
        switch (e.getId()) {
            // a target binder was picked for copying the meet recording
            case ActionEvent.ACTION_COPY_RECORD_TO: {
                UserBinder targetUserBinder = (UserBinder)e.getSource();
                if (view != null) {
                    view.showProgressWithMsg();
                }
                if (binderInteractor != null) {
                    // Copies this meet's recording resource into the target binder; both outcomes
                    // hide progress before reporting.
                    binderInteractor.copyResource(binderInteractor.getMeetRecordResource(),
                            targetUserBinder, new Interactor.Callback() {
                                @Override
                                public void onError(int errorCode, String errorMsg) {
                                    if (view != null) {
                                        view.hideProgress();
                                        view.onCopyBoardResourceFailed(errorCode, errorMsg);
                                    }
                                }

                                @Override
                                public void onCompleted(Object response) {
                                    handleCopyResponse((Void)response);
                                }

                                public void handleCopyResponse(Void response) {
                                    if (view != null) {
                                        view.hideProgress();
                                        view.onCopyBoardResourceSuccess();
                                    }
                                }
                            });
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Errors are ignored; on success the view receives the full member list.
     */
    private void refreshMembers() {
        if (binderInteractor != null) {
            binderInteractor.retrieveMembers(new Interactor.Callback() {
                @Override
                public void onError(int errorCode, String errorMsg) {

                }

                @Override
                public void onCompleted(Object response) {
                    handleMembersResponse((List<BinderMember>)response);
                }

                public void handleMembersResponse(List<BinderMember> response) {
                    if (view != null) {
                        view.showAttendeeList(response);
                    }
                }
            });
        }
    }

    @Override
    public void startScheduledMeet(UserBinder mMeet) {
        if (LiveMeetManager.isMeetInProgress()) {
            logger.warn("startScheduledMeet(), meet already started!");
        } else if (meet != null && meet.isMeet()) {
            if (binderInteractor != null) {
                binderInteractor.cleanup();
                binderInteractor = null;
            }
            if (view != null) {
                view.showProgress();
            }
            LiveMeetManager.getInst().startScheduledMeet(meet, new LiveMeetManager.OnMeetStartCallback() {
                @Override
                public void onMeetStarted(String meetId) {
                    if (view != null) {
                        view.navigateToMeet(meetId);
                        view.hideProgress();
                    }
                }

                @Override
                public void onMeetStartFailed(int errCode, String errMsg) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        } else {
            logger.warn("startScheduledMeet(), the parameter is invalid!");
        }
    }
}
