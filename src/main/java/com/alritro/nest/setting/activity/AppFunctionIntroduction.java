/*
 * Shows an HTML description in a WebView, first from text cached in SharedPreferences under a key
 * tied to the bound tenant id, then from a network request whose result comes back through a
 * Handler. On success the fresh text is saved under the same key and reloaded into the view, so
 * the next launch starts from it. On failure a server error is shown as a toast. onCreate must set
 * sp and the WebView before starting the request, because the handler callbacks use both.
 */
package com.alritro.nest.setting.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.bind.net.SPBindTenant;
import com.alritro.nest.setting.net.FunctionIntroductionRequest;
import com.alritro.nest.view.TitleView;
import com.alritro.park.R;

/**
 * Description：应用介绍<br>
 */
public class AppFunctionIntroduction extends BasicActivity {
    private TitleView mTitleView;
    private WebView app_function_introduction;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_function_introduction);
        context = this;
        mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
        mTitleView.setTitle(R.string.title_app_function_introduction);
        mTitleView.setLeftIcon(R.drawable.back);
        mTitleView.setLeftText();
        mTitleView.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity();
            }
        });

        sp = getSharedPreferences("imusername", Context.MODE_PRIVATE);
        app_function_introduction = (WebView) findViewById(R.id.app_function_introduction);
        // The key is "portalDesc" plus the tenant id, so tenant 7 reads "portalDesc7". On a first
        // launch the default "" loads an empty page until the request returns.
        String des = sp.getString("portalDesc" + SPBindTenant.BindTenantSP.getInstance(this).getBindTenantId(), "");
        app_function_introduction.loadDataWithBaseURL(null, des, "text/html", "utf-8", null);
        FunctionIntroductionRequest.getFunctionIntroduction(this, handler);
    }

    /**
     * Built as a field initializer, so it exists before onCreate passes it to the request. With no
     * Looper given, it binds to the thread that constructs the activity.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case FunctionIntroductionRequest.MSG_FUNCTION_INTRODUCE_SUCCESS:
                    handleSuccess(context, msg);
                    break;
                case FunctionIntroductionRequest.MSG_FUNCTION_INTRODUCE_FAILURE:
                    handleFailure(context, msg);
                    break;
                default:
                    break;
            }
            // Returning false lets Handler.handleMessage run too, but it is not overridden here,
            // so nothing more happens.
            return false;
        }
    });
    private SharedPreferences sp;

    /**
     * Walks the response body to the "Portal" data bean and its "portalDesc" value. Any exception
     * in that chain, such as a non-String value failing the cast, is caught and printed, and the
     * cached text stays on screen.
     */
    private void handleSuccess(Context context, Message msg) {
        try {
            if (msg.obj != null) {
                if (msg.obj instanceof NSMeapHttpResponse) {
                    DataBean dataBean = ((NSMeapHttpResponse) msg.obj).getBody().getResponseBean().getDataBean("Portal");
                    if (dataBean != null) {
                        String portalDesc = (String) dataBean.getEndpointValue("portalDesc");
                        if (portalDesc != null) {
                            // Caches before displaying, so the stored copy always matches what is
                            // shown. apply() writes asynchronously.
                            sp.edit().putString("portalDesc" + SPBindTenant.BindTenantSP.getInstance(context).getBindTenantId(), portalDesc).apply();
                            app_function_introduction.loadDataWithBaseURL(null, portalDesc, "text/html", "utf-8", null);
                        } else {
                            // A missing description keeps the cached text and only shows a toast.
                            NSMeapToast.showToast(context, R.string.app_function_introduction_null);
                        }
                    } else {
                        NSMeapLogger.e("dataBean is null.");
                    }
                } else {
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
     * Only server-error exceptions reach the user. Any other failure object, or null, is just
     * logged.
     */
    private void handleFailure(Context context, Message msg) {
        if (msg.obj != null) {
            if (msg.obj instanceof NSMeapHttpServerErrorException) {
                NSMeapLogger.i("NSMeapHttpServerErrorException");
                NSMeapHttpServerErrorException ex = (NSMeapHttpServerErrorException) msg.obj;
                int serverCode = ex.serverCode;
                String message = ex.message;
                String detail = ex.detail;
                // The parts are joined with no separators: code 500, message "Error" and detail
                // "x" show as "500Errorx".
                NSMeapToast.showToast(context, serverCode + message + detail);

            } else {
                NSMeapLogger.e("msg.obj :: " + msg.obj);
            }
        } else {
            NSMeapLogger.e("msg.obj is null.");
        }
    }


}
