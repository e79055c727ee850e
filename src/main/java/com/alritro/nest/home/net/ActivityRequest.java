package com.alritro.nest.home.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.nest.home.net.json.ActivityJson;
import com.alritro.nest.market.net.BasePortalHttpRequest;
import com.alritro.util.HttpResponseHandler;

import org.apache.http.Header;

/**
 * 园区活动列表 (activityList.activity).
 */
public class ActivityRequest extends BasePortalHttpRequest {

    private static final String PARK_API_SERVICE = "com.alritro.meap.api.park.service.IParkApiService";

    public static final int MSG_GET_ACTIVITY_SUCCESS = 503;

    public ActivityRequest(Context context) {
        super(context);
        this.getHead().setDeviceId(AppUtil.getDeviceId(context)).setInteface(PARK_API_SERVICE).setMethod("findActivityList");
    }

    /**
     * The parsed list arrives at the handler as message 503; a failure sends nothing.
     */
    public static void getActivityList(final Handler handler, Context context, int start, int limit) {
        try {
            BasePortalHttpRequest request = new ActivityRequest(context);
            request.getBody().putParameter("start", String.valueOf(start));
            request.getBody().putParameter("limit", String.valueOf(limit));
            NSMeapHttpClient client = new NSMeapHttpClient(context);
            client.post(request, new HttpResponseHandler(request, context) {

                @Override
                protected void onSuccess(int requstKind, Header[] responseHeader, Object responseObject) {
                    super.onSuccess(requstKind, responseHeader, responseObject);
                    DataBean dataBean = ((NSMeapHttpResponse) responseObject).getBody().getResponseBean();
                    Message message = handler.obtainMessage();
                    message.what = MSG_GET_ACTIVITY_SUCCESS;
                    message.obj = ActivityJson.getActivityList(dataBean);
                    handler.sendMessage(message);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
