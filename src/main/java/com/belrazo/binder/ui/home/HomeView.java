package com.belrazo.binder.ui.home;

import android.os.Bundle;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.calendar.OpenMeetCallback;

/**
 * The home screen as its presenter drives it: tabs, the user's picture and unread badge, binders
 * to open, and the way out.
 */
public interface HomeView extends OpenMeetCallback.View {
    /**
     * tab is one of the HomePresenter TAB_ values that TabContentAdapter pages through.
     */
    void setCurrentTab(int tab, Bundle args);

    void showAvatar(UserObject user);

    void onBadgeChanged(int badgeNumber);

    void openBinder(UserBinder binder);

    void startConversation(UserBinder binder);

    void showLogoutConfirm();

    void showLoginView();
}
