/*
 * Reuses the scan screen from CaptureActivity for trade payment. It changes the title and adds a
 * right title-bar action that opens the personal QR code screen.
 */
package com.alritro.nest.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alritro.nest.AppManager;
import com.alritro.nest.qrcode.CaptureActivity;
import com.alritro.park.R;

/**
 * 交易付款
 * 
 */
public class MineTradePaymentActivity extends CaptureActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mTitleView is inherited from CaptureActivity and is used only after super.onCreate has
        // run, so the parent's setup comes first.
        mTitleView.setTitle(R.string.mine_trade_payment);
        mTitleView.setRightText(R.string.title_mine_personal_qr);
        mTitleView.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* 进入个人二维码界面 */
                Intent intent = new Intent(MineTradePaymentActivity.this, MinePersonalQRCodeActivity.class);
                AppManager.getAppManager().startActivity(MineTradePaymentActivity.this, intent, "");
            }
        });
    }
}
