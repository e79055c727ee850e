package com.talvelio.api.lling.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class BroadcastUtil {

	/**广播动作前缀为应用包名*/
	public static String getActionPrefix(Context context) {
		return context.getPackageName();
	}

	public static void sendBroadcast(Context context, String action, Bundle extras) {
		Intent intent = new Intent(action);
		// Limiting delivery to this package keeps the broadcast inside the app.
		intent.setPackage(context.getPackageName());
		if (extras != null) {
			intent.putExtras(extras);
		}
		context.sendBroadcast(intent);
	}
}
