package com.belrazo.binder.ui.timeline;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Receives user actions from the timeline list, such as accepting or declining a binder invitation
 * from row buttons.
 */
public interface TimelinePresenter extends MvpPresenter<TimelineView, Void> {
    void onFilterButtonClick();

    void onAddButtonClick();

    void onMenuSettings(UserBinder binder);

    void mute(UserBinder binder, boolean mute);

    void markAsFavorite(UserBinder binder, boolean favorite);

    void markAsRead(UserBinder binder);

    void acceptBinder(UserBinder binder);

    void declineBinder(UserBinder binder);

    void onItemClick(UserBinder timeline);
}
