package com.baidu.location;

import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the Baidu location SDK's location (the SDK is not served): one fix taken from
 * Android's own {@link Location}, its coordinates as the device gives them.
 */
public class BDLocation {
    private final String time;
    private final double latitude;
    private final double longitude;
    private final float radius;

    BDLocation(Location location) {
        time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(location.getTime()));
        // Device coordinates are passed on unconverted, unlike Baidu's SDK, which converts them to
        // the option's coordinate type.
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        radius = location.getAccuracy();
    }

    public String getTime() {
        return time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }
}
