package com.alritro.nest.message.external;

import android.content.Context;

import com.alritro.nest.BaseFragment;
import com.alritro.nest.message.model.MessageContentBean;

/**
 * Entry points other modules use to open message screens; callers pass an Activity as the Context,
 * since the implementation casts it.
 */
public interface IMessageCI {
	/**
	 * May return null; callers must check before adding the fragment.
	 */
	public BaseFragment launcher();

	/**
	 * 功能描述 : 打开消息详情页
	 *
	 * @param context
	 *          上下文
	 * @param bean 消息bean
	 * @param title 左上角返回文字
	 */
	void openMessageDetail(Context context, MessageContentBean bean, String title);

	/**
	 * @param mContext
	 *          Context
	 * @param messageId
	 *          消息ID
	 * @param title
	 *          标题
	 */
	void startMessageDetailActivity(Context mContext, String messageId,
			String title);

	/**
	 * 功能描述 : 启动公告页面
	 *
	 * @param mContext
	 *          Context
	 * @param messageId
	 *          消息ID
	 * @param title
	 *          标题
	 */
	void startNoticePage(Context mContext, String messageId, String title);
}
