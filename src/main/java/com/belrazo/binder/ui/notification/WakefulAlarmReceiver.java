package com.belrazo.binder.ui.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Keeps the notification service running: an inexact repeating alarm starts it again if the
 * system has stopped it.
 */
public class WakefulAlarmReceiver extends BroadcastReceiver {
    private static final long INTERVAL = AlarmManager.INTERVAL_FIFTEEN_MINUTES;

    public static void setWakefulAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Same request code and intent on every call, so setting it again replaces the earlier
        // alarm rather than adding one.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0,
                new Intent(context, WakefulAlarmReceiver.class), PendingIntent.FLAG_IMMUTABLE);
        // ELAPSED_REALTIME_WAKEUP fires even while the device sleeps; the first run comes one
        // interval (15 minutes) from now.
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + INTERVAL, INTERVAL, pi);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // If the service is already running, this only calls its onStartCommand again.
        context.startService(new Intent(context, MXRemoteNotificationService.class));
    }
}
