package com.alritro.meap.core.net;

import android.content.Context;
import android.os.Handler;

/**
 * 推送 SDK 的接入：注册结果（what 1301，data 中 code 和 registration_id）和推送消息
 * （what 2302，data 中 message 为 DataBean，content 为内容）交给 loadPushSDK 给出的 Handler
 */
public interface NSMeapInterfacePushLoadSDK {

	/**
	 * These are the what values of messages sent to the loadPushSDK Handler. The data keys are
	 * listed above.
	 */
	int MSG_REGISTRATION = 1301;
	int MSG_MESSAGE = 2302;

	void loadPushSDK(Context context, Handler handler);

	void startPushSDK(Context context);

	/** 换用新的 Handler 接收 */
	void regestPNHandler(Handler handler);

	/** 是否已有 Handler 在接收 */
	boolean isHandlerRest();
}
