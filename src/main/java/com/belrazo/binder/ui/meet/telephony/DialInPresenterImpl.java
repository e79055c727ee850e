/*
 * Feeds the dial-in view from the live meet's session provider and turns a chosen number into a
 * phone call. The provider is fetched in initialize and dropped in cleanup, while the view is held
 * only between onViewCreate and onViewDestroy. On selection, the number, session id and
 * participant number are joined into a tel: URI. The call intent starts only after the view
 * completes the CALL_PHONE permission step.
 */
package com.belrazo.binder.ui.meet.telephony;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.TelephonyProvider;
import com.belrazo.meetsdk.internal.MxSessionProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Presenter that supplies the dial-in phone numbers and places the call
 */
public class DialInPresenterImpl implements DialInPresenter {
    private static final Logger log = LoggerFactory.getLogger(DialInPresenterImpl.class);

    private DialInView view;
    private MxSessionProvider sessionProvider;

    @Override
    public void initialize(Void data) {
        sessionProvider = LiveMeetManager.getInst().getSessionProvider();
    }

    @Override
    public void cleanup() {
        sessionProvider = null;
    }

    @Override
    public void onViewCreate(DialInView view) {
        this.view = view;

        // Without a provider the view gets no numbers, meet id or participant number.
        if (sessionProvider != null) {
            // update list with phone numbers
            this.view.setListItems(sessionProvider.getTelephonyProvider().getNumbersInfo());

            // update meet id
            this.view.setMeetId(sessionProvider.getSessionId());

            // update participant number
            this.view.setParticipantNumber(
                    String.valueOf(((SessionRoster) sessionProvider.getMyRoster()).getParticipantNum()));
        }
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public void onSelectPhoneNumber(TelephonyProvider.PhoneNumberInfo number) {
        // '#' has to be percent-encoded in a tel: URI, since a raw '#' would begin the URI
        // fragment and drop what follows it from the number.
        final String encodedHash = Uri.encode("#");
        StringBuilder builder = new StringBuilder();

        // Each comma is a dialer pause, letting the bridge answer before the session id and
        // participant number are sent, e.g. "5551234,,,123456789%23,,42%23".
        builder.append(number.number).append(",,,")
                .append(sessionProvider.getSessionId()).append(encodedHash).append(",,")
                .append(((SessionRoster) sessionProvider.getMyRoster()).getParticipantNum()).append(encodedHash);

        final String phoneNumber = builder.toString();
        log.debug("Call " + phoneNumber);

        final Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
        // Required because the activity is started from the application context rather than from
        // an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // With no view attached, no permission is requested and no call is placed.
        if (view != null) {
            // Resolved now, so the callback starts the call from the application context and never
            // goes back through the view.
            final Context appContext = view.getContext().getApplicationContext();
            view.requestCallPermission(new ApiCallback() {
                @Override
                public void onCompleted(Object result) {
                    startCall((Void) result);
                }

                public void startCall(Void response) {
                    appContext.startActivity(intent);
                }

                @Override
                public void onFailed(SessionError sessionError) {
                }
            });
        }
    }
}
