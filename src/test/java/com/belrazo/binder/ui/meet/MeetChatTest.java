package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.chat.ChatJobs;

import org.junit.Test;

import java.util.List;

/** Chat in the meet: the meet screen's chat pane sends what the user types, shows it, and shows what the other participant answers (still after they leave), each a row of a message's height with its writer's avatar (and the other's name). */
public class MeetChatTest extends MeetTesting {
    @Test
    public void chatsInTheMeet() throws Exception {
        LiveMeetActivity screen = startMeet();
        Phone guest = new Phone();
        // The guest joins before the chat pane opens.
        guest.join(LiveMeetManager.getInst().getMeetId());
        screen.findViewById(R.id.btn_livechat).performClick();
        idle();
        ((EditText) screen.findViewById(R.id.et_comments)).setText("hello all");
        screen.findViewById(R.id.btn_send).performClick();
        idle();
        // the guest answers through the core: the pane shows it from the guest
        String board = LiveMeetManager.getInst().getSessionProvider().getLiveSessionInteractor().getBinderId();
        assertTrue(guest.send("CREATE_COMMENT", board, "text", "hi host").isRequestSuccess());
        idle();
        String rows = ChatJobs.rows((ListView) screen.findViewById(R.id.livechat_container).findViewById(android.R.id.list)).toString();
        assertTrue(rows, rows.contains("hello all") && rows.contains("hi host"));
        // each row a message's height, its avatar and message shown; the host's own on the right, the guest's under the guest's name
        ListView list = (ListView) screen.findViewById(R.id.livechat_container).findViewById(android.R.id.list);
        // Only the rows laid out as children are checked.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView message = (TextView) row.findViewById(R.id.tv_talk_content);
            Rect avatar = new Rect();
            Rect shown = new Rect();
            // getGlobalVisibleRect returns false when a view is not shown, so both the avatar and
            // the message must be visible.
            assertTrue(row.findViewById(R.id.avatar).getGlobalVisibleRect(avatar) && message.getGlobalVisibleRect(shown));
            // the message under its name line (the row's 4dp padding round them): no other view takes room
            TextView name = (TextView) row.findViewById(R.id.tv_actor_name);
            // Under Robolectric's default density 4dp is 4 px, so the two paddings give 8. For
            // example, a 20 px name and a 30 px message allow a row of at most 58 px.
            assertTrue(row.getHeight() + " px", row.getHeight() <= 8 + name.getHeight() + message.getHeight());
            boolean mine = "hello all".equals(message.getText().toString());
            // The host's own message is told apart by its text; only its avatar lies right of the
            // message.
            assertEquals(mine, avatar.left > shown.right);
            if (!mine) {
                assertTrue(name.getGlobalVisibleRect(new Rect()));
                assertEquals(roster(guest.uniqueId).getName(), name.getText().toString());
                // The name must also be non-empty, so two empty names cannot pass the equality
                // check.
                assertTrue(name.length() > 0);
            }
        }
        // the guest leaves the meet: the pane, redrawn with the host's next message, still shows who wrote theirs (name, avatar)
        List<String> shown = ChatJobs.rows(list);
        assertTrue(guest.send("LEAVE_MEET", null, "meet_key", LiveMeetManager.getInst().getMeetId()).isRequestSuccess());
        ((EditText) screen.findViewById(R.id.et_comments)).setText("bye");
        screen.findViewById(R.id.btn_send).performClick();
        idle();
        assertEquals(shown, ChatJobs.rows(list).subList(0, shown.size()));
    }
}
