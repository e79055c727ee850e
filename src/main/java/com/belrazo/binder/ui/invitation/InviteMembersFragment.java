/*
 * Screen for choosing people to invite. It hosts either an OrgMembersFragment or a
 * ContactsFragment in R.id.content, chosen by the boolean argument org_member_only, and passes its
 * own arguments on to that child. The integer argument invite_type, default 2, decides how the
 * action bar is set up and which label the right button gets when checkRightButton toggles it. The
 * left bar button cancels the screen or steps back inside the org list, and the right button hands
 * the arguments to a host activity that implements OnInviteListener. The fragment stays registered
 * on the BusProvider bus from onCreate until onDestroy.
 */
package com.belrazo.binder.ui.invitation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.contacts.ContactsFragment;
import com.belrazo.binder.ui.contacts.OrgMembersFragment;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;

/**
 * A fragment to invite binder members or add team members
 */
public class InviteMembersFragment extends MXFragment implements View.OnClickListener, SimpleBarConfigurationFactory {
    /**
     * Read once in onCreate from the invite_type argument; selects the case in configureActionBar
     * and checkRightButton.
     */
    private int inviteType;
    private Fragment contentFragment;

    /**
     * Set only when the host activity is an MXStackActivity; otherwise it stays null and is passed
     * as null to OrgMembersFragment.
     */
    private ActionBarView actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inviteType = getInviteType();
        BusProvider.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_invite_members, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity parent = getActivity();
        if (parent instanceof MXStackActivity) {
            actionBar = ((MXStackActivity) parent).getActionBarView();
        }
        // Looks for a child the FragmentManager has restored before creating one, so recreating
        // the view does not stack a second child in R.id.content.
        contentFragment = FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.content);
        if (contentFragment == null) {
            if (isOrgMembersOnly()) {
                contentFragment = new OrgMembersFragment();
            } else {
                contentFragment = new ContactsFragment();
            }
            // The child receives this fragment's arguments, so it sees the same invite_type and
            // org_member_only values.
            FragmentUtil.addFragmentById(getChildFragmentManager(), contentFragment, getArguments(), R.id.content);
        }
        // Applied to a newly created org fragment and to a restored one alike.
        if (contentFragment instanceof OrgMembersFragment) {
            ((OrgMembersFragment) contentFragment).setActionBar(actionBar);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Sets up the bar the caller passes in, for the current inviteType. Types 1 and 2 get Cancel,
     * an Invite title and a Next button; type 3 is the only one with a Start button; 12, 13 and 14
     * use a Back button. Types with no case, such as 6 or 11, leave the bar untouched, and a null
     * bar does nothing.
     */
    private void configureActionBar(ActionBarView actionbar) {
        if (actionbar != null) {
            switch (inviteType) {
                case 1:
                case 2:
                    actionbar.showLeftButtonAsNormal(R.string.Cancel);
                    actionbar.setTitle(R.string.Invite);
                    actionbar.showRightButtonAsBold(R.string.Next);
                    break;
                case 3:
                    actionbar.setTitle(R.string.Invite_to_Meet);
                    // These calls use the parameter, not the actionBar field, so they work whatever
                    // the host activity is.
                    actionbar.setRightButtonTextColor(ApplicationDelegate.getColor(R.color.mxOrange));
                    actionbar.showRightButtonAsBold(R.string.Start);
                    break;
                case 4:
                    actionbar.showLeftButtonAsNormal(R.string.Cancel);
                    actionbar.setTitle(R.string.Invite_to_Binder);
                    break;
                case 5:
                    actionbar.showLeftButtonAsNormal(R.string.Cancel);
                    actionbar.setTitle(R.string.Invite_to_Meet);
                    break;
                case 7:
                    actionbar.showLeftButtonAsNormal(R.string.Cancel);
                    actionbar.setTitle(R.string.Invite_to_Meet);
                    break;
                case 8:
                    actionbar.showLeftButtonAsNormal(R.string.Cancel);
                    actionbar.setTitle(R.string.Invite_to_Meet);
                    break;
                case 9:
                    actionbar.showLeftButtonAsNormal(R.string.Cancel);
                    actionbar.setTitle(R.string.Email_Link);
                    break;
                case 10:
                    actionbar.showLeftButtonAsNormal(R.string.Cancel);
                    actionbar.setTitle(R.string.Invite_to_Chat);
                    break;
                case 13:
                    actionbar.showDefaultBackButton(R.string.Back);
                    actionbar.setTitle(R.string.Invite);
                    actionbar.showRightButtonAsBold(R.string.Create);
                    break;
                case 12:
                case 14:
                    actionbar.showDefaultBackButton(R.string.Back);
                    actionbar.setTitle(R.string.Invite);
                    break;
                case 15:
                    actionbar.showLeftButtonAsNormal(R.string.Cancel);
                    actionbar.setTitle(R.string.Invite);
                    break;
            }
        }
    }

    /**
     * isRootView is ignored; the returned configuration defers to configureActionBar each time the
     * bar is configured.
     */
    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                configureActionBar(actionbar);
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Left text button: in org-only mode the org fragment handles it as a back step, otherwise
        // the activity's adaptive UI is torn down. Right text button: the keyboard is hidden
        // first, then the host activity, if it is an OnInviteListener, receives this fragment's
        // arguments.
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            if (isOrgMembersOnly()) {
                if (contentFragment instanceof OrgMembersFragment) {
                    ((OrgMembersFragment) contentFragment).onBack();
                }
            } else {
                UIDevice.destroyAdaptiveUI(getActivity());
            }
        } else if (id == R.id.btn_right_text) {
            AndroidUtils.hideSoftKeyboard(ApplicationDelegate.getContext(), v);
            if ((getActivity() instanceof OnInviteListener)) {
                ((OnInviteListener) getActivity()).onNextButtonClick(getArguments());
            }
        }
    }

    private int getInviteType() {
        // Falls back to type 2 both when there are no arguments and when the bundle has no
        // invite_type entry.
        return getArguments() != null ? getArguments().getInt("invite_type", 2) : 2;
    }

    /**
     * Shows or hides the right button with a label chosen by inviteType: Create for 2, Invite for
     * 4, 5, 7, 8, 10, 11, 14 and 15, Send for 9 and Next for 12. Other types, including 1, 3 and
     * 13, keep the button as configureActionBar set it. It works on the actionBar field, so
     * onViewCreated must already have found an MXStackActivity host.
     */
    public void checkRightButton(boolean showNext) {
        switch (inviteType) {
            case 2:
                if (showNext) {
                    actionBar.showRightButtonAsBold(R.string.Create);
                } else {
                    actionBar.hideRightButton();
                }
                break;
            case 4:
            case 10:
            case 11:
            case 14:
                if (showNext) {
                    actionBar.showRightButtonAsBold(R.string.Invite);
                } else {
                    actionBar.hideRightButton();
                }
                break;
            case 5:
            case 7:
            case 8:
            case 15:
                if (showNext) {
                    actionBar.showRightButtonAsBold(R.string.Invite);
                } else {
                    actionBar.hideRightButton();
                }
                break;
            case 9:
                if (showNext) {
                    actionBar.showRightButtonAsBold(R.string.Send);
                } else {
                    actionBar.hideRightButton();
                }
                break;
            case 12:
                if (showNext) {
                    actionBar.showRightButtonAsBold(R.string.Next);
                } else {
                    actionBar.hideRightButton();
                }
                break;
        }
    }

    private boolean isOrgMembersOnly() {
        Bundle args = super.getArguments();
        // A missing bundle or a missing key both read as false, which selects the contacts list.
        return args == null ? false : args.getBoolean("org_member_only");
    }

    /**
     * The host activity implements this to handle the right button; the bundle it receives is this
     * fragment's arguments.
     */
    public interface OnInviteListener {
        void onNextButtonClick(Bundle arguments);
    }
}
