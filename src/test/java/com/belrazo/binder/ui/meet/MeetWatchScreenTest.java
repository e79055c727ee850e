package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.meet.participant.ParticipantPresenterImpl;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.meetsdk.screenshare.ScreenShareContainerView;
import com.belrazo.meetsdk.share.SharingPageFragment;

import org.junit.Test;

/** Another participant shares the screen: the meet screen shows the shared screen. */
public class MeetWatchScreenTest extends MeetTesting {
    @Test
    public void watchesTheScreenAnotherShares() throws Exception {
        LiveMeetActivity screen = startMeet();
        Phone guest = new Phone();
        String meet = LiveMeetManager.getInst().getMeetId();
        guest.join(meet);
        new ParticipantPresenterImpl().setPresenterTo(roster(guest.uniqueId));
        idle();

        // the guest's presenter starts its screen share, as its ScreenShareProvider does
        String board = LiveMeetManager.getInst().getSessionProvider().getLiveSessionInteractor().getBinderId();
        JsonResponse page = guest.send("START_DESKTOP_SHARING", board);
        assertTrue(page.isRequestSuccess());
        String pageId = page.getDatas().stringValueWithKey("page_id");
        assertTrue(guest.send("SWITCH_PAGE", board, "page_id", pageId).isRequestSuccess());
        assertTrue(guest.send("SET_DESKTOP_SHARING_STATE", board, "page_id", pageId, "state", 10).isRequestSuccess());
        idle();

        assertTrue(LiveMeetManager.getInst().isScreenSharingStarted());
        assertEquals(1, ((ViewFlipper) screen.findViewById(R.id.flipper)).getDisplayedChild());
        SharingPageFragment shown = (SharingPageFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.MX_RootView).getChildFragmentManager().findFragmentById(R.id.fl_pager_holder);
        assertNotNull(shown);
        assertEquals(pageId, shown.getCurrentPage().getId());
        assertNotNull(find(shown.getView(), ScreenShareContainerView.class));
    }

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
