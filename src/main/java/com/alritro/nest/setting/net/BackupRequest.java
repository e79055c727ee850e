/*
 * Sends two backup calls, one listing backup files and one deleting a backup file, and reports
 * each result to the caller's Handler as a Message. Each call builds an NSMeapHttpRequest with
 * UcManager's URL and interface, a method name and the device id. The body carries the company id
 * as agencyCode and the SSO ticket, both taken from NSIMService. The request is posted with
 * NSMeapHttpClient, and a HttpResponseHandler subclass turns the callbacks into the message codes
 * below.
 */
package com.alritro.nest.setting.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alritro.UcManager;
import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.NSIMService;
import com.alritro.nest.market.net.BasePortalHttpRequest;
import com.alritro.util.HttpResponseHandler;

import org.apache.http.Header;

public class BackupRequest extends BasePortalHttpRequest {

    private static final long serialVersionUID = 1L;

    /**
     * 111 and 112 are also used by FunctionIntroductionRequest, and 113 and 114 by
     * FeedbackCommitRequest, so a Handler serving more than one of these requests cannot tell them
     * apart by what alone.
     */
    public static final int MSG_FIND_BACKUP_LIST_SUCCESS = 111;
    public static final int MSG_FIND_BACKUP_LIST_FAILURE = 112;
    public static final int MSG_BACKUP_DELETE_SUCCESS = 113;
    public static final int MSG_BACKUP_DELETE_FAILURE = 114;

    private BackupRequest(Context context) {
        super(context);
        getHead().setDeviceId(AppUtil.getDeviceId(context));

    }

    /**
     * 获取备份文件列表
     * 
     * @param context
     * @param handler
     */
    public static void findBackupFileList(final Context context, final Handler handler) {
        NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
        httpRequest.setUrl(UcManager.getInstance(context).getRequestUrl());
        // 请求头
        NSMeapHttpRequest.RequestHead head = httpRequest.getHead();
        head.setInteface(StringEndpoint.get(UcManager.INTERFACE)); // 接口类
        head.setMethod(StringEndpoint.get("findBackupFileList")); // 接口方法
        head.setDeviceId(StringEndpoint.get(AppUtil.getDeviceId(context)));

        NSMeapHttpRequest.RequestBody body = httpRequest.getBody();
        body.putParameter("agencyCode", StringEndpoint.get(NSIMService
                .getInstance(context).getCompanyId()));
        body.putParameter("ssoTicket", StringEndpoint.get(NSIMService
                .getInstance(context).getSSoTicket()));
        NSMeapHttpClient client = new NSMeapHttpClient(context);
        try {
            client.post(httpRequest, new HttpResponseHandler(httpRequest, context) {

                @Override
                public void onSuccess(int responseKind, Header[] headers, Object object) {
                    super.onSuccess(responseKind, headers, object);
                    NSMeapLogger.d("\nresponseKind :: " + responseKind);

                    // The success message carries the raw response object; the handler must cast
                    // and parse it.
                    Message message = handler.obtainMessage();
                    message.what = MSG_FIND_BACKUP_LIST_SUCCESS;
                    message.obj = object;
                    handler.sendMessage(message);

                }

                @Override
                public void onFailure(Exception error, String content) {
                    super.onFailure(error, content);
                    NSMeapLogger.d("\nerror :: " + error + "\ncontent :: " + content);

                    Message message = handler.obtainMessage();
                    message.what = MSG_FIND_BACKUP_LIST_FAILURE;
                    // The failure message carries only the exception; content is only logged.
                    message.obj = error;
                    handler.sendMessage(message);

                }
            });
        } catch (Exception e) {
            // If post throws, the error is only printed and the handler gets no message.
            e.printStackTrace();
        }
    }

    /**
     * 删除备份文件，成功时把 position 随消息发回
     */
    public static void deleteBackup(final Context context, final Handler handler,
            final String backId, final int position) {
        // The outer try also covers building the request, so an exception while reading the device
        // id or NSIMService is printed and no message is sent.
        try {
            NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
            httpRequest.setUrl(UcManager.getInstance(context).getRequestUrl());
            // 请求头
            NSMeapHttpRequest.RequestHead head = httpRequest.getHead();
            head.setInteface(StringEndpoint.get(UcManager.INTERFACE)); // 接口类
            head.setMethod(StringEndpoint.get("deleteBackupFile")); // 接口方法
            head.setDeviceId(StringEndpoint.get(AppUtil.getDeviceId(context)));

            NSMeapHttpRequest.RequestBody body = httpRequest.getBody();
            body.putParameter("agencyCode", StringEndpoint.get(NSIMService
                    .getInstance(context).getCompanyId()));
            body.putParameter("ssoTicket", StringEndpoint.get(NSIMService
                    .getInstance(context).getSSoTicket()));
            body.putParameter("backupFileId", StringEndpoint.get(backId));

            NSMeapHttpClient client = new NSMeapHttpClient(context);
            try {
                client.post(httpRequest, new HttpResponseHandler(httpRequest, context) {

                    @Override
                    public void onSuccess(int responseKind, Header[] headers, Object object) {
                        super.onSuccess(responseKind, headers, object);
                        NSMeapLogger.d("\nresponseKind :: " + responseKind);
                        NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) object;
                        // Only a head code of 0 counts as deleted. Any other code sends no message
                        // at all, so the caller receives no reply in that case.
                        int code = httpResponse.getHead().getCode().getValue();
                        if (code == 0) {
                            Message msg = handler.obtainMessage();
                            msg.what = MSG_BACKUP_DELETE_SUCCESS;
                            // The position is boxed into obj so the caller can drop that row:
                            // deleting row 3 yields obj Integer 3.
                            msg.obj = position;
                            handler.sendMessage(msg);
                        }

                    }

                    @Override
                    public void onFailure(Exception error, String content) {
                        super.onFailure(error, content);
                        NSMeapLogger.d("\nerror :: " + error + "\ncontent :: " + content);
                        // An empty message, carrying neither the exception nor the position.
                        handler.sendEmptyMessage(MSG_BACKUP_DELETE_FAILURE);

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
