/*
 * Handles a URL-type push by showing a notification. The title is the app name and the text is the
 * "title" parameter. Tapping it opens the message list with the fixed module "sysMsg" and topic
 * "N/A". It then broadcasts the main screen's MSG_DOT_HANDLE action. Requests of other types do
 * nothing and are not logged.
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
import com.alritro.nest.setting.Utils.SharePreferenceUtil;
import com.alritro.park.R;

public class MessageCommandCMD extends NSMeapSyncCommand {

    /**
     * 按优先级处理
     */
	@Override
	public int priority() {
		return 0;
	}

	/**
	 * The command is not synchronous and has null ids; priority is fixed at 0 above.
	 */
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
        //1、根据请求判断消息类型
        if(this.getRequest().getType().getValue().equals(NSMeapRequest.RequestDataType.URL.getValue())){
            Context mContext = this.getRequest().getContext();
            URL url = (URL) this.getRequest().getData();
            // Only "title" is read from the URL. Every extra below is a constant, so all such
            // pushes open the same list.
            String title = url.getParameter("title");
            Intent intent = new Intent();
            // The activity is named by a string, so the name is resolved at run time. Renaming
            // that class without changing this string breaks the tap.
            intent.setClassName(mContext, "com.alritro.nest.message.activity.MessageListActivity");
            intent.putExtra("topic", "N/A");
            intent.putExtra("module", "sysMsg");
            intent.putExtra("from", "notice");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // This uses request code 10 with FLAG_UPDATE_CURRENT. A matching PendingIntent that
            // already exists gets these extras in place of its own.
            PendingIntent contentIntent = PendingIntent.getActivity(mContext,
                    10, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationManager nm = (NotificationManager)mContext.getSystemService(
                    Context.NOTIFICATION_SERVICE);
            Notification.Builder mBuilder = new Notification.Builder(mContext);
            // The parameter goes into the text here. MessageCommand instead uses it as the title.
            mBuilder.setAutoCancel(true).setContentTitle(mContext.getString(com.cjj.R.string.app_name))
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setWhen(System.currentTimeMillis())
                    .setContentText(title);
            //Android 4.0之后的通知栏消息
            Notification notification = mBuilder.build();
            // This overrides the builder's DEFAULT_SOUND with the same preference mapping as
            // MessageCommand. With both preferences off, defaults is 0.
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
            // Id 1 is shared with the other message commands, so this replaces any notification
            // they showed.
            nm.notify(1, notification);
            // Receivers must register for this exact action string.
            Intent dotIntent = new Intent("com.alritro.nest.login.activity.MainActivity.MSG_DOT_HANDLE");
            mContext.sendBroadcast(dotIntent);
		}
		
	}

}
