package com.belrazo.meetsdk;

import java.util.List;

/**
 * Telephony (dial-in) interface of a session.
 */
public interface TelephonyProvider {

    /**
     * Telephony status of the local participant; None while not in the telephony channel.
     */
    enum TelephonyStatus {
        /**
         * None also covers not being joined, so it does not mean unmuted.
         */
        None,
        Muted,
        Unmuted
    }

    /**
     * One dial-in number with its location.
     */
    class PhoneNumberInfo {
        public String number;
        public String location;
    }

    boolean isTelephonyJoined();

    TelephonyStatus getStatus();

    /**
     * One entry per dial-in number.
     */
    List<PhoneNumberInfo> getNumbersInfo();
}
