package com.alritro.nest.light.jsmethodplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * 电池状态: kept up to date from the battery broadcasts its host registers it for.
 */
public class BatteryStatus extends BroadcastReceiver {

    /**
     * -1 until the first battery broadcast arrives.
     */
    private int level = -1;
    private boolean plugged;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            int raw = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // Gives a percent: raw 45 on a scale of 50 gives 90. A missing level or a scale of
            // zero or less gives -1.
            level = raw < 0 || scale <= 0 ? -1 : raw * 100 / scale;
            plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
        }
    }

    public int getLevel() {
        return level;
    }

    public boolean isPlugged() {
        return plugged;
    }
}
