/*
 * Lets the user pick one of three language codes with radio buttons and keeps the choice in mode
 * until the save button is pressed. Saving persists the code, closes every activity through
 * AppManager and starts WelcomeActivity. The back button finishes without saving, which discards
 * the pending choice.
 */
package com.alritro.nest.setting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.WelcomeActivity;
import com.alritro.nest.setting.Utils.SharePreferenceUtil;
import com.alritro.nest.view.TitleView;
import com.alritro.park.R;

public class LanguageActivity extends BasicActivity {

	private TitleView mTitleView;
	private RadioGroup mRG;
	/**
	 * This default lasts only until onCreate replaces it with the stored language mode.
	 */
	private String mode = "language_zh_rCN";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_language);
		mode = SharePreferenceUtil.getInstance(this).getLanguageMode();
		initView();
	}

	private void initView() {
		mTitleView = (TitleView) findViewById(R.id.title);
		mTitleView.setTitle(R.string.language);
		mTitleView.setLeftIcon(R.drawable.back);
		mTitleView.setLeftText();
		mTitleView.setRightText(R.string.text_size_save);
		mTitleView.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppManager.getAppManager().finishActivity();
			}
		});
		mTitleView.setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharePreferenceUtil.getInstance(LanguageActivity.this)
						.saveLanguageMode(mode);
				Intent intent = new Intent(LanguageActivity.this,
						WelcomeActivity.class);
				AppManager.getAppManager().finishAllActivity();
				// The language is persisted before the activity stack is cleared and the welcome
				// screen is started.
				AppManager.getAppManager().startActivity(
						LanguageActivity.this, intent, "");
			}
		});

		mRG = (RadioGroup) findViewById(R.id.text_size_rg);
		// The listener is attached before mRG.check, so the initial check also fires it and writes
		// the same code back into mode.
		mRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_cn:
					mode = "language_zh_rCN";
					break;
				case R.id.rb_tw:
					mode = "language_zh_rTW";
					break;
				case R.id.rb_e:
					mode = "language_en";
					break;
				default:
					break;
				}
			}
		});
		// A stored value matching none of the codes checks no button. mode keeps that value, so
		// saving without a choice writes it back unchanged.
		if (mode.equals("language_zh_rCN")) {
			mRG.check(R.id.rb_cn);
		} else if (mode.equals("language_zh_rTW")) {
			mRG.check(R.id.rb_tw);
		} else if (mode.equals("language_en")) {
			mRG.check(R.id.rb_e);
		}
	}

}
