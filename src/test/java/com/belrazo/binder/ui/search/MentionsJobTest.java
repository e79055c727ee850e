package com.belrazo.binder.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.search.global.GlobalSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** "@bo" in a chat offers bob; the message sent with his name shows in bob's Mentions. */
@RunWith(RobolectricTestRunner.class)
public class MentionsJobTest {

    @Test
    public void memberPickedAfterAtSignSeesTheMessageInMentions() throws Exception {
        String bob = ChatJobs.link("bob");
        String alice = ChatJobs.link("alice");
        ChatJobs.chatWith(bob);
        FragmentActivity chat = ChatJobs.started();
        AutoCompleteTextView input = (AutoCompleteTextView) chat.findViewById(R.id.et_input);
        input.requestFocus();
        // its members filtered by the prefix alone: bob
        final int[] filtered = {-1};
        ((android.widget.Filterable) input.getAdapter()).getFilter().filter("@bo", count -> filtered[0] = count);
        com.alritro.park.Wait.until("the filter", () -> filtered[0] >= 0, com.alritro.park.Wait.step(10, 50));
        assertEquals(1, filtered[0]);
        input.setText("lunch? @bo");
        ChatJobs.idle();
        input.showDropDown();
        ChatJobs.idle();
        // the drop-down offers bob alone; his row is tapped
        ListView offered = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(ChatJobs.rows(offered).toString(), 1, offered.getChildCount());
        ChatJobs.tapItem(offered, "bob ");
        assertEquals("lunch? @bob ", input.getText().toString());
        chat.findViewById(R.id.btn_send).performClick();
        ChatJobs.idle();

        ChatJobs.link("bob", bob);
        FragmentActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ChatJobs.idle();
        home.findViewById(R.id.btn_mentionme).performClick();
        FragmentActivity mentions = ChatJobs.startedFrom(home);
        MentionsFragment fragment = ChatJobs.find(mentions.getSupportFragmentManager(), MentionsFragment.class);
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        assertTrue(ChatJobs.rows(list).toString(), ChatJobs.rows(list).contains("lunch? @bob "));
    }

    @Test
    public void globalSearchOpensMentionsUnderItsBar() throws Exception {
        ChatJobs.link("bob");
        FragmentActivity search = Robolectric.buildActivity(GlobalSearchActivity.class).setup().get();
        ChatJobs.idle();
        ChatJobs.tapItem(search.getWindow().getDecorView(), "Mentions");
        MentionsFragment fragment = ChatJobs.find(search.getSupportFragmentManager(), EmbedMentionsFragment.class);
        assertEquals("Mentions", ((TextView) fragment.getView().findViewById(R.id.tv_title)).getText().toString());
    }
}
