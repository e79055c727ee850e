package com.belrazo.binder.ui.invitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.timeline.TimelineListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** A binder invitation accepted from its row in the timeline. */
@RunWith(RobolectricTestRunner.class)
public class InvitationJobTest {

    @Test
    public void binderInvitationAcceptedFromItsRow() throws Exception {
        String alice = ChatJobs.link("alice");
        ChatJobs.link("bob");
        ChatJobs.binderWith("Plans", alice);
        ChatJobs.link(alice.substring(0, alice.indexOf('-')), alice);
        FragmentActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ChatJobs.idle();
        TimelineListFragment timeline = ChatJobs.find(home.getSupportFragmentManager(), TimelineListFragment.class);
        ListView list = (ListView) timeline.getView().findViewById(android.R.id.list);
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertTrue(ChatJobs.rows(list).contains("Plans"));
        UserBinder plans = (UserBinder) list.getAdapter().getItem(0);
        assertEquals(10, plans.getStatus());
        row.findViewById(R.id.btn_accept).performClick();
        ChatJobs.idle();
        assertEquals(0, plans.getStatus());
    }
}
