package com.obvivex.betalksdk;

/**
 * A member of a group chat session.
 */
public class BTGroupChatMember {
    private final String uniqueId;
    private final String firstName;
    private final String lastName;
    private final String avatarPath;

    public BTGroupChatMember(String uniqueId, String firstName, String lastName, String avatarPath) {
        this.uniqueId = uniqueId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.avatarPath = avatarPath;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getAvatarPath() {
        return avatarPath;
    }
}
