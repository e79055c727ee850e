package com.torlazo.hpe.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.torlazo.hpe.Service;

import unnamed.Logger2;

/**
 * Alarm timers "NQHPNS.<n>": 0 to 10 for the engine, 12 for the daily statistics.
 */
public final class HpnsTimer {
	/**
	 * Both arrays hold 13 entries for ids 0 to 12, and timerNames[i] is "NQHPNS." + i.
	 */
	public static final String[] timerNames = new String[13];
	public static final Timer[] timers = new Timer[13];
	public static HpnsTimer$AlarmRecevier sTimerReceiver = null;

	static {
		for (int i = 0; i < timers.length; i++) {
			timerNames[i] = "NQHPNS." + i;
			timers[i] = new Timer();
		}
	}

	public static final class Timer {
		/**
		 * Set by setTimer and not cleared in this class.
		 */
		public boolean pending = false;
	}

	private HpnsTimer() {
	}

	/** Sets timer id to fire after seconds; 0 on success, -1 without a service context. */
	public static synchronized int setTimer(int id, int seconds) {
		Context context = Service.getContext();
		if (context == null || id < 0 || id >= timers.length) {
			Logger2.error("HpnsTimer", "setTimer | no context or bad id " + id);
			return -1;
		}
		// One receiver is registered for all 13 actions, when the first timer is set.
		if (sTimerReceiver == null) {
			sTimerReceiver = new HpnsTimer$AlarmRecevier((byte) 0);
			IntentFilter filter = new IntentFilter();
			for (String name : timerNames) {
				filter.addAction(name);
			}
			// Not exported, so only this app's own alarm broadcasts reach it.
			context.registerReceiver(sTimerReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		timers[id].pending = true;
		// The id is the request code, so each timer has its own PendingIntent, and setting the
		// same timer again replaces its alarm. For example, 60 s fires at elapsedRealtime + 60000
		// ms, counting sleep time and waking the device.
		PendingIntent operation = PendingIntent.getBroadcast(context, id,
				new Intent(timerNames[id]).setPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + seconds * 1000L, operation);
		return 0;
	}
}
