/*
 * Wraps a contact-like entity (user, organization unit, organization member, team, LocalContact or
 * GoogleContact) so that lists can show, sort and select them the same way. The static wrap
 * overloads read the entity's name, derive a one-character sort key and set a CONTACT_TYPE_* code.
 * The instance getters then branch on the wrapped object's runtime class to read the name, email,
 * phone and ids, and getDisplayName caches its first result. The static getInitials helpers build
 * two-character avatar initials, turning Chinese characters into pinyin initials.
 */
package com.belrazo.binder.ui.vo;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.BizGroupUnit;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.util.UserNameUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Contact info wrapper.
 *
 */
public class ContactInfo<T> implements Cloneable {

    /**
     * An int field starts at 0, so a wrapper built with the constructor and never given setType
     * reports this type.
     */
    public static final int CONTACT_TYPE_NONE = 0;

    public static final int CONTACT_TYPE_LOCAL = 1;
    public static final int CONTACT_TYPE_GOOGLE = 2;
    public static final int CONTACT_TYPE_BELRAZO = 3;
    public static final int CONTACT_TYPE_ORG_MEMBER = 4;
    public static final int CONTACT_TYPE_ORG = 5;
    public static final int CONTACT_TYPE_TEAM_MEMBER = 6;
    public static final int CONTACT_TYPE_TEAM = 7;

    /**
     * Every getter tests this object's runtime class, so a type missing from a getter's branches
     * gets that getter's fallback: toString(), an empty string or null.
     */
    private T userObject;
    private boolean checked;
    private String sortLetters;  //mark the first letter of each contact name
    private int type;
    /**
     * Filled lazily by getDisplayName, where null means not yet computed. setUserObject does not
     * clear it, so after the wrapped object is replaced the old name stays until
     * setDisplayName(null) is called.
     */
    private String displayName;

    /**
     * Matches characters in the CJK range U+4E00 to U+9FA5. It is applied to single characters to
     * decide whether a pinyin lookup is needed.
     */
    private static Pattern chinesePattern = Pattern.compile("[\u4e00-\u9fa5]+");
    private static Pattern upperCasePattern = Pattern.compile("[A-Z]");
    /**
     * One default-configured pinyin format, shared by all getChineseSortLetters calls.
     */
    private static HanyuPinyinOutputFormat pinyinFormat = new HanyuPinyinOutputFormat();

    public ContactInfo(T userObject) {
        setUserObject(userObject);
    }

    /**
     * Tags a platform user as CONTACT_TYPE_BELRAZO. The sort key comes from the name, or from the
     * email when the name is empty, and is "#" when both are empty. The first character is
     * uppercased before matching, so "alice" sorts under "A", while a digit, a symbol or "É" sorts
     * under "#". A Chinese first character is passed to UserNameUtil to get its pinyin letter.
     */
    public static ContactInfo<UserObject> wrap(UserObject contact) {
        ContactInfo<UserObject> wrapper = new ContactInfo<>(contact);
        String displayName = contact.getName();
        if (TextUtils.isEmpty(displayName)) {
            displayName = contact.getEmail();
        }
        if (TextUtils.isEmpty(displayName)) {
            wrapper.setSortLetters("#");
        } else {
            String letter = displayName.substring(0, 1).toUpperCase();
            if (letter.matches("[A-Z]")) {
                wrapper.setSortLetters(letter.toUpperCase());
            } else if (letter.matches("[\u4e00-\u9fa5]+")) {
                wrapper.setSortLetters(UserNameUtil.getChineseSortLetters(letter));
            } else {
                wrapper.setSortLetters("#");
            }
        }
        wrapper.setType(CONTACT_TYPE_BELRAZO);
        return wrapper;
    }

    /**
     * Uses the same sort-key rule as the user overload, but without the email fallback, so a unit
     * with an empty name sorts under "#".
     */
    public static ContactInfo<BizGroupUnit> wrap(BizGroupUnit unit) {
        ContactInfo<BizGroupUnit> wrapper = new ContactInfo<>(unit);
        String displayName = unit.getName();
        if (TextUtils.isEmpty(displayName)) {
            wrapper.setSortLetters("#");
        } else {
            String letter = displayName.substring(0, 1).toUpperCase();
            if (letter.matches("[A-Z]")) {
                wrapper.setSortLetters(letter.toUpperCase());
            } else if (letter.matches("[\u4e00-\u9fa5]+")) {
                wrapper.setSortLetters(UserNameUtil.getChineseSortLetters(letter));
            } else {
                wrapper.setSortLetters("#");
            }
        }
        wrapper.setType(CONTACT_TYPE_ORG);
        return wrapper;
    }

    /**
     * Derives the sort key from the member name alone; an empty name, or a first character that is
     * neither an ASCII letter nor Chinese, gives "#".
     */
    public static ContactInfo<BizGroupMember> wrap(BizGroupMember member) {
        ContactInfo<BizGroupMember> wrapper = new ContactInfo<>(member);
        String displayName = member.getName();
        if (TextUtils.isEmpty(displayName)) {
            wrapper.setSortLetters("#");
        } else {
            String letter = displayName.substring(0, 1).toUpperCase();
            if (letter.matches("[A-Z]")) {
                wrapper.setSortLetters(letter.toUpperCase());
            } else if (letter.matches("[\u4e00-\u9fa5]+")) {
                wrapper.setSortLetters(UserNameUtil.getChineseSortLetters(letter));
            } else {
                wrapper.setSortLetters("#");
            }
        }
        wrapper.setType(CONTACT_TYPE_ORG_MEMBER);
        return wrapper;
    }

    /**
     * Derives the team's sort key from its name, following the same rules as the other overloads.
     */
    public static ContactInfo<UserTeam> wrap(UserTeam team) {
        ContactInfo<UserTeam> wrapper = new ContactInfo<>(team);
        String displayName = team.getName();
        if (TextUtils.isEmpty(displayName)) {
            wrapper.setSortLetters("#");
        } else {
            String letter = displayName.substring(0, 1).toUpperCase();
            if (letter.matches("[A-Z]")) {
                wrapper.setSortLetters(letter.toUpperCase());
            } else if (letter.matches("[\u4e00-\u9fa5]+")) {
                wrapper.setSortLetters(UserNameUtil.getChineseSortLetters(letter));
            } else {
                wrapper.setSortLetters("#");
            }
        }
        wrapper.setType(CONTACT_TYPE_TEAM);
        return wrapper;
    }

    /**
     * Derives the sort key from the contact's name and tags it CONTACT_TYPE_LOCAL.
     */
    public static ContactInfo<LocalContact> wrap(LocalContact contact) {
        ContactInfo<LocalContact> wrapper = new ContactInfo<>(contact);
        String displayName = contact.getName();
        if (TextUtils.isEmpty(displayName)) {
            wrapper.setSortLetters("#");
        } else {
            String letter = displayName.substring(0, 1).toUpperCase();
            if (letter.matches("[A-Z]")) {
                wrapper.setSortLetters(letter.toUpperCase());
            } else if (letter.matches("[\u4e00-\u9fa5]+")) {
                wrapper.setSortLetters(UserNameUtil.getChineseSortLetters(letter));
            } else {
                wrapper.setSortLetters("#");
            }
        }
        wrapper.setType(CONTACT_TYPE_LOCAL);
        return wrapper;
    }

    /**
     * Derives the sort key from the contact's name and tags it CONTACT_TYPE_GOOGLE.
     */
    public static ContactInfo<GoogleContact> wrap(GoogleContact contact) {
        ContactInfo<GoogleContact> wrapper = new ContactInfo<>(contact);
        String displayName = contact.getName();
        if (TextUtils.isEmpty(displayName)) {
            wrapper.setSortLetters("#");
        } else {
            String letter = displayName.substring(0, 1).toUpperCase();
            if (letter.matches("[A-Z]")) {
                wrapper.setSortLetters(letter.toUpperCase());
            } else if (letter.matches("[\u4e00-\u9fa5]+")) {
                wrapper.setSortLetters(UserNameUtil.getChineseSortLetters(letter));
            } else {
                wrapper.setSortLetters("#");
            }
        }
        wrapper.setType(CONTACT_TYPE_GOOGLE);
        return wrapper;
    }

    /**
     * Gives null for every wrapped type except UserObject, and also for a null object, because
     * instanceof is false for null.
     */
    public UserObject toUserObject() {
        if (userObject instanceof UserObject) {
            return (UserObject) userObject;
        }
        return null;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Computes the name once and keeps it. Users go through UserNameUtil.getDisplayName; teams,
     * units, local and Google contacts use getName; anything else, such as a BizGroupMember, uses
     * toString(); a null object gives "". Only a null cache triggers recomputation, so a cached ""
     * is returned as it is.
     */
    public String getDisplayName() {
        if (this.displayName != null) {
            return this.displayName;
        }

        if (userObject == null) {
            this.displayName = "";
        } else {
            if (userObject instanceof UserObject) {
                this.displayName = UserNameUtil.getDisplayName((UserObject)userObject);
            } else if (userObject instanceof UserTeam) {
                this.displayName = ((UserTeam)userObject).getName();
            } else if (userObject instanceof BizGroupUnit) {
                this.displayName = ((BizGroupUnit)userObject).getName();
            } else if (userObject instanceof LocalContact) {
                this.displayName = ((LocalContact)userObject).getName();
            } else if (userObject instanceof GoogleContact) {
                this.displayName = ((GoogleContact)userObject).getName();
            } else {
                this.displayName = userObject.toString();
            }
        }
        return this.displayName;
    }

    /**
     * Not cached, unlike getDisplayName. Only users get a real first name; teams, units, local and
     * Google contacts return their whole name, and other types return toString().
     */
    public String getFirstName() {
        if (userObject == null) return "";

        if (userObject instanceof UserObject) {
            return UserNameUtil.getActorFirstName((UserObject)userObject);
        } else if (userObject instanceof UserTeam) {
            return ((UserTeam)userObject).getName();
        } else if (userObject instanceof BizGroupUnit) {
            return ((BizGroupUnit)userObject).getName();
        } else if (userObject instanceof LocalContact) {
            return ((LocalContact)userObject).getName();
        } else if (userObject instanceof GoogleContact) {
            return ((GoogleContact)userObject).getName();
        } else {
            return userObject.toString();
        }
    }

    /**
     * Reads the email only from users, local contacts and Google contacts; any other type, or a
     * null object, gives "".
     */
    public String getEmail() {
        if (userObject instanceof UserObject) {
            return ((UserObject)userObject).getEmail();
        } else if (userObject instanceof LocalContact) {
            return ((LocalContact)userObject).getEmail();
        } else if (userObject instanceof GoogleContact) {
            return ((GoogleContact)userObject).getEmail();
        }
        return "";
    }

    /**
     * Reads the phone number only from a UserObject; every other type gives "".
     */
    public String getPhoneNum() {
        if (userObject instanceof UserObject) {
            return ((UserObject)userObject).getPhoneNum();
        }
        return "";
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean isChecked) {
        this.checked = isChecked;
    }

    public T getUserObject() {
        return userObject;
    }

    public void setUserObject(T o) {
        this.userObject = o;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    /**
     * Trims the input, then scans its characters and returns the uppercased first letter of the
     * first pinyin reading of the first Chinese character that pinyin4j can read. Non-Chinese
     * characters before it are skipped, so "A张" gives the same letter as "张". Empty input, input
     * with no readable Chinese character, or a format exception all give "#".
     */
    public static String getChineseSortLetters(String chinese) {
        if (TextUtils.isEmpty(chinese)) {
            return "#";
        }

        char[] arr = chinese.trim().toCharArray();
        try {
            for (int i = 0; i < arr.length; i++) {
                String pattern = Character.toString(arr[i]);
                Matcher m = chinesePattern.matcher(pattern);
                String[] readings;
                // The lookup can return null or an empty array for a character that has no
                // reading; the loop then moves on to the next character.
                if (m.find()) {
                    readings = PinyinHelper.toHanyuPinyinStringArray(arr[i], pinyinFormat);
                    if (readings != null && readings.length != 0) {
                        return String.valueOf(Character.toUpperCase(readings[0].charAt(0)));
                    }
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
            badHanyuPinyinOutputFormatCombination.printStackTrace();
        }

        return "#";
    }

    /**
     * Takes one character from each name. An ASCII letter, after uppercasing, is used as it is; a
     * Chinese character goes through getChineseSortLetters; an empty name adds "#". A non-empty
     * name that starts with any other character adds nothing. So ("alice", null) gives "A#",
     * (null, "lee") gives "#L", and ("1ab", "lee") gives only "L".
     */
    public static String getInitials(String firstName, String lastName) {
        StringBuilder sb = new StringBuilder();
        Matcher m;
        if (!TextUtils.isEmpty(firstName)) {
            String f = firstName.substring(0, 1).toUpperCase();
            m = upperCasePattern.matcher(f);
            if (m.find()) {
                sb.append(f.toUpperCase());
            } else if ((m = chinesePattern.matcher(f)).find()) {
                sb.append(ContactInfo.getChineseSortLetters(f));
            }
        } else {
            sb.append('#');
        }
        if (!TextUtils.isEmpty(lastName)) {
            String l = lastName.substring(0, 1).toUpperCase();
            m = upperCasePattern.matcher(l);
            if (m.find()) {
                sb.append(l.toUpperCase());
            } else if ((m = chinesePattern.matcher(l)).find()) {
                sb.append(ContactInfo.getChineseSortLetters(l));
            }
        } else {
            sb.append('#');
        }

        return sb.toString();
    }

    public static String getInitials(BizGroupMember user) {
        if (user != null) {
            String firstName = user.getFirstName();
            String lastName = user.getLastName();
            if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) {
                return ContactInfo.getInitials(user.getEmail(), null);
            }
            return ContactInfo.getInitials(firstName, lastName);
        }
        return null;
    }

    /**
     * Applies the same rules to a UserContact: null gives null, and the email stands in when both
     * names are empty.
     */
    public static String getInitials(UserContact user) {
        if (user != null) {
            String firstName = user.getFirstName();
            String lastName = user.getLastName();
            if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) {
                return ContactInfo.getInitials(user.getEmail(), null);
            }
            return ContactInfo.getInitials(firstName, lastName);
        }
        return null;
    }

    /**
     * Applies the same rules to a BinderMember: null gives null, and the email stands in when both
     * names are empty.
     */
    public static String getInitials(BinderMember user) {
        if (user != null) {
            String firstName = user.getFirstName();
            String lastName = user.getLastName();
            if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) {
                return ContactInfo.getInitials(user.getEmail(), null);
            }
            return ContactInfo.getInitials(firstName, lastName);
        }
        return null;
    }

    /**
     * Applies the same rules to a SessionRoster entry: null gives null, and the email stands in
     * when both names are empty.
     */
    public static String getInitials(SessionRoster user) {
        if (user != null) {
            String firstName = user.getFirstName();
            String lastName = user.getLastName();
            if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) {
                return ContactInfo.getInitials(user.getEmail(), null);
            }
            return ContactInfo.getInitials(firstName, lastName);
        }
        return null;
    }

    /**
     * Users, teams and units are copied into a new UserObjectVO, UserTeamVO or BizGroupUnitVO
     * through copyFrom. Local and Google contacts are returned as the same instance. Any other
     * type, such as BizGroupMember, or a null object gives null.
     */
    public Object toObject() {
        Object obj = null;
        if (userObject != null) {
            if (userObject instanceof UserObject) {
                UserObjectVO v = new UserObjectVO();
                v.copyFrom((UserObject)userObject);
                obj = v;
            } else if (userObject instanceof UserTeam) {
                UserTeamVO v = new UserTeamVO();
                v.copyFrom((UserTeam)userObject);
                obj = v;
            } else if (userObject instanceof BizGroupUnit) {
                BizGroupUnitVO v = new BizGroupUnitVO();
                v.copyFrom((BizGroupUnit)userObject);
                obj = v;
            } else if (userObject instanceof LocalContact) {
                obj = userObject;
            } else if (userObject instanceof GoogleContact) {
                obj = userObject;
            }
        }
        return obj;
    }

    /**
     * Users give their user id and teams give their team id; every other type, and a null object,
     * give null.
     */
    public String getUserId() {
        String id = null;
        if (userObject != null) {
            if (userObject instanceof UserObject) {
                id = ((UserObject)userObject).getUserId();
            } else if (userObject instanceof UserTeam) {
                id = ((UserTeam)userObject).getTeamId();
            }
        }
        return id;
    }

    /**
     * Only a UserObject has a unique id here; anything else gives null.
     */
    public String getUniqueId() {
        if (userObject instanceof UserObject) {
            return ((UserObject)userObject).getUniqueId();
        }
        return null;
    }

    /**
     * Object.clone copies the fields shallowly, so the clone shares userObject and the cached name
     * with the original, while checked, type and sortLetters can then change independently. The
     * class implements Cloneable, so the catch block is not reached in normal use; if it were,
     * null would be returned.
     */
    @Override
    public Object clone() {
        ContactInfo<T> contactInfo = null;
        try {
            contactInfo = (ContactInfo<T>) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return contactInfo;
    }
}
