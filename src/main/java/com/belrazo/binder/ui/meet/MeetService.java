/*
 * A started, unbound service that marks a meeting as in progress. On creation it registers with
 * the event bus, posts ACTION_MEET_STARTED and goes foreground with a notification. Tapping that
 * notification opens the meet activity with EXTRA_FOREGROUND_NOTIFICATION set. An ACTION_END_MEET
 * start command stops the service, and destruction posts ACTION_MEET_ENDED and then unregisters.
 * Any other action, including ACTION_START_MEET, only ensures the service exists.
 */
package com.belrazo.binder.ui.meet;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXResources;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MeetService extends Service {

    public static final String ACTION_START_MEET         = "belrazo.intent.action.START_MEET";
    public static final String ACTION_END_MEET           = "belrazo.intent.action.END_MEET";
    public static final String EXTRA_FOREGROUND_NOTIFICATION = "meet_foreground_notification";

    private static Logger logger = LoggerFactory.getLogger(MeetService.class);

    private Resources resources;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means binding yields no interface, so the service is driven only through
        // startService.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        logger.debug("onCreate()");
        BusProvider.getInstance().register(this);

        // ACTION_MEET_STARTED is posted on creation and ACTION_MEET_ENDED on destruction, so
        // subscribers can track the service lifetime.
        ActionEvent event = new ActionEvent(ActionEvent.ACTION_MEET_STARTED);
        BusProvider.getInstance().post(event);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.mx_notification_small_icon);
        // getResources here is the override at the bottom of the class, so colours are read
        // through MXResources.
        builder.setColor(getResources().getColor(R.color.notification_bg));
        builder.setContentTitle(getString(R.string.mx_notification_title));
        builder.setContentText(getString(R.string.Meet_In_Progress));

        Intent notificationIntent = new Intent(this, Navigator.getActivity(Navigator.LIVE_MEET_ACTIVITY));
        notificationIntent.putExtra(EXTRA_FOREGROUND_NOTIFICATION, true);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and refreshes
        // its extras instead of making another.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();

        // The same fixed id is used on every creation, so a restarted service replaces its
        // notification rather than adding a second one.
        startForeground(-1001, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // Calling equals on the constant also copes with an intent that has no action.
            if (ACTION_END_MEET.equals(action)) {
                // stopSelf ignores startId, so the service stops even if other start commands are
                // pending, and onDestroy then posts the ended event.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActionEvent event = new ActionEvent(ActionEvent.ACTION_MEET_ENDED);
        BusProvider.getInstance().post(event);
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public Resources getResources() {
        // Returns the resources field when it is set, otherwise a new MXResources wrapped around
        // the platform resources.
        return resources == null ? new MXResources(super.getResources()) : resources;
    }
}
