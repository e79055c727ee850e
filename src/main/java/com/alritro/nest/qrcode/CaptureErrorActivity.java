/*
 * Shows a fixed scan-error screen whose title bar has a back control that closes it.
 */
package com.alritro.nest.qrcode;

import android.os.Bundle;
import android.view.View;

import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.view.TitleView;
import com.alritro.park.R;

public class CaptureErrorActivity extends BasicActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_jeson_code_scan_error);
		// The title view id is taken from the com.cjj R class, not the app's R, so the layout must
		// contain a view with that id.
		TitleView mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
		mTitleView.setTitle(R.string.title_scan_error);
		mTitleView.setLeftIcon(R.drawable.back);
		mTitleView.setLeftText();
		mTitleView.setLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity(
						CaptureErrorActivity.this);
				
			}
		});
	}

}
