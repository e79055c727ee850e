/*
 * Lets the user switch phone binding and a local app password on or off, and opens the password
 * screens. The bind switch starts from the saved preference and sends a bind or unbind request
 * through BindDeviceRequest with this screen's handler. The handler saves the switch state only
 * when the success message arrives, and shows a toast on failure. The local-password switch is set
 * in onResume from whether a password type is stored. Turning it on opens setup when nothing is
 * stored, and turning it off opens the digital or gesture screen for a result. onActivityResult
 * then either clears the stored password or checks the switch again.
 */
package com.alritro.nest.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.NSIMService;
import com.alritro.nest.login.activity.ModifyPasswordActivity;
import com.alritro.nest.setting.Utils.SharePreferenceUtil;
import com.alritro.nest.setting.net.BindDeviceRequest;
import com.alritro.nest.view.TitleView;
import com.alritro.park.R;

/**
 * 
 * <p>
 * <b>SafeDefendActivity</b> 是设置模块的 安全防护界面.
 * 
 * </p>
 * 
 */

public class SafeDefendActivity extends BasicActivity {

    private TitleView                 mTitleView;
    private Context                   context;
    private Switch                    mBindPhone, mLocalePassword;
    private TextView                  mBindPhoneDes;
    private RelativeLayout            mChangePasswordLayout;
    private LinearLayout              locale_password_modify_layout;

    /**
     * Receives the result of the request sent from the bind switch. It reads mBindPhone when the
     * message arrives, so what gets saved or reported is whatever the switch shows at that moment.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case BindDeviceRequest.MSG_BIND_DEVICE_SUCCESS: {
                NSMeapLogger.d("operate success");
                // The preference is written only after success is reported, so a failed request
                // leaves the stored binding as it was; the switch is not turned back here.
                SharePreferenceUtil.getInstance(SafeDefendActivity.this)
                        .saveBindPhone(mBindPhone.isChecked());
                break;
            }
            case BindDeviceRequest.MSG_BIND_DEVICE_FAILURE: {
                NSMeapLogger.e("operate failed");
                // The switch state tells which operation failed: checked means a bind failed,
                // unchecked means an unbind failed.
                if (mBindPhone.isChecked()) {
                    NSMeapToast.showToast(SafeDefendActivity.this,
                            R.string.bind_error);
                } else {
                    NSMeapToast.showToast(SafeDefendActivity.this,
                            R.string.unbind_error);
                }
                break;
            }
            default:
                break;
            }
            // Returning false lets the Handler go on to its own handleMessage, which does nothing
            // more for a plain Handler.
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_safe_defend);
        // Kept so the anonymous listeners can pass the activity as a Context to BindDeviceRequest.
        context = this;
        initView();
    }

    private void initView() {
        mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
        mTitleView.setTitle(R.string.safe_defend);
        mTitleView.setLeftIcon(R.drawable.back);
        mTitleView.setLeftText();
        mTitleView.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppManager.getAppManager().finishActivity();
            }
        });
        
        
        mBindPhone = (Switch) findViewById(R.id.safe_defend_bind_phone);
        // The saved binding is applied before the listener is attached, so restoring it does not
        // send a bind request.
        mBindPhone.setChecked(SharePreferenceUtil.getInstance(this)
                .isBindCurrenPhone());
        mBindPhone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                // mBindPhoneDes is looked up later in initView; this callback runs only on a
                // change after initView returns, so the field is set by then.
                mBindPhoneDes.setCompoundDrawablePadding(5);
                if (isChecked) {
                    // The description is shown only while the phone is unbound.
                    mBindPhoneDes.setVisibility(View.GONE);
                } else {
                    mBindPhoneDes.setVisibility(View.VISIBLE);
                }
                // The reply comes back to handler as MSG_BIND_DEVICE_SUCCESS or
                // MSG_BIND_DEVICE_FAILURE.
                BindDeviceRequest.getBindDevice(context, handler, isChecked);
            }
        });

        // onResume sets this switch after the listener below is attached, so a change made there
        // also fires it. For example, setting it unchecked with a stored type of 0 opens nothing,
        // because the off branch acts only on types 1 and 2, and it just hides the modify row.
        mLocalePassword = (Switch) findViewById(R.id.safe_defend_locale_password);
        mLocalePassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if (isChecked) {
                    // Opens setup when no password type is stored (0) or the stored password is
                    // empty; otherwise turning the switch on only shows the modify row.
                    if (SharePreferenceUtil.getInstance(SafeDefendActivity.this)
                            .getLocalePasswordType() == 0 
                            ||"".equals(SharePreferenceUtil.getInstance(SafeDefendActivity.this)
                            .getLocalePassword())
                            || SharePreferenceUtil.getInstance(SafeDefendActivity.this)
                                    .getLocalePasswordType() == 0) {
                        Intent intent = new Intent(SafeDefendActivity.this,
                                LocalePasswordActivity.class);
                        AppManager.getAppManager().startActivity(
                                SafeDefendActivity.this, intent,
                                mTitleView.getTitle());
                    }
                    // Shown even when setup was opened; if setup leaves the type at 0, onResume
                    // unchecks the switch and the off branch hides the row again.
                    locale_password_modify_layout.setVisibility(View.VISIBLE);
                } else {
                    // Turning the switch off first sends the user through the existing password
                    // screen. Type 1 uses DigitalPasswordSetActivity with request code 100, and
                    // type 2 uses GesturePasswordSetActivity with 200. onActivityResult decides
                    // whether the password is really cleared.
                    if (1 == SharePreferenceUtil.getInstance(
                            SafeDefendActivity.this).getLocalePasswordType()) {
                        Intent intent = new Intent(SafeDefendActivity.this,
                                DigitalPasswordSetActivity.class);
                        AppManager.getAppManager().startActivityForResult(
                                SafeDefendActivity.this, intent, 100,
                                mTitleView.getTitle());
                    } else if (2 == SharePreferenceUtil.getInstance(
                            SafeDefendActivity.this).getLocalePasswordType()) {
                        Intent intent = new Intent(SafeDefendActivity.this,
                                GesturePasswordSetActivity.class);
                        AppManager.getAppManager().startActivityForResult(
                                SafeDefendActivity.this, intent, 200,
                                mTitleView.getTitle());
                    }

                    // Hidden at once, before the result is known. A cancelled check checks the
                    // switch again in onActivityResult, and the on branch shows the row again.
                    locale_password_modify_layout.setVisibility(View.GONE);
                }
            }
        });

        

        mChangePasswordLayout = (RelativeLayout) findViewById(R.id.safe_defend_change_password);
        mChangePasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The change-password screen gets the company id and account user from
                // NSIMService, plus isModify set to true.
                Intent intent = new Intent(SafeDefendActivity.this,ModifyPasswordActivity.class);
                intent.putExtra("companyId", NSIMService.getInstance(SafeDefendActivity.this.context).getCompanyId());
                intent.putExtra("userId", NSIMService.getInstance(SafeDefendActivity.this.context).getAccountUser());
                intent.putExtra("isModify", true);
                AppManager.getAppManager().startActivity(
                		SafeDefendActivity.this, intent,
                        mTitleView.getTitle());
            }
        });

        
        // Looked up after the switch listeners are attached. Both listeners use these fields, so
        // they depend on no check change happening before this point.
        mBindPhoneDes = (TextView) findViewById(R.id.safe_defend_bind_phone_describe);
        locale_password_modify_layout = (LinearLayout) findViewById(R.id.locale_password_modify_layout);
        
        // 本地密码设置信息
        locale_password_modify_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the editor that matches the stored type, with the extra
                // activity=local_password_change; any other type, such as 0, does nothing.
                if (1 == SharePreferenceUtil.getInstance(context)
                        .getLocalePasswordType()) {
                    Intent intent = new Intent(SafeDefendActivity.this,
                            DigitalPasswordSetActivity.class);
                    intent.putExtra("activity", "local_password_change");
                    AppManager.getAppManager().startActivity(
                            SafeDefendActivity.this, intent, "");
                } else if (2 == SharePreferenceUtil.getInstance(context)
                        .getLocalePasswordType()) {
                    Intent intent = new Intent(SafeDefendActivity.this,
                            GesturePasswordSetActivity.class);
                    intent.putExtra("activity", "local_password_change");
                    AppManager.getAppManager().startActivity(
                            SafeDefendActivity.this, intent, "");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 100 and 200 are handled the same way. RESULT_OK sets the stored type to 0
        // and the password to an empty string, so the following onResume leaves the switch
        // unchecked. Any other result, such as backing out, turns the switch back on.
        if (resultCode == RESULT_OK) {
            SharePreferenceUtil.getInstance(this).saveLocalPasswordType(0);
            SharePreferenceUtil.getInstance(this).saveLocalPassword("");
        } else {
            mLocalePassword.setChecked(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Matches the switch to storage each time the screen returns, which covers setup screens
        // started with startActivity that return no result.
        if (SharePreferenceUtil.getInstance(this).getLocalePasswordType() == 0) {
            mLocalePassword.setChecked(false);
        } else {
            mLocalePassword.setChecked(true);
        }
    }
}
