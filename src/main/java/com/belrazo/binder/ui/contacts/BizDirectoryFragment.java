/*
 * Shows the business directory as a list driven by a presenter. The presenter is created and
 * initialised in onCreate, given this view at the end of onViewCreated, told when the view is
 * destroyed, and cleaned up in onDestroy. Search actions, clearing the search text, load-more,
 * item clicks and back presses are forwarded to it. It answers through updateUI, popFragment and
 * onInviteeStateChanged. An "invite_type" argument other than 0 switches the list to invite mode,
 * where rows toggle a check mark instead of opening a profile or chat. The fragment is registered
 * with the event bus from attach to detach.
 */
package com.belrazo.binder.ui.contacts;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MXListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.common.StackFragment;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.invitation.InviteMembersFragment;
import com.belrazo.binder.ui.profile.ContactProfileFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BizPageInfo;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.ClearableEditText;
import com.belrazo.binder.ui.widget.RefreshLayout;

import java.util.List;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BizDirectoryFragment extends MXListFragment implements View.OnClickListener,
        MXActivity.IBackPressedListener, SimpleBarConfigurationFactory, BizDirectoryView {

    private static final Logger LOG = LoggerFactory.getLogger(BizDirectoryFragment.class);

    /**
     * Set in onAttach from the "invite_type" argument; any value other than 0 means invite mode.
     */
    private int inviteType;
    private ClearableEditText searchEditText;
    private ContactsListAdapter contactsAdapter;
    private RefreshLayout refreshLayout;
    protected BizDirectoryPresenter mPresenter;
    protected ActionBarView mActionbar;


    /**
     * When set, contact profiles are opened through this listener instead of the adaptive UI
     * helper.
     */
    private OnBizDirectoryListener directoryListener;

    public void setOnBizDirectoryListener(OnBizDirectoryListener listener) {
        this.directoryListener = listener;
    }

    public interface OnBizDirectoryListener {
        void showBizContactProfile(Bundle args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new BizDirectoryPresenterImpl();
        // The presenter exists before any view, so later callbacks can reach it, but it only gets
        // this view in onViewCreated.
        mPresenter.initialize(null);

        contactsAdapter = new ContactsListAdapter(getActivity());
        contactsAdapter.showPendingStatus(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_biz_directory, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //refresh layout
        initRefreshLayout(view);

        //search view
        searchEditText = (ClearableEditText) view.findViewById(R.id.search_query);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Only emptying the field reaches the presenter; typing alone starts no search.
            @Override
            public void afterTextChanged(Editable s) {
                //clear results
                if (s.length() == 0) {
                    if (mPresenter != null) {
                        mPresenter.clearSearchText();
                    }
                }
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Load-more stays off for a new search until updateUI sets it from the
                    // returned page info.
                    if (refreshLayout != null) {
                        refreshLayout.setLoadMoreEnable(false);
                    }
                    String keywords = searchEditText.getText().toString();
                    if (mPresenter != null) {
                        mPresenter.searchUnitsAndUserByKeywords(keywords);
                    }
                    handled = true;
                }
                // Returning true consumes the search action; any other editor action returns false
                // and keeps its default handling.
                return handled;
            }
        });

        //list view scroll listener
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (contactsAdapter != null) {
                    // The adapter learns when scrolling stops and the redraw is posted to run
                    // after the current scroll callback; any other state marks it as scrolling.
                    if (scrollState == SCROLL_STATE_IDLE) {
                        contactsAdapter.setScrolling(false);
                        getListView().post(new Runnable() {
                            @Override
                            public void run() {
                                contactsAdapter.notifyDataSetChanged();
                            }
                        });

                    } else {
                        contactsAdapter.setScrolling(true);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        getListView().setAdapter(contactsAdapter);

        // The presenter is bound last, after the adapter, the search box and the refresh layout
        // exist, because its updateUI callback writes to all three.
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.cleanup();
        }
    }

    @Override
    public void onDestroyView() {
        if (mPresenter != null) {
            // The presenter is told before the view is torn down.
            mPresenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    private void initRefreshLayout(View view) {
        refreshLayout = (RefreshLayout) view.findViewById(R.id.swipe_container);
        refreshLayout.setChildView(getListView());
        refreshLayout.setColorSchemeResources(R.color.light_blue, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_purple);
        refreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Load-more pages continue the current search text.
                if (mPresenter != null) {
                    String keywords = searchEditText.getText().toString();
                    mPresenter.loadMore(keywords);
                }
            }
        });
        // Pull-to-refresh stays off for this screen, and load-more stays off until updateUI
        // enables it.
        refreshLayout.setEnabled(false);
        refreshLayout.setLoadMoreEnable(false);
    }



    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks arrive from the action bar. The left text button behaves like back. The right
        // button hides the keyboard and passes this fragment's arguments to an activity that
        // implements OnInviteListener.
        if (id == R.id.btn_left_text) {
            onBack();
        } else if (id == R.id.btn_right_text) {
            AndroidUtils.hideSoftKeyboard(ApplicationDelegate.getContext(), v);
            if (getActivity() instanceof InviteMembersFragment.OnInviteListener) {
                ((InviteMembersFragment.OnInviteListener) getActivity()).onNextButtonClick(getArguments());
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The invite type is read at attach, so arguments must be set before the fragment is
        // attached.
        inviteType = readInviteType();
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Clicks are ignored while the progress HUD is showing.
        if (MXProgressHUD.isShowing()) {
            LOG.warn("data is loading, can not click item.");
            return;
        }

        Object data = l.getAdapter().getItem(position);
        if (data instanceof ContactInfo) {
            ContactInfo<?> item = (ContactInfo<?>) data;
            // type 5 items open a sub level of the directory
            if (item.getType() == ContactInfo.CONTACT_TYPE_ORG) {
                loadSubLevel(item);
            } else {
                // Invite mode takes precedence over the "start_direct_message" flag, and a profile
                // opens only when neither applies.
                if (isInviteMode()) {
                    handleInviteeToggle(item);
                } else if (isStartDirectMessage()) {
                    startChat(item);
                } else {
                    showContactProfile(item);
                }
            }
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(final boolean isRootView) {
        // The host calls this with its root flag. Configuring stores the bar so that updateTitle
        // can reach it later, and the right button is kept only in invite mode.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                mActionbar = actionbar;
                actionbar.showDefaultBackButton(R.string.Back);
                updateTitle(null, isRootView);
                if (!isInviteMode()) {
                    actionbar.hideRightButton();
                }
            }
        };
    }

    protected void updateTitle(String title, boolean isRoot) {
        if (mActionbar != null) {
            // Invite mode always shows the Invite title; otherwise a null or empty title falls
            // back to the directory name.
            if (isInviteMode()) {
                mActionbar.setTitle(R.string.Invite);
            } else {
                if (TextUtils.isEmpty(title)) {
                    mActionbar.setTitle(R.string.Business_Directory);
                } else {
                    mActionbar.setTitle(title);
                }
            }
        }
    }

    private boolean isInviteMode() {
        return (inviteType != 0);
    }

    @Override
    public boolean onBack() {
        if (mPresenter != null) {
            mPresenter.onBackBtnPressed();
        }
        // The back press is always reported as handled, and what happens next is left to the
        // presenter.
        return true;
    }

    @Override
    public void popFragment() {
        Fragment parent = getParentFragment();
        // Inside a stack host only the host's child back stack is popped; elsewhere the
        // activity-level helper pops.
        if (parent instanceof StackFragment) {
            ((StackFragment) parent).pop();
        } else {
            UIDevice.popFragment(getActivity());
        }
    }

    private void showContactProfile(ContactInfo<?> c) {
        UserObject user = c.toUserObject();
        // Nothing opens when the contact has no user object.
        if (user != null) {
            Bundle args = new Bundle();
            EntityVO value = new EntityVO();
            value.setObjectId(user.getObjectId());
            value.setItemId(user.getId());
            // The profile receives the user's object and item ids under "vo", and the
            // "show_remove_from_contacts" flag is set to false.
            args.putParcelable("vo", Parcels.wrap(value));
            args.putBoolean("show_remove_from_contacts", false);

            if (directoryListener != null) {
                directoryListener.showBizContactProfile(args);
            } else {
                UIDevice.showAdaptiveUI(getActivity(),
                        Navigator.getActivity(Navigator.STACK_ACTIVITY),
                        ContactProfileFragment.class.getName(),
                        args,
                        "member_profile_fragment");
            }
        }
    }

    private int readInviteType() {
        // Falls back to 0, which means not in invite mode, when there are no arguments or no key.
        return (getArguments() != null) ? getArguments().getInt("invite_type", 0) : 0;
    }

    private void handleInviteeToggle(ContactInfo<?> item) {
        // The state is flipped first, so the presenter hears the new state: a now-checked item
        // counts as added and an unchecked one as removed.
        toggleChecked(item);
        if (mPresenter != null) {
            boolean checked = item.isChecked();
            if (checked) {
                mPresenter.notifyInviteeAdded(item);
            } else {
                mPresenter.notifyInviteeRemoved(item);
            }
        }
    }

    private void toggleChecked(ContactInfo<?> child) {
        if (contactsAdapter != null && child != null) {
            boolean checked = child.isChecked();
            child.setChecked(!checked);
            // Redraws the list so the new check state shows.
            contactsAdapter.notifyDataSetChanged();
        }
    }

    private void loadSubLevel(ContactInfo<?> item) {
        // Load-more is turned off while the sub-level loads; updateUI turns it back on if the new
        // page allows it.
        refreshLayout.setLoadMoreEnable(false);
        if (mPresenter != null) {
            mPresenter.getSubLevelData(item);
        }
    }

    @Override
    public void updateUI(BizPageInfo info, boolean isRoot) {
        if (info != null) {
            if (contactsAdapter != null) {
                // Replaces the adapter contents with the new page, sorts them when the page asks
                // for it, and makes rows selectable only in invite mode.
                contactsAdapter.clear();
                List<ContactInfo<?>> originalData = info.getListData();
                contactsAdapter.addAll(originalData);

                if (info.isSort()) {
                    contactsAdapter.sort();
                    contactsAdapter.setIsSort(true);
                } else {
                    contactsAdapter.setIsSort(false);
                }

                contactsAdapter.setItemSelectable(isInviteMode());
                contactsAdapter.notifyDataSetChanged();
            }
            if (refreshLayout != null) {
                refreshLayout.setLoadMoreEnable(info.isLoadMoreEnable());
                // Ends any load-more indicator in progress.
                refreshLayout.setLoading(false);
            }
            updateTitle(info.getTitle(), isRoot);
            // Setting the text fires the search watcher, so empty keywords here also lead to
            // clearSearchText on the presenter.
            setSearchKeywords(info.getKeywords());
        }
    }

    private void setSearchKeywords(String keywords) {
        if (searchEditText != null) {
            searchEditText.setText(keywords);
        }
    }

    private boolean isStartDirectMessage() {
        // False when there are no arguments or no flag.
        return (getArguments() != null) ? getArguments().getBoolean("start_direct_message", false) : false;
    }

    private void startChat(ContactInfo<?> c) {
        UserObject user = c.toUserObject();
        if (user != null) {
            Bundle args = new Bundle();
            EntityVO value = new EntityVO();
            value.setObjectId(user.getObjectId());
            value.setItemId(user.getId());
            args.putParcelable("vo", Parcels.wrap(value));
            // Pushes the chat start screen with the same "vo" ids used for profiles; nothing
            // happens when there is no user object.
            UIDevice.pushFragment(getActivity(),
                    StartChatFragment.class,
                    args,
                    false,
                    "start_chat_fragment");
        }
    }

    @Override
    public void onInviteeStateChanged(ContactInfo c) {
        // Only invite mode shows check marks, so only then is a redraw needed.
        if (inviteType != 0) {
            if (contactsAdapter != null) {
                contactsAdapter.notifyDataSetChanged();
            }
        }
    }
}
