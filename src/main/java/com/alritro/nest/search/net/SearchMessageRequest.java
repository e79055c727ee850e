/*
 * Sends a message keyword search as a GET to the searchMessage method of the send-operation API.
 * The caller supplies the starting row, and the page size is fixed at SIZE. The outcome reaches
 * the caller's Handler as MSG_SEARCH_MESSAGE_SUCCESS with the response object, or
 * MSG_SEARCH_MESSAGE_FAILURE with the exception. The base class comes from the document package,
 * not the market package used by the app and contact requests.
 */
package com.alritro.nest.search.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.document.net.BasePortalHttpRequest;
import com.alritro.util.HttpResponseHandler;

import org.apache.http.Header;

/**
 * @ClassName: SearchMessageRequest
 * @Description: 根据关键字搜索消息
 * 
 */
@SuppressWarnings("serial")
public class SearchMessageRequest extends BasePortalHttpRequest {

	private static final String METHOD_NAME = "searchMessage";

	/**
	 * 搜索结果: 成功
	 */
	public static final int MSG_SEARCH_MESSAGE_SUCCESS = 1;
	/**
	 * 搜索结果: 失败
	 */
	public static final int MSG_SEARCH_MESSAGE_FAILURE = 2;
	/**
	 * 每次搜索的消息个数
	 */
	public static final int SIZE = 10;
	private final String INTERFACE_NAME = "com.alritro.meap.api.basic.service.ISendOperationApi";

	/**
	 * Without an explicit super(context) call, the base class's no-argument constructor runs
	 * first; the context is used here only to read the device id.
	 */
	private SearchMessageRequest(Context context,String method) {
		getHead().setDeviceId(AppUtil.getDeviceId(context)).setInteface(INTERFACE_NAME)
				.setMethod(method);
	}

	/**
	 * 
	 * @Title: search
	 * @Description: 搜索消息
	 */
	public static void search(final Context context, final Handler handler, int startRow, String keyword) {
		// Any exception while building or sending is printed, and the handler is never notified.
		try {
			SearchMessageRequest request = new SearchMessageRequest(context,METHOD_NAME);
			// startRow is sent as given, not multiplied by SIZE, so the caller computes the row,
			// e.g. 20 for the third block of 10. The keyword is neither trimmed nor escaped.
			request.getBody().putParameter("startRow", startRow).putParameter("pageSize", SIZE)
					.putParameter("keyword", keyword);
			NSMeapHttpClient httpClient = new NSMeapHttpClient(context);
			HttpResponseHandler responseHandler = new HttpResponseHandler(request, context) {
				@Override
				protected void onSuccess(int responceKind, Header[] headers, Object object) {
					super.onSuccess(responceKind, headers, object);
					NSMeapLogger.d("responseKind :: " + responceKind);
					Message msg = handler.obtainMessage();
					msg.what = MSG_SEARCH_MESSAGE_SUCCESS;
					msg.obj = object;
					handler.sendMessage(msg);
				}

				@Override
				public void onFailure(Exception e, String msg) {
					super.onFailure(e, msg);
					NSMeapLogger.d("error :: " + e + "\n" + "content :: " + msg);
					Message message = handler.obtainMessage();
					message.what = MSG_SEARCH_MESSAGE_FAILURE;
					message.obj = e;
					handler.sendMessage(message);
				}
			};
			// Sent with GET, like the app search.
			httpClient.get(request, responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
