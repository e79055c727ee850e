/*
 * Contract for opening a light app or a web page from a Context; the overloads take an AppBean
 * alone, or with an NSMeapIntent, a message, a push id plus a message, or a plain url.
 */
package com.alritro.nest.light;

import android.content.Context;

import com.alritro.light.model.NSMeapIntent;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.message.model.MessageContentBean;

/**
 * lignt 对外提供调用接口
 */
public interface ILightCI {
	public void startLightApp(Context activity, AppBean appBean);

	public void startLightApp(Context activity, AppBean appBean, NSMeapIntent intent);

	public void startLightApp(Context activity, AppBean appBean, MessageContentBean message);

	public void startLightApp(Context activity, AppBean appBean, String pushid, MessageContentBean message);

	public void startLightApp(Context activity, String url);

}
