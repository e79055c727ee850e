package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.pageview.BinderSession;
import com.belrazo.meetsdk.share.SharingPageFragment;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;

/**
 * The host shares a file of the phone's storage (the share menu's Local entry, the file ticked, Import): the
 * upload gets its page, which the meet shares and its pager shows.
 */
public class MeetLocalFileTest extends MeetTesting {
    @Test
    public void sharesALocalFile() throws Exception {
        File plan = new File(Environment.getExternalStorageDirectory(), "plan.png");
        // A few bytes are enough, since only the file's name is checked later.
        FileUtils.writeByteArrayToFile(plan, new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        // Read access is granted before the meet starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        LiveMeetActivity screen = startMeet();

        // the share menu's file import entry "Local" (its grid's layout is not a GridView yet)
        Method local = LiveMeetFragment.class.getDeclaredMethod("openLocalFileExplorer");
        local.setAccessible(true);
        local.invoke(screen.getSupportFragmentManager().findFragmentById(R.id.MX_RootView));
        idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The explorer's class is taken from the intent, so whichever explorer the menu starts is
        // the one driven.
        FragmentActivity explorer = open(next, Class.forName(next.getComponent().getClassName()).asSubclass(FragmentActivity.class));
        // the phone's storage as the explorer lists it: the file ticked, then Import
        ListView files = BinderSession.find(explorer.getWindow().getDecorView(), ListView.class);
        // indexOf gives -1 if the explorer does not list the file.
        int row = ChatJobs.rows(files).indexOf("plan.png");
        // No row view is passed; the row index serves as both position and id.
        files.performItemClick(null, row, row);
        explorer.findViewById(R.id.btn_right_text).performClick();
        idle();

        assertTrue(LiveMeetManager.getInst().isFileSharingStarted());
        SharingPageFragment shown = sharingPage(screen);
        assertEquals("plan.png", shown.getSharingPage().getFile().getName());
        ViewPager pager = (ViewPager) shown.getView().findViewById(R.id.pager);
        assertEquals(shown.getSharingPage().getId(), shown.getCurrentPage().getId());
        // The pager holds one page, the uploaded file's.
        assertEquals(1, pager.getAdapter().getCount());
    }
}
