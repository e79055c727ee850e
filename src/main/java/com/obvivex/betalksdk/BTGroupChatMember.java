package com.obvivex.betalksdk;

import com.belrazo.sdk.MXGroupChatMember;

/**
 * A member of a group chat session: the SDK's member under the facade's name.
 */
public class BTGroupChatMember extends MXGroupChatMember {

    /**
     * Passes every field to MXGroupChatMember unchanged. It adds nothing more.
     */
    public BTGroupChatMember(String uniqueId, String firstName, String lastName, String avatarPath) {
        super(uniqueId, firstName, lastName, avatarPath);
    }
}
