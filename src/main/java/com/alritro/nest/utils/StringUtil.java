package com.alritro.nest.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * 汉字转拼音首字母: each Chinese character becomes the first letter of its pinyin, other
     * characters stay as they are.
     */
    public static String converterToFirstSpell(String chines) {
        StringBuilder pinyinName = new StringBuilder();
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // chines must not be null. Each char is one UTF-16 unit, so characters outside the BMP go
        // through as two units.
        for (char c : chines.toCharArray()) {
            // ASCII passes unchanged. Other chars go to the lookup, and those without a pinyin
            // reading fall through and stay as they are. For example, "张三abc" becomes "zsabc".
            if (c > 128) {
                try {
                    String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
                    if (pinyins != null && pinyins.length > 0) {
                        // A character with several readings uses only the first one listed.
                        pinyinName.append(pinyins[0].charAt(0));
                        continue;
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            }
            pinyinName.append(c);
        }
        return pinyinName.toString();
    }
}
