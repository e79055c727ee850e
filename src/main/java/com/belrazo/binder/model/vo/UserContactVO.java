/*
 * Holds one contact's email, several identifiers, first and last name and a default conversation
 * name as a plain mutable bean.
 */
package com.belrazo.binder.model.vo;

/**
 * Has no validation and no declared constructor, so every field stays null until its setter runs,
 * and each getter returns whatever was last set, including null.
 */
public class UserContactVO {
    private String email;
    private String uniqueId;
    private String facebookId;
    private String firstName;
    private String lastName;
    private String defaultConversationName;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getDefaultConversationName() {
        return defaultConversationName;
    }

    public void setDefaultConversationName(String defaultConversationName) {
        this.defaultConversationName = defaultConversationName;
    }
}
