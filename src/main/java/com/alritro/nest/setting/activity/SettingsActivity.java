/*
 * Shows the main settings list, opening a sub-screen for each row, and handles logout. Logout
 * first asks for confirmation. Then logout() sends an SSO logout request with the device id and
 * SSO ticket. Its callbacks send message 400 to the handler when the response code is 0, or 401
 * when the request fails. On 400 the handler clears the stored login, exits IM if present, clears
 * the bound tenant platform id, hides the loading dialog and closes this screen and MainActivity.
 * handleSuccess and handleFailure read an NSMeapHttpResponse or a server error carried in a
 * Message and update the tenant binding state from it.
 */
package com.alritro.nest.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alritro.UcManager;
import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.net.http.NSMeapDataBeanHttpResponseHandler;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.NSIMService;
import com.alritro.nest.bind.activity.BindTenantActivity;
import com.alritro.nest.bind.net.SPBindTenant;
import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.message.im.ImUtils;
import com.alritro.nest.view.ConfirmDialog;
import com.alritro.nest.view.TitleView;
import com.alritro.park.R;

import org.apache.http.Header;

/**
 * 
 * <p>
 * <b>SettingsActivity</b> 是设置模块的设置主界面.
 * 
 * </p>
 * 
 */

public class SettingsActivity extends BasicActivity implements View.OnClickListener {

    private TitleView      mTitleView;
    private Context        context;
    
   

    /**
     * Messages 400 and 401 come from the logout callbacks; sending them through this Handler runs
     * the cleanup on the thread that created it.
     */
    private Handler handler = new Handler(new Handler.Callback() {

    	@Override
    	public boolean handleMessage(Message msg) {
    		switch (msg.what) {
                case 400: {
                    // Cleanup runs in this order: local login state, then the IM session, then the
                    // tenant platform id, and only then are the screens closed.
                    NSIMService.getInstance(context).removeLogin();
					if (NSIMService.getInstance(context).hasIm()) {
						ImUtils.getInstance().exit();
					}
					SPBindTenant.BindTenantSP.getInstance(context)
					.setBindTenantplatformId("");
					dismissDialogLoading();
					AppManager.getAppManager().finishActivity(SettingsActivity.class);
					AppManager.getAppManager().finishActivity(MainActivity.class);
                    break;
                }
    		case 401:
    		{
    		    // A failed request only shows logout_error; the stored login and open screens stay
    		    // as they are.
    		    NSMeapToast.showToast(context, R.string.logout_error);
    		    break;
    		}                                                                           
    		}
    		return false;
    	}
    });
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Kept so the handler and dialog callbacks can reach the activity as a Context.
        context = this;
        initView();
        
    }

    private void initView() {
        mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
        mTitleView.setTitle(R.string.title_settings);
        mTitleView.setLeftIcon(R.drawable.back);
        mTitleView.setLeftText(R.string.button_back);
        mTitleView.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppManager.getAppManager().finishActivity();
            }
        });
        // The six rows and the logout button all use this activity's onClick, which picks the
        // action by view id.
        findViewById(R.id.settings_news_notify).setOnClickListener(this);
        findViewById(R.id.settings_safe_defend).setOnClickListener(this);
        findViewById(R.id.settings_individuation).setOnClickListener(this);
        findViewById(R.id.settings_net_configure).setOnClickListener(this);
        findViewById(R.id.settings_storage_manage).setOnClickListener(this);
        findViewById(R.id.settings_title_aboutapp).setOnClickListener(this);
       
        /** 退出按钮 */
        findViewById(R.id.button_logout).setOnClickListener(this);
        
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Each row opens its screen through AppManager, passing this screen's title as the
            // last argument.
            case R.id.settings_news_notify: {
                Intent newsNotifyIntent = new Intent(this,
                        NewsNotifyActivity.class);
                AppManager.getAppManager().startActivity(this,
                        newsNotifyIntent, mTitleView.getTitle());
                break;
            }
            case R.id.settings_storage_manage: {
                Intent storageManageIntent = new Intent(this,
                        StoreManageActivity.class);
                AppManager.getAppManager().startActivity(this,
                        storageManageIntent, mTitleView.getTitle());
                break;
            }
            case R.id.settings_individuation: {
                Intent textSizeIntent = new Intent(this,
                        IndividuationActivity.class);
                AppManager.getAppManager().startActivity(this, textSizeIntent,
                        mTitleView.getTitle());
                break;
            }
            case R.id.settings_net_configure: {
                Intent netConfigIntent = new Intent(this,
                        NetConfigActivity.class);
                AppManager.getAppManager().startActivity(this, netConfigIntent,
                        mTitleView.getTitle());
                break;
            }
            case R.id.settings_safe_defend: {
                Intent safeDefendIntent = new Intent(this,
                        SafeDefendActivity.class);
                AppManager.getAppManager().startActivity(this,
                        safeDefendIntent, mTitleView.getTitle());
                break;
            }
            case R.id.settings_title_aboutapp: {
                Intent aboutIntent = new Intent(this,
                        AboutAppActivity.class);
                AppManager.getAppManager().startActivity(this,
                        aboutIntent, mTitleView.getTitle());
                break;
            }
                /** 退出按钮 */
            case R.id.button_logout:
                // true selects the full server logout in showLogoutDialog.
                showLogoutDialog(true);
                break;
            default:
                break;
        }
    }
    
    /** 退出对话框*/
    private void showLogoutDialog(final boolean clear){
        // clear picks between a server logout (true) and only closing the current activity
        // (false).
        final ConfirmDialog dialog = new ConfirmDialog(context, getString(R.string.exit), getString(R.string.exit_confirm));
        dialog.setConfirmText(getString(R.string.exit), new ConfirmDialog.ClickListenerInterface() {

            @Override
            public void doOperate() {
                // Dismissed first, so the confirmation is gone before logout shows its loading
                // dialog.
                dialog.dismiss();

                if(clear) {
                    logout(context);
                }else {
                    AppManager.getAppManager().finishActivity(getActivity());
                }
                
            }
        });
        dialog.setCancleText(getString(R.string.cancle), new ConfirmDialog.ClickListenerInterface() {

            @Override
            public void doOperate() {
                dialog.dismiss();
                
            }
        });
        dialog.show();
    }
    
    /**
     * 注销登录
     * 
     * @param context
     */
    private void logout(Context context) {
        // The loading dialog stays up until message 400 dismisses it.
        showDialogLoading(this);

        // 实例一个数据对象
        NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
        // 设置请求的地址
        String url = UcManager.getInstance(context).getRequestUrl();
        // The address comes from UcManager, so the logout goes to the same server the session
        // uses.
        httpRequest.setUrl(url);

        // The request head names the SSO service interface, its logout method and this device's
        // id.
        NSMeapHttpRequest.RequestHead head = httpRequest.getHead();
        // 设置接口
        head.setInteface(StringEndpoint
                .get("com.alritro.meap.api.sso.service.ISsoAPIService"));
        // 设置方法名
        head.setMethod(StringEndpoint.get("logout"));
        head.setDeviceId(StringEndpoint.get(AppUtil.getDeviceId(context)));

        NSMeapHttpRequest.RequestBody body = httpRequest.getBody();
        // The body carries the current SSO ticket so the server can end that session.
        body.putParameter("ssoTicket",
                StringEndpoint.get(NSIMService.getInstance(context).getSSoTicket()));

        // 实例一个http请求发送对象
        NSMeapHttpClient client = new NSMeapHttpClient(context);

        try {

            // If post throws, the catch below only prints the stack trace; no message is sent and
            // the loading dialog stays shown.
            client.post(httpRequest, new NSMeapDataBeanHttpResponseHandler(
                    httpRequest, context) {
                @Override
                public void onSuccess(int responseKind, Header[] headers,
                                      Object object) {
                    // The superclass handling runs first, then the response head code is read from
                    // the cast object.
                    super.onSuccess(responseKind, headers, object);
                    NSMeapHttpResponse response = (NSMeapHttpResponse) object;
                    NSMeapHttpResponse.ResponseHead head = response.getHead();
                    int code = head.getCode().getValue();

                    // Only a head code of 0 counts as logged out; any other code sends no message,
                    // so neither the cleanup nor the error toast runs.
                    if(code == 0) {
                        handler.sendEmptyMessage(400);
                    }
                    
                }
				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					handler.sendEmptyMessage(401);
				}
            });
        }

        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Expects msg.obj to be an NSMeapHttpResponse. A non-null response bean means unbinding
     * succeeded, so this screen closes, BindTenantActivity opens, and the tenant state is set to 1
     * with an empty tenant id. A null bean logs the error bean instead, and any exception is
     * caught and printed.
     */
    private void handleSuccess(Context context, Message msg) {

        try {

            if (msg.obj != null) {

                if (msg.obj instanceof NSMeapHttpResponse) {

                    NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
                    DataBean dataBean = httpResponse.getBody().getResponseBean();
                    if (dataBean != null) {

                        AppManager.getAppManager().finishActivity(this);
                        Intent unBindIntent = new Intent(this,
                                BindTenantActivity.class);
                        AppManager.getAppManager().startActivity(this,
                                unBindIntent, "");
                        SPBindTenant.BindTenantSP.getInstance(context).setBindTenant(1);
                        // 设置没有绑定的租户id
                        SPBindTenant.BindTenantSP.getInstance(context).setBindTenantId("");

                    }

                    else {
                        DataBean errorBean = httpResponse.getBody()
                                .getErrorBean();
                        NSMeapLogger.e("errorBean::  " + errorBean.toJson());
                    }

                }

                else {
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
     * Sets the tenant state to 0 first, whatever msg.obj holds. If msg.obj is an
     * NSMeapHttpServerErrorException, it then reads that exception's serverCode, message and
     * detail.
     */
    private void handleFailure(Message msg) {
        NSMeapHttpServerErrorException e;
        int status;
        String message;
        String detail;

        SPBindTenant.BindTenantSP.getInstance(context).setBindTenant(0);

        if (msg.obj != null) {
            if (msg.obj instanceof NSMeapHttpServerErrorException) {
                NSMeapLogger.i("NSMeapHttpServerErrorException");
                e = (NSMeapHttpServerErrorException) msg.obj;
                status = e.serverCode;
                message = e.message;
                detail = e.detail;
                // Code 108 shows no toast. Every other code shows status, message and detail
                // joined with no separator; for example 500 with "err" and "x" shows "500errx".
                switch (status) {
                    case 108:

                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });

                        break;

                    default:
                        NSMeapToast.showToast(context, status + message + detail);

                        break;

                }
            }

        }

        else {
            NSMeapLogger.e("msg.obj is null.");
        }
    }
}
