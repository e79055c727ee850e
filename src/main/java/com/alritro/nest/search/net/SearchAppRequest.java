/*
 * Builds app-search requests for the portal's findAppList method and sends them as GET requests,
 * either by keyword with paging or by appKey. The private constructors fill the head with device
 * id, interface and method, and the body with offset, maxLength and a hand-built JSON paramMap
 * string. The two static getSearchResult overloads create a request and send it through
 * NSMeapHttpClient. They report the result to the caller's Handler as MSG_SEARCH_SUCCESS with the
 * response object, or MSG_SEARCH_FAILURE with the exception. Both overloads use the same codes, so
 * a receiving handler cannot tell which kind of lookup produced a message.
 */
package com.alritro.nest.search.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.market.net.BasePortalHttpRequest;
import com.alritro.util.HttpResponseHandler;

import org.apache.http.Header;

/**
 * @ClassName: SearchAppRequest
 * @Description: 搜索应用
 * 
 */
public class SearchAppRequest extends BasePortalHttpRequest {

	private static final long serialVersionUID = 8870309988752794014L;
	/**
	 * 搜索结果: 成功
	 */
	public static final int MSG_SEARCH_SUCCESS = 100;
	/**
	 * 搜索结果: 失败
	 */
	public static final int MSG_SEARCH_FAILURE = 101;
	/**
	 * 开始
	 */
	public static final int START = 0;
	/**
	 * 每页显示个数
	 */
	public static final int SIZE = 10;

	/**
	 * Offset is page * SIZE: page 2 gives offset 20 with maxLength 10, that is, results 20 through
	 * 29.
	 */
	private SearchAppRequest(Context context, String keyword, int page) {
		super(context);
		getHead().setDeviceId(AppUtil.getDeviceId(context))// 设置设备id
				.setInteface("com.alritro.meap.api.app.service.IAppApiService").setMethod("findAppList");
		// paramMap is written as JSON object text by hand: keyword a"b yields
		// {"LI_platformType":"2","LI_appName":"a\"b"}, and a null keyword yields the text null
		// inside the quotes, because string concatenation turns null into "null".
		String paramMap = "\"LI_platformType\":\"2\"";
		paramMap = paramMap + ",\"LI_appName\":\"" + escapeJson(keyword) + "\"";
		getBody().putParameter("offset", page * SIZE).putParameter("maxLength", SIZE)
				.putParameter("paramMap", "{" + paramMap + "}");
	}

	/**
	 * The appKey lookup always asks for the first 100 rows, so it returns at most 100 matches and
	 * has no paging.
	 */
	private SearchAppRequest(Context context, String appKey) {
		super(context);
		getHead().setDeviceId(AppUtil.getDeviceId(context))// 设置设备id
				.setInteface("com.alritro.meap.api.app.service.IAppApiService").setMethod("findAppList");
		String paramMap = "\"LI_platformType\":\"2\"";
		paramMap = paramMap + ",\"appKey\":\"" + escapeJson(appKey) + "\"";
		getBody().putParameter("offset", 0).putParameter("maxLength", 100).putParameter("paramMap", "{" + paramMap + "}");
	}

	/**
	 * 转义JSON字符串值中的反斜杠和双引号
	 */
	private static String escapeJson(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes must be doubled before quotes are escaped. With x" this order gives x\",
		// while the reverse order would give x\\", which ends the JSON string early. Only these
		// two characters are changed.
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/**
	 * @Title: getSearchResult
	 * @Description: 根据关键字查询应用
	 * @param handler
	 *            查询结果通过handler传回调用者
	 * @param context
	 * @param keyword
	 *            关键字
	 * @param page
	 *            页数,从0开始
	 */
	public static void getSearchResult(final Handler handler, final Context context, String keyword, int page) {
		// The try covers building and sending the request; an exception here is only printed, and
		// no message reaches the handler.
		try {
			SearchAppRequest getRequest = new SearchAppRequest(context, keyword, page);
			NSMeapHttpClient httpClient = new NSMeapHttpClient(context);
			HttpResponseHandler responseHandler = new HttpResponseHandler(getRequest, context) {
				@Override
				protected void onSuccess(int responseKind, Header[] headers, Object object) {
					// The base handler runs first, and only then is the caller's handler notified.
					super.onSuccess(responseKind, headers, object);

					// obtainMessage reuses a pooled Message already targeted at this handler, and
					// sendMessage queues it, so the caller's handleMessage runs on the handler's
					// Looper thread, not on the thread of this network callback.
					Message message = handler.obtainMessage();
					message.what = MSG_SEARCH_SUCCESS;
					message.obj = object;
					NSMeapLogger.i("message :: " + message);
					handler.sendMessage(message);
				}

				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					Message message = handler.obtainMessage();
					message.what = MSG_SEARCH_FAILURE;
					message.obj = error;
					NSMeapLogger.e("message :: " + message);
					handler.sendMessage(message);
				}
			};
			httpClient.get(getRequest, responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Title: getSearchResult
	 * @Description: 根据appKey查询应用
	 * @param handler
	 *            查询结果通过handler传回调用者
	 * @param context
	 * @param appKey
	 *            应用的appKey
	 */
	public static void getSearchResult(final Handler handler, final Context context, String appKey) {
		// Same flow as the keyword overload, but it builds the fixed appKey request of 100 rows.
		try {
			SearchAppRequest getRequest = new SearchAppRequest(context, appKey);
			NSMeapHttpClient httpClient = new NSMeapHttpClient(context);
			HttpResponseHandler responseHandler = new HttpResponseHandler(getRequest, context) {
				@Override
				protected void onSuccess(int responseKind, Header[] headers, Object object) {
					super.onSuccess(responseKind, headers, object);

					Message message = handler.obtainMessage();
					message.what = MSG_SEARCH_SUCCESS;
					message.obj = object;
					NSMeapLogger.i("message :: " + message);
					handler.sendMessage(message);
				}

				@Override
				public void onFailure(Exception error, String content) {
					super.onFailure(error, content);
					Message message = handler.obtainMessage();
					message.what = MSG_SEARCH_FAILURE;
					message.obj = error;
					NSMeapLogger.e("message :: " + message);
					handler.sendMessage(message);
				}
			};
			httpClient.get(getRequest, responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
