/*
 * Starts or refreshes the push service on device events. After unlock it refreshes an engine that
 * already exists or starts the service; after boot it always starts the service; any other action
 * is only logged.
 */
package com.torlazo.hpe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torlazo.hpe.SDK;
import com.torlazo.hpe.Service;

import unnamed.Logger2;

public class HpnsAutoStartReeceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null) {
        	Logger2.error("HpnsAutoStartReceiver", "failed to auto start service beacause context is null!");
        } else {
            String action = intent.getAction();
            if (intent == null || action == null) {
            	Logger2.error("HpnsAutoStartReceiver", "failed to auto start service beacause intent is null!");
            } else if (action.equals(Intent.ACTION_USER_PRESENT)) {
            	Logger2.info("HpnsAutoStartReceiver", "autostart receiver receives action:" + intent.getAction());
                // When Service.engineAdapter exists, the receiver asks for a manual refresh
                // instead of starting the service again.
                if(Service.engineAdapter != null){
                	SDK.manualRefresh(context);
                }else{
                    SDK.startService(context); 
                }
            } else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            	Logger2.info("HpnsAutoStartReceiver", "autostart receiver receives action:" + intent.getAction());
                // Boot completion starts the service without checking engineAdapter.
                SDK.startService(context);
            } else {
            	Logger2.info("HpnsAutoStartReceiver", "autostart receiver receives other action:" + intent.getAction());
            }
        }
    }
}
