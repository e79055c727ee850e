/*
 * Turns message requests from other modules into activity launches. Detail and notice requests
 * both go to MainActivity with a "to" extra naming the target, while openMessageDetail picks a
 * detail screen from the message's type or hands off to app or URL handlers. Every launch casts
 * the given Context to Activity and goes through AppManager with the title, so callers must pass
 * an Activity.
 */
package com.alritro.nest.message.external;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alritro.nest.AppManager;
import com.alritro.nest.BaseFragment;
import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.market.utils.QROpenAppUtil;
import com.alritro.nest.message.activity.MessageDetailActivity;
import com.alritro.nest.message.activity.MessageDetailFileListActivity;
import com.alritro.nest.message.activity.MessageDetailImageActivity;
import com.alritro.nest.message.activity.MessageDetailMediaActivity;
import com.alritro.nest.message.model.MessageContentBean;
import com.alritro.nest.qrcode.view.ScanExpenUtils;

public class IMessageCIImp implements IMessageCI {
	/**
	 * 功能描述 : 外部启动 消息界面（当前不提供，返回null）
	 */
	@Override
	public BaseFragment launcher() {
		return null;
	}

	/**
	 * @param mContext
	 *          Context
	 * @param messageId
	 *          消息ID
	 * @param title
	 *          标题
	 */
	@Override
	public void startMessageDetailActivity(Context mContext, String messageId,
			String title) {
		// Goes through MainActivity rather than a detail screen; "to" set to "message" plus the
		// title and messageId extras tell it what to open.
		Intent intent = new Intent(mContext, MainActivity.class);
		intent.putExtra("to", "message");
		intent.putExtra("title", title);
		intent.putExtra("messageId", messageId);
		AppManager.getAppManager().startActivity((Activity) mContext, intent, title);
	}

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
	@Override
	public void startNoticePage(Context mContext, String messageId, String title) {
		// Same MainActivity route, with "to" set to "notice" as the only extra.
		Intent intent = new Intent(mContext, MainActivity.class);
		intent.putExtra("to", "notice");
		AppManager.getAppManager().startActivity((Activity) mContext, intent, title);
	}

	/**
	 * 功能描述 : 打开消息详情页
	 *
	 * @param context
	 *          上下文
	 * @param message 详情
	 * @param title 左上角返回文字
	 */
	@Override
	public void openMessageDetail(Context context, MessageContentBean message, String title) {
        // A null message opens nothing.
        if (message != null) {
            // When toApp is 1, the topic and redirect open another app. Otherwise, because &&
            // binds before ||, nothing opens for a "cmd" message or a "text" message with an empty
            // msgUrl, while a "text" message with a URL reaches the detail branch.
            if (message.getToApp() == 1) {// 根据ToApp决定跳转的应用
                QROpenAppUtil.openAppWithPushID((Activity) context, message.getTopic(), message.getRedirect(), message);
            } else if ("text".equals(message.getType()) && TextUtils.isEmpty(message.getMsgUrl()) || "cmd".equals(message.getType())) {// 无需跳转url

            } else {// 需要跳转url
                // Default screen, so any type not matched below, such as an unknown string, opens
                // MessageDetailActivity.
                Class<?> clazz = MessageDetailActivity.class;
                if ("text".equals(message.getType())) {
                    clazz = MessageDetailActivity.class;
                } else if ("image".equals(message.getType())) {
                    clazz = MessageDetailImageActivity.class;
                } else if ("file".equals(message.getType())) {
                    clazz = MessageDetailFileListActivity.class;
                } else if ("voice".equals(message.getType()) || "video".equals(message.getType())) {
                    clazz = MessageDetailMediaActivity.class;
                } else if ("link".equals(message.getType())) {
                    // Links are classified by ScanExpenUtils and launched from its response; the
                    // return skips the detail intent below.
                    ScanExpenUtils.ScanResponse scanResponse = ScanExpenUtils.isRMADScanURL(message.getMsgUrl());
                    ScanExpenUtils.startActivityByScanResponse((Activity)context, scanResponse,title);
                    return;
                }
                Intent intent = new Intent(context, clazz);
                // The whole bean travels as the "message" extra for the chosen detail screen to
                // read.
                intent.putExtra("message", message);
                AppManager.getAppManager().startActivity((Activity) context, intent, title);
            }

        }
	}


}
