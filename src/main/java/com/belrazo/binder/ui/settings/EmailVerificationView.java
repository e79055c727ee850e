/*
 * Declares the callbacks an email verification screen receives: showing the address, resend
 * results, alerts, closing and login.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.ui.base.MvpView;

/** View interface of EmailVerification. */
public interface EmailVerificationView extends MvpView {
    void setEmail(String email);

    void onClose();

    void onResendEmailSuccess();

    void onResendEmailFailed();

    void showMeetInProgressAlert();

    void showLoginView();
}
