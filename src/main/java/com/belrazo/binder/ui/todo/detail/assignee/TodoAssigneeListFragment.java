/*
 * Shows the people a to-do can be assigned to and hands the chosen one to the presenter. In
 * onCreate, a team id argument switches on team mode, which lists only that team's members and
 * looks up the team's own binder entry. Without one, the list shows every binder member under a
 * leading "No one" row. The presenter loads users once the view exists and pushes them through
 * showUsers into the adapter, which sorts teams first. Tapping a team that has members pushes a
 * new instance of this fragment for that team; other choices call assignTo and close the screen,
 * except for viewers.
 */
package com.belrazo.binder.ui.todo.detail.assignee;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.todo.detail.TodoDetailSubListFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TodoAssigneeListFragment extends TodoDetailSubListFragment<TodoAssigneeListPresenter> implements View.OnClickListener, SimpleBarConfigurationFactory, TodoAssigneeListView {

    /**
     * Row type indices must run from 0 to getViewTypeCount() minus one; these two values fill that
     * range, so ListView recycles the "No one" row and user rows separately.
     */
    private static int VIEW_TYPE_NO_ONE = 0;

    private static int VIEW_TYPE_USER = 1;

    private UserListAdapter adapter;

    private String teamId = null;

    /**
     * Set in onCreate when a team id is passed; it removes the "No one" row and the one-position
     * shift that row causes in the adapter.
     */
    private boolean teamMode = false;

    /**
     * The binder's entry for the team being browsed; in team mode its access type, not the listed
     * member's, decides viewer status. Stays null when no entry matches, and isViewer(null) is
     * false, so those members count as assignable.
     */
    private BinderMember teamMember = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing or empty argument leaves the fragment in whole-binder mode.
        teamId = getArguments().getString("com.belrazo.binder.todo_assignee_team", null);
        if (!TextUtils.isEmpty(teamId)) {
            teamMode = true;
            // The loop has no break, so if several team entries carried the same id, the last one
            // would be kept.
            for (BinderMember member : mBinderObject.getMembers()) {
                if (member.isTeam() && member.getId().equals(teamId)) {
                    teamMember = member;
                }
            }
        }
        // The presenter cannot push a list before onViewCreate attaches the view, and teamId is
        // set before that, so every list shown is already filtered.
        mPresenter = new TodoAssigneeListPresenterImpl();
        mPresenter.initialize(mBinderObject);
        mPresenter.setTeamId(teamId);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_assignee_list, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstance) {
        super.onViewCreated(v, savedInstance);
        // The adapter must exist before onViewCreate, because the presenter loads users and calls
        // showUsers from inside it.
        adapter = new UserListAdapter();
        getListView().setAdapter(adapter);
        mPresenter.onViewCreate(this);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                // A team id means this screen was pushed from the main list, so it offers Back,
                // which onClick handles by popping, as well as Close.
                if (!TextUtils.isEmpty(teamId)) {
                    actionbar.showDefaultBackButton(R.string.Back);
                    actionbar.showRightButtonAsNormal(R.string.Close);
                } else {
                    actionbar.hideLeftButton();
                    actionbar.showRightButtonAsNormal(R.string.Close);
                }
                actionbar.setTitle(R.string.Assign_to);
            }
        };
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // For the "No one" row getItem returns null, so position 0 outside team mode passes a null
        // user to assignTo.
        UserObject userObject = (UserObject) l.getAdapter().getItem(position);
        if (position == 0 && !teamMode) {
            mPresenter.assignTo(mBinderTodo, userObject);
            closeAdaptiveUI();
        } else if (isTeamUser((UserObject) l.getAdapter().getItem(position))) {
            UserTeam team = ((BinderMember) userObject).getTeam();
            if (team == null) {
                mPresenter.assignTo(mBinderTodo, userObject);
                closeAdaptiveUI();
            } else if (team.getMemberCount() == 0) {
                if (!isViewer((BinderMember) userObject)) {
                    mPresenter.assignTo(mBinderTodo, userObject);
                    closeAdaptiveUI();
                }
            } else {
                // Copying the current arguments carries them all to the new instance, which
                // differs only in the team key and so opens in team mode.
                Bundle arg = new Bundle(getArguments());
                arg.putString("com.belrazo.binder.todo_assignee_team", team.getId());
                UIDevice.pushFragment(getActivity(), new TodoAssigneeListFragment(), arg, true);
            }
        } else {
            // Viewers (or members of a viewer team) can't be assigned
            if (teamMode) {
                // Rows in team mode are TeamMember objects, so viewer status comes from the team's
                // binder entry instead.
                if (isViewer(teamMember)) {
                    return;
                }
            } else if (isViewer((BinderMember) userObject)) {
                return;
            }

            mPresenter.assignTo(mBinderTodo, userObject);
            closeAdaptiveUI();
        }
    }

    private void closeAdaptiveUI() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.btn_right_text) {
            closeAdaptiveUI();
        } else if (id == R.id.btn_left_text) {
            UIDevice.popFragment(getActivity());
        }
    }

    @Override
    public void showUsers(List<UserObject> users) {
        // The list is replaced rather than merged, so each presenter reload shows the current
        // members; notifyDataSetChanged also sorts them.
        adapter.clear();
        adapter.addUsers(users);
        adapter.notifyDataSetChanged();
    }

    private boolean isTeamUser(UserObject userObject) {
        return userObject instanceof BinderMember && ((BinderMember) userObject).isTeam();
    }

    private boolean isGroupMember(UserObject userObject) {
        return userObject instanceof BizGroupMember || userObject instanceof TeamMember;
    }

    /**
     * Only the BOARD_READ access type marks a viewer; null counts as not a viewer.
     */
    private boolean isViewer(BinderMember boardUser) {
        return boardUser != null && boardUser.getAccessType() == Constants.BinderAccessType.BOARD_READ;
    }

    private class UserListAdapter extends BaseAdapter {
        private List<UserObject> users = new ArrayList<UserObject>();

        public void clear() {
            users.clear();
        }

        public void addUsers(List<UserObject> members) {
            users.addAll(members);
        }

        @Override
        public int getCount() {
            // Outside team mode, one extra row at position 0 is the "No one" choice, so 3 users
            // give 4 rows.
            return teamMode ?  users.size() : users.size() + 1;
        }

        @Override
        public Object getItem(int i) {
            // Outside team mode, position 0 maps to no user and returns null, and other positions
            // shift back by one, e.g. position 2 returns users.get(1).
            Object o = null;
            if (users != null) {
                if (teamMode) {
                    o = users.get(i);
                } else {
                    if (i != 0) {
                        o = users.get(i - 1);
                    }
                }

            }
            return o;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0 && !teamMode) {
                return VIEW_TYPE_NO_ONE;
            }
            return VIEW_TYPE_USER;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public long getItemId(int i) {
            // Ids are not used; clicks are resolved by position through getItem.
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {

            AssigneeViewHolder holder;

            // Both row types inflate the same layout, so any recycled view that carries a holder
            // can be rebound; views without one are inflated fresh.
            if (null == convertView || !(convertView.getTag() instanceof AssigneeViewHolder)) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.row_participant_list, null);

                holder = new AssigneeViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (AssigneeViewHolder) convertView.getTag();
            }

            if (getItemViewType(i) == VIEW_TYPE_USER) {
                UserObject userObject = (UserObject) getItem(i);
                if (isGroupMember(userObject)) {
                    // A clickable row view takes its own touches, so ListView does not deliver
                    // item clicks for it. Rows turn clickable when the person, or in team mode the
                    // team entry, is a viewer; team rows never do, so their taps always reach
                    // onListItemClick.
                    convertView.setClickable(isViewer(teamMember));
                } else if (isTeamUser(userObject)) {
                    convertView.setClickable(false);
                } else {
                    convertView.setClickable(isViewer((BinderMember) userObject));
                }
                holder.bind(userObject);
            } else {
                holder.bindNoOne();
            }

            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            // Sorting here makes every refresh put teams first; Collections.sort is stable, so
            // [Ann, Team A, Bob] becomes [Team A, Ann, Bob], and non-teams keep their relative
            // order.
            Collections.sort(users, comparator);
            super.notifyDataSetChanged();
        }

        Comparator<? super UserObject> comparator = new Comparator<UserObject>() {
            @Override
            public int compare(UserObject lhs, UserObject rhs) {
                return compareUsers(lhs, rhs);
            }

            public int compareUsers(UserObject lhs, UserObject rhs) {
                // Teams rank 0 and everyone else 1, so the result is -1, 0 or 1 and only the
                // team/non-team split affects order.
                int lhsValue = isTeamUser(lhs) ? 0 : 1;
                int rhsValue = isTeamUser(rhs) ? 0 : 1;
                return lhsValue - rhsValue;
            }
        };
    }


    private class AssigneeViewHolder {
        public MXAvatarImageView avatar;
        public TextView title;
        public TextView subtitle;

        public AssigneeViewHolder(View convertView) {
            avatar = (MXAvatarImageView) convertView.findViewById(R.id.iv_avatar);
            avatar.setBorder(1, 0xffdddddd);
            title = (TextView) convertView.findViewById(R.id.tv_title);
            subtitle = (TextView) convertView.findViewById(R.id.tv_subtitle);
            // The row's indicator icon is hidden on every assignee row.
            convertView.findViewById(R.id.iv_indicator).setVisibility(View.GONE);
        }

        public void bind(UserObject userObject) {
            String displayName = userObject.getName();
            // Team entries show the team name instead of the member name.
            if (TodoAssigneeListFragment.this.isTeamUser(userObject)) {
                displayName = ((BinderMember) userObject).getTeamName();
            }

            // This buffer holds the subtitle: a member count for teams, the email for anyone else.
            StringBuffer email = new StringBuffer(10);
            boolean isTeam = false;

            String path = userObject.getPicture();

            // Team members take the viewer label from the team entry they were listed under; their
            // own access type is not checked.
            if (TodoAssigneeListFragment.this.isGroupMember(userObject)) {
                avatar.setAvatarPicture(path, userObject.getName());
                if (isViewer(teamMember)){
                    displayName += " (" + getString(R.string.Viewer) + ")";
                }
            } else {

                if (TodoAssigneeListFragment.this.isTeamUser(userObject)) {
                    isTeam = true;
                    avatar.setAvatarPictureResource(R.drawable.contacts_cell_team);
                } else if (userObject instanceof BinderMember) {
                    avatar.setAvatarPicture(path, ContactInfo.getInitials((BinderMember) userObject));
                }
                if (userObject instanceof BinderMember && isViewer((BinderMember) userObject)) {
                    displayName += " (" + getString(R.string.Viewer) + ")";
                }
            }
            title.setText(displayName);
            if (isTeam) {
                if (userObject instanceof BinderMember) {
                    UserTeam userGroup = ((BinderMember) userObject).getTeam();
                    if (null != userGroup) {
                        // The count is passed twice, once to pick the plural form and once as the
                        // format argument, so 3 gives the plural text filled with 3.
                        email.append(ApplicationDelegate.getQuantityString(R.plurals.team_members, userGroup.getMemberCount(), userGroup.getMemberCount()));
                    }

                }
            } else {
                email.append(userObject.getEmail());
            }
            subtitle.setText(email.toString());

        }

        /**
         * Has an effect only outside team mode, where position 0 is this row.
         */
        public void bindNoOne() {
            if (!teamMode) {
                avatar.getAvatarView().setImageResource(R.drawable.todo_no_one);
                title.setText(R.string.No_one);
                subtitle.setVisibility(View.GONE);
            }
        }
    }
}
