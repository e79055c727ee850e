package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.alritro.park.Wait;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.meet.participant.ParticipantPresenterImpl;
import com.belrazo.isdk.protocol.JsonResponse;
import com.alritro.stubs.meet.DsServer;
import com.belrazo.binder.dsjava.Dsdef;
import com.belrazo.meetsdk.screenshare.MXDSAttendeeView;
import com.belrazo.meetsdk.screenshare.ScreenShareContainerView;
import com.belrazo.meetsdk.share.SharingPageFragment;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Test;

import java.net.URI;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** Another participant shares the screen: the meet screen joins the share and shows that screen. */
public class MeetWatchScreenTest extends MeetTesting {
    @Test
    public void watchesTheScreenAnotherShares() throws Exception {
        LiveMeetActivity screen = startMeet();
        Phone guest = new Phone();
        String meet = LiveMeetManager.getInst().getMeetId();
        guest.join(meet);
        // The guest is made presenter first, so its share becomes the meet's.
        new ParticipantPresenterImpl().setPresenterTo(roster(guest.uniqueId));
        idle();

        // the guest's presenter starts its screen share, as its ScreenShareProvider does
        String board = LiveMeetManager.getInst().getSessionProvider().getLiveSessionInteractor().getBinderId();
        JsonResponse page = guest.send("START_DESKTOP_SHARING", board);
        assertTrue(page.isRequestSuccess());
        // The share's page. SWITCH_PAGE makes it the shown page, which is checked against the
        // sharing page below.
        String pageId = page.getDatas().stringValueWithKey("page_id");
        assertTrue(guest.send("SWITCH_PAGE", board, "page_id", pageId).isRequestSuccess());
        // The guest's DS connection authorizes with "MDS board:uniqueId" against the stub server's
        // port.
        WebSocketClient ds = new WebSocketClient(new URI("wss://127.0.0.1:" + DsServer.PORT + "/ds"),
                Collections.singletonMap("Authorization", "MDS " + board + ":" + guest.uniqueId)) {
            // The callbacks are empty because this socket only sends.
            public void onOpen(ServerHandshake handshake) { }
            public void onMessage(String message) { }
            public void onClose(int code, String reason, boolean remote) { }
            public void onError(Exception e) { }
        };
        // Waits up to 10 s for the handshake.
        assertTrue(ds.connectBlocking(10, TimeUnit.SECONDS));
        // The share is started for the board's DS ID before its sharing info is sent.
        ds.send(Dsdef.DsData.newBuilder().setType(Dsdef.DsDataType.DS_DATA_START).setDsId(board).build().toByteArray());
        // One 640 x 480 monitor. The viewer's width is checked against 640 below.
        Dsdef.DsRect screenRect = Dsdef.DsRect.newBuilder().setWidth(640).setHeight(480).build();
        ds.send(Dsdef.DsData.newBuilder().setType(Dsdef.DsDataType.DS_DATA_CREATE_SHARINGINFO).setDsId(board)
                .setSharingInfo(Dsdef.DsSharingInfo.newBuilder().setRect(screenRect).addMonitors(Dsdef.DsMonitor
                        .newBuilder().setMonitorId(1).setMonitorName("screen").setRect(screenRect).build()).build())
                .build().toByteArray());
        // The page's sharing state is set only after the DS stream has its sharing info.
        assertTrue(guest.send("SET_DESKTOP_SHARING_STATE", board, "page_id", pageId, "state", 10).isRequestSuccess());
        // the viewer's engine joins the share on the DS server and gets the guest's screen
        Wait.until("the shared screen", () -> find(screen.getWindow().getDecorView(), MXDSAttendeeView.class) != null, () -> {
            // The sleep gives the network threads time. Idling runs what they posted to the main
            // looper.
            Thread.sleep(100);
            idle();
        });

        assertTrue(LiveMeetManager.getInst().isScreenSharingStarted());
        // Child 1 of the flipper is the sharing pane.
        assertEquals(1, ((ViewFlipper) screen.findViewById(R.id.flipper)).getDisplayedChild());
        SharingPageFragment shown = sharingPage(screen);
        assertNotNull(shown);
        assertEquals(pageId, shown.getCurrentPage().getId());
        assertNotNull(find(shown.getView(), ScreenShareContainerView.class));
        MXDSAttendeeView attendee = (MXDSAttendeeView) find(shown.getView(), MXDSAttendeeView.class);
        assertNotNull(attendee);
        // The viewer's combined monitor width matches the 640 the guest sent.
        assertEquals(640, attendee.getAllMonitorsRect().width());
        ds.close();
    }

    /**
     * Depth-first, root included. Returns the first view of the type, or null.
     */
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
