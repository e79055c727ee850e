package com.alritro.nest.light;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alritro.light.model.NSMeapIntent;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.message.model.MessageContentBean;

/**
 * lignt 对外实现调用
 */
public class LightImpl implements ILightCI {

	/**
	 * Constant values for a title and a no-title theme; this class never reads them.
	 */
	public final static String themeTitle = "title";
	public final static String themeNOTitle = "no_title";

	/**
	 * 以 startActivityForResult 方式打开时使用的请求码
	 */

	public final static int FOR_RESULT_REQUESTCODE = 1235;

	/**
	 * 此方法是打开一个lignt里的应用 ，需要传入两个参数 第一个参数为当前activity ， 第二个参数为 AppBean
	 * 参数
	 */
	@Override
	public void startLightApp(Context activity, AppBean appBean) {
		Intent intent = new Intent();
		intent.putExtra("key_appBean", appBean);
		intent.setClass(activity, NSMeapRMADPluginActivity.class);
		((Activity) activity).startActivityForResult(intent, FOR_RESULT_REQUESTCODE);
	}

	/**
	 * 此方法是打开一个lignt里的应用 ， 并可以携带一个自定义的intent参数 需要传入三个参数 第一个参数为当前activity ，
	 * 第二个参数为 AppBean 参数 参数三可以携带需要的 intent参数
	 */

	@Override
	public void startLightApp(Context activity, AppBean appBean, NSMeapIntent intent) {
		Intent in = new Intent();
		// The extra keys here must match what NSMeapRMADPluginActivity reads.
		in.putExtra("key_appBean", appBean);
		in.putExtra("key_intent", intent);
		in.setClass(activity, NSMeapRMADPluginActivity.class);
		((Activity) activity).startActivityForResult(in, FOR_RESULT_REQUESTCODE);
	}

	/**
	 * 此方法是打开ENT Light 里的应用 ， 并可以携带一个自定义的 MessageContentBean消息参数 参数一当前
	 * 打开的appcontext ，参数二 ENT/LIGHT app参数 ，参数三 MessageContentBean消息参数
	 *
	 */
	@Override
	public void startLightApp(Context activity, AppBean appBean, MessageContentBean message) {
		Intent intent = new Intent();
		intent.putExtra("key_appBean", appBean);
		intent.putExtra("key_message", message);
		intent.setClass(activity, NSMeapRMADPluginActivity.class);
		((Activity) activity).startActivityForResult(intent, FOR_RESULT_REQUESTCODE);
	}

	/**
	 * 此方法是打开ENT Light 里的应用 ， 并可以携带一个自定义的 MessageContentBean消息参数 参数一当前
	 * 打开的appcontext ，参数二 ENT/LIGHT app参数 ，参数三 ENT/LIGHT app pushid 参数 四
	 * MessageContentBean消息参数
	 */
	@Override
	public void startLightApp(Context activity, AppBean appBean, String pushId, MessageContentBean message) {
		Intent intent = new Intent();
		intent.putExtra("key_appBean", appBean);
		intent.putExtra("key_message", message);
		intent.putExtra("key_pushid", pushId);
		intent.setClass(activity, NSMeapRMADPluginActivity.class);
		((Activity) activity).startActivityForResult(intent, FOR_RESULT_REQUESTCODE);
	}

	/**
	 * 此方法是打开一个 url网页 参数一为对应activity 参数二为对应 url地址
	 */
	@Override
	public void startLightApp(Context activity, String url) {
		Intent intent = new Intent();
		// This overload passes no AppBean. origin "other" together with url tells the target to
		// load the page.
		intent.putExtra("origin", "other");
		intent.putExtra("url", url);
		intent.setClass(activity, NSMeapRMADPluginActivity.class);
		((Activity) activity).startActivityForResult(intent, FOR_RESULT_REQUESTCODE);
	}

}
