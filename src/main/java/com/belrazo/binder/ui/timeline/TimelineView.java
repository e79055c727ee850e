package com.belrazo.binder.ui.timeline;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * The timeline of binders, chats and meets, as the timeline presenter drives it.
 */
public interface TimelineView extends MvpView {
    /**
     * Replaces the whole list; the three notify calls below report changes to items already shown.
     */
    void setListItems(List<UserBinder> items);

    void notifyItemsAdded(List<UserBinder> items);

    void notifyItemsUpdated(List<UserBinder> items);

    void notifyItemsDeleted(List<UserBinder> items);

    void openBinder(UserBinder userBinder);

    void openMeetInfo(UserBinder meet);

    void showBinderSettings(UserBinder userBinder);

    void showAddType();

    void updateConnectionStatus(int connectionStatus);

    /**
     * Shows the filters built from these categories.
     */
    void showFilters(List<UserCategory> categories);

    void onDeclineBinderSuccess(InviteesVO inviteesVO);

    void startRing(UserBinder meet);
}
