package com.alritro.nest.light.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.cjj.R;
import com.alritro.util.GsonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WifiAuth {

    public interface WifiScanListener {
        void scanfinish();
        void connectionstate(boolean isconnection);
    }
    public static  ArrayList<String> SSIDS=new ArrayList<>();
    static {
        SSIDS.add("\"清华科技园WiFi_Portal\"");
    }

    private Context mContext;
    private WifiAdmin mWifiAdmin;
    private Intent regIntent;

    private WifiBroadcastReceiver mWifiBroadcastReceiver;
    private WifiScanListener mWifiListener;

    private WifiScanListener mWifiListener_connection_state;


    /**
     * wifi广播接收
     */
    public class WifiBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION) && mWifiListener != null) {
                mWifiListener.scanfinish();
            }
            if (intent.getAction().equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)  && mWifiListener_connection_state != null) {
                mWifiListener_connection_state.connectionstate(true);
            }

        }
    }

    public WifiAuth(Context context) {
        mContext = context;
        mWifiBroadcastReceiver = new WifiBroadcastReceiver();
        mWifiAdmin = new WifiAdmin(context);
    }

    public ScanResult getScanWifiInfo(Context context){
        List<ScanResult> scanWifiResult=mWifiAdmin.getWifiList();

        for (ScanResult scanResult : scanWifiResult) {
           if(SSIDS.contains(scanResult.BSSID)){
               return scanResult;
           }
        }
        return null;
    }

    public boolean isSSIDS(){
        String wifi_SSID=mWifiAdmin.getCurrentWifiInfo().getSSID();
        for (String ssid : SSIDS) {
            if(ssid.equals(wifi_SSID)){
                return true;
            }
        }
        return  false;
    }
    public WifiInfo getCurrentWifiInfo(){
        return mWifiAdmin.getCurrentWifiInfo();
    }


    public boolean scanWifi(WifiScanListener wifiListener) {
        mWifiListener = wifiListener;
        regIntent = mContext.registerReceiver(mWifiBroadcastReceiver,
                new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        return mWifiAdmin.startScan();
    }

    public void onDestory() {
        if (regIntent != null) {
            mWifiListener = null;
            mContext.unregisterReceiver(mWifiBroadcastReceiver);
        }
    }

    public List<ScanResult> getListScanWifiResult(){
        mWifiAdmin.startScan();
        return mWifiAdmin.getWifiList();
    }

    //获取可以用的wifi
    public String getScanSSIDSWIfi(){
        List<ScanResult>  scanResults=getListScanWifiResult();
        for (ScanResult scanResult : scanResults) {
            if(SSIDS.contains(scanResult.BSSID)){
                return scanResult.BSSID;
            }
        }

        return null;
    }

    public WifiConfiguration createWifiInfo(String wifi_SSID,String wifi_pwd,int type){
        //连接配置，如果已存在就直接使用
        WifiConfiguration wifiConfiguration= mWifiAdmin.IsExsits(wifi_SSID);
        if(wifiConfiguration==null){
            //不存在则新建配置
            wifiConfiguration= mWifiAdmin.CreateWifiInfo(wifi_SSID,wifi_pwd,type);
        }
        return wifiConfiguration;
    }
    public boolean connectWifi(WifiConfiguration connectionConfiguration,WifiScanListener wifiScanListener){
        mWifiListener_connection_state=wifiScanListener;
        return   mWifiAdmin.connectConfiguration(connectionConfiguration);
    }
    /**
     * 认证wifi账户
     */
    public WebUtil.WebResponse authWifi(String usernam) {
        try {
            String fromWeb = null;
            try {
                fromWeb = WebUtil.get();
            } catch (WebAuthException e) {
                WebUtil.WebResponse r = new WebUtil.WebResponse();
                r.result = "00";
                return r;
            }
            if (!TextUtils.isEmpty(fromWeb)) {
                String psw = mContext.getString(R.string.app_name);
                String[] psws = WebUtil.parse(fromWeb, usernam, psw);
                String result = WebUtil.post(psws[0], psws[1]);
                return GsonUtil.create().fromJson(result, WebUtil.WebResponse.class);
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return null;
    }
}
