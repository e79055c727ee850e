/*
 * Builds an unsubscribe call to the registration service with appKey as the topic. This class only
 * constructs the request, and the caller sends it.
 */
package com.alritro.nest.market.net;

import android.content.Context;

import com.alritro.meap.core.common.utils.AppUtil;

public class AppUnRegRequest extends BasePortalHttpRequest {

	private static final long serialVersionUID = 1L;

	public AppUnRegRequest(Context context,String appKey) {
		super(context);
		getHead().setDeviceId(AppUtil.getDeviceId(context)).setInteface("com.alritro.meap.api.basic.service.IReg").setMethod("unsubscribe");
		getBody().putParameter("topic", appKey);
	}

}
