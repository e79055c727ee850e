package com.belrazo.binder.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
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
import org.robolectric.shadows.ShadowActivity;

/**
 * A contact's profile from the contacts tab lists the binders shared with them; Message opens the chat;
 * their phone number, tapped after the call permission was once denied, asks for it again.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactProfileJobTest {

    @Test
    public void profileListsSharedBinderAndMessageOpensTheChat() throws Exception {
        String bob = ChatJobs.link("bob");
        String alice = ChatJobs.link("alice");
        String chat = ChatJobs.chatWith(bob);
        ChatJobs.binderWith("Budget", bob);
        ActivityController<MainActivity> home = ChatJobs.homeOnContacts();
        ContactsFragment contacts = ChatJobs.find(home.get().getSupportFragmentManager(), ContactsFragment.class);
        ListView people = (ListView) contacts.getView().findViewById(android.R.id.list);
        for (int i = 0; i < people.getAdapter().getCount(); i++) {
            if (people.getAdapter().getItem(i) instanceof ContactInfo) {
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
        while (next != null && MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            home.newIntent(next);
            ChatJobs.idle();
            next = shadowOf(home.get()).getNextStartedActivity();
        }
        assertEquals(BinderActivity.class.getName(), next.getComponent().getClassName());
        UserBinderVO opened = Parcels.unwrap(next.getParcelableExtra("UserBinderVO"));
        assertEquals(chat, opened.toUserBinder().getBinderId());

        // bob gives his phone number in his profile; alice opens his profile again
        ChatJobs.link("bob", bob);
        MyProfileInteractorImpl.getInstance().updateUserInfo(null, null, "5550100", null);
        ChatJobs.idle();
        ChatJobs.link("alice", alice);
        home = ChatJobs.homeOnContacts();
        contacts = ChatJobs.find(home.get().getSupportFragmentManager(), ContactsFragment.class);
        people = (ListView) contacts.getView().findViewById(android.R.id.list);
        for (int i = 0; i < people.getAdapter().getCount(); i++) {
            if (people.getAdapter().getItem(i) instanceof ContactInfo) {
                people.performItemClick(people.getAdapter().getView(i, null, people), i, i);
            }
        }
        profile = ChatJobs.startedFrom(home.get());
        ChatJobs.idle();
        // alice denied the call permission once, without "never ask again"; she taps bob's number again
        shadowOf(profile.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        TextView phone = (TextView) profile.findViewById(R.id.tv_phone);
        assertEquals("5550100", phone.getText().toString());
        phone.performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(profile).getLastRequestedPermission();
        assertNotNull("the call permission is not asked for again", asked);
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
    }
}
