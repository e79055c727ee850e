/*
 * Sends a contact keyword search as a POST to the URL supplied by UcManager, with the company id
 * and SSO ticket taken from NSIMService. Results come back in blocks of SIZE_1000. The outcome
 * reaches the caller's Handler as MSG_CONTACT_SUCCESS with the response object, or
 * MSG_CONTACT_FAILURE with the exception. The static getRequest builds a plain NSMeapHttpRequest
 * rather than an instance of this class.
 */
package com.alritro.nest.search.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alritro.UcManager;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.NSIMService;
import com.alritro.nest.market.net.BasePortalHttpRequest;
import com.alritro.util.HttpResponseHandler;

import org.apache.http.Header;

/**
 * @ClassName: SearchContactRequest
 * @Description: 搜索联系人
 * 
 */
@SuppressWarnings("serial")
public class SearchContactRequest extends BasePortalHttpRequest {

	/**
	 * 开始
	 */
	public static final int START = 0;
	/**
	 * 每页显示个数
	 */
	public static final int SIZE_1000 = 1000;

	/**
	 * 搜索结果: 成功
	 */
	public static final int MSG_CONTACT_SUCCESS = 103;
	/**
	 * 搜索结果: 失败
	 */
	public static final int MSG_CONTACT_FAILURE = 104;

	public SearchContactRequest(Context context) {
		super(context);
	}

	/**
	 * start is a page index: start 1 sends offset "1000" and length "1000", both as strings.
	 * keyWord must be non-null, because trim() is called before the try, so a null keyword throws
	 * to the caller.
	 */
	public static void getRequest(final Handler handler, Context context, int start, String keyWord) {
		NSMeapHttpRequest request = NSMeapHttpRequest.get();
		// URL, interface and method come from UcManager and StringEndpoint rather than from the
		// base class, so this search follows whatever endpoint UcManager is set to.
		request.setUrl(UcManager.getInstance(context).getRequestUrl());
		request.getHead().setInteface(StringEndpoint.get(UcManager.INTERFACE)).setMethod(StringEndpoint.get("findInfoByKeyword"));
		request.getBody().putParameter("agencyCode", NSIMService.getInstance(context).getCompanyId())
				.putParameter("ssoTicket", NSIMService.getInstance(context).getSSoTicket())
				.putParameter("keyword", keyWord.trim()).putParameter("offset", "" + (start * SIZE_1000))
				.putParameter("length", "" + SIZE_1000);

		NSMeapHttpClient httpClient = new NSMeapHttpClient(context);
		// The try covers only handler creation and the POST; a failure there is printed, and the
		// handler receives no message.
		try {
			HttpResponseHandler responseHandler = new HttpResponseHandler(request, context) {
				@Override
				public void onSuccess(int responceKind, Header[] headers, Object object) {
					super.onSuccess(responceKind, headers, object);
					NSMeapLogger.d("responseKind :: " + responceKind);
					Message message = handler.obtainMessage();
					message.what = MSG_CONTACT_SUCCESS;
					message.obj = object;
					handler.sendMessage(message);
				}

				@Override
				public void onFailure(Exception e, String msg) {
					super.onFailure(e, msg);
					NSMeapLogger.d("error :: " + e + "\n" + "content :: " + msg);
					Message message = handler.obtainMessage();
					message.what = MSG_CONTACT_FAILURE;
					message.obj = e;
					handler.sendMessage(message);
				}
			};
			// Unlike the app and message searches, contacts are sent with POST.
			httpClient.post(request, responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
