/*
 * Shows a team's members in a searchable list and lets the user rename, delete or leave the team,
 * promote or remove members, invite people, and open a member's profile or a direct chat. The
 * fragment is a passive view. It builds TeamProfilePresenterImpl in onCreate from the EntityVO
 * under the "vo" argument, attaches itself in onViewCreated once the adapter exists, and forwards
 * resume, view destruction and onDestroy cleanup. The presenter reports back through the
 * TeamProfileView callbacks, which fill the adapter, retitle the bar and raise dialogs. Dialogs
 * are told apart by their tag strings, and onClickPositive dispatches on those tags.
 */
package com.belrazo.binder.ui.teams.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.belrazo.binder.R;
import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.contacts.StartChatFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.NoSuchElementException;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance serves several roles: it is the search field's TextWatcher, the click listener for
 * the add-member header and the bar buttons, and the list's item click listener.
 */
public class TeamProfileFragment extends MXListFragment implements TextWatcher, View.OnClickListener,
        AdapterView.OnItemClickListener, SimpleBarConfigurationFactory, TeamProfileView {

    /**
     * Receives a Bundle whose "vo" entry wraps an EntityVO carrying the member's object id and
     * item id. When no listener is set, showMemberProfile opens the profile itself.
     */
    public interface OnTeamProfileListener {
        void showTeamMemberProfile(Bundle args);
    }

    public static final String ARGS_IS_TEAM_OWNER = "is_team_owner";
    /**
     * Serves both as an argument key and as the saved-state key written by onSaveInstanceState.
     */
    public static final String ARGS_READ_ONLY = "read_only";
    public static final String ARGS_TEAM_NAME = "team_name";
    public static final String TAG = "team_profile_fragment";

    private static Logger logger = LoggerFactory.getLogger(TeamProfileFragment.class);
    /**
     * Created in onViewCreated and null before then, which is why the presenter callbacks guard
     * against a null adapter.
     */
    private TeamProfileAdapter adapter;
    private TeamProfilePresenter presenter;
    private OnTeamProfileListener listener;

    /**
     * Read once in onCreate. It decides whether the popup offers rename and delete or only leave,
     * and whether any context menu items appear.
     */
    private boolean isTeamOwner;
    /**
     * Starts as the team-name argument and is replaced after a successful rename. It pre-fills the
     * rename dialog, and the leave confirmation is skipped entirely while it is empty.
     */
    private String teamName;
    /**
     * Stays null until the bar configuration's configure runs; until then updateActionBar does
     * nothing.
     */
    protected ActionBarView mActionBar;
    protected boolean mIsReadOnly;


    public void setOnTeamProfileListener(final OnTeamProfileListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTeamOwner = isTeamOwnerArgument();
        teamName = getTeamNameArgument();

        presenter = new TeamProfilePresenterImpl();
        // Unlike the other argument helpers, this reads the arguments without a null check, so the
        // fragment must be created with arguments holding a "vo" parcelable.
        EntityVO data = Parcels.unwrap(getArguments().getParcelable("vo"));
        // The presenter is initialized before any view exists; it only gets the view later, in
        // onViewCreated.
        presenter.initialize(data);

        // On recreation, the flag saved in onSaveInstanceState is used instead of the argument.
        if (savedInstanceState == null) {
            mIsReadOnly = isReadOnlyArgument();
        } else {
            mIsReadOnly = savedInstanceState.getBoolean(ARGS_READ_ONLY, false);
        }
    }

    private boolean isReadOnlyArgument() {
        Bundle arg = getArguments();
        return arg != null ? arg.getBoolean(ARGS_READ_ONLY, false) : false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(ARGS_READ_ONLY, mIsReadOnly);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.cleanup();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_team_details, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every change to this field runs onTextChanged, which refilters the adapter.
        EditText etSearch = (EditText) view.findViewById(R.id.search_query);
        etSearch.addTextChangedListener(this);
        // The add-member header exists only in editable mode. It is added before setAdapter, which
        // older ListView versions require, and it shifts list positions by one.
        if (!mIsReadOnly) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View addTeamMemberView = inflater.inflate(R.layout.row_add_team_member, null);
            addTeamMemberView.setOnClickListener(this);
            getListView().addHeaderView(addTeamMemberView);
        }
        adapter = new TeamProfileAdapter(getActivity());
        getListView().setAdapter(adapter);
        getListView().setOnItemClickListener(this);
        getListView().setOnCreateContextMenuListener(contextMenuListener);
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

        });
        // The presenter attaches only after the adapter and listeners are in place, so callbacks
        // such as setListItems always find an adapter.
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onResume() {
        if (presenter != null) {
            presenter.onViewResume();
        }
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void setListItems(List<TeamMember> items) {
        // A null list leaves the current contents untouched. Auto-notify is switched off so the
        // add and the sort reach the list as one notifyDataSetChanged. The search filter is not
        // reapplied here.
        if (items != null) {
            adapter.clear();
            adapter.setNotifyOnChange(false);
            adapter.addAll(items);
            adapter.sort();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateActionBar(UserTeam team) {
        if (mActionBar != null) {
            mActionBar.setTitle(team.getName());
            mActionBar.showDefaultBackButton(R.string.Back);
            // The image button appears only for groups of type TEAM and only when editable.
            // onClick maps the right-button ids to the popup menu.
            if (team.getType() == Constants.UserGroupType.TEAM && !mIsReadOnly) {
                mActionBar.showRightButtonAsImage(R.drawable.file_action);
            } else {
                mActionBar.hideRightButton();
            }
        }
    }

    @Override
    public void onChangeTeamNameSuccess(UserTeam team) {
        // Keeps the new name so a later rename dialog or leave confirmation shows it.
        teamName = team.getName();
        updateActionBar(team);
    }

    @Override
    public void onChangeTeamNameFailed(int errorCode) {
    }

    @Override
    public void showTeamNotEmptyError() {
        // No listener is passed for the OK button, so dismissing it starts no action.
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(R.string.Team_has_other_members);
        builder.setPositiveButton(R.string.OK);
        super.showDialog(builder.create(), "team_not_empty_dialog");
    }

    @Override
    public void showDeleteTeamConfirm(UserTeam team) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        // The message is built by concatenation: if the resource text is T and the team is "Ops",
        // it reads "T:Ops?". Passing this as the listener makes a confirm reach onClickPositive
        // under the tag "delete_team_confirm_dialog", which calls deleteTeamConfirmed.
        builder.setMessage(getString(R.string.Delete_this_team) + ":" + team.getName() + "?");
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel);
        super.showDialog(builder.create(), "delete_team_confirm_dialog");
    }

    @Override
    public void onDeleteTeamSuccess() {
        closeProfile();
    }

    @Override
    public void onDeleteTeamFailed(int errorCode) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(R.string.Failure);
        builder.setPositiveButton(R.string.OK);
        // Shown with a null tag and no listener, so onClickPositive matches none of its tags for
        // this dialog.
        super.showDialog(builder.create(), null);
    }

    @Override
    public void onLeaveTeamSuccess() {
        closeProfile();
    }

    @Override
    public void onLeaveTeamFailed(int code) {

    }

    @Override
    public void notifyItemsAdded(List<TeamMember> items) {
        if (items != null && adapter != null) {
            // New members are appended to the existing entries rather than replacing them, and
            // then the whole list is re-sorted.
            adapter.setNotifyOnChange(false);
            adapter.addAll(items);
            adapter.sort();
            adapter.notifyDataSetChanged();
            // While a search string is active, the filter is rerun so the new members are matched
            // against it. Otherwise a plain notify refreshes the list.
            if (!TextUtils.isEmpty(adapter.getFilterString())) {
                adapter.filter();
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void notifyItemsUpdated(List<TeamMember> items) {
        // The list is only checked for null; its elements are not used. The entries the adapter
        // already holds are re-sorted, and the filter is rerun when a search string is active.
        if (items != null && adapter != null) {
            adapter.setNotifyOnChange(false);
            adapter.sort();
            adapter.notifyDataSetChanged();
            if (!TextUtils.isEmpty(adapter.getFilterString())) {
                adapter.filter();
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void notifyItemsDeleted(List<TeamMember> items) {
        // Each member is removed individually, then the rest are re-sorted. The search filter is
        // not rerun after the removal.
        if (items != null && adapter != null) {
            adapter.setNotifyOnChange(false);
            for (TeamMember item : items) {
                adapter.remove(item);
            }
            adapter.sort();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        // isRootView is ignored. The returned configuration only captures the bar so later
        // updateActionBar calls can change it.
        return new SimpleBarConfiguration() {

            @Override
            public void configure(ActionBarView actionbar) {
                mActionBar = actionbar;
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In read-only mode, row clicks do nothing at all.
        if (!mIsReadOnly) {
            AndroidUtils.hideSoftKeyboard(getActivity(), view);
            if (adapter != null) {
                // The item is read through parent's adapter, which counts the header row, so
                // positions line up. The instanceof check drops the header row and anything else
                // that is not a member.
                Object data = parent.getAdapter().getItem(position);
                if (data instanceof TeamMember) {
                    TeamMember member = (TeamMember) data;
                    // The user's own row never opens a profile or a chat.
                    if (member != null && !member.isMyself()) {
                        // The "start_direct_message" argument decides whether a tap starts a chat
                        // or opens the member's profile.
                        if (isStartDirectMessageArgument()) {
                            startDirectChat(member);
                        } else {
                            showMemberProfile(member);
                        }
                    }
                }
            }
        }
    }

    private void showMemberProfile(TeamMember member) {
        if (member != null) {
            Bundle args = new Bundle();
            EntityVO value = new EntityVO();
            value.setObjectId(member.getObjectId());
            value.setItemId(member.getId());
            // Uses the same "vo" key that onCreate unwraps, so the target screen can read the
            // member the same way.
            args.putParcelable("vo", Parcels.wrap(value));
            // An attached listener takes precedence. Without one, the profile opens through the
            // adaptive UI under the tag "member_profile_fragment".
            if (listener != null) {
                listener.showTeamMemberProfile(args);
            } else {
                UIDevice.showAdaptiveUI(
                        getActivity(),
                        Navigator.getActivity(Navigator.STACK_ACTIVITY),
                        TeamMemberProfileFragment.class.getName(),
                        args,
                        "member_profile_fragment");
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (adapter != null) {
            // Each keystroke stores the full current text and refilters, including when the text
            // becomes empty.
            adapter.setFilterString(s.toString());
            adapter.filter();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        // The add-member header and the bar buttons share this listener and are told apart only by
        // view id.
        switch (v.getId()) {
            case R.id.btn_left_text:
                closeProfile();
                break;
            case R.id.btn_right_image:
            case R.id.btn_right_text:
                showPopupMenu(v);
                break;
            case R.id.add_team_member:
                inviteTeamMember();
                break;
            default:
                break;
        }
    }

    private void inviteTeamMember() {
        Bundle args = new Bundle();
        args.putInt("invite_type", 14);
        UIDevice.showAdaptiveUI(
                getActivity(),
                Navigator.getActivity(Navigator.INVITE_ACTIVITY),
                null,
                args,
                true);
    }

    private void showPopupMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        // The menu contents depend on isTeamOwner; see populatePopupMenu.
        populatePopupMenu(popupMenu.getMenu());
        // right-aligns the popup on tablets via reflection
        if (AndroidUtils.isTablet(getActivity())) {
            try {
                // Reads the platform's non-public field "mPopup" and calls its setGravity(int). If
                // any lookup or call listed below fails, the trace is printed and the popup keeps
                // its default placement.
                Field fMenuHelper = PopupMenu.class.getDeclaredField("mPopup");
                fMenuHelper.setAccessible(true);
                Object menuHelper = fMenuHelper.get(popupMenu);
                Class[] argTypes = new Class[] {int.class};
                menuHelper.getClass().getDeclaredMethod("setGravity", argTypes)
                        .invoke(menuHelper, Gravity.RIGHT);
            } catch (NoSuchElementException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Item ids are the string resource ids that populatePopupMenu used, so they are
                // compared against those resources.
                int id = menuItem.getItemId();
                if (id == R.string.Change_team_name) {
                    showChangeNameDialog();
                } else if (R.string.Delete_this_team == id) {
                    deleteTeam();
                } else if (R.string.Leave_this_team == id) {
                    showLeaveTeamDialog();
                }
                return false;
            }
        });
        popupMenu.show();
    }

    View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // Items appear only when editable and when the user owns the team; otherwise the menu
            // is left empty.
            if (!mIsReadOnly) {
                if (isTeamOwner) {
                    // The position comes from the list, so it counts the header just as
                    // getItemAtPosition does.
                    TeamMember member = (TeamMember) getListView().getItemAtPosition(
                            ((AdapterView.AdapterContextMenuInfo) menuInfo).position);
                    // Set As Team Owner is offered for every member, the user's own row included.
                    menu.add(MENU_GROUP_TEAM_OWNWER, R.string.Set_As_Team_Owner, 0,
                            getString(R.string.Set_As_Team_Owner));
                    // Delete is offered only for other members who are not owners.
                    if (!member.isMyself() && !member.isOwner()) {
                        menu.add(MENU_GROUP_TEAM_OWNWER, R.string.Delete, 0,
                                getString(R.string.Delete));
                    }
                }
            }
        }
    };

    /**
     * Marks the items this fragment adds, so onContextItemSelected handles only its own group.
     */
    private static final int MENU_GROUP_TEAM_OWNWER = 9;

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == MENU_GROUP_TEAM_OWNWER) {
            int itemId = item.getItemId();
            if (itemId == R.string.Set_As_Team_Owner) {
                setOwnerFromMenu(item);
            } else if (itemId == R.string.Delete) {
                removeMemberFromMenu(item);
            }
        }
        // The superclass is called for every item, including the ones handled here.
        return super.onContextItemSelected(item);
    }

    @Override
    public View getView(AlertDialogFragment dialog) {
        View view;

        String tag = dialog.getTag();
        // showChangeNameDialog registers this fragment as the view provider, so the rename dialog
        // gets a custom EditText here.
        if ("change_name_dialog".equals(tag)) {
            LayoutInflater inflater = ApplicationDelegate.getLayoutInflater();
            EditText text = (EditText) inflater.inflate(R.layout.dialog_custom_view_edittext,
                    null);
            view = text;
            if (!TextUtils.isEmpty(teamName)) {
                text.setText(teamName);
                // Selecting the pre-filled name lets typing replace it in one step.
                text.selectAll();
            }
        } else {
            view = super.getView(dialog);
        }
        return view;
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if ("change_name_dialog".equals(tag)) {
            // The inflated layout's EditText is expected to carry the id edit_text.
            EditText etName = (EditText) dialog.getDialog().findViewById(R.id.edit_text);
            String newName = etName.getText().toString();
            // A blank name is ignored, and the dialog still closes.
            if (!TextUtils.isEmpty(newName) && presenter != null) {
                presenter.changeTeamName(newName);
            }
        } else if ("delete_team_confirm_dialog".equals(tag)) {
            if (presenter != null) {
                presenter.deleteTeamConfirmed();
            }
        } else if ("leave_team_confirm_dialog".equals(tag)) {
            if (presenter != null) {
                presenter.leaveTeam();
            }
        }
    }

    private void removeMemberFromMenu(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        // The position is resolved the same way as when the menu was built, so it maps to the same
        // member.
        TeamMember member = (TeamMember) getListView().getItemAtPosition(menuInfo.position);
        removeMember(member);
    }

    private void removeMember(TeamMember member) {
        if (presenter != null) {
            presenter.removeMember(member);
        }
    }

    private void setOwnerFromMenu(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        TeamMember member = (TeamMember) getListView().getItemAtPosition(menuInfo.position);
        setAsOwner(member);
    }

    private void setAsOwner(TeamMember member) {
        if (presenter != null) {
            presenter.setAsTeamOwner(member);
        }
    }

    private boolean isTeamOwnerArgument() {
        Bundle arg = getArguments();
        return arg != null ? arg.getBoolean(ARGS_IS_TEAM_OWNER, false) : false;
    }

    private String getTeamNameArgument() {
        Bundle arg = getArguments();
        // Can return null; then the rename dialog opens empty and the leave confirmation is never
        // shown.
        return arg != null ? arg.getString(ARGS_TEAM_NAME) : null;
    }

    private void showChangeNameDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setInverseBackgroundForced(false);
        builder.setView(this);
        builder.setTitle(R.string.Change_team_name);
        builder.setPositiveButton(R.string.Rename, this);
        builder.setNegativeButton(R.string.Cancel);
        super.showDialog(builder.create(), "change_name_dialog");

    }

    private void deleteTeam() {
        if (presenter != null) {
            presenter.deleteTeam();
        }
    }

    private void populatePopupMenu(Menu menu) {
        // Owners get rename and delete; everyone else gets leave. Each item's id is its title
        // resource, which onMenuItemClick relies on.
        if (isTeamOwner) {
            menu.add(Menu.NONE, R.string.Change_team_name, 0, R.string.Change_team_name);
            menu.add(Menu.NONE, R.string.Delete_this_team, 0, R.string.Delete_this_team);
        } else {
            menu.add(Menu.NONE, R.string.Leave_this_team, 0, R.string.Leave_this_team);
        }
    }

    private void showLeaveTeamDialog() {
        // With no known team name, tapping leave shows nothing and calls no presenter method.
        if (!TextUtils.isEmpty(teamName)) {
            String message = getString(R.string.Leave_this_team) + ":" + teamName + "?";
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            builder.setMessage(message);
            builder.setPositiveButton(R.string.Leave, this);
            builder.setNegativeButton(R.string.Cancel);
            super.showDialog(builder.create(), "leave_team_confirm_dialog");
        }
    }

    private void closeProfile() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    private boolean isStartDirectMessageArgument() {
        // A missing argument or key counts as false, so taps open the profile instead.
        return getArguments() != null ? getArguments().getBoolean("start_direct_message",
                false) : false;
    }

    private void startDirectChat(TeamMember member) {
        if (member != null) {
            Bundle args = new Bundle();
            EntityVO value = new EntityVO();
            value.setObjectId(member.getObjectId());
            value.setItemId(member.getId());
            args.putParcelable("vo", Parcels.wrap(value));
            // Builds the same "vo" bundle shape as showMemberProfile and pushes StartChatFragment
            // under the tag "start_chat_fragment".
            UIDevice.pushFragment(getActivity(), StartChatFragment.class, args, false,
                    "start_chat_fragment");
        }
    }

}
