package com.alritro.nest.message;

import android.content.Context;
import android.content.Intent;

import com.alritro.nest.NSIMService;

/**
 * Remote command 70007: locks this device out of the account: the session is ended and
 * MainActivity sends the user back to login.
 */
public class MessageCommandLockId {

	protected void executeCommand(Context context, String id) {
		NSIMService.getInstance(context).loginExit();
		context.sendBroadcast(new Intent(MessageCommandClearData.ACTION));
	}
}
