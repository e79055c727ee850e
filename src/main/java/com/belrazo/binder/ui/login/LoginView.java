/*
 * View contract for login screens: navigation targets plus coded login errors.
 */
package com.belrazo.binder.ui.login;

import com.belrazo.binder.ui.base.MvpView;

public interface LoginView extends MvpView {
    void navigateToMain();

    void navigateToEmailVerification();

    void showLoginError(int errorCode);
}
