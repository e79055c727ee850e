/*
 * Lets a user set a new password in one of four modes chosen from intent extras. The modes are
 * changing it with the current password typed in, changing it with a current password passed in,
 * registering an account, or resetting it with a verification code. Three password fields drive
 * one submit button: every edit reruns checkPassword against the level held by UcManager, and that
 * same level picks the rule text shown on screen. On submit, modifyPwd validates again and either
 * calls UcManager.settingPwd or posts its own request. Replies come back as Message codes on
 * connectHandler, which closes the loading dialog, shows a toast and finishes the screen on
 * success.
 */
package com.alritro.nest.login.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alritro.UcManager;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.NSIMService;
import com.alritro.nest.bind.net.SPBindTenant;
import com.alritro.nest.login.model.UserSecurityStrategyBean;
import com.alritro.nest.login.net.json.UserSecurityStrategyJson;
import com.alritro.nest.utils.Tools;
import com.alritro.nest.view.TitleView;
import com.alritro.park.R;
import com.alritro.util.HttpResponseHandler;
import com.alritro.util.MD5;

import org.apache.http.Header;

/**
 * 修改密码
 *
 */
public class ModifyPasswordActivity extends BasicActivity implements CompoundButton.OnCheckedChangeListener {

    private TitleView mTitleView;
    private EditText et_old_pwd, et_new_pwd, et_verify_pwd; // 当前登录用户密码,新密码,确认密码
    /**
     * Filled from the new-password field at the start of modifyPwd and then used for the register
     * and reset requests.
     */
    private String newPwd;
    /**
     * Current password handed in by the caller. When non-empty it hides the old-password field, is
     * sent in place of typed input, and makes a successful change return RESULT_OK.
     */
    private String oldPassword;
    private Button submit, oldClear, newClear, verifyClear;
    private CheckBox oldCheck, newCheck, verifyCheck;
    /**
     * Account name read from the "userId" extra and sent as userName in every request.
     */
    private String userName;
    // 传入的密码安全策略
    private String securityStrategy = "";
    /**
     * Kept as the Activity itself so the anonymous listeners and connectHandler can reach toasts
     * and UcManager without qualifying this.
     */
    private Context context;
    /**
     * Shows the rule for the current password level; showLevel rewrites it whenever the level
     * changes.
     */
    private TextView text_password_verify;
    // 验证码
    private String code;
    // 是否是修改密码
    private boolean isModify;
    // 是否是注册
    private boolean isRegist;
    /**
     * Tenant id of the bound tenant, sent as agencyCode when changing or resetting; registration
     * sends a fixed literal instead.
     */
    private String mCompanyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        context = this;
        // All mode flags and values are read before initView, because initView uses isModify,
        // oldPassword and isRegist to pick the title and hide the old-password field.
        mCompanyId = SPBindTenant.BindTenantSP.getInstance(this).getBindTenantId();
        userName = getIntent().getStringExtra("userId");
        code = getIntent().getStringExtra("code");
        isModify = getIntent().getBooleanExtra("isModify", false);
        oldPassword = getIntent().getStringExtra("old_password");
        isRegist = getIntent().getBooleanExtra("regist", false);
        if (!TextUtils.isEmpty(getIntent().getStringExtra("securityStrategy"))) {
            securityStrategy = getIntent().getStringExtra("securityStrategy");
        }

        initView();
        // Must run after initView, since it writes into text_password_verify, which initView looks
        // up.
        showLevel();

        // Pushes the scroll view up by the height the soft keyboard covers, so the lower fields
        // and the submit button can still be scrolled into view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview);
            final View decorView = getWindow().getDecorView();
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            Rect rect = new Rect();
                            decorView.getWindowVisibleDisplayFrame(rect);
                            // 屏幕实际高度
                            int screenHeight = decorView.getRootView().getHeight();
                            // 计算屏幕底部的遮盖高度 = 实际高度-屏幕可见高度
                            int bottom = screenHeight - rect.bottom;
                            // The cast assumes the scroll view's parent is a FrameLayout; another
                            // parent type in the layout would throw ClassCastException here.
                            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) scrollView.getLayoutParams();
                            // Laid out again only when the covered height changes; an
                            // unconditional requestLayout here lays the screen out without end.
                            if (lp.bottomMargin != bottom) {
                                lp.setMargins(0, 0, 0, bottom);
                                scrollView.requestLayout();
                            }
                        }
                    });
        }
    }

    private void initView() {

        // 标题栏
        this.mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
        this.mTitleView.setLeftIcon(R.drawable.back);
        this.mTitleView.setLeftText();
        this.mTitleView.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes through AppManager rather than finish() so its own activity stack stays
                // in step, then plays the edit transition.
                AppManager.getAppManager().finishActivity(ModifyPasswordActivity.this);
                overridePendingTransition(R.anim.activity_edit_in, R.anim.activity_edit_out);
            }
        });

        // Registration reuses this screen, so only the title tells the two flows apart.
        if (isRegist) {
            mTitleView.setTitle(R.string.regist);
        } else {
            mTitleView.setTitle(R.string.modify_pwd);
        }

        submit = (Button) findViewById(R.id.next);

        // 当前登录用户密码
        et_old_pwd = (EditText) findViewById(R.id.et_old_pwd);
        oldClear = (Button) findViewById(R.id.button_password_old_clear);
        oldClear.setOnClickListener(this);
        oldCheck = (CheckBox) findViewById(R.id.checkbox_password_old_eye);
        oldCheck.setOnCheckedChangeListener(this);

        // Each of the three watchers recomputes the submit state from all fields, so editing any
        // one field can enable or disable the button.
        et_old_pwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (ModifyPasswordActivity.this.isEnable()) {
                    submit.setEnabled(true);
                } else {
                    submit.setEnabled(false);
                }
                // Clear and show/hide controls appear only while the field has text, since there
                // is nothing to clear or reveal otherwise.
                oldClear.setVisibility(TextUtils.isEmpty(et_old_pwd.getText().toString()) ? View.GONE : View.VISIBLE);
                oldCheck.setVisibility(TextUtils.isEmpty(et_old_pwd.getText().toString()) ? View.GONE : View.VISIBLE);
            }
        });

        // 新密码
        et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
        newClear = (Button) findViewById(R.id.button_password_new_clear);

        newClear.setOnClickListener(this);
        newCheck = (CheckBox) findViewById(R.id.checkbox_password_new_eye);
        newCheck.setOnCheckedChangeListener(this);

        // While focused the field shows no status icon. On losing focus it shows a right or error
        // icon from checkPassword, which checks strength only; matching against the confirm field
        // happens in modifyPwd.
        et_new_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    et_new_pwd.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                } else {
                    if (checkPassword(et_new_pwd.getText().toString())) {
                        et_new_pwd.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.input_right, 0);
                    } else {
                        et_new_pwd.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.input_error, 0);
                    }
                }

                // While focused, the controls show only if there is text; once focus leaves, both
                // are hidden whatever the text.
                newClear.setVisibility((hasFocus && !TextUtils.isEmpty(et_new_pwd.getText().toString())) ? View.VISIBLE
                        : View.GONE);
                newCheck.setVisibility(
                        (!hasFocus || TextUtils.isEmpty(et_new_pwd.getText().toString())) ? View.GONE : View.VISIBLE);
            }
        });

        et_new_pwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (ModifyPasswordActivity.this.isEnable()) {
                    submit.setEnabled(true);
                } else {
                    submit.setEnabled(false);
                }
                newClear.setVisibility(TextUtils.isEmpty(et_new_pwd.getText().toString()) ? View.GONE : View.VISIBLE);
                newCheck.setVisibility(TextUtils.isEmpty(et_new_pwd.getText().toString()) ? View.GONE : View.VISIBLE);
            }
        });

        text_password_verify = (TextView) findViewById(R.id.modify_password_rule);

        // 确认密码
        verifyClear = (Button) findViewById(R.id.button_password_verify_clear);
        verifyClear.setOnClickListener(this);

        verifyCheck = (CheckBox) findViewById(R.id.checkbox_password_verify_eye);
        verifyCheck.setOnCheckedChangeListener(this);

        et_verify_pwd = (EditText) findViewById(R.id.et_verify_pwd);

        // Same focus behaviour as the new-password field. The icon reflects only whether this text
        // passes the strength rule, not whether it equals the new password.
        et_verify_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    et_verify_pwd.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                } else {
                    if (checkPassword(et_verify_pwd.getText().toString())) {
                        et_verify_pwd.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.input_right, 0);
                    } else {
                        et_verify_pwd.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.input_error, 0);
                    }
                }

                verifyClear.setVisibility(
                        (hasFocus && !TextUtils.isEmpty(et_verify_pwd.getText().toString())) ? View.VISIBLE
                                : View.GONE);
                verifyCheck.setVisibility(
                        (!hasFocus || TextUtils.isEmpty(et_verify_pwd.getText().toString())) ? View.GONE : View.VISIBLE);
            }
        });

        et_verify_pwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (ModifyPasswordActivity.this.isEnable()) {
                    submit.setEnabled(true);
                } else {
                    submit.setEnabled(false);
                }
                verifyClear.setVisibility(
                        TextUtils.isEmpty(et_verify_pwd.getText().toString()) ? View.GONE : View.VISIBLE);
                verifyCheck.setVisibility(
                        TextUtils.isEmpty(et_verify_pwd.getText().toString()) ? View.GONE : View.VISIBLE);
            }
        });

        // 非修改密码、已传入旧密码或注册时隐藏旧密码输入框
        if (!isModify || !TextUtils.isEmpty(oldPassword) || isRegist) {
            et_old_pwd.setVisibility(View.GONE);
        }
    }

    /**
     * True when both new and confirm fields pass checkPassword. In change mode (isModify) the
     * old-password field must pass as well; in every other mode the last term is always true.
     */
    private boolean isEnable() {
        return checkPassword(et_verify_pwd.getText().toString()) && checkPassword(et_new_pwd.getText().toString()) && !(isModify
                ? !checkPassword(et_old_pwd.getText().toString())
                : false);

    }

    @Override
    public void onClick(View v) {
        // Each clear button empties its own field, which fires that field's watcher and so
        // recalculates the submit state and control visibility.
        switch (v.getId()) {
        case R.id.button_password_old_clear:
            et_old_pwd.setText("");
            break;
        case R.id.button_password_new_clear:
            et_new_pwd.setText("");
            break;
        case R.id.button_password_verify_clear:
            et_verify_pwd.setText("");
            break;
        default:
            break;
        }
    }

    /**
     * 修改密码
     */
    private void modifyPwd() {
        newPwd = et_new_pwd.getText().toString();

        // 获取确认密码
        String verifyPwd = et_verify_pwd.getText().toString();

        // 修改或重置密码时 密码框不能为空
        if (isModify) {
            if (et_old_pwd.getText().toString() == null || "".equals(et_old_pwd.getText().toString())) {
                NSMeapToast.showToast(this, R.string.toast_input_current_pwd);
            }
        }

        // Each branch of this chain is exclusive, so only one message is shown per tap.
        if (TextUtils.isEmpty(newPwd)) {
            NSMeapToast.showToast(context, R.string.toast_input_new_pwd);
        } else if (TextUtils.isEmpty(verifyPwd)) {
            NSMeapToast.showToast(context, R.string.toast_input_new_pwd_again);
        }  else if (!(TextUtils.isEmpty(et_old_pwd.getText().toString())) && et_old_pwd.getText().toString().equals(newPwd)) {
			NSMeapToast.showToast(context, R.string.new_old_pwd_same);
		}else if (!newPwd.equals(verifyPwd)) {
            NSMeapToast.showToast(context, R.string.two_pwd_not_same);
        } else {

            // The level is read fresh on each submit, so a level updated by
            // handleUserSecurityStrategy applies without restarting the screen.
            String passwordLevel = UcManager.getInstance(context).getPasswordLevel();

            // 密码复杂度（高）：8-20个字符
            if ("high".equals(passwordLevel)) {
                // Length is checked before the character rule, so a 7-character password fails
                // here and Tools.checkHighPasswordStrategy is never called for it.
                if (!(newPwd.length() >= 8 && newPwd.length() <= 20)) {
                    NSMeapToast.showToast(context, R.string.high_rule_warn);
                    return;
                }
                if (!Tools.checkHighPasswordStrategy(newPwd)) {
                    NSMeapToast.showToast(getApplication(), R.string.high_rule_warn);
                    return;
                }
            }
            // 密码复杂度（中）：8-20个字符
            else if ("middle".equals(passwordLevel)) {
                if (!(newPwd.length() >= 8 && newPwd.length() <= 20)) {
                    NSMeapToast.showToast(context, R.string.middle_rule_warn);
                    return;
                } else {
                    if (!Tools.checkMiddlePasswordStrategy(newPwd)) {
                        NSMeapToast.showToast(context, R.string.middle_rule_warn);
                        return;
                    }
                }
            }
            // 密码复杂度（低）：1-20个字符
            else {
                // Low level only bounds the length: "a" (1 char) passes, an empty string or a
                // 21-char string fails.
                if (!(newPwd.length() >= 1 && newPwd.length() <= 20)) {
                    NSMeapToast.showToast(context, R.string.lower_rule_warn);
                    return;
                }
            }

            // 验证成功,获取新密码,修改密码

            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

            // The dialog stays up until connectHandler handles a reply and calls
            // dismissDialogLoading, so every reply path must post a message.
            showDialogLoading(this);

            // Mode precedence: typed old password first, then a handed-in old password, then
            // registration, and otherwise a reset by verification code. A caller that sets both
            // isModify and regist gets a password change, not a registration.
            if (isModify) {
                UcManager.getInstance(context).settingPwd(mCompanyId,userName, et_old_pwd.getText().toString(), et_new_pwd.getText().toString(),
                        et_verify_pwd.getText().toString(), connectHandler);
            }

            else if (!TextUtils.isEmpty(oldPassword)) {
                UcManager.getInstance(context).settingPwd(mCompanyId, userName, oldPassword, et_new_pwd.getText().toString(),
                        et_verify_pwd.getText().toString(), connectHandler);
            }

            else if (isRegist) {
                // The new password is passed twice, so the confirm value sent always equals the
                // new one; the comparison with the confirm field has already happened above.
                regist(userName, newPwd, newPwd, code);
            }

            else {
                changePassword(mCompanyId,userName, newPwd, newPwd, code);
            }

        }
    }

    /**
     * 忘记密码
     */
    public void changePassword(String companyId,String userName, final String newPassword, final String newPasswordConfim, String code) {

        NSMeapHttpRequest request = NSMeapHttpRequest.get();

        request.setUrl(UcManager.getInstance(this).getRequestUrl());

        NSMeapHttpRequest.RequestHead head = request.getHead();

        // StringEndpoint.get wraps plain strings for the request body; agencyCode and userName are
        // put in unwrapped.
        head.setInteface(StringEndpoint.get(UcManager.INTERFACE));
        head.setMethod(StringEndpoint.get("findPassword"));

        NSMeapHttpRequest.RequestBody body = request.getBody();
        body.putParameter("agencyCode", companyId);
        body.putParameter("userName", userName);
        body.putParameter("newPassword", StringEndpoint.get(MD5.MD5Hashing(newPassword)));
        body.putParameter("confirmPassword", StringEndpoint.get(MD5.MD5Hashing(newPasswordConfim)));
        body.putParameter("captcha", StringEndpoint.get(code));

        NSMeapHttpClient client = new NSMeapHttpClient(this);

        // The post is asynchronous; its result comes back only as a message to connectHandler,
        // which closes the loading dialog.
        try {
            client.post(request, new HttpResponseHandler(request, this) {
                @Override
                public void onSuccess(int responseKind, Header[] headers, Object object) {
                    super.onSuccess(responseKind, headers, object);

                    // Code 100 is shared with the change-password path, so both show the same
                    // success toast and finish the screen.
                    connectHandler.sendEmptyMessage(100);
                }

                @Override
                public void onFailure(Exception error, String content) {
                    Message msg = new Message();
                    msg.what = 300;
                    // Code 300 has no case in connectHandler and falls to default, which toasts
                    // msg.obj as the error text.
                    msg.obj = error.getMessage();
                    connectHandler.sendMessage(msg);
                    // The message is posted before the base handler runs, so the screen's reply
                    // does not depend on what the base handler does.
                    super.onFailure(error, content);
                }
            });
        } catch (Exception e) {
            // A failure raised while starting the post still posts 300, so the loading dialog is
            // closed.
            connectHandler.sendEmptyMessage(300);
        }
    }

    /**
     * 注册
     */
    public void regist(String userName, final String newPassword, final String newPasswordConfim, String code) {

        NSMeapHttpRequest request = NSMeapHttpRequest.get();

        request.setUrl(UcManager.getInstance(this).getRequestUrl());

        NSMeapHttpRequest.RequestHead head = request.getHead();

        head.setInteface(StringEndpoint.get(UcManager.INTERFACE));
        head.setMethod(StringEndpoint.get("userRegister"));

        NSMeapHttpRequest.RequestBody body = request.getBody();
        body.putParameter("agencyCode", "000");
        body.putParameter("userName", userName);
        body.putParameter("password", StringEndpoint.get(MD5.MD5Hashing(newPassword)));
        body.putParameter("confirmPassword", StringEndpoint.get(MD5.MD5Hashing(newPasswordConfim)));
        body.putParameter("captcha", StringEndpoint.get(code));

        NSMeapHttpClient client = new NSMeapHttpClient(this);

        try {
            client.post(request, new HttpResponseHandler(request, this) {
                @Override
                public void onSuccess(int responseKind, Header[] headers, Object object) {
                    super.onSuccess(responseKind, headers, object);

                    // Code 200 shows the registration success toast and closes the screen.
                    connectHandler.sendEmptyMessage(200);
                }

                @Override
                public void onFailure(Exception error, String content) {
                    Message msg = new Message();
                    // Code 201 shows a fixed failure toast; the error text placed in msg.obj is
                    // not used by that case.
                    msg.what = 201;
                    msg.obj = error.getMessage();
                    connectHandler.sendMessage(msg);

                    super.onFailure(error, content);
                }
            });
        } catch (Exception e) {
            connectHandler.sendEmptyMessage(201);
        }
    }

    /**
     * Built as a field initialiser, so it exists before onCreate and is tied to the main thread's
     * looper that constructs the activity. All request replies funnel through it to touch views.
     */
    private final Handler connectHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case 100:
                // Every case closes the loading dialog first, because each one ends a request
                // started by modifyPwd.
                dismissDialogLoading();
                NSMeapToast.showToast(context, R.string.modify_pwd_success);
                // Reads the new password from the field rather than newPwd, so it relies on the
                // field being unchanged while the request was in flight.
                NSIMService.getInstance(context).alterPwd(et_new_pwd.getText().toString());

                // 成功应答修改密码之后,返回设置页面
                if (!TextUtils.isEmpty(oldPassword)) {
                    setResult(Activity.RESULT_OK);
                }
                AppManager.getAppManager().finishActivity();

                break;
            // Codes 1 and 2 are not posted by the requests built here. Code 1 carries a
            // security-strategy response in msg.obj; code 2 only closes the dialog.
            case 1:
                dismissDialogLoading();
                handleUserSecurityStrategy(msg);
                break;
            case 2:
                dismissDialogLoading();
                break;

            case 200:
                dismissDialogLoading();
                NSMeapToast.showToast(context, R.string.regist_success);
                AppManager.getAppManager().finishActivity();
                break;

            case 201:
                dismissDialogLoading();
                NSMeapToast.showToast(context, R.string.regist_failed);
                break;

            default:
                dismissDialogLoading();
                NSMeapToast.showToast(getApplication(), (String)msg.obj);
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // for a plain Handler.
            return false;
        }
    });

    /**
     * 处理用户安全策略应答
     *
     * @param msg
     */
    private void handleUserSecurityStrategy(Message msg) {
        if (msg.obj != null) {
            if (msg.obj instanceof NSMeapHttpResponse) {
                NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
                // 获取Body数据
                DataBean dataBean = httpResponse.getBody().getResponseBean();
                if (dataBean != null) {
                    // 更新UI
                    UserSecurityStrategyBean usSt = UserSecurityStrategyJson.getUserSecurityStrategy(context, dataBean);
                    String passwordStrategy = usSt.getPasswordStrategy();
                    UcManager.getInstance(context).setPasswordLevel(passwordStrategy);
                    showLevel();

                } else {
                    DataBean errorBean = httpResponse.getBody().getErrorBean();
                    NSMeapLogger.i("errorBean :: " + errorBean);
                }

            } else {
                NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: " + msg.obj.toString());
            }
        } else {
            NSMeapLogger.e("msg.obj is null.");
        }
    }

    /**
     * 显示安全级别
     */
    private void showLevel() {
        // Any value other than "high" or "middle" falls to the low rule text, matching the
        // fallback in checkPassword and modifyPwd.
        String passwordStrategy = UcManager.getInstance(context).getPasswordLevel();

        if (passwordStrategy.equals("high")) {
            text_password_verify.setText(R.string.high_rule_warn);
        } else if (passwordStrategy.equals("middle")) {
            text_password_verify.setText(R.string.middle_rule_warn);
        } else {
            text_password_verify.setText(R.string.lower_rule_warn);
        }
    }

    /**
     * A checked eye box masks the field and an unchecked one shows it as visible-password text.
     * The caret is moved to the end after each switch so typing continues after the last
     * character.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (buttonView.getId()) {
        case R.id.checkbox_password_old_eye:
            if (isChecked) {
                et_old_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                et_old_pwd.setSelection(et_old_pwd.getText().length());
            } else {
                et_old_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                // Switching the input type to visible password also stops the keyboard from
                // offering suggestions for the revealed text; the checked branch resets only the
                // transformation, not the input type.
                et_old_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                et_old_pwd.setSelection(et_old_pwd.getText().length());
            }
            break;
        case R.id.checkbox_password_new_eye:
            if (isChecked) {
                et_new_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                et_new_pwd.setSelection(et_new_pwd.getText().length());
            } else {
                et_new_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                et_new_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                et_new_pwd.setSelection(et_new_pwd.getText().length());
            }
            break;
        case R.id.checkbox_password_verify_eye:
            if (isChecked) {
                et_verify_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                et_verify_pwd.setSelection(et_verify_pwd.getText().length());
            } else {
                et_verify_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                et_verify_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                et_verify_pwd.setSelection(et_verify_pwd.getText().length());
            }
            break;
        }

    }

    /**
     * 检查密码强度是否符合要求
     *
     * @param password
     * @return
     */
    private boolean checkPassword(String password) {
        boolean pwdIsNormal = false;
        String passwordLevel = UcManager.getInstance(context).getPasswordLevel();

        if ("high".equals(passwordLevel)) {
            if (password.length() >= 8 && password.length() <= 20 && Tools.checkHighPasswordStrategy(password)) {
                pwdIsNormal = true;
            } else {
                pwdIsNormal = false;
            }
        } else if ("middle".equals(passwordLevel)) {
            if (password.length() >= 8 && password.length() <= 20 && Tools.checkMiddlePasswordStrategy(password)) {
                pwdIsNormal = true;
            } else {
                pwdIsNormal = false;
            }
        } else {
            if (!(password.length() >= 1 && password.length() <= 20)) {
                pwdIsNormal = false;
            } else {
                pwdIsNormal = true;
            }
        }
        return pwdIsNormal;
    }

    /**
     * Takes a View so it can serve as a click handler; the view is ignored and all validation and
     * sending happen in modifyPwd.
     */
    public void submit(View view) {
        modifyPwd();
    }
}
