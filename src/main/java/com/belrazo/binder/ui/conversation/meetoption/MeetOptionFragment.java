/*
 * Shows a grid of conversation members whose check boxes pick who joins a meeting, which is then
 * started now or scheduled. onCreate builds the presenter from the UserBinderVO argument. The
 * presenter then feeds member lists, topic text and navigation through the MeetOptionView
 * callbacks, which all write into one long-lived adapter. Taps, double taps and invite results
 * change the adapter's selection. mIsSelectedAll records whether the whole grid is selected and is
 * saved with mTopic through Icepick, and a DataSetObserver keeps the double-tap hint in step with
 * every adapter refresh. Start and schedule read the checked items, apply the session user limit,
 * and pass them to the presenter or to the schedule screen.
 */
package com.belrazo.binder.ui.conversation.meetoption;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.sdk.MXUIFeatureCustomizeConfigure;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.calendar.ScheduleMeetFragment;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.BizGroupMemberVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.GoogleContact;
import com.belrazo.binder.ui.vo.LocalContact;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.vo.UserContactVO;
import com.belrazo.binder.ui.vo.UserTeamVO;

import icepick.Icepick;
import icepick.State;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MeetOptionFragment extends MvpFragment<MeetOptionPresenter>
        implements
            View.OnClickListener,
            AdapterView.OnItemClickListener,
            EditMeetTopicDialog.OnEditTopicListener,
            MeetOptionView {
    public static final String TAG = "meet_option_fragment";
    /**
     * Tag used to look up the topic dialog in the fragment manager after recreation so its
     * listener can be attached again.
     */
    public static final String TAG_EDIT_TOPIC_DLG = "editTopic";

    private static Logger logger = LoggerFactory.getLogger(MeetOptionFragment.class);

    private GridView gridView;
    private MeetMembersAdapter adapter;

    private TextView doubleTapHint;
    private TextView noPrivilegeInfo;
    private EditText topicEditText;

    private Button scheduleMeetButton;
    private Button startMeetButton;
    private SwitchCompat videoSwitch;
    private SwitchCompat audioSwitch;
    /**
     * Every touch on the grid goes through this detector, and only double taps have an effect
     * here.
     */
    private GestureDetector gestureDetector = new GestureDetector(getActivity(),
            new GestureListener());

    /**
     * When true, members added later by notifyItemsAdded arrive checked. Unchecking any single
     * item clears it, and it is set again only when a check completes the full selection.
     */
    @State
    boolean mIsSelectedAll = true;

    /**
     * Takes the topic text in onSaveInstanceState so Icepick can store it with the selection flag.
     */
    @State
    String mTopic = null;

    /**
     * A double tap flips the whole-grid flag and applies it to every item. Returning false leaves
     * the event unconsumed, so the grid's own handling still runs.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            mIsSelectedAll = !mIsSelectedAll;
            updateSelection();
            return false;
        }
    }

    /**
     * Runs on each adapter refresh and picks the hint wording: unselect-all when every item is
     * checked, select-all otherwise or when there is no adapter.
     */
    private DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (adapter != null && adapter.isAllSelected()) {
                doubleTapHint.setText(R.string.Double_tap_to_unselect_all);
            } else {
                doubleTapHint.setText(R.string.Double_tap_to_select_all);
            }
        }

        @Override
        public void onInvalidated() {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Brings back mIsSelectedAll and mTopic before the presenter and adapter are built. On a
        // first launch the bundle is null and the field defaults stay.
        Icepick.restoreInstanceState(this, savedInstanceState);

        // The presenter is initialised with the binder this argument describes, so the fragment
        // needs it in its arguments.
        UserBinderVO userBinderVO = (UserBinderVO) Parcels
                .unwrap(super.getArguments().getParcelable("UserBinderVO"));
        mPresenter = new MeetOptionPresenterImpl();
        mPresenter.initialize(userBinderVO.toUserBinder());

        // The adapter is built once per fragment and attached to each new GridView in
        // onViewCreated. The observer is registered here once, matching the single unregister in
        // onDestroy.
        adapter = new MeetMembersAdapter(ApplicationDelegate.getContext());
        adapter.registerDataSetObserver(adapterObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, every callback that uses the adapter does nothing, since each one first
        // checks it for null.
        if (adapter != null) {
            adapter.unregisterDataSetObserver(adapterObserver);
            adapter = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState

    ) {
        // showEditorView casts this root to a ViewSwitcher, so the layout's root must be one.
        mRootView = inflater.inflate(R.layout.fragment_meet_option, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        noPrivilegeInfo = (TextView) view.findViewById(R.id.no_privilege_info_tv);
        noPrivilegeInfo.setText(ApplicationDelegate
                .getString(R.string.uh_oh_you_are_viewer_only_member_you_have_no_privilege_to_host_meeting));
        videoSwitch = (SwitchCompat) view.findViewById(R.id.switch_video_on);
        audioSwitch = (SwitchCompat) view.findViewById(R.id.switch_audio_on);

        gridView = (GridView) view.findViewById(android.R.id.list);
        // The column width is the first cell-size entry scaled by screen density. For example, an
        // entry of 80 at density 2.0 gives 160 pixels.
        float density = UIDevice.getDensity(ApplicationDelegate.getContext());
        int cellWidth = 0;
        if (AndroidUtils.isTablet(ApplicationDelegate.getContext())) {
            cellWidth = (int) (AppDefs.AVATAR_GRID_VIEW_CELL_SIZE[0] * density);
        } else {
            cellWidth = (int) (AppDefs.AVATAR_GRID_VIEW_CELL_SIZE[0] * density);
        }
        gridView.setColumnWidth(cellWidth);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        scheduleMeetButton = (Button) view.findViewById(R.id.btn_schedule_meet);
        scheduleMeetButton.setOnClickListener(this);
        startMeetButton = (Button) view.findViewById(R.id.btn_start_meet);
        startMeetButton.setOnClickListener(this);

        // The detector's result is returned, so the grid still scrolls and gets item clicks for
        // any touch the detector does not consume.
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return gestureDetector.onTouchEvent(motionEvent);
            }
        });

        topicEditText = (EditText) view.findViewById(R.id.et_meet_topic);
        doubleTapHint = (TextView) view.findViewById(R.id.tv_double_tap);

        if (savedInstanceState != null) {
            // If we were editing the topic earlier, restore callback
            EditMeetTopicDialog editMeetTopicDialog = (EditMeetTopicDialog) getFragmentManager()
                    .findFragmentByTag(TAG_EDIT_TOPIC_DLG);
            if (editMeetTopicDialog != null) {
                editMeetTopicDialog.setOnEditTopicListener(this);
            }
        }

        // The presenter is attached only after every widget has been found, because its callbacks
        // such as setListItems and updateMeetTopic write to them.
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }

        // A hidden switch also counts as off in navigateToMeet, which checks visibility as well as
        // the feature flag.
        if (!MXUIFeatureConfig.hasVideo()) {
            view.findViewById(R.id.switch_video_container).setVisibility(View.GONE);
        }

        if (!MXUIFeatureConfig.hasVOIP()) {
            view.findViewById(R.id.switch_audio_container).setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the grid from a full member list. The current user is dropped unless the entry is a
     * team, duplicates are skipped, and the result is sorted. Every item is then checked whatever
     * mIsSelectedAll says, and the buttons are made visible only at this point. A null list keeps
     * the old items but still selects all of them.
     */
    @Override
    public void setListItems(List<BinderMember> list) {
        if (adapter != null) {
            // Holds back redraws during clear and the adds, so the single notifyDataSetChanged
            // below refreshes the grid and the hint once.
            adapter.setNotifyOnChange(false);
            if (list != null) {
                adapter.clear();
                for (BinderMember binderMember : list) {
                    if (!binderMember.isTeam() && binderMember.isMyself()) {
                        continue;
                    }
                    ContactInfo contactInfo = new ContactInfo<BinderMember>(binderMember);
                    if (!adapter.exist(contactInfo)) {
                        adapter.add(contactInfo);
                    }
                }
                adapter.sort();
            }

            adapter.selectAll();
            adapter.notifyDataSetChanged();

            if (scheduleMeetButton != null) {
                // The schedule button depends on a feature flag read from a boolean resource. The
                // start button is always shown once members are loaded.
                scheduleMeetButton
                        .setVisibility(Flaggr.getInstance().isEnabled(R.bool.enable_schedule_meet)
                                ? View.VISIBLE
                                : View.GONE);
            }

            if (startMeetButton != null) {
                startMeetButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void updateMeetTopic(String meetTopic) {
        // An empty or null topic leaves whatever the user has already typed.
        if (!TextUtils.isEmpty(meetTopic)) {
            topicEditText.setText(meetTopic);
        }
    }

    /**
     * Adds people picked on the invite screen. Each entry is cloned, and the clone is marked
     * checked so new invitees start selected. Entries already in the grid are left as they are,
     * and mIsSelectedAll is not changed.
     */
    @Override
    public void onInviteDone(List<ContactInfo<?>> inviteeInfoList) {
        if (adapter != null) {
            if (inviteeInfoList != null) {
                for (ContactInfo<?> invitee : inviteeInfoList) {
                    ContactInfo contactInfo = (ContactInfo<?>) invitee.clone();
                    contactInfo.setChecked(true);
                    if (!adapter.exist(contactInfo)) {
                        adapter.add(contactInfo);
                    }
                }
            }

            adapter.sort();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles members added while the screen is open. It uses the same self-filter and duplicate
     * check as setListItems, but each new item is checked according to mIsSelectedAll, so after a
     * manual uncheck new arrivals come in unchecked.
     */
    @Override
    public void notifyItemsAdded(List<BinderMember> items) {
        if (adapter != null && items != null) {
            logger.debug("notifyItemsAdded");
            adapter.setNotifyOnChange(false);

            for (BinderMember binderMember : items) {
                if (!binderMember.isTeam() && binderMember.isMyself()) {
                    continue;
                }
                ContactInfo contactInfo = new ContactInfo<BinderMember>(binderMember);
                contactInfo.setChecked(mIsSelectedAll);
                if (!adapter.exist(contactInfo)) {
                    adapter.add(contactInfo);
                }
            }

            adapter.sort();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyItemsUpdated(List<BinderMember> items) {
        // Only redraws the grid; no items are added or removed.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyItemsDeleted(List<BinderMember> items) {
        // Each deleted member is removed by matching inside the adapter; a null list is ignored.
        if (adapter != null && items != null) {
            for (BinderMember binderMember : items) {
                adapter.removeItem(binderMember);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void navigateToMeet(String sessionKey) {
        // Each flag needs the feature enabled, the switch visible and the switch on. For example,
        // with VOIP enabled and the audio switch on but hidden, autoJoinVOIP is false.
        boolean autoJoinVOIP = MXUIFeatureConfig.hasVOIP()
                && audioSwitch.getVisibility() != View.GONE && audioSwitch.isChecked();
        boolean autoStartVideo = MXUIFeatureConfig.hasVideo()
                && videoSwitch.getVisibility() != View.GONE && videoSwitch.isChecked();
        // The flags are stored in LiveMeetManager only when a start-meet listener is set. The
        // bundle below carries them in every case.
        if (MXUICustomizer.getOnStartMeetListener() != null) {
            MXUIFeatureCustomizeConfigure.MeetFlags flags = new MXUIFeatureCustomizeConfigure.MeetFlags();
            flags.autoJoinVOIP = autoJoinVOIP;
            flags.autoStartVideo = autoStartVideo;
            LiveMeetManager.getInst().setMeetFlags(flags);
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean("video_on", autoStartVideo);
        bundle.putBoolean("audio_on", autoJoinVOIP);

        Navigator.navigateToMeet(getContext(), bundle);
    }

    @Override
    public void showEditorView(boolean isEditor) {
        // Child 1 is shown for an editor and child 0 otherwise. Before onCreateView there is no
        // root, and nothing happens.
        if (mRootView != null) {
            ((ViewSwitcher) mRootView).setDisplayedChild(isEditor ? 1 : 0);
        }
    }

    @Override
    public void onMeetTopicChanged(String newTopic) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copies the on-screen topic into mTopic just before Icepick saves, so the stored value
        // matches the field.
        mTopic = topicEditText.getText().toString();
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onClick(View view) {
        // Routes by view id; any id not listed does nothing.
        int id = view.getId();
        if (R.id.btn_left_text == id) {
            closeAdaptiveUi();
        } else if (R.id.btn_start_meet == id) {
            startMeetNow();
        } else if (R.id.btn_schedule_meet == id) {
            scheduleMeet();
        }
    }

    /**
     * Applies the current whole-grid flag to every item in the adapter.
     */
    private void updateSelection() {
        if (adapter != null) {
            if (mIsSelectedAll) {
                adapter.selectAll();
            } else {
                adapter.deselectAll();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The invite tile is the adapter's shared inviteButton object and is matched by identity.
        // A ContactInfo tile toggles its check, and anything else is ignored.
        Object selectedItem = adapterView.getAdapter().getItem(position);
        if (selectedItem == MeetMembersAdapter.inviteButton) {
            showInviteScreen();
        } else if (selectedItem instanceof ContactInfo<?>) {
            ContactInfo<?> item = (ContactInfo<?>) selectedItem;
            toggleItemChecked(item);
        }
    }

    private void showInviteScreen() {
        // Opens the invite activity through the adaptive UI, passing the invite type in the
        // bundle.
        Bundle bundle = new Bundle();
        bundle.putInt("invite_type", 8);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.INVITE_ACTIVITY),
                bundle);
    }

    /**
     * Keeps mIsSelectedAll in step: unchecking any item clears it, and a check sets it only when
     * that check makes every item checked. For example, with three items all checked, unchecking
     * one gives false, and checking it again gives true.
     */
    private void toggleItemChecked(ContactInfo<?> item) {
        if (adapter != null && item != null) {
            boolean isChecked = item.isChecked();
            item.setChecked(!isChecked);

            if (!item.isChecked()) {
                mIsSelectedAll = false;
            } else if (adapter.isAllSelected()) {
                mIsSelectedAll = true;
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void closeAdaptiveUi() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    /**
     * Returns early when the session user limit check returns true for the checked count.
     */
    private void scheduleMeet() {
        List<ContactInfo<?>> checkedMembers = null;
        if (adapter != null) {
            checkedMembers = adapter.getCheckedItems();
            if (UserCapUtil.checkSessionUsersLimitation(true, checkedMembers.size())) {
                return;
            }
        }

        if (checkedMembers != null) {
            ArrayList<EntityVO> contactInfoList = new ArrayList<>();
            ArrayList<LocalContact> localContacts = new ArrayList<>();
            ArrayList<GoogleContact> googleContacts = new ArrayList<>();
            // Sorts each checked item by the type of its user object. App users, binder members,
            // teams and business group members become VOs carrying their object and item ids.
            // Local and Google contacts go into their own lists unchanged, and any other type is
            // dropped.
            for (ContactInfo<?> contactInfo : checkedMembers) {
                Object info = contactInfo.getUserObject();
                if (info instanceof UserContact) {
                    UserContactVO userContactVO = new UserContactVO();
                    userContactVO.setObjectId(((UserContact) info).getObjectId());
                    userContactVO.setItemId(((UserContact) info).getId());
                    contactInfoList.add(userContactVO);
                } else if (info instanceof BinderMember) {
                    BinderMemberVO binderMemberVO = new BinderMemberVO();
                    binderMemberVO.setObjectId(((BinderMember) info).getObjectId());
                    binderMemberVO.setItemId(((BinderMember) info).getId());
                    contactInfoList.add(binderMemberVO);
                } else if (info instanceof UserTeam) {
                    UserTeamVO userTeamVO = new UserTeamVO();
                    userTeamVO.setObjectId(((UserTeam) info).getObjectId());
                    userTeamVO.setItemId(((UserTeam) info).getId());
                    contactInfoList.add(userTeamVO);
                } else if (info instanceof BizGroupMember) {
                    BizGroupMemberVO bizGroupMemberVO = new BizGroupMemberVO();
                    bizGroupMemberVO.setObjectId(((BizGroupMember) info).getObjectId());
                    bizGroupMemberVO.setItemId(((BizGroupMember) info).getId());
                    contactInfoList.add(bizGroupMemberVO);
                } else if (info instanceof LocalContact) {
                    localContacts.add((LocalContact) info);
                } else if (info instanceof GoogleContact) {
                    googleContacts.add((GoogleContact) info);
                }
            }

            Bundle bundle = new Bundle();
            bundle.putInt("schedule_type", 1);
            bundle.putString("original_binder_id",
                    adapter != null && adapter.isAllSelected() ? getOriginalBinderId() : null);
            bundle.putBoolean("invitation_feature_enabled", false);
            bundle.putParcelable("invitees", Parcels.wrap(contactInfoList));
            bundle.putParcelable("local_invitees", Parcels.wrap(localContacts));
            bundle.putParcelable("google_invitees", Parcels.wrap(googleContacts));
            String topic = null;
            if (topicEditText != null) {
                topic = topicEditText.getText().toString();
            }
            bundle.putString("input_topic", topic);

            // Shows the schedule screen first and then tears down this adaptive UI.
            UIDevice.showAdaptiveUI(getActivity(),
                    Navigator.getActivity(Navigator.STACK_ACTIVITY),
                    ScheduleMeetFragment.class, bundle);
            UIDevice.destroyAdaptiveUI(getActivity());

        }
    }

    private void startMeetNow() {
        if (adapter == null) {
            logger.warn("onStartNowPressed(), <mAdapter> cannot be null!");
        } else {
            int checkedItems = adapter.getCheckedItems().size();
            // allSelected also needs at least one checked item, so an empty selection never counts
            // as all selected.
            boolean allSelected = adapter.isAllSelected() && checkedItems > 0;
            // The presenter starts the meeting only when the limit check returns false. The
            // checked items are read again from the adapter for the call.
            if (!UserCapUtil.checkSessionUsersLimitation(true, checkedItems) && mPresenter != null) {
                mPresenter.startMeet(topicEditText.getText().toString(),
                        adapter.getCheckedItems(), allSelected);
            }
        }
    }

    /**
     * Reads the binder id again from the fragment arguments, from the same UserBinderVO that
     * onCreate unwraps.
     */
    private String getOriginalBinderId() {
        UserBinderVO userBinderVO = (UserBinderVO) Parcels
                .unwrap(super.getArguments().getParcelable("UserBinderVO"));
        UserBinder userBinder = userBinderVO.toUserBinder();
        return userBinder.getBinderId();
    }

}
