package com.alritro.meap.portals.server.sdk.NSMMessage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 门户发给第三方应用的消息：广播给该应用（包名），带上 Bundle
 */
public final class NSMMessage {

	public static final String ACTION = "com.alritro.meap.portals.MESSAGE";
	public static final String KEY_FROM_PACKAGE = "_mmessage_fromPackage";

	private NSMMessage() {
	}

	public static void send(Context context, String packageName, Bundle bundle) {
		Intent intent = new Intent(ACTION);
		// Only receivers in packageName get this broadcast.
		intent.setPackage(packageName);
		intent.putExtra(KEY_FROM_PACKAGE, context.getPackageName());
		// Added after the sender package, so a bundle entry under KEY_FROM_PACKAGE replaces it.
		intent.putExtras(bundle);
		context.sendBroadcast(intent);
	}
}
