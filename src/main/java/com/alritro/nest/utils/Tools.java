package com.alritro.nest.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.regex.Pattern;

/**
 * 常用工具: network state, number and password checks, dp conversion.
 */
public class Tools {

    /** 网络是否可用 */
    public static boolean isConnect(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** 手机号: 11 digits starting with 1. */
    public static boolean checkMobileNumberValid(String mobile) {
        // The whole string must match. "13800000000" passes, while a "+86" prefix or any spaces
        // fail.
        return mobile != null && Pattern.matches("^1\\d{10}$", mobile);
    }

    /** 固定电话: optional area code (0 and 2-3 digits, an optional dash), 7-8 digits, optional extension. */
    public static boolean checkPhoneNumberValid(String phone) {
        // For example, "010-12345678-123" and "12345678" both pass.
        return phone != null && Pattern.matches("^(0\\d{2,3}-?)?\\d{7,8}(-\\d{1,6})?$", phone);
    }

    /** 高强度密码: letters, digits and other signs, each at least once. */
    public static boolean checkHighPasswordStrategy(String password) {
        // password must not be null. Any character that isn't an ASCII letter or digit, such as a
        // space or 汉, counts as a sign.
        return Pattern.compile("[A-Za-z]").matcher(password).find()
                && Pattern.compile("\\d").matcher(password).find()
                && Pattern.compile("[^A-Za-z\\d]").matcher(password).find();
    }

    /** 中强度密码: letters and digits, each at least once. */
    public static boolean checkMiddlePasswordStrategy(String password) {
        // Other characters are allowed but not required.
        return Pattern.compile("[A-Za-z]").matcher(password).find()
                && Pattern.compile("\\d").matcher(password).find();
    }

    public static boolean checkPermission(String permission, Context context) {
        // This is true when either the calling process or this app holds the permission.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // This rounds like ScreanDPUtil.convertDpToPixel. For example, 48 dp at density 1.5 gives
        // 72 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /** 应用图标的像素尺寸 (48dp on this screen), asked of the portal for its logo. */
    public static int getDrawableSizeByPx(Activity activity) {
        return dip2px(activity, 48);
    }
}
