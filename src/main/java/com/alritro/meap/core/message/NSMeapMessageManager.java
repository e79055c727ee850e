package com.alritro.meap.core.message;

import android.content.Context;

import com.alritro.meap.core.NSMeapActivity;

/**
 * 消息分发：记住当前登录用户和前台界面，把 {@link PortMessage} 交给前台界面
 */
public final class NSMeapMessageManager {

	private static NSMeapMessageManager instance;

	private String userId;
	private NSMeapActivity receiver;

	private NSMeapMessageManager() {
	}

	/** 取实例；context 为 NSMeapActivity 时它成为接收消息的界面 */
	public static synchronized NSMeapMessageManager getIntance(Context context) {
		if (instance == null) {
			instance = new NSMeapMessageManager();
		}
		// Each call with an NSMeapActivity replaces the receiver, so the last activity to ask gets
		// the messages.
		if (context instanceof NSMeapActivity) {
			instance.receiver = (NSMeapActivity) context;
		}
		return instance;
	}

	/** 注销时清空（用户和接收界面） */
	public static synchronized void set() {
		// Dropping the instance clears the user and the receiver together. The next getIntance
		// builds an empty one.
		instance = null;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}

	/** 交给前台界面，没有界面或界面不处理时返回 false */
	public boolean sendMessage(PortMessage message) {
		// Read once into a local, so the finishing check and the delivery use the same activity.
		NSMeapActivity target = receiver;
		return target != null && !target.isFinishing() && target.receiveMessage(message);
	}
}
