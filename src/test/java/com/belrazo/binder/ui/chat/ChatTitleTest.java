package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import com.alritro.nest.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A one-to-one chat, from the portal, with a colleague who never chatted is titled with their name. */
@RunWith(RobolectricTestRunner.class)
public class ChatTitleTest {

    @Test
    public void chatWithAColleagueIsTitledWithTheirName() throws Exception {
        // Signs in as alice first, so the chat opened next is hers with the colleague, and its
        // title should name the other party.
        ChatJobs.link("alice");
        // Li Si of the portal's directory (user id u-2)
        ChatJobs.chatWith("u-2");
        FragmentActivity chat = ChatJobs.started();
        List<String> shown = AppDriver.texts(chat.getWindow().getDecorView());
        // The failure message lists every text on screen, so a wrong title shows what was rendered
        // instead.
        assertTrue(shown.toString(), shown.contains("Li Si")
                && !shown.toString().contains("Group Chat"));
    }
}
