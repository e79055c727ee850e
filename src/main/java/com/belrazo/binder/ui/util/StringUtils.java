/*
 * Static string helpers: blank checks that treat whitespace as empty, an email pattern check, and
 * relative time text. It also covers URL encoding with %20 for spaces, float parsing with a
 * fallback, splitting a URL at its scheme, and full names ordered by whether the last name begins
 * with a CJK character.
 */
package com.belrazo.binder.ui.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.time.DateFormatUtils;

public class StringUtils {

	public static boolean isEmpty(String string) {
		// Whitespace-only strings count as empty, e.g. "  " gives true.
		return string == null || string.trim().length() == 0;
	}
	
	public static boolean isNotEmpty(String string) {
		return !isEmpty(string);
	}
	
	public static String avoidNull(String value)
	{
		// Returns "" for null and whitespace-only input, otherwise the value unchanged.
		return isEmpty(value)?"":value;
	}
	
	public static boolean isValidEmail(String email) {
		if (StringUtils.isEmpty(email)) {
			return false;
		}
		// The local part starts and ends with a letter or digit, with single '-', '|' or '.'
		// allowed between, so it has at least two characters. The domain is one or more labels of
		// letters and digits, each with at most one hyphenated segment, then a final part of at
		// least two letters.
		String expression = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";  
		Pattern regex = Pattern.compile(expression);  
		Matcher matcher = regex.matcher(email);  
		return matcher.matches();
	}
	
	public static boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
		// An empty subset gives true; each element is looked up with superset.contains.
		for (String string : subset) {  
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}

	public static final String PATTERN = "yyyy-MM-dd hh:mm";

	public static String displayTime(long timestamp) {
		long now = System.currentTimeMillis();
		// Units are whole and rounded down: 90 seconds gives 90/60 = 1, so "1 minutes ago", and
		// 7200 seconds gives "2 hours ago".
		long interval = now - timestamp;
		long sec = interval/1000;
		long min = sec/60;
		long hour = min/60;
		// Less than one second, a future timestamp, or a day or more falls through to the
		// formatted date.
		if (sec >= 1 && sec < 60) {
			return String.valueOf(sec) + " seconds ago";
		} else if (min >= 1 && min < 60) {
			return String.valueOf(min) + " minutes ago";
		} else if (hour >= 1 && hour < 24) {
			return String.valueOf(hour) + " hours ago";
		} else {
			return DateFormatUtils.format(timestamp, PATTERN);
		}
	}

	public static boolean equals(CharSequence cs1, CharSequence cs2) {
		if (cs1 == null) {
			return cs2 == null;
		}
		// Compares with cs1's own equals, so a String and a StringBuilder holding the same
		// characters are not equal.
		return cs1.equals(cs2);
	}
	
	/**
     * Encode a string to url format.
     * @param str The original string.
     * @param enc The character set used to encode the string, such as UTF-8; utf-8 if empty.
     * @return The encoded string.
     */
	public static String urlEncode(String str, String enc) throws UnsupportedEncodingException {
        // Null or blank input is returned as is.
        if (!StringUtils.isEmpty(str)) {
            String encoded = enc;
            if(StringUtils.isEmpty(encoded)) {
                encoded = "utf-8";
            }
            try {
                encoded = URLEncoder.encode(str, encoded);
                // URLEncoder turns spaces into '+', replaced here with %20; a literal '+' is
                // already encoded as %2B, so only spaces are affected, e.g. "a b+c" becomes
                // "a%20b%2Bc".
                str = encoded.replaceAll("\\+", "%20");
            } catch (UnsupportedEncodingException e) {
                throw e;
            }
        }
        return str;
    }

    public static float toFloat(String str) {
        return toFloat(str, 0.0f);
    }

    public static float toFloat(String str, float defaultValue) {
        // Null or unparsable text gives defaultValue, e.g. toFloat("x", 1f) returns 1.
        if (str == null) return defaultValue;
        float value = defaultValue;
        try {
            value = Float.parseFloat(str);
        } catch (NumberFormatException e) {
        }
        return value;
    }
    
    public static String getProtocolOfUrl(String urlAddress) {
    	String result = null;
    	if (!StringUtils.isEmpty(urlAddress)) {
        	// Exactly one "://" is required; split drops trailing empty parts, so a string ending
        	// in "://" yields one token and the result is null.
        	String[] tokens = urlAddress.split("://");
        	if (tokens != null && tokens.length == 2) {
        		result = tokens[0] + "://";
        	}
    	}
    	return result;
    }
    
    public static String getUrlWithoutProtocol(String urlAddress) {
    	if (StringUtils.isEmpty(urlAddress)) {
    		return null;
    	}
    	String protocol = getProtocolOfUrl(urlAddress);
    	if (StringUtils.isNotEmpty(protocol)) {
    		// Removes the scheme with its "://", or returns the input when none is found.
    		return urlAddress.substring(protocol.length());
    	} else {
    		return urlAddress;
    	}
    }

    public static String getDcPartOfUrl(String urlAddress) {
    	if (StringUtils.isEmpty(urlAddress)) return null;
    	String host = null;
    	// The part after "://" is cut at the first '.', so a host part like x.y.z gives x; with no
    	// dot the whole rest, path included, is returned.
    	String[] tokens = urlAddress.split("://");
    	if (tokens != null && tokens.length == 2) {
    		host = tokens[1];
    	} else {
    		return null;
    	}
    	
    	String dc = null;
    	StringTokenizer st = new StringTokenizer(host, ".");
    	if (st.hasMoreTokens()) {
    		dc = st.nextToken();
    	} else {
    		return null;
    	}
    	return dc;
    }

    public static String safeString() {
        return "";
    }
    
    /**  
     * judge each character if it is a chinese character or punctuation
     *  
     * @param c  
     * @return if is chinese character return true, otherwise return false
     */   
    public static boolean isChinese(char c) {   
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        // Covers the CJK ideograph blocks plus the CJK, general and half/full-width punctuation
        // blocks, so a general punctuation character such as an em dash also returns true.
        return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || ub == Character.UnicodeBlock.GENERAL_PUNCTUATION;
    }
    
    public static String getFullName(String fname, String lname) {
    	if (fname == null) {
    		fname = "";
    	}

    	boolean isChineseName = false;
    	if (lname == null) {
    		lname = "";
    	} else if (lname.length() > 0) {
    		char c = lname.charAt(0);
    		isChineseName = isChinese(c);
    	}

		// A last name starting with such a character goes first with no space; otherwise the first
		// name comes first with one space between, so fname "A" and a null lname give "A ".
		if (isChineseName) {
			return String.format("%s%s", lname, fname);
		} else {
			return String.format("%s %s", fname, lname);
		}
    }
}
