package com.belrazo.binder.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.alritro.nest.AppDriver;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.calendar.CalendarFragment;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.common.CorePhone;
import com.belrazo.binder.ui.contacts.ContactsFragment;
import com.belrazo.binder.ui.settings.TabSettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.UUID;

/**
 * The home's Meet, Contacts and Settings tabs show what the core has for the linked user: the
 * meet another member scheduled from the user's binder, that member as a contact, and the user's
 * own name and plan.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    @Test
    public void tabsShowTheUsersMeetsContactsAndProfile() throws Exception {
        // The random suffix keeps the other user's id unique on every run.
        String li = "lisi-" + UUID.randomUUID();
        ChatJobs.link("Dora");
        CorePhone phone = new CorePhone(li);
        // The other user sets a name, which the meet's host line and the contact row must show.
        phone.send("UPDATE_ME", null, "first_name", "Li", "last_name", "Si");
        // The binder is shared with Li, who then schedules the meet from it.
        UserBinder garden = ChatJobs.binderWith("Garden plans", li);
        long now = System.currentTimeMillis();
        // Starts 60000 ms (one minute) from now and ends 1800000 ms (30 minutes) from now.
        phone.send("SCHEDULE_MEET", null, "topic", "Seed order", "original_board_id", garden.getBinderId(),
                "scheduled_start_time", now + 60000, "scheduled_end_time", now + 1800000);
        FragmentActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ChatJobs.idle();

        List<String> meets = rows(open(home, R.id.btn_meet, CalendarFragment.class));
        assertTrue(meets.toString(), meets.contains("Seed order") && meets.contains("Host Li Si"));
        List<String> contacts = rows(open(home, R.id.btn_contacts, ContactsFragment.class));
        assertTrue(contacts.toString(), contacts.contains("Li Si"));
        List<String> settings = AppDriver.texts(open(home, R.id.btn_settings, TabSettingsFragment.class).getView());
        // The user's name is the second text after the Settings title; trim drops any padding.
        assertEquals(settings.toString(), "Dora", settings.get(settings.indexOf("Settings") + 2).trim());
        // The plan's name must show, and no field may be rendered as "null".
        assertTrue(settings.toString(), settings.contains("Individual free") && !settings.contains("null"));
    }

    private static <T extends Fragment> T open(FragmentActivity home, int tab, Class<T> type) {
        home.findViewById(tab).performClick();
        ChatJobs.idle();
        // The fragment is looked up after the tap's work has run.
        return ChatJobs.find(home.getSupportFragmentManager(), type);
    }

    private static List<String> rows(Fragment tab) {
        return ChatJobs.rows((ListView) tab.getView().findViewById(android.R.id.list));
    }
}
