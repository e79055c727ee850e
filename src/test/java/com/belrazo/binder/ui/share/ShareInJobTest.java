package com.belrazo.binder.ui.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.alritro.park.Wait;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.Collections;
import java.util.List;

/** A file shared from another app: the chat picked for it opens with the file sent in it. */
@RunWith(RobolectricTestRunner.class)
public class ShareInJobTest {

    @Test
    public void sharedFileSentToThePickedChat() throws Exception {
        String bob = ChatJobs.link("bob");
        ChatJobs.link("alice");
        ChatJobs.chatWith(bob);
        // This drops the activity chatWith started, so later reads see only those started by the
        // share.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // another app's file, outside this app's data folder
        File notes = new File(java.nio.file.Files.createTempDirectory("other-app").toFile(), "notes.txt");
        try (FileWriter out = new FileWriter(notes)) {
            out.write("agenda");
        }
        Intent share = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setAction(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(notes));
        MainActivity home = Robolectric.buildActivity(MainActivity.class, share).setup().get();
        ChatJobs.idle();
        // peek leaves the request queued, so startedFrom can still take the chooser it starts. The
        // request intent is kept for the result.
        Intent choose = shadowOf(home).peekNextStartedActivityForResult().intent;
        FragmentActivity chooser = ChatJobs.startedFrom(home);
        ListView binders = ChatJobs.find(chooser.getSupportFragmentManager(), OpenInFragment.class).getListView();
        binders.performItemClick(null, 0, 0);
        ChatJobs.idle();
        // The chooser's result goes back to the home by hand, under the same request intent.
        shadowOf(home).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        ChatJobs.idle();

        FragmentActivity binder = ChatJobs.startedFrom(home);
        ListView list = (ListView) binder.findViewById(R.id.lv_chat_content_list);
        // the file is copied and uploaded, then posted in the chat
        Wait.until("notes.txt in the chat", () -> ChatJobs.rows(list).contains("notes.txt"), () -> {
            Thread.sleep(200);
            ChatJobs.idle();
        });
        List<String> rows = ChatJobs.rows(list);
        // Exactly one row: the file is posted once, not once per retry.
        assertEquals(rows.toString(), 1, Collections.frequency(rows, "notes.txt"));
    }
}
