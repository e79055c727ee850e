/*
 * Shows the sign-up form, turns its input into a call to SignUpPresenterImpl, and serves as that
 * presenter's SignUpView. onCreate builds and initializes the presenter. When the application
 * supplies a PartnerServiceFactory, it also gets a login provider, hands it the presenter, and
 * forwards each lifecycle event to it: create, view created, resume, activity result and destroy.
 * The sign-up button or the Done key on any field submits the form. Results come back as progress
 * HUD calls, an error dialog or toast, or navigation to the timeline that finishes the activity.
 */
package com.belrazo.binder.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.anim.AnimationFactory;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PartnerServiceFactory;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.provider.LoginServiceProvider;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;

import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignupFragment extends MvpFragment<SignUpPresenter>
        implements View.OnClickListener, TextView.OnEditorActionListener, SignUpView {
    private static Logger logger = LoggerFactory.getLogger(SignupFragment.class);

    private EditText firstNameField;
    private EditText lastNameField;
    private EditText emailField;
    private EditText passwordField;

    /**
     * Stays null when no partner factory exists; every method that forwards to it checks for null
     * first.
     */
    private LoginServiceProvider loginProvider;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created and initialized here, before onViewCreated attaches this
        // fragment, so its interactor exists by the time the form can be submitted.
        mPresenter = new SignUpPresenterImpl();
        mPresenter.initialize(null);

        PartnerServiceFactory factory =
                ApplicationDelegate.getInstance().getPartnerServiceFactory();
        if (factory != null) {
            loginProvider = factory.getLoginProvider();
            // initialize runs before onCreate, so the provider holds the presenter from its first
            // lifecycle call onward.
            loginProvider.initialize(mPresenter);
            loginProvider.onCreate(this, savedInstanceState);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_signup, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (loginProvider != null) {
            loginProvider.onViewCreated(this, view, savedInstanceState);
        }
        // The presenter is attached after the provider's hook and before the form fields are
        // looked up.
        mPresenter.onViewCreate(this);

        // The sign-up button, back button, policy label and four fields are used without null
        // checks, so fragment_signup must contain them; only the other-login button is optional.
        Button btnSignUp = (Button)view.findViewById(R.id.btn_signup);
        btnSignUp.setOnClickListener(this);

        firstNameField = (EditText)view.findViewById(R.id.edit_firstname);
        lastNameField = (EditText)view.findViewById(R.id.edit_lastname);
        emailField = (EditText)view.findViewById(R.id.edit_email);
        passwordField = (EditText)view.findViewById(R.id.edit_password);

        firstNameField.setOnEditorActionListener(this);
        lastNameField.setOnEditorActionListener(this);
        emailField.setOnEditorActionListener(this);
        passwordField.setOnEditorActionListener(this);

        TextView policyLabel = (TextView)view.findViewById(R.id.tv_policy);
        // LinkMovementMethod makes links inside the policy text respond to taps.
        policyLabel.setMovementMethod(LinkMovementMethod.getInstance());

        ImageButton back = (ImageButton)view.findViewById(R.id.btn_back);
        back.setOnClickListener(this);

        Button otherLoginButton = (Button)view.findViewById(R.id.btn_other_login);
        if (otherLoginButton != null) {
            otherLoginButton.setOnClickListener(this);
        }
    }

    @Override
    public void onResume() {
        // The provider receives onResume before the base class runs its own resume.
        if (loginProvider != null) {
            loginProvider.onResume(this);
        }
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (loginProvider != null) {
            // Every activity result goes to the provider, with the request and result codes passed
            // unchanged.
            loginProvider.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        logger.debug("onDestroy()");
        if (loginProvider != null) {
            loginProvider.onDestroy(this);
        }
        super.onDestroy();
    }

    @Override
    public void showProgress() {
        MXProgressHUD.show(getActivity());
    }

    @Override
    public void hideProgress() {
        MXProgressHUD.dismiss();
    }

    @Override
    public void showLoginError(int errorCode) {
        logger.debug("showLoginError(), errorCode={}", errorCode);

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(R.string.Login_failed);
        builder.setPositiveButton(R.string.OK, this);
        super.showDialog(builder.create(), "login_failed_dialog");
    }

    @Override
    public void navigateToMain() {
        logger.info("navigateToMain()");
        // The activity's own intent is passed on to the timeline, and finish closes this activity
        // so Back does not return to it.
        Navigator.navigateToTimeline(getActivity(), getActivity().getIntent());
        getActivity().finish();
    }

    @Override
    public void navigateToMain(boolean afterSignUp) {
        logger.info("navigateToMain()");
        // Records afterSignUp on the shared ApplicationDelegate before navigating; otherwise this
        // matches navigateToMain().
        ApplicationDelegate.getInstance().setFromSingUp(afterSignUp);
        Navigator.navigateToTimeline(getActivity(), getActivity().getIntent());
        getActivity().finish();
    }

    @Override
    public void navigateToEmailVerification() {

    }

    @Override
    public void showSignUpError(String errorMessage) {
        logger.error("Error when sign up: {}", errorMessage);
        // The server's message is shown as-is in a long toast; sign-up failures use no dialog.
        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;

        // Only Done submits the form; returning false for any other action lets the system apply
        // its default, such as moving to the next field.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitSignUp();
            handled = true;
        }
        return handled;
    }

    @Override
    public void onClick(View v) {
        // Ids that match none of the three buttons are ignored.
        int id = v.getId();
        if (R.id.btn_signup == id) {
            submitSignUp();
        } else if (R.id.btn_back == id) {
            flipBack();
        } else if (id == R.id.btn_other_login) {
            openSsoLogin();
        }
    }

    private void flipBack() {
        // The flipper belongs to the host activity, not to this fragment's layout; if it is
        // absent, the back button does nothing.
        ViewFlipper flipper = (ViewFlipper)super.getActivity().findViewById(R.id.flipper);
        if (flipper != null) {
            AndroidUtils.hideSoftKeyboard(getActivity(), flipper);
            AnimationFactory.flipTransition(flipper, AnimationFactory.FlipDirection.LEFT_RIGHT,
                    0, 200L);
        }
    }

    private void submitSignUp() {
        AndroidUtils.hideSoftKeyboard(getActivity(), getView());

        // Every field is trimmed, the password included, so "  pass  " is sent as "pass" and a
        // field holding only spaces counts as empty.
        String firstName = firstNameField.getText().toString().trim();
        String lastName = lastNameField.getText().toString().trim();
        String email = emailField.getText().toString().trim();
        String password = passwordField.getText().toString().trim();

        // Email is checked before password, so when both are empty only the email field gets
        // focus; first and last names are not required.
        if (TextUtils.isEmpty(email)) {
            emailField.requestFocus();
        } else if (TextUtils.isEmpty(password)) {
            passwordField.requestFocus();
        } else {
            if (mPresenter != null) {
                mPresenter.signUp(email, firstName, lastName, password);
            }
        }
    }

    private void openSsoLogin() {
        // The URL comes from ApplicationDelegate; when it is null, the button does nothing.
        URL url = ApplicationDelegate.getInstance().getSSOLoginUrl();
        if (url != null) {
            UIDevice.openURL(getActivity(), url);
        }
    }

}
