package com.belrazo.binder.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.shelf.ShelfFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * On the home's Categories tab a category is made with a binder taken into it, and the binder is
 * moved back to the default category by its shelf's "Add binders".
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfCategoriesTest {

    @Test
    public void categoryCreatedWithABinderWhichMovesBack() throws Exception {
        ChatJobs.link("dora");
        ChatJobs.binderWith("Garden plans");
        FragmentActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ChatJobs.idle();
        home.findViewById(R.id.btn_categories).performClick();
        ChatJobs.idle();
        ShelfFragment shelf = ChatJobs.find(home.getSupportFragmentManager(), ShelfFragment.class);
        ListView shelves = (ListView) shelf.getView().findViewById(R.id.lv_shelf_list);
        // The default category's title is read from the first row rather than written out, so the
        // row checks below follow whatever it is called.
        String general = ChatJobs.rows(shelves).get(0);

        shelf.getView().findViewById(R.id.btn_right_image).performClick();
        PopupMenu more = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called directly with the menu item whose id is 0; that item opens the
        // create screen, which startedFrom(home) then picks up.
        shadowOf(more).getOnMenuItemClickListener().onMenuItemClick(more.getMenu().findItem(0));
        FragmentActivity create = ChatJobs.startedFrom(home);
        ((EditText) create.findViewById(R.id.et_topic)).setText("Reading");
        create.findViewById(R.id.btn_right_text).performClick();
        // Idling after the topic is saved lets the binder list load before Garden plans is tapped.
        ChatJobs.idle();
        ChatJobs.tap(create, "Garden plans");
        ChatJobs.tap(create, "Done");
        ChatJobs.idle();
        assertTrue(create.isFinishing());
        // each shelf shows its title over its binders
        assertEquals("[Reading, Garden plans, add binders, " + general + ", add binders]", ChatJobs.rows(shelves).toString());

        // Each child is one shelf, so child 1 is the default category's shelf; taking the binder
        // into it empties Reading.
        ChatJobs.tap(shelves.getChildAt(1), "add binders");
        FragmentActivity add = ChatJobs.startedFrom(home);
        ChatJobs.tap(add, "Garden plans");
        ChatJobs.tap(add, "Done");
        ChatJobs.idle();
        assertEquals("[Reading, add binders, " + general + ", Garden plans, add binders]", ChatJobs.rows(shelves).toString());
    }
}
