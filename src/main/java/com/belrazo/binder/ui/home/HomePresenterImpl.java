package com.belrazo.binder.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.calendar.OpenMeetCallback;
import com.belrazo.binder.ui.meet.LiveMeetManager;

import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Drives the home screen: the user's picture, the number of binders with unread messages (kept
 * up as binders change), tab switches, binders to open or create, chats and meets to start, and
 * logging out.
 */
public class HomePresenterImpl extends MvpPresenterBase<HomeView, Void>
        implements HomePresenter, MyProfileInteractor.OnMyProfileCallback, UserBindersInteractor.OnUserBinderCallback {
    private static final Logger logger = LoggerFactory.getLogger(HomePresenterImpl.class);

    private MyProfileInteractor profileInteractor;
    private UserBindersInteractor bindersInteractor;

    @Override
    public void initialize(Void data) {
        profileInteractor = MyProfileInteractorImpl.getInstance();
        profileInteractor.addMyProfileCallback(this);
        bindersInteractor = new UserBindersInteractorImpl();
        bindersInteractor.setOnUserBinderCallback(this);
    }

    @Override
    public void onViewCreate(HomeView view) {
        super.onViewCreate(view);
        view.showAvatar(profileInteractor.getCurrentUser());
        // The subscription answers with the binders, then reports each change.
        bindersInteractor.subscribe(false, badgeCallback);
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (profileInteractor != null) {
            profileInteractor.removeMyProfileCallback(this);
        }
        if (bindersInteractor != null) {
            bindersInteractor.setOnUserBinderCallback(null);
            bindersInteractor.cleanup();
        }
    }

    /**
     * Counts the binders with unread messages into the view's badge.
     */
    private final Interactor.Callback<Collection<UserBinder>> badgeCallback = new Interactor.Callback<Collection<UserBinder>>() {
        @Override
        public void onCompleted(Collection<UserBinder> binders) {
            int unread = 0;
            if (binders != null) {
                for (UserBinder binder : binders) {
                    if (binder.getUnreadFeedCount() > 0) {
                        unread++;
                    }
                }
            }
            if (mView != null) {
                mView.onBadgeChanged(unread);
            }
        }

        @Override
        public void onError(int errorCode, String message) {
            logger.error("badge, errorCode={}, message={}", errorCode, message);
        }
    };

    private void refreshBadge() {
        bindersInteractor.retrieveBinders(false, badgeCallback);
    }

    @Override
    public void openTab(int tabId) {
        if (mView != null) {
            mView.setCurrentTab(tabId, null);
        }
    }

    @Override
    public void startAdhocMeet(List<String> params) {
        showProgress();
        LiveMeetManager.getInst().startMeet(null, params, new OpenMeetCallback() {
            @Override
            protected View view() {
                return mView;
            }
        });
    }

    /**
     * Opens the one-to-one chat with the invitee that the intent carries (InviteesVO.KEY).
     */
    @Override
    public void startPrivateChat(Intent intent) {
        InviteesVO invitees = intent.getParcelableExtra(InviteesVO.KEY);
        if (invitees == null) {
            return;
        }
        showProgress();
        bindersInteractor.startConversation(invitees, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder binder) {
                hideProgress();
                if (mView != null) {
                    mView.startConversation(binder);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                hideProgress();
                showError(message);
            }
        });
    }

    @Override
    public void createBinder(final Bundle args) {
        String topic = args == null ? null : args.getString(MainActivity.EXTRA_TOPIC_FOR_CREATE_BINDER);
        if (TextUtils.isEmpty(topic)) {
            return;
        }
        showProgress();
        bindersInteractor.createBinder(topic, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder binder) {
                hideProgress();
                // the members picked for the new binder (ReviewFragment's "invitee_vo")
                InviteesVO invitees = args.getParcelable("invitee_vo");
                if (invitees != null) {
                    bindersInteractor.inviteMembers(binder, invitees, Constants.BinderAccessType.BOARD_READ_WRITE, null, false, !args.getBoolean("org_member_only"), null);
                }
                if (mView != null) {
                    mView.openBinder(binder);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                hideProgress();
                showError(message);
            }
        });
    }

    /**
     * Opens the user's binder with the given id, once the user's binders are known.
     */
    @Override
    public void loadUserBinder(final String binderId, Bundle args) {
        bindersInteractor.retrieveBinders(false, new Interactor.Callback<Collection<UserBinder>>() {
            @Override
            public void onCompleted(Collection<UserBinder> binders) {
                if (binders == null || mView == null) {
                    return;
                }
                for (UserBinder binder : binders) {
                    if (binderId.equals(binder.getBinderId())) {
                        mView.openBinder(binder);
                        return;
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                showError(message);
            }
        });
    }

    @Override
    public void logout() {
        if (mView != null) {
            mView.showLogoutConfirm();
        }
    }

    @Override
    public void logoutConfirmed() {
        showProgress();
        profileInteractor.logout(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                hideProgress();
                if (mView != null) {
                    mView.showLoginView();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                hideProgress();
                showError(message);
            }
        });
    }

    @Override
    public void onProfileUpdated() {
        if (mView != null) {
            mView.showAvatar(profileInteractor.getCurrentUser());
        }
    }

    @Override
    public void onEmailVerified() {
    }

    @Override
    public void onUserOrgUpdated() {
    }

    @Override
    public void onUserBindersCreated(List<UserBinder> array) {
        refreshBadge();
    }

    @Override
    public void onUserBindersDeleted(List<UserBinder> array) {
        refreshBadge();
    }

    @Override
    public void onUserBindersUpdated(List<UserBinder> array) {
        refreshBadge();
    }
}
