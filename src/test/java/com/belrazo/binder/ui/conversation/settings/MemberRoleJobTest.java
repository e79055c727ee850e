package com.belrazo.binder.ui.conversation.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.timeline.TimelineListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

/** The owner makes a member who joined the binder a viewer from the member's row in the settings. */
@RunWith(RobolectricTestRunner.class)
public class MemberRoleJobTest {

    @Test
    public void editorMadeViewer() throws Exception {
        String bob = ChatJobs.link("bob");
        String alice = ChatJobs.link("alice");
        // Bob is invited to Plans; he has to accept before the owner can change his role.
        ChatJobs.binderWith("Plans", bob);
        ChatJobs.link("bob", bob);
        FragmentActivity bobsHome = Robolectric.buildActivity(MainActivity.class).setup().get();
        ChatJobs.idle();
        ListView bobsList = (ListView) ChatJobs.find(bobsHome.getSupportFragmentManager(), TimelineListFragment.class)
                .getView().findViewById(android.R.id.list);
        // The invite is the first row of Bob's timeline; its Accept button joins him.
        bobsList.getAdapter().getView(0, null, bobsList).findViewById(R.id.btn_accept).performClick();
        ChatJobs.idle();

        ChatJobs.link("alice", alice);
        FragmentActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        UserBinder plans = ChatJobs.settingsOfFirst(home);
        FragmentActivity screen = ChatJobs.startedFrom(home);
        ChatJobs.tap(screen, "bob ");
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The menu's listener is called directly with the Make as Viewer item, found by its string
        // id used as the item id.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.string.Make_as_Viewer));
        ChatJobs.idle();

        // Counts members with access type 100; exactly one must have it after the change.
        int viewers = 0;
        for (BinderMember m : plans.getInnerBinder().getMembers()) {
            viewers += m.getAccessType() == 100 ? 1 : 0;
        }
        assertEquals(1, viewers);
    }
}
