/*
 * Presenter contract for the home screen, bound to HomeView. It defines integer tab IDs and the
 * actions the view can ask for: switching tabs, starting meets and chats, creating or loading
 * binders, and logging out.
 */
package com.belrazo.binder.ui.home;

import android.content.Intent;
import android.os.Bundle;

import com.belrazo.binder.ui.base.MvpPresenter;

import java.util.List;

public interface HomePresenter extends MvpPresenter<HomeView, Void> {

    /**
     * Tab IDs start at 1, and -1 marks no valid tab.
     */
    int TAB_INVALID = -1;
    int TAB_HOME = 1;
    int TAB_TODO = 2;
    int TAB_CATEGORIES = 3;
    int TAB_MEET = 4;
    int TAB_SETTINGS = 5;
    int TAB_CONTACTS = 6;

    void openTab(int tabId);
    void startAdhocMeet(List<String> params);
    void startPrivateChat(Intent intent);
    void createBinder(Bundle args);
    void loadUserBinder(String binderId, Bundle args);
    void logout();
    void logoutConfirmed();

}
