package com.torlazo.hpe.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.text.TextUtils;

import com.torlazo.hpe.Service;

import unnamed.AlarmUtil;
import unnamed.Logger2;
import unnamed.PhoneUtil;
import unnamed.StatisticsReporter;

/**
 * Alarm timers "NQHPNS.<n>": 0 to 10 for the engine, 12 for the daily statistics.
 */
public final class HpnsTimer {
	public static final String[] timerNames = new String[13];
	public static final Timer[] timers = new Timer[13];
	public static AlarmRecevier sTimerReceiver = null;

	static {
		for (int i = 0; i < timers.length; i++) {
			timerNames[i] = "NQHPNS." + i;
			timers[i] = new Timer();
		}
	}

	public static final class Timer {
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
		if (sTimerReceiver == null) {
			sTimerReceiver = new AlarmRecevier();
			IntentFilter filter = new IntentFilter();
			for (String name : timerNames) {
				filter.addAction(name);
			}
			context.registerReceiver(sTimerReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		timers[id].pending = true;
		PendingIntent operation = PendingIntent.getBroadcast(context, id,
				new Intent(timerNames[id]).setPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + seconds * 1000L, operation);
		return 0;
	}

	/**
	 * Receives alarm intents whose action is "NQHPNS." followed by a timer index, and passes them on
	 * by that index.
	 */
	public static final class AlarmRecevier extends BroadcastReceiver 
	{
		private AlarmRecevier()
		{
		}

		@Override
		public final void onReceive(Context context, Intent intent)
		{
			if(context == null || intent == null)
	        {
				Logger2.error("HpnsTimer", "onReceive | context/intent is/are null!");
	        }
	        else
	        {
	            String category = intent.getAction();
	            if(TextUtils.isEmpty(category))
	            {
	            	Logger2.error("HpnsTimer", "onReceive | category is empty!");
	            }
	            else if(!category.contains("NQHPNS."))
	            {
	            	Logger2.warn("HpnsTimer", "onReceive | category does not contain: NQHPNS.");
	            }
	            else
	            {
	            	Logger2.info("HpnsTimer", "timer expired, catetory: " + category);
	                // The action with the prefix removed must be the index, e.g. "NQHPNS.3" gives 3.
	                int num = PhoneUtil.parseInt(category.replace("NQHPNS.", ""));
	                // Indexes 0 to 10 go to the engine, 12 drives statistics, and 11 and every other
	                // value are rejected.
	                if (num >= 0 && num < 11) 
	                {
	                	Logger2.info("HpnsTimer", "timer " + HpnsTimer.timerNames[num] + " is expired");
	                    // The pending flag is cleared before the engine is told, so a second firing of
	                    // the same alarm is ignored.
	                    if(HpnsTimer.timers[num].pending)
	                    {
	                    	HpnsTimer.timers[num].pending = false;
	                    	Context ctx = Service.getContext();
	                    	AlarmUtil.cancel(ctx, HpnsTimer.timerNames[num]);
	                        // Assumes the service adapter exists whenever an engine timer fires.
	                        Service.engineAdapter.nmsSendTimerMsgToEngine(num);
	                    }
	                } 
	                else if (num == 12) 
	                {
	                	Logger2.info("HpnsTimer", "timer " + HpnsTimer.timerNames[num] + " is expired");
	                    // Unlike engine timers, this one acts even when it was not pending.
	                    HpnsTimer.timers[num].pending = false;
	                    StatisticsReporter.startStatisticsThread();
	                    StatisticsReporter.setPostStatisticsTimer();
	                } 
	                else 
	                {
	                	Logger2.error("HpnsTimer", "onReceive | error timerId: " + num);
	                }
	            }
	        }
		}
	}
}
