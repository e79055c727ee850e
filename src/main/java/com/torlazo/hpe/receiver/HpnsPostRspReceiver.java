package com.torlazo.hpe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.Logger2;
import unnamed.StatisticsReporter;

/**
 * The statistics upload's answer: once the collector took the daily report, the counted messages
 * are cleared.
 */
public class HpnsPostRspReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing intent or extra counts as failure, so the counts stay for the next report.
		boolean success = intent != null && intent.getBooleanExtra("success", false);
		Logger2.info("HpnsPostRspReceiver", "statistics post success=" + success);
		if (success) {
			StatisticsReporter.deleteStatistics(context);
		}
	}
}
