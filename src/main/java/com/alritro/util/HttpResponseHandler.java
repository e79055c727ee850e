package com.alritro.util;

import android.content.Context;

import com.alritro.meap.core.net.http.NSMeapDataBeanHttpResponseHandler;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;

/**
 * 应用中调用 MEAP 服务用的回调：结果为解析好的 NSMeapHttpResponse
 */
public class HttpResponseHandler extends NSMeapDataBeanHttpResponseHandler {

	public HttpResponseHandler(NSMeapHttpRequest request, Context context) {
		// Adds nothing to the SDK handler; the request and context go straight to it.
		super(request, context);
	}
}
