/*
 * Shows the user's binder list as a child TimelineListFragment in a left pane and, on tablets, an
 * open binder as a child BinderFragment in a right pane. setScreenMode switches between list only,
 * binder only, and both panes, and records the mode. onSaveInstanceState stores the mode and
 * open-binder state, and onViewCreated restores it. switchToView opens or updates a binder, onBack
 * steps back from a binder-only view, and deleted-binder events from the event bus close the right
 * pane. The fragment registers with the bus in onCreate and unregisters in onDestroy.
 */
package com.belrazo.binder.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.timeline.TimelineListFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.squareup.otto.Subscribe;

import java.util.List;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The fragment to display user's binder/chat list.
 */
public class BindersFragment extends MXFragment implements MXActivity.IBackPressedListener,
        BinderFragment.ChatPageFragmentLeftBtnCallback {

    private final static Logger logger = LoggerFactory.getLogger(BindersFragment.class);

    private Bundle bundleArgs;
    /**
     * Always cast to TimelineListFragment wherever it is used.
     */
    private Fragment leftFragment;
    /**
     * Holds a BinderFragment and is only set on tablets. It is cleared when the open binder is
     * deleted.
     */
    private Fragment rightFragment;
    /**
     * ID of the binder last opened in the right pane. switchToView compares against it to reuse
     * the fragment, and the delete handler compares against it to decide whether to close the
     * pane.
     */
    private String lastBinderId;

    /**
     * Only updated by setScreenMode in two-pane layout. onBack reads it to turn a binder-only view
     * back into both panes.
     */
    private int screenModeInLandscape;
    /**
     * Starts at 3, meaning both panes are shown.
     */
    private int lastScreenMode = 3;

    private View leftLayout;
    /**
     * Only found on tablets. On phones it stays null, so setScreenMode returns without doing
     * anything.
     */
    private View rightLayout;
    private boolean binderOpenedInSinglePane;

    public static BindersFragment newInstance() {
        return new BindersFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusProvider.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_tab_binders, container, false);
        return mRootView;
    }

    // Screen modes: 1 = left pane only, 2 = right pane only, 3 = both panes
    private void setScreenMode(int mode) {
        // When either pane view is missing, nothing is changed, including the saved modes.
        if (rightLayout == null || leftLayout == null)
            return;

        switch (mode) {
            case 1:
                rightLayout.setVisibility(View.GONE);
                leftLayout.setVisibility(View.VISIBLE);
                // In list-only mode the list is stretched to full width. Mode 3 narrows it back to
                // the minimum pane width.
                leftLayout.findViewById(R.id.left_fragment).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                break;
            case 2:
                rightLayout.setVisibility(View.VISIBLE);
                leftLayout.setVisibility(View.GONE);
                break;
            case 3:
                rightLayout.setVisibility(View.VISIBLE);
                leftLayout.setVisibility(View.VISIBLE);
                leftLayout.findViewById(R.id.left_fragment).getLayoutParams().width =
                        (int) getResources().getDimension(R.dimen.left_sliding_or_pane_min_width);
                break;
        }

        ((MainActivity) getActivity()).hideDrawLayout(
                mode == 2);

        // The binder view is told whether it is shown alone, which is true only in mode 2.
        if (rightFragment != null)
            ((BinderFragment) rightFragment).setLeftBtnState(mode == 2);

        // lastScreenMode is updated on every call that passes the null check. The landscape mode
        // is only recorded in two-pane layout.
        if (AndroidUtils.isTwoPaneMode(getActivity()))
            screenModeInLandscape = mode;
        lastScreenMode = mode;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        leftLayout = mRootView.findViewById(R.id.left_layout);
        if (savedInstanceState != null) {
            // These keys must match those written in onSaveInstanceState. Both modes default to 3,
            // both panes.
            binderOpenedInSinglePane = savedInstanceState.getBoolean("IsBinderOpenedInSinglePane");
            lastBinderId = savedInstanceState.getString("LastBinderId");
            screenModeInLandscape = savedInstanceState.getInt("ScreenModeInLandscape", 3);
            lastScreenMode = savedInstanceState.getInt("LastScreenMode", 3);
        }

        // Outside two-pane layout the landscape mode is reset to both panes, so a mode saved while
        // in two-pane layout is not carried over.
        if (!AndroidUtils.isTwoPaneMode(getActivity()))
            screenModeInLandscape = 3;

        if (AndroidUtils.isTablet(getActivity())) {
            // Only the tablet layout is looked up for the right pane. Phones keep rightLayout
            // null.
            rightLayout = mRootView.findViewById(R.id.right_layout);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentManager fm = super.getChildFragmentManager();
        // On first creation the list fragment is added. After recreation, the child fragment
        // manager has already restored its fragments, so they are looked up instead of being added
        // again.
        if (savedInstanceState == null && leftFragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            leftFragment = new TimelineListFragment();
            ft.add(R.id.left_fragment, leftFragment);
            ft.commit();
        } else {
            leftFragment = FragmentUtil.findFragmentById(fm, R.id.left_fragment);

            if (AndroidUtils.isTablet(getActivity())) {
                rightFragment = FragmentUtil.findFragmentById(fm, R.id.right_layout);
                // The restored BinderFragment is a new object, so this fragment is attached again
                // as its left-button listener.
                if (rightFragment != null)
                    ((BinderFragment) rightFragment).setLeftBtnClickedListener(this);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Each value here is read back under the same key in onViewCreated.
        outState.putString("LastBinderId", lastBinderId);
        outState.putBoolean("IsBinderOpenedInSinglePane", binderOpenedInSinglePane);
        outState.putInt("ScreenModeInLandscape", screenModeInLandscape);
        outState.putInt("LastScreenMode", lastScreenMode);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only tablets host a right pane, so only there are activity results forwarded to the open
        // binder.
        if (AndroidUtils.isTablet(getActivity()) && rightFragment != null)
            rightFragment.onActivityResult(requestCode, resultCode, data);
    }

    private void openBinderInChat(UserBinder binder) {
        // Does nothing unless a listener is registered with MXUICustomizer. The binder is handed
        // to that listener with target view 0 and a wrapped UserBinderVO, not opened in this
        // fragment.
        if (null != binder && MXUICustomizer.getOpenChatEventListener() != null) {
            Bundle args = new Bundle();
            args.putInt("@BELRAZO_BINDER_TARGET_VIEW@", 0);
            UserBinderVO userBinderVO = new UserBinderVO();
            userBinderVO.copyFrom(binder);
            args.putParcelable("UserBinderVO", Parcels.wrap(userBinderVO));
            MXUICustomizer.getOpenChatEventListener().intentToOpenBinder(binder.getBinderId(), args);
        }
    }

    @Override
    public void onLeftBtnClickedExpand() {
        setScreenMode(2);
    }

    @Override
    public void onLeftBtnClickedCollapse() {
        // In single-pane layout, collapsing returns to the list and marks the binder as no longer
        // open. In two-pane layout both panes are shown again.
        if (!AndroidUtils.isTwoPaneMode(getActivity())) {
            setScreenMode(1);
            binderOpenedInSinglePane = false;
        } else setScreenMode(3);
    }

    public void setBundleArgs(Bundle bundle) {
        bundleArgs = new Bundle(bundle);
    }

    @Override
    public boolean onBack() {
        boolean result = false;

        if (AndroidUtils.isTablet(getActivity())) {
            if (rightFragment != null && (((BinderFragment) rightFragment).getCurrentTabItem() ==
                    BinderFragment.TAB_CHAT || ((BinderFragment) rightFragment).getCurrentTabItem() == BinderFragment.TAB_TODO)) {
                result = ((BinderFragment) rightFragment).onBack();
            }

            if (!result && AndroidUtils.isTwoPaneMode(getActivity()) &&
                    screenModeInLandscape == 2) {
                setScreenMode(3);
                result = true;
            }

            if (!result && !AndroidUtils.isTwoPaneMode(getActivity()) && rightLayout != null && rightLayout.isShown()) {
                setScreenMode(1);
                result = true;
            }
        }

        return result;
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent e) {
        // Phones have no right pane, so events are ignored there.
        if (AndroidUtils.isPhone(getActivity()))
            return;

        int action = e.getId();
        switch (action) {
            case ActionEvent.ACTION_ON_BINDER_DELETED: {
                // The event source is expected to be a list of the deleted binders.
                List<UserBinder> binders = (List<UserBinder>) e.getSource();
                if (binders != null && !binders.isEmpty()) {
                    boolean isLastBinder = false;
                    for (int i = 0; i < binders.size(); i++) {
                        UserBinder binder = binders.get(i);
                        // A null lastBinderId never matches, so nothing is closed when no binder
                        // was opened.
                        if (binder.getBinderId().equals(lastBinderId)) {
                            isLastBinder = true;
                            break;
                        }
                    }

                    // The right pane closes only if the deleted binders include the one it shows.
                    if (isLastBinder) {
                        FragmentUtil.removeFragmentById(getChildFragmentManager(), R.id.right_layout);
                        rightFragment = null;

                        // In single-pane layout with the binder shown alone, the view falls back
                        // to the list. In two-pane layout the first binder in the list is opened
                        // through openBinderInChat, or only the list is shown when it is empty.
                        if (!AndroidUtils.isTwoPaneMode(getActivity()) && lastScreenMode == 2) {
                            setScreenMode(1);
                        } else if (AndroidUtils.isTwoPaneMode(getActivity()) && leftFragment != null) {
                            UserBinder board = ((TimelineListFragment) leftFragment).getFirstBinderOrChat();
                            if (board == null) {
                                setScreenMode(1);
                            } else {
                                openBinderInChat(board);
                            }
                        }
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    private void openBinder(UserBinder userBinder, Bundle extra) {
        // The progress HUD is shown here and not dismissed in this method.
        MXProgressHUD.show(getActivity(), false);

        String binderId = userBinder.getBinderId();
        // A new BinderFragment is built every time, even when one is already showing.
        rightFragment = Fragment.instantiate(getActivity(), BinderFragment.class.getName());
        ((BinderFragment) rightFragment).setLeftBtnClickedListener(this);

        if (leftFragment != null)
            ((TimelineListFragment) leftFragment).setSelectedBinder(binderId);

        Bundle args = new Bundle();
        // The extras replace the default arguments entirely. Target view 0 is used only when there
        // are no extras.
        if (extra != null) {
            args.putAll(extra);
        } else {
            args.putInt("@BELRAZO_BINDER_TARGET_VIEW@", 0);
        }

        UserBinderVO userBinderVO = new UserBinderVO();
        userBinderVO.copyFrom(userBinder);
        args.putParcelable("UserBinderVO", Parcels.wrap(userBinderVO));

        // Replacing when the right container already holds a fragment keeps a single binder
        // fragment in it.
        if (FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.right_layout) != null)
            FragmentUtil.replaceFragmentById(getChildFragmentManager(), rightFragment, args, "binder_fragment", R.id.right_layout);
        else
            FragmentUtil.addFragmentById(getChildFragmentManager(), rightFragment, args, "binder_fragment", R.id.right_layout);

        // Set only after the fragment is in place, so it always names the binder that was just
        // opened.
        lastBinderId = binderId;
    }

    public void switchToView(UserBinder userBinder, Bundle extras) {
        // Both the extras and the binder are required. If either is missing, the call is logged
        // and nothing else happens.
        if (extras == null) {
            logger.error("switchToView extras is null");
        } else if (userBinder == null) {
            logger.error("switchToChat, binder not loaded");
        } else {
            // The same binder ID reuses the open fragment and only passes it the new extras.
            if (!userBinder.getBinderId().equals(lastBinderId)) {
                openBinder(userBinder, extras);
            } else if (null != rightFragment) {
                ((BinderFragment) rightFragment).updateWithArgs(extras);
            }
            // This is set before the branch below, so in single-pane layout the choice between
            // modes depends only on whether rightFragment exists. Example: the first open on a
            // tablet in portrait creates rightFragment in openBinder, so the binder is shown alone
            // in mode 2.
            binderOpenedInSinglePane = true;
            screenModeInLandscape = 3;

            if (AndroidUtils.isTwoPaneMode(getActivity())) {
                setScreenMode(screenModeInLandscape);
                binderOpenedInSinglePane = true;
            } else {
                if (rightFragment != null && binderOpenedInSinglePane) {
                    setScreenMode(2);
                } else {
                    setScreenMode(1);
                }
            }
        }
    }
}
