package com.belrazo.binder.ui.clip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.ui.pageview.BinderSession;
import com.belrazo.binder.ui.pageview.PagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

/** A screen clip recorded from the pager (after its countdown), stopped, previewed and saved into the binder as a video. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScreenClipTest {

    /**
     * Advances the main looper in 100 ms steps, so a remainder below 100 is dropped (250 runs 2
     * steps). The short real sleeps give background threads time to run.
     */
    private static void wait(int ms) throws InterruptedException {
        for (int i = 0; i < ms / 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void clipRecordedFromThePagerIsSavedAsAVideo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        BinderSession session = new BinderSession();
        BinderFile file = session.whiteboard("Sketch");
        PagerActivity activity = session.openPager(file);

        activity.findViewById(R.id.page_record).performClick();
        // Six looper seconds cover the countdown and leave some recording before it is stopped.
        wait(6000);
        activity.findViewById(R.id.page_rec_done).performClick();
        wait(3000);

        // the preview of the clip, saved
        Intent preview = shadowOf(app).getNextStartedActivity();
        FragmentActivity save = BinderSession.show(Class.forName(preview.getComponent().getClassName())
                .asSubclass(FragmentActivity.class), preview);
        save.findViewById(R.id.btn_right_text).performClick();
        BinderSession.idle();
        List<String> names = session.fileNames();
        // The binder now holds the whiteboard and the saved clip.
        assertEquals(2, names.size());
        // The name is formatted from the last 10 characters of the saved name itself, so only the
        // rest of the Clip pattern is checked.
        assertEquals(app.getString(R.string.Clip, names.get(1).substring(names.get(1).length() - 10)), names.get(1));
    }
}
