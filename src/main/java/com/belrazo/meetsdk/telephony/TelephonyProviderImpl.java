/*
 * Answers telephony questions for the local participant of a live session: whether it is in the
 * phone channel, whether that channel is muted, and which dial-in numbers exist. Channel state
 * comes from the session's own roster entry. The numbers are parsed from a JSON string property,
 * read through the binder SDK for the session's binder id.
 */
package com.belrazo.meetsdk.telephony;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.util.Log;
import com.belrazo.meetsdk.TelephonyProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TelephonyProviderImpl implements TelephonyProvider {

    private static final String logTag = TelephonyProviderImpl.class.getSimpleName();

    private MxBinderSdk binderSdk;

    private LiveSessionInteractor liveSession = null;

    public TelephonyProviderImpl(@NonNull MxBinderSdk binderSdk, @NonNull LiveSessionInteractor session) {
        this.binderSdk = binderSdk;
        this.liveSession = session;
    }

    @Override
    public boolean isTelephonyJoined() {
        // Defaults to false when there is no session or no roster entry for the local user.
        boolean ret = false;
        if (liveSession != null) {
            SessionRoster sessionRoster = (SessionRoster) liveSession.getMyRoster();
            if (sessionRoster != null){
                ret = sessionRoster.isInTelephonyChannel();
            }
        }

        return ret;
    }

    @Override
    public TelephonyStatus getStatus() {
        // None covers both a missing roster entry and a roster outside the telephony channel; mute
        // state is read only once the participant is in the channel.
        TelephonyStatus status = TelephonyStatus.None;
        SessionRoster sessionRoster = (SessionRoster) liveSession.getMyRoster();

        if (sessionRoster != null && sessionRoster.isInTelephonyChannel()) {
            status = sessionRoster.isTelephonyMuted() ? TelephonyStatus.Muted : TelephonyStatus.Unmuted;
        }

        return status;
    }

    @Override
    public List<PhoneNumberInfo> getNumbersInfo() {

        // The list is returned on every path, so callers get an empty list rather than null when
        // nothing can be read.
        ArrayList<PhoneNumberInfo> lstNumbersInfo = new ArrayList<PhoneNumberInfo>();

        if(liveSession == null) {
            Log.e(logTag, "getNumbersInfo: the mLiveSession is invalid!");
        } else {

            JSONArray jsonArrNumbers;
            JSONArray jsonArrLocations;
            String jsonStringPhoneNumbers = binderSdk.getPropertyStringValue(liveSession.getBinderId(), null, "telephone_numbers");
            //here to create the information of phone numbers and their location.
            //[[numberA,numberB...],[loctionA,locationB,...]]

            Log.d(logTag, "jsonStringPhoneNumbers = " + jsonStringPhoneNumbers);
            if(jsonStringPhoneNumbers.length() > 0){
                try {
                    JSONArray jsonNumbers = new JSONArray(jsonStringPhoneNumbers);
                    TelephonyProvider.PhoneNumberInfo objNumberInfo;
                    // Needs at least two outer elements; any beyond the second are ignored.
                    if(jsonNumbers.length() > 1) {
                        jsonArrNumbers = (JSONArray) jsonNumbers.get(0);
                        jsonArrLocations = (JSONArray) jsonNumbers.get(1);
                        // Numbers and locations pair by index, so arrays of different lengths
                        // yield no entries at all; e.g. [["100","200"],["X","Y"]] gives (100,X)
                        // and (200,Y).
                        if (jsonArrNumbers.length() == jsonArrLocations.length()) {
                            for (int i = 0; i < jsonArrNumbers.length(); i++) {
                                objNumberInfo = new TelephonyProvider.PhoneNumberInfo();
                                objNumberInfo.number = jsonArrNumbers.getString(i);
                                objNumberInfo.location = jsonArrLocations.getString(i);
                                lstNumbersInfo.add(objNumberInfo);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Entries added before a parse failure stay in the returned list.
                    e.printStackTrace();
                    Log.e(logTag, "getNumbersInfo: the mLiveSession is invalid!");
                }
            }
        }
        return lstNumbersInfo;
    }

}
