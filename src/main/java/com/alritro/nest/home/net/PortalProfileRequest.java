package com.alritro.nest.home.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.dmo.URL;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.nest.bind.net.SPBindTenant;
import com.alritro.nest.market.net.BasePortalHttpRequest;
import com.alritro.util.HttpResponseHandler;

import org.apache.http.Header;

/**
 * 门户首页配置 (getPortalProfile, label type 1): the profile URL (pageUrl, logo, ...) arrives as
 * message 3001 with a URL; a failure or an empty profile as 3002.
 */
public class PortalProfileRequest extends BasePortalHttpRequest {

    private static final String PROFILE_API_SERVICE = "com.alritro.meap.api.profile.service.IProfileApiService";

    public static final int MSG_GET_PROFILE_SUCCESS = 3001;
    public static final int MSG_GET_PROFILE_FAILURE = 3002;

    public PortalProfileRequest(Context context) {
        super(context);
        this.getHead().setDeviceId(AppUtil.getDeviceId(context)).setInteface(PROFILE_API_SERVICE).setMethod("getPortalProfile");
    }

    public static void getPortalProfile(final Handler handler, Context context) {
        try {
            BasePortalHttpRequest request = new PortalProfileRequest(context);
            request.getBody().putParameter("labelType", "1");
            request.getBody().putParameter("tenantId", SPBindTenant.BindTenantSP.getInstance(context).getBindTenantId());
            NSMeapHttpClient client = new NSMeapHttpClient(context);
            client.post(request, new HttpResponseHandler(request, context) {

                @Override
                protected void onSuccess(int requstKind, Header[] responseHeader, Object responseObject) {
                    super.onSuccess(requstKind, responseHeader, responseObject);
                    DataBean dataBean = ((NSMeapHttpResponse) responseObject).getBody().getResponseBean();
                    String content = dataBean == null ? null : (String) dataBean.getEndpointValue("Protal.profile");
                    if (TextUtils.isEmpty(content)) {
                        handler.sendEmptyMessage(MSG_GET_PROFILE_FAILURE);
                    } else {
                        Message message = handler.obtainMessage(MSG_GET_PROFILE_SUCCESS, URL.valueOf(content));
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void onFailure(Exception e, String errString) {
                    super.onFailure(e, errString);
                    handler.sendEmptyMessage(MSG_GET_PROFILE_FAILURE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
