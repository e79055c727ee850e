package com.alritro.nest.search.net;

import android.content.Context;
import android.os.Handler;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.nest.NSIMService;
import com.alritro.nest.document.net.BasePortalHttpRequest;
import com.alritro.nest.market.net.NetRequestAsyncTask;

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
		// The server address is the app's MEAP_SERVER_HOST meta-data value.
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
		SearchDocumentRequest request = new SearchDocumentRequest(context);
		// start is an item index, not a page number: page 2 with SIZE 10 asks for items 20 to 29.
		// offset is the count.
		request.getBody().putParameter("start", page * SIZE).putParameter("offset", SIZE)
				.putParameter("keyword", keyword)
				.putParameter("ssoTicket", NSIMService.getInstance(context).getSSoTicket());
		// The reply reaches the handler as MSG_SEARCH_DOCUMENT_SUCCESS or
		// MSG_SEARCH_DOCUMENT_FAILURE.
		NetRequestAsyncTask.get(context, request, handler, MSG_SEARCH_DOCUMENT_SUCCESS,
				MSG_SEARCH_DOCUMENT_FAILURE);
	}
}
