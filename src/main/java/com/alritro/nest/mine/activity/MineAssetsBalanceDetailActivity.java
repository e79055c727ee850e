/*
 * Shows the asset balance detail screen and requests the detail each time it resumes. A loading
 * dialog stays up until handler receives the success or failure message from MineAssetsRequest.
 * Both outcomes close the dialog. Success only checks and logs the response body, while failure
 * passes the message to the base class's handleException.
 */
package com.alritro.nest.mine.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.mine.net.MineAssetsRequest;
import com.alritro.nest.view.TitleView;
import com.alritro.park.R;

/**
 * 资产余额详情
 * 
 */
public class MineAssetsBalanceDetailActivity extends BasicActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_mine_assets_balance_detail);
        TitleView mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
        mTitleView.setTitle(R.string.mine_my_card_bag);
        mTitleView.setLeftIcon(R.drawable.back);
        mTitleView.setLeftText();
        mTitleView.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				AppManager.getAppManager().finishActivity(MineAssetsBalanceDetailActivity.class);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so each return to this screen shows the dialog and sends a fresh
        // request.
        sendRequest(context);
    }

    private void sendRequest(Context context) {
        showDialogLoading(this);
        // The reply is delivered to handler, which picks the success or failure method by
        // msg.what.
        MineAssetsRequest.getAssetsBalanceDetail(context, handler);
    }

    /**
     * Closes the loading dialog shown in sendRequest once the response arrives.
     */
    private void handleSuccess(Context context, Message msg) {
        dismissDialogLoading();
        try {
            if (msg.obj != null) {
                if (msg.obj instanceof NSMeapHttpResponse) {
                    NSMeapHttpResponse response = (NSMeapHttpResponse) msg.obj;
                    // A null body throws here and lands in the catch below, which only prints the
                    // exception; the dialog has already been dismissed by then.
                    DataBean dataBean = response.getBody().getResponseBean();
                    if (dataBean == null) {
                        NSMeapLogger.e("dataBean is null.");
                    }
                } else {
                    // A non-null object of another type is only logged; nothing is shown to the
                    // user.
                    NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: " + msg.obj);
                }
            } else {
                NSMeapLogger.e("msg.obj is null.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理请求失败
     * 
     * @param msg
     */
    private void handleFailure(Message msg) {
        // The failure path also closes the dialog shown in sendRequest.
        dismissDialogLoading();
        handleException(context, msg);
    }

    /**
     * 业务处理，创建handler来处理消息
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MineAssetsRequest.MSG_GET_ASSETS_BALANCE_DETAIL_SUCCESS:
                    // Passes the activity's context field, which is the same object that
                    // sendRequest received from onResume.
                    handleSuccess(context, msg);
                    break;
                case MineAssetsRequest.MSG_GET_ASSETS_BALANCE_DETAIL_FAILURE:
                    handleFailure(msg);
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler fall through to its own empty handleMessage.
            return false;
        }
    });
}
