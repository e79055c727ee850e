package com.ov.opendoor.meilin.utils;

import android.text.TextUtils;

public class StringUtil {

    /** 11位手机号 */
    public static boolean checkPhoneNum(String phone) {
        // Exactly eleven digits, starting with 1 and then 3 to 9. Spaces, dashes or a +86 prefix
        // fail.
        return !TextUtils.isEmpty(phone) && phone.matches("^1[3-9]\\d{9}$");
    }
}
