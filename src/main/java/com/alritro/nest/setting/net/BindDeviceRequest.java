package com.alritro.nest.setting.net;

import android.content.Context;
import android.os.Handler;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.dmo.endpoint.BooleanEndpoint;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;

/**
 * 绑定手机: binds the account to this device (or releases it). The reply reaches the handler as
 * 111 (done) or 112 (failed, the exception as obj).
 */
public class BindDeviceRequest {

    public static final int MSG_BIND_DEVICE_SUCCESS = 111;
    public static final int MSG_BIND_DEVICE_FAILURE = 112;

    public static void getBindDevice(final Context context, final Handler handler, boolean bind) {
        NSMeapHttpRequest httpRequest = BackupRequest.request(context, "bindDevice");
        NSMeapHttpRequest.RequestBody body = httpRequest.getBody();
        body.putParameter("deviceId", StringEndpoint.get(AppUtil.getDeviceId(context)));
        body.putParameter("isBind", BooleanEndpoint.get(bind));
        BackupRequest.send(context, httpRequest, handler, MSG_BIND_DEVICE_SUCCESS, MSG_BIND_DEVICE_FAILURE);
    }
}
