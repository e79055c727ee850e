package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.chooser.binder.ForwardBinderFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** "Copy to binder" on a message (context item 103) picks another chat, where the text is posted. */
@RunWith(RobolectricTestRunner.class)
public class ForwardMessageTest {

    @Test
    public void messageForwardedToAnotherChat() throws Exception {
        // Only the first returned id, the chat with carol, is kept, because that chat is reopened
        // at the end to look for the forwarded text.
        String carol = ChatJobs.chatsWith("carol", "bob")[0];
        FragmentActivity binder = ChatJobs.sent("minutes attached");
        ChatFragment chat = ChatJobs.find(binder.getSupportFragmentManager(), ChatFragment.class);
        final ListView list = (ListView) binder.findViewById(R.id.lv_chat_content_list);
        // The adapter position of the just-sent message, which is the row the context menu item is
        // built for.
        final int at = ChatJobs.lastFeed(list);
        chat.onContextItemSelected(ChatJobs.menuItem(list, at, 1, 103));
        ChatJobs.idle();

        FragmentActivity chooser = ChatJobs.startedFrom(binder);
        ListView binders = ChatJobs.find(chooser.getSupportFragmentManager(), ForwardBinderFragment.class).getListView();
        // "carol " keeps its trailing space because indexOf compares whole row strings.
        int target = ChatJobs.rows(binders).indexOf("carol ");
        assertTrue(ChatJobs.rows(binders).toString(), target >= 0);
        // No view is passed, and both the position and the id are the row index.
        binders.performItemClick(null, target, target);
        ChatJobs.idle();

        ChatJobs.chatWith(carol);
        FragmentActivity other = ChatJobs.started();
        assertTrue(ChatJobs.rows((ListView) other.findViewById(R.id.lv_chat_content_list)).contains("minutes attached"));
    }
}
