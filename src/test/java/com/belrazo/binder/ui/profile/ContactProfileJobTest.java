package com.belrazo.binder.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.contacts.ContactsFragment;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.UserBinderVO;

import org.parceler.Parcels;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A contact's profile from the contacts tab lists the binders shared with them; Message opens the chat. */
@RunWith(RobolectricTestRunner.class)
public class ContactProfileJobTest {

    @Test
    public void profileListsSharedBinderAndMessageOpensTheChat() throws Exception {
        String bob = ChatJobs.link("bob");
        // alice, linked last, is the account the screens act for; bob is the contact in her list.
        ChatJobs.link("alice");
        String chat = ChatJobs.chatWith(bob);
        ChatJobs.binderWith("Budget", bob);
        ActivityController<MainActivity> home = ChatJobs.homeOnContacts();
        ContactsFragment contacts = ChatJobs.find(home.get().getSupportFragmentManager(), ContactsFragment.class);
        ListView people = (ListView) contacts.getView().findViewById(android.R.id.list);
        // Only ContactInfo rows are clicked; rows of other types in the adapter are passed over.
        for (int i = 0; i < people.getAdapter().getCount(); i++) {
            if (people.getAdapter().getItem(i) instanceof ContactInfo) {
                // The row view is built from the adapter, since the list may not have laid it out
                // yet.
                people.performItemClick(people.getAdapter().getView(i, null, people), i, i);
            }
        }
        FragmentActivity profile = ChatJobs.startedFrom(home.get());
        ChatJobs.idle();
        MemberProfileFragment shown = ChatJobs.find(profile.getSupportFragmentManager(), MemberProfileFragment.class);
        java.util.List<String> rows = ChatJobs.rows(shown.getListView());
        assertTrue(rows.toString(), rows.contains("Budget"));

        profile.findViewById(R.id.btn_message).performClick();
        ChatJobs.idle();
        // the chat opens through the home screen: the private chat's intent, then the binder's
        Intent next = shadowOf(profile).getNextStartedActivity();
        // Each intent aimed at MainActivity goes back into the home as a new intent, until the
        // home starts something else.
        while (next != null && MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            home.newIntent(next);
            ChatJobs.idle();
            next = shadowOf(home.get()).getNextStartedActivity();
        }
        // A null here means the home never forwarded to the binder screen.
        assertEquals(BinderActivity.class.getName(), next.getComponent().getClassName());
        UserBinderVO opened = Parcels.unwrap(next.getParcelableExtra("UserBinderVO"));
        // The binder opened is the private chat with bob, not the shared "Budget" binder.
        assertEquals(chat, opened.toUserBinder().getBinderId());
    }
}
