package com.belrazo.binder.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.alritro.nest.AppDriver;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

/** The contacts tab lists the people the user chats with; its search invites an address to a chat; Direct Message reaches a colleague. */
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

    @Test
    public void inviteByEmailOpensTheChat() throws Exception {
        ChatJobs.link("alice");
        ActivityController<MainActivity> home = ChatJobs.homeOnContacts();
        ((EditText) home.get().findViewById(R.id.search_query)).setText("carol@example.com");
        ChatJobs.idle();
        ChatJobs.tap(home.get(), "Invite");
        ChatJobs.idle();
        // the chat opens through the home screen (single top): the private chat's intent, then the binder's
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        while (next != null && MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            home.newIntent(next);
            ChatJobs.idle();
            next = shadowOf(home.get()).getNextStartedActivity();
        }
        assertEquals(BinderActivity.class.getName(), next.getComponent().getClassName());
        Activity chat = Robolectric.buildActivity(BinderActivity.class, next).setup().get();
        ChatJobs.idle();
        List<String> shown = AppDriver.texts(chat.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("carol@example.com"));
        // back on Contacts, the invited address is listed
        ((EditText) home.get().findViewById(R.id.search_query)).setText("");
        ChatJobs.idle();
        ContactsFragment contacts = ChatJobs.find(home.get().getSupportFragmentManager(), ContactsFragment.class);
        List<String> rows = ChatJobs.rows((ListView) contacts.getView().findViewById(android.R.id.list));
        assertTrue(rows.toString(), rows.contains("carol@example.com"));
    }

    @Test
    public void directMessageReachesAColleagueThroughTheBusinessDirectory() throws Exception {
        ChatJobs.link("bob");
        ChatJobs.link("alice");
        FragmentActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ChatJobs.idle();
        home.findViewById(R.id.create_conversation_button).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_add_direct_message).performClick();
        FragmentActivity dm = ChatJobs.startedFrom(home);
        ChatJobs.tap(dm, "Business Directory");
        ChatJobs.idle();
        BizDirectoryFragment directory = ChatJobs.find(dm.getSupportFragmentManager(), BizDirectoryFragment.class);
        EditText search = (EditText) directory.getView().findViewById(R.id.search_query);
        search.setText("bob");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ChatJobs.idle();
        ChatJobs.tapItem(directory.getView(), "bob ");
        assertNotNull(dm.getSupportFragmentManager().findFragmentByTag("start_chat_fragment"));
    }

    @Test
    public void clearingTheSearchRestoresTheRows() throws Exception {
        ChatJobs.link("alice");
        FragmentActivity home = ChatJobs.homeOnContacts().get();
        ContactsFragment contacts = ChatJobs.find(home.getSupportFragmentManager(), ContactsFragment.class);
        EditText search = (EditText) contacts.getView().findViewById(R.id.search_query);
        search.setText("carol@example.com");
        ChatJobs.idle();
        search.setText("");
        ChatJobs.idle();
        List<String> rows = ChatJobs.rows((ListView) contacts.getView().findViewById(android.R.id.list));
        assertTrue(rows.toString(), rows.contains("Teams") && !rows.contains("carol@example.com"));
    }

    @Test
    public void colleagueFromTheBusinessDirectoryOpensTheirProfile() throws Exception {
        ChatJobs.link("Li Si");
        ChatJobs.link("Zhang San");
        FragmentActivity home = ChatJobs.homeOnContacts().get();
        ChatJobs.tap(home, "Business Directory");
        ChatJobs.idle();
        ChatJobs.tapItem(ChatJobs.find(home.getSupportFragmentManager(), BizDirectoryFragment.class).getView(), "Li Si");
        List<String> shown = AppDriver.texts(ChatJobs.startedFrom(home).getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Li Si") && shown.contains("Message"));
    }

    @Test
    public void closedAddressBookLeavesTheEventBus() throws Exception {
        ChatJobs.link("alice");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LocalContactsFragment local = new LocalContactsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, local).commitNow();
        ChatJobs.idle();
        activity.getSupportFragmentManager().beginTransaction().remove(local).commitNow();
        Field presenter = LocalContactsFragment.class.getDeclaredField("presenter");
        presenter.setAccessible(true);
        // the bus takes its presenter anew (it refuses one still registered)
        BusProvider.getInstance().register(presenter.get(local));
        BusProvider.getInstance().unregister(presenter.get(local));
    }
}
