package com.belrazo.binder.ui.search.global;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.alritro.nest.AppDriver;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The timeline's search button: a keyword typed counts the binders that match, once the mention and favorite counts are in. */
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
        // the chat with bob (named after him) and the binder "bob's plans"
        assertTrue(texts.toString(), texts.contains("Binders (2)"));
        // bob once as a contact and once as a member of the same organization (portal users are), each read once
        assertTrue(texts.toString(), texts.contains("Contacts (2)"));
    }
}
