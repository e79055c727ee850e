/*
 * Lets the user pick one of three text-size modes, previews each pick on a demo TextView, and on
 * save stores the mode and restarts the app from the welcome screen. onCreate loads the stored
 * mode into the shared mode field before initView runs. The radio listener scales the demo text
 * relative to that field and then updates it. The save button writes the same field. The order
 * matters because each resize is a delta from the previous mode, not an absolute size.
 */
package com.alritro.nest.setting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.WelcomeActivity;
import com.alritro.nest.setting.Utils.SharePreferenceUtil;
import com.alritro.nest.view.TitleView;
import com.alritro.park.R;

/**
 * 设置页--字体大小
 */
public class TextSizeActivity extends BasicActivity {

    // 顶部
    private TitleView mTitleView;

    // 演示文字
    private TextView mDemoTV;

    // 字号模式：1 小号，2 标准，3 大号
    private int mode = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_text_size);

        // The stored mode must be loaded before initView, which checks the matching radio button
        // from this field and whose listener treats it as the old mode.
        mode = SharePreferenceUtil.getInstance(this).getTextSizeMode();

        initView();

    }

    private void initView() {

        mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
        mTitleView.setTitle(R.string.text_size); // 顶部标题
        mTitleView.setLeftIcon(R.drawable.back);

        mTitleView.setLeftText();

        mTitleView.setRightText(R.string.text_size_save);

        // 设置顶部左侧文字按钮的点击事件
        mTitleView.setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity();
            }
        });

        // 设置顶部右侧文字按钮的点击事件
        mTitleView.setRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 保存新的字号
                SharePreferenceUtil.getInstance(TextSizeActivity.this).saveTextSizeMode(mode);
                // 跳转到主页面
                Intent intent = new Intent(TextSizeActivity.this, WelcomeActivity.class);

                // The new mode is stored before anything closes. All activities are then finished
                // and the welcome screen is started, so every screen is created again after the
                // save instead of only this page changing.
                AppManager.getAppManager().finishAllActivity();

                AppManager.getAppManager().startActivity(TextSizeActivity.this, intent, "");
            }
        });

        // 演示文字
        mDemoTV = (TextView) findViewById(R.id.text_size_demo);

        // 单选按钮
        RadioGroup mRG = (RadioGroup) findViewById(R.id.text_size_rg);

        // 单选按钮 监听
        mRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_s: {
                        // 小号字

                        changeTextSize(mDemoTV, 1, mode);

                        // mode is updated only after changeTextSize, because the step is computed
                        // from the previous value; assigning first would make every change a
                        // no-op.
                        mode = 1;
                    }
                        break;
                    case R.id.rb_m: {
                        // 默认标准字号
                        changeTextSize(mDemoTV, 2,
                                mode);

                        mode = 2;
                    }
                        break;
                    case R.id.rb_l: {
                        // 大号字

                        changeTextSize(mDemoTV, 3, mode);

                        mode = 3;
                    }
                        break;

                    default:
                        break;
                }
            }
        });

        // The listener is already registered, so this check may call it. If it does, the checked
        // id matches mode, changeTextSize sees equal modes and leaves the demo text at its layout
        // size. A stored mode outside 1 to 3 checks no button.
        switch (mode) {
            case 1:
                mRG.check(R.id.rb_s);
                break;
            case 2:
                mRG.check(R.id.rb_m);
                break;
            case 3:
                mRG.check(R.id.rb_l);
                break;

            default:
                break;
        }

    }

    /*
     * 根据新的模式和旧的模式来缩放文字大小
     * 
     * newMode：新的模式 oldMode：旧的模式
     */
    private void changeTextSize(TextView tv, int newMode, int oldMode) {
        // Equal modes cover the initial programmatic check and a repeated pick, so neither
        // rescales the text.
        if (newMode == oldMode) {
            return;
        } else {
            // 当前字号
            int size = (int) tv.getTextSize();

            // 设置新的的字号
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size
                    + ((newMode - oldMode) * 10));
        }

    }
}
