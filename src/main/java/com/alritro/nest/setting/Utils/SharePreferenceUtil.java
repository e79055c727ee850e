/*
 * Keeps per-user app settings in the "imusername" SharedPreferences file: notification switches, a
 * quiet-hours window, lock password, text size, language, network and backup options. A single
 * shared instance is created once and keeps the Context from its first call. Every key is prefixed
 * with mUserId, so setUserId must be called before reads or writes; with a null id the prefix
 * becomes the text "null". All writes go through apply(), which commits asynchronously. shakeOrNot
 * and soundOrNot combine the master switch, the specific switch and the quiet-hours check into one
 * decision.
 */
package com.alritro.nest.setting.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.park.R;

import java.util.Calendar;

/**
 * Description：SharePreference工具类
 */
public class SharePreferenceUtil {
    /**
     * The Context from the first getInstance call. It is used only by isAllowUnWifi, for the
     * connectivity service and toasts.
     */
    private Context mContext;
    private static SharePreferenceUtil mUtil;
    private static SharedPreferences mShare;
    /**
     * This id is held in memory only and is lost whenever the instance is rebuilt.
     */
    private String mUserId;

    private SharePreferenceUtil(Context context) {
        mContext = context;
    }

    /**
     * The instance is rebuilt only while either static is null. A later call with a different
     * Context returns the existing instance, along with its first Context and its current user id.
     */
    public static SharePreferenceUtil getInstance(Context context) {
        if (mUtil == null || mShare == null) {
            mUtil = new SharePreferenceUtil(context);
            mShare = context.getSharedPreferences("imusername", Context.MODE_PRIVATE);
        }
        return mUtil;
    }

    public void setUserId(String userID) {
        mUserId = userID;
    }

    /**
     * Removes every key in the file, for all user prefixes, not just the current user's.
     */
    public void clear() {
        mShare.edit().clear().apply();
    }

    /**
     * 设置完成设置后保存是否有消息提醒
     */
    public void saveNewsNotify(boolean isNotify) {
        // The key is the user id followed directly by the suffix, e.g. "u1news_notify" for id
        // "u1".
        mShare.edit().putBoolean(mUserId + "news_notify", isNotify).apply();
    }

    /**
     * 是否同时开启通知
     */
    public boolean isNewsNotify() {
        return mShare.getBoolean(mUserId + "news_notify", true);
    }

    /**
     * 保存是否开启了免打扰模式
     */
    public void saveUnDisturbMode(boolean isDisturb) {
        mShare.edit().putBoolean(mUserId + "news_notify_undisturb_mode", isDisturb).apply();
    }

    /**
     * 是否开启了免打扰模式
     */
    public boolean isUnDisturbMode() {
        return mShare.getBoolean(mUserId + "news_notify_undisturb_mode", false);
    }

    /**
     * 保存是否有声音
     */
    public void saveSound(boolean isSound) {
        mShare.edit().putBoolean(mUserId + "news_notify_sound", isSound).apply();
    }

    /**
     * 是否有声音
     */
    public boolean isSound() {
        return mShare.getBoolean(mUserId + "news_notify_sound", true);
    }

    /**
     * 保存是否震动
     */
    public void saveShake(boolean isShake) {
        mShare.edit().putBoolean(mUserId + "news_notify_shake", isShake).apply();
    }

    /**
     * 是否震动
     */
    public boolean isShake() {
        return mShare.getBoolean(mUserId + "news_notify_shake", true);
    }

    /**
     * 保存免打扰开始时间
     */
    public void saveBeginTime(String beginTime) {
        mShare.edit().putString(mUserId + "news_notify_begin_time", beginTime).apply();
    }

    /**
     * 保存免打扰结束时间
     */
    public void saveEndTime(String endTime) {
        mShare.edit().putString(mUserId + "news_notify_end_time", endTime).apply();
    }

    /**
     * 获得免打扰开始时间
     */
    public String getBeginTime() {
        // Times are kept as "H : M", with spaces around the colon. calculateDisturbMode splits on
        // exactly " : ", so a value without that separator makes its beginTimes[1] access fail.
        return mShare.getString(mUserId + "news_notify_begin_time", "0 : 0");
    }

    /**
     * 获得免打扰结束时间
     */
    public String getEndTime() {
        return mShare.getString(mUserId + "news_notify_end_time", "0 : 0");
    }

    /**
     * 有消息推送向手机振动
     */
    public boolean shakeOrNot() {
        // True only when notifications are on, vibration is on and the current time is outside the
        // quiet window.
        return isNewsNotify() && isShake() && calculateDisturbMode();
    }

    /**
     * 有消息推送向手机播放声音
     */
    public boolean soundOrNot() {
        return isNewsNotify() && isSound() && calculateDisturbMode();
    }

    /**
     * 计算当前是否不在免打扰时段内
     */
    private boolean calculateDisturbMode() {
        // Returns false while the current time is inside the quiet window and true otherwise, or
        // when quiet mode is off. Times become fractional hours, e.g. "22 : 30" gives 22.5.
        boolean result = false;
        if (isUnDisturbMode()) {
            String[] beginTimes = getBeginTime().split(" : ");
            String[] endTimes = getEndTime().split(" : ");
            float begintime = Float.parseFloat(beginTimes[0]) + Float.parseFloat(beginTimes[1]) / 60;//开始时间
            float endtime = Float.parseFloat(endTimes[0]) + Float.parseFloat(endTimes[1]) / 60;//结束时间
            Calendar calendar = Calendar.getInstance();//系统当前时间
            float now = calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE) / 60.0F;
            // Same-day window, e.g. 9:00 to 17:00. At 12:00 now is 12.0, which lies inside the
            // window, so the result is false.
            if (begintime < endtime) {//开始时间小于结束时间，属于同一天
                if (now >= begintime && now <= endtime)
                    return result;
            } else if (begintime == endtime) {
                return result;
            } else {
                // Overnight window, e.g. begin 22 and end 6, so endtime becomes 30. At 23:00, 22
                // <= 23 <= 30 gives false; at 3:00, 3 + 24 = 27 <= 30 gives false; at 12:00
                // neither test holds, so the result is true.
                endtime = 24 + endtime;
                if (begintime <= now)
                    if (now <= endtime)
                        return result;
                if (now + 24 <= endtime)
                    return result;

            }
        }

        // Reached when quiet mode is off or now falls outside the window.
        return true;
    }

    /**
     * 保存是否绑定当前手机号
     */
    public void saveBindPhone(boolean isBind) {
        mShare.edit().putBoolean(mUserId + "bind_current_phone", isBind).apply();
    }

    /**
     * 是否绑定当前手机号
     */
    public boolean isBindCurrenPhone() {
        return mShare.getBoolean(mUserId + "bind_current_phone", false);
    }

    //锁屏密码设置

    public void saveLocalPasswordType(int tag) {
        mShare.edit().putInt(mUserId + "locale_password_type", tag).apply();
    }

    public int getLocalePasswordType() {
        // Defaults to 0 when no type has been saved.
        return mShare.getInt(mUserId + "locale_password_type", 0);
    }

    public void saveLocalPassword(String password) {
        mShare.edit().putString(mUserId + "locale_password", password).apply();
    }

    public String getLocalePassword() {
        return mShare.getString(mUserId + "locale_password", "");
    }

    /**
     * 保存文件字体大小
     */
    public void saveTextSizeMode(int mode) {
        mShare.edit().putInt(mUserId + "text_size_mode_key", mode).apply();
    }

    /**
     * 获得文件字体大小
     */
    public int getTextSizeMode() {
        // Defaults to mode 2 when nothing has been saved.
        return mShare.getInt(mUserId + "text_size_mode_key", 2);
    }

    /**
     * 保存语言
     */
    public void saveLanguageMode(String mode) {
        mShare.edit().putString(mUserId + "language_mode_key", mode).apply();
    }

    /**
     * 获得语言
     */
    public String getLanguageMode() {
        // Defaults to "language_zh_rCN" when no language has been saved.
        return mShare.getString(mUserId + "language_mode_key", "language_zh_rCN");
    }

    /**
     * 设置是否允许在non-wifi情况下下载文件
     */
    public void setAllowOperationUnWifi(boolean operation) {
        mShare.edit().putBoolean(mUserId + "allow_operation", operation).apply();
    }

    /**
     * 是否允许在non-wifi情况下下载文件
     */
    public boolean getAllowOperationUnWifi() {
        return mShare.getBoolean(mUserId + "allow_operation", true);
    }

    /**
     * 设置是否显示提示对话框
     */
    public void setNeedDisplayDialog(boolean display) {
        mShare.edit().putBoolean(mUserId + "display_dialog", display).apply();
    }

    /**
     * 是否显示提示对话框
     */
    public boolean getNeedDisplayDialog() {
        return mShare.getBoolean(mUserId + "display_dialog", true);
    }


    /**
     * 检查网络状态
     */
    public boolean isAllowUnWifi() {
        // Returns true only when the active network's type name equals "wifi", ignoring case.
        // Mobile data gives false, no active network shows a toast and gives false, and any
        // exception is printed and also leaves false.
        boolean isAllow = false;
        try {
            ConnectivityManager connManager = ((ConnectivityManager) mContext.
                    getSystemService(Context.CONNECTIVITY_SERVICE));
            if (connManager != null) {
                NetworkInfo info = connManager.getActiveNetworkInfo();
                if (info != null) {
                    if ("wifi".equalsIgnoreCase(info.getTypeName())) {
                        isAllow = true;
                    } else {
                        isAllow = false;
                    }
                } else {
                    NSMeapToast.showToast(mContext, R.string.toast_mobile_network_close);
                    NSMeapLogger.e("no net , return false !  no effect");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isAllow;
    }

    public void setIsDownloadToast() {
        // This flag is only ever set to true; within this class only clear() removes it.
        mShare.edit().putBoolean(mUserId + "isToast", true).apply();
    }

    public boolean getIsDownloadToast() {
        return mShare.getBoolean(mUserId + "isToast", false);
    }

    /**
     * 检查下载时候是否非wifi,并检查是否过提示
     */
    public boolean g3downloadToast() {
        // True means a warning is due: the flag has not been set and the device is not on Wi-Fi.
        // Because && short-circuits, isAllowUnWifi and its possible toast run only while the flag
        // is unset.
        if (!getIsDownloadToast() && !isAllowUnWifi()) {
            return true;
        } else {
            return false;
        }

    }


    /**
     * 设置是否在中断时候备份
     */
    public void setBackupInterupt(boolean tag) {
        mShare.edit().putBoolean(mUserId + "setBackupInterupt", tag).apply();
    }

    public boolean isBackupInterupt() {
        return mShare.getBoolean(mUserId + "setBackupInterupt", false);
    }

    /**
     * 设置内容备份率
     */
    public void setDeviceContentRate(int rate) {
        mShare.edit().putInt(mUserId + "setDeviceContentRate", rate).apply();
    }

    public int getDeviceContentRate() {
        // Defaults to 100 when no rate has been saved.
        return mShare.getInt(mUserId + "setDeviceContentRate", 100);
    }


}
