package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.belrazo.binder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Per-message actions from a message's context menu. */
@RunWith(RobolectricTestRunner.class)
public class MessageActionsTest {

    /** The context menu on a message: favorite (item 110 of group 1), then delete (101). */
    @Test
    public void messageFavoredThenDeletedFromItsMenu() throws Exception {
        ChatJobs.chatsWith("bob");
        FragmentActivity binder = ChatJobs.sent("see you at noon");
        ChatFragment chat = ChatJobs.find(binder.getSupportFragmentManager(), ChatFragment.class);
        final ListView list = (ListView) binder.findViewById(R.id.lv_chat_content_list);
        // The sent message's adapter position, reused for both menu actions below.
        final int at = ChatJobs.lastFeed(list);
        assertTrue(ChatJobs.rows(list).contains("see you at noon"));

        // the message's row shows the favorite mark
        chat.onContextItemSelected(ChatJobs.menuItem(list, at, 1, 110));
        ChatJobs.idle();
        // getChildAt counts only the rows on screen, so the adapter position is offset by the
        // first visible one, and the row must be visible for this lookup to find it.
        assertTrue(list.getChildAt(at - list.getFirstVisiblePosition()).findViewById(R.id.iv_favorite).isShown());

        chat.onContextItemSelected(ChatJobs.menuItem(list, at, 1, 101));
        ChatJobs.idle();
        assertFalse(ChatJobs.rows(list).contains("see you at noon"));
    }
}
