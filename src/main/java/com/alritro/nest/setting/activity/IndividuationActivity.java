/*
 * Shows the current text size and language labels and opens the screen for changing each one. The
 * values come from SharePreferenceUtil and are turned into labels by setData, which runs only from
 * onCreate. Clicks on the two rows are routed through this activity's own onClick by view id.
 */
package com.alritro.nest.setting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.setting.Utils.SharePreferenceUtil;
import com.alritro.nest.view.TitleView;
import com.alritro.park.R;

/**
 * @ClassName: IndividuationActivity
 * @Description: 个性化设置
 * 
 */

public class IndividuationActivity extends BasicActivity implements
		View.OnClickListener {

	// 控件
	private TitleView mTitleView;
	private RelativeLayout individuation_language_rl;
	private RelativeLayout individuation_textsize_rl;
	private TextView individuation_language_tv;
	private TextView individuation_textsize_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_individuation);
		initView();
		// setData must follow initView because it writes into the text views that initView looks
		// up.
		setData();
	}

	private void initView() {
		individuation_language_rl = (RelativeLayout) findViewById(R.id.individuation_language_rl);
		individuation_textsize_rl = (RelativeLayout) findViewById(R.id.individuation_textsize_rl);
		individuation_language_tv = (TextView) findViewById(R.id.individuation_language_tv);
		individuation_textsize_tv = (TextView) findViewById(R.id.individuation_textsize_tv);
		individuation_language_rl.setOnClickListener(this);
		individuation_textsize_rl.setOnClickListener(this);
		mTitleView = (TitleView) findViewById(R.id.title);
		mTitleView.setTitle(R.string.individuation);
		mTitleView.setLeftIcon(R.drawable.back);
		mTitleView.setLeftText(R.string.button_back);
		mTitleView.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppManager.getAppManager().finishActivity();
			}
		});
	}

	/**
	 * The labels are filled only when the activity is created, so a value changed on a sub-screen
	 * shows here only after this activity is created again.
	 */
	private void setData() {
		int textSizeMode = SharePreferenceUtil.getInstance(this)
				.getTextSizeMode();
		String languageMode = SharePreferenceUtil.getInstance(this)
				.getLanguageMode();
		// Modes 1, 2 and 3 map to the small, medium and large labels. Any other value leaves
		// whatever text the layout gave the view.
		switch (textSizeMode) {
		case 1:
			individuation_textsize_tv.setText(R.string.text_size_s);
			break;
		case 2:
			individuation_textsize_tv.setText(R.string.text_size_m);
			break;
		case 3:
			individuation_textsize_tv.setText(R.string.text_size_l);
		default:
			break;
		}
		// Only the three known language codes set a label; any other string leaves the view as
		// laid out.
		if (languageMode.equals("language_zh_rCN")) {
			individuation_language_tv.setText(R.string.language_zh_rCN);
		} else if (languageMode.equals("language_zh_rTW")) {
			individuation_language_tv.setText(R.string.language_zh_rTW);
		} else if (languageMode.equals("language_en")) {
			individuation_language_tv.setText(R.string.language_en);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// 语言选择
		case R.id.individuation_language_rl:
			intent = new Intent(this, LanguageActivity.class);
			AppManager.getAppManager().startActivity(this, intent,
					mTitleView.getTitle());
			break;
		// 字体选择
		case R.id.individuation_textsize_rl:
			intent = new Intent(this, TextSizeActivity.class);
			AppManager.getAppManager().startActivity(this, intent,
					mTitleView.getTitle());
			break;
		default:
			break;
		}
	}
}
