package com.alritro.nest.utils;

import android.content.Context;

import com.baidu.location.LocationClient;

/**
 * 定位: one location client for the app.
 */
public class LocationUtil {

    private static LocationClient mLocationClient;

    /**
     * The client is created once, on the first call, from the application context. Later callers
     * get that same client whatever context they pass.
     */
    public static synchronized LocationClient getIntance(Context context) {
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(context.getApplicationContext());
        }
        return mLocationClient;
    }
}
