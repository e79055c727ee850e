/*
 * Shows the personal QR code screen: it sets the layout and a title bar whose left button closes
 * this activity through AppManager.
 */
package com.alritro.nest.mine.activity;

import android.os.Bundle;
import android.view.View;

import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.view.TitleView;
import com.alritro.park.R;

/**
 * 个人二维码
 * 
 */
public class MinePersonalQRCodeActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, or the title view lookup below returns null.
        setContentView(R.layout.activity_main_mine_personal_qr_code);
        /* 标题栏 */
        TitleView mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
        mTitleView.setTitle(R.string.title_mine_personal_qr);
        mTitleView.setLeftIcon(R.drawable.back); // 设置标题栏左侧图标
        mTitleView.setLeftText();
        mTitleView.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen by class through AppManager rather than calling finish on this
                // instance.
                AppManager.getAppManager().finishActivity(MinePersonalQRCodeActivity.class);
            }
        });
    }
}
