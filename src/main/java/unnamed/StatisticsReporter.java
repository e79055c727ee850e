/*
 * Builds a daily statistics report and a network error report and posts each one as form fields on
 * its own StatisticsPostThread. Per-app message counts come from StatisticsDatabase, which is only
 * read or cleared while external storage is mounted. Registration ids, HID and engine versions
 * come from Service.engineAdapter when it exists, and device fields come from PhoneUtil and Build.
 * netChangeTime is shared static state that the daily report sends and deleteStatistics sets back
 * to zero.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;

import com.torlazo.hpe.SDK;
import com.torlazo.hpe.Service;
import com.torlazo.hpe.util.HpnsTimer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class StatisticsReporter {
    /**
     * Only ever set to zero, here and in resetCounter; nothing in this class increments it.
     */
    private static int counter;
    /**
     * Public and set to 1 in the static block; this class never reads it.
     */
    public static int retryLimit;
    /**
     * Public so other code can change it; this class only reads it in postStatisticInfo and zeroes
     * it in deleteStatistics.
     */
    public static int netChangeTime;

    static {
        new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
        counter = 0;
        retryLimit = 1;
        netChangeTime = 0;
    }

    /**
     * Each call starts a fresh StatisticsThread; nothing here stops a second one from running
     * alongside the first.
     */
    public static void startStatisticsThread() {
        new StatisticsThread().start();
    }

    public static void deleteStatistics( Context context ) {
        // Zeroed even when storage is unmounted and the database is left alone, so the network
        // change count restarts on every delete.
        netChangeTime = 0;
        if ( isExternalStorageMounted() ) {
            try {
                StatisticsDatabase.getInstance( context ).clear();
            } catch( Exception exception ) {
                Logger2.logError( "HpnsStatisticsInfo", "hpnsStaticsInfoDelete | catch db error" );
            }
        }
    }

    /**
     * Builds one appId_regId_count; entry per database row, for example rows (3, 5) and (7, 2)
     * with registration ids a and b give 3_a_5;7_b_2;. Returns an empty string when storage is
     * unmounted or the cursor is null or empty; an exception part way keeps the entries already
     * appended.
     */
    private static String queryMsgCount( Context context ) {
        String res = "";
        String regIdStr = "";
        if ( isExternalStorageMounted() ) {
            try {
                Cursor cursor = StatisticsDatabase.getInstance( context ).query();
                if ( cursor != null ) {
                    if ( cursor.moveToFirst() ) {
                        String appId = cursor.getString( cursor.getColumnIndex( "_appId" ) );
                        int msgCount = cursor.getInt( cursor.getColumnIndex( "msgCount" ) );
                        Logger2.logInfo( "HpnsStatisticsInfo", "hpnsMsgCountQueueall appId: " + appId + " count:" + msgCount );
                        if ( Service.engineAdapter != null ) {
                            // appId must parse as an int, otherwise the rest of the query ends in
                            // the catch below; with no adapter regIdStr stays empty.
                            regIdStr = Service.engineAdapter.nmsQueryRegIdViaAppId( Integer.parseInt( appId ) );
                        }
                        res = appId + "_" + regIdStr + "_" + msgCount + ";";
                    }
                    // moveToFirst has already consumed the first row, so this loop carries on from
                    // the second.
                    while ( cursor.moveToNext() ) {
                        String appId = cursor.getString( cursor.getColumnIndex( "_appId" ) );
                        int msgCount = cursor.getInt( cursor.getColumnIndex( "msgCount" ) );
                        Logger2.logInfo( "HpnsStatisticsInfo", "hpnsMsgCountQueueall while appId: " + appId + " count:" + msgCount );
                        if ( Service.engineAdapter != null ) {
                            regIdStr = Service.engineAdapter.nmsQueryRegIdViaAppId( Integer.parseInt( appId ) );
                        }
                        res = res + appId + "_" + regIdStr + "_" + msgCount + ";";
                    }
                    cursor.close();
                }
            } catch( Exception e ) {
                Logger2.logError( "HpnsStatisticsInfo", "hpnsMsgCountQueueall | catch queue db error" );
            }
        }
        return res;
    }

    public static void setPostStatisticsTimer() {
        // 86400 seconds is one day; setTimer returning 0 means success, and any other value is
        // logged as an error status.
        int statisticsTimer = HpnsTimer.setTimer( 12, 86400 );
        if ( statisticsTimer == 0 ) {
            Logger2.logInfo( "HpnsStatisticsInfo", "setPostStatisticsTimer | set timer succeful setPostStatisticsTimer = 86400s" );
        } else {
            Logger2.logError( "HpnsStatisticsInfo", "setPostStatisticsTimer | setTimer status: " + statisticsTimer );
        }
    }

    /**
     * Only logs when Service has no context; otherwise it fills dailyInfo, publicInfo and
     * msgCountInfo JSON objects and posts them on a new StatisticsPostThread, so the network call
     * never blocks the caller.
     */
    public static void postStatisticInfo() {
        String hid = "00000000";
        int majorVersion = 0;
        int minorVersion = 0;
        Context context = Service.getContext();
        if ( context == null ) {
            Logger2.logInfo( "HpnsStatisticsInfo", "service context is null" );
        } else {
            // This copy only feeds the log line; the JSON below reads the field again.
            int changeTime = StatisticsReporter.netChangeTime;
            String firstRegTime = PhoneUtil.getFirstRegTime( context );
            String packageName = Service.getContext().getPackageName();
            String imsi = PhoneUtil.getImsi( context );
            String imei = PhoneUtil.getImei( context );
            String model = "android" + Build.VERSION.RELEASE;
            String count = queryMsgCount( context );
            // Without an engine adapter the report still goes out, with HID 00000000 and both
            // versions 0.
            if ( Service.engineAdapter != null ) {
                hid = Service.engineAdapter.nmsGetHID();
                majorVersion = Service.engineAdapter.nmsGetMajorVersion();
                minorVersion = Service.engineAdapter.nmsGetMinorVersion();
            }
            Logger2.logInfo( "HpnsStatisticsInfo", "PN statistics | get netwokChangeTimer:" + changeTime + " FirstRegPnTime:" + firstRegTime
                                                             + " MasterPackageName:" + packageName + " imsi:" + imsi + " IMEI:" + imei + " OS:" + model + " sdkVer:8"
                                                             + " HID:" + hid + " MajorVersion:" + majorVersion + " MinorVersion:" + minorVersion + " msgCount:" + count );
            JSONObject daily = new JSONObject();
            JSONObject publicInfo = new JSONObject();
            JSONObject msgCountInfo = new JSONObject();
            try {
                daily.put( "NetChangeTime", StatisticsReporter.netChangeTime );
                daily.put( "FirstRegTime", firstRegTime );
                daily.put( "MasterPkgName", packageName );
                publicInfo.put( "imsi", imsi );
                publicInfo.put( "IMEI", imei );
                publicInfo.put( "OS", model );
                publicInfo.put( "SDKVersion", SDK.mCurrentVersion );
                publicInfo.put( "HID", hid );
                publicInfo.put( "MajorVersion", majorVersion );
                publicInfo.put( "MinorVersion", minorVersion );
                msgCountInfo.put( "msgCount", count );
                // The capacity of 2 is only an initial size; the list grows to hold all three
                // fields.
                List<NameValuePair> params = new ArrayList<NameValuePair>( 2 );
                params.add( new BasicNameValuePair( "dailyInfo", daily.toString() ) );
                params.add( new BasicNameValuePair( "publicInfo", publicInfo.toString() ) );
                params.add( new BasicNameValuePair( "msgCountInfo", msgCountInfo.toString() ) );
                Logger2.logInfo( "HpnsStatisticsInfo", "post statisticInfo:" + params.toString() + " to url:http://collector.example/collection/index.php" );
                new StatisticsPostThread( context, "http://collector.example/collection/index.php", params ).start();
            } catch( JSONException e ) {
                Logger2.logError( "HpnsStatisticsInfo", "build statistic json error when post info:" + e.getMessage() );
            }
        }
    }

    /**
     * Empty, so the failure paths in DnsResolveTask that call it send no report.
     */
    public static void reserved() {
    }

    /**
     * Sends publicInfo plus a netErrorType object whose errorType is always 0, with the same HID
     * and version defaults when no engine adapter exists; there is no daily or message count data.
     */
    public static void postNetErrorInfo() {
        String hid = "00000000";
        int majorVersion = 0;
        int minorVersion = 0;
        Context context = Service.getContext();
        String imsi = PhoneUtil.getImsi( context );
        String imei = PhoneUtil.getImei( context );
        String model = "android" + Build.VERSION.RELEASE;
        if ( Service.engineAdapter != null ) {
            hid = Service.engineAdapter.nmsGetHID();
            majorVersion = Service.engineAdapter.nmsGetMajorVersion();
            minorVersion = Service.engineAdapter.nmsGetMinorVersion();
        }

        JSONObject publicInfo = new JSONObject();
        JSONObject netErrorTypeInfo = new JSONObject();
        try {
            netErrorTypeInfo.put( "errorType", 0 );
            publicInfo.put( "imsi", imsi );
            publicInfo.put( "IMEI", imei );
            publicInfo.put( "OS", model );
            publicInfo.put( "SDKVersion", SDK.mCurrentVersion );
            publicInfo.put( "HID", hid );
            publicInfo.put( "MajorVersion", majorVersion );
            publicInfo.put( "MinorVersion", minorVersion );
            List<NameValuePair> params = new ArrayList<NameValuePair>( 2 );
            params.add( new BasicNameValuePair( "publicInfo", publicInfo.toString() ) );
            params.add( new BasicNameValuePair( "netErrorType", netErrorTypeInfo.toString() ) );
            Logger2.logInfo( "HpnsStatisticsInfo", "post NetErrorType:" + params.toString() + " to url:http://collector.example/collection/net_error.php" );
            // The post runs on its own thread, so the caller gets no result or failure from it.
            new StatisticsPostThread( context, "http://collector.example/collection/net_error.php", params ).start();
        } catch( JSONException e ) {
            Logger2.logError( "HpnsStatisticsInfo", "Statistics netError info json error when post info:" + e.getMessage() );
        }
    }

    public static void resetCounter() {
        counter = 0;
    }

    /**
     * Compares against the literal that Environment.MEDIA_MOUNTED holds, so read-only, removed or
     * unmounted storage all count as not mounted.
     */
    private static boolean isExternalStorageMounted() {
        return "mounted".equals( Environment.getExternalStorageState() );
    }
}
