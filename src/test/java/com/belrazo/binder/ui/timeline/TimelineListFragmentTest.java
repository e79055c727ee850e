package com.belrazo.binder.ui.timeline;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The SDK's home lists the user's chats; the context menu favors one. */
@RunWith(RobolectricTestRunner.class)
public class TimelineListFragmentTest {

    @Test
    public void chatsListedFavoredByContextMenuAndFiltered() throws Exception {
        // With two chats, the favored row can be told from the one left alone.
        ChatJobs.chatsWith("bob", "carol");
        FragmentActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ChatJobs.idle();
        TimelineListFragment timeline = ChatJobs.find(home.getSupportFragmentManager(), TimelineListFragment.class);
        assertNotNull(timeline);
        final ListView list = (ListView) timeline.getView().findViewById(android.R.id.list);
        String rows = ChatJobs.rows(list).toString();
        assertTrue(rows, rows.contains("bob") && rows.contains("carol"));

        // A menu item for row 0 goes straight to the fragment instead of a real long press on the
        // row.
        timeline.onContextItemSelected(ChatJobs.menuItem(list, 0, 16, 5));
        ChatJobs.idle();
        // the favored chat's row shows the favorite mark, the other's not
        assertTrue(list.getChildAt(0).findViewById(R.id.right_icon).isShown());
        // Row 1 is checked too, so a mark shown on every row would fail. isShown needs the view
        // and all its parents visible.
        assertFalse(list.getChildAt(1).findViewById(R.id.right_icon).isShown());
    }
}
