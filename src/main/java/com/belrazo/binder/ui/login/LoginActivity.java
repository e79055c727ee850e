package com.belrazo.binder.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ViewFlipper;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.anim.AnimationFactory;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.AndroidUtils;

/**
 * The sign-in screen, with the sign-up form on the other side of its flipper. The intent that
 * started it is handed on to the home screen once the user is in.
 */
public class LoginActivity extends MXActivity implements LoginView, View.OnClickListener {
    private LoginPresenter presenter;
    private ViewFlipper flipper;
    private EditText emailField;
    private EditText passwordField;

    public static Intent getStartIntent(Context context) {
        Intent i = new Intent(context, LoginActivity.class);
        // Starting from a non-activity context, such as a service, needs NEW_TASK.
        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return i;
    }

    /**
     * Starts the sign-in afresh, in a new task in place of the screens of the user who left.
     */
    public static Intent getStartIntentForSignedOut(Context context) {
        Intent i = new Intent(context, LoginActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return i;
    }

    /**
     * As above, carrying the action and extras of the intent the user meant to open.
     */
    public static Intent getStartIntentForSignedOut(Context context, Intent srcIntent) {
        // Copies the source intent with its action, data, extras and flags; only the target class
        // changes.
        Intent i = new Intent(srcIntent);
        i.setClass(context, LoginActivity.class);
        // Clears the old task so Back can't return to the signed-out user's screens.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binder_login);
        flipper = (ViewFlipper) findViewById(R.id.flipper);
        emailField = (EditText) findViewById(R.id.edit_login_email);
        passwordField = (EditText) findViewById(R.id.edit_login_password);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_to_signup).setOnClickListener(this);

        // Only on a fresh start: after recreation the fragment manager restores SignupFragment,
        // and adding it again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.signup_container, new SignupFragment()).commit();
        }

        // The presenter attaches after the views are bound, so its callbacks find them.
        presenter = new LoginPresenterImpl();
        presenter.initialize(null);
        presenter.onViewCreate(this);
    }

    @Override
    protected void onDestroy() {
        presenter.onViewDestroy();
        presenter.cleanup();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_login) {
            submitLogin();
        } else if (id == R.id.btn_to_signup) {
            // A 200 ms flip to the sign-up side.
            AnimationFactory.flipTransition(flipper, AnimationFactory.FlipDirection.RIGHT_LEFT, 0, 200L);
        }
    }

    /**
     * Both fields are required: focus moves to the first empty one and nothing is sent.
     */
    private void submitLogin() {
        AndroidUtils.hideSoftKeyboard(this, emailField);
        // Both values are trimmed, so spaces alone count as empty, and the trimmed password is
        // what gets sent.
        String email = emailField.getText().toString().trim();
        String password = passwordField.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            emailField.requestFocus();
        } else if (TextUtils.isEmpty(password)) {
            passwordField.requestFocus();
        } else {
            presenter.login(email, password);
        }
    }

    @Override
    public void navigateToMain() {
        // Hands on the intent this screen was started with, so the home screen can act on what the
        // user meant to open.
        Navigator.navigateToTimeline(this, getIntent());
        finish();
    }

    @Override
    public void navigateToEmailVerification() {
    }

    /**
     * errorCode is not shown; every failure gives the same message.
     */
    @Override
    public void showLoginError(int errorCode) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
        builder.setMessage(R.string.Login_failed);
        builder.setPositiveButton(R.string.OK);
        showDialog(builder.create(), "login_failed_dialog");
    }
}
