package com.belrazo.binder.ui.widget;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.alritro.park.Wait;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.chat.ChatJobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

/** In a chat, the add button opens the add panel; its "Local" entry sends a file of the phone. */
@RunWith(RobolectricTestRunner.class)
public class AddPanelLocalFileTest {

    @Test
    public void localFilePickedFromTheAddPanelIsSentInTheChat() throws Exception {
        String bob = ChatJobs.link("bob");
        ChatJobs.link("alice");
        ChatJobs.chatWith(bob);
        FragmentActivity chat = ChatJobs.started();
        // The file is written under the external storage root so that the file browser opened by
        // "Local" can list it by name.
        File notes = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        notes.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(notes)) {
            out.write("minutes of Monday");
        }
        // the user has let the app read the phone's storage
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        // the add button of the chat's input bar opens its panel below the bar
        ListView list = (ListView) chat.findViewById(R.id.lv_chat_content_list);
        chat.findViewById(R.id.iv_addbutton).performClick();
        // Lets the panel open before its visibility is checked.
        ChatJobs.idle();
        assertTrue(chat.findViewById(R.id.layout_chat_buttons).isShown());
        ChatJobs.tapItem(chat.findViewById(R.id.layout_chat_buttons), "Local");
        // "Local" starts the file browser as a separate activity, which the test then drives
        // itself.
        FragmentActivity browser = ChatJobs.startedFrom(chat);
        ChatJobs.tapItem(browser.getWindow().getDecorView(), "notes.txt");
        ChatJobs.tap(browser, "Import");
        ChatJobs.idle();
        // Importing has to finish the browser, which returns control to the chat.
        assertTrue(browser.isFinishing());

        // the file is uploaded from the phone and posted in the chat as a file
        Wait.until("notes.txt in the chat", () -> ChatJobs.rows(list).contains("notes.txt"), () -> {
            // The file row appears only after later work runs, so each poll sleeps 100 ms and then
            // runs the pending work.
            Thread.sleep(100);
            ChatJobs.idle();
        });
    }
}
