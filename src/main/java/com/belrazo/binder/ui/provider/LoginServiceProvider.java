package com.belrazo.binder.ui.provider;

import com.belrazo.binder.ui.base.UIDelegate;
import com.belrazo.binder.ui.login.SignUpPresenter;
import com.belrazo.binder.ui.login.SignupFragment;

/**
 * The host's sign-in services (their buttons on the sign-up screen), told when the user logs out.
 */
public interface LoginServiceProvider extends UIDelegate<SignUpPresenter, SignupFragment> {
    /**
     * Called when the user logs out of the app.
     */
    void onLogout();
}
