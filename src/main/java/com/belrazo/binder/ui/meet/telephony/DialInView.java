/*
 * View side of the dial-in screen: the presenter fills in the numbers, meet id and participant
 * number, and asks it to obtain call permission before dialing.
 */
package com.belrazo.binder.ui.meet.telephony;

import android.content.Context;

import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.TelephonyProvider;

import java.util.List;

public interface DialInView extends MvpView {
    Context getContext();
    void setListItems(List<TelephonyProvider.PhoneNumberInfo> numbers);
    void setMeetId(String sessionKey);
    void setParticipantNumber(String participantNum);
    void requestCallPermission(ApiCallback<Void> callback);
}
