package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;

import com.belrazo.meetsdk.RecordingProvider;

import org.junit.Test;

/** Record the meet: start, pause, stop. */
public class MeetRecordingTest extends MeetTesting {
    @Test
    public void recordsPausesAndStops() throws Exception {
        LiveMeetPresenter presenter = presenter(startMeet());
        presenter.startRecording();
        idle();
        assertEquals(RecordingProvider.RecordingStatus.STARTED, presenter.getRecordingStatus());
        presenter.pauseRecording();
        idle();
        assertEquals(RecordingProvider.RecordingStatus.PAUSED, presenter.getRecordingStatus());
        presenter.stopRecording();
        idle();
        assertEquals(RecordingProvider.RecordingStatus.STOPPED, presenter.getRecordingStatus());
    }
}
