package com.alritro.nest.message;

import android.content.Context;
import android.content.Intent;

import com.alritro.UcManager;
import com.alritro.nest.NSIMService;
import com.alritro.nest.market.utils.FileSafeDelete;

import java.io.File;

/**
 * Remote command 70006: clears the signed-in user's local data (caches, databases and the user's
 * own folder) and tells MainActivity, which sends the user back to login.
 */
public class MessageCommandClearData {
	public static final String ACTION = "com_alritro_nest_message_MessageCommand_clear_data";

	protected void executeCommand(Context context, String id) {
		String ownPath = UcManager.getInstance(context).getOwnPath();
		NSIMService.getInstance(context).clearCache(true);
		FileSafeDelete.deleteFile(new File(ownPath));
		context.sendBroadcast(new Intent(ACTION));
	}
}
