package com.alritro.nest.search.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;

/**
 * 搜索结果中关键字高亮
 */
public class KeywordUtil {

    /**
     * 把文字中每处关键字（不分大小写）标成 colorRes 的颜色
     */
    public static SpannableString matcherSearchTitle(Context context, int colorRes, String text, String keyword) {
        SpannableString span = new SpannableString(text == null ? "" : text);
        if (text == null || TextUtils.isEmpty(keyword)) {
            return span;
        }
        int color = context.getResources().getColor(colorRes);
        // Matching runs on lowered copies so that case is ignored, while the spans are set on the
        // original text at the same indices.
        String lowerText = text.toLowerCase(Locale.getDefault());
        String lowerKey = keyword.toLowerCase(Locale.getDefault());
        int start = lowerText.indexOf(lowerKey);
        while (start >= 0) {
            span.setSpan(new ForegroundColorSpan(color), start, start + lowerKey.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The next search starts after the end of the match, so marks never overlap: "aa" in
            // "aaa" is marked once.
            start = lowerText.indexOf(lowerKey, start + lowerKey.length());
        }
        return span;
    }
}
