/*
 * Drives a four-box numeric passcode screen that either checks the stored local password or
 * records a new one. Intent extras choose the mode: a missing or empty "from" extra means check
 * mode, and the "activity" extra names the screen that opened it. Each box's text watcher moves
 * focus to the next box once that box holds one character. A DEL key in a box clears the previous
 * box. When the fourth box fills, its watcher joins the four digits and uses mFinishTime as a step
 * counter to compare them with the stored password or to ask for a confirming entry before saving
 * through SharePreferenceUtil. A correct check that was opened to change the password switches
 * this same screen into set mode.
 */
package com.alritro.nest.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.login.activity.LoginActivity;
import com.alritro.nest.setting.Utils.SharePreferenceUtil;
import com.alritro.nest.view.TitleView;
import com.alritro.park.R;

/**
 * 数字密码设置界面
 */

public class DigitalPasswordSetActivity extends BasicActivity {

    private EditText one;
    private EditText two;
    private EditText three;
    private EditText four;
    private TextView mWarn;
    private TextView mForget;
    private TitleView mTitleView;
    /**
     * Counts completed four-digit entries in the current round: 1 means a first entry is held in
     * mKey and 2 means the confirming entry has arrived; it is reset to 0 whenever a round
     * restarts.
     */
    private int mFinishTime;
    /**
     * First complete entry of the round, compared with the stored password in check mode or with
     * the confirming entry in set mode.
     */
    private String mKey;
    /** 是第一次设置密码还是进行密码校验 */
    private boolean isCheck = false;
    /** 忘记密码跳转到登录界面进行登录时返回到当前界面需要 */
    public static final String PASSWORDPAGE = "password_page";
    /** 从修改密码页面跳转到密码输入页面 */
    public static final String CHANGELOCALPASSWORD = "local_password_change";
    /** 从哪个页面来 */
    private String from;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.setContentView(R.layout.activity_settings_password_digital);
        // Name of the screen that opened this one; in check mode it decides whether a back arrow
        // is shown and whether a correct entry leads on to setting a new password.
        from = getIntent().getStringExtra("activity");
        String fromExtra = getIntent().getStringExtra("from");
        // A missing or empty "from" extra selects checking; any other value starts in set mode,
        // where isCheck stays false.
        if (fromExtra == null || fromExtra.equals("")) {
            isCheck = true;
        }
        initView(true);
    }

    /**
     * Builds the title bar and hint for the current isCheck mode and, when isAddTextWatcher is
     * true, wires the four boxes. It is called again with false when switching from check to set
     * mode, so the boxes keep their single set of listeners instead of gaining duplicates that
     * would each run on every keystroke.
     */
    private void initView(boolean isAddTextWatcher) {

        mTitleView = (TitleView) this.findViewById(com.cjj.R.id.title);
        mTitleView.setTitle(R.string.digital_password);

        mWarn = (TextView) this.findViewById(R.id.locale_password_digital_warn);
        mForget = (TextView) this
                .findViewById(R.id.locale_password_digital_forget);
        mForget.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                /** 跳转到登录界面登录 */
                Intent intent = new Intent(DigitalPasswordSetActivity.this,
                        LoginActivity.class);
                intent.putExtra("from", PASSWORDPAGE);
                // Request code 1; a RESULT_OK reply from the login screen is handled in
                // onActivityResult and closes this screen.
                AppManager.getAppManager().startActivityForResult(
                        DigitalPasswordSetActivity.this, intent, 1, "");
            }
        });

        if (isCheck) {
            // In check mode with no origin, the title gets no back arrow, which matches onKeyDown
            // consuming the back key while checking.
            if (!TextUtils.isEmpty(from)) {
                mTitleView.setLeftIcon(R.drawable.back);
                mTitleView.setLeftText();
                mTitleView
                        .setLeftClickListener(new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Closes this screen first, then any open LocalePasswordActivity,
                                // so the user also leaves the password settings page.
                                AppManager.getAppManager().finishActivity();
                                AppManager.getAppManager().finishActivity(
                                        LocalePasswordActivity.class);
                            }
                        });
            }
            // INVISIBLE rather than GONE keeps the hint's space in the layout, so showing an error
            // later does not move the boxes.
            mWarn.setVisibility(View.INVISIBLE);
            mForget.setVisibility(View.VISIBLE);
        } else {
            mTitleView.setLeftIcon(R.drawable.back);
            mTitleView.setLeftText();
            mTitleView
                    .setLeftClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppManager.getAppManager().finishActivity();
                            AppManager.getAppManager().finishActivity(
                                    LocalePasswordActivity.class);
                        }
                    });
            mWarn.setText(R.string.settings_password_set_input_password);
            mWarn.setVisibility(View.VISIBLE);
            mForget.setVisibility(View.INVISIBLE);
        }

        if (isAddTextWatcher) {
            one = (EditText) this
                    .findViewById(R.id.locale_password_digital_edittext_one);
            one.setFocusable(true);
            one.setFocusableInTouchMode(true);
            one.requestFocus();
            one.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start,
                        int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                        int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    int size = s.length();
                    // Exactly one character moves focus on; clearing the box to length 0 also
                    // triggers this watcher but leaves focus where it is.
                    if (size == 1) {
                        two.requestFocus();
                    }
                }
            });

            two = (EditText) this
                    .findViewById(R.id.locale_password_digital_edittext_two);
            two.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Reacting only to ACTION_DOWN handles each DEL press once rather than again
                    // on release, and returning true consumes the key so it does not also edit
                    // this box.
                    if (keyCode == KeyEvent.KEYCODE_DEL
                            && event.getAction() == KeyEvent.ACTION_DOWN) {
                        one.setText("");
                        one.requestFocus();
                        return true;
                    }
                    return false;
                }
            });
            two.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start,
                        int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                        int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() == 1) {
                        three.requestFocus();
                    }
                }
            });

            three = (EditText) this
                    .findViewById(R.id.locale_password_digital_edittext_three);
            three.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DEL
                            && event.getAction() == KeyEvent.ACTION_DOWN) {
                        two.setText("");
                        two.requestFocus();
                        return true;
                    }
                    return false;
                }
            });
            three.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start,
                        int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                        int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() == 1) {
                        four.requestFocus();
                    }

                }
            });

            four = (EditText) this
                    .findViewById(R.id.locale_password_digital_edittext_four);
            four.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DEL
                            && event.getAction() == KeyEvent.ACTION_DOWN) {
                        three.setText("");
                        three.requestFocus();
                        return true;
                    }
                    return false;
                }
            });
            four.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start,
                        int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                        int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Runs only when the last box gets its digit; the setText("") calls below
                    // re-enter this watcher with length 0 and do nothing.
                    if (s.length() == 1) {
                        mFinishTime++;
                        // Joins the boxes in order, e.g. 1, 2, 3, 4 gives "1234".
                        String key = one.getText().toString()
                                + two.getText().toString()
                                + three.getText().toString()
                                + four.getText().toString();
                        if (mFinishTime == 1) {
                            mKey = key;
                            if (isCheck) {
                                if (mKey.equals(SharePreferenceUtil.getInstance(
                                        DigitalPasswordSetActivity.this)
                                        .getLocalePassword())) {
                                    // From the change-password flow, a correct old password turns
                                    // the screen into set mode. The boxes are cleared, the title
                                    // and hint are rebuilt without new listeners, and the counter
                                    // restarts, so the next entry counts as the new password's
                                    // first entry.
                                    if (CHANGELOCALPASSWORD.equals(from)) {
                                        isCheck = false;
                                        one.setText("");
                                        one.requestFocus();
                                        two.setText("");
                                        three.setText("");
                                        four.setText("");
                                        initView(false);
                                        mFinishTime = 0;
                                    } else {
                                        // Otherwise checking simply reports RESULT_OK to the
                                        // caller and closes.
                                        DigitalPasswordSetActivity.this.setResult(DigitalPasswordSetActivity.RESULT_OK);
                                        AppManager.getAppManager().finishActivity();
                                    }
                                } else {
                                    mWarn.setVisibility(View.VISIBLE);
                                    mWarn.setTextColor(getResources()
                                            .getColor(R.color.bg_ff3b30));
                                    mWarn.setText(R.string.settings_password_set_error_password);
                                    // On a wrong password the counter goes back to 0 so the retry
                                    // is again a first entry, and all boxes are emptied with focus
                                    // on the first.
                                    mFinishTime = 0;
                                    one.setText("");
                                    one.requestFocus();
                                    two.setText("");
                                    three.setText("");
                                    four.setText("");
                                }
                            } else {
                                // For the first entry in set mode, mKey keeps the digits and
                                // mFinishTime stays at 1, so the next full entry reaches the
                                // confirm branch; the hint now asks for confirmation.
                                mWarn.setTextColor(getResources().getColor(
                                        R.color.color_333333));
                                mWarn.setText(R.string.settings_password_set_confirm);
                                mWarn.setVisibility(View.VISIBLE);
                                one.setText("");
                                one.requestFocus();
                                two.setText("");
                                three.setText("");
                                four.setText("");
                            }
                        } else if (mFinishTime == 2) {
                            // Matching entries save the password and type value 1, then close. For
                            // example, 1234 then 1234 is saved, while 1234 then 1243 shows a red
                            // hint and restarts from a first entry.
                            if (mKey.equals(key)) {
                                SharePreferenceUtil.getInstance(
                                        DigitalPasswordSetActivity.this)
                                        .saveLocalPassword(mKey);
                                SharePreferenceUtil.getInstance(
                                        DigitalPasswordSetActivity.this)
                                        .saveLocalPasswordType(1);
                                AppManager.getAppManager().finishActivity();
                            } else {
                                mWarn.setTextColor(getResources().getColor(
                                        R.color.bg_ff3b30));
                                mWarn.setText(R.string.settings_password_set_reset_password);
                                mFinishTime = 0;
                                one.setText("");
                                one.requestFocus();
                                two.setText("");
                                three.setText("");
                                four.setText("");
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Any RESULT_OK result closes this screen whatever the request code, so a successful login
     * from the forget link ends the check.
     */
    protected void onActivityResult(int part, int finishCode, Intent data) {
        super.onActivityResult(part, finishCode, data);
        // 接收LoginActivity校验的结果
        if (RESULT_OK == finishCode) {
            AppManager.getAppManager().finishActivity();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While checking, the back key is consumed so it does not leave the screen; in set mode
        // the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isCheck) {
                return super.onKeyDown(keyCode, event);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The menu key is always consumed on this screen.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Shows the soft keyboard for the first box half a second after resuming; the Handler
        // binds to the main looper because onResume runs on the main thread.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) one.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(one, 0);
            }    
        }, 500);
    }
}
