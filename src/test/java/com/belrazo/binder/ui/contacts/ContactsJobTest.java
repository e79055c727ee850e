package com.belrazo.binder.ui.contacts;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.belrazo.binder.ui.chat.ChatJobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The contacts tab lists the people the user chats with. */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobTest {

    @Test
    public void contactsTabListsThePeopleChattedWith() throws Exception {
        String bob = ChatJobs.link("bob");
        ChatJobs.link("alice");
        ChatJobs.chatWith(bob);
        FragmentActivity home = ChatJobs.homeOnContacts().get();
        ContactsFragment contacts = ChatJobs.find(home.getSupportFragmentManager(), ContactsFragment.class);
        assertNotNull(contacts);
        List<String> rows = ChatJobs.rows((ListView) contacts.getView().findViewById(android.R.id.list));
        System.out.println(rows);
        assertTrue(rows.toString(), rows.contains("bob") || rows.contains("bob "));
    }
}
