package com.alritro.meap.portals.server.sdk.NSMMessage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 以 Activity 结果答复启动门户的第三方应用
 */
public final class NSMMessageActivity {

	private NSMMessageActivity() {
	}

	public static void returnResult(Activity activity, Intent intent, String packageName, Bundle bundle) {
		// Starts from the caller's intent, so its action and extras come back with the result.
		Intent result = new Intent(intent);
		result.putExtra(NSMMessage.KEY_FROM_PACKAGE, activity.getPackageName());
		result.putExtras(bundle);
		// The caller only receives this if it started the activity for a result. setResult does
		// not finish the activity.
		activity.setResult(Activity.RESULT_OK, result);
	}
}
