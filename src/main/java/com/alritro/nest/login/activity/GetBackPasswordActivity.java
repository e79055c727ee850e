package com.alritro.nest.login.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alritro.UcManager;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.NSIMService;
import com.alritro.nest.utils.AppUtil;
import com.alritro.nest.utils.Tools;
import com.alritro.nest.view.ConfirmDialog;
import com.alritro.nest.view.TitleView;
import com.alritro.park.R;

/**
 * 密码找回界面
 *
 */
public class GetBackPasswordActivity extends BasicActivity {
    // 手机号
    private EditText et_phone;
    /**
     * Company id taken from the companyName extra, or from NSIMService when that is missing.
     */
    private String mCompanyId;
    private EditText et_auto_code;
    // 获取验证码
    private Button mGetCode;
    private Button mNext;
    /**
     * Null until message 224 arrives. The Next button compares the typed code with it locally.
     */
    private String code;
    // 倒计时
    private int num;
    // 倒计时线程
    private Thread thread;
    /**
     * Created while the activity is constructed on the main thread, so every case below may touch
     * views.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // 获取验证码回调
                case 201:
                    // Setting num to 0 lets the countdown thread restore the button after its
                    // current sleep and then leave its loop.
                    mGetCode.setEnabled(true);
                    mGetCode.setBackgroundResource(R.drawable.button_document_download_open_normal);
                    num = 0;
                    NSMeapToast.showToast(GetBackPasswordActivity.this, (String) msg.obj);
                    break;
                case 1000:
                    if (nsMeapProgressDialog != null && nsMeapProgressDialog.isShowing()) {
                        nsMeapProgressDialog.dismiss();
                    }
                    // The error dialog is shown only while the app is in the foreground; otherwise
                    // the message is dropped.
                    if (AppUtil.isAppRunningForeground(GetBackPasswordActivity.this)) {
                        // msg.obj may be an Exception or a String. An empty message falls back to
                        // server_exception in both cases.
                        if (msg.obj instanceof Exception) {
                            String messge = ((Exception) msg.obj).getMessage();
                            if(TextUtils.isEmpty(messge)){
                                messge = getString(R.string.server_exception);
                            }
                            showAlertDialog(messge);
                        } else {
                            String messge = (String) msg.obj;
                            if(TextUtils.isEmpty(messge)){
                                messge = getString(R.string.server_exception);
                            }
                            showAlertDialog(messge);
                        }
                    }
                    break;
                case 100:
                    if (nsMeapProgressDialog != null && nsMeapProgressDialog.isShowing()) {
                        nsMeapProgressDialog.dismiss();
                    }
                    // msg.obj must be a non-null Boolean, because unboxing null throws.
                    Boolean isCorrect = (Boolean) msg.obj;
                    //直接验证验证码是否输入正确
                    if (isCorrect) {
                        NSMeapLogger.e("----------->验证码是正确的");
                        // Unlike the Next button, this path builds a new Intent, so the extras
                        // this activity received are not passed on.
                        Intent mIntent = new Intent(GetBackPasswordActivity.this, ModifyPasswordActivity.class);
                        // companyId
                        mIntent.putExtra("companyId", mCompanyId);
                        mIntent.putExtra("userId", et_phone.getText().toString());
                        mIntent.putExtra("code", et_auto_code.getText().toString());
                        if (!TextUtils.isEmpty(pwd)) {
                            mIntent.putExtra("pwd", pwd);
                        }
                        AppManager.getAppManager().startActivity(GetBackPasswordActivity.this, mIntent,mTitleView.getTitle());
                        AppManager.getAppManager().finishActivity();
                    } else {
                        NSMeapLogger.e("----------->验证码是错误的");
                        showAlertDialog(getString(R.string.autocode_input_error));
                    }
                    break;
                case 224:// 验证码回调
                    // Keeps the code that was sent, for the comparison in the Next handler.
                    code = (String) msg.obj;
                    break;
                default:
                    break;
            }
            return false;
        }

    });
    private TitleView mTitleView;
    private ProgressDialog nsMeapProgressDialog;
    private TextView mErrorPhone;
    private String pwd;
    private boolean isRegist;
    private Context context;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_getback_password);
        context = this;
        // 获取企业名称
        mCompanyId = getIntent().getStringExtra("companyName");
        if (mCompanyId == null || "".equals(mCompanyId)) {
            mCompanyId = NSIMService.getInstance(context).getCompanyId();
        }
        // true switches the title and the getCode request to the registration variant.
        isRegist = getIntent().getBooleanExtra("regist", false);
        pwd = getIntent().getStringExtra("pwd");
        // May be null, and then the phone field starts empty.
        mPhone = getIntent().getStringExtra("usermobile");
        initView();
    }

    private String mPhone;
    private void initView() {
        mTitleView = (TitleView) this.findViewById(com.cjj.R.id.title);
        mTitleView.setLeftIcon(R.drawable.back);
        mTitleView.setLeftText();
        mTitleView.setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity(GetBackPasswordActivity.this);
                GetBackPasswordActivity.this.overridePendingTransition(R.anim.activity_edit_in,
                        R.anim.activity_edit_out);
            }
        });
        if (isRegist) {
            mTitleView.setTitle(R.string.regist);
        } else {
            mTitleView.setTitle(R.string.title_set_new_password);
        }
        et_phone = (EditText) this.findViewById(R.id.et_phone);
        et_phone.setText(mPhone);
        mErrorPhone = (TextView) this.findViewById(R.id.getbackpwd_phone_error);
        et_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    et_phone.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                } else {
                    if (Tools.checkMobileNumberValid(et_phone.getText().toString())) {
                        et_phone.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.input_right, 0);
                    }else{
                        et_phone.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.input_error, 0);
                    }
                }
            }
        });
        et_phone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Get-code is enabled only for 11 characters that also pass
                // checkMobileNumberValid. Editing the number re-enables it even during a
                // countdown.
                if (editable != null && editable.toString().length() == 11
                        && Tools.checkMobileNumberValid(et_phone.getText().toString())) {
                    mGetCode.setEnabled(true);
                    mGetCode.setBackgroundResource(R.drawable.button_document_download_open_normal);
                } else {
                    mGetCode.setEnabled(false);
                    mGetCode.setBackgroundResource(R.drawable.button_document_download_open_disable);
                }
            }
        });
        et_auto_code = (EditText) this.findViewById(R.id.et_auto_code);
        et_auto_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Next needs at least 4 characters. mNext is assigned below, before any typing can
                // fire this watcher.
                if (s.length() > 3) {
                    mNext.setEnabled(true);
                } else {
                    mNext.setEnabled(false);
                }
            }
        });
        mNext = (Button) this.findViewById(R.id.next);
        mNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only emptiness is checked here; the number's format is not checked again.
                if (et_phone.getText() == null || "".equals(et_phone.getText().toString())) {
                    NSMeapToast.showToast(GetBackPasswordActivity.this, R.string.getbakpwd_phone);
                } else {
                    if ("".equals(et_auto_code.getText().toString().trim())) {
                        AlertDialog alertDialog = new AlertDialog.Builder(GetBackPasswordActivity.this).setIcon(
                                getResources().getDrawable(R.mipmap.icon_error)).setTitle(R.string.prompt)
                                .setMessage(R.string.autocode_cannot_be_null).create();
                        alertDialog.setCanceledOnTouchOutside(true);
                        alertDialog.show();
                    } else {
                        // 与已收到的验证码比较
                        boolean isRight = (et_auto_code.getText().toString().trim()).equals(code);
                        if (isRight) {
                            NSMeapLogger.e("----------->验证码是正确的");
                            // Reuses the incoming Intent, so extras such as regist, pwd and
                            // usermobile travel on to ModifyPasswordActivity.
                            Intent mIntent = getIntent();
                            mIntent.setClass(GetBackPasswordActivity.this, ModifyPasswordActivity.class);
                            // companyId
                            mIntent.putExtra("companyId", mCompanyId);
                            mIntent.putExtra("userId", et_phone.getText().toString());
                            mIntent.putExtra("code", et_auto_code.getText().toString());
                            if (!TextUtils.isEmpty(pwd)) {
                                mIntent.putExtra("pwd", pwd);
                            }
                            AppManager.getAppManager().startActivity(GetBackPasswordActivity.this, mIntent,mTitleView.getTitle());
                            AppManager.getAppManager().finishActivity();
                        } else {
                            NSMeapLogger.e("----------->验证码是错误的");
                            showAlertDialog(getString(R.string.autocode_input_error));
                        }

                    }
                }
            }
        });
        mGetCode = (Button) this.findViewById(R.id.get_auto_code);

        mGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_phone.getText() == null || "".equals(et_phone.getText().toString())) {
                    NSMeapToast.showToast(GetBackPasswordActivity.this, R.string.getbakpwd_phone);
                } else {
                    if (!Tools.checkMobileNumberValid(et_phone.getText().toString())) {
                        NSMeapToast.showToast(GetBackPasswordActivity.this, R.string.phone_error);
                    } else {
                        // Starting at 59 with the loop running while num > -1 gives 60 one-second
                        // ticks labelled 59 down to 0, then the button is restored.
                        num = 59;
                        mGetCode.setEnabled(false);
                        mGetCode.setBackgroundResource(R.drawable.button_document_download_open_disable);
                        getCode();
                        if (thread == null || thread != Thread.currentThread()) {
                            thread = new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    while (num > -1) {
                                        // Views may only be changed on the UI thread, so every
                                        // label update is posted with runOnUiThread.
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                mGetCode.setText("重发验证码(" + num + ")");
                                            }
                                        });
                                        try {
                                            // An interrupt from onStop ends the sleep early and is
                                            // only logged. num is not changed, so the countdown
                                            // carries on.
                                            Thread.sleep(1000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        // At 0 the label and button are restored. num then drops
                                        // to -1 and the loop ends.
                                        if (num == 0) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mGetCode.setText(getString(R.string.getbakpwd_get_code));
                                                    mGetCode.setEnabled(true);
                                                    mGetCode.setBackgroundResource(R.drawable.button_document_download_open_normal);
                                                }
                                            });
                                        }
                                        num--;
                                    }
                                }
                            });
                            thread.setName("code");
                            // As a daemon, this thread does not keep the process alive.
                            thread.setDaemon(true);
                            thread.start();
                        } else {
                            if (thread.isAlive() && !thread.isInterrupted()) {
                                try {
                                    thread.join();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    private void getCode() {
        // Registration sends company "000" and type "register"; recovery sends mCompanyId and type
        // "password". The phone number fills both the second and third arguments.
        if (isRegist) {
            UcManager.getInstance(this).findPassword("000", et_phone.getText().toString(),
                    et_phone.getText().toString(), "register",mHandler);
        } else {
            UcManager.getInstance(this).findPassword(mCompanyId, et_phone.getText().toString(),
                    et_phone.getText().toString(), "password",mHandler);
        }

    }

    private void showAlertDialog(String dialogContent) {
        final ConfirmDialog dialog = new ConfirmDialog(GetBackPasswordActivity.this, getString(R.string.prompt),
                dialogContent);
        dialog.setConfirmText(getString(R.string.button_back), new ConfirmDialog.ClickListenerInterface() {
            @Override
            public void doOperate() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    @Override
    protected void onStop() {
        // Interrupts any countdown thread that this activity started.
        if (thread != null) {
            thread.interrupt();
        }
        super.onStop();
    }
}
