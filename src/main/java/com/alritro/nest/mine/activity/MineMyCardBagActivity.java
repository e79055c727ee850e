/*
 * Shows the card bag screen, with a back button in the title bar and an add-card button whose
 * clicks go to onClick.
 */
package com.alritro.nest.mine.activity;

import android.os.Bundle;
import android.view.View;

import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.view.TitleView;
import com.alritro.park.R;

/**
 * 我的卡包
 * 
 */
public class MineMyCardBagActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_mine_my_card_bag);
        /* 标题栏 */
        TitleView mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
        mTitleView.setTitle(R.string.mine_my_card_bag);
        mTitleView.setLeftIcon(R.drawable.back); // 设置标题栏左侧图标
        mTitleView.setLeftText();
        mTitleView.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity(MineMyCardBagActivity.class);
            }
        });

        // Passing this works only because the activity is a View.OnClickListener (its onClick
        // carries @Override); onClick below receives the event.
        findViewById(R.id.button_add_card).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; the add-card case takes no action, and other ids fall to default.
        switch (v.getId()) {
        case R.id.button_add_card:
            break;

        default:
            break;
        }
    }
}
