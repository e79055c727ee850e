package com.belrazo.binder.ui.conversation;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.OnSwipeActionListener;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PartnerServiceFactory;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.chooser.local.LocalFileExplorerFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.conversation.meetoption.MeetOptionFragment;
import com.belrazo.binder.ui.conversation.settings.AbsBinderSettingsFragment;
import com.belrazo.binder.ui.conversation.settings.BinderSettingsFragment;
import com.belrazo.binder.ui.conversation.settings.ConversationSettingsFragment;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.FilesFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.importer.RepositoriesFragment;
import com.belrazo.binder.ui.location.LocationFragment;
import com.belrazo.binder.ui.provider.CloudStorageServiceProvider;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.todo.TodoFragment;
import com.belrazo.binder.ui.todo.detail.TodoDetailFragment;
import com.belrazo.binder.ui.todo.detail.comment.TodoCommentsFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.CameraUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.GalleryUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MXFileUtil;
import com.belrazo.binder.ui.util.MXTypefaceUtils;
import com.belrazo.binder.ui.util.PageSourceHelper;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.webclip.WebClipFragment;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.binder.ui.xeagent.XeAgentLoginFragment;
import com.belrazo.binder.ui.xeagent.XeAgentManager;

import icepick.Icepick;
import icepick.State;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BinderFragment extends MvpFragment<BinderPresenter> implements View.OnClickListener,
    RadioGroup.OnCheckedChangeListener, OnSwipeActionListener, MXActivity.IBackPressedListener, BinderView,
        ConversationModelDelegate, FileImportFragment.OnFileImportEntryListener,
        PageSourceHelper.PageSourceCallback {

    private static final Logger logger = LoggerFactory.getLogger(BinderFragment.class);

    private View contentView;
    private DrawerLayout drawerLayout;
    private ChatFragment chatFragment;
    private FilesFragment filesFragment;
    private TodoFragment todoFragment;
    private TodoDetailFragment todoDetailFragment;
    private MeetOptionFragment meetOptionFragment;

    private ViewPager pager;
    /**
     * The order of views in this adapter defines the pager positions. Tab constants are turned
     * into positions by looking up container ids, not by using the constant as an index.
     */
    private ViewPagerAdapter pagerAdapter;

    private RadioGroup tabGroup;
    private RadioButton chatTab;
    private RadioButton filesTab;
    private RadioButton todoTab;
    private RadioButton meetTab;
    private ImageButton backButton;
    private ImageButton moreButton;

    private TextView titleView;
    private View meetContainer;

    /**
     * Built from the UserBinderVO argument in onCreate and not reassigned afterwards. Its id is
     * what the presenter, search, settings and meet callbacks receive.
     */
    private UserBinder binder;
    /**
     * Taken from a BinderTodoVO argument in onCreate, opened in the drawer by initView, and
     * cleared in onDestroy.
     */
    private BinderTodo pendingTodo = null;

    /**
     * Consulted by the back button only when no MXUICustomizer expand listener is registered and
     * the phone-in-BinderActivity case does not apply.
     */
    private ChatPageFragmentLeftBtnCallback leftBtnCallback;

    /**
     * Whether or not we're expanded.
     */

    @State public boolean mIsExpanded;


    /**
     * A tag that marks the fragment
     */
    public static final String TAG = "binder_fragment";

    /**
     * Tab indexes.
     */
    public static final int TAB_CHAT = 0;
    /**
     * These are logical tab numbers, not pager positions. Pages can be missing or reordered, so
     * pagePositionForTab does the mapping.
     */
    public static final int TAB_FILES = 1;
    public static final int TAB_TODO = 2;
    public static final int TAB_MEET = 3;

    /**
     * The index in the tab which should be checked when the binder fragment is created.
     */
    @State int mSelectedTab = 0;

    /**
     * Lets a host react to the back button as an expand or collapse toggle. onClick calls one of
     * the two methods depending on mIsExpanded, then flips it.
     */
    public interface ChatPageFragmentLeftBtnCallback {
        void onLeftBtnClickedCollapse();
        void onLeftBtnClickedExpand();
    }



    public void setLeftBtnClickedListener(ChatPageFragmentLeftBtnCallback listener){
        leftBtnCallback = listener;
    }

    @Override
    public void onSwipe(int dir) {
        switch (dir) {
            case 1:
                if (getCurrentTabItem() == TAB_MEET) {
                    selectTab(TAB_TODO);
                }
                break;
            default:
        }

    }

    /**
     * A null target only logs. Otherwise the target is copied into a UserBinderVO and wrapped with
     * Parcels under the key UserBinderVO. The dialog tag jump_to_target_binder is what
     * onClickPositive matches before reading that key back.
     */
    @Override
    public void openTargetBinderAfterCopied(final UserBinder targetBinder) {
        if (targetBinder == null) {
            logger.error("openTargetBinderAfterCopied(), target binder is null");
            return;
        }

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        String message = ApplicationDelegate.getString(R.string.do_you_want_to_jump_to_the_destination_binder);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.Jump, this);
        builder.setNegativeButton(R.string.NO, this);
        Bundle extras = new Bundle();
        UserBinderVO binderVO = new UserBinderVO();
        binderVO.copyFrom(targetBinder);
        extras.putParcelable("UserBinderVO", Parcels.wrap(binderVO));
        builder.setExtras(extras);
        super.showDialog(builder.create(), "jump_to_target_binder");
    }

    /**
     * Routes through Fragment.requestPermissions, so the result comes back to
     * onRequestPermissionsResult in this fragment.
     */
    @Override
    public void requestPermission(@NonNull String[] permissions, int requestCode) {
        super.requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Every result first goes to the existing chat and files children, whatever the code. Then
        // this fragment acts on its own codes.
        if (chatFragment != null) {
            chatFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (filesFragment != null) {
            filesFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        // Each case re-runs its action only when the first permission was granted. 105 takes a
        // photo, 106 takes a video, 107 opens local storage, 111 opens location and 115 picks
        // videos. An empty grantResults array, as for a cancelled request, does nothing.
        switch(requestCode) {
            case 104:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                }
                break;
            case 105:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    takePhoto();
                }
                break;
            case 106:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    takeVideo();
                }
                break;
            case 107:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    openLocalStorage();
                }
                break;
            case 111:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    openLocation();
                }
                break;
            case 115:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    pickVideos();
                }
                break;
            default:
        }
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        // Only the jump dialog is acted on; a positive click on any other tag does nothing here.
        String tag = dialog.getTag();
        if ("jump_to_target_binder".equals(tag)) {
            Bundle bundle = dialog.getArguments();
            UserBinderVO binderVO = (UserBinderVO)Parcels.unwrap(bundle.getParcelable("UserBinderVO"));
            if (binderVO == null) {
                logger.error("Jump to the target binder, target binder is null");
                return;
            }

            Navigator.navigateToBinder(getActivity(), binderVO.toUserBinder());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring before the argument handling below lets a saved mSelectedTab and mIsExpanded
        // win. The starting tab is only computed when there is no saved state.
        Icepick.restoreInstanceState(this, savedInstanceState);

        Bundle args = getArguments();
        // The arguments are required to hold a UserBinderVO; both the bundle and the unwrapped
        // value are used without a null check.
        UserBinderVO binderVO = Parcels.unwrap(args.getParcelable("UserBinderVO"));
        binder = binderVO.toUserBinder();
        logger.info("Open binder: {}", binder.getBinderId());

        // The presenter is created and bound to the binder before any view exists. onViewCreated
        // later attaches the view through onViewCreate.
        mPresenter = new BinderPresenterImpl();
        mPresenter.initialize(binder);

        // On first creation, arg_jump_to_tab takes priority. For example, arguments holding
        // arg_jump_to_tab=2 start on TAB_TODO. Without that key, getDefaultTab reads the
        // target-view key, which defaults to TAB_CHAT (0).
        if (savedInstanceState == null) { // The first time to create the fragment
            if (args.containsKey("arg_jump_to_tab")) {
                mSelectedTab = args.getInt("arg_jump_to_tab");
            } else {
                mSelectedTab = getDefaultTab();
            }
            // mSelectedTab is already set here, so the external meet callback is told "unselected"
            // only when the starting tab is not meet.
            onMeetTabUnselected();
        }

        if (args.containsKey("BinderTodoVO")) {
            BinderTodoVO binderTodoVO = Parcels.unwrap(args.getParcelable("BinderTodoVO"));
            if (binderTodoVO != null) {
                pendingTodo = binderTodoVO.toBinderTodo();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (binder != null) {
            // While started, this binder is registered application-wide as the opened binder.
            // onStop resets it to null whatever it holds then.
            ApplicationDelegate.getInstance().setOpenedBinder(binder);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationDelegate.getInstance().setOpenedBinder(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        pendingTodo = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the two @State fields, mSelectedTab and mIsExpanded, so onCreate can restore them
        // after recreation.
        Icepick.saveInstanceState(this, outState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // On tablets, or when hosted by anything other than BinderActivity, the layout is inflated
        // with MXTheme wrapped around the activity context. Otherwise it inherits the host
        // activity's theme.
        if (AndroidUtils.isTablet(getActivity()) || isNotBinderActivity()) {
            Context contextTheme = new ContextThemeWrapper(getActivity(), R.style.MXTheme);
            LayoutInflater themeInflater = inflater.cloneInContext(contextTheme);
            mRootView = themeInflater.inflate(R.layout.fragment_conversation, container, false);
        } else {
            mRootView = inflater.inflate(R.layout.fragment_conversation, container, false);
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        drawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
        // Users cannot swipe the drawer open. It is opened only in code, by onTaskClick, which
        // DrawerLayout still allows in this lock mode.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        moreButton = (ImageButton) view.findViewById(R.id.btn_binder_more);
        moreButton.setOnClickListener(this);
        // Hidden until the presenter calls showBinderSetting(true).
        moreButton.setVisibility(View.GONE);

        backButton = (ImageButton) view.findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        ImageButton btnSearch = (ImageButton) view.findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(this);

        titleView = (TextView) view.findViewById(R.id.tv_title);
        titleView.setOnClickListener(this);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setHorizontallyScrolling(true);
        MXTypefaceUtils.applyBoldFont(getContext(), titleView);
        titleView.setLines(1);
        if (AndroidUtils.isTablet(getActivity())) {
            titleView.setGravity(Gravity.CENTER);
        }

        tabGroup = (RadioGroup) view.findViewById(R.id.radio_group);
        chatTab = (RadioButton) view.findViewById(R.id.btn_chat);
        filesTab = (RadioButton) view.findViewById(R.id.btn_files);
        todoTab = (RadioButton) view.findViewById(R.id.btn_todo);
        todoTab.setVisibility(Branding.getInstance().hasTodo() ? View.VISIBLE : View.GONE);
        meetTab = (RadioButton) view.findViewById(R.id.btn_meet);
        meetTab.setVisibility(shouldShowMeet() ? View.VISIBLE : View.GONE);
        tabGroup.setOnCheckedChangeListener(this);

        pager = (ViewPager) view.findViewById(R.id.pager);
        pager.setBackgroundColor(Color.WHITE);
        // There are at most four pages, so a limit of 3 keeps every page attached.
        pager.setOffscreenPageLimit(3);
        meetContainer = view.findViewById(R.id.meet_container);

        List<View> views = new ArrayList<>();
        views.add(view.findViewById(R.id.chat_container));
        if (Flaggr.getInstance().isEnabled(R.bool.reverse_files_todo)) {
            if (Branding.getInstance().hasTodo()) {
                views.add(view.findViewById(R.id.todo_container));
            }
            views.add(view.findViewById(R.id.files_container));
        } else {
            views.add(view.findViewById(R.id.files_container));
            if (Branding.getInstance().hasTodo()) {
                views.add(view.findViewById(R.id.todo_container));
            }
        }
        if (shouldShowMeet()) {
            views.add(meetContainer);
        }
        pagerAdapter = new ViewPagerAdapter(views);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Records whether the current scroll went through a SETTLING phase. It is reset to
            // false whenever a new drag starts.
            private boolean settling = false;
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                if (pagerAdapter == null || tabGroup == null) {
                    return;
                }
                // The tab is found from the page's container id rather than its position, because
                // positions shift with the flag and with hidden pages. Checking a button fires
                // onCheckedChanged and then selectTab, which sees the pager already at that
                // position and does not scroll again.
                View view = pagerAdapter.getViewAt(position);
                if (view == null) {
                    return;
                }
                int id = view.getId();
                if (id == R.id.chat_container) {
                    chatTab.setChecked(true);
                    // Leaving the meet page removes the re-tap listener that onMeetTabSelected
                    // installs on the meet button.
                    meetTab.setOnClickListener(null);
                } else if (id == R.id.files_container) {
                    filesTab.setChecked(true);
                    meetTab.setOnClickListener(null);
                } else if (id == R.id.todo_container) {
                    todoTab.setChecked(true);
                    meetTab.setOnClickListener(null);
                } else if (id == R.id.meet_container) {
                    // Checking the button first runs selectTab(TAB_MEET), setting mSelectedTab to
                    // 3. Its onMeetTabUnselected call therefore returns early, and only the
                    // selected callback below fires.
                    meetTab.setChecked(true);
                    onMeetTabSelected();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        // When the pager comes to rest on the meet page, onMeetTabSelected runs
                        // here only if that scroll had no settling phase.
                        if (pager.getCurrentItem() == pagePositionForTab(TAB_MEET)) {
                            if (!settling) {
                                onMeetTabSelected();
                            }
                        }
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        settling = false;
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        settling = true;
                        break;
                    default:
                }
            }
        });

        // Sets the tablet back icon from mIsExpanded; on tablets this must run after backButton is
        // bound.
        updateBackButton();

        // Created up front, unlike the tab fragments, because onTaskClick can open the drawer
        // while any tab is showing.
        initTodoDetailFragment();

        // With nav customization on, the bar and its four foreground views use the nav colours;
        // otherwise they use the organization branding colours.
        if (OrgBranding.getInstance().isNavCustomizeEnabled()) {
            view.findViewById(R.id.action_bar).setBackgroundColor(OrgBranding.getInstance().getNavBgColor());
            backButton.setColorFilter(OrgBranding.getInstance().getNavFgColorFilter());
            titleView.setTextColor(OrgBranding.getInstance().getNavFgColor());
            btnSearch.setColorFilter(OrgBranding.getInstance().getNavFgColorFilter());
            moreButton.setColorFilter(OrgBranding.getInstance().getNavFgColorFilter());
        } else {
            view.findViewById(R.id.action_bar).setBackgroundColor(OrgBranding.getInstance().getBrandingColor());
            backButton.setColorFilter(OrgBranding.getInstance().getBrandingForegroundColorFilter());
            titleView.setTextColor(OrgBranding.getInstance().getBrandingForegroundColor());
            btnSearch.setColorFilter(OrgBranding.getInstance().getBrandingForegroundColorFilter());
            moreButton.setColorFilter(OrgBranding.getInstance().getBrandingForegroundColorFilter());
        }

        contentView = view.findViewById(R.id.content);
        contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Reports only when the content's top edge moved and a header-height callback is
                // registered. It passes both the top within the parent and the absolute on-screen
                // y from getLocationOnScreen.
                if (top != oldTop && MXUICustomizer.getOnHeaderBarHeightChangedCallback() != null) {
                    int[] loc = new int[2];
                    contentView.getLocationOnScreen(loc);
                    MXUICustomizer.getOnHeaderBarHeightChangedCallback().onHeightChanged(top, loc[1]);
                }
            }
        });

        // Attaching the view comes last, so every view field above is bound before the presenter
        // can call back into this fragment.
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    public void initView() {
        // Checking the saved tab's button fires onCheckedChanged, which runs selectTab. That moves
        // the pager and creates the tab's child fragment.
        restoreTabSelection();
        updateTitle();
        if (pendingTodo != null) {
            onTaskClick(pendingTodo);
        }
    }

    @Override
    public void setTitle(String title) {
        // Ignored if the view is not created yet.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    private void updateTitle() {
        if (binder == null) {
            return;
        }
        if (titleView != null) {
            titleView.setText(BinderUtil.getDisplayTitle(binder));
        }
    }

    /**
     * Used both for the meet button's visibility and for whether the meet page is added to the
     * pager.
     */
    private boolean shouldShowMeet() {
        return Branding.getInstance().hasStartMeetFromBinder();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        View.OnClickListener listener = MXUICustomizer.getOnChatExpandButtonListener();
        // Back-button decision order: a registered MXUICustomizer expand listener always wins.
        // Next, the activity is finished on a phone inside BinderActivity, or when no left-button
        // callback exists. Otherwise the expanded state toggles.
        if (R.id.btn_back == id) {
            AndroidUtils.hideSoftKeyboard(view.getContext(), view);
            if (listener != null) {
                // The listener gets a new throwaway View, not the tapped button.
                listener.onClick(new View(getActivity()));
            }
            else if (AndroidUtils.isPhone(getActivity()) && !isNotBinderActivity()
                    || (listener == null && leftBtnCallback == null)) {
                AndroidUtils.hideSoftKeyboard(view.getContext(), view);
                getActivity().finish();
            }else {
                // Example: tablet, non-BinderActivity host, callback set, mIsExpanded false. The
                // callback gets onLeftBtnClickedExpand, the icon becomes pages_thumb_collapse, and
                // mIsExpanded becomes true. The icon always shows the action a further click would
                // do.
                if (mIsExpanded) {
                    if(leftBtnCallback != null){
                        leftBtnCallback.onLeftBtnClickedCollapse();
                    }
                    if (AndroidUtils.isTablet(getActivity())){
                        setBackIconResource(R.drawable.pages_thumb_expand);
                    }
                    mIsExpanded = false;
                }else {
                    if(leftBtnCallback != null){
                        leftBtnCallback.onLeftBtnClickedExpand();
                    }
                    if (AndroidUtils.isTablet(getActivity())){
                        setBackIconResource(R.drawable.pages_thumb_collapse);
                    }

                    mIsExpanded = true;
                }
            }
        } else if (R.id.btn_binder_more == id) {
            AndroidUtils.hideSoftKeyboard(view.getContext(), view);
            openBinderSettings();
        } else if (R.id.btn_meet == id) {
        } else if (R.id.btn_search == id) {
            // Search is keyed by a BinderObject that carries only the binder id as its object id.
            BinderObject binderObject = new BinderObject();
            binderObject.setObjectId(binder.getBinderId());
            Navigator.navigateToBinderSearch(getActivity(), binderObject);
        } else if (R.id.tv_title == id) {
            // On phones the title acts like close, using the expand listener if registered or else
            // finishing the activity. On tablets a title tap does nothing.
            if (AndroidUtils.isPhone(getActivity())) {
                AndroidUtils.hideSoftKeyboard(view.getContext(), view);
                if (listener != null) {
                    listener.onClick(new View(getActivity()));
                } else {
                    getActivity().finish();
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        // Every tab change passes through here, from user taps and from setChecked or check calls
        // in restoreTabSelection, the page listener and switchToChatTab.
        if (id == R.id.btn_chat) {
            selectTab(TAB_CHAT);
        } else if (id == R.id.btn_files) {
            selectTab(TAB_FILES);
        } else if (id == R.id.btn_todo) {
            selectTab(TAB_TODO);
        } else if (id == R.id.btn_meet) {
            selectTab(TAB_MEET);
        }
    }

    /* selectTab
     *
     * viewIndex: the index of the page in the view pager which
     * should be shown when the current view pops up or when user
     * wants to jump to a specific tab.
     */
    private void selectTab(int viewIndex) {
        UIDevice.hideSoftKeyboard(getActivity());
        if (pager != null) {
            // The pager is null before onViewCreated. mSelectedTab is still updated below, so
            // restoreTabSelection can apply it later.
            int oldItem = pager.getCurrentItem();
            int position = pagePositionForTab(viewIndex);
            // Skipping setCurrentItem when the pager is already there stops the page-selected path
            // from starting another scroll.
            if (oldItem != position) {
                // The tab index is mapped to the pager position by the page's container view id.
                pager.setCurrentItem(position);
            }
        }
        mSelectedTab = viewIndex;
        // Runs after mSelectedTab changes. It returns early when the new tab is meet, so the
        // external callback hears "unselected" on every switch to a non-meet tab.
        onMeetTabUnselected();
        logger.info("Switch to tab: {}", mSelectedTab);
        // The tab being shown gets its fragment created if missing. Every existing child is then
        // told whether it is the visible one through setUserVisibleHint.
        if (chatFragment == null && viewIndex == TAB_CHAT) {
            initChatFragment();
        }
        if (chatFragment != null) {
            chatFragment.setUserVisibleHint(viewIndex == TAB_CHAT);
            // The delegate is set on every call, so a chat fragment found in the child manager
            // after recreation also gets it.
            chatFragment.setDelegate(this);
        }

        if (filesFragment == null && viewIndex == TAB_FILES) {
            initFilesFragment();
        }
        if (filesFragment != null) {
            filesFragment.setUserVisibleHint(viewIndex == TAB_FILES);
        }

        if (todoFragment == null && viewIndex == TAB_TODO) {
            initTodoFragment();
        }
        if (todoFragment != null) {
            todoFragment.setUserVisibleHint(viewIndex == TAB_TODO);
        }

        // When an external meet-tab callback is registered, the option fragment is hidden right
        // after being added. This only happens when the fragment is first created here.
        if (meetOptionFragment == null && viewIndex == TAB_MEET) {
            initMeetFragment();
            if (MXUICustomizer.getMeetTabSelectedCallback() != null) {
                getChildFragmentManager().beginTransaction().hide(meetOptionFragment).commit();
            }
        }
        if (meetOptionFragment != null) {
            meetOptionFragment.setUserVisibleHint(viewIndex == TAB_MEET);
        }
    }

    private int pagePositionForTab(int tab) {
        // Any value other than TAB_FILES, TAB_TODO or TAB_MEET is treated as chat.
        int containerId = tab == TAB_FILES ? R.id.files_container : tab == TAB_TODO ? R.id.todo_container
                : tab == TAB_MEET ? R.id.meet_container : R.id.chat_container;
        for (int i = 0; pagerAdapter != null && i < pagerAdapter.getCount(); i++) {
            View v = pagerAdapter.getViewAt(i);
            if (v != null && v.getId() == containerId) {
                return i;
            }
        }
        // When the adapter is null or no page has the container, the tab number itself is returned
        // as the position.
        return tab;
    }

    private void setBackIconResource(int resId){
        // Ignored before the button is bound or for a non-positive resource id.
        if (backButton != null && resId > 0) {
            backButton.setImageResource(resId);
        }
    }

    /**
     * Lets the host set the expanded state from outside and refresh the tablet back icon to match.
     */
    public void setLeftBtnState(boolean isExpand){
        mIsExpanded = isExpand;
        updateBackButton();
    }

    private void restoreTabSelection() {
        logger.info("The initial selected tab is: {}", mSelectedTab);
        // A value outside 0–3 checks no button, so no selectTab runs.
        if (mSelectedTab == TAB_FILES) {
            filesTab.setChecked(true);
        } else if (mSelectedTab == TAB_CHAT) {
            chatTab.setChecked(true);
        } else if (mSelectedTab == TAB_TODO) {
            todoTab.setChecked(true);
        } else if (mSelectedTab == TAB_MEET) {
            meetTab.setChecked(true);
        }
    }

    private void updateBackButton(){
        // Only tablets change the icon. In BinderActivity it is always the collapse icon;
        // elsewhere it follows mIsExpanded. Phones keep the layout's own icon.
        if (AndroidUtils.isTablet(getActivity())) {
            if (!isNotBinderActivity()){
                setBackIconResource(R.drawable.pages_thumb_collapse);
            } else{
                if (mIsExpanded) {
                    setBackIconResource(R.drawable.pages_thumb_collapse);
                }else{
                    setBackIconResource(R.drawable.pages_thumb_expand);
                }
            }

        }
    }

    private void initChatFragment() {
        // After recreation the child manager may already hold a fragment in the container, so a
        // new one is created and added only when none is found. The new fragment receives this
        // fragment's own arguments bundle.
        chatFragment = (ChatFragment) FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.chat_container);
        if (chatFragment == null) {
            chatFragment = new ChatFragment();
            chatFragment.setDelegate(this);
            logger.info("First time to init chat fragment");
            FragmentUtil.addFragmentById(getChildFragmentManager(), chatFragment, getArguments(),
                    "chat_fragment", R.id.chat_container);
        }
    }

    private void initFilesFragment() {
        // Follows the same lookup-then-add pattern, tagging the new fragment files_fragment.
        filesFragment = (FilesFragment)FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.files_container);
        if (filesFragment == null) {
            filesFragment = FilesFragment.newInstance();
            filesFragment.setDelegate(this);
            FragmentUtil.addFragmentById(getChildFragmentManager(), filesFragment, getArguments(),
                    "files_fragment", R.id.files_container);
        }
    }

    private void initTodoFragment() {
        todoFragment = (TodoFragment) FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.todo_container);
        if (todoFragment == null) {
            todoFragment = new TodoFragment();
            logger.info("First time to init todo fragment");
            FragmentUtil.addFragmentById(getChildFragmentManager(), todoFragment, getArguments(),
                    R.id.todo_container);
        }
        drawerLayout.setDrawerListener(todoFragment.getTodoListFragment());
    }

    private void initTodoDetailFragment() {
        todoDetailFragment = (TodoDetailFragment) FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.todo_details);
        if (todoDetailFragment == null) {
            todoDetailFragment = new TodoDetailFragment();
            Bundle bundle = getArguments();
            // This writes arg_start_from_tag=2 into this fragment's own arguments bundle. The key
            // stays there and is seen by every later child that receives getArguments().
            bundle.putInt("arg_start_from_tag", 2);
            FragmentUtil.addFragmentById(getChildFragmentManager(), todoDetailFragment, bundle,
                    R.id.todo_details);
        }
        // Hands the drawer to the detail fragment on every call, including when an existing detail
        // fragment was found.
        todoDetailFragment.setDrawerLayoutContainer(drawerLayout);
    }

    private void initMeetFragment() {
        meetOptionFragment = (MeetOptionFragment)FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.meet_container);
        if (meetOptionFragment == null) {
            meetOptionFragment = new MeetOptionFragment();
            logger.info("First time to init meet option fragment");
            FragmentUtil.addFragmentById(getChildFragmentManager(), meetOptionFragment, getArguments(),
                    "meet_option_fragment", R.id.meet_container);
        }
    }

    @Override
    public void onFileEntryClick(int id, View view, Bundle extras) {
        // The entry's extras are merged into this fragment's own arguments. A stale BinderFolderVO
        // from an earlier files request is removed first, so a chat request does not inherit it.
        // Later results read REQUEST_FROM and the folder through getUploadFrom and
        // getUploadFolder.
        if (super.getArguments() == null) {
            super.setArguments(new Bundle());
        }
        if (super.getArguments().containsKey("BinderFolderVO")) {
            super.getArguments().remove("BinderFolderVO");
        }
        super.getArguments().putAll(extras);

        // Computed once from the merged arguments. It stays null unless the extras, or earlier
        // arguments, carried a BinderFolderVO.
        BinderFolder binderFolder = getUploadFolder();

        // The entry id picks the source. 8 opens the binder selector, 14 and 15 use the camera, 12
        // and 13 use the gallery, 1 makes a whiteboard, 0 a web note, 6 the agent login, 2 local
        // storage, 5 a web clip, 17 repositories, 7 location. Anything else goes to the partner
        // cloud provider.
        if (8 == id) {
            openBinderSelector();
        } else if (14 == id) {
            takePhoto();
        } else if (15 == id) {
            takeVideo();
        } else if (12 == id) {
            pickPhotos(true);
        } else if (13 == id) {
            pickVideos();
        } else if (1 == id) {
            String requestFrom = extras.getString("REQUEST_FROM");
            // The title is the localized Whiteboard string, an underscore and the local date-time.
            // The size is the width and height pair from AndroidUtils.
            String title = ApplicationDelegate.getString(R.string.Whiteboard)+"_" +
                    DateFormatUtil.getLocalDateTimeString(getActivity());
            int[] size = AndroidUtils.getWidthAndHeight(getActivity().getApplication());
            if (mPresenter != null) {
                // A CHAT request creates the whiteboard with no folder and FILES uses the upload
                // folder. Any other REQUEST_FROM creates nothing.
                if ("CHAT".equals(requestFrom)) {
                    mPresenter.createWhiteboardFile(null, size[0], size[1], title);
                } else if ("FILES".equals(requestFrom)) {
                    mPresenter.createWhiteboardFile(binderFolder, size[0], size[1], title);
                }
            }
        } else if (0 == id) {
            String requestFrom = extras.getString("REQUEST_FROM");
            if ("CHAT".equals(requestFrom)) {
                // Request code 300, started from the parent fragment when this one is nested.
                WEditorFragment.createWebNote(getActivity(), getRequestFragment(), 300, null, binder);
            } else if ("FILES".equals(requestFrom)) {
                WEditorFragment.createWebNote(getActivity(), getRequestFragment(), 300, binderFolder, binder);
            }
        } else if (6 == id) {
            // The binder is stored in XeAgentManager before the login screen opens.
            XeAgentManager.setUserBinder(binder);
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.FILE_BROWSER_ACTIVITY), XeAgentLoginFragment.class.getName(), null);
        } else if (2 == id) {
            openLocalStorage();
        } else if (5 == id) {
            String requestFrom = extras.getString("REQUEST_FROM");
            if ("CHAT".equals(requestFrom)) {
                WebClipFragment.show(binder, null);
            } else if ("FILES".equals(requestFrom)) {
                WebClipFragment.show(binder, binderFolder);
            }
        } else if (17 == id) {
            // The presenter gets the first chance to handle this entry; the repositories screen
            // opens only when it returns false.
            if(!mPresenter.handleMoreBtnClick(getActivity(), binderFolder)) {
                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), RepositoriesFragment.class.getName(), null);
            }
        } else if (7 == id) {
            // A registered external location callback replaces the built-in location flow and
            // receives the binder id with a null second argument.
            if (MXUICustomizer.getOnLocationClickedCallback() != null && binder != null) {
                MXUICustomizer.getOnLocationClickedCallback().onLocationClicked(binder.getBinderId(), null);
            } else {
                openLocation();
            }
        } else { // Any other source is handled by the partner cloud storage provider
            // Nothing happens when there is no partner factory or provider. The provider receives
            // the app data folder, REQUEST_FROM, flattened=false and, for FILES, the folder just
            // merged into the arguments, along with the entry id.
            PartnerServiceFactory factory = ApplicationDelegate.getInstance().getPartnerServiceFactory();
            if (factory != null) {
                CloudStorageServiceProvider provider = factory.getCloudStorageProvider();
                if (provider != null) {
                    Bundle args = new Bundle();
                    args.putString("downloads", ApplicationDelegate.getInstance().getAppDataFolder());
                    String requestFrom = extras.getString("REQUEST_FROM");
                    args.putString("REQUEST_FROM", requestFrom);
                    args.putBoolean("flattened", false);
                    if ("CHAT".equals(requestFrom)) {
                    } else if ("FILES".equals(requestFrom)) {
                        args.putParcelable("BinderFolderVO", getArguments().getParcelable("BinderFolderVO"));
                    }
                    provider.startFileChooser(getActivity(), id, args);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to a fragment that sits on the meet tab re-notifies the external meet
        // callback.
        if (mSelectedTab == TAB_MEET) {
            onMeetTabSelected();
        }
    }

    @Override
    public boolean onBack() {
        boolean res = false;
        // Closing an open end drawer counts as handling back.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawers();
            res = true;
        }
        if (mSelectedTab == TAB_CHAT) {
            if (chatFragment != null) {
                res = chatFragment.onBackPressed() || res;
            }
        } else if (mSelectedTab == TAB_FILES) {
            if (filesFragment != null) {
                res = filesFragment.onBackPressed() || res;
            }
        }
        return res;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are dropped. OK results go to PageSourceHelper with this
        // fragment as the callback whose onPostExecute receives processed media.
        if (resultCode == Activity.RESULT_OK) {
            PageSourceHelper.onActivityResult(getActivity(), this, requestCode, resultCode, data);
        }
    }

    @Override
    public void addTeamMembers(BinderObject binderObject) {
        // The presenter may take over inviting; the built-in invite screen opens only when it
        // returns false.
        if (!mPresenter.handleInviteMembers()) {
            // A two-member conversation with binder creation enabled opens invite type 1, carrying
            // the current members as a BinderObjectVO. Otherwise the type is 10 for conversations
            // or 4 for binders, and org_member_only follows the binder's restricted flag.
            if (binderObject.isConversation() && binderObject.getMemberCount() == 2
                    && Flaggr.getInstance().isEnabled(R.bool.enable_create_binder)) {
                Bundle args = new Bundle();
                args.putInt("invite_type", 1);
                final BinderObjectVO binderObjectVO = new BinderObjectVO();
                binderObjectVO.copyFrom(binderObject);
                args.putParcelable("invite_add_existing_members_by_binder_object_vo", Parcels.wrap(binderObjectVO));
                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.INVITE_ACTIVITY), args);
            } else {
                Bundle args = new Bundle();
                args.putInt("invite_type", binderObject.isConversation() ? 10 : 4);
                args.putBoolean("org_member_only", binder != null && binder.isRestricted());
                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.INVITE_ACTIVITY), args);
            }
        }
    }

    private void takePhoto() {
        logger.debug("takePhoto()");
        // Rotation stays locked until onPhotoTaken unlocks it. The capture uses request code 3 and
        // starts from getRequestFragment.
        AndroidUtils.lockScreenRotation(true, getActivity());

        CameraUtil.takePhoto(getRequestFragment(), 3);
    }

    private void takeVideo() {
        logger.debug("takeVideo()");
        AndroidUtils.lockScreenRotation(true, getActivity());
        // Locked the same way as takePhoto, and unlocked in onVideoTaken; the capture uses request
        // code 6.
        CameraUtil.takeVideo(getRequestFragment(), 6);
    }

    private void pickPhotos(boolean multiSelect) {
        logger.debug("pickPhotos()");
        // Multi-select uses request code 7 and single-select uses code 2; this fragment always
        // asks for multi-select.
        if (multiSelect) {
            GalleryUtil.pickPhotos(getActivity(), getRequestFragment(), 7);

        } else {
            GalleryUtil.pickPhoto(getRequestFragment(), 2);
        }

    }

    private void pickVideos() {
        logger.debug("pickVideos()");
        GalleryUtil.pickVideos(getRequestFragment(), 5);
    }

    private void openBinderSelector() {
        if (binder != null) {
            Bundle args = new Bundle();
            args.putString("sourceBoardId", binder.getBinderId());
            args.putBoolean("show_files", true);
            args.putBoolean("show_create_binder", false);
            args.putBoolean("show_current_binder", false);
            args.putInt("action_id", 121);
            // The current binder's VO and any upload folder are copied from this fragment's
            // arguments; a missing folder is passed as null. action_id 121 and the flags configure
            // the selector.
            args.putParcelable("UserBinderVO", super.getArguments().getParcelable("UserBinderVO"));
            args.putParcelable("BinderFolderVO", getArguments().getParcelable("BinderFolderVO"));
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                    SelectBinderFragment.class.getName(), args,
                    "select_binder_fragment");
        }
    }

    @Override
    public void onBinderFileCreatedSuccess(BinderFile file) {
        // The page view opens only when the new file's first page has type 0. Other files are
        // created without navigating.
        if (file != null && file.getFirstPage() != null && file.getFirstPage().getType() == 0) {
            BinderObject binderObject = new BinderObject();
            binderObject.setObjectId(binder.getBinderId());
            Navigator.navigateToPageView(getActivity(), binderObject, file);
        }
    }

    @Override
    public void onBinderFileCreatedFailed(int errorCode, String errorMsg) {}

    @Override
    public void showLargerFileUploadAlert() {
        MXAlertDialog.showAlert(getActivity(), getString(R.string.Importing_is_in_progress_Large_files_or_slow_network_connection_may_cause_longer_time_to_complete_this_operation), null);
    }

    @Override
    public void onPostExecute(Message msg) {
        handleMessage(msg);
    }

    private void handleMessage(Message msg) {
        final int id = msg.what;
        // Only what 1012 with a data bundle is handled. arg1 then decides how msg.obj is cast: 4 a
        // picked clip, 5 a taken clip, 1 a taken photo, 2 a list of picked photos, 8 a location
        // image. Other values are ignored.
        switch (id) {
            case 1012:
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    if(msg.arg1 == 4){
                        ImageProcessor.BelrazoClipInfo clipInfo = (ImageProcessor.BelrazoClipInfo) msg.obj;
                        onVideoPicked(clipInfo);
                    } else if(msg.arg1 == 5){
                        ImageProcessor.BelrazoClipInfo clipInfo = (ImageProcessor.BelrazoClipInfo) msg.obj;
                        onVideoTaken(clipInfo);
                    } else if (msg.arg1 == 1){
                        ImageProcessor.BitmapInfo bitmap = (ImageProcessor.BitmapInfo) msg.obj;
                        onPhotoTaken(bitmap);
                    } else if (msg.arg1 == 2){
                        List<ImageProcessor.BitmapInfo> list = (List<ImageProcessor.BitmapInfo>) msg.obj;
                        onPhotosPicked(list);
                    } else if (msg.arg1 == 8) {
                        ImageProcessor.BitmapInfo bitmap = (ImageProcessor.BitmapInfo) msg.obj;
                        onLocationPicked(bitmap);
                    }
                }
                break;
            default:
        }
    }

    private void onVideoPicked(ImageProcessor.BelrazoClipInfo clipInfo) {
        if (clipInfo != null) {
            logger.debug("onPickVideos() - succeed");
            // Only a FILES request uploads into a folder; a CHAT or missing REQUEST_FROM passes a
            // null folder to the presenter.
            String requestFrom = getUploadFrom();
            BinderFolder binderFolder = null;
            if ("FILES".equals(requestFrom)) {
                binderFolder = getUploadFolder();
            }
            if (mPresenter != null) {
                mPresenter.createVideoFile(clipInfo, binderFolder);
            }
        }
    }

    private void onVideoTaken(ImageProcessor.BelrazoClipInfo clipInfo) {
        // Unlocks the rotation that takeVideo locked, even if the clip is null.
        AndroidUtils.lockScreenRotation(false, getActivity());
        // A null clip only unlocks rotation; otherwise the clip is uploaded with the same folder
        // rule as picked videos.
        if (clipInfo != null) {
            logger.debug("onTakeVideo() succeed");
            String requestFrom = getUploadFrom();
            BinderFolder binderFolder = null;
            if ("FILES".equals(requestFrom)) {
                binderFolder = getUploadFolder();
            }
            if (mPresenter != null) {
                mPresenter.createVideoFile(clipInfo, binderFolder);
            }
        }
    }

    private void onPhotoTaken(ImageProcessor.BitmapInfo bitmapInfo) {
        // Unlocks the rotation that takePhoto locked, even if the bitmap is null.
        AndroidUtils.lockScreenRotation(false, getActivity());
        // A null bitmap only unlocks rotation; otherwise the image is uploaded with the same
        // folder rule as picked videos.
        if (bitmapInfo != null) {
            logger.debug("onTakePhoto() succeed");
            String requestFrom = getUploadFrom();
            BinderFolder binderFolder = null;
            if ("FILES".equals(requestFrom)) {
                binderFolder = getUploadFolder();
            }
            if (mPresenter != null) {
                mPresenter.createImageFile(bitmapInfo, binderFolder);
            }
        }
    }

    private void onPhotosPicked(List<ImageProcessor.BitmapInfo> bitmapList) {
        logger.debug("onPickPhotos()");

        if(bitmapList == null ){
            logger.error("Invalid parameters pics=" + bitmapList);
            return;
        }

        BinderFolder binderFolder = null;
        String requestFrom = getUploadFrom();
        if ("FILES".equals(requestFrom)) {
            binderFolder = getUploadFolder();
        }

        // Exactly one image goes through the single-file call. Any other size, including an empty
        // list, goes to createImageFiles.
        if(bitmapList.size() == 1){
            ImageProcessor.BitmapInfo bitmapInfo = bitmapList.get(0);
            if (mPresenter != null) {
                mPresenter.createImageFile(bitmapInfo, binderFolder);
            }
        } else {
            if (mPresenter != null) {
                mPresenter.createImageFiles(bitmapList, binderFolder);
            }
        }
    }

    private String getUploadFrom() {
        // Returns null when there are no arguments or no REQUEST_FROM key.
        return super.getArguments() == null ? null : super.getArguments().getString("REQUEST_FROM");
    }

    private BinderFolder getUploadFolder() {
        BinderFolder binderFolder = null;
        // Requires non-null arguments. It returns null when the key is absent; a present key is
        // unwrapped and converted without a null check.
        if (super.getArguments().containsKey("BinderFolderVO")) {
            BinderFolderVO folderVO = Parcels.unwrap(super.getArguments().getParcelable("BinderFolderVO"));
            binderFolder = folderVO.toBinderFolder();
        }
        return binderFolder;
    }

    @Override
    public void checkLargeFileToAlert(String filePath) {
        // Delegates to MXFileUtil with the application context and the same large-import message
        // that showLargerFileUploadAlert uses.
        MXFileUtil.checkLargeFileToAlert(filePath, ApplicationDelegate.getContext(),
                ApplicationDelegate.getString(R.string.Importing_is_in_progress_Large_files_or_slow_network_connection_may_cause_longer_time_to_complete_this_operation));
    }

    @Override
    public void showBinderSetting(boolean isShowSetting) {
        if (moreButton != null) {
            // Called by the presenter; the more button starts out hidden in onViewCreated.
            moreButton.setVisibility(isShowSetting ? View.VISIBLE : View.GONE);
        }
    }

    private void openBinderSettings() {
        if (binder != null) {
            // A registered external settings callback receives the binder id instead of opening a
            // screen. Otherwise conversations and binders open different settings fragments with
            // the same start arguments.
            if (MXUICustomizer.getOnBinderSettingsClickedCallback() != null) {
                MXUICustomizer.getOnBinderSettingsClickedCallback().OnBinderSettingsClicked(binder.getBinderId());
            } else {
                Bundle args = AbsBinderSettingsFragment.getStartArgumentsForTimeline(binder);
                if (binder.isConversation()) {
                    UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                            ConversationSettingsFragment.class.getName(), args, "conversation_settings");
                } else {
                    UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                            BinderSettingsFragment.class.getName(), args, "binder_settings");
                }
            }
        }
    }

    @Override
    public void openTodo(BinderTodo todo) {
        onTaskClick(todo);
    }

    /**
     * Indicate that a task was clicked and tell all listeners
     */
    public void onTaskClick(BinderTodo task) {
        ActionEvent actionEvent = new ActionEvent(108);
        actionEvent.setTag(task);
        Bundle bundle = new Bundle();
        bundle.putInt("arg_start_from_tag", 2);
        actionEvent.setArguments(bundle);
        BusProvider.getInstance().post(actionEvent);
        if (drawerLayout != null) {
            drawerLayout.openDrawer(Gravity.END);
        }
    }

    @Override
    public void openTodoActivities(BinderTodo todo) {
        Bundle bundle = new Bundle();
        bundle.putString("todo_id", todo.getId());
        bundle.putString("todo_object_id", todo.getObjectId());
        bundle.putString("binder_id", todo.getBinderId());
        bundle.putBoolean("openKeyboard", false);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), TodoCommentsFragment.class.getName(),bundle);
    }

    @Override
    public void switchToTodo(BinderTodo todo) {
        if (todo == null || binder == null ||
                !todo.getBinderId().equals(binder.getBinderId())) {
            logger.warn("scrollToFeed: not this binder, skip!");
            return;
        }
        onTaskClick(todo);
    }

    @Override
    public void onClose() {
        // Only phones finish the activity; on tablets onClose does nothing.
        if (AndroidUtils.isPhone(getActivity())) {
            getActivity().finish();
        }
    }

    public int getCurrentTabItem(){
        // Returns the pager position, which is not always the same as a TAB_ constant.
        return currentViewIndex();
    }

    /**
     * return -1 if it is not valid view. Otherwise it returns the view index;
     */
    protected int currentViewIndex() {
        // Returns -1 before onViewCreated has bound the pager.
        return pager == null ? -1 : pager.getCurrentItem();
    }

    private int getDefaultTab() {
        // Reads the target-view key, falling back to TAB_CHAT when there are no arguments or no
        // key.
        return getArguments() != null? getArguments().getInt("@BELRAZO_BINDER_TARGET_VIEW@", TAB_CHAT) : TAB_CHAT;
    }

    public void updateWithArgs(Bundle bundle) {
        if (bundle == null) {
            logger.error("updateWithArgs extras is null");
            return;
        }
        // A missing key gives 0, so the chat tab is selected. selectTab moves the pager directly
        // without checking a radio button.
        int target = bundle.getInt("@BELRAZO_BINDER_TARGET_VIEW@");
        selectTab(target);
        BinderFeedVO feedVO = Parcels.unwrap(bundle.getParcelable("BinderFeedVO"));
        if (feedVO != null) {
            BinderFeed feed = feedVO.toBinderFeed();
            ActionEvent evt = new ActionEvent(feed, ActionEvent.ACTION_SCROLL_TO_FEED);
            BusProvider.getInstance().post(evt);
        }

        BinderTodoVO todoVO = Parcels.unwrap(bundle.getParcelable("BinderTodoVO"));
        if (todoVO != null) {
            BinderTodo todo = todoVO.toBinderTodo();
            if (todo != null) {
                onTaskClick(todo);
            }
        }
        // The open-in extra is copied into this fragment's arguments before checkOpenIn runs. This
        // only happens when the chat fragment already exists.
        if (chatFragment != null) {
            if (bundle.containsKey("extra_open_in_binder")) {
                getArguments().putParcelable("extra_open_in_binder", bundle.getParcelable("extra_open_in_binder"));
            }
            chatFragment.checkOpenIn();
        }
    }

    private boolean isNotBinderActivity() {
        // Also true when the fragment is detached, since a null activity is not an instance of
        // BinderActivity.
        return !(getActivity() instanceof BinderActivity);
    }

    private void onLocationPicked(ImageProcessor.BitmapInfo bitmapInfo) {
        logger.debug("onGeoLocation()");

        // Logs and stops on a null image. Otherwise the file name comes from BinderPageUtil, and
        // the folder follows the FILES rule.
        if(bitmapInfo == null ){
            logger.error("Invalid parameters location=" + bitmapInfo);
            return;
        }

        String requestFrom = getUploadFrom();
        BinderFolder binderFolder = null;

        if ("FILES".equals(requestFrom)) {
            binderFolder = getUploadFolder();
        }

        String title = BinderPageUtil.getGeoLocationFileDefaultName(bitmapInfo, getActivity());

        if (mPresenter != null) {
            mPresenter.createLocationFile(bitmapInfo, binderFolder, title);
        }
    }

    private void openLocation() {
        logger.debug("openLocation()");
        // When permission is missing and a rationale should be shown, this only logs. Otherwise it
        // requests with code 111, and a grant returns to openLocation through
        // onRequestPermissionsResult.
        if (AndroidUtils.isPermissionMissing(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                logger.info("Request <ACCESS_FINE_LOCATION> permission");
            } else {
                super.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 111);
            }
        } else {
            // With permission, the location picker opens for result with request code 10.
            UIDevice.showAdaptiveUIForResult(getActivity(), getRequestFragment(), 10, Navigator.getActivity(Navigator.STACK_ACTIVITY), LocationFragment.class.getName(), null, null);
        }
    }

    private void onMeetTabSelected() {
        // Does nothing without an external meet callback. The callback gets the binder id, or null
        // without a binder, and this fragment.
        if (MXUICustomizer.getMeetTabSelectedCallback() == null) {
            return;
        }
        String binderId = null;
        if (binder != null) {
            binderId = binder.getBinderId();
        }
        MXUICustomizer.getMeetTabSelectedCallback().onMeetTabSelectedCallback(binderId, this);

        // After the callback, a main-thread post installs a click listener on the meet button. A
        // tap on the already-checked button fires no checked change, so this listener re-notifies
        // the callback while meet is the selected tab.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                meetTab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mSelectedTab == TAB_MEET) {
                            onMeetTabSelected();
                        }
                    }
                });
            }
        });
    }

    private void onMeetTabUnselected() {
        // Skipped when there is no callback or when meet is still the selected tab.
        if (MXUICustomizer.getMeetTabSelectedCallback() == null || mSelectedTab == TAB_MEET) {
            return;
        }

        String binderId = null;
        if (binder != null) {
            binderId = binder.getBinderId();
        }
        MXUICustomizer.getMeetTabSelectedCallback().onMeetTabUnSelectedCallback(binderId);
    }

    protected void openLocalStorage() {
        logger.debug("openLocalStorage()");
        // Same permission flow as openLocation, with code 107.
        if (AndroidUtils.isPermissionMissing(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                logger.info("Request <READ_EXTERNAL_STORAGE> permission");
            } else {
                super.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 107);
            }
        } else {
            // The explorer receives REQUEST_FROM from this fragment's arguments; for FILES it also
            // gets the upload folder. Missing arguments are treated as an empty bundle.
            Bundle args = new Bundle();
            Bundle bundle = getArguments();
            if (bundle == null) {
                bundle = new Bundle();
            }
            String requestFrom = bundle.getString("REQUEST_FROM");
            args.putString("REQUEST_FROM", requestFrom);

            if ("CHAT".equals(requestFrom)) {
            } else if ("FILES".equals(requestFrom)) {
                args.putParcelable("BinderFolderVO", bundle.getParcelable("BinderFolderVO"));
            }

            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                    LocalFileExplorerFragment.class.getName(), args);
        }
    }

    @Override
    public void switchToChatTab() {
        // Going through the radio group fires onCheckedChanged, so selectTab and the pager follow.
        tabGroup.check(R.id.btn_chat);
    }

    private Fragment getRequestFragment() {
        // Returns the parent fragment when this one is nested and itself otherwise. Camera,
        // gallery, web note and location requests are started from the returned fragment.
        Fragment fragment = this;
        Fragment parent = getParentFragment();
        if (parent != null) {
            fragment = parent;
        }
        return fragment;
    }

    /**
     * Serves a fixed list of views. instantiateItem returns a view without adding it to the
     * container, and destroyItem removes nothing, so pages are never torn down. Page identity is
     * reference equality.
     */
    private static class ViewPagerAdapter extends PagerAdapter {

        private List<View> views;

        public ViewPagerAdapter(List<View> objects) {
            views = objects;
        }

        public View getViewAt (int position) {
            // Returns null for a null or empty list; for a non-empty list the position must be in
            // range.
            return (views == null || views.isEmpty()) ? null : views.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int pos) {
            return views.get(pos);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
