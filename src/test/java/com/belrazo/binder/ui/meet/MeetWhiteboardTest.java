package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.ViewFlipper;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.share.SharingPageFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Share a whiteboard in the meet, then another one, and page back to the first: the meet shares the page shown. */
public class MeetWhiteboardTest extends MeetTesting {
    @Test
    public void sharesAWhiteboardAndSwitchesPages() throws Exception {
        LiveMeetActivity screen = startMeet();
        LiveMeetPresenter presenter = presenter(screen);
        presenter.startWhiteBoard("Board 1");
        idle();
        assertTrue(LiveMeetManager.getInst().isFileSharingStarted());
        assertEquals(1, ((ViewFlipper) screen.findViewById(R.id.flipper)).getDisplayedChild());
        SharingPageFragment shown = sharingPage(screen);
        BinderPage first = shown.getSharingPage();
        assertNotNull(first);
        assertEquals(first.getId(), shown.getCurrentPage().getId());

        presenter.startWhiteBoard("Board 2");
        idle();
        BinderPage second = shown.getSharingPage();
        assertNotEquals(first.getId(), second.getId());
        assertEquals(second.getId(), shown.getCurrentPage().getId());

        // the presenter pages back to the first board: the meet shares it again
        ((ViewPager) shown.getView().findViewById(R.id.pager)).setCurrentItem(0);
        idle();
        assertEquals(first.getId(), shown.getSharingPage().getId());
        assertEquals(first.getId(), shown.getCurrentPage().getId());
        assertTrue(LiveMeetManager.getInst().isFileSharingStarted());

        // joining the file share while a page is shared completes the join
        final List<String> joined = new ArrayList<>();
        LiveMeetManager.getInst().joinFileShare(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                joined.add("completed");
            }

            @Override
            public void onFailed(SessionError error) {
                joined.add("failed " + error);
            }
        });
        idle();
        assertEquals(Collections.singletonList("completed"), joined);
    }
}
