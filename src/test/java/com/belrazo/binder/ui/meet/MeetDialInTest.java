package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.belrazo.binder.ui.meet.telephony.DialInPresenterImpl;
import com.belrazo.binder.ui.meet.telephony.DialInView;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.TelephonyProvider;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The dial-in details: numbers, the meet id and the host's participant number (the meet's first), and a number picked dials them. */
public class MeetDialInTest extends MeetTesting {
    @Test
    public void showsTheDialInDetails() throws Exception {
        startMeet();
        final List<String> shown = new ArrayList<>();
        final List<TelephonyProvider.PhoneNumberInfo> listed = new ArrayList<>();
        DialInPresenterImpl dialIn = new DialInPresenterImpl();
        dialIn.initialize(null);
        dialIn.onViewCreate(new DialInView() {
            public Context getContext() { return RuntimeEnvironment.getApplication(); }
            public void setListItems(List<TelephonyProvider.PhoneNumberInfo> numbers) {
                listed.addAll(numbers);
                for (TelephonyProvider.PhoneNumberInfo number : numbers) {
                    shown.add(number.number + " " + number.location);
                }
            }
            public void setMeetId(String sessionKey) { shown.add(sessionKey); }
            public void setParticipantNumber(String participantNum) { shown.add(participantNum); }
            public void requestCallPermission(ApiCallback<Void> callback) { callback.onCompleted(null); }
            public void showProgress() { }
            public void hideProgress() { }
            public void showError(String errorMsg) { }
        });
        assertEquals("[+86 10 5550 0100 Beijing, " + LiveMeetManager.getInst().getMeetId() + ", 1]", shown.toString());

        // picking the number dials it, then the meet id and the participant number shown above
        dialIn.onSelectPhoneNumber(listed.get(0));
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+86 10 5550 0100,,," + LiveMeetManager.getInst().getMeetId() + "%23,,1%23",
                call.getData().toString());
    }
}
