package com.belrazo.binder.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.service.PushNotificationService;
import com.belrazo.binder.ui.shelf.ShelfFragment;
import com.belrazo.binder.ui.timeline.TimelineListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.ArrayList;
import java.util.List;

/** A linked user's home opens with its five tabs; the binder the user has is on the timeline and on the shelves. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void homeTabsListTheUsersBinder() throws Exception {
        ChatJobs.link("dora");
        ChatJobs.binderWith("Garden plans");
        FragmentActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ChatJobs.idle();
        for (int id : new int[]{R.id.btn_timeline, R.id.btn_meet, R.id.btn_contacts, R.id.btn_categories, R.id.btn_settings}) {
            assertNotNull(home.findViewById(id));
        }
        TimelineListFragment timeline = ChatJobs.find(home.getSupportFragmentManager(), TimelineListFragment.class);
        ListView list = (ListView) timeline.getView().findViewById(android.R.id.list);
        assertTrue(ChatJobs.rows(list).toString(), ChatJobs.rows(list).toString().contains("Garden plans"));

        home.findViewById(R.id.btn_categories).performClick();
        ChatJobs.idle();
        ShelfFragment shelf = ChatJobs.find(home.getSupportFragmentManager(), ShelfFragment.class);
        assertNotNull(shelf);
        // the binder is on the default shelf, under its title
        ListView shelves = (ListView) shelf.getView().findViewById(R.id.lv_shelf_list);
        assertEquals("[Default Category, Garden plans, add binders]", ChatJobs.rows(shelves).toString());
    }

    @Test
    public void pushStaysRegisteredWhenHomeIsRecreated() throws Exception {
        ChatJobs.link("dora");
        final List<String> push = new ArrayList<>();
        ShadowContextImpl phone = Shadow.extract(RuntimeEnvironment.getApplication().getBaseContext());
        phone.setSystemService(PushNotificationService.PUSH_NOTIFICATION_SERVICE, new PushNotificationService() {
            public void initialize(Context context) {}
            public void register(Context context) { push.add("register"); }
            public void destroy(Context context) { push.add("destroy"); }
        });
        Robolectric.buildActivity(MainActivity.class).setup().recreate();
        ChatJobs.idle();
        assertEquals("[register]", push.toString());
    }
}
