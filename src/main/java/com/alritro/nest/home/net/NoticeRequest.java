package com.alritro.nest.home.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.nest.home.net.json.NoticeJson;
import com.alritro.nest.home.util.AppKeyConfig;
import com.alritro.nest.market.net.BasePortalHttpRequest;
import com.alritro.util.HttpResponseHandler;

import org.apache.http.Header;

/**
 * 公告/广告列表 of one CMS app (cmsList.cms): the notice app answers as 505, the banner (AD) app as 5005.
 */
public class NoticeRequest extends BasePortalHttpRequest {

    private static final String PARK_API_SERVICE = "com.alritro.meap.api.park.service.IParkApiService";

    public static final int MSG_GET_NOTICE_SUCCESS = 505;
    public static final int MSG_GET_AD_SUCCESS = 5005;

    public NoticeRequest(Context context) {
        super(context);
        this.getHead().setDeviceId(AppUtil.getDeviceId(context)).setInteface(PARK_API_SERVICE).setMethod("findNoticeList");
    }

    /**
     * The parsed list arrives at the handler as message 505 (5005 for the banner app); a failure sends nothing.
     */
    public static void getNoticeList(final Handler handler, Context context, String appKey, int start, int limit) {
        try {
            BasePortalHttpRequest request = new NoticeRequest(context);
            request.getBody().putParameter("appKey", appKey);
            request.getBody().putParameter("start", String.valueOf(start));
            request.getBody().putParameter("limit", String.valueOf(limit));
            NSMeapHttpClient client = new NSMeapHttpClient(context);
            client.post(request, new HttpResponseHandler(request, context) {

                @Override
                protected void onSuccess(int requstKind, Header[] responseHeader, Object responseObject) {
                    super.onSuccess(requstKind, responseHeader, responseObject);
                    DataBean dataBean = ((NSMeapHttpResponse) responseObject).getBody().getResponseBean();
                    Message message = handler.obtainMessage();
                    message.what = AppKeyConfig.AD.equals(appKey) ? MSG_GET_AD_SUCCESS : MSG_GET_NOTICE_SUCCESS;
                    message.obj = NoticeJson.getNoticeList(dataBean);
                    handler.sendMessage(message);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
