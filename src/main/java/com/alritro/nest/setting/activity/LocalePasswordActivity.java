/*
 * Offers two rows, one for a digital password and one for a gesture password. Each row starts its
 * setup activity with the extra from="localePassword" and passes the cancel string to AppManager.
 * The gesture setup screen's back handler also finishes this activity by class.
 */
package com.alritro.nest.setting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.view.TitleView;
import com.alritro.park.R;

public class LocalePasswordActivity extends BasicActivity {

	private TitleView mTitleView;
	private RelativeLayout mDigitalLayout;
	private RelativeLayout mGestureLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_locale_password);
		initView();
	}

	private void initView() {
		mTitleView = (TitleView) findViewById(R.id.title);
		mTitleView.setTitle(R.string.locale_password);
		mTitleView.setLeftIcon(R.drawable.back);
		mTitleView.setLeftText();
		mTitleView.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppManager.getAppManager().finishActivity();
			}
		});
		mDigitalLayout = (RelativeLayout) findViewById(R.id.locale_password_digital);
		mDigitalLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LocalePasswordActivity.this,
						DigitalPasswordSetActivity.class);
				// The same "from" value is passed to both setup screens.
				intent.putExtra("from", "localePassword");
				AppManager.getAppManager().startActivity(
						LocalePasswordActivity.this, intent,
						getString(R.string.cancle));
			}
		});
		mGestureLayout = (RelativeLayout) findViewById(R.id.locale_password_guesture);
		mGestureLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LocalePasswordActivity.this,
						GesturePasswordSetActivity.class);
				// A non-empty "from" makes GesturePasswordSetActivity open in set mode instead of
				// first checking the stored gesture.
				intent.putExtra("from", "localePassword");
				AppManager.getAppManager().startActivity(
						LocalePasswordActivity.this, intent,
						getString(R.string.cancle));
			}
		});
	}

}
