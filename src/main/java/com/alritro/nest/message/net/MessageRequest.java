package com.alritro.nest.message.net;

import android.content.Context;
import android.os.Handler;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.nest.market.net.BasePortalHttpRequest;
import com.alritro.nest.market.net.NetRequestAsyncTask;

/**
 * Message box requests (IMixMessageBoxerApi): the latest messages, one message by id, and a
 * module's messages. The reply goes to the handler as an NSMeapHttpResponse (success) or the
 * exception (failure).
 */
public class MessageRequest extends BasePortalHttpRequest {
	private static final long serialVersionUID = 1L;

	/**
	 * These values arrive as the handler message's what. Every request has its own success and
	 * failure pair, so one handler can tell all three replies apart.
	 */
	public static final int MSG_TAKE_LASTEST_MESSAGE_SUCCESS = 1;
	public static final int MSG_TAKE_LASTEST_MESSAGE_FAILURE = 2;
	public static final int MSG_TAKE_ONE_MESSAGE_SUCCESS = 3;
	public static final int MSG_TAKE_ONE_MESSAGE_FAILURE = 4;
	public static final int MSG_TAKE_MESSAGE_SUCCESS = 5;
	public static final int MSG_TAKE_MESSAGE_FAILURE = 6;

	private MessageRequest(Context context, String method) {
		super(context);
		// The head carries the device id and the interface name. The method chooses which of the
		// three calls the server runs.
		getHead().setDeviceId(AppUtil.getDeviceId(context))
				.setInteface(ConstantMessage.INTERFACE_NAME_MESSAGE).setMethod(method);
	}

	/**
	 * 获取最新消息
	 */
	public static void takeLastestMessage(Context context, Handler handler) {
		MessageRequest request = new MessageRequest(context,
				ConstantMessage.Method.METHOD_TAKE_LASTEST_MESSAGE);
		// The request is asynchronous, so this returns before the reply reaches the handler.
		NetRequestAsyncTask.get(context, request, handler, MSG_TAKE_LASTEST_MESSAGE_SUCCESS,
				MSG_TAKE_LASTEST_MESSAGE_FAILURE);
	}

	/**
	 * 根据消息ID获取单条消息
	 */
	public static void takeOneMessage(Context context, Handler handler, String messageId) {
		MessageRequest request = new MessageRequest(context,
				ConstantMessage.Method.METHOD_TAKE_ONE_MESSAGE);
		// The "messageId" key is written literally here, unlike the ConstantMessage keys used by
		// takeMessage.
		request.getBody().putParameter("messageId", messageId);
		NetRequestAsyncTask.get(context, request, handler, MSG_TAKE_ONE_MESSAGE_SUCCESS,
				MSG_TAKE_ONE_MESSAGE_FAILURE);
	}

	/**
	 * 根据topic和module获取消息
	 */
	public static void takeMessage(Context context, Handler handler, String topic, String module) {
		MessageRequest request = new MessageRequest(context,
				ConstantMessage.Method.METHOD_TAKE_MESSAGE);
		// Sends both topic and module. They are the same pair that forms a portal MessageItem's
		// id.
		request.getBody().putParameter(ConstantMessage.ExtraKey.KEY_MESSAGE_TOPIC, topic)
				.putParameter(ConstantMessage.ExtraKey.KEY_MESSAGE_MODULE, module);
		NetRequestAsyncTask.get(context, request, handler, MSG_TAKE_MESSAGE_SUCCESS, MSG_TAKE_MESSAGE_FAILURE);
	}
}
