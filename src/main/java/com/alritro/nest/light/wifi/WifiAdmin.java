package com.alritro.nest.light.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi管理: scans, the current connection, and the saved networks of the Wi-Fi service.
 * CreateWifiInfo's type: 1 open, 2 WEP, 3 WPA.
 */
public class WifiAdmin {

    private final WifiManager mWifiManager;

    public WifiAdmin(Context context) {
        // Taken from the application context so this object keeps no activity alive.
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public boolean startScan() {
        return mWifiManager.startScan();
    }

    public List<ScanResult> getWifiList() {
        List<ScanResult> results = mWifiManager.getScanResults();
        // A null result becomes an empty list, so callers can iterate without a check.
        return results == null ? new ArrayList<ScanResult>() : results;
    }

    public WifiInfo getCurrentWifiInfo() {
        return mWifiManager.getConnectionInfo();
    }

    /** 已保存的该网络, or null. */
    public WifiConfiguration IsExsits(String ssid) {
        List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                // Saved SSIDs are stored in double quotes, so the plain name is quoted before
                // comparing: abc matches "abc". Entries with a null SSID are skipped.
                if (config.SSID != null && config.SSID.equals("\"" + ssid + "\"")) {
                    return config;
                }
            }
        }
        return null;
    }

    public WifiConfiguration CreateWifiInfo(String ssid, String password, int type) {
        WifiConfiguration config = new WifiConfiguration();
        // Quoted the same way IsExsits compares, so a created config matches its saved entry.
        config.SSID = "\"" + ssid + "\"";
        if (type == 1) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (type == 2) {
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        return config;
    }

    public boolean connectConfiguration(WifiConfiguration config) {
        // A config the service already knows (networkId 0 or more) is reused; otherwise it is
        // added first. addNetwork returns -1 on failure, which skips enabling.
        int netId = config.networkId >= 0 ? config.networkId : mWifiManager.addNetwork(config);
        return netId >= 0 && mWifiManager.enableNetwork(netId, true);
    }
}
