/*
 * Actions the settings screen asks of its presenter, which reports back through SettingsView; the
 * presenter takes no initialization data.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.ui.base.MvpPresenter;

public interface SettingsPresenter extends MvpPresenter<SettingsView, Void> {
    void resendConfirmation();

    void logout();

    void updateUserAvatar(String dataUrl1x, String dataUrl2x, String dataUrl4x);

    void updateUserEmailAndResendConfirmation(String email);
}
