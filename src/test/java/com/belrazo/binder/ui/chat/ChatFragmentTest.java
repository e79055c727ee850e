package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.belrazo.binder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Open a chat from the portal and send two texts in it: the list shows both. */
@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {

    @Test
    public void textsTypedAndSentShowInTheChat() throws Exception {
        String bob = ChatJobs.link("bob");
        // Bob is linked first so he exists; alice, linked last, is the user the chat belongs to.
        ChatJobs.link("alice");
        ChatJobs.chatWith(bob);
        // Opens the chat chatWith started and sends the first text.
        FragmentActivity binder = ChatJobs.sent("hello Bob");
        ((EditText) binder.findViewById(R.id.et_input)).setText("and the plans");
        binder.findViewById(R.id.btn_send).performClick();
        ChatJobs.idle();
        List<String> rows = ChatJobs.rows((ListView) binder.findViewById(R.id.lv_chat_content_list));
        // Only rows the list shows are read, so both texts must be on screen.
        assertTrue(rows.toString(), rows.contains("hello Bob") && rows.contains("and the plans"));
    }
}
