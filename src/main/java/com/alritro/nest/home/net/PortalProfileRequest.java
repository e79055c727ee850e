package com.alritro.nest.home.net;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.dmo.URL;
import com.alritro.nest.bind.net.SPBindTenant;

/**
 * 门户首页配置 (getPortalProfile, label type 1): the profile URL (pageUrl, logo, ...) arrives as
 * message 3001 with a URL; a failure or an empty profile as 3002.
 */
public class PortalProfileRequest extends HomeRequest {

    private static final String PROFILE_API_SERVICE = "com.alritro.meap.api.profile.service.IProfileApiService";

    public static final int MSG_GET_PROFILE_SUCCESS = 3001;
    public static final int MSG_GET_PROFILE_FAILURE = 3002;

    public PortalProfileRequest(Context context) {
        super(context, PROFILE_API_SERVICE, "getPortalProfile");
    }

    public static void getPortalProfile(Handler handler, Context context) {
        PortalProfileRequest request = new PortalProfileRequest(context);
        request.getBody().putParameter("labelType", "1");
        // The profile requested is the one for the bound tenant.
        request.getBody().putParameter("tenantId", SPBindTenant.BindTenantSP.getInstance(context).getBindTenantId());
        request.send(handler, context, MSG_GET_PROFILE_SUCCESS, MSG_GET_PROFILE_FAILURE);
    }

    @Override
    Object read(DataBean dataBean) {
        // A missing bean or an empty profile reads as null. send turns that into 3002, because
        // this request passes a non-zero failure code.
        String content = dataBean == null ? null : (String) dataBean.getEndpointValue("Protal.profile");
        return TextUtils.isEmpty(content) ? null : URL.valueOf(content);
    }
}
