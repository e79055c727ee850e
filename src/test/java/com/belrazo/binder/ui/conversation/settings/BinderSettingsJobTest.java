package com.belrazo.binder.ui.conversation.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.timeline.TimelineListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** A binder's settings from the timeline's menu: notifications off, then a new name on Done. */
@RunWith(RobolectricTestRunner.class)
public class BinderSettingsJobTest {

    @Test
    public void mutedAndRenamed() throws Exception {
        ChatJobs.link("alice");
        ChatJobs.binderWith("Roadmap");
        FragmentActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ChatJobs.idle();
        TimelineListFragment timeline = ChatJobs.find(home.getSupportFragmentManager(), TimelineListFragment.class);
        final ListView list = (ListView) timeline.getView().findViewById(android.R.id.list);
        UserBinder roadmap = (UserBinder) list.getAdapter().getItem(0);
        RoboMenuItem settings = new RoboMenuItem(4) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(list, 0, 0);
            }
        };
        settings.setGroupId(16);
        timeline.onContextItemSelected(settings);
        FragmentActivity screen = ChatJobs.startedFrom(home);

        ChatJobs.tap(screen, screen.getString(R.string.Notifications));
        ChatJobs.idle();
        assertTrue(roadmap.isNotificationOff());

        EditText title = field(screen.getWindow().getDecorView(), "Roadmap");
        assertNotNull(title);
        title.setText("Roadmap 2027");
        screen.findViewById(R.id.btn_right_text).performClick();
        ChatJobs.idle();
        assertEquals("Roadmap 2027", roadmap.getName());
    }

    private static EditText field(View view, String text) {
        if (view instanceof EditText && text.contentEquals(((EditText) view).getText())) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = field(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
