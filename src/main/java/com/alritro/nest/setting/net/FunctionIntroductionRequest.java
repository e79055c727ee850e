/*
 * Fetches portal data for the tenant this device is bound to and forwards the result to a Handler.
 * The static method builds an NSMeapHttpRequest with UcManager's URL, the portal interface and
 * getPortal method, and a body whose only parameter is the bound tenant id from SPBindTenant. It
 * forces a server request and posts it through NSMeapHttpClient. A HttpResponseHandler subclass
 * logs each outcome and sends a success message with the response object or a failure message with
 * the exception.
 */
package com.alritro.nest.setting.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alritro.UcManager;
import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.bind.net.SPBindTenant;
import com.alritro.nest.market.net.BasePortalHttpRequest;
import com.alritro.util.HttpResponseHandler;

import org.apache.http.Header;

/**
 * 功能介绍请求
 */
public class FunctionIntroductionRequest extends BasePortalHttpRequest {

    private static final long serialVersionUID = 1L;
    /**
     * The same values as BackupRequest's list codes, so a Handler shared with that request cannot
     * tell the two apart by what.
     */
    public static final int MSG_FUNCTION_INTRODUCE_SUCCESS = 111;
    public static final int MSG_FUNCTION_INTRODUCE_FAILURE = 112;

    private FunctionIntroductionRequest(Context context) {
        super(context);

        getHead().setDeviceId(AppUtil.getDeviceId(context));
    }

    /*
     * 获取功能介绍
     */
    public static void getFunctionIntroduction(final Context context, final Handler handler) {
        // 构造请求
        NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
        httpRequest.setUrl(UcManager.getInstance(context).getRequestUrl());

        // 强制请求服务器
        httpRequest.setForce(true);

        // 请求头
        NSMeapHttpRequest.RequestHead head = httpRequest.getHead();
        // The interface and method are literal names here, not UcManager.INTERFACE as in
        // BackupRequest.
        head.setInteface(StringEndpoint.get("com.alritro.meap.api.portal.service.IPortalApiService"));
        head.setMethod(StringEndpoint.get("getPortal"));

        // 请求体
        NSMeapHttpRequest.RequestBody body = httpRequest.getBody();
        // The tenant id comes from the stored binding, so this call depends on the device having
        // been bound to a tenant first.
        body.putParameter("tenantId", StringEndpoint.get(SPBindTenant.BindTenantSP
                .getInstance(context)
                .getBindTenantId()));

        NSMeapHttpClient client = new NSMeapHttpClient(context);
        try {
            client.post(httpRequest, new HttpResponseHandler(httpRequest, context) {

                @Override
                public void onSuccess(int responseKind, Header[] headers, Object object) {
                    super.onSuccess(responseKind, headers, object);
                    NSMeapLogger.d("\nresponseKind :: " + responseKind + "\nobject :: " + object);

                    // 通过 handler 发送结果
                    Message message = handler.obtainMessage();
                    message.what = MSG_FUNCTION_INTRODUCE_SUCCESS;
                    message.obj = object;
                    // The raw response object is sent for the handler to cast and parse.
                    handler.sendMessage(message);
                }

                @Override
                public void onFailure(Exception error, String content) {
                    super.onFailure(error, content);
                    NSMeapLogger.d("\nerror :: " + error + "\ncontent :: " + content);

                    // 通过 handler 发送结果
                    Message message = handler.obtainMessage();
                    message.what = MSG_FUNCTION_INTRODUCE_FAILURE;
                    message.obj = error;
                    // Only the exception is forwarded; content is only logged.
                    handler.sendMessage(message);
                }
            });
        } catch (Exception e) {
            // If post throws, the error is only printed and no message is sent.
            e.printStackTrace();
        }
    }

}
