package com.obvivex.betalksdk.customization;

/**
 * Not registered by BTChatCustomizer, which has no setter for it.
 */
public interface BTOnJoinMeetListener {

    /**
     * 进入会议成功的回调
     * @param meetId
     * @param binderId
     */
    void onJoinMeetDone(String meetId, String binderId);

    /**
     * 进入会议失败的回调
     */
    void onJoinMeetFailed();
}
