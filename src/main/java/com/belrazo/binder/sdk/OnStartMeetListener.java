package com.belrazo.binder.sdk;

/**
 * Exactly one method is called per start attempt as reported by the SDK.
 */
public interface OnStartMeetListener {

    /**
     * 发起音视频会议成功，返回会议id和会议url
     * @param meetId
     * @param meetUrl
     */
    void onStartMeetDone(String meetId,String meetUrl);

    /**
     * 发起音视频会议失败，返回错误码和错误信息
     * @param errCode 错误码
     * @param errStr  错误信息
     */
    void onStartMeetFailed(int errCode, String errStr);

}
