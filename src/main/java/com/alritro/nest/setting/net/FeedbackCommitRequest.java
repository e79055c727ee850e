/*
 * Submits user feedback text with the SSO ticket and reports the outcome to a Handler. The private
 * constructor fills the request head with the device id, the feedback interface and the method,
 * and fills the body with the content, the creation time and the ticket. commitFeedback builds
 * that request, wraps the Handler in a HttpResponseHandler for the same request and posts it.
 * Success sends the response object and failure sends the exception.
 */
package com.alritro.nest.setting.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.net.http.NSMeapDataBeanHttpResponseHandler;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.market.net.BasePortalHttpRequest;
import com.alritro.util.HttpResponseHandler;

import org.apache.http.Header;

public class FeedbackCommitRequest extends BasePortalHttpRequest {

    private static final long serialVersionUID = 1L;

    /**
     * These values equal BackupRequest's delete codes, so a shared Handler would read them the
     * same way.
     */
    public static final int MSG_FEEDBACK_COMMIT_SUCCESS = 113;
    public static final int MSG_FEEDBACK_COMMIT_FAILURE = 114;

    private FeedbackCommitRequest(Context context, String ssoTicket, String content) {
        super(context);

        getHead().setDeviceId(AppUtil.getDeviceId(context))
                .setInteface("com.alritro.meap.api.basic.service.IUserFeedbackApi")
                .setMethod("feedback");
        // createTime is the device clock in milliseconds at the moment the request is built, that
        // is, when commitFeedback is called.
        getBody().putParameter("content", content)
                .putParameter("createTime", System.currentTimeMillis())

                .putParameter("ssoTicket", ssoTicket);
    }

    /**
     * 提交反馈
     * 
     * @param handler
     * @param context
     * @param ssoTicket
     * @param content 反馈内容
     */
    public static void commitFeedback(final Handler handler, final Context context,
            final String ssoTicket, final String content) {
        try {
            final BasePortalHttpRequest request = new FeedbackCommitRequest(
                    context, ssoTicket, content);
            NSMeapHttpClient client = new NSMeapHttpClient(context);

            try {
                // The response handler is built for the same request object that is then posted.
                NSMeapDataBeanHttpResponseHandler dataBeanHttpResponseHandler = new HttpResponseHandler(
                        request, context) {

                    @Override
                    protected void onSuccess(int responseKind, Header[] headers, Object object) {
                        super.onSuccess(responseKind, headers, object);
                        NSMeapLogger.d("responseKind :: " + responseKind);
                        Message msg = handler.obtainMessage();
                        msg.what = MSG_FEEDBACK_COMMIT_SUCCESS;
                        // The raw response is passed on without checking its head code, so any
                        // response delivered to onSuccess counts as success here.
                        msg.obj = object;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(Exception error, String content) {
                        super.onFailure(error, content);
                        NSMeapLogger.d("error :: " + error);
                        NSMeapLogger.d("content :: " + content);
                        Message msg = handler.obtainMessage();
                        msg.what = MSG_FEEDBACK_COMMIT_FAILURE;
                        // Only the exception is forwarded; content is only logged.
                        msg.obj = error;
                        handler.sendMessage(msg);
                    }
                };

                client.post(request, dataBeanHttpResponseHandler);

            } catch (Exception e) {
                // Errors from building the response handler or posting are printed and no message
                // reaches the handler; the outer catch does the same for errors while building the
                // request.
                e.printStackTrace();
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

}
