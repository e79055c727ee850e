/*
 * Runs the signed-in home screen. It hosts a five-page ViewPager switched by radio buttons and
 * routes incoming intents either to HomePresenter or to Navigator screens. It also registers
 * itself with MXUICustomizer as the open-chat listener and installs a callback that answers
 * plan-limit events with upgrade dialogs. A tab click runs selectTab, which updates the buttons
 * and calls onCheckedChanged, which passes a tab constant to presenter.openTab; setCurrentTab maps
 * those constants back to pager pages. Binder-opening requests from intents, search results and
 * open-in results converge on intentToOpenBinder, which picks an in-tab or full-screen chat path
 * based on device type and the current page. Both onCreate and onNewIntent must pass
 * checkUserState before doing any other work.
 */
package com.belrazo.binder.ui.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUserActionExceededCallback;
import com.belrazo.binder.sdk.OpenChatEventListener;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.notification.MXNotificationHandler;
import com.belrazo.binder.ui.search.FavoritesFragment;
import com.belrazo.binder.ui.search.MentionsFragment;
import com.belrazo.binder.ui.service.PushNotificationService;
import com.belrazo.binder.ui.settings.EmailVerificationActivity;
import com.belrazo.binder.ui.settings.ProfileActivity;
import com.belrazo.binder.ui.share.OpenInHelper;
import com.belrazo.binder.ui.share.ShareReceiveHelper;
import com.belrazo.binder.ui.todo.MyTodoActivity;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.radaee.pdf.Global;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ocpsoft.prettytime.PrettyTime;
import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the click, radio-group and tab-host listener interfaces plus the HomeView contract
 * the presenter drives; onTabChanged has an empty body.
 */
public class MainActivity extends MXActivity
        implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,
        TabHost.OnTabChangeListener, OpenChatEventListener, HomeView {

    /**
     * Shared by selectTab and checkUserState for their diagnostics.
     */
    private static Logger logger = LoggerFactory.getLogger(MainActivity.class);
    /**
     * Page indexes 0 to 4 follow the order timeline, meet, contacts, categories, settings, as
     * mapped in setCurrentTab; page 0 is cast to BindersFragment wherever it is read.
     */
    private ViewPager viewPager;
    /**
     * getFragment(0) can return null, and each caller checks for null before casting to
     * BindersFragment.
     */
    private TabContentAdapter tabAdapter;
    /**
     * Stays null when onCreate returns early after a failed login check, so every call site checks
     * it for null before use.
     */
    private HomePresenter presenter;

    private MXAvatarImageView avatarView;
    private RadioButton timelineButton;
    private RadioButton meetButton;
    private RadioButton contactsButton;
    private RadioButton categoriesButton;
    private RadioButton settingsButton;
    /**
     * Filled by onBadgeChanged; it is null if the layout has no tv_badge view.
     */
    private TextView badgeView;

    /**
     * Double-back exit state. It is set by the first back press and cleared again 2000 ms later,
     * on resume, or never if the process is killed by the second press.
     */
    private boolean backPressedOnce = false;
    /**
     * Created during field initialisation, so it is bound to the thread that constructs the
     * activity (the main thread) and the reset runnable runs on the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * Keyed by each button's view id. Only buttons actually present in the layout are added, so
     * the map may hold fewer than five entries.
     */
    private SparseArray<RadioButton> tabButtons = new SparseArray<>();


    public static final String EXTRA_ORG_MEMBER_ONLY = "org_member_only";
    /**
     * Each ACTION_ constant here is matched in onNewIntent and is set on intents by the matching
     * getStartIntentFor factory below.
     */
    public static final String ACTION_CREATE_PRIVATE_CHAT = "com.belrazo.action.CREATE_PRIVATE_CHAT";
    public static final String ACTION_START_CALL = "com.belrazo.action.START_CALL";
    public static final String ACTION_OPEN_BINDER = "com.belrazo.action.OPEN_BINDER";
    public static final String EXTRA_PEER_EMAIL = "peer_email";
    public static final String EXTRA_PEER_USER_ID = "peer_user_id";
    public static final String ACTION_CREATE_BINDER = "com.belrazo.action.CREATE_BINDER";

    // Cover path used when creating a new binder
    public static final String EXTRA_COVER_PATH_FOR_CREATE_BINDER = "cover_path_create_binder";
    // Topic used when creating a new binder
    public static final String EXTRA_TOPIC_FOR_CREATE_BINDER = "topic_for_create_binder";

    public static final String ACTION_OPEN_SEARCHED_BINDER = "com.belrazo.action.OPEN_SEARCHED_BINDER";
    /**
     * The EXTRA_SEARCHED_ keys are written by getStartIntentForSearch and read by
     * handleSearchedBinderIntent, which copies the VO parcels under the names "UserBinderVO",
     * "BinderFeedVO" and "BinderTodoVO".
     */
    public static final String EXTRA_SEARCHED_BINDER_ID = "searched_binder_id";
    public static final String EXTRA_SEARCHED_BINDER_TAB = "searched_binder_tab";
    public static final String EXTRA_SEARCHED_BINDER_VO = "searched_binder_vo";
    public static final String EXTRA_SEARCHED_FEED_VO = "searched_feed_vo";
    public static final String EXTRA_SEARCHED_TODO_VO = "searched_todo_vo";
    public static final String EXTRA_INVITEE_VO = "invitee_vo";
    /**
     * Added by getStartIntentForPrivateChat only when the category sequence is greater than zero.
     */
    public static final String EXTRA_CATEGORY_SEQUENCE = "category_sequence";
    public static final String EXTRA_SHOW_INVITE_CONTACTS_FOR_FIRST_USER = "show_invite_contacts_for_first_user";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs on every creation, recreation included, and before the layout is inflated.
        Global.Init(this);

        // set the Surface format to RGBA_8888
        getWindow().setFormat(PixelFormat.RGBA_8888);

        setContentView(R.layout.activity_belrazo_main);

        // Registered before the login check, so even an instance that finishes at once is the
        // listener until onDestroy clears it.
        MXUICustomizer.setOpenChatEventListener(this);

        // When no user is logged in, checkUserState has already sent the user to login and
        // finished this activity, so none of the setup below runs and presenter stays null.
        if (!checkUserState()) {
            return;
        }

        // Runs only on first creation; after recreation with saved state, notifications are not
        // cleared again and push is not registered a second time.
        if (savedInstanceState == null) {
            // reset the notifications in the status bar
            NotificationManager nm = (NotificationManager) UIDevice.getSystemService(this, Context.NOTIFICATION_SERVICE);
            nm.cancelAll();
            // register push notification.
            PushNotificationService pushNotificationService = (PushNotificationService)UIDevice.getSystemService(ApplicationDelegate.getContext(), "com.belrazo.binder.ui.service.PushNotificationService");
            if(null != pushNotificationService) {
                pushNotificationService.register(ApplicationDelegate.getContext());
            }
        }

        viewPager = (ViewPager) super.findViewById(R.id.tabContent);
        // With five pages, a limit of 4 keeps every page on either side of the current one, so no
        // tab fragment is destroyed by switching tabs.
        this.viewPager.setOffscreenPageLimit(4);
        tabAdapter = new TabContentAdapter(getSupportFragmentManager());
        this.viewPager.setAdapter(tabAdapter);
        // initTabButtons ends by selecting the timeline tab. Because presenter is still null at
        // this point, that selection only checks the buttons and does not call openTab.
        initTabButtons();
        initButtonListeners();

        // initialize and onViewCreate are paired with onViewDestroy in onDestroy.
        presenter = new HomePresenterImpl();
        presenter.initialize(null);
        presenter.onViewCreate(this);

        // The launch intent is handled only on first creation so that recreation does not replay
        // it; later intents arrive through onNewIntent.
        if (savedInstanceState == null) {
            MXNotificationHandler.process(MainActivity.this, getIntent());
            OpenInHelper.selectBinder(MainActivity.this, AppDefs.REQUEST_CODE_OPEN_IN, getIntent());
            ShareReceiveHelper.selectBinder(MainActivity.this, AppDefs.REQUEST_CODE_OPEN_IN, getIntent());
        }


        // Each limit event that shows a dialog offers an Upgrade button, which opens billing,
        // except the meet-participant case, whose button offers a message to the meeting host.
        MXUserActionExceededCallback userActionExceededCallback = new MXUserActionExceededCallback() {
            @Override
            public void onNumberOfChatMemberExceeded() {

            }

            @Override
            public void onMeetExpired(String sessionKey, long maxDuration) {
                MXAlertDialog.showConfirmDialog(getApplicationContext(), null, ApplicationDelegate.getString(R.string.your_has_ended_to_remove_limitations_upgrade_your_plan), R.string.Upgrade, new MXAlertDialog.OnConfirmDialogListener() {
                    @Override
                    public void onConfirmed() {
                        Navigator.navigateToBilling(getApplicationContext());

                    }

                    @Override
                    public void onCancelled() {

                    }
                });
            }

            @Override
            public void onMeetWillExpired(String sessionKey, long remainTime, long maxDuration) {
                // Using the epoch as the reference makes formatDuration treat remainTime as a
                // plain length of time. For example, 300000 ms is rendered as a duration of five
                // minutes in the locale's wording.
                PrettyTime prettyTime = new PrettyTime(new Date(0));
                String formattedTime = prettyTime.formatDuration(new Date(remainTime));
                MXAlertDialog.showConfirmDialog(getApplicationContext(), null, ApplicationDelegate.getString(R.string.your_will_end_in_to_continue_your_upgrade_your_plan, formattedTime), R.string.Upgrade, new MXAlertDialog.OnConfirmDialogListener() {
                    @Override
                    public void onConfirmed() {
                        Navigator.navigateToBilling(getApplicationContext());
                    }

                    @Override
                    public void onCancelled() {

                    }
                });
            }

            @Override
            public void onStorageExceeded() {

            }

            @Override
            public void onSizeOfFileExceeded(String fileName, final long maxSize) {
                // Integer division truncates to whole megabytes. For example, 10485760 gives 10,
                // 1572864 (1.5 MB) gives 1, and anything under 1 MB gives 0.
                int maxSizeMB = (int)(maxSize / (1024 * 1024));
                MXAlertDialog.showConfirmDialog(getApplicationContext(), null,
                        ApplicationDelegate.getString(R.string.to_upload_a_file_larger_than_upgrade_your_plan, maxSizeMB + ""),
                        R.string.Upgrade, new MXAlertDialog.OnConfirmDialogListener() {
                    @Override
                    public void onConfirmed() {

                        Navigator.navigateToBilling(getApplicationContext());
                    }

                    @Override
                    public void onCancelled() {

                    }
                });

            }

            @Override
            public void onChatHistoryExceeded(long maxTime) {

                // The divisor is 86,400,000 ms per day, and partial days are dropped. For example,
                // 2,592,000,000 ms gives 30, and 129,600,000 ms (1.5 days) gives 1.
                int maxDay = (int)(maxTime / (24 * 60 * 60 * 1000));
                MXAlertDialog.showConfirmDialog(getApplicationContext(), null,
                        ApplicationDelegate.getString(R.string.to_view_history_older_than_x_days_upgrade_your_plan, maxDay),
                        R.string.Upgrade, new MXAlertDialog.OnConfirmDialogListener() {
                    @Override
                    public void onConfirmed() {

                        Navigator.navigateToBilling(getApplicationContext());
                    }

                    @Override
                    public void onCancelled() {

                    }
                });

            }

            @Override
            public void onSessionDurationExceededWhenSchedule(long maxDuration) {

                // Uses the same epoch-reference approach as onMeetWillExpired, so a maxDuration of
                // 3600000 ms is formatted as an hour.
                PrettyTime prettyTime = new PrettyTime(new Date(0));
                String formattedTime = prettyTime.formatDuration(new Date(maxDuration));

                MXAlertDialog.showConfirmDialog(
                        getApplicationContext(),
                        null,
                        ApplicationDelegate.getString(R.string.to_schedule_longer_than_upgrade_your_plan, formattedTime),
                        R.string.Upgrade,
                        new MXAlertDialog.OnConfirmDialogListener() {
                            @Override
                            public void onConfirmed() {
                                Navigator.navigateToBilling(getApplicationContext());
                            }

                            @Override
                            public void onCancelled() {

                            }
                        });

            }

            @Override
            public void onNumberOfMeetMemberExceededWhenJoinMeet(String binderID, final long maxCount) {

                // The meet binder is fetched first so the dialog can offer to message its owner;
                // if the lookup fails, no dialog appears.
                LiveMeetManager.getInst().retrieveMeetBinder(binderID, new Interactor.Callback<UserBinder>() {
                    @Override
                    public void onCompleted(final UserBinder response) {
                        MXAlertDialog.showConfirmDialog(
                                getApplicationContext(),
                                null,
                                ApplicationDelegate.getString(R.string.you_cannot_join_this_because_it_has_reached_the_maximum_participant_limit_please_contact_the_host_fo, maxCount),
                                R.string.send_message_to_host,
                                new MXAlertDialog.OnConfirmDialogListener() {
                                    @Override
                                    public void onConfirmed() {

                                        // The owner's user id becomes the only invitee of the new
                                        // private chat.
                                        BinderMember binderMember = response.getInnerBinder().getOwner();
                                        String curHost = binderMember.getUserId();

                                        InviteesVO inviteesVO = new InviteesVO();
                                        List<String> userIdsList = new ArrayList<>();
                                        userIdsList.add(curHost);
                                        inviteesVO.setUserIds(userIdsList);
                                        Navigator.navigateToNewPrivateChat(MainActivity.this, inviteesVO);
                                    }

                                    @Override
                                    public void onCancelled() {

                                    }
                                });


                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {

                    }
                });

            }

            @Override
            public void onNumberOfMeetMemberExceeded(long maxCount) {

                MXAlertDialog.showConfirmDialog(
                        getApplicationContext(),
                        null,
                        ApplicationDelegate.getString(R.string.to_invite_more_than_x_participants_upgrade_your_plan, maxCount),
                        R.string.Upgrade,
                        new MXAlertDialog.OnConfirmDialogListener() {
                            @Override
                            public void onConfirmed() {
                                Navigator.navigateToBilling(getApplicationContext());
                            }

                            @Override
                            public void onCancelled() {

                            }
                        });


            }
        };

        // This is reached only after the login check passed and the tabs and presenter are set up.
        MXUICustomizer.setUserActionExceededCallback(userActionExceededCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears any pending double-back state left from before the activity was paused.
        backPressedOnce = false;

        // The sign-up flag wins over the group-invitation check because of the else-if, so a
        // pending invitation is looked at on a later resume. Clearing the flag right after opening
        // verification keeps that screen from showing twice.
        if(ApplicationDelegate.isFromSingUp()) {
            openEmailVerification();
            ApplicationDelegate.setFromSingUp(false);
        }
        else if (ApplicationDelegate.isOnUserGroupStatesChanged()) {
            String invitedOrgId = ApplicationDelegate.getInvitedOrgId();
            String invitedOrgName = ApplicationDelegate.getInvitedOrgName();
            // The group-state flag and stored invitation are reset only when both id and name are
            // present; otherwise the flag stays set and is checked again on every resume.
            if (!TextUtils.isEmpty(invitedOrgId) && !TextUtils.isEmpty(invitedOrgName)) {
                BinderUtil.showBizGroupInvitationIfNeeded(MainActivity.this, ApplicationDelegate.getInstance().getInvitedOrgId(), ApplicationDelegate.getInstance().getInvitedOrgName());
                // reset the flag.
                ApplicationDelegate.setOnUserGroupStatesChanged(false);
                ApplicationDelegate.setInvitedOrgId(null);
                ApplicationDelegate.setInvitedOrgName(null);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // presenter is null here when onCreate stopped at the login check.
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        // The listener is cleared only while it is still this instance, so a listener registered
        // later by another instance is left in place.
        if (MXUICustomizer.getOpenChatEventListener() == this) {
            MXUICustomizer.setOpenChatEventListener(null);
        }
        // A recreated activity does not register again (see onCreate), so push is destroyed only
        // when the activity finishes.
        PushNotificationService pushNotificationService = (PushNotificationService) UIDevice.getSystemService(ApplicationDelegate.getContext(), "com.belrazo.binder.ui.service.PushNotificationService");
        if (null != pushNotificationService && isFinishing()) {
            pushNotificationService.destroy(ApplicationDelegate.getContext());
        }
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any id not listed stays TAB_INVALID and is still passed to openTab. selectTab calls this
        // method directly with a null group, and the group argument is never read.
        int iCheckId = HomePresenter.TAB_INVALID;
        if (checkedId == R.id.btn_timeline) {
            iCheckId = HomePresenter.TAB_HOME;
        } else if (checkedId == R.id.btn_meet) {
            iCheckId = HomePresenter.TAB_MEET;
        } else if (checkedId == R.id.btn_contacts) {
            iCheckId = HomePresenter.TAB_CONTACTS;
        } else if (checkedId == R.id.btn_categories) {
            iCheckId = HomePresenter.TAB_CATEGORIES;
        } else if (checkedId == R.id.btn_settings) {
            iCheckId = HomePresenter.TAB_SETTINGS;
        }
        if (presenter != null) {
            presenter.openTab(iCheckId);
        }
    }

    @Override
    public void setCurrentTab(int tab, Bundle args) {
        // Pages switch without smooth scrolling. Values other than the five tab constants,
        // TAB_INVALID included, leave the current page unchanged.
        switch (tab){
            case HomePresenter.TAB_HOME:
                this.viewPager.setCurrentItem(0, false);
                break;
            case HomePresenter.TAB_MEET:
                this.viewPager.setCurrentItem(1, false);
                break;
            case HomePresenter.TAB_CONTACTS:
                this.viewPager.setCurrentItem(2, false);
                break;
            case HomePresenter.TAB_CATEGORIES:
                this.viewPager.setCurrentItem(3, false);
                break;
            case HomePresenter.TAB_SETTINGS:
                this.viewPager.setCurrentItem(4, false);
                break;
        }
    }

    @Override
    public void onTabChanged(String tabId) {

    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        // Only the dialog shown by showLogoutConfirm carries this tag; positive clicks from any
        // other dialog are ignored.
        String tag = dialog.getTag();
        if("logout_confirm_fragment".equals(tag) && presenter != null) {
            presenter.logoutConfirmed();
        }
    }

    @Override
    public void showLogoutConfirm() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
        builder.setMessage(R.string.Are_you_sure_you_want_to_Logout);
        // Passing this activity as the positive listener is what routes the Logout click to
        // onClickPositive.
        builder.setPositiveButton(R.string.Logout, this);
        builder.setNegativeButton(R.string.Cancel);
        this.showDialog(builder.create(), "logout_confirm_fragment");
    }

    @Override
    public void showLoginView() {
        Navigator.navigateToLoginAfterSignedOut(this, null);
    }

    public int getCurrentTab() {
        // Returns the pager index (0 to 4), not a HomePresenter TAB_ constant.
        return this.viewPager.getCurrentItem();
    }

    public static Intent getStartIntentForPrivateChat(Context context, InviteesVO inviteesVO, Long categorySequence) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(MainActivity.ACTION_CREATE_PRIVATE_CHAT);
        // CLEAR_TOP removes any activities stacked above an existing MainActivity in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle args = new Bundle();
        args.putParcelable(InviteesVO.KEY, inviteesVO);
        intent.putExtras(args);

		// Starting an activity from an Application context requires NEW_TASK, because that context
		// has no task of its own.
		if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // categorySequence is unboxed for the comparison, so it must not be null; zero or negative
        // values leave the extra out.
        if(categorySequence > 0)
            intent.putExtra(MainActivity.EXTRA_CATEGORY_SEQUENCE, categorySequence);

        return intent;
    }

    /**
     * onNewIntent sends ACTION_START_CALL to handleStartCallIntent, which reads the InviteesVO
     * under InviteesVO.KEY and starts an ad hoc meet with its emails.
     */
    public static Intent getStartIntentForVoiceCall(Context context, InviteesVO inviteesVO) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(MainActivity.ACTION_START_CALL);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle args = new Bundle();
        args.putParcelable(InviteesVO.KEY, inviteesVO);
        intent.putExtras(args);
        return intent;
    }

    /**
     * The binder id and tab index are always added. Each non-null entity is copied into its VO and
     * wrapped with Parcels, while a null one leaves its key absent, which
     * handleSearchedBinderIntent checks with containsKey.
     */
    public static Intent getStartIntentForSearch(Context context, UserBinder binder, String binderId, int tabIndex, BinderFeed feed, BinderTodo todo) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(MainActivity.ACTION_OPEN_SEARCHED_BINDER);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_SEARCHED_BINDER_ID, binderId);
        intent.putExtra(EXTRA_SEARCHED_BINDER_TAB, tabIndex);
        Bundle args = new Bundle();
        if (binder != null) {
            UserBinderVO binderVO = new UserBinderVO();
            binderVO.copyFrom(binder);
            Parcelable parcel = Parcels.wrap(binderVO);
            args.putParcelable(EXTRA_SEARCHED_BINDER_VO, parcel);
        }
        if (feed != null) {
            BinderFeedVO feedVO = new BinderFeedVO();
            feedVO.copyFrom(feed);
            Parcelable parcel = Parcels.wrap(feedVO);
            args.putParcelable(EXTRA_SEARCHED_FEED_VO, parcel);
        }
        if (todo != null) {
            BinderTodoVO todoVO = new BinderTodoVO();
            todoVO.copyFrom(todo);
            Parcelable parcel = Parcels.wrap(todoVO);
            args.putParcelable(EXTRA_SEARCHED_TODO_VO, parcel);
        }
        intent.putExtras(args);
        return intent;
    }

    public static Intent getStartIntentForOpenBinder(Context context, UserBinder binder) {
        Intent intent = new Intent(context, MainActivity.class);
        UserBinderVO userBinderVO = new UserBinderVO();
        userBinderVO.copyFrom(binder);
        intent.setAction(ACTION_OPEN_BINDER);
        // No target-view extra is set, so in onNewIntent getInt returns 0 and the binder opens
        // through openBinderDefault with switchToNewBinder set.
        intent.putExtra("UserBinderVO", Parcels.wrap(userBinderVO));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static Intent getStartIntentForCreateBinder(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // onNewIntent hands its extras to the presenter, which creates a binder with the
        // EXTRA_TOPIC_FOR_CREATE_BINDER topic and does nothing without one.
        intent.setAction(ACTION_CREATE_BINDER);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Has no action and no CLEAR_TOP flag; if it reaches onNewIntent, it falls through to the
     * notification, open-in and share helpers.
     */
    public static Intent getStartIntentForFirstUserExperience(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_SHOW_INVITE_CONTACTS_FOR_FIRST_USER, true);
        return intent;
    }

    public static Intent getStartIntentForTimeline(Context context, Intent srcIntent) {
        Intent intent = null;
        if(srcIntent == null) {
            intent = new Intent(context, MainActivity.class);
        }  else {
            // The copy keeps the source's action, data, flags and extras and retargets the class,
            // so onNewIntent dispatches on whatever action the source carried.
            intent = new Intent(srcIntent);
            intent.setClass(context, MainActivity.class);
            intent.putExtras(srcIntent);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // getIntent() still returns the original launch intent here, because this method never
        // calls setIntent, so a failed check hands that intent to login rather than the new one.
        if (!checkUserState()) {
            return;
        }

        String action = intent.getAction();
        // Dispatches on the action. Every branch except ACTION_OPEN_BINDER returns at once.
        if (ACTION_OPEN_BINDER.equals(action)) {
            Parcelable binderParcel = intent.getParcelableExtra("UserBinderVO");
            UserBinderVO binderVO = (UserBinderVO) Parcels.unwrap(binderParcel);
            if (binderVO != null) {
                UserBinder binder = binderVO.toUserBinder();
                // This branch has no return, so an open-binder intent also continues to the
                // notification, open-in and share helpers below.
                intentToOpenBinder(binder, intent.getExtras());
            }
        } else if (ACTION_CREATE_PRIVATE_CHAT.equals(action)) {
            handlePrivateChatIntent(intent);
            return;
        } else if (ACTION_CREATE_BINDER.equals(action)) {
            if (presenter != null) {
                presenter.createBinder(intent.getExtras());
            }
            return;
        } else if (ACTION_OPEN_SEARCHED_BINDER.equals(action)) {
            handleSearchedBinderIntent(intent);
            return;
        } else if(ACTION_START_CALL.equals(action)) {

            handleStartCallIntent(intent);
            return;
        }

        // Intents with any other action, or none, reach the same three helpers that onCreate runs
        // for its launch intent.
        MXNotificationHandler.process(MainActivity.this, intent);
        OpenInHelper.selectBinder(MainActivity.this, AppDefs.REQUEST_CODE_OPEN_IN, intent);
        ShareReceiveHelper.selectBinder(MainActivity.this, AppDefs.REQUEST_CODE_OPEN_IN, intent);
    }

    public void hideDrawLayout(boolean b) {

    }

    @Override
    public void intentToOpenBinder(String binderId, Bundle args) {
        // args must not be null. A binder embedded under "UserBinderVO" is preferred and removed
        // from the caller's bundle before it is passed on. Only when that entry is missing or does
        // not convert does the presenter load the binder by id.
        if (args.containsKey("UserBinderVO")) {
            UserBinderVO binderVO = (UserBinderVO) Parcels.unwrap(args.getParcelable("UserBinderVO"));
            args.remove("UserBinderVO");
            if (binderVO != null) {
                UserBinder binder = binderVO.toUserBinder();
                if (binder != null) {
                    intentToOpenBinder(binder, args);
                    return;
                }
            }
        }

        if (presenter != null) {
            presenter.loadUserBinder(binderId, args);
        }

    }

    public void intentToOpenBinder(UserBinder binder, Bundle args) {
        // A null bundle means a plain open: a fresh bundle with target view 0 goes to
        // openBinderDefault without the switchToNewBinder flag. Otherwise target 1 goes to the
        // timeline path, 2 to the binders-or-chat path, and any other value, including a missing
        // key (read as 0), to the default path.
        if(args == null) {
            args = new Bundle();
            args.putInt("@BELRAZO_BINDER_TARGET_VIEW@", 0);
            openBinderDefault(binder, args);
        } else {
            args.putBoolean("switchToNewBinder", true);
            int targetTabId = args.getInt("@BELRAZO_BINDER_TARGET_VIEW@");
            switch(targetTabId) {
                case 1:
                    openBinderInTimeline(binder, args);
                    break;
                case 2:
                    openBinderInBindersOrChat(binder, args);
                    break;
                default:
                    openBinderDefault(binder, args);
                    break;
            }
        }
    }

    private void openBinderDefault(UserBinder binder, Bundle args) {
        // On a tablet showing page 0, the binder opens inside BindersFragment; from any other page
        // it opens as a full chat screen. Phones always get the chat screen.
        if (AndroidUtils.isTablet(this)) {
            boolean bFromOtherTab = this.viewPager.getCurrentItem() != 0;//if from other tab other than binders, we need open the binder view too.
            if(bFromOtherTab) {
                openBinderInChat(binder, args);
            } else {
                Fragment fragment = tabAdapter.getFragment(0);//fragment init as MB timelineTab
                if (fragment != null) {
                    BindersFragment binderFrag =  ((BindersFragment) fragment);
                    binderFrag.switchToView(binder, args);
                }
            }
        } else {
            openBinderInChat(binder, args);
        }
    }

    /**
     * Navigator receives the binder as a UserBinderVO together with the routing args.
     */
    private void openBinderInChat(UserBinder binder, Bundle args) {
        UserBinderVO binderVo =  new UserBinderVO();
        binderVo.copyFrom(binder);
        Navigator.navigateToChat(this, binderVo, args);
    }

    private void openBinderInBindersOrChat(UserBinder binder, Bundle args) {
        // On a tablet this is the reverse of openBinderDefault: from another page it switches
        // BindersFragment's view without changing the pager page, and on page 0 it opens the chat
        // screen. Phones always get the chat screen.
        if (AndroidUtils.isTablet(this)) {
            boolean bFromOtherTab = this.viewPager.getCurrentItem() != 0;
            if(bFromOtherTab) {
                Fragment fragment = tabAdapter.getFragment(0);//fragment init as MB timelineTab
                if (fragment != null) {
                    BindersFragment binderFrag =  ((BindersFragment) fragment);
                    binderFrag.switchToView(binder, args);
                }
            } else {
                openBinderInChat(binder, args);
            }
        } else {
            openBinderInChat(binder, args);
        }
    }

    private void openBinderInTimeline(UserBinder binder, Bundle args) {
        if (AndroidUtils.isTablet(this)) {
            // Selecting the timeline button runs onCheckedChanged, which asks the presenter to
            // open TAB_HOME before the fragment switches to the binder.
            if (this.viewPager.getCurrentItem() != 0) {
                this.selectTab(R.id.btn_timeline);
            }

            Fragment fragment = tabAdapter.getFragment(0);//fragment init as MB timelineTab
            if (fragment != null) {
                BindersFragment binderFrag =  ((BindersFragment) fragment);
                binderFrag.switchToView(binder, args);
            }
        } else {
            openBinderInChat(binder, args);
        }
    }

    @Override
    public void onBackPressed() {
        boolean bIsTabletSupported = AndroidUtils.isTablet(this);
        // On a tablet showing page 0, BindersFragment gets the first chance at back; if its onBack
        // returns true, nothing else happens.
        if (bIsTabletSupported) {
            if (this.viewPager.getCurrentItem() == 0) {//in MB tab
                Fragment fragment = this.tabAdapter.getFragment(0);
                boolean consumed = false;
                if (fragment != null) {
                    consumed = ((BindersFragment) fragment).onBack();
                }

                if (consumed) {
                    return;
                }
            }
        }

        // Double-back exit applies only when UIDevice enables it and no meeting is running. For
        // example, a press at 0 s shows the toast, a press at 1.5 s exits, and a press at 2.5 s
        // just shows the toast again.
        if (UIDevice.isExitOnBackPressed() && !LiveMeetManager.isMeetInProgress()) {
            if (backPressedOnce) {
                super.onBackPressed();
                // Kills this app's whole process right after the normal back handling, not only
                // this activity.
                android.os.Process.killProcess(android.os.Process.myPid());
            } else {
                backPressedOnce = true;
                UIDevice.showShortToast(this, R.string.Please_click_BACK_again_to_exit);
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 2000);
            }
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Passes a private chat intent on to the presenter.
     * intent.getExtras() contains bundle {InviteesVO.KEY, InviteesVO}
     */
    private void handlePrivateChatIntent(final Intent startIntent) {
        if (startIntent == null) {
            return;
        }

        // The whole intent is handed over; the presenter reads the invitees from its extras
        // itself.
        if(this.presenter != null) {
            presenter.startPrivateChat(startIntent);
        }
    }

    @Override
    public void startConversation(UserBinder binder) {
        // startConversation and openBinder follow the same path: the binder is wrapped in a
        // UserBinderVO, and the VO's toUserBinder() result goes to navigateToBinder.
        UserBinderVO binderVo =  new UserBinderVO();
        binderVo.copyFrom(binder);
        Navigator.navigateToBinder(this, binderVo.toUserBinder());
    }

    @Override
    public void openBinder(UserBinder binder) {
        UserBinderVO binderVo =  new UserBinderVO();
        binderVo.copyFrom(binder);
        Navigator.navigateToBinder(this, binderVo.toUserBinder());
    }

    @Override
    public void onClick(View v) {
        // Handles only the buttons wired up in initButtonListeners; the tab buttons have their own
        // listeners that call selectTab.
        int id = v.getId();
        if(id == R.id.global_search_button) {
            Navigator.navigateToGlobalSearch(this);
        } else if(id == R.id.btn_mentionme) {
            this.openMentions();
        } else if(id == R.id.avatar) {
            this.openProfile();
        } else if(id == R.id.btn_favorite) {
            this.openFavorites();
        } else if(id == R.id.btn_todo) {
            this.openTodo();
        }
    }

    private void handleSearchedBinderIntent(Intent intent) {
        // Routes through whichever open-chat listener is registered, and does nothing if none is.
        // The search tab index becomes the target view that intentToOpenBinder uses to choose a
        // path. getExtras() is non-null for intents built by getStartIntentForSearch, because the
        // binder id is always added.
        if (MXUICustomizer.getOpenChatEventListener() != null) {
            String binderId = intent.getStringExtra(EXTRA_SEARCHED_BINDER_ID);
            int tabIndex = intent.getIntExtra(EXTRA_SEARCHED_BINDER_TAB, 0);
            Bundle args = new Bundle();
            args.putInt("@BELRAZO_BINDER_TARGET_VIEW@", tabIndex);
            Bundle inputArgs = intent.getExtras();
            if (inputArgs.containsKey(EXTRA_SEARCHED_FEED_VO)) {
                args.putParcelable("BinderFeedVO", inputArgs.getParcelable(EXTRA_SEARCHED_FEED_VO));
            }
            if (inputArgs.containsKey(EXTRA_SEARCHED_TODO_VO)) {
                args.putParcelable("BinderTodoVO", inputArgs.getParcelable(EXTRA_SEARCHED_TODO_VO));
            }
            if (inputArgs.containsKey(EXTRA_SEARCHED_BINDER_VO)) {
                args.putParcelable("UserBinderVO", inputArgs.getParcelable(EXTRA_SEARCHED_BINDER_VO));
            }
            MXUICustomizer.getOpenChatEventListener().intentToOpenBinder(binderId, args);
        }

    }

    public static AlertDialog showLeaveMessageDialog(final Context context, String message, final InviteesVO inviteesVO) {
        // Returns null and shows nothing for a null or empty message. Otherwise it returns the
        // dialog already shown, where YES opens a new private chat with the invitees and NO just
        // closes it.
        if (!TextUtils.isEmpty(message)) {
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton(context.getString(R.string.YES),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Navigator.navigateToNewPrivateChat(context, inviteesVO);
                                }
                            })
                    .setNegativeButton(context.getString(R.string.NO),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
            return dialog;
        }
        return null;
    }

    @Override
    public void navigateToMeet(String sessionKey) {
        Bundle extras = new Bundle();
        Navigator.navigateToMeet(this, null);
    }

    @Override
    public void showAvatar(UserObject user) {
        if(user != null && this.avatarView != null) {
            avatarView.setAvatarPicture2x(user.getPicture2x(), UserNameUtil.getInitials(user));
        }
    }

    @Override
    public void onBadgeChanged(int badgeNumber) {
        if(this.badgeView != null) {
            // Shows the number as given, zero included.
            this.badgeView.setText(String.valueOf(badgeNumber));
        }
    }

    private void handleStartCallIntent(Intent startIntent) {
        // Expects the extras written by getStartIntentForVoiceCall. Without an InviteesVO, or with
        // a null presenter, no meet is started.
        final Bundle bundle = startIntent.getExtras();
        final InviteesVO inviteesVO = bundle.getParcelable(InviteesVO.KEY);
        if(this.presenter != null && inviteesVO != null) {
            presenter.startAdhocMeet(inviteesVO.getEmails());
        }
    }

	/*
     * Tabs
     */

    private void initTabButtons() {

        // Each tab button is optional. Present buttons are stored in tabButtons and get a click
        // listener that calls selectTab, which checks and unchecks the buttons itself.
        timelineButton = (RadioButton) super.findViewById(R.id.btn_timeline);
        if (timelineButton != null) {
            tabButtons.put(R.id.btn_timeline, timelineButton);
            timelineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(R.id.btn_timeline);
                }
            });
        }
        // The badge view is looked up here with the tabs; onBadgeChanged writes to it.
        badgeView = (TextView) super.findViewById(R.id.tv_badge);
        meetButton = (RadioButton) super.findViewById(R.id.btn_meet);
        if (meetButton != null) {
            tabButtons.put(R.id.btn_meet, meetButton);
            meetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(R.id.btn_meet);
                }
            });
        }
        contactsButton = (RadioButton) super.findViewById(R.id.btn_contacts);
        if (contactsButton != null) {
            tabButtons.put(R.id.btn_contacts, contactsButton);
            contactsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(R.id.btn_contacts);
                }
            });
        }
        categoriesButton = (RadioButton) super.findViewById(R.id.btn_categories);
        if (categoriesButton != null) {
            tabButtons.put(R.id.btn_categories, categoriesButton);
            categoriesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(R.id.btn_categories);
                }
            });
        }
        settingsButton = (RadioButton) super.findViewById(R.id.btn_settings);
        if (settingsButton != null) {
            tabButtons.put(R.id.btn_settings, settingsButton);
            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(R.id.btn_settings);
                }
            });
        }

        // Selects the timeline tab as the initial state. When called from onCreate, the presenter
        // does not exist yet, so only the buttons change.
        selectTab(R.id.btn_timeline);
    }

    private void selectTab(int tabId) {
        if (tabButtons == null) {
            logger.warn("selectTab(), tabs are not initialized!!");
            return;
        }

        final int size = tabButtons.size();
        // Checks the requested button and unchecks all others, keeping exactly one button checked
        // whenever the id is registered.
        for (int i = 0; i < size; i++) {
            RadioButton tabButton = tabButtons.valueAt(i);
            if (tabButton != null) {
                int tabBtnId = tabButtons.keyAt(i);
                if (tabBtnId == tabId) {
                    tabButton.setChecked(true);
                } else {
                    tabButton.setChecked(false);
                }
            }
        }
        // The tab change is sent only for a registered id. With an unknown id the loop above
        // unchecks every button and no tab change is requested.
        RadioButton tabButton = tabButtons.get(tabId);
        if (tabButton != null) {
            this.onCheckedChanged(null, tabId);
        }
    }

    private void initButtonListeners() {
        // Every button is optional. The present ones share this activity as their click listener,
        // which dispatches on view id in onClick.
        Button btnSearch = (Button) super.findViewById(R.id.global_search_button);
        if(btnSearch != null) {
            btnSearch.setOnClickListener(this);
        }
        ImageButton mentionMeButton = (ImageButton) super.findViewById(R.id.btn_mentionme);
        if(mentionMeButton != null) {
            mentionMeButton.setOnClickListener(this);
        }
        ImageButton favoriteButton = (ImageButton) super.findViewById(R.id.btn_favorite);
        if(favoriteButton != null) {
            favoriteButton.setOnClickListener(this);
        }
        ImageButton todoButton = (ImageButton) super.findViewById(R.id.btn_todo);
        if(todoButton != null) {
            todoButton.setOnClickListener(this);
        }
        // Kept in a field because showAvatar draws the current user's picture into it.
        this.avatarView = (MXAvatarImageView) super.findViewById(R.id.avatar);
        if(avatarView != null) {
            avatarView.setOnClickListener(this);
        }
    }

    private void openMentions() {
        // Mentions and favorites both receive the current user as their "entity" argument;
        // mentions also gets a global_search_from value of 1.
        Bundle args = this.buildCurrentUserArgs();
        args.putInt("global_search_from", 1);
        Navigator.navigateToStack(this, MentionsFragment.class, args);
    }

    private void openFavorites() {
        Bundle args = this.buildCurrentUserArgs();
        Navigator.navigateToStack(this, FavoritesFragment.class, args);
    }

    private void openTodo() {
        UIDevice.showAdaptiveUI(this, MyTodoActivity.class, null, null, true);
    }

    private void openProfile () {
        UIDevice.showAdaptiveUI(MainActivity.this, ProfileActivity.class);
    }

    private Bundle buildCurrentUserArgs() {
        // getCurrentUser must return a user here, since its id and object id are read without a
        // null check. Only those two fields go into the VO.
        UserObject currentUser = MyProfileInteractorImpl.getInstance().getCurrentUser();

        Bundle args = new Bundle();
        UserObjectVO curUserObjectVO = new UserObjectVO();
        curUserObjectVO.setItemId(currentUser.getId());
        curUserObjectVO.setObjectId(currentUser.getObjectId());
        Parcelable curUserParcel = Parcels.wrap(curUserObjectVO);

        args.putParcelable("entity", curUserParcel);
        return args;
    }

    private void openEmailVerification() {
        Bundle bundle = new Bundle();
        // Tells the verification screen that it was opened from sign-up.
        bundle.putInt("extra_email_verify_from", AppDefs.TYPE_EMAIL_VERIFY_FROM_SIGN_UP);
        EmailVerificationActivity.open(this, bundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful open-in results are handled, and only while an open-chat listener is
        // registered. data and its extras must be non-null, because the binder is read from them
        // directly.
        if (requestCode == AppDefs.REQUEST_CODE_OPEN_IN
                && resultCode == Activity.RESULT_OK
                && MXUICustomizer.getOpenChatEventListener() != null) {
            Parcelable binderParcelable = data.getExtras().getParcelable("extra_open_in_binder");
            final UserBinderVO binderVO = (UserBinderVO) Parcels.unwrap(binderParcelable);
            if (binderVO != null) {
                final Bundle bundle = data.getExtras() != null ? data.getExtras() : new Bundle();
                // Reuses the result extras as the routing args, forces target view 0 and re-wraps
                // the VO under "UserBinderVO", so intentToOpenBinder opens the binder directly
                // instead of loading it by id.
                bundle.putInt("@BELRAZO_BINDER_TARGET_VIEW@", 0);
                bundle.putParcelable("UserBinderVO", Parcels.wrap(binderVO));
                MXUICustomizer.getOpenChatEventListener().intentToOpenBinder(binderVO.toUserBinder().getBinderId(),
                        bundle);
            }
        }
        // super runs for every result, so other request codes still reach the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean checkUserState() {
        // Returns true when a user is logged in. Otherwise it starts login with this activity's
        // launch intent and finishes, and callers must return at once on false.
        boolean loggedIn = ApplicationDelegate.isLoggedIn();

        logger.debug("checkUserState(), logged in: " + loggedIn);

        if (!loggedIn) {
            Navigator.navigateToLoginAfterSignedOut(this,getIntent());
            super.finish();
            return false;
        }

        return true;
    }
}
