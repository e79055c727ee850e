/*
 * Runs the app's login screen in one of two modes chosen in onCreate. When the launching intent
 * comes from a third-party origin and the stored session has not timed out, it shows an
 * authorization screen whose button unlocks after five seconds and returns early. Otherwise it
 * builds the login form: text watchers keep the clear buttons, the show-password checkbox and the
 * login button in step with the inputs, and saved credentials are filled in. login() locks the
 * controls, sets the done flag and hands mhandler to UcManager.login. Every message that reaches
 * mhandler unlocks the controls and is then dispatched by code; code 100100 stores the user data
 * and calls next(), which posts code 300 to record the ticket and leave the screen.
 */
package com.alritro.nest.login.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alritro.UcManager;
import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.meap.core.dmo.URL;
import com.alritro.meap.core.dynamic.permissions.NSMeapDynamicPermissionManager;
import com.alritro.meap.core.message.NSMeapMessageManager;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.meap.portals.app.LoginInterceptorIntent;
import com.alritro.model.Company;
import com.alritro.model.User;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.NSIMService;
import com.alritro.nest.bind.activity.BindTenantActivity;
import com.alritro.nest.bind.net.SPBindTenant;
import com.alritro.nest.home.bean.SysPlatform;
import com.alritro.nest.setting.Utils.SharePreferenceUtil;
import com.alritro.nest.utils.AppUtil;
import com.alritro.nest.utils.LocationUtil;
import com.alritro.nest.utils.PerfileUtil;
import com.alritro.nest.utils.Tools;
import com.alritro.park.R;

import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Activity - 登录
 */
public class LoginActivity extends BasicActivity implements
        CompoundButton.OnCheckedChangeListener {

    /**
     * Set to this activity only in onCreate's login-form branch, so it is still null on the
     * authorization branch.
     */
    private Context mContext;
    /**
     * Preferences file "imusername", read by onClick_getBackPassword for "usermobile" and
     * "password"; this class never writes to it.
     */
    private SharedPreferences mSharePreferences;
    private Button btn_getPassword;
    // 最小密码长度
    private int LENGTH_PASSWORD = 1;

    // 单点登录 ticket
    private String ssoticket;
    /**
     * Password captured by login(); it is later passed to loginSuccessfull on code 300 and to
     * goModifyPasswordActivity.
     */
    private String pwd;
    // 用户昵称
    private String userName;
    // ticket 有效时间
    private long timeout;
    // 第三方 登陆
    private LoginInterceptorIntent interceptorIntent;

    /**
     * Filled from the "Company" entry of the code-100100 result map and cached through
     * saveCompanyInfo.
     */
    private List<Company> companyList;
    /**
     * Server-side user id taken from the userInfo "userId" entry; saveNid and the message manager
     * use it after login.
     */
    private String userNid;
    private String userMobile;
    /**
     * Holds the account text typed into mUser at login time, not the server id in userNid; it also
     * goes to the permission manager.
     */
    private String userId;
    /**
     * Guards against repeated login taps: login() sets it before the request, and every message
     * handled by mhandler clears it.
     */
    private boolean done;
    /**
     * Read from the "isFromGuide" intent extra, with false as the default.
     */
    private boolean isFromGuide = false;

    /**
     * 用户输入时的错误提示
     */
    private TextView error;

    /**
     * Shown by login() while a request is running and hidden again as soon as mhandler handles any
     * message.
     */
    private ProgressBar progressBar;

    /**
     * These views are bound in initView(), which must run before the text watchers in onCreate are
     * attached because the watchers touch them.
     */
    private EditText mUser, mPassword;
    private Button bt_login;
    private Button button_login_user_name_clear;
    private Button button_login_password_clear;
    private CheckBox checkbox_login_password_eye;
    private ImageView logoView; // 应用 logo
    private ImageView bgView;

    /**
     * Built in the login-form branch of onCreate and shared by initConfigableView and the
     * head-image loads.
     */
    private DisplayImageOptions options; // UI图片库
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Wraps the launching intent; its isThridOrigin result picks the screen mode here and
        // again when code 300 is handled.
        interceptorIntent = new LoginInterceptorIntent(getIntent());
        NSIMService nsService = NSIMService.getInstance(this);
        // A third-party caller with a live session gets the authorization layout, and the method
        // returns before any login-form setup runs.
        if (interceptorIntent.isThridOrigin(this) && !nsService.isTimeOut()) {
            setContentView(R.layout.activity_app_auth);
            // getCallingPackage is null unless this activity was started for a result; a failure
            // to fetch or show the caller's icon is only printed.
            String packetName = getCallingPackage();
            try {
                ImageView image = (ImageView) findViewById(com.cjj.R.id.image);
                image.setImageDrawable(com.alritro.meap.core.common.utils.AppUtil.getAppIcon(this, packetName));
            } catch (Exception e) {
                e.printStackTrace();
            }
            final Button button = (Button) findViewById(R.id.button_app_auth);
            // Starts disabled; the delayed message below enables it, so the user cannot authorize
            // during the first five seconds.
            button.setEnabled(false);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    interceptorIntent.getLoginIntent(LoginActivity.this);
                }
            });
            // This handler is bound to the main thread's looper because it is created in onCreate;
            // it reacts only to what == 1.
            Handler handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == 1) {
                        button.setEnabled(true);
                    }
                    return true;
                }
            });
            // 5000 ms, so with a delay of five seconds the button unlocks at about t = 5 s after
            // creation.
            handler.sendEmptyMessageDelayed(1, 5000);
            try {
                // Loads the current user's small head image into an ImageView that is never
                // attached, so only ImageLoader's own side effects remain; any failure, such as no
                // stored user, is printed and ignored.
                User user = UcLibrayDBUtils.getInstance(this).getUser(
                        NSIMService.getInstance(this).getNid());
                ImageLoader.getInstance().displayImage(
                        UcManager.getDownloadUrl(this, user.getMinHeadURL()),
                        new ImageView(this), options);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Skips the whole login-form setup below.
            return;
        }


        setContentView(R.layout.activity_login);

        // 初始化一些数据
        options = new DisplayImageOptions.Builder()
                // 设置下载的图片是否缓存在内存中
                .cacheInMemory(true)
                // 设置下载的图片是否缓存在SD卡中
                .cacheOnDisk(true)
                // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .considerExifParams(true)
                .build();

        // 初始化应用主框架服务
        mContext = LoginActivity.this;
        // MODE_PRIVATE keeps the preferences file readable only by this app.
        mSharePreferences = getSharedPreferences("imusername", MODE_PRIVATE);
        // Points UcManager's requests at the service URL held by NSIMService before any login or
        // profile request is made.
        UcManager.getInstance(mContext).setRequestUrl(NSIMService.getInstance(mContext).URL);

        isFromGuide = getIntent().getBooleanExtra("isFromGuide", false);
        // Binds all views and applies the stored logo and background.
        initView();
        // Integer division turns the millisecond gap into whole days: a gap of 2,678,400,000 ms
        // gives 31 days, which is over 30 and triggers a refresh; exactly 30 days does not.
        if (30 < (System.currentTimeMillis() - NSIMService.getInstance(this).getProfileUpdateTime())/1000/3600/24) {
            // Asks for profile data for the bound tenant and platform; the onStore callback hands
            // the returned URL to storeProfileInfo.
            UcManager.getInstance(this).getProfileInfo("1", SPBindTenant.BindTenantSP.getInstance(this).getBindTenantId(),SPBindTenant.BindTenantSP.getInstance(this).getBindTenantplatformId(), new UcManager.GetProfileListener() {
                @Override
                public void onStore(URL url, String content) {
                    storeProfileInfo(url);
                }
            });
        }
        // Any edit to the account clears the password, which in turn makes the password watcher
        // disable login and hide the password clear button and eye.
        mUser.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 1、用户名变化时，密码清空。
                mPassword.setText("");
                // 2、如果用户名不为空，显示可点击的清空按钮，否则隐藏
                if (s.length() > 0) {
                    // Setting visibility only when it is GONE avoids redundant view updates on
                    // every keystroke.
                    if (button_login_user_name_clear.getVisibility() == View.GONE) {
                        button_login_user_name_clear.setVisibility(View.VISIBLE);
                    }
                } else {
                    button_login_user_name_clear.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // With LENGTH_PASSWORD at 1, any non-empty password enables the login button and an
            // empty one disables it.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 1、当密码长度达到最小密码长度时，登录按钮可点击，否则不可点击
                if (s.length() >= LENGTH_PASSWORD) {
                    bt_login.setClickable(true);
                    bt_login.setEnabled(true);
                } else {
                    bt_login.setClickable(false);
                    bt_login.setEnabled(false);
                }

                // 2、如果密码栏不为空，清空按钮可见，否则隐藏
                if (s.length() > 0) {
                    if (button_login_password_clear.getVisibility() == View.GONE) {
                        button_login_password_clear.setVisibility(View.VISIBLE);
                    }
                } else {
                    button_login_password_clear.setVisibility(View.GONE);
                }

                // 3、如果密码不为空，眼睛可见，否则不可见
                if (s.length() > 0) {
                    if (checkbox_login_password_eye.getVisibility() == View.GONE) {
                        checkbox_login_password_eye.setVisibility(View.VISIBLE);
                    }
                } else {
                    checkbox_login_password_eye.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Go按钮回车
        mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Only GO and DONE trigger login, after the soft keyboard is hidden; returning true
            // consumes the action, and any other action returns false so default handling
            // continues.
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  // 如果是登陆键, 则执行登陆操作
                if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {  // 收软键盘
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);  // 登陆操作
                    login(v);  // 放弃后续处理, 避免因为EditText是多行时产生的多余的空行
                    return true;
                }
                return false;
            }
        });

        // 非密码页跳转而来时，自动填充已保存的账号和密码
        if (!"password_page".equals(getIntent().getStringExtra("from"))) {
            // The account must be set before the password, because setting mUser fires its
            // watcher, which would wipe a password filled in first.
            String username = NSIMService.getInstance(mContext).getAccountUser();
            // With no saved account or password, login stays disabled and the method returns, so
            // third-party auto-login is never scheduled.
            if (TextUtils.isEmpty(username)) {
                bt_login.setEnabled(false);
                return;
            }
            mUser.setText(username);
            String password = NSIMService.getInstance(mContext).getAccountPassword();
            if (TextUtils.isEmpty(password)) {
                bt_login.setEnabled(false);
                return;
            }
            // Filling the password fires the password watcher, which shows the clear button and
            // the eye for the non-empty text.
            mPassword.setText(password);
            bt_login.setEnabled(true);
            // 第三方来源时延时自动登录
            if (interceptorIntent.isThridOrigin(this)) {
                // For third-party callers with saved credentials, the login button is clicked
                // automatically five seconds later.
                Handler handler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        if (msg.what == 1) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    bt_login.performClick();
                                }
                            });
                        }
                        return true;
                    }
                });
                handler.sendEmptyMessageDelayed(1, 5000);
            }
        }
        // 判断是否是首页过来的
        if (null != getIntent() && null != getIntent().getStringExtra("fromWel")
                && getIntent().getStringExtra("fromWel").equals("welcomeActivity")) {
        }
    }

    /**
     * Clear buttons and the eye start GONE and only appear when the watchers see text; the
     * activity itself receives the clicks for the switch, test and clear buttons.
     */
    private void initView() {
        findViewById(R.id.bt_goto).setOnClickListener(this); // test
        findViewById(R.id.button_account_switch).setOnClickListener(this);  // 企业切换，账号切换
        error = (TextView) findViewById(R.id.text_error);
        mUser = (EditText) findViewById(R.id.login_user_id_edit);
        button_login_user_name_clear = (Button) findViewById(R.id.button_login_user_name_clear);
        button_login_user_name_clear.setOnClickListener(this); // 点击事件
        button_login_user_name_clear.setVisibility(View.GONE);
        mPassword = (EditText) findViewById(R.id.login_passwd_edit);
        button_login_password_clear = (Button) findViewById(R.id.button_login_password_clear);
        button_login_password_clear.setOnClickListener(this); // 点击事件
        button_login_password_clear.setVisibility(View.GONE);
        checkbox_login_password_eye = (CheckBox) findViewById(R.id.checkbox_login_password_eye);
        checkbox_login_password_eye.setOnCheckedChangeListener(this);
        checkbox_login_password_eye.setVisibility(View.GONE);
        bt_login = (Button) findViewById(R.id.login_login_btn);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        logoView = (ImageView) findViewById(R.id.app_logo);
        bgView = (ImageView) findViewById(R.id.layout_bg);
        btn_getPassword = (Button) findViewById(R.id.login_getbackpwd_btn);
        initConfigableView();
    }

    /**
     * Opens GetBackPasswordActivity with the company id under the extra "companyName" and the
     * stored mobile and password, each defaulting to "".
     */
    public void onClick_getBackPassword(View v) {
        String findCompanyId = NSIMService.getInstance(this).getCompanyId();
        String findUserMobile = mSharePreferences.getString(
                "usermobile", "");
        String password = mSharePreferences.getString(
                "password", "");
        Intent intent = new Intent(mContext, GetBackPasswordActivity.class);
        intent.putExtra("companyName", findCompanyId);
        intent.putExtra("usermobile", findUserMobile);
        intent.putExtra("pwd", password);
        AppManager.getAppManager().startActivity(this, intent, getString(R.string.button_login));
    }

    /**
     * Reuses GetBackPasswordActivity for registration, marked by the "regist" extra set to true.
     */
    public void onClick_regist(View v) {
        String findCompanyId = NSIMService.getInstance(this).getCompanyId();
        Intent intent = new Intent(mContext, GetBackPasswordActivity.class);
        intent.putExtra("companyName", findCompanyId);
        intent.putExtra("regist", true);// 注册
        AppManager.getAppManager().startActivity(this, intent, getString(R.string.button_login));
    }

    /**
     * 登录
     *
     * @param v
     */
    public void login(View v) {
        // Hides the error from the previous attempt before a new one starts.
        error.setVisibility(View.INVISIBLE);

        userId = mUser.getText().toString();
        pwd = mPassword.getText().toString();

        // 获取企业ID
        String tenantId = SPBindTenant.BindTenantSP.getInstance(mContext).getBindTenantId();
        // 将用户账号、缓存到本地
        NSIMService.getInstance(mContext).saveAccountUser(NSIMService.getInstance(mContext).IP,
                NSIMService.getInstance(mContext).PORT,
                userId, tenantId);

        // The typed account is saved before the network check, so it is remembered even when the
        // device is offline.
        if (Tools.isConnect(mContext)) {
            // A previous user nid means a session already exists: its temporary cache is cleared
            // and all other activities are closed before logging in again.
            if (!TextUtils.isEmpty(UcManager.getInstance(mContext)
                    .getUserNid())) {
                // 清理临时缓存
                NSIMService.getInstance(mContext).clearCache(false);
                // 关闭其他页面
                AppManager.getAppManager().finishOtherActivity(this);
            }
            // 以下判断为了避免连续多次点击登录按钮
            if (done) {
                // A second tap while done is true only shows the logging-in toast.
                NSMeapToast.showToast(mContext, R.string.logging_in);
            } else {
                // done stays true until mhandler handles a message, which covers both success and
                // error replies.
                done = true;
                // 禁止用户名清空、密码清空、显示密码、登录、获取密码按钮, 以免在请求服务器时响应用户点击
                button_login_user_name_clear.setEnabled(false);
                button_login_user_name_clear.setClickable(false);
                button_login_password_clear.setEnabled(false);
                button_login_password_clear.setClickable(false);
                checkbox_login_password_eye.setEnabled(false);
                checkbox_login_password_eye.setClickable(false);
                bt_login.setEnabled(false);
                bt_login.setClickable(false);
                btn_getPassword.setEnabled(false);
                mUser.setEnabled(false);
                mPassword.setEnabled(false);
                showProgressBar(progressBar);
                // The result comes back through mhandler; the device id, tenant and service IP are
                // passed along with the credentials.
                UcManager.getInstance(mContext).login(AppUtil.getDeviceId(mContext),


                        userId, pwd, tenantId, NSIMService.getInstance(mContext).IP, mhandler);
            }
        } else {
            // The offline path posts code 1000 with the no-network text, so it goes through the
            // same unlocking and error display as a server reply.
            Message message = mhandler.obtainMessage();
            message.what = 1000;
            message.obj = getString(R.string.no_useable_network);
            mhandler.sendMessage(message);
        }
    }

    /**
     * 显示提示信息
     *
     * @param inputErrorMsg 提示信息
     */
    private void showAlertDialog(String inputErrorMsg) {
        // Errors are shown inline in the text_error view rather than in a dialog.
        error.setText(inputErrorMsg);
        error.setVisibility(View.VISIBLE);
    }

    private void showProgressBar(ProgressBar progressBar) {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void dismissProgressBar(ProgressBar progressBar) {
        // isShown is true only when the bar and all of its ancestors are visible.
        if (progressBar.isShown()) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Whatever the code, each message first clears done and unlocks every control locked by
     * login(), then the switch decides what to do. Codes 300 and 1000 are posted in this class;
     * the others come through the handler passed to UcManager.login.
     */
    private Handler mhandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            done = false;
            bt_login.setEnabled(true);
            bt_login.setClickable(true);
            btn_getPassword.setEnabled(true);
            mUser.setEnabled(true);
            mPassword.setEnabled(true);
            button_login_user_name_clear.setEnabled(true);
            button_login_user_name_clear.setClickable(true);
            button_login_password_clear.setEnabled(true);
            button_login_password_clear.setClickable(true);
            checkbox_login_password_eye.setEnabled(true);
            checkbox_login_password_eye.setClickable(true);
            dismissProgressBar(progressBar);
            switch (msg.what) {
                // Code 300 is posted by next() after code 100100 has filled ssoticket, timeout and
                // userName, so the ticket stored here comes from that reply.
                case 300:
                    // 登录成功，进入下一个页面
                    NSIMService.getInstance(mContext).ssologinTicket(ssoticket, timeout, userName);
                    // Plugin callers get the ticket back as a result and skip the nid and
                    // navigation steps; both branches end by finishing this activity.
                    if ("plugin".equals(getIntent().getType())) {
                        getIntent().putExtra("ticket", ssoticket);
                        setResult(RESULT_OK, getIntent());
                    } else {
                        NSIMService.getInstance(mContext).saveNid(userNid);
                        NSIMService.getInstance(mContext).loginSuccessfull(userNid, pwd);
                        // Rebuilt from the current intent before deciding whether to preload the
                        // head image and where to go next.
                        interceptorIntent = new LoginInterceptorIntent(getIntent());
                        if (interceptorIntent.isThridOrigin(LoginActivity.this)) {
                            try {
                                User user = UcLibrayDBUtils.getInstance(LoginActivity.this).getUser(
                                        NSIMService.getInstance(LoginActivity.this).getNid());
                                ImageLoader.getInstance().displayImage(
                                        UcManager.getDownloadUrl(LoginActivity.this, user.getMinHeadURL()),
                                        new ImageView(LoginActivity.this), options);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // 从密码页过来时，清除本地密码
                        if ("password_page".equals(getIntent().getStringExtra("from"))) {
                            // A login started from the password page resets the local password
                            // type to 0 and clears the local password, then reports RESULT_OK.
                            SharePreferenceUtil.getInstance(LoginActivity.this).saveLocalPasswordType(0);
                            SharePreferenceUtil.getInstance(LoginActivity.this).saveLocalPassword("");
                            setResult(RESULT_OK);
                        }
                        // When the interceptor does not supply a destination, MainActivity is
                        // opened with CLEAR_TOP and told where the login came from.
                        if (!interceptorIntent.getLoginIntent(LoginActivity.this)) {
                            Intent mainIntent = new Intent(LoginActivity.this, MainActivity.class);
                            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mainIntent.putExtra("user", NSIMService.getInstance(mContext).getNid());
                            mainIntent.putExtra("forget_password", getIntent().getStringExtra("from"));
                            mainIntent.putExtra("from", "loginActivity");
                            AppManager.getAppManager().startActivity(LoginActivity.this, mainIntent, "");
                        }
                    }
                    AppManager.getAppManager().finishActivity(LoginActivity.class);
                    break;
                // Shows the failure text only while the app is in the foreground; an Exception's
                // message or a String is used, and an empty one falls back to the generic
                // server-error text.
                case 201201:
                    bt_login.setEnabled(true);
                    bt_login.setClickable(true);
                    button_login_user_name_clear.setEnabled(true);
                    button_login_user_name_clear.setClickable(true);
                    button_login_password_clear.setEnabled(true);
                    button_login_password_clear.setClickable(true);
                    checkbox_login_password_eye.setEnabled(true);
                    checkbox_login_password_eye.setClickable(true);
                    if (AppUtil.isAppRunningForeground(LoginActivity.this)) {
                        if (msg.obj instanceof Exception) {
                            String message = ((Exception) msg.obj).getMessage();
                            if (TextUtils.isEmpty(message)) {
                                message = getString(R.string.server_exception);
                            }
                            showAlertDialog(message);
                        } else {
                            // This local String named error shadows the TextView field;
                            // showAlertDialog still writes to the field.
                            String error = (String) msg.obj;
                            if (TextUtils.isEmpty(error)) {
                                error = getString(R.string.server_exception);
                            }
                            showAlertDialog(error);
                        }
                    }
                    break;
                // Carries the no-network text posted by login().
                case 1000:
                    // 网络异常
                    if (AppUtil.isAppRunningForeground(LoginActivity.this)) {
                        showAlertDialog((String) msg.obj);
                    }
                    break;
                case 1007:
                    // 错误码 1007
                    NSMeapToast.showToast(mContext,
                            getString(R.string.user_center_error_code_1007));
                    break;
                // The tenant id in msg.obj is stored, with "000" used when it is empty. The user
                // is then sent to change the password with request code 100, so onActivityResult
                // can log in again.
                case 1008:
                    String tenantId = (String) msg.obj;
                    SPBindTenant.BindTenantSP.getInstance(LoginActivity.this)
                            .setBindTenantId(TextUtils.isEmpty(tenantId) ? "000" : tenantId);

                    NSMeapToast.showToast(LoginActivity.this, R.string.login_first_change_password);
                    // 跳转到修改密码界面及修改回调界面；
                    Intent intent = new Intent(LoginActivity.this,
                            ModifyPasswordActivity.class);
                    intent.putExtra("old_password", mPassword.getText().toString());
                    intent.putExtra("userId", mUser.getText().toString());
                    AppManager.getAppManager().startActivityForResult(LoginActivity.this, intent, 100, "");
                    break;
                // When the typed account differs from the saved one, the stored tenant binding is
                // cleared before the new user data is written.
                case 100100:
                    if (!NSIMService.getInstance(mContext).getAccountUser().equals(mUser.getText().toString())) {
                        SPBindTenant.BindTenantSP.getInstance(context).clean();
                    }

                    // msg.obj is expected to be a map; when its "userInfo" entry is missing,
                    // userNid, ssoticket, timeout and userName keep their earlier values.
                    Map<String, Object> resultMap1 = (Map<String, Object>) msg.obj;
                    Map<String, Object> userInfoMap1 = (Map<String, Object>) resultMap1
                            .get("userInfo");
                    // 判断获取的用户信息是否为空
                    if (userInfoMap1 != null) {
                        userNid = (String) userInfoMap1.get("userId");
                        ssoticket = (String) userInfoMap1.get("SSOTicket");
                        timeout = (Long) userInfoMap1.get("timeout");
                        userName = (String) userInfoMap1.get("userName");
                        // A missing tenantId is stored as "000" both as the bound tenant and as
                        // the company id.
                        SPBindTenant.BindTenantSP.getInstance(LoginActivity.this).setBindTenantId(userInfoMap1.get("tenantId") == null ? "000" : (String) userInfoMap1.get("tenantId"));
                        NSIMService.getInstance(LoginActivity.this).setCompanyId(userInfoMap1.get("tenantId") == null ? "000" : (String) userInfoMap1.get("tenantId"));

                        // Platform details from the reply are saved only when no platform id is
                        // bound yet.
                        if (TextUtils.isEmpty(SPBindTenant.BindTenantSP.getInstance(context).getBindTenantplatformId())) {
                            SysPlatform platform = new SysPlatform();
                            platform.id = (String) userInfoMap1.get("park");
                            platform.platformName = (String) userInfoMap1.get("parkName");
                            platform.sysRegion = (String) userInfoMap1.get("region");
                            platform.platformPhone = (String) userInfoMap1.get("phone");
                            platform.id = (String) userInfoMap1.get("park");
                            SPBindTenant.BindTenantSP.getInstance(context).setPlatformInfo(platform);
                        }
                    }
                    LocationUtil.getIntance(mContext);
                    companyList = (List<Company>) resultMap1.get("Company");
                    // The "isBind" flag is saved as whether a phone number is bound to the
                    // account.
                    SharePreferenceUtil.getInstance(LoginActivity.this).saveBindPhone((Boolean) resultMap1.get("isBind"));
                    // 设置监听用户ID,计算消息数量
                    NSMeapMessageManager.getIntance(LoginActivity.this).setUserId(userNid);
                    // 登录成功，缓存企业信息
                    NSIMService.getInstance(mContext).saveCompanyInfo(companyList);
                    // 同步App权限
                    NSMeapDynamicPermissionManager.getIntance(mContext).login(userId);
                    // 去下一个页面
                    next();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 下一个页面
     */
    private void next() {
        // Posting code 300 instead of handling success inline means the navigation runs as a
        // separate message after the 100100 handling returns.
        Message msg = new Message();
        msg.what = 300;
        mhandler.sendMessage(msg);
    }

    /**
     * Reads the "logo" and "bg" image URLs from the stored profile; an empty URL leaves the
     * layout's default image in place.
     */
    private void initConfigableView() {
        String url = (String) PerfileUtil.getInstance(this).get("logo", "", null);
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.getInstance().displayImage(url, logoView, options);
        }
        url = (String) PerfileUtil.getInstance(this).get("bg", "", null);
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.getInstance().displayImage(url, bgView, options);
        }
    }

    // 监听返回键
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下返回键
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // 清理临时缓存
            NSIMService.getInstance(LoginActivity.this).clearCache(false);
            // 退出
            AppManager.getAppManager().AppExit(this);
        }
        // The first back press (repeat count 0) clears the temporary cache and exits the app, and
        // the key is still passed on to super.
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is RESULT_OK; after a successful password change, the password stored by NSIMService
        // is filled in and login is clicked again.
        if (100 == requestCode && -1 == resultCode) {
            mPassword.setText(NSIMService.getInstance(mContext).getPwd());
            bt_login.performClick();
        }
    }

    /**
     * Builds the same password-change intent as code 1008, plus the security strategy text and the
     * current password when it is not empty, using request code 100 so onActivityResult auto-login
     * applies.
     */
    private void goModifyPasswordActivity(String rule_warn) {
        Intent intent = new Intent(
                LoginActivity.this,
                ModifyPasswordActivity.class);
        intent.putExtra("securityStrategy", rule_warn);
        intent.putExtra("old_password", mPassword.getText().toString());
        intent.putExtra("userId", mUser.getText().toString());
        if (!TextUtils.isEmpty(pwd)) {
            intent.putExtra("pwd", pwd);
        }
        AppManager.getAppManager().startActivityForResult(LoginActivity.this, intent, 100, "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_goto:// test
                // The test button opens MainActivity only while the session has not timed out.
                if (!NSIMService.getInstance(this).isTimeOut()) {
                    Intent intentGoto = new Intent(this, MainActivity.class);
                    startActivity(intentGoto);
                }

                break;
            case R.id.button_account_switch:// 切换账号和企业
                // 关闭当前页面
                AppManager.getAppManager().finishActivity(LoginActivity.this);
                // 跳转绑定界面
                Intent intent = new Intent(LoginActivity.this, BindTenantActivity.class);
                AppManager.getAppManager().startActivity(LoginActivity.this, intent, "");
                break;

            case R.id.button_login_user_name_clear:// 用户名文本框  X键
                // Clearing the text already fires the watcher that hides the button; hiding it
                // here as well keeps the state right either way.
                mUser.setText("");
                button_login_user_name_clear.setVisibility(View.GONE);
                break;
            case R.id.button_login_password_clear:// 密码输入框 X键
                mPassword.setText("");
                button_login_password_clear.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.checkbox_login_password_eye:
                // Checked masks the password and unchecked shows it as plain text; either way the
                // cursor is moved to the end of the text afterwards.
                if (isChecked) {
                    mPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mPassword.setSelection(mPassword.getText().length());
                } else {
                    mPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mPassword.setSelection(mPassword.getText().length());
                }
                break;
        }
    }

    /**
     * Replaces the stored profile: it deletes the old entries, URL-decodes each query parameter
     * and stores it by key, records the time so the 30-day check starts again, then reapplies the
     * logo and background.
     */
    private void storeProfileInfo(URL url) {
        PerfileUtil.getInstance(mContext).deleteProfile("");

        String charSetName = "utf-8";
        Map<String, String> map = url.toMap();
        Set<String> keys = map.keySet();
        for (Iterator<String> it = keys.iterator(); it.hasNext();) {
            String key = it.next();
            try {
                // A key that fails to decode or store is printed and skipped, and the other keys
                // are still processed.
                String value = URLDecoder.decode(url.getParameter(key, charSetName));
                PerfileUtil.getInstance(mContext).setProtalInfo(key, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        NSIMService.getInstance(mContext).setProfileUpdateTime(System.currentTimeMillis());
        initConfigableView();
    }
}
