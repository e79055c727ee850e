package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.apache.commons.lang3.StringUtils;

/**
 * 类描述：此类取UserObject用户名 用法 和限制：专门处理UserObject 的一个工具类
 */
public class UserNameUtil {
    private UserNameUtil() {
    }

    /**
     * Covers the common CJK unified ideograph range only; other scripts fall through.
     */
    private static Pattern chinesePattern = Pattern.compile("[\u4e00-\u9fa5]+");
    private static Pattern upperCaseLetterPattern = Pattern.compile("[A-Z]");

    private static HanyuPinyinOutputFormat pinyinOutputFormat = new HanyuPinyinOutputFormat();
    static {
        pinyinOutputFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        pinyinOutputFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        pinyinOutputFormat.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);
    }

    public static String getActorFirstName(UserObject actor) {
        String firstName = "";

        if (actor == null) {
            firstName = "";
        } else if(actor instanceof BinderMember && ((BinderMember) actor).isTeam()) {
            firstName = ((BinderMember)actor).getTeamName();
        } else {
            // Fallback order is first name, last name, full name, email, then empty string; never
            // returns null for a non-null actor.
            firstName = actor.getFirstName();
            if (StringUtils.isEmpty(firstName)) {
                firstName = actor.getLastName();
            }

            if (StringUtils.isEmpty(firstName)) {
                firstName = actor.getName();
            }

            if (StringUtils.isEmpty(firstName)) {
                firstName = actor.getEmail();
            }

            if (StringUtils.isEmpty(firstName)) {
                firstName = "";
            }
        }

        return firstName;
    }

    public static String getActorFullName(UserObject actor) {
        String fullName = "";
        if (actor == null) {
            fullName = "";
        } else {
            // Prefers the full name here, unlike the first-name lookup, which starts with the
            // first name.
            fullName = actor.getName();

            if (StringUtils.isEmpty(fullName)) {
                fullName = actor.getFirstName();
            }

            if (StringUtils.isEmpty(fullName)) {
                fullName = actor.getLastName();
            }

            if (StringUtils.isEmpty(fullName)) {
                fullName = actor.getEmail();
            }

            if (fullName == null) {
                fullName = "";
            }
        }

        return fullName;
    }

    public static String getActorFullNameFromFeed(BinderFeed feed) {
        if (feed == null || feed.getActor() == null) {
            return "";
        }
        return getActorFullName(feed.getActor());
    }

    public static String getEffectedActorFullNameFromFeed(BinderFeed feed) {
        if (feed == null || feed.getEffectedUser() == null) {
            return "";
        }
        return getActorFullName(feed.getEffectedUser());
    }

    public static String getInitials(UserObject user) {
        if (user == null)
            return null;
        String firstName = user.getFirstName();
        String lastName = user.getLastName();
        String initials;
        if (StringUtils.isEmpty(firstName) && StringUtils.isEmpty(lastName)) {
            // With no personal names the email gives the first letter, and '#' marks the missing
            // second part.
            initials = getInitials(user.getEmail(), null);
        } else {
            initials = getInitials(firstName, lastName);
        }
        return initials;
    }

    /**
     * A missing name part adds '#'; a present part that starts with neither A–Z nor a Chinese
     * character adds nothing, so results can be 0–2 characters.
     */
    public static String getInitials(String first, String last) {
        StringBuilder initialsBuf = new StringBuilder();
        if (!StringUtils.isEmpty(first)) {
            String preName = first.substring(0, 1).toUpperCase();
            if (upperCaseLetterPattern.matcher(preName).find()) {
                initialsBuf.append(preName);
            } else if (chinesePattern.matcher(preName).find()) {
                // A Chinese initial is replaced by the first pinyin letter, e.g. a surname read
                // "WANG" yields "W".
                initialsBuf.append(getChineseSortLetters(preName));
            }
        } else {
            initialsBuf.append('#');
        }
        if (!StringUtils.isEmpty(last)) {
            String preName = last.substring(0, 1).toUpperCase();
            if (upperCaseLetterPattern.matcher(preName).find()) {
                initialsBuf.append(preName);
            } else if (chinesePattern.matcher(preName).find()) {
                initialsBuf.append(getChineseSortLetters(preName));
            }
        } else {
            initialsBuf.append('#');
        }
        return initialsBuf.toString();
    }

    public static String getChineseSortLetters(String chinese) {
        if (StringUtils.isEmpty(chinese)) {
            return "#";
        }
        // '#' is returned when no character has a pinyin reading.
        String sortString = "#";
        char[] chineseCharArray = chinese.trim().toCharArray();
        try {
            for (int k = 0; k < chineseCharArray.length; k++) {
                if (chinesePattern.matcher(Character.toString(chineseCharArray[k])).find()) {
                    String[] pinyinCharacter = PinyinHelper.toHanyuPinyinStringArray(
                            chineseCharArray[k], pinyinOutputFormat);
                    if (pinyinCharacter != null && pinyinCharacter.length != 0) {
                        // Uses only the first reading of the first convertible character; for
                        // polyphonic characters that may not be the intended one.
                        sortString = String.valueOf(Character.toUpperCase(pinyinCharacter[0]
                                .charAt(0)));
                        return sortString;
                    }
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        return sortString;
    }

    public static String getDisplayName(BinderMember user) {
        String displayName = "";

        if (user == null) {
            displayName = "";
        } else if (user.isTeam() || user.isOrg()) {
            displayName = user.getTeamName();
        } else {
            displayName = user.getName();
            if (StringUtils.isEmpty(displayName)) {
                displayName = user.getEmail();
            }

            if (StringUtils.isEmpty(displayName)) {
                displayName = "";
            }
        }

        return displayName;
    }

    public static String getFirstName(SessionRoster user) {
        String firstName = "";

        if (user == null) {
            firstName = "";
        } else {
            firstName = user.getFirstName();

            if (StringUtils.isEmpty(firstName)) {
                firstName = user.getLastName();
            }

            if (StringUtils.isEmpty(firstName)) {
                firstName = user.getName();
            }

            if (StringUtils.isEmpty(firstName)) {
                firstName = "";
            }
        }

        return firstName;
    }

    public static String getDisplayName(UserObject user) {
        String displayName = "";

        if (user == null) {
            displayName = "";
        } else if (user instanceof BinderMember) {
            displayName = getDisplayName((BinderMember) user);
        } else {
            displayName = user.getName();

            if (StringUtils.isEmpty(displayName)) {
                displayName = user.getEmail();
            }

            if (StringUtils.isEmpty(displayName)) {
                displayName = "";
            }
        }

        return displayName;
    }

    public static String getActorFullName(BinderMember actor) {
        String fullName = "";
        if (actor == null) {
            fullName = "";
        } else if(actor.isTeam()) {
            fullName = actor.getTeamName();
        } else {
            fullName = getActorFullName((UserObject)actor);
        }

        return fullName;
    }

    public static boolean isChineseString(String str) {
        boolean isChinese = false;
        // True if any Chinese character appears anywhere in the string, not only when the whole
        // string is Chinese.
        Matcher m = chinesePattern.matcher(str);
        isChinese = m.find();
        return isChinese;
    }
}
