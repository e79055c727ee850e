package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.belrazo.binder.ui.meet.telephony.DialInPresenterImpl;
import com.belrazo.binder.ui.meet.telephony.DialInView;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.TelephonyProvider;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The dial-in details: numbers, the meet id and the host's participant number (the meet's first). */
public class MeetDialInTest extends MeetTesting {
    @Test
    public void showsTheDialInDetails() throws Exception {
        startMeet();
        final List<String> shown = new ArrayList<>();
        DialInPresenterImpl dialIn = new DialInPresenterImpl();
        dialIn.initialize(null);
        // The view records what the presenter hands it, in call order: each number as "number
        // location", then the meet id, then the participant number.
        dialIn.onViewCreate(new DialInView() {
            public Context getContext() { return RuntimeEnvironment.getApplication(); }
            public void setListItems(List<TelephonyProvider.PhoneNumberInfo> numbers) {
                for (TelephonyProvider.PhoneNumberInfo number : numbers) {
                    shown.add(number.number + " " + number.location);
                }
            }
            public void setMeetId(String sessionKey) { shown.add(sessionKey); }
            public void setParticipantNumber(String participantNum) { shown.add(participantNum); }
            // The callbacks this test does not check do nothing.
            public void requestCallPermission(ApiCallback<Void> callback) { }
            public void showProgress() { }
            public void hideProgress() { }
            public void showError(String errorMsg) { }
        });
        // The participant number "1" is the host's, as the meet's first participant.
        assertEquals("[+86 10 5550 0100 Beijing, " + LiveMeetManager.getInst().getMeetId() + ", 1]", shown.toString());
    }
}
