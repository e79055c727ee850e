package com.alritro.meap.core.common.utils;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 类描述：数据验证工具。 <br>
 */
public class ValidateUtil {

    /**
     * 判断字符串是否为空。 <br>
     * 
     * <pre>
     *       str  -- null, "abc", " ", "   ".
     *     return -- true, false,  true,  true.
     * </pre>
     * 
     * @param str
     * @return
     */
    public static boolean isNull(String str) {
        return !isNotNull(str);
    }

    /**
     * 判断字符串是否非空。此方法等价于 {@code !ValidateUtil.isNull(String)}。 <br>
     * 
     * <pre>
     *       str  -- null, "abc", " ", "   ".
     *     return -- false, true,  false,  false.
     * </pre>
     * 
     * @param str
     * @return
     */
    public static boolean isNotNull(String str) {
        // Whitespace-only strings count as empty because of the trim.
        return null != str && str.trim().length() >= 1;
    }

    /**
     * 判断数组内元素是否全部为空。 <br>
     * 
     * <pre>
     *       arr  -- null, new String[0], new Object[2], new String[]{"aaa",null,"bbb"}.
     *     return -- true, true, true, false.
     * </pre>
     * 
     * @param arr
     * @return
     */
    public static <T> boolean isNullArray(T[] arr) {
        boolean result = false;
        // Null, empty and all-null arrays are all treated as empty; one non-null element makes the
        // result false.
        if (arr == null || arr.length < 1) {
            result = true;
        }
        else {
            result = true;
            for (T o : arr) {
                if (o != null) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 验证字符串是否满足正则规则。 <br>
     * 
     * <pre>
     *      ValidateUtil.isRegex("aaaaaa",null);      // throw IllegalArgumentException
     *      ValidateUtil.isRegex(null,"^a*$");        // false
     *      ValidateUtil.isRegex("aaaaaa","^a*$");    // true
     * </pre>
     * 
     * @param str
     * @param regex
     * @return
     */
    public static boolean isRegex(String str, String regex) {
        boolean result = false;

        // A null pattern is rejected before the null-string check, so isRegex(null, null) throws
        // rather than returning false.
        if (regex == null) {
            throw new IllegalArgumentException();
        }

        if (str == null) {
            result = false;
        }
        else {
            // The pattern is compiled on every call; matches() requires the whole string to match,
            // not a substring.
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(str);
            result = m.matches();
        }

        return result;
    }

    /**
     * 判断两个字符串是否相等，null值安全。 <br>
     * 
     * <pre>
     *      ValidateUtil.isEquals("aaa","aaa") ----> true 
     *      ValidateUtil.isEquals("aaa","AAA") ----> false
     * </pre>
     * 
     * @param str
     * @param str1
     * @return
     */
    public static boolean isEquals(String str, String str1) {
        boolean result = false;
        // Reference equality covers the case where both are null, returning true.
        if (str == str1) {
            result = true;
        }
        else if (str != null && str1 != null) {
            result = str.equals(str1);
        }

        return result;
    }

    /**
     * 忽略大小写地判断两个字符串是否相等，null值安全。 <br>
     * 
     * <pre>
     *      ValidateUtil.isEqualsIgnoreCase("aaa","AAA") ----> true
     *      ValidateUtil.isEqualsIgnoreCase("aaaa",null) ----> false
     * </pre>
     * 
     * @param str
     * @param str1
     * @return
     */
    public static boolean isEqualsIgnoreCase(String str, String str1) {
        boolean result = false;
        // Unlike isEquals, two nulls compare as false here.
        if (str != null && str1 != null) {
            result = str.equalsIgnoreCase(str1);
        }
        return result;
    }

    /**
     * 判断Iterator是否为空或者无值。 <br>
     * 
     * <pre>
     *      ValidateUtil.isNull((Iterator<?>)null)         ----> true 
     *      ValidateUtil.isNull(map.keySet().iterator())   ----> true/false
     * </pre>
     * 
     * @param iterator
     * @return
     */
    public static boolean isNull(Iterator<?> iterator) {
        boolean result = true;
        if (null != iterator) {
            result = !iterator.hasNext();
        }
        return result;
    }
    /**
     * 判断List是否为空或者无值。 <br>
     * 
     * @param list
     * @return
     */
    public static boolean isNullCollection(List<?> list) {
        boolean result = true;
        if (null == list || list.isEmpty()) {
            result = true;
        }else {
        	result = false;
        }
        return result;
    }

	/**
	 * 在字符串数组中判断是否包含指定字符串，只能区分大小写
	 * @param arr
	 *            字符串数组
	 * @param targetValue
	 *            指定字符串
	 * @return
	 */
    public static boolean isContains(String[] arr, String targetValue) {
        boolean exist = false;
        // A null array throws NullPointerException, and a null element does too since equals is
        // called on the element.
        for (String s : arr) {
            if (s.equals(targetValue)) {
                exist = true;
                break;
            }
        }
        return exist;
    }
}
