/*
 * Contract the settings presenter drives: it pushes the current user, account type,
 * auto-join-audio flag and avatar, and asks for an empty-email prompt, resend success, the
 * meet-in-progress alert and the login screen.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.MvpView;

public interface SettingsView extends MvpView {

    void showUserInfo(UserObject profile);

    void removeEmailVerifyLayout();

    void setAccountType(String type);

    void setAutoJoinAudioEnabled(boolean enabled);

    /**
     * Show the login view.
     */
    void showLoginView();

    void updateAvatarView(UserObject profile);

    void promptEmailEmpty();

    void onResendEmailSuccess();

    void showMeetInProgressAlert();
}
