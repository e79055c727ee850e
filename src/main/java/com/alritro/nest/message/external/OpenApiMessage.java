/*
 * Exposes three message fetches to other modules, each passing a Handler to MessageRequest and
 * reporting results through the nested Callback. The Handler unwraps an NSMeapHttpResponse, parses
 * its DataBean with MessageJson and hands the result to onSuccess; the latest-message list is
 * first saved through MessageItemDao and a single message through MessageContentDao. A null obj, a
 * wrong object type, a null DataBean or a thrown exception is only logged, and the callback then
 * gets no call. Each Handler is built on the calling thread's Looper, so the callbacks run on that
 * thread.
 */
package com.alritro.nest.message.external;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alritro.UcManager;
import com.alritro.meap.core.common.AsyncTask;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.message.model.MessageContentBean;
import com.alritro.nest.message.model.MessageItem;
import com.alritro.nest.message.model.dao.MessageContentDao;
import com.alritro.nest.message.model.dao.MessageItemDao;
import com.alritro.nest.message.net.MessageRequest;
import com.alritro.nest.message.net.json.MessageJson;

import java.util.List;

public class OpenApiMessage {

    private static OpenApiMessage openApiMessage;

    /**
     * The check and the creation both run under the class lock, so concurrent first calls still
     * produce a single instance.
     */
    public static OpenApiMessage getInstance(){
        synchronized (OpenApiMessage.class) {
            if (openApiMessage == null) {
                openApiMessage = new OpenApiMessage();
            }
        }
        return openApiMessage;
    }

    /**
     * 获取消息APP的最新消息
     * @param context Context
     * @param callback Callback
     */
    public void takeLastestMessage(final Context context, final Callback callback){
        // The success code parses and saves, the failure code passes the raw Message to onFailure,
        // and any other what code is ignored.
        MessageRequest.takeLastestMessage(context, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MessageRequest.MSG_TAKE_LASTEST_MESSAGE_SUCCESS:
                        try {
                            if(null != msg.obj){
                                if (msg.obj instanceof NSMeapHttpResponse) {
                                    NSMeapHttpResponse resp = (NSMeapHttpResponse)msg.obj;
                                    DataBean dataBean = resp.getBody().getResponseBean();
                                    if(dataBean != null){
                                        final List<MessageItem> messageItemList = MessageJson.takeLastestMessage(context, dataBean);
                                        // size() is called before any null check, so a null list
                                        // from MessageJson throws here and ends in the catch with
                                        // no callback.
                                        NSMeapLogger.i("messageItemList.size() :: " + messageItemList.size());

                                        String dbPath = UcManager.getInstance(context).getMessageDatabasePath();
                                        // Saving and the success callback happen only when a
                                        // message database path is set; with an empty path the
                                        // parsed list is dropped and onSuccess is not called.
                                        if(! TextUtils.isEmpty(dbPath)){
                                            new AsyncTask<Void, Void, Void>() {
                                                @Override
                                                protected Void doInBackground(Void... params) {
                                                    // An empty list skips saving but still reaches
                                                    // onPostExecute, so onSuccess receives the empty
                                                    // list.
                                                    if(messageItemList.size() > 0) {
                                                        for(MessageItem item : messageItemList) {
                                                            // Items are written one at a time through the DAO
                                                            // instance for this context.
                                                            MessageItemDao.getInstance(context).saveOrUpdate(item);
                                                        }
                                                    } else {
                                                        NSMeapLogger.d("messageItemList.size() is 0.");
                                                    }
                                                    return null;
                                                }

                                                @Override
                                                protected void onPostExecute(Void aVoid) {
                                                    super.onPostExecute(aVoid);
                                                    // onSuccess receives a List<MessageItem>, the same
                                                    // list that was just saved.
                                                    callback.onSuccess(messageItemList);
                                                }
                                            }.execute();
                                        }
                                    } else {
                                        NSMeapLogger.e("dataBean is null.");
                                    }
                                } else {
                                    NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: " + msg.obj);
                                }
                            } else {
                                NSMeapLogger.e("msg.obj is null.");
                            }
                        } catch (Exception e){
                            // Covers parsing and task setup only; anything thrown later inside the
                            // task's own methods is outside this try.
                            e.printStackTrace();
                        }
                        break;
                    case MessageRequest.MSG_TAKE_LASTEST_MESSAGE_FAILURE:
                        // The caller gets the whole Message, so it can read its what and obj
                        // itself.
                        callback.onFailure(msg);
                        break;
                }
                // Returning false marks the message as not handled, so the Handler also runs its
                // own handleMessage, which does nothing for a plain Handler.
                return false;
            }
        }));
    }

    /**
     * 消息APP根据消息ID获取消息概要信息
     * @param context Context
     * @param callback Callback
     * @param messageId 消息ID
     */
    public void takeOneMessage(final Context context, final Callback callback, final String messageId){
        // Only the success code has a case, so a failure message from MessageRequest falls through
        // the switch and the callback hears nothing.
        MessageRequest.takeOneMessage(context, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MessageRequest.MSG_TAKE_ONE_MESSAGE_SUCCESS:
                        try {
                            if(null != msg.obj){
                                if (msg.obj instanceof NSMeapHttpResponse) {
                                    NSMeapHttpResponse resp = (NSMeapHttpResponse)msg.obj;
                                    DataBean dataBean = resp.getBody().getResponseBean();
                                    if(dataBean != null){
                                        MessageContentBean messageContentBean = MessageJson.takeOneMessage(context, dataBean);
                                        // The bean is saved on the handler's thread before it is
                                        // reported, unlike the latest-message path, which saves
                                        // inside a task.
                                        MessageContentDao.getInstance(context).saveOrUpdate(messageContentBean);
                                        // onSuccess receives a single MessageContentBean here.
                                        callback.onSuccess(messageContentBean);
                                    } else {
                                        NSMeapLogger.e("dataBean is null.");
                                    }
                                } else {
                                    NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: " + msg.obj);
                                }
                            } else {
                                NSMeapLogger.e("msg.obj is null.");
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                }
                return false;
            }
        }), messageId);
    }

    /**
     * 消息APP获取消息
     * @param context Context
     * @param callback Callback
     * @param topic 主题
     * @param module 模块
     */
    public void takeMessage(final Context context, final Callback callback, final String topic, final String module){
        MessageRequest.takeMessage(context, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MessageRequest.MSG_TAKE_MESSAGE_SUCCESS:
                        try {
                            if(null != msg.obj){
                                if (msg.obj instanceof NSMeapHttpResponse) {
                                    NSMeapHttpResponse resp = (NSMeapHttpResponse)msg.obj;
                                    DataBean dataBean = resp.getBody().getResponseBean();

                                    if(dataBean != null){
                                        // Nothing is persisted on this path; onSuccess gets a
                                        // List<MessageContentBean> straight from parsing.
                                        final List<MessageContentBean> messageContentBeanList = MessageJson.takeMessage(context, dataBean);
                                        NSMeapLogger.i("messageContentBeanList.size() :: " + messageContentBeanList.size());
                                        callback.onSuccess(messageContentBeanList);
                                    } else {
                                        NSMeapLogger.e("dataBean is null.");
                                    }
                                } else {
                                    NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: " + msg.obj);
                                }
                            } else {
                                NSMeapLogger.e("msg.obj is null.");
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    case MessageRequest.MSG_TAKE_MESSAGE_FAILURE:
                        // As with the latest-message fetch, failure passes the raw Message through
                        // unchanged.
                        callback.onFailure(msg);
                        break;
                }
                return false;
            }
        }), topic, module);
    }
    /**
     * The Object given to onSuccess depends on the call: a List<MessageItem> from
     * takeLastestMessage, a MessageContentBean from takeOneMessage and a List<MessageContentBean>
     * from takeMessage. onFailure is called only from takeLastestMessage and takeMessage.
     */
    public interface Callback{
        void onSuccess(Object object);
        void onFailure(Message msg);
    }


}
