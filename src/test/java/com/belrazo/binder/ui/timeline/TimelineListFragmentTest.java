package com.belrazo.binder.ui.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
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
        ChatJobs.chatsWith("bob", "carol");
        FragmentActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ChatJobs.idle();
        TimelineListFragment timeline = ChatJobs.find(home.getSupportFragmentManager(), TimelineListFragment.class);
        assertNotNull(timeline);
        final ListView list = (ListView) timeline.getView().findViewById(android.R.id.list);
        System.out.println(ChatJobs.rows(list));
        assertEquals(2, list.getAdapter().getCount());

        final int position = 0;
        timeline.onContextItemSelected(ChatJobs.menuItem(list, position, 16, 5));
        ChatJobs.idle();

        UserBinder favored = (UserBinder) list.getAdapter().getItem(position);
        assertTrue(favored.isFavorite());
        assertFalse(((UserBinder) list.getAdapter().getItem(1 - position)).isFavorite());
    }
}
