package com.belrazo.binder.sdk;

/**
 * Exactly one of the two methods is forwarded for each SDK report.
 */
public interface OnEndMeetListener {

    /**
     * 正常结束会议的回调
     * @param meetId
     */
    void onMeetEnded(String meetId);

    /**
     * 结束会议失败的回调
     * @param errCode 错误码
     * @param errStr  错误信息
     */
    void onMeetEndFailed(int errCode, String errStr);
}
