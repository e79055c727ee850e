/*
 * Declares the callbacks through which the presenter pushes roster changes, audio quality, invite
 * results and footer state into the participant screen.
 */
package com.belrazo.binder.ui.meet.participant;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.VoipProvider;

import java.util.List;

public interface ParticipantView extends MvpView {

    void notifyAudioQualityUpdated(List<VoipProvider.VoipQoSData> datas);

    void showAlert(int errorCode);

    void setListItems(List<Participant> participants);

    void onUserRosterEnter(SessionRoster roster);

    void onUserRosterUpdated(SessionRoster roster);

    void onUserRosterLeft(SessionRoster roster);

    void onPresenterChanged();

    void showInviteSuccess();

    /**
     * True after a successful same-user check with the host; false when the user is already host
     * or the check fails.
     */
    void updateFooterView(boolean show);
}
