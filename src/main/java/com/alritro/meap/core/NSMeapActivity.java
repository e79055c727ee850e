package com.alritro.meap.core;

import android.support.v4.app.FragmentActivity;

import com.alritro.meap.core.message.PortMessage;

/**
 * 使用 MEAP SDK 的界面的基类
 */
public class NSMeapActivity extends FragmentActivity {

	/**
	 * 收到 {@link com.alritro.meap.core.message.NSMeapMessageManager} 分发的消息
	 *
	 * @return 是否已处理
	 */
	public boolean receiveMessage(PortMessage message) {
		// Declines every message by default; subclasses return true for messages they handle.
		return false;
	}
}
