package com.torlazo.hpe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.Logger2;

/**
 * Storage mount changes: the statistics database lives on external storage, so they are logged.
 */
public class HpnsMediaStateReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Only logs. A null intent logs its action as null.
		Logger2.info("HpnsMediaStateReceiver", "media state: " + (intent == null ? null : intent.getAction()));
	}
}
