package com.alritro.nest.message;

import android.content.Context;
import android.content.Intent;

/**
 * Remote command 70001: asks the open screens (MainActivity, BasicActivity, the home grid) to
 * reload their configurable info.
 */
public class MessageCommandUpdateConfig {
	public static final String ACTION = "com_alritro_nest_message_MessageCommand_update_config";

	protected void executeCommand(Context context, String id) {
		context.sendBroadcast(new Intent(ACTION));
	}
}
