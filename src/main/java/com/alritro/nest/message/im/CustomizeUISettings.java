/*
 * Switches on a fixed set of chat and meeting features in MXChatCustomizer's UI config: email and
 * duplicate flags for binders, and calling, sharing, recording, invitation and attendee-control
 * flags for meetings. Every flag is set to true, and nothing is read from the Context.
 */
package com.alritro.nest.message.im;

import android.content.Context;

import com.belrazo.sdk.MXChatCustomizer;

public class CustomizeUISettings {
	/**
	 * Each line fetches the config again from getCustomizeUIConfig() and writes one public boolean
	 * field on its binder or meeting flag object; since every value is a constant true, repeated
	 * calls leave the same settings.
	 */
	public static void setUISettings(Context ctx){
		// 是否可以发邮件
		MXChatCustomizer.getCustomizeUIConfig().getBinderSettingFlags().binderEmailAddressEnabled = true;
		// 是否允许复制功能
		MXChatCustomizer.getCustomizeUIConfig().getBinderSettingFlags().binderDuplicateEnabled = true;

		// 会议中电话开关
		MXChatCustomizer.getCustomizeUIConfig().getMeetFlags().telephonyEnabled = true;
		// 音频会议开关
		MXChatCustomizer.getCustomizeUIConfig().getMeetFlags().voiceIPEnabled = true;
		// 视频开关
		MXChatCustomizer.getCustomizeUIConfig().getMeetFlags().videoEnabled = true;
		// 是否可以共享屏幕
		MXChatCustomizer.getCustomizeUIConfig().getMeetFlags().shareScreenEnabled = true;
		// 会议是否共享文件
		MXChatCustomizer.getCustomizeUIConfig().getMeetFlags().shareDocumentEnabled = true;
		// 录音开关
		MXChatCustomizer.getCustomizeUIConfig().getMeetFlags().meetRecordingEnabled = true;
		// 是否自动加入VoIP
		MXChatCustomizer.getCustomizeUIConfig().getMeetFlags().autoJoinVOIP = true;

		// 去邀请参与人
		MXChatCustomizer.getCustomizeUIConfig().getMeetFlags().inviteParticipants = true;

		// 通过短信呼
		MXChatCustomizer.getCustomizeUIConfig().getMeetFlags().inviteViaSMS = true;

		// 参与人列表
		MXChatCustomizer.getCustomizeUIConfig().getMeetFlags().hasParticipantsList = true;

		// 参与人邀请功能
		MXChatCustomizer.getCustomizeUIConfig().getMeetFlags().inviteForAttendee = true;

		// Meet会议链接
		MXChatCustomizer.getCustomizeUIConfig().getMeetFlags().meetLinkEnabled = true;

		// Meet标注开关
		MXChatCustomizer.getCustomizeUIConfig().getMeetFlags().enableAnnotateOfPartcipants = true;

		// 新成员入会时静音
		MXChatCustomizer.getCustomizeUIConfig().getMeetFlags().attendeeJoinMeetMuted = true;
		// 参与人解除静音
		MXChatCustomizer.getCustomizeUIConfig().getMeetFlags().hasUnmuteForAttendee = true;
		// 参与人视频
		MXChatCustomizer.getCustomizeUIConfig().getMeetFlags().hasVideoForAttendee = true;

		// 主持人可解除参与人禁音
		MXChatCustomizer.getCustomizeUIConfig().getMeetFlags().unMuteAttendeeForHostEnabled = true;
		// presenter可解除参与人禁音
		MXChatCustomizer.getCustomizeUIConfig().getMeetFlags().unMuteAttendeeForPresenter = true;
	}

}
