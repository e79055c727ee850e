package com.belrazo.binder.ui.vo;

import org.parceler.Parcel;

/**
 * A contact from the user's Google address book.
 */
@Parcel(Parcel.Serialization.BEAN)
public class GoogleContact {
    private String name;
    private String email;
    /**
     * False until set. Parceler's BEAN serialization goes through the getters and setters, so each
     * field needs both.
     */
    private boolean invited;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isInvited() {
        return invited;
    }

    public void setInvited(boolean invited) {
        this.invited = invited;
    }
}
