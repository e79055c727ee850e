/*
 * Shows the user's teams in a list with an add-team header row and a search box, fed by a
 * TeamsPresenter through the TeamsView callbacks. The invite_type argument, read once in onCreate,
 * chooses the mode. At zero, tapping a team opens its profile; any other value makes rows
 * checkable, and each toggle is reported to the presenter. The presenter is created in onCreate,
 * attached in onViewCreated after the adapter exists, and detached in onDestroyView, and the
 * adapter is released in onDestroy. Optional listeners let a host take over showing a team profile
 * and learn about deleted teams.
 */
package com.belrazo.binder.ui.teams;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.common.StackFragment;
import com.belrazo.binder.ui.invitation.InviteMembersFragment;
import com.belrazo.binder.ui.teams.profile.TeamProfileFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.ClearableEditText;

import java.util.List;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TeamsFragment extends MXListFragment implements View.OnClickListener, AdapterView.OnItemClickListener, SimpleBarConfigurationFactory, TeamListAdapter.OnAvatarsClickListener, TeamsView {
    private static Logger logger = LoggerFactory.getLogger(TeamsFragment.class);
    private TeamListAdapter listAdapter;
    private TeamsPresenter presenter;
    private OnTeamsListener teamsListener;
    private OnTeamItemListener teamItemListener;
    /**
     * Read once from the arguments; 0, which is also the value when none are given, means browse
     * mode.
     */
    private int inviteType;

    public void setOnTeamsListener(OnTeamsListener listener) {
        this.teamsListener = listener;
    }

    public void setOnTeamItemListener(OnTeamItemListener listener) {
        this.teamItemListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inviteType = readInviteType();
        presenter = new TeamsPresenterImpl();
        // initialize gets null; the view is attached later, in onViewCreated.
        presenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_team_list, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The add-team row is a list header, so list positions run one ahead of adapter indexes.
        View addTeamView = inflater.inflate(R.layout.row_add_team, null);
        addTeamView.setOnClickListener(this);
        getListView().addHeaderView(addTeamView);

        listAdapter = new TeamListAdapter(getActivity());
        listAdapter.setOnAvatarsClickListener(this);
        // Rows are checkable only in invite mode.
        listAdapter.setItemSelectable(isInviteMode());
        getListView().setAdapter(listAdapter);
        getListView().setOnItemClickListener(this);

        ClearableEditText searchView = (ClearableEditText) view.findViewById(R.id.search_query);
        searchView.setOnEventListener(new ClearableEditText.OnEventListener() {
            @Override
            public void onTextCleared() {

            }

            @Override
            public void onTextChanged(String newText) {
                if (listAdapter != null) {
                    // Each change stores the new text and reruns the filter, which reads that
                    // stored text through isMatched.
                    listAdapter.setFilterString(newText);
                    listAdapter.filter();
                }
            }
        });

        if (presenter != null) {
            // Attaching only after the adapter exists matters because setListItems uses
            // listAdapter without a null check.
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onDestroyView() {
        // The presenter is detached with the view, while the fragment and presenter last until
        // onDestroy.
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (listAdapter != null) {
            // Releases images registered by the adapter's rows before the adapter is dropped.
            ImageRecycler.recycleAdapterView(listAdapter);
            listAdapter = null;
        }
        super.onDestroy();
    }

    @Override
    public void setListItems(List<UserTeam> userTeams) {
        if (userTeams != null) {
            // Notifications are paused during the bulk add, so the list refreshes once after
            // sorting.
            listAdapter.setNotifyOnChange(false);
            for (UserTeam team : userTeams) {
                // For invite types 3, 5, 7 and 8, teams of type ORG are left out, and any other
                // type lists every team. Duplicates are dropped by the adapter's add.
                if ((inviteType == 3
                        || inviteType == 5
                        || inviteType == 7
                        || inviteType == 8)) {
                    if (team.getType() != Constants.UserGroupType.ORG) {
                        listAdapter.add(ContactInfo.wrap(team));
                    }
                } else {
                    listAdapter.add(ContactInfo.wrap(team));
                }
            }
            listAdapter.sort();
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyItemsAdded(List<UserTeam> items) {
        if (items != null && !items.isEmpty() && listAdapter != null) {
            listAdapter.setNotifyOnChange(false);
            for (UserTeam team : items) {
                listAdapter.add(ContactInfo.wrap(team));
            }
            listAdapter.sort();
            // A set search string is applied again to the enlarged list.
            if (!TextUtils.isEmpty(listAdapter.getFilterString())) {
                listAdapter.filter();
            }
            listAdapter.notifyDataSetChanged();
            UserTeam firstTeam = items.get(0);
            int position = listAdapter.getPosition(firstTeam);
            // Scrolls to the first added team. Adding one skips past the header row, so adapter
            // index 4 is list row 5. For the last item, the code falls back to the plain index.
            if (position != -1) {
                if (position + 1 < listAdapter.getCount()) {
                    getListView().smoothScrollToPosition(position + 1);
                } else {
                    getListView().smoothScrollToPosition(position);
                }
            }
        }
    }

    @Override
    public void notifyItemsUpdated(List<UserTeam> items) {
        if (items != null && !items.isEmpty() && listAdapter != null) {
            // Only redraws; the list is neither sorted nor filtered again.
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyItemsDeleted(List<UserTeam> items) {
        if (items != null && !items.isEmpty() && listAdapter != null) {
            listAdapter.setNotifyOnChange(false);
            for (UserTeam team : items) {
                listAdapter.remove(team);
            }
            listAdapter.notifyDataSetChanged();
        }
        // The listener is called outside the guard above, so it also receives null or empty lists.
        if (teamsListener != null) {
            teamsListener.onTeamsDeleted(items);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // One handler serves the header row and the action-bar buttons, told apart by view id.
        if (viewId == R.id.add_team) {
            CreateTeamFragment.show(getActivity());
        } else if (viewId == R.id.btn_left_text) {
            onBack();
        } else if (viewId == R.id.btn_right_text) {
            AndroidUtils.hideSoftKeyboard(ApplicationDelegate.getContext(), v);
            // In invite mode, Next passes this fragment's arguments to a host activity that
            // implements OnInviteListener. Any other host ignores the tap.
            if (getActivity() instanceof InviteMembersFragment.OnInviteListener) {
                ((InviteMembersFragment.OnInviteListener) getActivity()).onNextButtonClick(getArguments());
            }
        }
    }

    protected void onBack() {
        // Inside a StackFragment, the parent pops this page; otherwise the activity's fragment
        // stack is popped.
        Fragment parent = getParentFragment();
        if (parent instanceof StackFragment) {
            ((StackFragment) parent).pop();
        } else {
            UIDevice.popFragment(getActivity());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AndroidUtils.hideSoftKeyboard(getActivity(), view);
        if (listAdapter != null) {
            // Reading through the ListView's own adapter accounts for the header row. The header
            // yields no ContactInfo, so a tap on it stops here.
            Object data = parent.getAdapter().getItem(position);
            if (!(data instanceof ContactInfo)) {
                return;
            }
            ContactInfo item = (ContactInfo) data;
            if (isInviteMode()) {
                onContactSelected(item);
            } else {
                openTeamProfile((UserTeam)item.getUserObject());
            }
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Teams);
                actionbar.showDefaultBackButton(R.string.Back);
                // In invite mode the right button is left alone, because it serves as Next there.
                if (!isInviteMode()){
                    actionbar.hideRightButton();
                }
            }
        };
    }

    @Override
    public void onAvatarsClick(int position) {
        if (listAdapter != null) {
            // Here the position indexes the adapter directly, with no header offset, unlike
            // onItemClick.
            Object data = listAdapter.getItem(position);
            if (!(data instanceof ContactInfo)) {
                return;
            }
            ContactInfo item = (ContactInfo) data;
            if (isInviteMode()) {
                onContactSelected(item);
            } else {
                openTeamProfile((UserTeam)item.getUserObject());
            }
        }
    }

    private int readInviteType() {
        // Missing arguments or a missing key give 0, which means browse mode.
        return (getArguments() != null) ? getArguments().getInt("invite_type", 0) : 0;
    }

    private void openTeamProfile(UserTeam team) {
        final EntityVO value = new EntityVO();
        value.setObjectId(team.getObjectId());
        value.setItemId(team.getId());

        Bundle args = new Bundle();
        // EntityVO is wrapped with Parceler so it can be carried in the Bundle.
        args.putParcelable("vo", Parcels.wrap(value));
        args.putBoolean("is_team_owner", team.isOwner());
        args.putString("team_name", team.getName());
        // Missing arguments or a missing key read as false.
        args.putBoolean("start_direct_message", getArguments() != null && getArguments().getBoolean("start_direct_message"));
        // A registered item listener takes over showing the profile. Otherwise the profile opens
        // in the stack activity under the tag team_profile_fragment.
        if (teamItemListener != null) {
            teamItemListener.showTeamProfile(args);
        } else {
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), TeamProfileFragment.class.getName(), args, "team_profile_fragment", false);
        }
    }

    private void onContactSelected(ContactInfo<?> item) {
        // The check state is flipped first, and the presenter is then told based on the new state.
        // For example, an unchecked team becomes checked and notifyInviteeAdded runs.
        toggleChecked(item);

        if (presenter != null) {
            boolean checked = item.isChecked();
            if (checked) {
                presenter.notifyInviteeAdded(item);
            } else {
                presenter.notifyInviteeRemoved(item);
            }
        }
    }

    private void toggleChecked(ContactInfo<?> child) {
        if (listAdapter == null || child == null) {
            return;
        }

        boolean checked = child.isChecked();
        child.setChecked(!checked);

        // The redraw shows the new checkbox state, since bindView reads isChecked.
        listAdapter.notifyDataSetChanged();
    }

    private boolean isInviteMode() {
        return inviteType != 0;
    }

    @Override
    public void onInviteeStateChanged(ContactInfo contact) {
        // Checkboxes appear only in invite mode, so a redraw is needed only then.
        if (0 != inviteType && listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    public interface OnTeamsListener {
        void onTeamsDeleted(List<UserTeam> items);
    }

    public interface OnTeamItemListener {
        void showTeamProfile(Bundle args);
    }
}
