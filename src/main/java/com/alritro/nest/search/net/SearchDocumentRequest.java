package com.alritro.nest.search.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.NSIMService;
import com.alritro.nest.document.net.BasePortalHttpRequest;
import com.alritro.util.HttpResponseHandler;

import org.apache.http.Header;

/**
 * 根据关键字搜索文档（IFilerApiService.searchFilerRelation），每页 SIZE 条
 */
@SuppressWarnings("serial")
public class SearchDocumentRequest extends BasePortalHttpRequest {
	/**
	 * 搜索结果: 成功
	 */
	public static final int MSG_SEARCH_DOCUMENT_SUCCESS = 1;
	/**
	 * 搜索结果: 失败
	 */
	public static final int MSG_SEARCH_DOCUMENT_FAILURE = 2;
	/**
	 * 每页的文档个数
	 */
	public static final int SIZE = 10;

	private SearchDocumentRequest(Context context) {
		setUrl((String) AppUtil.getAppMetaData(context, "MEAP_SERVER_HOST"));
		getHead().setDeviceId(AppUtil.getDeviceId(context))
				.setInteface("com.alritro.meap.api.filer.service.IFilerApiService")
				.setMethod("searchFilerRelation");
	}

	/**
	 * 搜索文档
	 * @param page 页码，从0开始
	 */
	public static void searchFilerRelation(Context context, final Handler handler, int page, String keyword) {
		try {
			SearchDocumentRequest request = new SearchDocumentRequest(context);
			request.getBody().putParameter("start", page * SIZE).putParameter("offset", SIZE)
					.putParameter("keyword", keyword)
					.putParameter("ssoTicket", NSIMService.getInstance(context).getSSoTicket());
			NSMeapHttpClient httpClient = new NSMeapHttpClient(context);
			HttpResponseHandler responseHandler = new HttpResponseHandler(request, context) {
				@Override
				protected void onSuccess(int responseKind, Header[] headers, Object object) {
					super.onSuccess(responseKind, headers, object);
					Message msg = handler.obtainMessage();
					msg.what = MSG_SEARCH_DOCUMENT_SUCCESS;
					msg.obj = object;
					handler.sendMessage(msg);
				}

				@Override
				public void onFailure(Exception e, String content) {
					super.onFailure(e, content);
					NSMeapLogger.d("error :: " + e + "\n" + "content :: " + content);
					Message message = handler.obtainMessage();
					message.what = MSG_SEARCH_DOCUMENT_FAILURE;
					message.obj = e;
					handler.sendMessage(message);
				}
			};
			httpClient.get(request, responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
