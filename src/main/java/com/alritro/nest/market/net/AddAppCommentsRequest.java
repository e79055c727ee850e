package com.alritro.nest.market.net;

import android.content.Context;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.nest.market.bean.AppComment;

/**
 * 添加一条应用评论；服务端以 value "true" 表示成功。由 NetRequestAsyncTask 发送
 */
public class AddAppCommentsRequest extends BasePortalHttpRequest {
	private static final long serialVersionUID = 1L;

	public AddAppCommentsRequest(Context context, AppComment comment) {
		super(context);
		// The device id goes in the head together with the API interface and the method name.
		getHead().setDeviceId(AppUtil.getDeviceId(context))
				.setInteface("com.alritro.meap.api.app.service.IAppApiService")
				.setMethod("addAppComment");
		// createTime is sent as milliseconds since the epoch; a missing time is sent as 0.
		getBody().putParameter("appKey", comment.getAppKey())
				.putParameter("appVersionId", comment.getAppVersionId())
				.putParameter("commentContent", comment.getCommentContent())
				.putParameter("commentLevel", comment.getCommentLevel())
				.putParameter("commentType", comment.getCommentType())
				.putParameter("commentUser", comment.getCommentUser())
				.putParameter("commentUserId", comment.getCommentUserId())
				.putParameter("createTime", comment.getCreateTime() == null ? 0L
						: comment.getCreateTime().getTime());
	}
}
