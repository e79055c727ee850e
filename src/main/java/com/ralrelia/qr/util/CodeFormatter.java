package com.ralrelia.qr.util;

import java.util.Calendar;
import java.util.Date;

/**二维码数值编码*/
public class CodeFormatter {

    /**十六进制编码*/
    public static String toCode(long value) {
        // A negative value gives the 16-digit two's-complement form; for example, -1 becomes
        // FFFFFFFFFFFFFFFF.
        return Long.toHexString(value).toUpperCase();
    }

    /**定长十六进制编码，不足左补0*/
    public static String toFixedCode(long value, int width) {
        StringBuilder builder = new StringBuilder(toCode(value));
        // Pads but never cuts. For example, 255 at width 4 gives 00FF, and a longer value is kept
        // whole.
        while (builder.length() < width) {
            builder.insert(0, "0");
        }
        return builder.toString();
    }

    /**日期偏移天数*/
    public static Date offsetDate(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }
}
