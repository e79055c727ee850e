package com.alritro.nest.market.net;

import android.content.Context;

import com.alritro.meap.core.common.utils.AppUtil;

/**
 * Subscribes the device to the topic named by the app key (the counterpart of AppUnRegRequest);
 * sending is left to the caller.
 */
public class AppRegRequest extends BasePortalHttpRequest {
	private static final long serialVersionUID = 1L;

	public AppRegRequest(Context context, String appKey) {
		super(context);
		getHead().setDeviceId(AppUtil.getDeviceId(context)).setInteface("com.alritro.meap.api.basic.service.IReg").setMethod("subscribe");
		// The app key itself is the topic name, so each app has its own subscription.
		getBody().putParameter("topic", appKey);
	}
}
