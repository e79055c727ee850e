package com.alritro.nest.home.net;

import android.content.Context;
import android.os.Handler;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.nest.market.net.BasePortalHttpRequest;
import com.alritro.util.HttpResponseHandler;

import org.apache.http.Header;

/**
 * 首页请求: one portal call whose response bean, read by the subclass, reaches the handler as one
 * message.
 */
abstract class HomeRequest extends BasePortalHttpRequest {

    /**
     * The park service answers the activity, notice and property list requests.
     */
    static final String PARK_API_SERVICE = "com.alritro.meap.api.park.service.IParkApiService";

    HomeRequest(Context context, String inteface, String method) {
        super(context);
        // Device id, interface and method go in the request head; the parameters go in the body.
        this.getHead().setDeviceId(AppUtil.getDeviceId(context)).setInteface(inteface).setMethod(method);
    }

    /** What the handler gets from the response bean (null when there is nothing). */
    abstract Object read(DataBean dataBean);

    /** A page of a park list: its items arrive as message what; a failure sends nothing. */
    void sendPage(Handler handler, Context context, int start, int limit, int what) {
        getBody().putParameter("start", String.valueOf(start));
        getBody().putParameter("limit", String.valueOf(limit));
        // With failure 0, errors send nothing, and a null read still arrives as message what with
        // a null obj.
        send(handler, context, what, 0);
    }

    /**
     * The read result arrives as message what; a failure, or nothing read, as message failure
     * unless failure is 0.
     */
    void send(final Handler handler, Context context, final int what, final int failure) {
        try {
            NSMeapHttpClient client = new NSMeapHttpClient(context);
            client.post(this, new HttpResponseHandler(this, context) {

                @Override
                protected void onSuccess(int requstKind, Header[] responseHeader, Object responseObject) {
                    super.onSuccess(requstKind, responseHeader, responseObject);
                    Object result = read(((NSMeapHttpResponse) responseObject).getBody().getResponseBean());
                    // Only a non-zero failure code turns a null result into a failure message.
                    // Otherwise receivers must check obj themselves.
                    if (result == null && failure != 0) {
                        handler.sendEmptyMessage(failure);
                    } else {
                        handler.sendMessage(handler.obtainMessage(what, result));
                    }
                }

                @Override
                public void onFailure(Exception e, String errString) {
                    super.onFailure(e, errString);
                    // With failure 0 the handler never hears about a failed call.
                    if (failure != 0) {
                        handler.sendEmptyMessage(failure);
                    }
                }
            });
        } catch (Exception e) {
            // Only errors raised while setting up the post land here. The handler gets no message
            // in that case.
            e.printStackTrace();
        }
    }
}
