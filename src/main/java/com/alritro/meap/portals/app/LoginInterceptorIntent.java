/*
 * Bridges an authorization request carried in an Intent from another app with the server's SSO
 * session services. The wrapped Intent's extras are parsed into an NSMSendAuth request. When the
 * request is valid and the caller is known, the current session ticket, user name and expiry are
 * written back as a response and delivered to that caller, and then the activity finishes.
 * Separately, checkLoginState and logOut read the ticket stored in the "imusername" preferences,
 * post it to the server asynchronously, and report the outcome through ResultCallback. All three
 * server calls read that same preferences file.
 */
package com.alritro.meap.portals.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;

import com.alritro.UcManager;
import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.net.http.NSMeapAsyncHttpResponseHandler;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.portals.server.sdk.NSMMessage.NSMMessage;
import com.alritro.meap.portals.server.sdk.NSMMessage.NSMMessageActivity;
import com.alritro.meap.portals.server.sdk.openapi.NSMSendAuth;
import com.alritro.model.User;
import com.alritro.nest.NSIMService;
import com.alritro.nest.RmadApplication;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginInterceptorIntent {


   /**
    * The Intent given to the constructor. getLoginIntent adds the response extras to it, so it
    * later carries both the request and the reply.
    */
   private Intent mIntent;

    /**
     * 构造函数
     */
    public LoginInterceptorIntent(Intent intent) {
        mIntent=intent;
    }
    /**
     * Returns true only when the Intent has extras and those extras form a request that passes
     * checkArgs. With no extras, the empty request is checked as-is.
     */
    public boolean isThridOrigin(Activity activity){
        NSMSendAuth.Req req = new NSMSendAuth.Req();
        String packet = mIntent.getStringExtra("_mmessage_fromPackage");
        Bundle bundle=null;
        if((bundle=mIntent.getExtras())!=null)
        req.fromBundle(bundle);
        return req.checkArgs();

    }
    /**
     * Returns true only after the reply has been sent and the activity has finished. When it
     * returns false, nothing has been sent and the activity stays open.
     */
    public boolean getLoginIntent(Activity activity){
        boolean isToLogin = false;//判断是否走完要求的登录到分发流程
        NSMSendAuth.Req req = new NSMSendAuth.Req();
        // Android gives a calling package only to activities started for a result. Without one,
        // the packet is null and the reply branch is skipped even for a valid request.
        String packet = activity.getCallingPackage();
        Bundle bundle=null;
        if((bundle=mIntent.getExtras())!=null)
        req.fromBundle(bundle);
        if (req.checkArgs() && packet != null) {

            final NSIMService userInfo = NSIMService.getInstance(activity);
            Bundle bundles = new Bundle();
            NSMSendAuth.Resp resp = new NSMSendAuth.Resp();
            resp.accsscetoken=userInfo.getSSoTicket();
            resp.errCode=0;
            resp.expireDate=userInfo.getTimeOut();
            // Echoing the request's transaction lets the caller match this reply to the request it
            // sent.
            resp.transaction=req.transaction;
            resp.userName=userInfo.getUserName();
            resp.toBundle(bundles);
            // Copying the reply into mIntent lets returnResult below hand back the same extras
            // that were sent by message.
            mIntent.putExtras(bundles);
            //添加uri
            ParkAppTokenDataContentProvider.addURI(userInfo.getSSoTicket());
            NSMMessage.send(activity,packet,bundles);
            NSMMessageActivity.returnResult(activity,mIntent,packet,bundles);
            isToLogin=true;
            // Finishing comes last, after both delivery paths have been called on this activity.
            activity.finish();
        }


          return isToLogin;
    }

    /**
     * Checks the given ticket against the user id stored under "nid". If that key is absent, an
     * empty user id is sent. Request code 0x04 travels with any failure Message so the result can
     * be told apart.
     */
    private Message syncRequestSSOUserInfo(final String accetoken, RmadApplication rmadApplication ) {
        SharedPreferences imusername = rmadApplication.getSharedPreferences("imusername",
                Activity.MODE_PRIVATE);
// 第二个参数为默认值，如果代码中找不到该key值，则返回该默认值
        String usernid = imusername.getString("nid", "");
        NSMeapLogger.i("w.w usernid :: " + usernid);
        NSMeapHttpRequest mNSMeapHttpRequest = new NSMeapHttpRequest();
        mNSMeapHttpRequest.getHead().setInteface(StringEndpoint.get("com.alritro.meap.gome.IGomeService"))
                .setMethod("checkSSOTicket")
                .setDeviceId(
                        AppUtil.getDeviceId(rmadApplication));
        NSMeapHttpRequest.RequestBody requestBody = mNSMeapHttpRequest
                .getBody();

        /**
         * 构造请求actionType SSO单点登录参数
         */
        requestBody.putParameter("companyAlias", "gome");
        requestBody.putParameter("userId", usernid);
        requestBody.putParameter("SSOTicket", accetoken);
        return syncSendMessageToServer(mNSMeapHttpRequest, requestBody, 0x04,
                rmadApplication);
    }



    /**
     * 登录成功后返回结果的处理接口
     */
    public interface InterfaceCheckLoginListener {
        /**
         * 登录成功后的回调接口
         */
        public void onSccusse();
        public void onCheck();
        /**
         * 登录是否失败
         */
        public void onFail();
    }

    public interface ResultCallback {
        /**
         * 检验状态回调
         * @param isLogin 是否登录
         * @param user   用户信息
         * @param token  token
         */
        public void onResult(boolean isLogin, User user, String token);
    }

    /**
     * Never throws: any exception from building the client or from SyncPost becomes a Message.
     * That Message has what set to SYNC_FAILURE, obj set to the exception, and arg1 set to
     * requestCode. The body parameter is already part of the request, since it came from getBody.
     */
    private Message syncSendMessageToServer(NSMeapHttpRequest mNSMeapHttpRequest,
                                            NSMeapHttpRequest.RequestBody mRequestBody, final int requestCode, RmadApplication rmadApplication) {
        try {
            NSMeapHttpClient mMeapHttpClient = new NSMeapHttpClient(rmadApplication);
            /**
             * 从服务处获取响应数据
             */
            return mMeapHttpClient.SyncPost(mNSMeapHttpRequest);
        } catch (Exception e) {
            Message msg = new Message();
            msg.what = NSMeapHttpClient.SYNC_FAILURE;
            msg.obj = e;
            msg.arg1 = requestCode;
            e.printStackTrace();
            return msg;
        }
    }

    /**
     * The result arrives asynchronously through callback. With no stored ticket, an empty string
     * is sent as ssoTicket.
     */
    public void checkLoginState(final Context context,final ResultCallback callback){
        final SharedPreferences imUserName = context.getSharedPreferences("imusername",Context.MODE_PRIVATE);
        NSMeapHttpRequest mNSMeapHttpRequest = new NSMeapHttpRequest();
        mNSMeapHttpRequest.getHead().setInteface(StringEndpoint.get("com.alritro.meap.api.sso.service.ISsoAPIService"))
                .setMethod("checkTicket")
                .setDeviceId(AppUtil.getDeviceId(context));
        NSMeapHttpRequest.RequestBody mRequestBody = mNSMeapHttpRequest.getBody();
        String ss = imUserName.getString("ssoticket", "");
        mRequestBody.putParameter("ssoTicket",ss );
        NSMeapHttpClient client = new NSMeapHttpClient(context);
        try {
            client.post(mNSMeapHttpRequest, new NSMeapAsyncHttpResponseHandler(mNSMeapHttpRequest,context){
                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        // The status code sits at res[0].h[0]."code.i". For example,
                        // {"res":[{"h":[{"code.i":0}]}]} means the ticket is valid. Any other
                        // value reports not logged in.
                        JSONArray array = new JSONObject(response).getJSONArray("res");
                        JSONObject object = (JSONObject) ((JSONObject) array.get(0)).getJSONArray("h")
                                .get(0);

                        int resCode = object.getInt("code.i");
                        if (resCode == 0) {//登录状态有效
                            UcLibrayDBUtils dbUtils = UcLibrayDBUtils.getInstance(context);
                            // The user comes from the local database, keyed by UcManager's current
                            // nid, not from the response. It may be null if no row matches.
                            User user = dbUtils.getUser(UcManager.getInstance(context).getUserNid());
                            // The ticket is read again from preferences rather than reused from
                            // ss. It is the value stored when the callback runs.
                            callback.onResult(true,user,imUserName.getString("ssoticket", ""));
                        }else{
                            callback.onResult(false,null,null);
                        }
                    } catch (JSONException e) {
                        // Malformed or missing JSON counts as logged out, so the callback is still
                        // invoked.
                        callback.onResult(false,null,null);
                        e.printStackTrace();
                    } catch (Exception e){
                        // Other exceptions, such as a failed cast of a response element or an
                        // error in the database lookup, are only printed. The callback is not
                        // invoked in that case.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Exception e, String response) {
                    // The caller is notified before the base handler's own failure handling runs.
                    callback.onResult(false, null, null);
                    super.onFailure(e, response);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends the stored ticket to the logout method. The callback receives only the success flag;
     * user and token are always null.
     */
    public void logOut(final Context context,final ResultCallback callback) {
        final SharedPreferences imUserName = context.getSharedPreferences("imusername",Context.MODE_PRIVATE);
        NSMeapHttpRequest mNSMeapHttpRequest = new NSMeapHttpRequest();
        mNSMeapHttpRequest.getHead().setInteface(StringEndpoint.get("c.n.m.auth.ILogin"))
                .setMethod("loginout")
                .setDeviceId(AppUtil.getDeviceId(context));
        NSMeapHttpRequest.RequestBody mRequestBody = mNSMeapHttpRequest.getBody();
        String token = imUserName.getString("ssoticket", "");
        mRequestBody.putParameter("SSOTicket", token);
        NSMeapHttpClient client = new NSMeapHttpClient(context);
        try {
            client.post(mNSMeapHttpRequest, new NSMeapAsyncHttpResponseHandler(mNSMeapHttpRequest,context){
                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        JSONArray array = new JSONObject(response).getJSONArray("res");
                        JSONObject object = (JSONObject) ((JSONObject) array.get(0)).getJSONArray("h")
                                .get(0);
                        // Code 0 means the server accepted the logout. It is read from the same
                        // res[0].h[0]."code.i" path used by checkLoginState.
                        int resCode = object.getInt("code.i");
                        if (resCode == 0) {//注销成功
                            callback.onResult(true,null,null);
                        }else{
                            callback.onResult(false,null,null);
                        }
                    } catch (JSONException e) {
                        // Only JSONException is caught here. Other exceptions thrown while parsing
                        // leave onSuccess without a callback.
                        callback.onResult(false,null,null);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Exception e, String response) {
                    // A transport failure reports false, the same as a rejected logout, so callers
                    // cannot tell the two apart.
                    callback.onResult(false, null, null);
                    super.onFailure(e, response);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
