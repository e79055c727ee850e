package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.chat.ChatJobs;

import org.junit.Test;

/** Chat in the meet: the meet screen's chat pane sends what the user types, shows it, and shows what the other participant answers. */
public class MeetChatTest extends MeetTesting {
    @Test
    public void chatsInTheMeet() throws Exception {
        LiveMeetActivity screen = startMeet();
        Phone guest = new Phone();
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
    }
}
