/*
 * Shows a small dialing screen for up to two numbers passed in the launching Intent as the
 * "mobile" and "phone" extras. Each number gets its own TextView, which is hidden when that number
 * is empty. Tapping a number validates it, removes its hyphens and places the call with an
 * ACTION_CALL tel: intent. An invalid number shows a toast instead, while the cancel view or any
 * touch that no view consumes closes the screen.
 */
package com.alritro.nest.contacts.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.utils.Tools;
import com.alritro.park.R;

public class DailActivity extends BasicActivity implements View.OnClickListener {

    /* 移动电话 */
    private String mobile;
    /* 固定电话 */
    private String phone;
    /* 移动电话 */
    private TextView tv_dial_mobile;
    /* 固定电话 */
    private TextView tv_dial_phone;
    /* 取消 */
    private TextView tv_cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact_dail);
        // 获取页面数据
        mobile = getIntent().getStringExtra("mobile");
        phone = getIntent().getStringExtra("phone");

        tv_dial_mobile = (TextView) findViewById(R.id.tv_dail_mobile);
        tv_dial_phone = (TextView) findViewById(R.id.tv_dail_phone);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);

        // A missing or empty extra hides its row, so onClick only gets taps for rows that hold a
        // number.
        if (TextUtils.isEmpty(mobile)) {
            tv_dial_mobile.setVisibility(View.GONE);
        } else {
            tv_dial_mobile.setText(mobile);
        }

        if (TextUtils.isEmpty(phone)) {
            tv_dial_phone.setVisibility(View.GONE);
        } else {
            tv_dial_phone.setText(phone);
        }

        tv_dial_mobile.setOnClickListener(this);
        tv_dial_phone.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            finish();
        } else if (v.getId() == R.id.tv_dail_mobile) {
            if (!TextUtils.isEmpty(mobile)) {
                // Validation runs on the number as passed in, hyphens included.
                if (Tools.checkMobileNumberValid(mobile)) {
                    if (mobile.contains("-")) {
                        // The field itself is overwritten, so a second tap uses the stripped form,
                        // e.g. "010-1234" becomes "0101234".
                        mobile = mobile.replace("-", "");
                    }
                    NSMeapLogger.d("----------->" + mobile);
                    // ACTION_CALL dials directly instead of opening the dialer, which on Android
                    // needs the CALL_PHONE permission.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
                    AppManager.getAppManager().startActivity(this, intent, "");
                    AppManager.getAppManager().finishActivity();
                } else {
                    // 非法手机号码
                    NSMeapToast.showToast(getApplication(), R.string.illegal_mobile_phone_number);
                }
            }
        } else if (v.getId() == R.id.tv_dail_phone) {
            if (!TextUtils.isEmpty(phone)) {
                if (Tools.checkPhoneNumberValid(phone)) {
                    if (phone.contains("-")) {
                        phone = phone.replace("-", "");
                    }
                    NSMeapLogger.d("----------->" + phone);
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                    AppManager.getAppManager().startActivity(this, intent, "");
                    AppManager.getAppManager().finishActivity();
                } else {
                    // 非法座机号码
                    NSMeapToast.showToast(getApplication(), R.string.illegal_landline_phone_number);
                }
            }
        }
    }
}
