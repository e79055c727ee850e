package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertTrue;

import com.belrazo.meetsdk.ChatMessage;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Chat in the meet. */
public class MeetChatTest extends MeetTesting {
    @Test
    public void chatsInTheMeet() throws Exception {
        startMeet();
        LiveMeetManager.getInst().getChatProvider().sendChat("hello all", null);
        idle();
        List<String> said = new ArrayList<>();
        for (ChatMessage message : LiveMeetManager.getInst().getChatProvider().getMessages()) {
            said.add(message.getMessage());
        }
        assertTrue(said.toString(), said.contains("hello all"));
    }
}
