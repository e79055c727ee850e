/*
 * Connects the participant screen to the live meeting. It reads the roster from LiveMeetManager
 * when the view attaches, relays roster and audio-quality events from the meeting bus to the view,
 * and forwards user commands to the VoIP or session provider. initialize registers on the bus and
 * cleanup unregisters. The view reference lives only between onViewCreate and onViewDestroy, so
 * every callback into it is null-checked. The host and own rosters are cached once in onViewCreate
 * and feed the host check that drives the footer.
 */
package com.belrazo.binder.ui.meet.participant;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MxMeetBusProvider;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.VoipProvider;
import com.belrazo.meetsdk.audio.AudioProviderImpl;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParticipantPresenterImpl implements ParticipantPresenter {
    private static final Logger logger = LoggerFactory.getLogger(ParticipantPresenterImpl.class);

    private ParticipantView view;
    /**
     * These two are set only in onViewCreate; roster events do not refresh them, so
     * sameUserWithHost() uses the host seen when the view attached.
     */
    private SessionRoster myRoster = null;
    private SessionRoster hostRoster = null;

    @Override
    public void initialize(Void data) {
        MxMeetBusProvider.register(this);
    }

    @Override
    public void cleanup() {
        MxMeetBusProvider.unregister(this);
    }

    @Override
    public void onViewCreate(ParticipantView view) {
        this.view = view;
        List<Participant> rosters = LiveMeetManager.getInst().getAllParticipants();
        this.view.setListItems(rosters);
        // Each participant is cast to SessionRoster without a check, so the manager must return
        // only SessionRoster instances; if several report isHost, the last one in the list wins.
        for (Participant item : rosters) {
            if (((SessionRoster) item).isHost()) {
                hostRoster = ((SessionRoster) item);
            }
            if(item.isMyself()) {
              myRoster = ((SessionRoster) item);
            }
        }
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    /**
     * Delivered only while registered on the bus between initialize and cleanup; ids outside the
     * five cases are ignored.
     */
    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetRosterEvent event) {
        switch (event.getId()) {
            // The event ids map to roster enter, update and left, then presenter changes. Both
            // Callback_onPresenterChanged and Callback_onHostChanged trigger the same presenter
            // refresh.
            case MxMeetBusProvider.MeetRosterEvent.Callback_onUserRosterEnter:
                if (view != null) {
                    view.onUserRosterEnter(event.roster);
                }
                break;
            case MxMeetBusProvider.MeetRosterEvent.Callback_onUserRosterUpdated:
                if (view != null) {
                    view.onUserRosterUpdated(event.roster);
                }
                break;
            case MxMeetBusProvider.MeetRosterEvent.Callback_onUserRosterLeft:
                if (view != null) {
                    view.onUserRosterLeft(event.roster);
                }
                break;
            case MxMeetBusProvider.MeetRosterEvent.Callback_onPresenterChanged:
                if (view != null) {
                    view.onPresenterChanged();
                }
                break;
            case MxMeetBusProvider.MeetRosterEvent.Callback_onHostChanged:
                if (view != null) {
                    view.onPresenterChanged();
                }
                break;
        }
    }

    @Subscribe
    public void onAudioEvent(MxMeetBusProvider.AudioEvent event) {
        switch (event.getId()) {
            case MxMeetBusProvider.AudioEvent.onAudioQualityUpdated:
                if (view != null) {
                    // The tag is cast without a check, so it must be a list of VoipQoSData for
                    // onAudioQualityUpdated.
                    view.notifyAudioQualityUpdated((List<VoipProvider.VoipQoSData>) event.getTag());
                }
                break;
        }
    }

    @Override
    public void mute(SessionRoster roster) {
        // The VoIP provider must be an AudioProviderImpl for this cast to succeed. With no
        // provider the call does nothing, and no callback is passed, so the outcome is not
        // reported.
        AudioProviderImpl provider = (AudioProviderImpl) LiveMeetManager.getInst().getVoipProvider();
        if (provider != null) {
            provider.mute(roster, null);
        }
    }

    @Override
    public void unmuteMyself() {
        AudioProviderImpl provider = (AudioProviderImpl) LiveMeetManager.getInst().getVoipProvider();
        if (provider != null) {
            provider.unmuteSelf(null);
        }
    }

    @Override
    public void unmute(SessionRoster roster) {

        AudioProviderImpl provider = (AudioProviderImpl) LiveMeetManager.getInst().getVoipProvider();
        // A null roster is skipped as well as a missing provider; the callback ignores both
        // outcomes.
        if (provider != null && roster != null) {
            provider.unmute(roster, new ApiCallback() {
                @Override
                public void onCompleted(Object o) {
                }

                @Override
                public void onFailed(SessionError sessionError) {
                }
            });
        }
    }

    @Override
    public void setHostTo(SessionRoster roster) {
        MxSessionProvider provider = LiveMeetManager.getInst().getSessionProvider();
        if (provider != null) {
            provider.setHostTo(roster);
        }
    }


    @Override
    public void setPresenterTo(SessionRoster roster) {
        MxSessionProvider provider = LiveMeetManager.getInst().getSessionProvider();
        if (provider != null) {
            //stop screen share
            provider.getScreenShareProvider().stopShare(null);
            // The presenter role moves only after the stop request is issued; with no session
            // provider neither step runs.
            provider.setPresenterTo(roster);
        }
    }

    @Override
    public void reInvite(SessionRoster roster) {
        if (roster == null) {
            logger.warn("reInvite(), <roster> cannot be null!");
            return;
        }

        final String email = roster.getEmail();
        final String rosterId = roster.getParticipantId();

        List<String> emails = new ArrayList<>();
        List<String> binders = new ArrayList<>();
        List<String> teams = new ArrayList<>();

        // At most one identifier is picked. For a person, the email wins over the participant id,
        // so a roster with both is invited by email only; for a team roster, the team id is used
        // when the team exists.
        if (!roster.isTeamRoster()) {
            if (!StringUtils.isEmpty(email)) {
                emails.add(email);
            } else if (!StringUtils.isEmpty(rosterId)) {
                binders.add(rosterId);
            }
        } else {
            UserTeam team = roster.getTeam();
            if (team != null && !StringUtils.isEmpty(team.getTeamId())) {
                teams.add(team.getTeamId());
            }
        }

        // All three lists are empty when no usable identifier was found, for example a person with
        // neither email nor participant id, so nothing is sent.
        if (emails.size() <= 0 && binders.size() <= 0 && teams.size() <= 0) {
            logger.warn("reInvite(), invalid parameters!");
            return;
        }

        final MxSessionProvider provider = LiveMeetManager.getInst().getSessionProvider();
        if (provider != null) {
            LiveSessionInteractor interactor = provider.getLiveSessionInteractor();
            if (interactor != null) {
                // The unused invite parameters are passed as null. Success shows a confirmation
                // only if the view is still attached, and errors are only logged.
                interactor.inviteToMeet(emails, binders, null, teams, null, null, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void data) {
                        if (view != null) {
                            view.showInviteSuccess();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        logger.error("inviteToMeet(), errorCode={}, message={}", errorCode, errorMessage);
                    }
                });
            }
        }
    }

    @Override
    public void reclaimHost() {
        final MxSessionProvider provider = LiveMeetManager.getInst().getSessionProvider();
        if (provider != null) {
            provider.reclaimHost(new ApiCallback() {
                @Override
                public void onCompleted(Object o) {
                }

                @Override
                public void onFailed(SessionError sessionError) {
                    if (view != null) {
                    }
                }
            });
        }
    }

    @Override
    public void muteAll() {
        SessionRoster roster = LiveMeetManager.getInst().getMyRoster();
        // Mute-all is sent only when the current user is in the VoIP channel; muteOthers gets no
        // callback.
        if (roster == null || !roster.isInVoipChannel()) {
            return;
        }

        VoipProvider provider = LiveMeetManager.getInst().getVoipProvider();
        if (provider != null) {
            provider.muteOthers(null);
        }
    }

    @Override
    public void leaveVoip() {
        LiveMeetManager.getInst().leaveAudio();
    }

    @Override
    public void sameUserWithHost() {
        // Uses the host cached in onViewCreate, not the latest host from roster events.
        sameUserWithHost(hostRoster);
    }

    @Override
    public void sameUserWithHost(SessionRoster host) {

        // Both rosters are needed, so calling this before onViewCreate has set myRoster does
        // nothing.
        if (host == null || myRoster == null) return;
        // When the current user is already host, the footer is updated with false, so the
        // reclaim-host button is not shown.
        if (host.isMyself()) {
            if (view != null) {
                view.updateFooterView(false);
            }
            return;
        }
        // Otherwise the session provider compares the host with the current user's roster.
        // Completion passes true, so reclaiming is offered, and any error passes false.
        LiveMeetManager.getInst().getSessionProvider().IsSameUser(host, myRoster, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void data) {
                if (view != null) {
                    view.updateFooterView(true);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

                if (view != null) {
                    view.updateFooterView(false);
                }
            }
        });
    }

}
