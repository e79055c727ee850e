/*
 * Presenter contract for the dial-in screen, adding a handler for a chosen number.
 */
package com.belrazo.binder.ui.meet.telephony;

import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.meetsdk.TelephonyProvider;

public interface DialInPresenter extends MvpPresenter<DialInView, Void> {
    void onSelectPhoneNumber(TelephonyProvider.PhoneNumberInfo number);
}
