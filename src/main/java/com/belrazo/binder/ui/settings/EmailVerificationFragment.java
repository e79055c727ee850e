/*
 * Email-verification screen with two modes chosen by the extra_email_verify_from argument. In
 * sign-up mode it shows the address and a change-email button, and when joining an organization it
 * names that organization. EmailVerificationPresenterImpl fills in the email, sends a confirmation
 * quietly on start, and calls back on resend results, email changes and verification. The
 * change-email dialog gets its body and confirm action through getView and onClickPositive,
 * matched by dialog tag. Closing in sign-up mode opens AddAvatarFragment before this UI is torn
 * down.
 */
package com.belrazo.binder.ui.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PartnerServiceFactory;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.branding.widget.BrandingButton;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.provider.LoginServiceProvider;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;

public class EmailVerificationFragment extends MvpFragment<EmailVerificationPresenter> implements
        View.OnClickListener, SimpleBarConfigurationFactory, EmailVerificationView {
    public static String TAG = EmailVerificationFragment.class.getSimpleName();

    private TextView emailText;
    private BrandingButton changeEmailButton;

    private String orgName;

    // 101: joining an organization, 102: self sign-up
    private int verifyFrom = AppDefs.TYPE_EMAIL_VERIFY_FROM_JOIN_ORG;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new EmailVerificationPresenterImpl();
        mPresenter.initialize(null);

        // The fragment must be created with arguments, since getArguments is dereferenced here.
        // Without the key, verifyFrom keeps the join-organization default.
        if (getArguments().containsKey("extra_email_verify_from")) {
            verifyFrom = getArguments().getInt("extra_email_verify_from", AppDefs.TYPE_EMAIL_VERIFY_FROM_JOIN_ORG);
        }

        // Any mode other than sign-up, including an unknown value, reads the organization name. In
        // sign-up mode orgName stays null.
        if (verifyFrom != AppDefs.TYPE_EMAIL_VERIFY_FROM_SIGN_UP) {
            orgName = (String) getArguments().get(JoinBusinessOrgActivity.ARG_ORG_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_email_verification, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView tvSentEmailInfo_1 = (TextView) view.findViewById(R.id.tv_sent_email_info_1);

        view.findViewById(R.id.resend_btn).setOnClickListener(this);


        emailText = (TextView) view.findViewById(R.id.tv_sent_email_info_2);
        // Fake bold draws the address bold without needing a bold typeface.
        emailText.getPaint().setFakeBoldText(true);
        TextView tvSentEmailInfo_3 = (TextView) view.findViewById(R.id.tv_sent_email_info_3);

        // Only sign-up mode shows the extra email lines and the change-email button. In the other
        // mode changeEmailButton stays null.
        if (verifyFrom == AppDefs.TYPE_EMAIL_VERIFY_FROM_SIGN_UP) {
            tvSentEmailInfo_1.setText(getString(R.string.the_account_confirmation_email_has_been_sent_to));
            emailText.setVisibility(View.VISIBLE);
            tvSentEmailInfo_3.setVisibility(View.VISIBLE);

            changeEmailButton = (BrandingButton) view.findViewById(R.id.change_email_btn);
            changeEmailButton.setOnClickListener(this);
            changeEmailButton.setVisibility(View.VISIBLE);

        } else {
            // The organization name is formatted into an HTML string resource and rendered through
            // Html.fromHtml.
            tvSentEmailInfo_1.setText(Html.fromHtml(getString(R.string.you_must_verify_your_account_before_joining_the_x_organization_the_account_confirmation_email_has_be, orgName)));
        }

        // Attaching the view makes the presenter set the email and send a confirmation. emailText
        // must therefore be found before this call.
        if (mPresenter != null) {
            mPresenter.onViewCreate(EmailVerificationFragment.this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.resend_btn) {
            resendEmail();
        } else if (id == R.id.btn_right_text) {
            skip();
        } else if (id == R.id.change_email_btn) {
            showChangeEmailDialog();
        }
    }

    public void skip() {
        onClose();
    }

    /**
     * Passes true so progress and the success toast are shown, unlike the silent send on view
     * creation.
     */
    public void resendEmail() {
        if (mPresenter != null) {
            mPresenter.resendConfirmation(true);
        }
    }

    @Override
    public void showLoginView() {
        // The partner factory and login provider may each be null. The provider is notified of
        // logout only when both exist, and navigation to login happens either way.
        PartnerServiceFactory partnerServiceFactory = ApplicationDelegate.getInstance().getPartnerServiceFactory();
        if (partnerServiceFactory != null) {
            LoginServiceProvider provider = partnerServiceFactory.getLoginProvider();
            if (provider != null) {
                provider.onLogout();
            }
        }
        Navigator.navigateToLoginAfterSignedOut(getActivity(), null);
    }

    @Override
    public void showMeetInProgressAlert() {
        // Uses the application context, so the alert does not depend on this fragment's activity.
        MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Meet_In_Progress), null);
    }

    @Override
    public void onResendEmailSuccess() {
        Toast.makeText(getActivity(), getString(R.string.Send_successfully), Toast.LENGTH_SHORT).show();
    }

    /**
     * A failed user-triggered resend only has progress hidden by the presenter. No message is
     * shown.
     */
    @Override
    public void onResendEmailFailed() {
    }

    @Override
    public void onClose() {
        if (verifyFrom == AppDefs.TYPE_EMAIL_VERIFY_FROM_SIGN_UP) {
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), AddAvatarFragment.class, null);
        }
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void setEmail(String email) {
        if (emailText != null) {
            emailText.setText(email);
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Check_Your_Email);
                actionbar.hideLeftButton();
                actionbar.showRightButtonAsNormal(R.string.Skip);
            }
        };
    }

    @Override
    public View getView(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        View view = null;
        if ("create_change_eamil_dlg".equals(tag)) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            view = inflater.inflate(R.layout.dialog_with_edit, null);
            EditText etEmailName = (EditText) view.findViewById(R.id.editText);
            etEmailName.setHint(R.string.new_email);
        }

        return view;
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if ("create_change_eamil_dlg".equals(tag)) {
            EditText etEmailName = (EditText) dialog.getDialog().findViewById(R.id.editText);
            final String newEmail = etEmailName.getText().toString();
            if (!TextUtils.isEmpty(newEmail) && mPresenter != null) {
                mPresenter.changeEmail(newEmail);
            }
            UIDevice.hideSoftKeyboard(getActivity(), etEmailName);
        }
    }

    private void showChangeEmailDialog() {
        // This fragment provides the dialog's view and handles both buttons. The tag passed to
        // showDialog is what getView and onClickPositive match on.
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.change_email_address);
        builder.setView(this);
        builder.setPositiveButton(R.string.confirm, this);
        builder.setNegativeButton(R.string.cancel, this);
        super.showDialog(builder.create(), "create_change_eamil_dlg");
    }
}
