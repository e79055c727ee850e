package com.belrazo.binder.ui.conversation.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A binder's settings from the timeline's menu: notifications off, then a new name on Done. */
@RunWith(RobolectricTestRunner.class)
public class BinderSettingsJobTest {

    @Test
    public void mutedAndRenamed() throws Exception {
        ChatJobs.link("alice");
        ChatJobs.binderWith("Roadmap");
        FragmentActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The returned binder is read after each change, so the asserts check the model, not the
        // screen.
        UserBinder roadmap = ChatJobs.settingsOfFirst(home);
        FragmentActivity screen = ChatJobs.startedFrom(home);

        // The row is found by its label from the resources; tapping it turns notifications off.
        ChatJobs.tap(screen, screen.getString(R.string.Notifications));
        ChatJobs.idle();
        assertTrue(roadmap.isNotificationOff());

        // The title field is found by its current text.
        EditText title = field(screen.getWindow().getDecorView(), "Roadmap");
        assertNotNull(title);
        title.setText("Roadmap 2027");
        // The rename is checked only after Done is tapped.
        screen.findViewById(R.id.btn_right_text).performClick();
        ChatJobs.idle();
        assertEquals("Roadmap 2027", roadmap.getName());
    }

    /**
     * Depth-first; returns the first EditText whose text equals the given one, or null if none
     * does. contentEquals takes the editable text without converting it to a String.
     */
    private static EditText field(View view, String text) {
        if (view instanceof EditText && text.contentEquals(((EditText) view).getText())) {
            return (EditText) view;
        }
        // For a view that is not a group the loop never runs.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = field(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
