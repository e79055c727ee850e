package com.alritro.nest.setting.net;

import android.content.Context;
import android.os.Handler;

import com.alritro.UcManager;
import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.dmo.endpoint.BooleanEndpoint;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.nest.NSIMService;
import com.alritro.util.HttpResponseHandler;

import org.apache.http.Header;

/**
 * 绑定手机: binds the account to this device (or releases it). The reply reaches the handler as
 * 111 (done) or 112 (failed, the exception as obj).
 */
public class BindDeviceRequest {

    public static final int MSG_BIND_DEVICE_SUCCESS = 111;
    public static final int MSG_BIND_DEVICE_FAILURE = 112;

    /**
     * true binds the account to this device and false releases it. The same device id goes in both
     * the head and the body.
     */
    public static void getBindDevice(final Context context, final Handler handler, boolean bind) {
        NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
        httpRequest.setUrl(UcManager.getInstance(context).getRequestUrl());
        NSMeapHttpRequest.RequestHead head = httpRequest.getHead();
        head.setInteface(StringEndpoint.get(UcManager.INTERFACE)); // 接口类
        head.setMethod(StringEndpoint.get("bindDevice")); // 接口方法
        head.setDeviceId(StringEndpoint.get(AppUtil.getDeviceId(context)));

        NSMeapHttpRequest.RequestBody body = httpRequest.getBody();
        body.putParameter("agencyCode", StringEndpoint.get(NSIMService.getInstance(context).getCompanyId()));
        body.putParameter("ssoTicket", StringEndpoint.get(NSIMService.getInstance(context).getSSoTicket()));
        body.putParameter("deviceId", StringEndpoint.get(AppUtil.getDeviceId(context)));
        body.putParameter("isBind", BooleanEndpoint.get(bind));
        try {
            new NSMeapHttpClient(context).post(httpRequest, new HttpResponseHandler(httpRequest, context) {

                @Override
                public void onSuccess(int responseKind, Header[] headers, Object object) {
                    // The base handler does its own handling before the caller's handler is told.
                    super.onSuccess(responseKind, headers, object);
                    // obj is the reply object exactly as onSuccess received it.
                    handler.sendMessage(handler.obtainMessage(MSG_BIND_DEVICE_SUCCESS, object));
                }

                @Override
                public void onFailure(Exception error, String content) {
                    super.onFailure(error, content);
                    // obj carries the exception; the response content is not passed on.
                    handler.sendMessage(handler.obtainMessage(MSG_BIND_DEVICE_FAILURE, error));
                }
            });
        } catch (Exception e) {
            // If the request can't be posted at all, it is only logged and the handler gets
            // neither message.
            e.printStackTrace();
        }
    }
}
