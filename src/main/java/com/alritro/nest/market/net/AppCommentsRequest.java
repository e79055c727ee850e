package com.alritro.nest.market.net;

import android.content.Context;

import com.alritro.meap.core.common.utils.AppUtil;

/**
 * 获取应用的评论列表和各评分的数量；由 NetRequestAsyncTask 发送
 */
public class AppCommentsRequest extends BasePortalHttpRequest {
	private static final long serialVersionUID = 1L;

	public AppCommentsRequest(Context context, String appKey) {
		super(context);
		getHead().setDeviceId(AppUtil.getDeviceId(context))
				.setInteface("com.alritro.meap.api.app.service.IAppApiService")
				.setMethod("findAppCommentList");
		// Only the app key is sent. The reply holds the comments and the per-level counts that
		// AppCommentListJson reads.
		getBody().putParameter("appKey", appKey);
	}
}
