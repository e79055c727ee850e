/*
 * Adds a text sign-up error and a flagged navigation to the login view.
 */
package com.belrazo.binder.ui.login;

public interface SignUpView extends LoginView {
    void showSignUpError(String error);

    void navigateToMain(boolean afterSignUp);
}
