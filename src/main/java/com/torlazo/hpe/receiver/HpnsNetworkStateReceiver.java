/*
 * Passes connectivity changes to the push engine at most once per network kind within a short
 * window. Each CONNECTIVITY_ACTION computes a flag from the WiFi and GPRS states. If the matching
 * static idle flag allows it, a 3-second daemon timer is armed and the flag is forwarded to
 * Service.engineAdapter. Changes to the background-data setting are ignored, and unknown actions
 * are logged as errors.
 */
package com.torlazo.hpe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.torlazo.hpe.Service;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.GprsTimerResetTask;
import unnamed.Logger2;
import unnamed.PhoneUtil;
import unnamed.StatisticsReporter;
import unnamed.WifiTimerResetTask;

public class HpnsNetworkStateReceiver extends BroadcastReceiver {
    /**
     * These flags are static, so every receiver instance shares them. Each is cleared when its
     * timer is armed, and while it is false, connectivity broadcasts for that network kind are not
     * forwarded.
     */
    public static boolean isWifiTimerIdle = true;
    public static boolean isGprsTimerIdle = true;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        if(context == null){
        	Logger2.error("HpnsNetworkStateReceiver", "onReceive | context is null!");
            return;
        }
        if (intent == null || intent.getAction() == null) {
        	Logger2.error("HpnsNetworkStateReceiver", "onReceive | intent/action is null!");
            return;
        }
        
        // Both states are read before the action is checked, so they are computed even for actions
        // that are then ignored.
        boolean isWifiConnected = PhoneUtil.isWifiConnected(context);
        boolean isGprsConnected = PhoneUtil.isGprsConnected(context);
        
        if (ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED.equals(intent.getAction()))
        {
        	// background data setting changes are ignored
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
        	int networkFlag;
        	if (context == null) {
        		Logger2.error("HpnsNetworkStateReceiver", "getFlag | context is null!");
        		networkFlag = 1;
        	} else {
        		// The flag encodes both states as one of four values. For example, WiFi connected
        		// with GPRS off gives 65538, and neither connected gives 131074.
        		if (isWifiConnected) {
        			if (isGprsConnected) {
        				Logger2.info("HpnsNetworkStateReceiver", "SetGPRSAlwaysOff | ignore");
        				Logger2.info("HpnsNetworkStateReceiver", "SetWifiAlwaysOn | ignore");
        				networkFlag = 65537;
        			} else {
        				Logger2.info("HpnsNetworkStateReceiver", "SetWifiAlwaysOff | ignore");
        				Logger2.info("HpnsNetworkStateReceiver", "SetGPRSAlwaysOn | ignore");
        				networkFlag = 65538;
        			}
        		} else {
        			if (isGprsConnected) {
        				networkFlag = 131073;
        			} else {
        				networkFlag = 131074;
        			}
        			Logger2.info("HpnsNetworkStateReceiver", "SetWifiAlwaysOff | ignore");
        			Logger2.info("HpnsNetworkStateReceiver", "SetGPRSAlwaysOff | ignore");
        		}
        		Logger2.info("HpnsNetworkStateReceiver", "getFlag | flag=" + networkFlag);
        	}
            boolean needCall = false;
            // The WiFi timer applies whenever WiFi is up; otherwise the GPRS timer applies, even
            // when GPRS is also down.
            if(isWifiConnected){
            	if(isWifiTimerIdle){
            		isWifiTimerIdle = false;
                	Timer timer = new Timer(true);
                	TimerTask timertask = new WifiTimerResetTask(this);
                	// The timer thread is a daemon, so it does not keep the process alive, and the
                	// task runs once after 3000 ms.
                	timer.schedule(timertask,3000);
                	
                	needCall = true;
            	}
            }else{
            	if(isGprsTimerIdle){
            		isGprsTimerIdle = false;
                	Timer timer = new Timer(true);
                	TimerTask timertask = new GprsTimerResetTask(this);
                	timer.schedule(timertask,3000);
                	
                	needCall = true;
            	}
            }
            
            // Forwarding also needs a live engine adapter; each forwarded change increments
            // StatisticsReporter.netChangeTime.
            if(needCall == false){
            	Logger2.info("HpnsNetworkStateReceiver", "HpnsNetworkStateReceiver get needless CONNECTIVITY_ACTION");
            }else if(Service.engineAdapter != null){
                Service.engineAdapter.nmsProcessNetworkStatechanged(networkFlag);
                StatisticsReporter.netChangeTime++;
            }
        } else {
            Logger2.error("HpnsNetworkStateReceiver", "onReceive | action is UNKNOWN!");
        }
    }
}
