/*
 * Handles a pushed message whose fields arrive as URL parameters. executeCommand uses the "code"
 * parameter to pick the record type. It builds either a company message, with its category, or an
 * application message, stores it unread through the matching DAO, and reports receipt of msgId. It
 * then posts a system notification that opens the message detail screen with the record attached,
 * and broadcasts NEW_NOTICE_ACTION. Requests whose type is not URL are only logged, and nothing is
 * stored or shown.
 */
package com.alritro.nest.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lidroid.xutils.exception.DbException;
import com.alritro.UcManager;
import com.alritro.meap.core.command.NSMeapSyncCommand;
import com.alritro.meap.core.dmo.URL;
import com.alritro.meap.core.mvc.common.NSMeapRequest;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.NSIMService;
import com.alritro.nest.message.activity.MessageDetailActivity;
import com.alritro.nest.message.model.ApplicationMessage;
import com.alritro.nest.message.model.CompanyMessage;
import com.alritro.nest.message.model.MessageType;
import com.alritro.nest.message.model.dao.ApplicationMessageDao;
import com.alritro.nest.message.model.dao.CompanyMessageDao;
import com.alritro.nest.setting.Utils.SharePreferenceUtil;
import com.alritro.park.R;

public class MessageCommand extends NSMeapSyncCommand {
    /**
     * 通知动作
     */
    public static final String NEW_NOTICE_ACTION = "com_alritro_nest_message_MessageCommand_NEWS";

	/**
	 * These are fixed values for the command framework: priority 0, not synchronous, and null for
	 * both ids.
	 */
	@Override
	public int priority() {
		return 0;
	}


	@Override
	public boolean isSync() {
		return false;
	}

	@Override
	public String cPId() {
		return null;
	}

	@Override
	public String pCPid() {
		return null;
	}

	@Override
	protected void executeCommand() {
		// 1、根据请求判断消息类型
		if (this.getRequest().getType().getValue()
				.equals(NSMeapRequest.RequestDataType.URL.getValue())) {
			URL url = (URL) this.getRequest().getData();
			Context mContext = this.getRequest().getContext();
			// content stays null when the code matches neither branch. The null is turned into ""
			// further down, so the notification then has no text line.
			String content = null;
			// 2、将消息保存数据的数据库中
			Intent intent = new Intent(mContext, MessageDetailActivity.class);
			if ("71010".equals(url.getParameter("code"))) {
				CompanyMessage message = new CompanyMessage();
				message.setCode("71010");
				message.setMessageId(url.getParameter("msgId"));
				message.setAppFlag(url.getParameter("appFlag"));
				message.setCmsCreateTime(url.getParameter("receiveTime"));
				message.setCmsId(url.getParameter("cmsId"));
				message.setCmsTitle(url.getParameter("title"));
				message.setCmsTypeId(url.getParameter("cmsTypeId"));
				message.setCmsType(url.getParameter("cmsType"));
				message.setCmsSummary(url.getParameter("cmsSummary"));
				message.setCmsPreImgFileToken(url.getParameter("cmsPreImgFileToken"));
				message.setCmsFileToken(url.getParameter("cmsFileToken"));
				message.setIsRead(false);
				content = message.getCmsSummary();
				try {
					// A DbException is only printed here. The category save, the receipt report
					// and the notification still go ahead even if the record was not stored.
					CompanyMessageDao.getInstance(mContext).getDbUtils().saveOrUpdate(message);
				} catch (DbException e) {
					e.printStackTrace();
				}
				// The category pair (cmsType, cmsTypeId) from the same parameters is saved as its
				// own record through the same DbUtils.
				MessageType messageType = new MessageType();
				messageType.setCmsType(url.getParameter("cmsType"));
				messageType.setCmsTypeId(url.getParameter("cmsTypeId"));
				try {
					CompanyMessageDao.getInstance(mContext).getDbUtils().saveOrUpdate(messageType);
				} catch (DbException e) {
					e.printStackTrace();
				}
				intent.putExtra("message", message);
			} else if ("71009".equals(url.getParameter("code"))){
				ApplicationMessage message = new ApplicationMessage();
				message.setCode("71009");
				message.setAppFlag(url.getParameter("appFlag"));
				message.setEntrance(url.getParameter("to"));
				message.setReceiveTime(url.getParameter("receiveTime"));
				message.setMessageId(url.getParameter("msgId"));
				message.setMsgTitle(url.getParameter("title"));
				message.setMsgContent(url.getParameter("msgContent"));
				// This overwrites the entrance set from "to" above, so "redirect" wins whenever
				// it is present.
				if (url.getParameter("redirect") != null) {
					message.setEntrance(url.getParameter("redirect"));
				}
				message.setExparams(url.getParameter("args"));
				message.setIsRead(false);
				content = message.getMsgContent();
				intent.putExtra("message", message);
				try {
					ApplicationMessageDao.getInstance(mContext).getDbUtils().saveOrUpdate(message);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
			// 3、提示消息给用户，消息上传到中转系统
			UcManager.getInstance(mContext).messageFeedback(
					url.getParameter("msgId"), "received", "", "",
					NSIMService.getInstance(mContext).getSSoTicket());
			// The title comes straight from the "title" parameter for both codes. The message body
			// goes into the text line.
			String caption = url.getParameter("title");
			NotificationManager nm = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			
			intent.putExtra("from", "notice");
			// NEW_TASK allows the start from a non-Activity context. CLEAR_TOP removes any
			// activities above an existing instance of the detail screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if(content == null) {
				content = "";
			}
			// FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent.
			// Because notify uses a fixed id, only the newest message has a notification, and
			// tapping it delivers that message.
			PendingIntent contentIntent = PendingIntent.getActivity(mContext,
					10, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			Notification.Builder mBuilder = new Notification.Builder(mContext);
			mBuilder.setAutoCancel(true).setContentTitle(caption)
            .setContentIntent(contentIntent)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setDefaults(Notification.DEFAULT_SOUND)
            .setWhen(System.currentTimeMillis());
			//Android 4.0之后的通知栏消息  
			if(!TextUtils.isEmpty(content)) {
				mBuilder.setContentText(content);
			}
	        Notification notification = mBuilder.build();
	        // This assignment overrides the DEFAULT_SOUND set on the builder. Both preferences on
	        // gives sound and vibration, exactly one on gives just that one, and neither gives 0,
	        // which is silent.
	        if (SharePreferenceUtil.getInstance(mContext).soundOrNot()
					&& SharePreferenceUtil.getInstance(mContext).shakeOrNot()) {
				notification.defaults = Notification.DEFAULT_SOUND
						| Notification.DEFAULT_VIBRATE;
			} else if (SharePreferenceUtil.getInstance(mContext).soundOrNot()) {
				notification.defaults = Notification.DEFAULT_SOUND;
			} else if (SharePreferenceUtil.getInstance(mContext).shakeOrNot()) {
				notification.defaults = Notification.DEFAULT_VIBRATE;
			} else {
				notification.defaults = 0;
			}
	        // Id 1 is also used by MessageCommandCMD and MessageCommandMSG, so any of the three
	        // replaces whichever notification is showing.
	        nm.notify(1, notification);
	        
			// The broadcast goes out only after the record is saved and the notification posted.
			// It carries no extras.
			Intent noticeIntent = new Intent(NEW_NOTICE_ACTION);
			mContext.sendBroadcast(noticeIntent);

		} else {
			NSMeapLogger.e("消息类型有误");
		}
	}

}
