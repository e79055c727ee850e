package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.torlazo.hpe.util.HpnsTimer;

/**
 * Cancels a HpnsTimer alarm by its name.
 */
public final class AlarmUtil {
    private AlarmUtil() {
    }

    public static void cancel(Context context, String timerName) {
        if (context == null) {
            return;
        }
        // The index in timerNames is the request code setTimer used. An unknown name gives -1.
        int id = java.util.Arrays.asList(HpnsTimer.timerNames).indexOf(timerName);
        // The intent must match setTimer's, package included, or the alarm is not found.
        // FLAG_NO_CREATE returns null instead of making a new PendingIntent.
        PendingIntent operation = PendingIntent.getBroadcast(context, id,
                new Intent(timerName).setPackage(context.getPackageName()),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_NO_CREATE);
        if (operation != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(operation);
        }
    }
}
