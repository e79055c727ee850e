package com.alritro.nest.bind.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.nest.market.net.BasePortalHttpRequest;
import com.alritro.util.HttpResponseHandler;

import org.apache.http.Header;

/**
 * 租户查询与设备绑定. Replies reach the handler as 1 (tenant found) / 2 (lookup failed) and
 * 3 (device bound) / 4 (bind failed), with the response or the exception as obj.
 */
public class BindRequest extends BasePortalHttpRequest {

    /**
     * Service interface named in every request head. The method name passed to the constructor
     * picks the call.
     */
    private static final String TENANT_API_SERVICE = "com.alritro.meap.api.tenant.service.ITenantApiService";

    public BindRequest(Context context, String method) {
        super(context);
        // The device id goes in the head of every request. Binding also repeats it in the body.
        this.getHead().setDeviceId(AppUtil.getDeviceId(context)).setInteface(TENANT_API_SERVICE).setMethod(method);
    }

    /** 按租户别名查询租户 */
    public static void getTenant(Context context, Handler handler, String tenantAlias) {
        BindRequest request = new BindRequest(context, "findTenantByAlias");
        request.getBody().putParameter("tenantAlias", tenantAlias);
        // Codes 1 and 2 go to the handler. Binding uses 3 and 4 so one handler can tell the
        // replies apart.
        send(context, request, handler, 1, 2);
    }

    /** 将本设备绑定到租户 */
    public static void bindTenantDevice(Context context, Handler handler, String tenantId) {
        BindRequest request = new BindRequest(context, "bindTenantDevice");
        request.getBody().putParameter("tenantId", tenantId);
        request.getBody().putParameter("deviceId", AppUtil.getDeviceId(context));
        send(context, request, handler, 3, 4);
    }

    private static void send(Context context, BindRequest request, final Handler handler,
                             final int success, final int failure) {
        try {
            NSMeapHttpClient client = new NSMeapHttpClient(context);
            // Both callbacks call super first, then post to the handler. obj is the response
            // object or the exception.
            client.post(request, new HttpResponseHandler(request, context) {

                @Override
                protected void onSuccess(int requstKind, Header[] responseHeader, Object responseObject) {
                    super.onSuccess(requstKind, responseHeader, responseObject);
                    Message message = handler.obtainMessage(success, responseObject);
                    handler.sendMessage(message);
                }

                @Override
                public void onFailure(Exception e, String errString) {
                    super.onFailure(e, errString);
                    Message message = handler.obtainMessage(failure, e);
                    handler.sendMessage(message);
                }
            });
        } catch (Exception e) {
            // If building or posting the request throws, only the stack trace is printed and the
            // handler gets neither code.
            e.printStackTrace();
        }
    }
}
