/*
 * Handles a URL-type push tied to a module and topic. executeCommand fills a MessageContentBean
 * from the parameters and stamps it with the current time. It then posts a notification whose tap
 * opens the message list for that module and topic. Sound and vibration follow the user
 * preferences unless the stored MessageItem for that module and topic has alerts off. The main
 * screen's MSG_DOT_HANDLE action is broadcast afterwards, and other request types are only logged.
 */
package com.alritro.nest.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.alritro.meap.core.command.NSMeapSyncCommand;
import com.alritro.meap.core.dmo.URL;
import com.alritro.meap.core.mvc.common.NSMeapRequest;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.message.activity.MessageListActivity;
import com.alritro.nest.message.model.MessageContentBean;
import com.alritro.nest.message.model.MessageItem;
import com.alritro.nest.message.model.dao.MessageItemDao;
import com.alritro.nest.setting.Utils.SharePreferenceUtil;
import com.alritro.park.R;

public class MessageCommandMSG extends NSMeapSyncCommand {

	/**
	 * These are fixed framework values: priority 0, not synchronous, and null for both ids.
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

	/**
	 * 1、根据请求判断消息类型 2、提示消息给用户
	 */
	@Override
	protected void executeCommand() {
		// 1、根据请求判断消息类型
		if (this.getRequest().getType().getValue()
				.equals(NSMeapRequest.RequestDataType.URL.getValue())) {
			URL url = (URL) this.getRequest().getData();
			Context mContext = this.getRequest().getContext();
			MessageContentBean message = new MessageContentBean();
			// If a setter throws, the fields after it stay unset. The notification is still built
			// from whatever was filled.
			try {
				// The creation time is the device's receipt time, not a value from the push.
				message.setCreateTime(System.currentTimeMillis());
				message.setId(url.getParameter("msgId"));
				message.setTitle(url.getParameter("title"));
				message.setType(url.getParameter("msgType"));
				message.setTopic(url.getParameter("topic"));
				message.setModule(url.getParameter("module"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent intent = new Intent(mContext, MessageListActivity.class);
			// The whole bean is attached, and its topic and module are also attached as separate
			// extras for the list screen.
			intent.putExtra("message", message);
			intent.putExtra("topic", message.getTopic());
			intent.putExtra("module", message.getModule());
			String caption = url.getParameter("title");
			NotificationManager nm = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			intent.putExtra("from", "notice");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(mContext,
					10, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			Notification.Builder mBuilder = new Notification.Builder(mContext);
			// The title is the app name string. The text is the "title" parameter, which can be
			// null.
			mBuilder.setAutoCancel(true).setContentTitle(mContext.getString(com.cjj.R.string.app_name))
					.setContentIntent(contentIntent)
					.setSmallIcon(R.mipmap.ic_launcher)
					.setDefaults(Notification.DEFAULT_SOUND)
					.setWhen(System.currentTimeMillis())
					.setContentText(caption);
			// Android 4.0之后的通知栏消息
			Notification notification = mBuilder.build();
			// The lookup is by module and then topic. A null result means no stored item, so only
			// the preferences decide alerts.
			MessageItem item = MessageItemDao.getInstance(mContext).getMessageItemById(message.getModule(), message.getTopic());
			// A muted item forces defaults to 0, which is silent. The notification and the
			// broadcast still go out.
			if(item != null && !item.isAlert()){
				notification.defaults = 0;
			} else {
				// This overrides the builder's DEFAULT_SOUND. For example, sound on and vibration
				// off gives DEFAULT_SOUND only.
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
			}
			// Id 1 is shared with MessageCommand and MessageCommandCMD, so the newest push of any
			// kind replaces the shown notification.
			nm.notify(1, notification);

			Intent dotIntent = new Intent("com.alritro.nest.login.activity.MainActivity.MSG_DOT_HANDLE");
			mContext.sendBroadcast(dotIntent);
		} else {
			NSMeapLogger.e("消息类型有误");
		}
	}
}
