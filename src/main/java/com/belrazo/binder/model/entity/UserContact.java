/*
 * A user object for a contact entry that adds the deleted state, the email contact status and a
 * display name.
 */
package com.belrazo.binder.model.entity;

public class UserContact extends UserObject {

    public UserContact() {
    }

    /**
     * Assigns the inherited fields directly instead of calling UserObject's two-argument
     * constructor.
     */
    public UserContact(String mObjectId, String mId) {
        this.mObjectId = mObjectId;
        this.mId = mId;
    }

    public boolean isDeleted() {
        return super.getPropertyBoolValue("is_deleted");
    }

    public int getStatus() {
        return super.getPropertyIntValue("email_contact_status");
    }

    /**
     * Unlike the inherited getName, this never falls back to the name property and shows a missing
     * part as the text null.
     */
    public String getDisplayName() {
        return getFirstName() + " " + getLastName();
    }
}
