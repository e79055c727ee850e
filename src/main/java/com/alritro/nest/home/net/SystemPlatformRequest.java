/*
 * Fetches the system platform list from the portal user-center service and reports the outcome to
 * a caller's Handler. The constructor writes the device id, the service interface name and the
 * method "findSystemPlatformList" into the request header. getSystemPlatform builds that request
 * and sends it as a GET through NSMeapHttpClient. Its anonymous HttpResponseHandler turns the
 * success or failure callback into a Message carrying one of the two codes below.
 */
package com.alritro.nest.home.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.nest.market.net.BasePortalHttpRequest;
import com.alritro.util.HttpResponseHandler;

import org.apache.http.Header;

public class SystemPlatformRequest extends BasePortalHttpRequest{

    /**
     * Interface name the constructor places in the request header, next to the method name.
     */
    private  static final String userCenterApiService = "com.alritro.meap.api.user.service.IUserCenterAPIService";
    
    /**
     * Message.what codes the caller's Handler tells apart; on success obj holds the response
     * object, on failure it holds the Exception.
     */
    public static final int MSG_GET_SYSTEMPLATFORM_SUCCESS = 4001;
    public static final int MSG_GET_SYSTEMPLATFORM__FAILURE = 4002;
    
    public SystemPlatformRequest(Context context) {
        super(context);
        this.getHead().setDeviceId(AppUtil.getDeviceId(context)).setInteface(userCenterApiService).setMethod("findSystemPlatformList");
    }
    
    /**
     * Results arrive as Messages sent through handler, so they run on that handler's Looper
     * thread; if building or sending the request throws, the exception is only printed and no
     * message is sent.
     */
    public static void getSystemPlatform(final Handler handler, Context context){
        try {
            BasePortalHttpRequest request = new SystemPlatformRequest(context);
            NSMeapHttpClient client = new NSMeapHttpClient(context);
            HttpResponseHandler dataBeanHttpResponseHandler = new HttpResponseHandler(request, context) {
                
                @Override
                protected void onSuccess(int requstKind, Header[] responseHeader, Object responseObject) {
                    super.onSuccess(requstKind, responseHeader, responseObject);
                    // obtainMessage takes a pooled Message already targeted at this handler.
                    Message message = handler.obtainMessage();
                    message.what = MSG_GET_SYSTEMPLATFORM_SUCCESS;
                    message.obj = responseObject;
                    handler.sendMessage(message);
                }
                
                @Override
                public void onFailure(Exception e, String errString) {
                    super.onFailure(e, errString);
                    Message message = handler.obtainMessage();
                    message.what = MSG_GET_SYSTEMPLATFORM__FAILURE;
                    // Only the Exception travels to the caller; errString is passed to the base
                    // class and not put in the message.
                    message.obj = e;
                    handler.sendMessage(message);
                }
            };
            client.get(request, dataBeanHttpResponseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
