package com.torlazo.hpe.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.torlazo.hpe.Service;

import unnamed.AlarmUtil;
import unnamed.Logger2;
import unnamed.PhoneUtil;
import unnamed.StatisticsReporter;

/**
 * Receives alarm intents whose action is "NQHPNS." followed by a timer index, and passes them on
 * by that index.
 */
public final class HpnsTimer$AlarmRecevier extends BroadcastReceiver 
{
	private HpnsTimer$AlarmRecevier()
	{
	}

	// lets HpnsTimer create the receiver despite the private constructor
	HpnsTimer$AlarmRecevier(byte b)
	{
		this();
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
