/*
 * Shows an invitation to join a business organization and forwards the user's choice to a
 * JoinBusinessOrgPresenterImpl. onCreate builds and initializes the presenter and reads the org id
 * and name from the arguments. onViewCreated fills the invitation text, wires the decline and join
 * buttons and binds itself to the presenter. The presenter answers through openEmailVerify or
 * onClose, and both Skip and onClose end the screen through UIDevice.destroyAdaptiveUI.
 */
package com.belrazo.binder.ui.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;

/**
 * The fragment to join business Org
 */
public class JoinBusinessOrgFragment extends
        MvpFragment<JoinBusinessOrgPresenter>
        implements
        View.OnClickListener, SimpleBarConfigurationFactory, JoinBusinessOrgView {
    public static String TAG = "JoinBusinessOrgFragment";

    private String orgId;
    private String orgName;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Create presenter implement
        mPresenter = new JoinBusinessOrgPresenterImpl();
        // initialize runs before any view is bound, so the presenter's interactor is set by the
        // time joinNow or decline can be called.
        mPresenter.initialize(null);
        // The fragment must be created with a non-null arguments Bundle holding these keys. A
        // missing key leaves the field null, and the presenter then rejects the action as an empty
        // org id.
        orgId = (String) getArguments().get(JoinBusinessOrgActivity.ARG_ORG_ID);
        orgName = (String) getArguments().get(JoinBusinessOrgActivity.ARG_ORG_NAME);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_join_business_org, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // set the Org name
        TextView tvSentEmail = (TextView) view.findViewById(R.id.tv_sent_email);
        // orgName is formatted into the string resource and the result is parsed as HTML, so
        // markup in the resource is rendered.
        tvSentEmail.setText(Html.fromHtml(getString(
                R.string.the_administrator_of_x_org_has_invited_you_to_join_the_business_edition, orgName)));

        view.findViewById(R.id.decline_btn).setOnClickListener(this);
        view.findViewById(R.id.join_now_btn).setOnClickListener(this);
        //bind view and presenter
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.decline_btn) {
            decline();
        } else if (viewId == R.id.join_now_btn) {
            joinNow();
        } else if (viewId == R.id.btn_right_text) {
            skip();
        }
    }

    public void skip() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    /**
     * Accept the Org invitation.
     */
    public void joinNow() {
        if (mPresenter != null) {
            mPresenter.joinNow(orgId);
        }
    }

    /**
     * Decline the Org invitation.
     */
    public void decline() {
        if (mPresenter != null) {
            mPresenter.decline(orgId);
        }
    }

    /**
     * Turn to EmailVerify view;
     */

    @Override
    public void openEmailVerify() {
        // The marker is written into the same arguments Bundle that carries the org id and name,
        // so the verification screen receives all three.
        getArguments().putInt("extra_email_verify_from", AppDefs.TYPE_EMAIL_VERIFY_FROM_JOIN_ORG);
        EmailVerificationActivity.open(getActivity(), getArguments());
    }

    /**
     * After complete the accept/decline action turn to next step.
     */
    @Override
    public void onClose() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.join_business_org);
                actionbar.hideLeftButton();
                actionbar.showRightButtonAsNormal(R.string.Skip);
            }
        };
    }
}
