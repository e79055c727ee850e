/*
 * Reads a user's profile and presence properties: name parts, contact details, ids, flags and
 * avatar paths. getName combines the name parts and falls back to the single name property, and
 * toString uses it for a short debug form.
 */
package com.belrazo.binder.model.entity;

import org.apache.commons.lang3.StringUtils;

public class UserObject extends EntityBase {

    public UserObject() {
    }

    public UserObject(String objectId, String itemId) {
        super(objectId, itemId);
    }

    /**
     * member_type and type are separate properties: the first backs getType and the second backs
     * getLoginType.
     */
    public int getType() {
        return super.getPropertyIntValue("member_type");
    }

    public int getLoginType() {
        return super.getPropertyIntValue("type");
    }

    public String getFirstName() {
        return super.getProperty("first_name");
    }

    public String getLastName() {
        return super.getProperty("last_name");
    }

    /**
     * Falls back to the single name property only when both parts are empty; otherwise
     * ui.util.StringUtils builds the full name even if one part is missing.
     */
    public String getName() {
        String firstName = getFirstName();
        String lastName = getLastName();

        // commons-lang isEmpty treats null as empty, so missing properties also lead to the
        // fallback.
        if (StringUtils.isEmpty(firstName) && StringUtils.isEmpty(lastName)) {
            return super.getProperty("name");
        }

        return com.belrazo.binder.ui.util.StringUtils.getFullName(firstName, lastName);
    }

    public String getPhoneNum() {
        return super.getProperty("phone_number");
    }

    public String getEmail() {
        return super.getProperty("email");
    }

    public String getFacebookId() {
        return super.getProperty("facebook_id");
    }

    public String getTimezone() {
        return super.getProperty("timezone");
    }

    public String getDivision() {
        return super.getProperty("division");
    }

    public String getDepartment() {
        return super.getProperty("department");
    }

    public String getUserId() {
        return super.getProperty("user_id");
    }

    public String getUniqueId() {
        return super.getProperty("unique_id");
    }

    public boolean isDisabled() {
        return super.getPropertyBoolValue("is_disabled");
    }

    public boolean isEmailVerified() {
        return super.getPropertyBoolValue("is_email_verified");
    }

    public boolean isOnline() {
        // Three presence properties are read independently (is_online, is_push_Online and
        // is_user_online), and none is derived from another.
        return super.getPropertyBoolValue("is_online");
    }

    public boolean isPushOnline() {
        return super.getPropertyBoolValue("is_push_Online");
    }

    public boolean isUserOnline() {
        return super.getPropertyBoolValue("is_user_online");
    }

    public boolean isMyself() {
        return super.getPropertyBoolValue("is_myself");
    }

    public boolean isBelrazoUser() {
        return super.getPropertyBoolValue("is_belrazo_user");
    }

    public String getPicture() {
        return super.getProperty("picture");
    }

    public String getPicture2x() {
        return super.getProperty("picture2x");
    }

    public String getPicture4x() {
        return super.getProperty("picture4x");
    }

    public String toString() {
        // Labelled EntityBase but printed for any user object; getName reads properties on each
        // call, so the output shows current values.
        return "EntityBase{" +
                "mId='" + mId + '\'' +
                ", mObjectId='" + mObjectId + '\'' +
                ", name='" + getName() + '\'' +
                '}';
    }
}
