/*
 * Presenter contract for email verification: resend the confirmation, log out, and change the
 * email.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.ui.base.MvpPresenter;

public interface EmailVerificationPresenter extends MvpPresenter<EmailVerificationView, Void> {
    public void resendConfirmation(boolean showResult);

    void logout();

    void changeEmail(String newEmail);
}
