/*
 * Declares the commands the participant screen can send to its presenter: muting and unmuting,
 * mute-all, host and presenter handover, reclaiming host, re-inviting, leaving VoIP audio, and
 * checking whether the current user matches the host.
 */
package com.belrazo.binder.ui.meet.participant;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface ParticipantPresenter extends MvpPresenter<ParticipantView, Void> {

    void mute(final SessionRoster roster);

    void unmuteMyself();

    void unmute(final SessionRoster roster);

    void muteAll();

    void setHostTo(final SessionRoster roster);

    void setPresenterTo(final SessionRoster roster);

    void reclaimHost();

    void reInvite(final SessionRoster roster);

    void leaveVoip();

    void sameUserWithHost();

    void sameUserWithHost(final SessionRoster host);
}
