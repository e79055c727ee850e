package com.alritro.nest.message.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.market.net.BasePortalHttpRequest;
import com.alritro.util.HttpResponseHandler;

import org.apache.http.Header;

/**
 * Message box requests (IMixMessageBoxerApi): the latest messages, one message by id, and a
 * module's messages. The reply goes to the handler as an NSMeapHttpResponse (success) or the
 * exception (failure).
 */
public class MessageRequest extends BasePortalHttpRequest {
	private static final long serialVersionUID = 1L;

	public static final int MSG_TAKE_LASTEST_MESSAGE_SUCCESS = 1;
	public static final int MSG_TAKE_LASTEST_MESSAGE_FAILURE = 2;
	public static final int MSG_TAKE_ONE_MESSAGE_SUCCESS = 3;
	public static final int MSG_TAKE_ONE_MESSAGE_FAILURE = 4;
	public static final int MSG_TAKE_MESSAGE_SUCCESS = 5;
	public static final int MSG_TAKE_MESSAGE_FAILURE = 6;

	private MessageRequest(Context context, String method) {
		super(context);
		getHead().setDeviceId(AppUtil.getDeviceId(context))
				.setInteface(ConstantMessage.INTERFACE_NAME_MESSAGE).setMethod(method);
	}

	/**
	 * 获取最新消息
	 */
	public static void takeLastestMessage(Context context, Handler handler) {
		MessageRequest request = new MessageRequest(context,
				ConstantMessage.Method.METHOD_TAKE_LASTEST_MESSAGE);
		send(context, handler, request, MSG_TAKE_LASTEST_MESSAGE_SUCCESS,
				MSG_TAKE_LASTEST_MESSAGE_FAILURE);
	}

	/**
	 * 根据消息ID获取单条消息
	 */
	public static void takeOneMessage(Context context, Handler handler, String messageId) {
		MessageRequest request = new MessageRequest(context,
				ConstantMessage.Method.METHOD_TAKE_ONE_MESSAGE);
		request.getBody().putParameter("messageId", messageId);
		send(context, handler, request, MSG_TAKE_ONE_MESSAGE_SUCCESS,
				MSG_TAKE_ONE_MESSAGE_FAILURE);
	}

	/**
	 * 根据topic和module获取消息
	 */
	public static void takeMessage(Context context, Handler handler, String topic, String module) {
		MessageRequest request = new MessageRequest(context,
				ConstantMessage.Method.METHOD_TAKE_MESSAGE);
		request.getBody().putParameter(ConstantMessage.ExtraKey.KEY_MESSAGE_TOPIC, topic)
				.putParameter(ConstantMessage.ExtraKey.KEY_MESSAGE_MODULE, module);
		send(context, handler, request, MSG_TAKE_MESSAGE_SUCCESS, MSG_TAKE_MESSAGE_FAILURE);
	}

	private static void send(Context context, final Handler handler, MessageRequest request,
			final int success, final int failure) {
		try {
			NSMeapHttpClient client = new NSMeapHttpClient(context);
			HttpResponseHandler responseHandler = new HttpResponseHandler(request, context) {
				@Override
				protected void onSuccess(int responseKind, Header[] headers, Object result) {
					super.onSuccess(responseKind, headers, result);
					Message message = handler.obtainMessage();
					message.what = success;
					message.obj = result;
					handler.sendMessage(message);
				}

				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					NSMeapLogger.d("error :: " + error + "\n" + "content :: " + content);
					Message message = handler.obtainMessage();
					message.what = failure;
					message.obj = error;
					handler.sendMessage(message);
				}
			};
			client.get(request, responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
