/*
 * Hosts the contacts tab as a stack of child fragments, starting with an embedded contacts list
 * and pushing teams, mobile contacts or the business directory on request. In two-pane mode,
 * profile fragments replace whatever sits in the right_layout container, and the right action bar
 * is reconfigured from that fragment both when it is shown and on every resume. The host acts as
 * listener for its children, which call back here to navigate, to show profiles and to report
 * deleted contacts or teams. A deletion matching the profile shown on the right removes it on a
 * later handler message and then clears the bar.
 */
package com.belrazo.binder.ui.contacts;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.StackFragment;
import com.belrazo.binder.ui.profile.EmbedContactProfileFragment;
import com.belrazo.binder.ui.teams.TeamsFragment;
import com.belrazo.binder.ui.teams.profile.EmbedTeamMemberProfileFragment;
import com.belrazo.binder.ui.teams.profile.EmbedTeamProfileFragment;
import com.belrazo.binder.ui.teams.profile.TeamProfileFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.List;

import org.parceler.Parcels;

public class TabContactsFragment extends StackFragment implements
        BizDirectoryFragment.OnBizDirectoryListener,
        ContactsFragment.OnContactsListener,
        LocalContactsFragment.OnMobileContactsListener,
        TeamsFragment.OnTeamItemListener,
        TeamsFragment.OnTeamsListener,
        TeamProfileFragment.OnTeamProfileListener {
    /**
     * The root list, found again by its "contacts" tag when the view is rebuilt, or created fresh.
     */
    private ContactsFragment contactsFragment;
    /**
     * Bar above the right pane; null until onViewCreated runs, which is why
     * applyFragmentConfiguration checks it.
     */
    private ActionBarView rightActionBar;
    /**
     * Used by removeRightFragment to run the removal on a later message.
     */
    private Handler handler = new Handler();

    public static TabContactsFragment newInstance() {
        return new TabContactsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_tab_contacts, container, false);
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reapplies the right bar from whatever fragment the right pane holds now; an empty pane
        // clears the title and hides both buttons.
        Fragment f = FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.right_layout);
        applyFragmentConfiguration(f);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActionBar = (ActionBarView) view.findViewById(R.id.action_bar);
        rightActionBar = (ActionBarView) view.findViewById(R.id.right_action_bar);

        // A contacts fragment already held by the child fragment manager is reused, so rebuilding
        // the view does not push a second list.
        contactsFragment = (ContactsFragment) FragmentUtil.findFragmentByTag(getChildFragmentManager(), "contacts");
        if (contactsFragment == null) {
            Bundle args = new Bundle();
            MyProfileInteractor interactor = MyProfileInteractorImpl.getInstance();
            args.putBoolean("is_org_member", interactor.isOrgMember());
            args.putString("org_name", interactor.getOrgName());
            // The list receives the user's org membership and org name from MyProfileInteractor,
            // plus a lazy-load flag.
            args.putBoolean("intent_boolean_lazyLoad", true);
            
            contactsFragment = new EmbedContactsFragment();
            contactsFragment.setArguments(args);
            super.push(contactsFragment, "contacts");
        }

        // The host listens to its children here only in two-pane mode. Fragments found by tag or
        // in the right pane may be new instances created by the fragment manager, which lose
        // listeners set through setters, so each is wired to this host again.
        if (AndroidUtils.isTwoPaneMode(getContext())) {
            contactsFragment.setOnContactsListener(this);

            TeamsFragment teamsFragment = (TeamsFragment) FragmentUtil.findFragmentByTag(getChildFragmentManager(), "teams");
            if (teamsFragment != null) {
                teamsFragment.setOnTeamsListener(this);
                teamsFragment.setOnTeamItemListener(this);
            }

            BizDirectoryFragment bizDirectoryFragment = (BizDirectoryFragment) FragmentUtil.findFragmentByTag(getChildFragmentManager(), "biz");
            if (bizDirectoryFragment != null) {
                bizDirectoryFragment.setOnBizDirectoryListener(this);
            }

            Fragment f = FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.right_layout);
            if (f instanceof EmbedTeamProfileFragment) {
                ((EmbedTeamProfileFragment) f).setOnTeamProfileListener(this);
            } else if (f instanceof BizDirectoryFragment) {
                ((BizDirectoryFragment) f).setOnBizDirectoryListener(this);
            }
        }

    }

    @Override
    public void navigateToTeams(Bundle args) {
        // Teams always report back here; item clicks are routed here only in two-pane mode, where
        // profiles open in the right pane.
        TeamsFragment teamsFragment = (TeamsFragment) Fragment.instantiate(getContext(), TeamsFragment.class.getName(), args);
        teamsFragment.setOnTeamsListener(this);
        if (AndroidUtils.isTwoPaneMode(getContext())) {
            teamsFragment.setOnTeamItemListener(this);
        }
        super.push(teamsFragment, "teams");
    }

    @Override
    public void navigateToMobile(Bundle args) {
        // Mobile contacts are pushed without any listener from this host.
        LocalContactsFragment localContactsFragment = (LocalContactsFragment) Fragment.instantiate(getContext(), LocalContactsFragment.class.getName(), args);
        super.push(localContactsFragment, "mobile");
    }

    @Override
    public void navigateToBizView(Bundle args) {
        BizDirectoryFragment bizDirectoryFragment = (BizDirectoryFragment) Fragment.instantiate(getContext(), BizDirectoryFragment.class.getName(), args);
        bizDirectoryFragment.setOnBizDirectoryListener(this);
        super.push(bizDirectoryFragment, "biz");
    }

    @Override
    public void showContactProfile(Bundle args) {
        // The right bar is configured from the new profile before it replaces the right pane's
        // content under the "profile" tag.
        EmbedContactProfileFragment contactProfileFragment = (EmbedContactProfileFragment) Fragment.instantiate(getContext(), EmbedContactProfileFragment.class.getName(), args);
        applyFragmentConfiguration(contactProfileFragment);
        super.replace(contactProfileFragment, "profile", R.id.right_layout);
    }

    @Override
    public void showBizContactProfile(Bundle args) {
        // Business contacts use the same profile fragment and right-pane placement as regular
        // contacts.
        EmbedContactProfileFragment contactProfileFragment = (EmbedContactProfileFragment) Fragment.instantiate(getContext(), EmbedContactProfileFragment.class.getName(), args);
        applyFragmentConfiguration(contactProfileFragment);
        super.replace(contactProfileFragment, "profile", R.id.right_layout);
    }

    @Override
    public void showTeamProfile(Bundle args) {
        EmbedTeamProfileFragment teamProfileFragment = (EmbedTeamProfileFragment) Fragment.instantiate(getContext(), EmbedTeamProfileFragment.class.getName(), args);
        // Team profiles are the only right-pane fragments given a listener back to this host.
        teamProfileFragment.setOnTeamProfileListener(this);
        applyFragmentConfiguration(teamProfileFragment);
        super.replace(teamProfileFragment, "profile", R.id.right_layout);
    }

    @Override
    public void showTeamMemberProfile(Bundle args) {
        EmbedTeamMemberProfileFragment teamMemberProfileFragment = (EmbedTeamMemberProfileFragment) Fragment.instantiate(getContext(), EmbedTeamMemberProfileFragment.class.getName(), args);
        applyFragmentConfiguration(teamMemberProfileFragment);
        super.replace(teamMemberProfileFragment, "profile", R.id.right_layout);
    }

    /**
     * Closes the right pane only when a deleted contact is the entity it shows, meaning both
     * object id and item id equal those of the pane's "vo" argument. A pane with object id "o1"
     * and item id "c7" is removed when the list holds a contact with exactly those ids, and the
     * loop stops at the first match. A null list, an empty pane or a pane without "vo" changes
     * nothing.
     */
    @Override
    public void onContactsDeleted(List<UserContact> contacts) {
        if (contacts != null) {
            Fragment fragment = getChildFragmentManager().findFragmentById(R.id.right_layout);
            if (fragment == null) return;
            Bundle arguments = fragment.getArguments();
            EntityVO entityVO = null;
            if (arguments != null) {
                entityVO = Parcels.unwrap(arguments.getParcelable("vo"));
            }
            for (UserContact c : contacts) {
                if (c != null && entityVO != null && TextUtils.equals(c.getObjectId(), entityVO.getObjectId())
                        && TextUtils.equals(c.getId(), entityVO.getItemId())) {
                    removeRightFragment();
                    break;
                }
            }
        }
    }

    /**
     * Same matching as for contacts, using the team's object id and id against the pane's "vo"
     * argument.
     */
    @Override
    public void onTeamsDeleted(List<UserTeam> teams) {
        if (teams != null) {
            Fragment fragment = getChildFragmentManager().findFragmentById(R.id.right_layout);
            if (fragment == null) return;
            Bundle arguments = fragment.getArguments();
            EntityVO entityVO = null;
            if (arguments != null) {
                entityVO = Parcels.unwrap(arguments.getParcelable("vo"));
            }
            for (UserTeam t : teams) {
                if (t != null && entityVO != null && TextUtils.equals(t.getObjectId(), entityVO.getObjectId())
                        && TextUtils.equals(t.getId(), entityVO.getItemId())) {
                    removeRightFragment();
                    break;
                }
            }
        }
    }

    /**
     * Pops the top child of the stack.
     */
    @Override
    public void onBack() {
        super.pop();
    }

    /**
     * A null fragment resets the bar to an empty title with both buttons hidden. Otherwise a
     * fragment implementing View.OnClickListener becomes the bar's click listener, and one
     * implementing SimpleBarConfigurationFactory supplies a configuration requested with rootView
     * true; a fragment implementing neither leaves the bar as it was.
     */
    private void applyFragmentConfiguration(Fragment fragment) {
        if (fragment == null) {
            if (rightActionBar != null) {
                rightActionBar.setTitle("");
                rightActionBar.hideLeftButton();
                rightActionBar.hideRightButton();
            }
        } else {
            if (rightActionBar != null && fragment instanceof View.OnClickListener) {
                rightActionBar.setOnClickListener((View.OnClickListener) fragment);
            }
            if (fragment instanceof SimpleBarConfigurationFactory) {
                SimpleBarConfiguration c = ((SimpleBarConfigurationFactory) fragment).getBarConfiguration(true);
                if (c != null && rightActionBar != null) {
                    rightActionBar.setActionBarConfiguration(c);
                }
            }
        }
    }

    // Removes the right pane fragment on the next loop and resets the right action bar.
    private void removeRightFragment() {
        // Posting defers the fragment change until the current delete callback has returned,
        // instead of changing fragments while a child is still reporting. The bar reset runs after
        // the removal so it matches the now empty pane.
        handler.post(new Runnable() {
            @Override
            public void run() {
                FragmentUtil.removeFragmentById(getChildFragmentManager(), R.id.right_layout);
                applyFragmentConfiguration(null);
            }
        });
    }
}
