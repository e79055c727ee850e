/*
 * Picks a push SDK from the meap_push_type property, which defaults to "pn". The chosen kind is
 * recorded in the static type field, and the instance held in the static mPushSDK is returned.
 */
package com.alritro.meap.core.net;

import android.content.Context;

import com.alritro.meap.core.net.push.NSMeapPNPushLoadSDK;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.config.NSMeapPropertiesConfig;

public class NSMeapPushLoadSDKFactory {
	private static NSMeapInterfacePushLoadSDK mPushSDK;
	public static String type = "";
	public static NSMeapInterfacePushLoadSDK getNSMeapPushLoadSDKIntance(
			Context context) {
		String nsmeap_push_sdk_str =NSMeapPropertiesConfig.getPropertiesConfig(context).getString("meap_push_type", "pn").trim();
		if (nsmeap_push_sdk_str.equals("pn")) {
			type="pn";
			mPushSDK=new NSMeapPNPushLoadSDK();
			NSMeapLogger.d(":::和信推送启动-------");
		} else if(nsmeap_push_sdk_str.equals("jg")) {
			type="jg";
			NSMeapLogger.d(":::极光推送启动-------");
		}else if(nsmeap_push_sdk_str.equals("bd")){
			type="bd";
			NSMeapLogger.d(":::百度推送启动-------");
		}else{
			type="pn";
			mPushSDK=new NSMeapPNPushLoadSDK();
			NSMeapLogger.e(":::不支持的推送类型-------");
		}
		return mPushSDK;
	}
}
