package com.belrazo.binder.ui.invitation;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.timeline.create.ReviewFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.ArrayList;

import org.parceler.Parcels;

/**
 * Picks people to invite; its "invite_type" argument says what the picked people are for, and the
 * Next button hands them on (a bus event, a new binder or a new team).
 */
public class InviteActivity extends MXStackActivity implements InviteMembersFragment.OnInviteListener, InvitationView {
    private InvitationPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter is made and initialized before super.onCreate, so it exists while the base
        // class builds the fragment stack.
        presenter = new InvitationPresenterImpl();
        presenter.initialize(null);
        super.onCreate(savedInstanceState);
        // The view attaches only after super.onCreate.
        presenter.onViewCreate(this);
        Bundle args = getIntent().getBundleExtra(EXTRA_PRIMARY_FRAGMENT_ARGS);
        // When opened for an existing binder, its members go to the presenter up front.
        if (args != null && args.containsKey("invite_add_existing_members_by_binder_object_vo")) {
            BinderObjectVO vo = Parcels.unwrap(args.getParcelable("invite_add_existing_members_by_binder_object_vo"));
            presenter.addExistingMember(vo.toBinderObject());
        }
    }

    @Override
    protected void addPrimaryFragmentToStack(Bundle savedInstanceState) {
        // A fresh start that names no fragment class opens InviteMembersFragment with the intent's
        // arguments; otherwise the base class restores or builds the stack.
        if (savedInstanceState == null && getIntent().getStringExtra(EXTRA_PRIMARY_FRAGMENT_CLAZZ) == null) {
            super.push(Fragment.instantiate(this, InviteMembersFragment.class.getName(),
                    getIntent().getBundleExtra(EXTRA_PRIMARY_FRAGMENT_ARGS)), "invite_members");
        } else {
            super.addPrimaryFragmentToStack(savedInstanceState);
        }
    }

    @Override
    protected void onDestroy() {
        presenter.onViewDestroy();
        presenter.cleanup();
        super.onDestroy();
    }

    @Override
    public void onNextButtonClick(Bundle arguments) {
        // Missing arguments or type default to 2, which creates a new binder.
        int type = arguments != null ? arguments.getInt("invite_type", 2) : 2;
        switch (type) {
            // Types 1, 2 and 13 return without finish; the screen closes later through
            // navToCreateNewBinder or the team callbacks.
            case 1:
            case 2:
                presenter.createNewBinder();
                return;
            case 3:
            case 8:
                presenter.startAdhocMeet();
                break;
            case 4:
            case 10:
            case 11:
                presenter.inviteToBinder();
                break;
            case 5:
                presenter.inviteToLiveMeet();
                break;
            case 7:
                presenter.onScheduleMeet();
                break;
            case 9:
                presenter.onMailLink(arguments);
                break;
            case 12:
            case 15:
                presenter.inviteToOrg();
                break;
            case 13:
                // arguments is non-null here, since a null bundle gives type 2.
                presenter.createTeam(arguments.getString("team_name"));
                return;
            case 14:
                presenter.inviteToTeam();
                break;
            // Unknown types just close the screen.
            default:
                break;
        }
        finish();
    }

    private InviteMembersFragment getInviteFragment() {
        // Null when another fragment is on top, so showNextButton then does nothing.
        Fragment f = getTopFragment();
        return f instanceof InviteMembersFragment ? (InviteMembersFragment) f : null;
    }

    @Override
    public void onInviteeAdded(ContactInfo contactInfo) {
    }

    @Override
    public void onInviteeRemoved(ContactInfo contactInfo) {
    }

    @Override
    public void navToCreateNewBinder(ArrayList<Object> contactInfos, InviteesVO inviteesVO) {
        Bundle args = new Bundle();
        args.putParcelable("invitees", Parcels.wrap(contactInfos));
        args.putParcelable("invitee_vo", inviteesVO);
        UIDevice.showAdaptiveUI(this, Navigator.getActivity(Navigator.STACK_ACTIVITY), ReviewFragment.class.getName(), args);
        // Closes once the invitees are handed to the review screen.
        finish();
    }

    @Override
    public void showNextButton(boolean bShow) {
        InviteMembersFragment f = getInviteFragment();
        if (f != null) {
            f.checkRightButton(bShow);
        }
    }

    @Override
    public void onTeamCreateSuccess(UserTeam newTeam) {
        presenter.inviteMembers(newTeam);
    }

    @Override
    public void onTeamCreateFailed(int errorCode) {
        // Shows the bare error code; the screen stays open for another try.
        showError(String.valueOf(errorCode));
    }

    @Override
    public void onAddTeamMemberSuccess() {
        finish();
    }

    @Override
    public void onAddTeamMemberFailed(int errorCode) {
        // Closes on failure too, with no error shown.
        finish();
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void showError(String errorMsg) {
        android.widget.Toast.makeText(this, errorMsg, android.widget.Toast.LENGTH_SHORT).show();
    }
}
