package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.UserCapInteractorImpl;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUserActionExceededCallback;
import com.belrazo.binder.sdk.UserActionExceededCallback;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.LiveMeetManager;

import java.util.Iterator;
import java.util.List;

/**
 * User capability to ui logic check util, it has two type of usage:
 * 1. Check the limitation for resource if we then take some actions with this resource(eg: binder/meet/personal chat/
 * file upload).
 * 2. Check the limitation corresponding to the server error received when some resource requested.
 */
public class UserCapUtil {

    /**
     * Check the feed entry is limited for cloud chat history
     * 
     * @param cObjectFeed
     * @return
     */
    public static boolean checkCObjectFeedLimitation(BinderFeed cObjectFeed) {

        // Starts as limited so a null feed is treated as outside the visible history window.
        boolean bLimited = true;

        if (cObjectFeed != null) {
            long objFeedTime = cObjectFeed.getTimestamp();
            long originalLimitedValue = getOriginalBoardHistoryMaxValue();
            long limitedValue = getBoardHistoryMax();
            // A cutoff of 0 means no history limit; otherwise feeds older than the cutoff
            // timestamp are limited and the callback gets the raw history length, not the cutoff.
            if (limitedValue != 0 && objFeedTime < limitedValue) {
                if (MXUICustomizer.getUserActionExceededCallback() != null) {
                    MXUICustomizer.getUserActionExceededCallback().onChatHistoryExceeded(
                            originalLimitedValue);
                }
            } else {
                bLimited = false;
            }
        }
        return bLimited;
    }

    /**
     * Check duration of session limitation when schedule new session
     * 
     * @param nDuration: duration of the session
     */
    public static boolean checkSessionDurationLimitation(long nDuration) {
        boolean bLimited = false;
        // A maximum of 0 or less disables the check; a duration equal to the maximum is still
        // allowed.
        long nSessionDuractionMax = getMeetDurationMax();
        if (nSessionDuractionMax > 0 && nDuration > nSessionDuractionMax) {
            if (MXUICustomizer.getUserActionExceededCallback() != null) {
                UserActionExceededCallback userActionExceededCallback = MXUICustomizer
                        .getUserActionExceededCallback();
                // Only the extended callback type has a schedule-specific hook; a plain callback
                // gets no notice here, though the result is still limited.
                if (userActionExceededCallback instanceof MXUserActionExceededCallback) {
                    ((MXUserActionExceededCallback) userActionExceededCallback)
                            .onSessionDurationExceededWhenSchedule(nSessionDuractionMax);
                }
            }
            bLimited = true;
        }
        return bLimited;
    }

    /**
     * Check session max users limitation
     * @param bCallbackUI: indicate whether call UserActionExceededCallback
     * @param nUsers
     */
    public static boolean checkSessionUsersLimitation(boolean bCallbackUI, long nUsers) {
        boolean bLimited = false;
        long nSessionUsersMax = getSessionUserMax();
        // The limit counts the user about to be added, so with a max of 29 the check trips once 29
        // users are already present.
        if (nSessionUsersMax > 0 && nUsers > (nSessionUsersMax - 1)) {
            if (bCallbackUI) {
                if (MXUICustomizer.getUserActionExceededCallback() != null)
                    MXUICustomizer.getUserActionExceededCallback().onNumberOfMeetMemberExceeded(
                            nSessionUsersMax);
            }
            bLimited = true;
        }
        return bLimited;
    }

    /**
     * check session max users limitation when join a meeting
     */
    public static boolean checkSessionUsersLimitationWhenJoinMeet(String nSessionId, long nUsers) {
        boolean bLimited = false;
        long nSessionUsersMax = getSessionUserMax();
        // Non-hosts are checked against the typed value, which defaults to 9999 instead of 29, so
        // a missing capability barely limits joiners.
        if (!LiveMeetManager.getInst().isHost())
            nSessionUsersMax = getSessionUserMaxValue();

        if (nSessionUsersMax > 0 && nUsers > (nSessionUsersMax - 1)) {
            UserActionExceededCallback userActionExceededCallback = MXUICustomizer
                    .getUserActionExceededCallback();
            if (userActionExceededCallback != null) {
                // Hosts get the generic member-count callback; joiners get the session-aware one
                // when the extended callback type is available.
                if (LiveMeetManager.getInst().isHost()) {
                    userActionExceededCallback.onNumberOfMeetMemberExceeded(nSessionUsersMax);
                } else {
                    if (userActionExceededCallback instanceof MXUserActionExceededCallback) {
                        ((MXUserActionExceededCallback) userActionExceededCallback)
                                .onNumberOfMeetMemberExceededWhenJoinMeet(nSessionId,
                                        nSessionUsersMax);
                    } else if (userActionExceededCallback instanceof UserActionExceededCallback) {
                        userActionExceededCallback.onNumberOfMeetMemberExceeded(nSessionUsersMax);
                    }
                }
            }
            bLimited = true;
        }
        return bLimited;
    }

    /**
     * Check binder max users limitation
     */
    public static boolean checkBinderUsersLimitation(long nUsers) {
        boolean bLimited = false;
        long nBinderUsersMax = getBoardUsersMax();
        // As with sessions, the count excludes the user being added: with a max of 10, 10 existing
        // members is already over.
        if (nBinderUsersMax > 0 && nUsers > (nBinderUsersMax - 1)) {
            if (MXUICustomizer.getUserActionExceededCallback() != null)
                MXUICustomizer.getUserActionExceededCallback().onNumberOfChatMemberExceeded();
            bLimited = true;
        }
        return bLimited;
    }

    /**
     * Check the file size
     * 
     * @param filepath
     * @return true: the file size exceed the limitation, false: the file size is not excess the limitation
     */
    public static boolean checkFileSize(String filepath) {
        // A null or empty path is never reported as too large.
        if(!StringUtils.isEmpty(filepath)) {
            long filesizeLimited = getClientFileSizeMax();
            long filesize = MXFileUtil.getFileSize(filepath);
            // A limit of 0 or less means no per-file limit; a file exactly at the limit passes.
            if (filesizeLimited > 0 && filesize > filesizeLimited) {
                if (MXUICustomizer.getUserActionExceededCallback() != null) {
                    MXUICustomizer.getUserActionExceededCallback().onSizeOfFileExceeded(filepath,
                            filesizeLimited);
                }
                return true;
            }
        }
        return false;
        
    }

    /**
     * Check the file sizes
     * 
     * @param filepathList
     * @return true: the file size exceed the limitation, false: the file size is not excess the limitation
     */
    public static boolean checkFileSize(List<String> filepathList) {
        // Returns on the first oversize file, so the storage check and its callback only run when
        // every file passes individually.
        boolean bLimited = false;
        if (filepathList != null) {
            long nUserCloudTotalSize = 0;
            Iterator<String> iter = filepathList.iterator();
            while (iter.hasNext()) {
                String imagePath = iter.next();
                if (checkFileSize(imagePath)){
                    return true;
                } else {
                    nUserCloudTotalSize += MXFileUtil.getFileSize(imagePath);
                }
            }
            long userCloudMax = getUserCloudMax();
            // Unlike the per-file check, reaching the cloud maximum exactly counts as exceeded; 0
            // disables it.
            if (userCloudMax != 0 && nUserCloudTotalSize >= userCloudMax) {
                if (MXUICustomizer.getUserActionExceededCallback() != null)
                    MXUICustomizer.getUserActionExceededCallback().onStorageExceeded();
                bLimited = true;
            }
        }
        return bLimited;
    }

    /**
     * Group history start time = system time - group history limitation, in unit of ms.
     * 
     * @return
     */
    public static long getBoardHistoryMax() {
        // Returns 0 when there is no history limit, or when the limit exceeds the reference time,
        // so callers treat 0 as unlimited.
        long nHistoryStartTime = 0;
        long nSystemTime = System.currentTimeMillis();
        UserBinder openedBinder = ApplicationDelegate.getInstance().getOpenedBinder();
        long nOpenBinderUpdateTime = 0;
        if (openedBinder != null) {
            nOpenBinderUpdateTime = openedBinder.getUpdatedTime();
        }
        // use the later of the system time and the opened binder's update time
        long nCompareTime = nSystemTime;
        // Takes the later of the device clock and the opened binder's update time, so a device
        // clock running behind the server does not widen the window. Example: time 1,000,000 with
        // a limit of 400,000 gives a start of 600,000.
        if (nSystemTime > nOpenBinderUpdateTime)
            nCompareTime = nSystemTime;
        else
            nCompareTime = nOpenBinderUpdateTime;

        long nBoardHistoryMax = getOriginalBoardHistoryMaxValue();
        if (nBoardHistoryMax != 0 && nCompareTime >= nBoardHistoryMax) {
            nHistoryStartTime = nCompareTime - nBoardHistoryMax;
        }
        return nHistoryStartTime;
    }

  

    /**
     * 获取一个会话里面可以有多少个参与者
     * 
     * @return
     */
    public static long getSessionUserMax() {
        // Falls back to 29 participants when the capability is absent.
        return getCapValue("session_users_max", 29);
    }

    /**
     * Maximum duration of a meet
     * 
     * @return
     */
    public static long getMeetDurationMax() {
        return getCapValue("meet_duration_max", 0);
    }

    public static boolean getAllowMeetRecording() {
        return getCapFlag("allow_meet_recording", true);
    }

    /**
     * Group history time in ms
     * 
     * @return
     */
    public static long getOriginalBoardHistoryMaxValue() {
        return getCapValue("board_history_max", 0);
    }

    public static boolean getAllowMeetVOIP() {
        return getCapFlag("allow_meet_voip", true);
    }

    public static boolean getAllowMeetTelephony() {
        return getCapFlag("allow_meet_telephony", true);
    }

    public static long getUserCloudMax() {
        return getCapValue("user_cloud_max", 0);
    }

    public static long getUserBoardsMax() {
        return getCapValue("user_boards_max", 0);
    }

    public static long getBoardUsersMax() {
        return getCapValue("board_users_max", 0);
    }

    public static long getClientFileSizeMax() {
        return getCapValue("client_max_body_size", 0);
    }

    public static long getTeamMemberMax(){
        // Falls back to 40 team members when the capability is absent.
        return getCapValue("team_members_max", 40);
    }

    private static long getTypedCapValue(int type, String key, long defValue) {
        return UserCapInteractorImpl.getInstance().getValue(type, key, defValue);
    }

    private static long getCapValue(String key, long defValue) {
        return UserCapInteractorImpl.getInstance().getValue(0, key, defValue);
    }

    private static boolean getCapFlag(String key, boolean defValue) {
        // Flags are stored as numbers; any non-zero value reads as true.
        long rlt = UserCapInteractorImpl.getInstance().getValue(0, key, defValue ? 1 : 0);
        return (rlt != 0);
    }

    public static long getMeetOwnerDurationValue() {
        return getTypedCapValue(0, "meet_duration_max", 0);
    }

    public static long getSessionUserMaxValue() {
        return getTypedCapValue(0, "session_users_max", 9999);
    }

    /**
     * Check the error code is caused by the user capability limitation.
     * 
     * @param nError
     * @return
     */
    public static boolean checkMeetLimitationErrorCode(int nError) {
        boolean bLimited = true;
        // Server codes 413 and 130 are both treated as meet capacity errors.
        if (nError == 413 || nError == 130) {
            long nMeetAttendeeLimitValue = getSessionUserMax();
            // 如果当前有会议进行中，而我不是host
            if (LiveMeetManager.isMeetInProgress() && !LiveMeetManager.getInst().isHost()) {
                // For a non-host in a running meet, the value comes from the meet duration
                // capability and is passed on as the user count.
                nMeetAttendeeLimitValue = getMeetOwnerDurationValue();
            }
            // Called only to raise the UI callback; its result is ignored because this method
            // already reports the error as limited.
            checkSessionUsersLimitation(true, nMeetAttendeeLimitValue);
        } else {
            bLimited = false;
        }
        return bLimited;
    }

    /**
     * Check the error code is caused by the user capability limitation.
     * 
     * @param nError
     * @return
     */
    public static boolean checkJoinMeetLimitationErrorCode(String nSessionId, int nError) {
        boolean bLimited = true;
        if (nError == 413 || nError == 130) {
            long nMeetAttendeeLimitValue = getSessionUserMax();
            // Same host/non-host split as the join check, so non-hosts see the typed session user
            // value.
            if (!LiveMeetManager.getInst().isHost()) {
                nMeetAttendeeLimitValue = getSessionUserMaxValue();
            }
            if (LiveMeetManager.getInst().isHost()) {
                checkSessionUsersLimitation(true, nMeetAttendeeLimitValue);
            } else {
                checkSessionUsersLimitationWhenJoinMeet(nSessionId, nMeetAttendeeLimitValue);
            }
        } else {
            bLimited = false;
        }
        return bLimited;
    }

    /**
     * Check the error code is caused by the user capability limitation.
     * 
     * @param nError
     * @return
     */
    public static boolean checkBinderLimitationErrorCode(int nError) {
        boolean bLimited = false;
        // Codes 413 and 120 mean binder capacity; passing the maximum itself as the count always
        // trips the check so the callback fires.
        if (nError == 413 || nError == 120) {
            bLimited = true;
            long nBinderUserLimitValue = getBoardUsersMax();
            checkBinderUsersLimitation(nBinderUserLimitValue);
        }
        return bLimited;
    }
}
