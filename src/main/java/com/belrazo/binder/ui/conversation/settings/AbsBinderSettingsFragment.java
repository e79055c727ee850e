/*
 * Drives the binder settings screen for concrete subclasses. It reads the binder and its start
 * source from the arguments and creates a BinderSettingsPresenterImpl. In onViewCreated it passes
 * itself to that presenter, which then calls back through BinderSettingsView methods such as
 * showMemberList, updateActionBar and updateCategory. Member chips are built by a
 * MemberGroupAdapter and added by hand to a FlowLayout, all sharing one click listener. A click
 * opens either a profile or a popup menu of role actions, whose choices and the remove
 * confirmation forward to the presenter. Subclasses supply the table adapter and the invite type.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.belrazo.binder.R;
import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.adapter.MemberGroupAdapter;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.profile.BinderMemberProfileFragment;
import com.belrazo.binder.ui.teams.profile.TeamProfileFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.FlowLayout;
import com.belrazo.binder.ui.widget.ListViewLayout;
import com.belrazo.binder.ui.widget.uitableview.listener.OnCellClickListener;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;

import java.util.Iterator;
import java.util.List;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbsBinderSettingsFragment extends MvpFragment<BinderSettingsPresenter>
    implements View.OnClickListener, MXActivity.IBackStackChangedListener, SimpleBarConfigurationFactory, BinderSettingsView, OnCellClickListener {

    private static Logger logger = LoggerFactory.getLogger(AbsBinderSettingsFragment.class);

    /**
     * Captured when the bar configuration runs; until then it is null and updateActionBar does
     * nothing.
     */
    private ActionBarView actionBar;
    /**
     * Table adapter from the subclass, kept so updateCategory can set the category title on it.
     */
    private BinderInfoBaseAdapter adapter;

    /**
     * Builds arguments for opening from a timeline: source 1 under binder_option_src and a
     * UserBinderVO copy of the binder, wrapped with Parceler, under vo. These are the same keys
     * that onCreate and getBinderVOArgument read back.
     */
    public static Bundle getStartArgumentsForTimeline(UserBinder userBinder) {
        Bundle args = new Bundle();
        args.putInt("binder_option_src", 1);
        UserBinderVO vo = new UserBinderVO();
        vo.copyFrom(userBinder);
        args.putParcelable("vo", Parcels.wrap(vo));
        return args;
    }
    @Override
    public void onPause() {
       super.onPause();
    }

    /**
     * Start source from the arguments: 1 when built by getStartArgumentsForTimeline, 0 when the
     * key is absent.
     */
    protected int mStartedSource;
    /**
     * Rebuilt from the vo argument; stays null when there are no arguments or vo does not hold a
     * UserBinderVO.
     */
    protected UserBinder mUserBinder;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mStartedSource = getArguments().getInt("binder_option_src", 0);
            // The instanceof check rejects anything that is not a UserBinderVO, leaving
            // mUserBinder and mSelectCategory unset.
            final Object value = Parcels.unwrap(getArguments().getParcelable("vo"));
            if (value instanceof UserBinderVO) {
                mUserBinder = ((UserBinderVO) value).toUserBinder();
                // The selected category starts as the binder's own and is later replaced by
                // updateCategory.
                mSelectCategory = mUserBinder.getCategory();
            }

        }
        // Replaced by a fresh adapter in onViewCreated each time the view is built.
        mMembersAdapter = new MemberGroupAdapter(ApplicationDelegate.getInstance().getApplication());
        // The presenter is created here, and again in onViewCreated when the view is recreated.
        // onDestroyView sets it to null, which is why every later use checks it.
        mPresenter = new BinderSettingsPresenterImpl();
        // The presenter gets the raw VO, which is null when the fragment has no arguments.
        mPresenter.initialize(getBinderVOArgument());
    }

    protected void dismiss() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_binder_options, container, false);
        return mRootView;
    }

    protected ListViewLayout mTableView;
    protected FlowLayout mMemberGroupContainer;
    protected MemberGroupAdapter mMembersAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fresh adapter for each view, matching the new member container found on the next line.
        mMembersAdapter = new MemberGroupAdapter(ApplicationDelegate.getInstance().getApplication());
        mMemberGroupContainer = (FlowLayout) view.findViewById(R.id.member_group);
        mTableView = (ListViewLayout) view.findViewById(R.id.tableView);
        mTableView.setOnCellClickListener(this);
        if (mPresenter == null) {
            mPresenter = new BinderSettingsPresenterImpl();
            mPresenter.initialize(getBinderVOArgument());
        }
        // The subclass hook runs once per view creation, after mTableView exists, so the adapter
        // can be attached right away.
        adapter = getAdapter();
        mTableView.setAdapter(adapter);

        if (mPresenter != null) {
            // Handing the view to the presenter comes after both adapters exist, because its
            // callbacks such as showMemberList and updateCategory write into them.
            mPresenter.onViewCreate(this);
        }
        // Registered for each view and unregistered in onDestroyView, so bus events arrive only
        // while a view exists.
        BusProvider.getInstance().register(this);
    }

    /**
     * Rebuilds the member chips from scratch. It clears the adapter and unbinds the drawables of
     * the current chips, then uses member type 0 for conversations and 1 otherwise. Next it adds
     * the members and, if allowed, the invite placeholder, sorts them and lays out new views. For
     * a conversation the invite entry also needs the enable_invite_for_individual_chat flag. A
     * null list adds and lays out nothing.
     */
    @Override
    public void showMemberList(List<BinderMember> memberList, boolean inviteEnabled) {
        if (mMembersAdapter != null) {
            mMembersAdapter.clear();
            AndroidUtils.unbindDrawables(mMemberGroupContainer);

            if (mUserBinder != null && mUserBinder.isConversation()) {
                mMembersAdapter.setMemberType(0);
                inviteEnabled = inviteEnabled && Flaggr.getInstance().isEnabled(R.bool.enable_invite_for_individual_chat);
            } else {
                mMembersAdapter.setMemberType(1);
            }

            if (memberList != null) {
                mMembersAdapter.addAll(memberList);

                if (inviteEnabled) {
                    mMembersAdapter.add(MemberGroupAdapter.mock_invite);
                }

                // Sorting runs after the invite placeholder is added, so the adapter's order
                // decides where it appears among the members.
                mMembersAdapter.sort();
                layoutMemberViews();
            }
        }
    }

    @Override
    public void updateActionBar(final UserBinder userBinder) {
        if (actionBar != null) {
            actionBar.setTitle(BinderUtil.getDisplayTitle(userBinder));
            actionBar.hideLeftButton();
            actionBar.showRightButtonAsNormal(R.string.Done);
        }
    }

    @Override
    public void showBinderEmail(String email) {
        // Pushes a new email screen, passing the address under the key that BinderEmailFragment
        // reads.
        BinderEmailFragment f = new BinderEmailFragment();
        Bundle params = new Bundle();
        params.putString(BinderEmailFragment.ARG_BINDER_EMAIL, email);
        UIDevice.pushFragment(getActivity(), f, params, true);
    }

    @Override
    public void onCellClick(android.view.View view, IndexPath indexPath) {
    }

    @Override
    public void onDestroyView() {
        // Unregisters from the bus before the presenter cleanup, mirroring the registration in
        // onViewCreated.
        BusProvider.getInstance().unregister(this);
        if (mPresenter != null) {
            mPresenter.cleanup();
            mPresenter = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        // The returned configuration only records the bar instance it is given, so later presenter
        // callbacks can change its title and buttons.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                if(actionBar != actionbar) {
                    actionBar = actionbar;
                }
            }
        };
    }

    @Override
    public void onBackStackChanged() {
        if(mPresenter != null) {
            mPresenter.onBackStackChanged();
        }
    }

    /**
     * One listener shared by every member chip; addMemberView attaches it.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AbsBinderSettingsFragment.this.onItemClick(v);
        }
    };

    /**
     * Each chip carries a MemberGroupAdapter.ViewHolder tag. The invite placeholder is recognised
     * by identity with mock_invite, and any other tag that has a member goes to handleMemberClick.
     * Clicks are ignored while there is no container.
     */
    protected void onItemClick(final View view) {
        if (mMemberGroupContainer == null) {
            return;
        }
        final MemberGroupAdapter.ViewHolder holder = (MemberGroupAdapter.ViewHolder) view.getTag();
        if (holder != null) {
            if (holder.userTag == MemberGroupAdapter.mock_invite) {
                clickOnInvite();
            } else {
                if (mMembersAdapter != null) {
                    final BinderMember m = holder.userTag;
                    if (m != null) {
                        handleMemberClick(view, m);
                    }
                }
            }
        }
    }

    /**
     * A personal member opens straight to the profile when its access type is 300, when it is the
     * current user, or when the binder is not writable. Team members and every other case get the
     * popup menu. Example: a personal member of another access type opens the menu in a writable
     * binder but opens the profile in a read-only one.
     */
    private void handleMemberClick(final View view, final BinderMember m) {
        if (m != null) {
            final int memberAccessType = m.getAccessType();
            final boolean editEnabled = mUserBinder != null && mUserBinder.canWrite();
            if (m.isPersonal() && (memberAccessType == 300 || m.isMyself() || !editEnabled)) {
                showMemberProfile(m);
            } else {
                showMemberPopupMenu(view, m);
            }
        }
    }

    /**
     * Proceeds only when the presenter exists and reports a verified email through
     * BinderSettingsProvider, which the cast requires the presenter to implement. If the presenter
     * does not handle the invite itself, it opens the invite activity with the subclass invite
     * type and the binder's restricted flag under org_member_only.
     */
    protected void clickOnInvite() {
        if (mPresenter == null || !((BinderSettingsProvider)mPresenter).isEmailVerified()) {
            return;
        }

        if ((mPresenter == null) || !mPresenter.handleInviteMembers()) {
            Bundle args = new Bundle();
            args.putInt("invite_type", getInviteType());
            args.putBoolean("org_member_only", mUserBinder.isRestricted());
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.INVITE_ACTIVITY), args);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the right text button, which updateActionBar labels Done, is handled; the keyboard
        // is hidden before onDone runs.
        int id = view.getId();
        if (id == R.id.btn_right_text) { // done.
            AndroidUtils.hideSoftKeyboard(ApplicationDelegate.getInstance().getApplication(), view);
            onDone();
        }
    }

    protected void onBinderCoverChanged(String path) {
    }

    /**
     * Here only binders the user cannot write are dismissed; writable ones stay open.
     */
    protected void onDone(){
        if (!mUserBinder.canWrite()) {
            dismiss();
        }
    }

    /**
     * Unwraps the vo argument again instead of using mUserBinder, and returns null without
     * arguments; the cast requires vo to hold a UserBinderVO.
     */
    private UserBinderVO getBinderVOArgument() {
        return getArguments() == null ? null : (UserBinderVO)Parcels.unwrap(getArguments().getParcelable("vo"));
    }

    /**
     * Removes every chip, then adds one view per adapter item in adapter order.
     */
    private void layoutMemberViews() {
        if (mMembersAdapter == null || mMemberGroupContainer == null) {
            return;
        }
        mMemberGroupContainer.removeAllViews();
        final int count = mMembersAdapter.getCount();
        for (int i = 0; i < count; i++) {
            addMemberView(i);
        }
    }

    /**
     * Positions outside the adapter range are ignored. Each chip is a new view, since no view is
     * passed for reuse, and it is inserted at its own index.
     */
    private void addMemberView(final int position) {
        if (mMembersAdapter == null) {
            return;
        }
        final int count = mMembersAdapter.getCount();
        if (position < 0 || position >= count) {
            return;
        }
        View child = mMembersAdapter.getView(position, null, mMemberGroupContainer);
        child.setOnClickListener(itemClickListener);
        mMemberGroupContainer.addView(child, position);
    }

    /**
     * Category shown in the settings; seeded from the binder in onCreate and replaced in
     * updateCategory.
     */
    protected UserCategory mSelectCategory = null;

    /**
     * Acts only once the table adapter exists, so a call before onViewCreated also leaves
     * mSelectCategory unchanged.
     */
    @Override
    public void updateCategory(UserCategory category) {
        if (adapter != null) {
            mSelectCategory = category;
            adapter.setCategoryTitle(BinderUtil.getCategoryDisplayTitle(category));
            if (mTableView != null) {
                mTableView.notifyDataSetChanged();
            }
        }
    }

    protected abstract BinderInfoBaseAdapter getAdapter();

    protected abstract int getInviteType();


    /**
     * Item ids are the string resource ids also used as titles, and the click handler matches on
     * them.
     */
    private void showMemberPopupMenu(final View view, final BinderMember m) {
        final PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        populateMemberMenu(popupMenu.getMenu(), m);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem menuItem) {
                final int id = menuItem.getItemId();
                if (id == R.string.Profile) {
                    showMemberProfile(m);
                } else if (R.string.Make_as_Viewer == id) {
                    makeMemberViewer(m);
                } else if (R.string.Make_as_Editor == id) {
                    makeMemberEditor(m);
                } else if (R.string.Remove == id) {
                    showRemoveMemberDialog(m);
                } else if (id == R.string.Reinvite) {
                    reinviteMember(m);
                }
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * Acts only on the remove dialog's tag. The member is rebuilt from the item and object ids
     * that showRemoveMemberDialog stored in the dialog extras.
     */
    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if ("remove_member_dlg".equals(tag)) {
            final Bundle args = dialog.getArguments();
            if (args != null) {
                final Object entity = Parcels.unwrap(args.getParcelable("entity"));
                if (entity instanceof BinderMemberVO) {
                    final BinderMember member = ((BinderMemberVO) entity).toBinderMember();
                    if (mPresenter != null) {
                        mPresenter.removeMember(member);
                    }
                }
            }
        }
    }

    /**
     * Only the member's item id and object id go into the dialog extras, under the entity key that
     * onClickPositive unwraps when Remove is pressed.
     */
    private void showRemoveMemberDialog(final BinderMember member) {
        if (member != null) {
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            String msg = ApplicationDelegate.getString(R.string.Do_you_want_to_stop_sharing_this_binder_with, UserNameUtil.getDisplayName(member));
            builder.setMessage(msg);
            builder.setPositiveButton(R.string.Remove, this);
            builder.setNegativeButton(R.string.Cancel, this);

            BinderMemberVO memberVO = new BinderMemberVO();
            memberVO.setItemId(member.getId());
            memberVO.setObjectId(member.getObjectId());

            Bundle args = new Bundle();
            args.putParcelable("entity", Parcels.wrap(memberVO));
            builder.setExtras(args);

            super.showDialog(builder.create(), "remove_member_dlg");
        }
    }

    private void makeMemberViewer(final BinderMember m) {
        if (mPresenter != null) {
            mPresenter.makeAsViewer(m);
        }
    }

    /**
     * Profile is shown for non-team members and for teams the current user belongs to, titled Team
     * Profile for teams. Role switching is offered unless the binder is a chat with two or fewer
     * members or the invite is pending. Read-only members get Make as Editor, read-write members
     * get Make as Viewer, and other access types get neither. Pending invites add Reinvite, and
     * Remove always comes last. Example: in a chat of 3, an accepted read-write person shows
     * Profile, Make as Viewer, Remove.
     */
    private void populateMemberMenu(final Menu menu, final BinderMember m) {
        if (m != null) {
            UserTeam team = m.getTeam();
            if (team == null || isCurrentUserInTeam(m)) {
                final int titleRes = team != null ? R.string.Team_Profile : R.string.Profile;
                menu.add(0, R.string.Profile, 0, titleRes);
            }

            boolean isPending = m != null && m.getStatus() == Constants.BinderMemberStatus.BOARD_INVITED;
            boolean isChat = mUserBinder.isConversation();
            if (!isChat || (mUserBinder != null && mUserBinder.getMemberCount() > 2)) {
                if (!isPending) {
                    switch (m.getAccessType()) {
                        case Constants.BinderAccessType.BOARD_READ:
                            menu.add(0, R.string.Make_as_Editor, 0, R.string.Make_as_Editor);
                            break;
                        case Constants.BinderAccessType.BOARD_READ_WRITE:
                            menu.add(0, R.string.Make_as_Viewer, 0, R.string.Make_as_Viewer);
                            break;
                        default:
                            break;
                    }
                }
            }

            if (isPending) {
                menu.add(0, R.string.Reinvite, 0, R.string.Reinvite);
            }

            menu.add(0, R.string.Remove, 0, R.string.Remove);
        }
    }

    /**
     * True only for team members whose team lists the current user; non-team members and members
     * without a team return false.
     */
    private boolean isCurrentUserInTeam(final BinderMember m) {
        if (m != null && m.isTeam()) {
            UserTeam group = m.getTeam();
            if(group != null) {
                final List<TeamMember> members = group.getMembers();
                for (final TeamMember member : members) {
                    if (member.isMyself()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    private void reinviteMember(final BinderMember m) {
        if (mPresenter != null) {
            mPresenter.reinvite(m);
        }
    }

    private void makeMemberEditor(final BinderMember m) {
        if (mPresenter != null) {
            mPresenter.makeAsEditor(m);
        }
    }

    /**
     * After the presenter, an app-level profile callback takes precedence. Otherwise the built-in
     * pages open only when the enable_user_profile_page flag is on: a read-only page for a team,
     * or a member page that carries the invite type. A team member with no team opens nothing.
     */
    private void showMemberProfile(final BinderMember m) {
        // the presenter may handle the profile click itself
        if (mPresenter != null && mPresenter.handleClickOnProfile(m)) {
            return;
        }

        if (MXUICustomizer.getUserProfileCallback() != null) {
            MXUICustomizer.getUserProfileCallback().openUserProfile(m.getUniqueId(), null);
        } else if (Flaggr.getInstance().isEnabled(R.bool.enable_user_profile_page)) {
            Bundle args = new Bundle();
            if (m.isTeam()) {
                final UserTeam team = m.getTeam();
                if(team != null) {
                    EntityVO value = new EntityVO();
                    value.setObjectId(team.getObjectId());
                    value.setItemId(team.getId());
                    args.putParcelable("vo", Parcels.wrap(value));
                    args.putBoolean("read_only", true);

                    UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), TeamProfileFragment.class.getName(), args, "team_profile_fragment", false);
                }
            } else {
                EntityVO value = new EntityVO();
                value.setObjectId(m.getObjectId());
                value.setItemId(m.getId());
                args.putParcelable("vo", Parcels.wrap(value));
                args.putInt("invite_type", getInviteType());

                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), BinderMemberProfileFragment.class.getName(), args);
            }
        }
    }

    /**
     * Confirms a finished binder copy with a centered toast.
     */
    @Override
    public void onDuplicateBinderSuccess() {
        UIDevice.showToastMessageCenter(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Copy_Done));
    }
}
