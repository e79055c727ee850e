package com.alritro.meap.core.net.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.dmo.URL;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.net.NSMeapInterfacePushLoadSDK;
import com.torlazo.hpe.SDK;

/**
 * 和信推送（com.torlazo.hpe）的接入：收推送服务的注册结果和消息广播，转给 Handler；
 * startPushSDK 向推送服务注册本应用。
 */
public class NSMeapPNPushLoadSDK implements NSMeapInterfacePushLoadSDK {

	public static final String ACTION_REGISTRATION = "com.nq.hpns.android.intent.REGISTRATION";
	public static final String ACTION_REGIDCHANGED = "com.nq.hpns.android.intent.REGIDCHANGED";
	public static final String ACTION_RECEIVE = "com.nq.hpns.android.intent.RECEIVE";

	private static Handler handler;
	private static BroadcastReceiver receiver;
	private static Context registeredIn;

	@Override
	public void loadPushSDK(Context context, Handler handler) {
		NSMeapPNPushLoadSDK.handler = handler;
		if (receiver != null && registeredIn == context.getApplicationContext()) {
			return;
		}
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Handler target = NSMeapPNPushLoadSDK.handler;
				if (target == null) {
					return;
				}
				Message msg = target.obtainMessage();
				Bundle data = new Bundle();
				if (ACTION_RECEIVE.equals(intent.getAction())) {
					msg.what = MSG_MESSAGE;
					DataBean message = DataBean.get("message");
					String content = intent.getStringExtra("message");
					// the push service sends only the message: the title is the one it carries, else the app's name
					String title = content == null || content.trim().isEmpty() ? null : URL.valueOf(content).getParameter("title");
					message.putEndpoint("content", StringEndpoint.get(content));
					message.putEndpoint("title", StringEndpoint.get(title != null ? Uri.decode(title)
							: context.getApplicationInfo().loadLabel(context.getPackageManager()).toString()));
					data.putSerializable("message", message);
				} else {
					msg.what = MSG_REGISTRATION;
					data.putInt("code", intent.getIntExtra("code", -1));
					data.putString("registration_id", intent.getStringExtra("registration_id"));
				}
				msg.setData(data);
				target.sendMessage(msg);
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_REGISTRATION);
		filter.addAction(ACTION_REGIDCHANGED);
		filter.addAction(ACTION_RECEIVE);
		registeredIn = context.getApplicationContext();
		// only the push service, which holds the app's signature permission <package>.permission.MESSAGE, may send these
		registeredIn.registerReceiver(receiver, filter, registeredIn.getPackageName() + ".permission.MESSAGE", null, Context.RECEIVER_EXPORTED);
	}

	@Override
	public void startPushSDK(Context context) {
		SDK.onRegister(context);
	}

	@Override
	public void regestPNHandler(Handler handler) {
		NSMeapPNPushLoadSDK.handler = handler;
	}

	@Override
	public boolean isHandlerRest() {
		return handler != null;
	}
}
