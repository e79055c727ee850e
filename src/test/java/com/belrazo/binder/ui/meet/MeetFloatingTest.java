package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.meet.floating.MeetFloatingViewMgr;

import org.junit.Test;

import java.lang.reflect.Field;

/** The meet screen goes into its floating window, and a tap on the window brings it back. */
public class MeetFloatingTest extends MeetTesting {
    @Test
    public void theMeetGoesIntoItsFloatingWindow() throws Exception {
        LiveMeetActivity screen = startMeet();
        screen.findViewById(R.id.btn_switch_to_floating).performClick();
        assertTrue(screen.isFinishing());
        // the finishing screen pauses, and the meet floats over the app
        opened.get(0).pause();
        idle();
        assertTrue(MeetFloatingViewMgr.getInstance().isFloatMode());
        assertTrue(LiveMeetManager.isMeetInProgress());
        // a drag of the window that the phone cancels, then a tap elsewhere on it: the meet's screen is back
        Field field = MeetFloatingViewMgr.class.getDeclaredField("floatView");
        field.setAccessible(true);
        View mask = ((View) field.get(MeetFloatingViewMgr.getInstance())).findViewById(R.id.layout_mask);
        touch(mask, MotionEvent.ACTION_DOWN, 100, 100);
        touch(mask, MotionEvent.ACTION_MOVE, 200, 200);
        touch(mask, MotionEvent.ACTION_CANCEL, 200, 200);
        touch(mask, MotionEvent.ACTION_DOWN, 150, 150);
        touch(mask, MotionEvent.ACTION_UP, 150, 150);
        idle();
        assertFalse(MeetFloatingViewMgr.getInstance().isFloatMode());
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
