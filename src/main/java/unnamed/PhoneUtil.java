package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;

/**
 * Push SDK helpers: this app's push app id and account (manifest meta-data HPNS_APPID and
 * HPNS_ACCOUNTID), the app id to package table, the master package, the network state and
 * phone ids.
 */
public final class PhoneUtil {
    private static final String PREFS = "hpns_sdk";
    /**
     * Written by refreshNetworkState from any thread, so it is volatile.
     */
    private static volatile boolean networkConnected = false;

    private PhoneUtil() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static Bundle metaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Missing meta-data gives an empty bundle, so the getters return their defaults
            // instead of failing.
            return info.metaData == null ? new Bundle() : info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    public static int getAppId(Context context) {
        // 0 when HPNS_APPID is absent or not an int.
        return metaData(context).getInt("HPNS_APPID", 0);
    }

    public static String getAccountId(Context context) {
        // Null when HPNS_ACCOUNTID is absent. A numeric manifest value is stored as an int, so it
        // also gives null.
        return metaData(context).getString("HPNS_ACCOUNTID");
    }

    public static void saveAppPackage(Context context, int appId, String packageName) {
        // One key per app id, for example "app_12". A later save for the same id overwrites it.
        prefs(context).edit().putString("app_" + appId, packageName).apply();
    }

    public static String getPackageNameByAppId(Context context, int appId) {
        return prefs(context).getString("app_" + appId, null);
    }

    public static void saveMasterPackage(Context context, String packageName) {
        prefs(context).edit().putString("master", packageName).apply();
    }

    /** Logs the package whose service is the master for this phone. */
    public static void checkMaster(Context context) {
        // Without a saved master, this package is logged as the master.
        Logger2.info("PhoneUtil", "checkMaster | master=" + prefs(context).getString("master", context.getPackageName()));
    }

    /** Another package's service runs: it is the master. */
    public static void onServiceRunning(Context context) {
        Logger2.info("PhoneUtil", "onServiceRunning | service runs in another package, master=" + prefs(context).getString("master", null));
    }

    public static void saveFirstRegTime(Context context, String time) {
        // Only the first time is kept. Later registrations do not overwrite it.
        if (!prefs(context).contains("firstRegTime")) {
            prefs(context).edit().putString("firstRegTime", time).apply();
        }
    }

    public static String getFirstRegTime(Context context) {
        return prefs(context).getString("firstRegTime", "");
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static void refreshNetworkState(Context context) {
        networkConnected = isNetworkConnected(context);
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Only the active network counts, so with both Wi-Fi and mobile up, only one of these
        // checks is true.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isGprsConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static String getImsi(Context context) {
        try {
            // Empty text when the id is unavailable or the permission is denied. SecurityException
            // is a RuntimeException.
            String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
            return id == null ? "" : id;
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getImei(Context context) {
        try {
            String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return id == null ? "" : id;
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** Dotted IPv4 to a number (a.b.c.d = a<<24 | ...); 0 when it is none. */
    public static long ipToLong(String ip) {
        String[] parts = ip == null ? new String[0] : ip.split("\\.");
        if (parts.length != 4) {
            return 0;
        }
        long value = 0;
        for (String part : parts) {
            int n = parseInt(part);
            // A non-numeric part gives -1 from parseInt and fails this range check.
            if (n < 0 || n > 255) {
                return 0;
            }
            value = (value << 8) | n;
        }
        return value;
    }

    /** -1 when the text is no number. */
    public static int parseInt(String text) {
        try {
            // trim allows spaces around the number. Null text throws NullPointerException, which
            // is caught and gives -1.
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
