package com.belrazo.binder.ui.timeline;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.interactor.UserCategoriesInteractor;
import com.belrazo.binder.model.interactor.UserCategoriesInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the timeline: subscribes to the user's binders (RETRIEVE_TIMELINE_V1) and their changes,
 * and sends the row and menu actions (read, favorite, mute, accept, decline) through the binders
 * interactor.
 */
public class TimelinePresenterImpl extends MvpPresenterBase<TimelineView, Void>
        implements TimelinePresenter, TimelineProvider, UserBindersInteractor.OnUserBinderCallback {
    private static final Logger logger = LoggerFactory.getLogger(TimelinePresenterImpl.class);
    private UserBindersInteractor bindersInteractor;
    private UserCategoriesInteractor categoriesInteractor;

    @Override
    public void initialize(Void data) {
        bindersInteractor = new UserBindersInteractorImpl();
        bindersInteractor.setOnUserBinderCallback(this);
        categoriesInteractor = new UserCategoriesInteractorImpl();
    }

    @Override
    public void onViewCreate(TimelineView view) {
        super.onViewCreate(view);
        bindersInteractor.registerConnectionStatusCallback(new Interactor.Callback<Integer>() {
            @Override
            public void onCompleted(Integer status) {
                if (mView != null) {
                    mView.updateConnectionStatus(status);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
        showProgress();
        bindersInteractor.subscribe(false, new Interactor.Callback<Collection<UserBinder>>() {
            @Override
            public void onCompleted(Collection<UserBinder> binders) {
                hideProgress();
                if (mView != null) {
                    mView.setListItems(new ArrayList<>(binders));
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
    public void cleanup() {
        super.cleanup();
        if (bindersInteractor != null) {
            bindersInteractor.unsubscribe();
            bindersInteractor.cleanup();
            bindersInteractor = null;
        }
        if (categoriesInteractor != null) {
            categoriesInteractor.cleanup();
            categoriesInteractor = null;
        }
    }

    @Override
    public void onFilterButtonClick() {
        categoriesInteractor.retrieveCategories(new Interactor.Callback<List<UserCategory>>() {
            @Override
            public void onCompleted(List<UserCategory> categories) {
                if (mView != null) {
                    mView.showFilters(categories);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (mView != null) {
                    mView.showFilters(Collections.<UserCategory>emptyList());
                }
            }
        });
    }

    @Override
    public void onAddButtonClick() {
        if (mView != null) {
            mView.showAddType();
        }
    }

    @Override
    public void onMenuSettings(UserBinder binder) {
        if (mView != null) {
            mView.showBinderSettings(binder);
        }
    }

    @Override
    public void mute(UserBinder binder, boolean mute) {
        bindersInteractor.mute(binder, mute, getCallbackWithHideProgressOnly(Void.class, logger));
    }

    @Override
    public void markAsFavorite(UserBinder binder, boolean favorite) {
        bindersInteractor.markBinderAsFavorite(binder, favorite, getCallbackWithHideProgressOnly(Void.class, logger));
    }

    @Override
    public void markAsRead(UserBinder binder) {
        bindersInteractor.markBinderAsRead(binder, getCallbackWithHideProgressOnly(Void.class, logger));
    }

    @Override
    public void acceptBinder(UserBinder binder) {
        showProgress();
        bindersInteractor.acceptBinder(binder, getCallbackWithHideProgressOnly(Void.class, logger));
    }

    @Override
    public void declineBinder(final UserBinder binder) {
        showProgress();
        bindersInteractor.declineBinder(binder, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                hideProgress();
                BinderMember host = binder.getInnerBinder().getOwner();
                if (mView != null && host != null) {
                    InviteesVO invitees = new InviteesVO();
                    invitees.setUserIds(new ArrayList<>(Collections.singletonList(host.getUserId())));
                    mView.onDeclineBinderSuccess(invitees);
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
    public void onItemClick(UserBinder timeline) {
        if (mView == null || timeline == null) {
            return;
        }
        if (timeline.isMeet()) {
            mView.openMeetInfo(timeline);
        } else {
            mView.openBinder(timeline);
        }
    }

    @Override
    public void onUserBindersCreated(List<UserBinder> array) {
        if (mView != null) {
            mView.notifyItemsAdded(array);
            for (UserBinder binder : array) {
                // a started meet of another host that the user is added to rings, unless the user is in a meet
                BinderMember host = binder.isMeet() ? binder.getInnerBinder().getOwner() : null;
                if (host != null && !host.isMyself() && binder.isMeetStarted() && !binder.isMeetEnded()
                        && !LiveMeetManager.isMeetInProgress()) {
                    mView.startRing(binder);
                }
            }
        }
    }

    @Override
    public void onUserBindersDeleted(List<UserBinder> array) {
        if (mView != null) {
            mView.notifyItemsDeleted(array);
        }
    }

    @Override
    public void onUserBindersUpdated(List<UserBinder> array) {
        if (mView != null) {
            mView.notifyItemsUpdated(array);
        }
    }

    @Override
    public String getTitle(UserBinder binder) {
        return BinderUtil.getDisplayTitle(binder);
    }

    @Override
    public String getLastContent(UserBinder binder) {
        return BinderFeedUtil.getLastFeedDescription(binder);
    }

    @Override
    public long getTimestamp(UserBinder binder) {
        long lastFeedTimestamp = binder.getLastFeedTimestamp();
        return lastFeedTimestamp != 0 ? lastFeedTimestamp : binder.getUpdatedTime();
    }

    @Override
    public String getDefaultMeetTopic(UserBinder binder) {
        return TextUtils.isEmpty(binder.getName()) ? BinderUtil.generateDefaultTopic() : binder.getName();
    }
}
