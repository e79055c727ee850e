/*
 * Builds the message notification settings screen, where four switches and two time labels mirror
 * values kept by SharePreferenceUtil. initView wires every widget and its listener, initData loads
 * the stored do-not-disturb, sound, shake and time values, and onResume sets the master switch
 * last. The master switch shows or hides the sound/vibration and do-not-disturb sections and
 * clears the dependent settings when turned off. While the device ringer is silent it cannot be
 * turned on, and a dialog points to the system settings instead. Every change is written to
 * preferences by the listeners as it happens, not when the screen closes.
 */
package com.alritro.nest.setting.activity;

import android.media.AudioManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.setting.Utils.SharePreferenceUtil;
import com.alritro.nest.view.ConfirmDialog;
import com.alritro.nest.view.TimerPickerPop;
import com.alritro.nest.view.TitleView;
import com.alritro.park.R;

/**
 * 消息通知
 */
public class NewsNotifyActivity extends BasicActivity {

	private TitleView mTitleView;
	private Switch mNotify;
	private Switch mDisturbMode;
	private Switch mSound;
	private Switch mShake;
	private LinearLayout mNotifyModeLayout;
	private LinearLayout mTimeLayout;
	private RelativeLayout mUnDisturbDesturbLayout;
	private TextView mUndisturbDescribe;
	private TextView mBiginTime;
	private TextView mEndTime;
	private TimerPickerPop mTimerPickerPop;

	private AudioManager mAudioManager = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_settings_news_notify);

		// The ringer mode is read by the master switch listener, initData and onResume, so this
		// must be set before any of them run.
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// One popup instance is shared by the begin and end time labels; each click passes the
		// tapped label to show.
		mTimerPickerPop = new TimerPickerPop(this);// 时间选择器弹出层
		// initView must run before initData because initData's setChecked and setText calls fire
		// the listeners attached in initView.
		initView();
		initData();

	}

	private void initView() {
		mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
		mTitleView.setTitle(R.string.news_notify);
		mTitleView.setLeftIcon(R.drawable.back);
		mTitleView.setLeftText();

		mTitleView.setLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity();
			}
		});

		// 是否开启消息通知
		mNotify = (Switch) findViewById(R.id.news_notify_notify);
		// This listener uses mNotifyModeLayout, mDisturbMode, mShake and mSound, which are
		// assigned further down in initView; it works only because the master switch is first set
		// in onResume, after initView has finished.
		mNotify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if (mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {

					if (isChecked) {

						mNotifyModeLayout.setVisibility(View.VISIBLE);
						mUnDisturbDesturbLayout.setVisibility(View.VISIBLE);
						// Turning off unchecks these two switches, and their own listeners then
						// store false, so after an off/on cycle these reads return false.
						mShake.setChecked(SharePreferenceUtil.getInstance(
								NewsNotifyActivity.this).isShake());
						mSound.setChecked(SharePreferenceUtil.getInstance(
								NewsNotifyActivity.this).isSound());
					} else {
						mNotifyModeLayout.setVisibility(View.GONE);
						mUnDisturbDesturbLayout.setVisibility(View.GONE);
						// Unchecking do-not-disturb fires its listener, which hides the time row
						// and saves the mode as off along with "0 : 0" times.
						mDisturbMode.setChecked(false);// 关闭消息通知后关闭勿扰模式
						SharePreferenceUtil.getInstance(NewsNotifyActivity.this).saveBeginTime("0 : 0");
						SharePreferenceUtil.getInstance(NewsNotifyActivity.this).saveEndTime("0 : 0");
						mDisturbMode.setChecked(false);
						mShake.setChecked(false);
						mSound.setChecked(false);
					}

				} else {
					
					if (isChecked) {
					// Unchecking from inside this listener re-enters it with isChecked false, so
					// the silent-ringer else branch below runs before the dialog is built.
					mNotify.setChecked(false);// 如果系统notify模式是静音时不能修改本应用设置
					final ConfirmDialog dialog = new ConfirmDialog(
							NewsNotifyActivity.this, "",
							getString(R.string.open_in_setting));
					dialog.setConfirmText(getString(R.string.confirm),
							new ConfirmDialog.ClickListenerInterface() {

								@Override
								public void doOperate() {
									dialog.dismiss();

								}
							});
					dialog.show();
					
				} else {
						// Unlike the non-silent branch, this one also stores do-not-disturb as off
						// directly before unchecking its switch.
						mNotifyModeLayout.setVisibility(View.GONE);// 系统是静音时看不到
						mUnDisturbDesturbLayout.setVisibility(View.GONE);
						SharePreferenceUtil.getInstance(NewsNotifyActivity.this).saveUnDisturbMode(false);
						mDisturbMode.setChecked(false);
						SharePreferenceUtil.getInstance(NewsNotifyActivity.this).saveBeginTime("0 : 0");
						SharePreferenceUtil.getInstance(NewsNotifyActivity.this).saveEndTime("0 : 0");
						mShake.setChecked(false);
						mSound.setChecked(false);
					}
				}
				// Stored as true only when the switch is on and the ringer is not silent; for
				// example, with a silent ringer a tap to turn on triggers the nested call that
				// saves false, and this outer call then saves false as well.
				SharePreferenceUtil.getInstance(NewsNotifyActivity.this)
						.saveNewsNotify(
								(isChecked && mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) ? true
										: false);
			}
		});

		// 勿扰模式
		mDisturbMode = (Switch) findViewById(R.id.news_notify_undisturb_mode);
		mDisturbMode
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						// Turning on shows the time row filled from the saved times; the setText
						// calls trigger the text watchers, which save the same values back.
						if (isChecked) {
							mUndisturbDescribe.setVisibility(View.GONE);
							mTimeLayout.setVisibility(View.VISIBLE);
							mBiginTime
									.setText(SharePreferenceUtil
											.getInstance(NewsNotifyActivity.this)
											.getBeginTime());
							mEndTime.setText(SharePreferenceUtil.getInstance(
									NewsNotifyActivity.this).getEndTime());
						} else {
							mUndisturbDescribe.setVisibility(View.VISIBLE);
							mTimeLayout.setVisibility(View.GONE);
							// Turning off resets only the stored times to "0 : 0"; the labels keep
							// their old text while hidden and are reloaded from preferences when
							// the mode is turned on again.
							SharePreferenceUtil.getInstance(
									NewsNotifyActivity.this)
									.saveBeginTime("0 : 0");
							SharePreferenceUtil.getInstance(
									NewsNotifyActivity.this)
									.saveEndTime("0 : 0");
						}

						// Saved after either branch, so the stored mode always follows the switch,
						// including changes made by the master switch listener and initData.
						SharePreferenceUtil.getInstance(
								NewsNotifyActivity.this).saveUnDisturbMode(
								isChecked);
					}
				});

		// 是否开启声音
		mSound = (Switch) findViewById(R.id.news_notify_sound);
		mSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Saves every change, including the programmatic ones made by the master switch
				// listener and initData.
				SharePreferenceUtil.getInstance(NewsNotifyActivity.this)
						.saveSound(isChecked);
			}
		});

		// 是否开启震动
		mShake = (Switch) findViewById(R.id.news_notify_shake);
		mShake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharePreferenceUtil.getInstance(NewsNotifyActivity.this)
						.saveShake(isChecked);
			}
		});

		mNotifyModeLayout = (LinearLayout) findViewById(R.id.news_notify_notify_mode_layout);

		mTimeLayout = (LinearLayout) findViewById(R.id.news_notify_time_layout);

		mUnDisturbDesturbLayout = (RelativeLayout) findViewById(R.id.news_notify_undisturb_mode_layout);

		mUndisturbDescribe = (TextView) findViewById(R.id.news_notify_undisturb_mode_describe);

		mBiginTime = (TextView) findViewById(R.id.news_notify_begin_time);
		mBiginTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker receives the tapped label, the same way as for the end time below.
				mTimerPickerPop.show(v);
			}
		});
		mBiginTime.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any text placed on the label, from initData, the do-not-disturb listener or the
				// picker, is saved verbatim as the begin time.
				SharePreferenceUtil.getInstance(NewsNotifyActivity.this)
						.saveBeginTime(s.toString());
			}
		});

		mEndTime = (TextView) findViewById(R.id.news_notify_end_time);
		mEndTime.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Mirrors the begin time watcher: whatever text the end label gets is stored as
				// the end time.
				SharePreferenceUtil.getInstance(NewsNotifyActivity.this)
						.saveEndTime(s.toString());
			}
		});

		mEndTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mTimerPickerPop.show(v);
			}
		});
	}

	private void initData() {

		// Do-not-disturb shows as on only if it was stored as on and the ringer is not silent.
		mDisturbMode.setChecked(SharePreferenceUtil.getInstance(
				NewsNotifyActivity.this).isUnDisturbMode()
				&& mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT);
		mSound.setChecked(SharePreferenceUtil.getInstance(
				NewsNotifyActivity.this).isSound());
		mShake.setChecked(SharePreferenceUtil.getInstance(
				NewsNotifyActivity.this).isShake());
		// These setText calls trigger the text watchers, which write the same values back to
		// preferences.
		mBiginTime.setText(SharePreferenceUtil.getInstance(
				NewsNotifyActivity.this).getBeginTime());
		mEndTime.setText(SharePreferenceUtil.getInstance(
				NewsNotifyActivity.this).getEndTime());
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Done in onResume so that returning from the system settings re-checks the ringer; for
		// example, if the switch was on and the ringer is now silent, it turns off and the
		// listener's silent branch clears do-not-disturb, sound and shake.
		mNotify.setChecked((SharePreferenceUtil.getInstance(
				NewsNotifyActivity.this).isNewsNotify() && mAudioManager
				.getRingerMode() != AudioManager.RINGER_MODE_SILENT));
		
	}
}
