package com.belrazo.binder.ui.search.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.alritro.nest.AppDriver;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.vo.SearchResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The timeline's search button: a keyword typed counts the binders that match in the tab strip and lists them, once the mention and favorite counts are in. */
@RunWith(RobolectricTestRunner.class)
public class GlobalSearchJobTest {

    @Test
    public void keywordFindsBinderAndContact() throws Exception {
        String alice = ChatJobs.link("alice");
        String bob = ChatJobs.link("bob");
        ChatJobs.link("alice", alice);
        ChatJobs.chatWith(bob);
        ChatJobs.binderWith("bob's plans", bob);
        FragmentActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ChatJobs.idle();
        home.findViewById(R.id.global_search_button).performClick();
        FragmentActivity search = ChatJobs.startedFrom(home);
        EditText box = (EditText) search.findViewById(R.id.msb_keyword);
        box.setText("bob");
        // the keyboard's action key, as the field sets it
        box.onEditorAction(box.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        ChatJobs.idle();
        List<String> texts = AppDriver.texts(search.getWindow().getDecorView());
        // the tabs' labels in the tab strip, as on a phone: the chat with bob (named after him) and the binder "bob's plans"
        List<String> tabs = AppDriver.texts(search.findViewById(android.R.id.tabs));
        assertTrue(tabs.toString(), tabs.contains("Binders (2)"));
        // bob once as a contact and once as a member of the same organization (portal users are), each read once
        assertTrue(tabs.toString(), tabs.contains("Contacts (2)"));
        // the binders found, listed under the tabs
        assertTrue(texts.toString(), texts.contains("bob's plans"));

        // "bo" searched, then "bob" before the first answer is in: only the binders that match "bob" are listed
        ChatJobs.binderWith("bonus plans");
        box.setText("bo");
        box.onEditorAction(box.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        box.setText("bob");
        box.onEditorAction(box.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        ChatJobs.idle();
        texts = AppDriver.texts(search.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("bob's plans"));
        assertFalse(texts.toString(), texts.contains("bonus plans"));
    }

    @Test
    public void contactsStayInTheirSection() {
        SearchResultsAdapter adapter = new SearchResultsAdapter(RuntimeEnvironment.getApplication());
        SearchResult contact = new SearchResult(adapter.getNextId(), "Bob", true, false, adapter.getContactRootId(), 1, false);
        adapter.getContactsSection().add(contact);
        SearchResult binder = new SearchResult(adapter.getNextId(), "Plans", true, false, adapter.getBinderRootId(), 1, false);
        adapter.getBindersSection().add(binder);
        adapter.sortContactSection();
        // the contacts root and its contact, then the binders root and its binder
        assertEquals(1, adapter.getPosition(contact));
        assertEquals(3, adapter.getPosition(binder));
    }
}
