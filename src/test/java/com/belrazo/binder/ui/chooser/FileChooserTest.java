package com.belrazo.binder.ui.chooser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.LiveMeetFragment;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetTesting;
import com.belrazo.binder.ui.pageview.BinderSession;
import com.belrazo.meetsdk.share.SharingPageFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

/** A meet's "files of a binder": the binder chooser, then the file chooser, whose ticked file the meet shares. */
public class FileChooserTest extends MeetTesting {

    @Test
    public void fileChosenFromABinderIsSharedInTheMeet() throws Exception {
        BinderObject archive = new BinderObject();
        // The binder is created through the chat helper, and only its id is carried over to
        // address it for the import.
        archive.setObjectId(ChatJobs.binderWith("Archive").getBinderId());
        FileImportInteractorImpl imports = new FileImportInteractorImpl();
        imports.init(archive);
        // A 300 by 400 whiteboard named Plan becomes the only file of the binder, so it is the
        // file the chooser lists.
        imports.createWhiteboardFile(null, 300, 400, "Plan", null);
        idle();
        LiveMeetActivity screen = startMeet();

        // the file import menu's "binder files" entry
        LiveMeetFragment meet = (LiveMeetFragment) screen.getSupportFragmentManager().findFragmentById(R.id.MX_RootView);
        // The menu entry's handler is private, so it is invoked by reflection instead of through
        // the menu.
        Method entry = LiveMeetFragment.class.getDeclaredMethod("openBinderPickerForFiles");
        entry.setAccessible(true);
        entry.invoke(meet);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The chooser's class is read from the started intent, so the test holds whichever
        // activity the meet opens.
        FragmentActivity chooser = open(next, Class.forName(next.getComponent().getClassName()).asSubclass(FragmentActivity.class));
        BinderSession.layout(chooser);
        BinderSession.pickBinder(chooser, "Archive");

        // the file's row (after the Files heading) ticked, then Select
        RecyclerView files = BinderSession.find(chooser.getWindow().getDecorView(), RecyclerView.class);
        // Position 0 is the Files heading, so position 1 is the binder's only file.
        files.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        chooser.findViewById(R.id.btn_right_text).performClick();
        idle();

        assertTrue(LiveMeetManager.getInst().isFileSharingStarted());
        SharingPageFragment shown = (SharingPageFragment) meet.getChildFragmentManager().findFragmentById(R.id.fl_pager_holder);
        // The name confirms that the shared page belongs to the chosen file.
        assertEquals("Plan", shown.getSharingPage().getFile().getName());
    }
}
