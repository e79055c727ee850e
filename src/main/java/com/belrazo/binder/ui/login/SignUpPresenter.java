package com.belrazo.binder.ui.login;

/**
 * Signs a new user up, or signs an existing one in.
 */
public interface SignUpPresenter extends LoginPresenter {
    /**
     * Adds sign-up to the sign-in methods it inherits.
     */
    void signUp(String email, String firstName, String lastName, String password);
}
