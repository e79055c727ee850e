package com.alritro.meap.core.net;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.alritro.meap.core.NSMeapSdk;

/**
 * 推送提醒的通知栏消息，点开后启动应用并带上消息内容
 */
public class NSMeapNotication {

	private static final int NOTIFICATION_ID = 0x4d45;

	private static final String CHANNEL_ID = "meap_push";

	public void sendNotication(Context context, String title, String content) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent == null) {
			intent = new Intent();
		}
		intent.putExtra(NSMeapSdk.MEAP_PN_RECEIVER_MESSAGE_KEY, content);
		intent.putExtra(NSMeapSdk.MEAP_PN_RECEIVER_MESSAGE_TIELE, title);
		PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "推送消息",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		Notification notification = builder
				.setContentTitle(title)
				.setContentText(content)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentIntent(pending)
				.setAutoCancel(true)
				.build();
		manager.notify(NOTIFICATION_ID, notification);
	}
}
