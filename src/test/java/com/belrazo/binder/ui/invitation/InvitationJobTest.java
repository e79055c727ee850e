package com.belrazo.binder.ui.invitation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.timeline.TimelineListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A binder invitation accepted from its row in the timeline. */
@RunWith(RobolectricTestRunner.class)
public class InvitationJobTest {

    @Test
    public void binderInvitationAcceptedFromItsRow() throws Exception {
        String alice = ChatJobs.link("alice");
        ChatJobs.link("bob");
        ChatJobs.binderWith("Plans", alice);
        // This links again under the part of alice's id before its first '-'. The id must hold a
        // '-', or indexOf gives -1 and substring throws.
        ChatJobs.link(alice.substring(0, alice.indexOf('-')), alice);
        FragmentActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ChatJobs.idle();
        TimelineListFragment timeline = ChatJobs.find(home.getSupportFragmentManager(), TimelineListFragment.class);
        ListView list = (ListView) timeline.getView().findViewById(android.R.id.list);
        // the invitation's row offers Accept; accepted, it offers it no more
        List<String> rows = ChatJobs.rows(list);
        // The rows are the failure message, so a failure shows what the list held.
        assertTrue(rows.toString(), rows.contains("Plans") && rows.contains("Accept"));
        // The invitation is expected in the first child row.
        ChatJobs.tap(list.getChildAt(0), "Accept");
        ChatJobs.idle();
        assertFalse(ChatJobs.rows(list).toString(), ChatJobs.rows(list).contains("Accept"));
    }
}
