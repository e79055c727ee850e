/*
 * Holds shared constants for the download feature. Integer codes 0 to 5 mark a download's state,
 * from waiting through downloading, unzipping, done, paused or unknown error. String actions name
 * the broadcasts for progress, stop, begin, finish, unzip and exception events, and key strings
 * name the values those broadcasts carry. The progress update count is the only field that is not
 * final, so any code can change it at run time.
 */
package com.alritro.meap.core.net.http.bigio.download;

/**
 * 常量类
 * 
 */
public class NSMeapDownLoadCommon {

    // 表示当前进度条的更新次数
    public static int UPDATA_PROGRESSBAR_TIMES = 614;

    // 等待中
    public static final int DOWNLOAD_STATE_WAITING = 0;
    // 未知错误
    public static final int DOWNLOAD_STATE_UNKNOW = 1;
    // 正在下载
    public static final int DOWNLOAD_STATE_DOWNLOADING = 2;
    // 正在解压和安装
    public static final int DOWNLOAD_STATE_UNZIP = 3;
    // 正常完成
    public static final int DOWNLOAD_STATE_OK = 4;
    // 暂停
    public static final int DOWNLOAD_STATE_PAUSEING = 5;


    // 进度条广播更新action
    public static final String BROADCAST_ACTION_PROGRESS = "com.jq.progress";
    // 停止下载action
    public static final String BROADCAST_ACTION_STOP_DOWNLOAD = "com.jq.stopthread";

    // 广播消息中传递数据的key
    public static final String MESSAGE_PATH_NAME = "update_path";
    /**
     * Key for the download URL in a broadcast, sent beside the path key above.
     */
    public static final String MESSAGE_URL_NAME = "update_url";
    // 当前进度
    public static final String MESSAGE_PROGRESS_NAME = "now_progress";
    /**
     * Key for the message bundle; its string "message_name" differs from the field name, so
     * senders and receivers must share this constant.
     */
    public static final String MESSAGE_BUNDLE_NAME = "message_name";
    // 当前速率
    public static final String MESSAGE_RATE_NAME = "now_rate";
    // 所有文件大小
    public static final String MESSAGE_DOWNLOAD_ALLSIZE = "all_download_size";
    // 下载失败url
    public static final String MESSAGE_ERROR_NAME = "error_url";

    /** 下载完成  */
    public static final String BROADCAST_ACTION_DOWNLOAD_OK = "com.jq.finish.download.ok";
    /** 开始解压 */
    public static final String BROADCAST_ACTION_BEGIN_UNZIP = "com.jq.begin.unzip";
    /** 解压结束 */
    public static final String BROADCAST_ACTION_FINISH_UNZIP = "com.jq.finish.unzip";
    /** 开始下载 */
    public static final String BROADCAST_ACTION_BEGIN_DOWNLOAD = "com.jq.download.begin";
    /** 下载异常 */
    public static final String BROADCAST_ACTION_EXCEPTION = "com.jq.download.exception";
    /** 解压成功 */
    public static final String MESSAGE_UNZIP_SUCCESS_TAG = "unzip_success";
    /** 解压失败 */
    public static final String MESSAGE_UNZIP_FAIL_TAG = "unzip_fail";
    /** 是否是解压成功的 */
    public static final String MESSAGE_UNZIP_TAG_NAME = "unzip_tag_name";
    
}
