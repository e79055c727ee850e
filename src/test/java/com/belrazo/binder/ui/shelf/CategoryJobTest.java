package com.belrazo.binder.ui.shelf;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

/** Categories tab: a new category made with a binder picked into it shows on the shelf. */
@RunWith(RobolectricTestRunner.class)
public class CategoryJobTest {

    @Test
    public void categoryCreatedWithABinder() throws Exception {
        ChatJobs.link("alice");
        // Roadmap exists before the home opens, so it is offered when binders are picked.
        ChatJobs.binderWith("Roadmap");
        FragmentActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ChatJobs.idle();
        home.findViewById(R.id.btn_categories).performClick();
        ChatJobs.idle();
        ShelfFragment shelf = ChatJobs.find(home.getSupportFragmentManager(), ShelfFragment.class);
        assertNotNull(shelf);
        shelf.getView().findViewById(R.id.btn_right_image).performClick();
        PopupMenu more = ShadowPopupMenu.getLatestPopupMenu();
        // The more menu's item with id 0 creates a category.
        shadowOf(more).getOnMenuItemClickListener().onMenuItemClick(more.getMenu().findItem(0));
        FragmentActivity create = ChatJobs.startedFrom(home);
        ((EditText) create.findViewById(R.id.et_topic)).setText("Work");
        // Saving the name moves the same screen on to picking binders.
        create.findViewById(R.id.btn_right_text).performClick();
        ChatJobs.idle();
        ChatJobs.tap(create, "Roadmap");
        ChatJobs.tap(create, create.getString(R.string.Done));
        ChatJobs.idle();
        // The shelf fragment found earlier is read again: the new category shows without reopening
        // the tab.
        List<String> rows = ChatJobs.rows((ListView) shelf.getView().findViewById(R.id.lv_shelf_list));
        assertTrue(rows.toString(), rows.contains("Work"));
    }
}
