/*
 * Verifies the stored gesture password or records a new one. The "from" extra picks the mode, and
 * isCheck holds it. In check mode, a matching gesture either ends the screen with RESULT_OK or,
 * when the "activity" extra is "local_password_change", switches to set mode by re-running
 * initView. In set mode the first gesture goes into mKey and the second must match it; then it is
 * saved with password type 2. finishTime counts accepted gestures and drops back to 0 after a
 * failure. The forget link opens LoginActivity for a result, and a RESULT_OK return closes this
 * screen.
 */
package com.alritro.nest.setting.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.login.activity.LoginActivity;
import com.alritro.nest.setting.Utils.SharePreferenceUtil;
import com.alritro.nest.view.NSMeapGestureLockView;
import com.alritro.nest.view.TitleView;
import com.alritro.park.R;

public class GesturePasswordSetActivity extends BasicActivity {

	private TitleView mTitleView;
	private NSMeapGestureLockView mLockView;
	private TextView mWarn;
	/**
	 * Counts gestures of at least four characters since the last reset: 1 is the first drawing,
	 * and 2 is the confirmation in set mode.
	 */
	private int finishTime = 0;
	/**
	 * The first gesture drawn in set mode, which the second drawing is compared against.
	 */
	private String mKey = "";
	private String from;
	private TextView mForget;
	/**
	 * True when the stored gesture must be verified rather than a new one set.
	 */
	private boolean isCheck = false;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_settings_password_gesture);
		from = getIntent().getStringExtra("activity");
		String fromExtra = getIntent().getStringExtra("from");
		// For example, LocalePasswordActivity passes from="localePassword", which gives set mode,
		// while a launch without the extra gives check mode.
		if (null == fromExtra || fromExtra.equals("")) {
			isCheck = true;
		} else {
			isCheck = false;
		}
		initView();
	}

	private void initView() {
		mTitleView = (TitleView) findViewById(R.id.title);
		mTitleView.setTitle(R.string.guesture_password);
		mWarn = (TextView) findViewById(R.id.settings_password_gesture_view_warn);
		mForget = (TextView) findViewById(R.id.locale_password_guesture_forget);
		// 忘记密码
		mForget.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GesturePasswordSetActivity.this,
						LoginActivity.class);
				intent.putExtra("from", "password_page");
				AppManager.getAppManager().startActivityForResult(
						GesturePasswordSetActivity.this, intent, 1, "");
			}
		});
		if (!isCheck) {
			mTitleView.setLeftIcon(R.drawable.back);
			mTitleView.setLeftText();
			mTitleView.setLeftClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AppManager.getAppManager().finishActivity();
					AppManager.getAppManager().finishActivity(
							LocalePasswordActivity.class);
				}
			});
			mWarn.setText(R.string.settings_password_set_input_gesture);
			mWarn.setVisibility(View.VISIBLE);
			mForget.setVisibility(View.INVISIBLE);
		} else {
			// In check mode a back button appears only when the "activity" extra is non-empty.
			// onKeyDown also swallows the back key here, so the user leaves by a correct gesture,
			// the forget link or that button.
			if (!TextUtils.isEmpty(from)) {
				mTitleView.setLeftIcon(R.drawable.back);
				mTitleView.setLeftText();
				mTitleView.setLeftClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						AppManager.getAppManager().finishActivity();
						AppManager.getAppManager().finishActivity(
								LocalePasswordActivity.class);
					}
				});
			}
			mForget.setVisibility(View.VISIBLE);
			mWarn.setVisibility(View.INVISIBLE);
		}
		mLockView = (NSMeapGestureLockView) findViewById(R.id.settings_password_gesture_view);
		// The lock view starts with the stored password. It is later given the first drawn
		// gesture, and an empty string after a confirmation mismatch.
		mLockView.setKey(SharePreferenceUtil.getInstance(context)
				.getLocalePassword());
		mLockView
				.setOnGestureFinishListener(new NSMeapGestureLockView.OnGestureFinishListener() {

					@Override
					public void OnGestureFinish(boolean success, String key) {

						// Keys shorter than four characters are rejected without advancing
						// finishTime.
						if (key.length() < 4) {
							mWarn.setText(R.string.settings_password_set_input_gesture);

						} else {
							finishTime++;
							if (finishTime == 1) {
								if (isCheck) {

									if (key.equals(SharePreferenceUtil
											.getInstance(
													GesturePasswordSetActivity.this)
											.getLocalePassword())) {
										if ("local_password_change"
												.equals(from)) {
											// Setting isCheck before initView makes the rebuilt
											// views and the new listener use set mode. Resetting
											// finishTime makes the next gesture count as the first
											// drawing.
											isCheck = false;
											initView();
											finishTime = 0;
										} else {
											setResult(Activity.RESULT_OK);
											AppManager.getAppManager()
													.finishActivity();
										}

									} else {
										mWarn.setVisibility(View.VISIBLE);
										mWarn.setTextColor(ContextCompat.getColor(
												context, R.color.bg_ff3b30));
										mWarn.setText(R.string.settings_password_set_error_password);
										// Resetting the counter lets the user retry the check from
										// scratch.
										finishTime = 0;
									}
								} else {
									mWarn.setTextColor(ContextCompat.getColor(
											context, R.color.color_333333));
									mWarn.setText(R.string.settings_password_set_confirm);
									mWarn.setVisibility(View.VISIBLE);
									mKey = key;
									mLockView.setKey(mKey);
								}
							} else if (finishTime == 2) {
								// For example, a first gesture "1235" followed by "1235" is saved
								// with type 2, while "1235" followed by "1236" shows the reset
								// warning and sets finishTime to 0. The next drawing then
								// overwrites mKey.
								if (mKey.equals(key)) {
									SharePreferenceUtil.getInstance(
											GesturePasswordSetActivity.this)
											.saveLocalPassword(mKey);
									SharePreferenceUtil.getInstance(
											GesturePasswordSetActivity.this)
											.saveLocalPasswordType(2);
									AppManager.getAppManager().finishActivity();
								} else {
									mWarn.setTextColor(ContextCompat.getColor(
											context, R.color.bg_ff3b30));
									mWarn.setText(R.string.settings_password_set_reset_gesture);
									finishTime = 0;
									mLockView.setKey("");
								}
							}
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK closes this screen; the request code 1 used for the login screen is not
		// checked.
		if (Activity.RESULT_OK == resultCode) {
			AppManager.getAppManager().finishActivity();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Because && binds tighter than ||, the menu key is always swallowed and the back key only
		// in check mode.
		if (keyCode == KeyEvent.KEYCODE_MENU
				|| keyCode == KeyEvent.KEYCODE_BACK && isCheck == true) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
