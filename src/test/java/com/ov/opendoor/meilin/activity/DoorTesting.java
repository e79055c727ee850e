package com.ov.opendoor.meilin.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.concurrent.Callable;

import com.alritro.park.Wait;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

/** Test helper: the property's side of the door server, a door in Wi-Fi range, waiting on the app. */
public final class DoorTesting {
    private DoorTesting() {
    }

    /**
     * Posts the pairs form-encoded to the host in the system property opendoor.api.host and parses
     * the reply as JSON. The pairs come as key, value, …, and an odd count throws
     * ArrayIndexOutOfBoundsException. For example, ("a", "1", "b", "x y") is sent as a=1&b=x+y.
     */
    public static JSONObject post(String... pairs) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(URLEncoder.encode(pairs[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("opendoor.api.host")).openConnection();
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // Reads in 4096-byte chunks until read() returns -1 at the end of the stream.
        for (int n; (n = in.read(b)) > 0; ) {
            buffer.write(b, 0, n);
        }
        return new JSONObject(buffer.toString("UTF-8"));
    }

    /** A key application for the public door of community p-1, approved by the property. */
    public static void issuePublicDoorKey() throws Exception {
        issueKeys("公共门");
    }

    /** A key application for the doors of a type in community p-1, approved by the property. */
    public static void issueKeys(String doorType) throws Exception {
        // An empty user id asks for a key that is not tied to any user.
        issueKeys("", doorType);
    }

    /** A key application of a user for the doors of a type in community p-1, approved by the property. */
    public static void issueKeys(String userId, String doorType) throws Exception {
        // Every submission needs a fresh token from get_save_token.
        String token = post("module", "sde", "action", "get_save_token").getJSONObject("return_data").getString("save_token");
        post("module", "sde", "action", "sdkey_submit", "user_id", userId, "subd[save_token]", token,
                "subd[community_id]", "p-1", "subd[door_type]", doorType);
        // Approves right after submitting, so the key is issued by the time this returns.
        post("module", "property_admin", "action", "approve");
    }

    /** The phone has its home network saved; the door's access point is in range, its DHCP gateway is this machine. */
    public static void doorInWifiRange(Context context, String ssid) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        android.net.wifi.WifiConfiguration home = new android.net.wifi.WifiConfiguration();
        // WifiConfiguration SSIDs are written in double quotes.
        home.SSID = "\"home\"";
        wifi.addNetwork(home);
        ScanResult scan = new ScanResult();
        scan.SSID = ssid;
        scan.BSSID = "02:00:00:00:00:01";
        shadowOf(wifi).setScanResults(Collections.singletonList(scan));
    }

    /**
     * Robolectric's connect() hands out gateway 127.0.0.1 in big-endian order; a phone's DhcpInfo
     * holds it little-endian, as WifiHelper.getGatewayIp reads it.
     */
    @Implements(WifiManager.class)
    public static class DoorApWifi extends ShadowWifiManager {
        @Implementation
        @Override
        protected DhcpInfo getDhcpInfo() {
            DhcpInfo given = super.getDhcpInfo();
            DhcpInfo dhcp = new DhcpInfo();
            dhcp.gateway = given == null ? 0 : Integer.reverseBytes(given.gateway);
            return dhcp;
        }
    }

    /** Runs the main looper until the condition holds (work on other threads posts back to it). */
    public static void await(Callable<Boolean> condition) {
        Wait.until("a door screen's condition", condition, Wait.step(50, 50));
    }
}
