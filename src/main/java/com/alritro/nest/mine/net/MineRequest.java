package com.alritro.nest.mine.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.net.http.NSMeapDataBeanHttpResponseHandler;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.NSIMService;
import com.alritro.nest.document.net.BasePortalHttpRequest;
import com.alritro.util.HttpResponseHandler;

import org.apache.http.Header;

/**
 * 个人中心请求类方法
 */
public class MineRequest extends BasePortalHttpRequest {
    /** 成功 */
    public static final int MSG_GET_MY_COUNT_SUCCESS = 0x3;
    /** 失败 */
    public static final int MSG_GET_MY_COUNT_FAILURE = 0x4;
    /** 链接 */
    private static String url = "";
    /** 登陆sissioID */
    private static String ssoTicket = "";

    /**
     * @param methodName
     */
    private MineRequest(Context context, String methodName) {
        super();
        url = (String) AppUtil
                .getAppMetaData(context, "MEAP_SERVER_HOST");
        ssoTicket = NSIMService.getInstance(context).getSSoTicket();
        getHead().setInteface("com.alritro.meap.api.todo.service.ITodoApi")
                .setMethod(methodName);
    }

    /**
     * 获取我的数量
     * 
     * @param context
     * @param handler
     */
    public static void getMyCount(Context context,
            final Handler handler) {
        try {
            // The request is built before setUrl so that the static url and ssoTicket are already
            // loaded from this context.
            BasePortalHttpRequest request = new MineRequest(context,
                    ConstantMine.Method.METHOD_GET_MY_COUNT);
            request.setUrl(url);
            request.getBody().putParameter("ssoTicket", ssoTicket);
            NSMeapHttpClient mHttpClient = new NSMeapHttpClient(context);
            NSMeapDataBeanHttpResponseHandler dataBeanHttpResponseHandler = new HttpResponseHandler(
                    request, context) {

                @Override
                protected void onSuccess(int responseKind, Header[] headers,
                        Object object) {
                    super.onSuccess(responseKind, headers, object);
                    NSMeapLogger.d("responseKind :: " + responseKind);
                    Message message = handler.obtainMessage();
                    message.what = MSG_GET_MY_COUNT_SUCCESS;
                    message.obj = object;
                    handler.sendMessage(message);

                }

                @Override
                public void onFailure(Exception error, String content) {
                    super.onFailure(error, content);
                    // Only the exception goes to the handler; the content string is logged and
                    // then dropped.
                    NSMeapLogger.d("error :: " + error + "\ncontent :: "
                            + content);
                    Message message = handler.obtainMessage();
                    message.what = MSG_GET_MY_COUNT_FAILURE;
                    message.obj = error;
                    handler.sendMessage(message);
                }
            };
            // Any exception from setup or from this call is printed and swallowed, so the handler
            // then receives neither code.
            mHttpClient.get(request, dataBeanHttpResponseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
