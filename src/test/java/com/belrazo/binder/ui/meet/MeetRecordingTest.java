package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.ui.calendar.CalendarFragment;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.meetsdk.RecordingProvider;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

/** Record the meet: start, pause, stop, and a recording still running at the meet's end is saved too; after the meet its binder keeps the meet's link and the recording is copied into another binder and played. */
public class MeetRecordingTest extends MeetTesting {
    @Test
    public void recordsPausesAndStops() throws Exception {
        LiveMeetActivity screen = startMeet();
        // This is cleared after startMeet so it holds only this test's callbacks; the check below
        // expects exactly three.
        results.clear();
        LiveMeetPresenter presenter = presenter(screen);
        String key = LiveMeetManager.getInst().getMeetId();
        String link = LiveMeetManager.getInst().getMeetUrl();
        presenter.startRecording();
        idle();
        assertEquals(RecordingProvider.RecordingStatus.STARTED, presenter.getRecordingStatus());
        presenter.pauseRecording();
        idle();
        assertEquals(RecordingProvider.RecordingStatus.PAUSED, presenter.getRecordingStatus());
        presenter.stopRecording();
        idle();
        assertEquals(RecordingProvider.RecordingStatus.STOPPED, presenter.getRecordingStatus());
        final UserBinder[] binders = new UserBinder[2];
        // keep stores the binder into binders[0]; idling is needed before reading it.
        LiveMeetManager.getInst().retrieveMeetBinder(key, keep(binders, 0));
        idle();
        // The first recording's id is kept so the one saved when the meet ends can be told apart
        // from it.
        String stopped = binders[0].getMeetRecordResource().getId();
        // a second recording, still running when the host ends the meet, is saved at the end
        presenter.startRecording();
        idle();
        // the meet binder now holds the recording, so the host may end it without saving its files
        screen.findViewById(R.id.btn_exit).performClick();
        idle();
        // This is the exit dialog's neutral button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(LiveMeetManager.isMeetInProgress());
        // binders[0] is the object fetched earlier; this check relies on it showing the recording
        // saved at the meet's end.
        assertNotEquals(stopped, binders[0].getMeetRecordResource().getId());
        // Meet Info's Meet Link: the meet's own link, as its Copy Meet Link gave it
        assertEquals(link, binders[0].getMeetUrl());

        // the meet info screen's copy: the meet's recording into a binder the user picks
        new UserBindersInteractorImpl().createBinder("Archive", keep(binders, 1));
        idle();
        BinderInteractorImpl meet = new BinderInteractorImpl();
        meet.load(binders[0]);
        idle();
        // A throwaway one-slot array lets the copy use the same callback; its result logs as "ok".
        meet.copyResource(meet.getMeetRecordResource(), binders[1], keep(new Void[1], 0));
        idle();
        // This is the order of the callbacks: the meet binder's fetch, Archive's creation, the
        // copy. An error would show here as "failed code message".
        assertEquals("[binder, binder, ok]", results.toString());

        // the Meet tab's Play hands the recording to the phone's video player, from where it is served
        com.alritro.park.start.Phone.videoPlayer();
        MainActivity home = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), MainActivity.class);
        home.findViewById(R.id.btn_meet).performClick();
        idle();
        CalendarFragment calendar = ChatJobs.find(home.getSupportFragmentManager(), CalendarFragment.class);
        // Today is selected so the meet just held is listed.
        calendar.onDateSelect(new Date());
        ListView list = (ListView) calendar.getView().findViewById(android.R.id.list);
        // Row 0 is built straight from the adapter, without waiting for the list's layout.
        Button play = (Button) list.getAdapter().getView(0, null, list).findViewById(R.id.btn_action);
        assertEquals("Play", play.getText().toString());
        play.performClick();
        // The started intent carries the player's intent in EXTRA_INTENT.
        Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.android.gallery3d", player.getPackage());
        assertEquals("http", player.getData().getScheme());
    }

    /**
     * This stores a result at the index and logs "binder" or "ok". An error is only logged and the
     * slot is left as it was, so a later read of it finds null.
     */
    private <T> Interactor.Callback<T> keep(final T[] into, final int index) {
        return new Interactor.Callback<T>() {
            @Override
            public void onCompleted(T result) {
                into[index] = result;
                results.add(result instanceof UserBinder ? "binder" : "ok");
            }

            @Override
            public void onError(int errorCode, String message) {
                results.add("failed " + errorCode + " " + message);
            }
        };
    }
}
