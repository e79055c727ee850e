/*
 * Base fragment for the meet participant list that owns a subclass-built adapter and a
 * ParticipantPresenterImpl, feeding roster events into the adapter and user actions into the
 * presenter. The presenter is created and initialized in onCreate, given the view in onViewCreated
 * after the adapter exists, detached in onDestroyView and cleaned up in onDestroy. Tapping a row
 * opens its context menu, which createContextMenu fills according to the user's own role and the
 * target roster's state. onContextItemSelected then routes group 13 items by id to the presenter
 * or the meet event bus.
 */
package com.belrazo.binder.ui.meet.participant;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MxMeetBusProvider;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.VoipProvider;
import com.belrazo.meetsdk.internal.MxSessionProvider;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base participant list fragment
 */
public abstract class AbsParticipantFragment extends MXFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, SimpleBarConfigurationFactory, ParticipantView {
    /**
     * Bound in onViewCreated to the view with id android.R.id.list.
     */
    protected AbsListView mListView;
    private static final Logger logger = LoggerFactory.getLogger(AbsParticipantFragment.class);
    private AbsParticipantAdapter adapter;
    private ParticipantPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view exists; the fragment is only handed to the presenter later in
        // onViewCreated.
        presenter = new ParticipantPresenterImpl();

        presenter.initialize(null);
    }

    @Override
    public void onDestroy() {
        // Images held by the adapter's rows are recycled before the adapter is dropped.
        ImageRecycler.recycleAdapterView(adapter);
        adapter = null;
        if (null != presenter) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // A plain tap opens the same context menu a long press would.
        adapterView.showContextMenuForChild(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created before the presenter gets the view, since setListItems uses the adapter without
        // a null check.
        adapter = createListAdapter();
        mListView = (AbsListView) view.findViewById(android.R.id.list);

        mListView.setAdapter(adapter);
        // Registers this fragment's onCreateContextMenu for long presses and for the tap path
        // above.
        mListView.setOnCreateContextMenuListener(this);
        mListView.setOnItemClickListener(this);

        if (null != presenter) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onDestroyView() {
        if (null != presenter) {
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void setListItems(List<Participant> rosters) {
        // A null or empty list leaves the current rows untouched; a non-empty one is appended to,
        // not replacing, existing rows, and each entry must be a SessionRoster or the cast throws.
        if (null == rosters || rosters.isEmpty()) {
            return;
        }

        // Notification is turned off so the adds do not each refresh the list; one sort and one
        // notify follow.
        adapter.setNotifyOnChange(false);

        for (Participant roster : rosters) {
            adapter.add((SessionRoster) roster);
        }

        adapter.sort();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onUserRosterEnter(SessionRoster roster) {
        if (null == roster) {
            logger.warn("onUserRosterEnter(), roster is null");
            return;
        }

        if (null != adapter) {
            adapter.setNotifyOnChange(false);
            // Added without a duplicate check, then the whole list is re-sorted.
            adapter.add(roster);
            adapter.sort();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onUserRosterUpdated(SessionRoster roster) {
        if (null == roster) {
            logger.warn("onUserRosterUpdated(), roster is null");
            return;
        }

        if (null != adapter) {
            adapter.setNotifyOnChange(false);

            // When a row with the same SSRC exists the list is only redrawn, not re-sorted; an
            // unknown SSRC is added and sorted like an entering roster.
            SessionRoster oldRoster = adapter.getRosterBySSRC(roster.getSsrc());
            if (null == oldRoster) {
                adapter.add(roster);
                adapter.sort();
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onUserRosterLeft(SessionRoster roster) {
        if (null != adapter) {
            adapter.remove(roster);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The cast assumes list views supply AdapterContextMenuInfo with the row position.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        int position = info.position;
        SessionRoster roster = (SessionRoster) mListView.getItemAtPosition(position);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only items in group 13 are handled here; anything else, including menus built with
        // another groupID, goes to the superclass.
        if (item.getGroupId() != 13) {
            return super.onContextItemSelected(item);
        }

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        int id = item.getItemId();
        // Item ids match those added in createContextMenu: 6 invite again, 0 mute, 5 unmute, 3
        // leave audio, 4 join audio, 2 mute all, 7 make host, 1 make presenter; unknown ids fall
        // to the superclass.
        switch (id) {
            case 6:
                reInviteRoster(info);
                break;
            case 0:
                muteRoster(info);
                break;
            case 5:
                unmuteRoster(info);
                break;
            case 3:
                leaveVoip();
                break;
            case 4:
                // Join audio does not join directly; it posts a bus event asking for the voice
                // option dialog.
                MxMeetBusProvider
                        .post(new MxMeetBusProvider.ParticipantEvent(MxMeetBusProvider.ParticipantEvent.onShowVoiceOptionDialog));
                break;
            case 2:
                muteAll();
                break;
            case 7:
                makeHost(info);
                break;
            case 1:
                makePresenter(info);
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    protected void createContextMenu(ContextMenu contextMenu, SessionRoster roster, int groupID) {
        // No items are added when hasAvailableActions finds nothing the user can do on this row.
        if (roster == null || !hasAvailableActions(roster)) {
            return;
        }

        SessionRoster.InviteState responseState = roster.getInvitedState();
        // Any user, whatever the role, can re-invite an offline roster that never answered the
        // invite.
        if (!roster.isRosterOnline()
                && (responseState == SessionRoster.InviteState.NO_RESPONSE)) {
            contextMenu.add(groupID, 6, 0, R.string.Invite_again);
        }

        MxSessionProvider sessionProvider = LiveMeetManager.getInst().getSessionProvider();
        boolean isHost = sessionProvider.isHost();
        boolean isPresenter = sessionProvider.isPresenter();

        // Attendee branch: only the user's own row gets actions, with Unmute gated by a feature
        // flag and Join Audio offered only when neither in VoIP nor on a telephony line and one of
        // those features is enabled.
        if (!isHost && !isPresenter) {

            if (roster.isMyself()) {
                if (roster.isInVoipChannel()) {
                    if (roster.isVoipMuted()) {
                        if (MXUIFeatureConfig.hasUnmuteForAttendee()) {
                            contextMenu.add(groupID, 5, 0,
                                    R.string.Unmute);
                        }
                    } else {
                        contextMenu.add(groupID, 0, 0, R.string.Mute);
                    }
                    contextMenu.add(groupID, 3, 0,
                            R.string.Leave_Audio);
                } else if (!roster.isInTelephonyChannel() &&
                        (MXUIFeatureConfig.hasVOIP() || MXUIFeatureConfig.hasTelephony())) {
                    contextMenu.add(groupID, 4, 0,
                            R.string.Join_Audio);
                }
            }
        } else if (roster.isRosterOnline()) {
            if (isHost && !roster.isHost()
                    && Flaggr.getInstance().isEnabled(R.bool.enable_make_host)) {
                contextMenu.add(groupID, 7, 0, R.string.make_host);
            }

            if (!roster.isPresenter()) {
                contextMenu.add(groupID, 1, 0,
                        R.string.Make_Presenter);
            }

            // Mute All depends only on the user's own VoIP state, so it appears on every online
            // row.
            SessionRoster me = LiveMeetManager.getInst().getMyRoster();
            if (me != null && me.isInVoipChannel()) {
                contextMenu.add(groupID, 2, 0, R.string.Mute_All);
            }

            if (roster.isInVoipChannel() && !roster.isVoipMuted()) {
                contextMenu.add(groupID, 0, 0, R.string.Mute);
            }

            if (roster.isMyself()) {
                if (roster.isInVoipChannel()) {
                    if (roster.isVoipMuted()) {
                        contextMenu.add(groupID, 5, 0,
                                R.string.Unmute);
                    }
                    contextMenu.add(groupID, 3, 0,
                            R.string.Leave_Audio);
                } else if ((MXUIFeatureConfig.hasVOIP() || MXUIFeatureConfig.hasTelephony()) &&
                        !roster.isInTelephonyChannel()) {
                    contextMenu.add(groupID, 4, 0,
                            R.string.Join_Audio);
                }
            } else if (((isHost && MXUIFeatureConfig.hasUnMuteAttendeeForHost())
                    || (isPresenter && MXUIFeatureConfig.hasUnMuteAttendeeForPresenter()))
                    && roster.isVoipMuted()) {
                contextMenu.add(groupID, 5, 0,
                        R.string.Unmute);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // btn_left_text closes the adaptive UI, btn_right_image starts an invite, btn_mute_all and
        // btn_reclaim_host go to the presenter.
        if (id == R.id.btn_left_text) {
            closeAdaptiveUI();
        } else if (R.id.btn_right_image == id) {
            inviteButtonPressed();
        } else if (R.id.btn_mute_all == id) {
            muteAll();
        } else if (R.id.btn_reclaim_host == id) {
            reclaimHost();
        }
    }

    protected void inviteButtonPressed() {
        String meetUrl = LiveMeetManager.getInst().getMeetUrl();
        String meetId = LiveMeetManager.getInst().getMeetId();
        // A registered invite callback takes precedence and receives the meet id and URL;
        // otherwise the built-in invite screen opens through the adaptive UI.
        if (MXUICustomizer.getMeetInviteCallback() != null) {
            MXUICustomizer.getMeetInviteCallback().onInviteToMeet(
                    meetId, meetUrl, null);
        } else {
            Bundle args = new Bundle();
            args.putInt("invite_type", 5);
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.INVITE_ACTIVITY), args);
        }
    }

    private void closeAdaptiveUI() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    private void muteAll() {
        if (null != presenter) {
            presenter.muteAll();
        }
    }

    private void reclaimHost() {
        if (null != presenter) {
            presenter.reclaimHost();
        }
    }

    private void muteRoster(AdapterView.AdapterContextMenuInfo info) {
        SessionRoster roster = (SessionRoster) mListView.getItemAtPosition(info.position);
        if (null != presenter) {
            presenter.mute(roster);
        }
    }

    private void unmuteRoster(AdapterView.AdapterContextMenuInfo info) {
        SessionRoster roster = (SessionRoster) mListView.getItemAtPosition(info.position);
        SessionRoster myRoster = LiveMeetManager.getInst().getMyRoster();
        if (null != presenter) {
            // The user's own row always goes to unmuteMyself; other rows repeat the role and
            // feature check used when building the menu, and myRoster must be non-null here.
            if (roster.isMyself()) {
                presenter.unmuteMyself();
            } else if ((myRoster.isHost() && MXUIFeatureConfig.hasUnMuteAttendeeForHost())
                    || (myRoster.isPresenter()
                    && MXUIFeatureConfig.hasUnMuteAttendeeForPresenter())) {
                presenter.unmute(roster);
            }
        }
    }

    private void makeHost(AdapterView.AdapterContextMenuInfo info) {
        SessionRoster roster = (SessionRoster) mListView.getItemAtPosition(info.position);
        if (null != roster) {
            // Unlike the other actions this checks the roster rather than the presenter before
            // calling it.
            presenter.setHostTo(roster);
        }
    }

    private void makePresenter(AdapterView.AdapterContextMenuInfo info) {
        SessionRoster roster = (SessionRoster) mListView.getItemAtPosition(info.position);
        if (null != presenter) {
            presenter.setPresenterTo(roster);
        }
    }

    private void reInviteRoster(AdapterView.AdapterContextMenuInfo info) {
        SessionRoster roster = (SessionRoster) mListView.getItemAtPosition(info.position);
        if (null != presenter) {
            presenter.reInvite(roster);
        }
    }

    private void leaveVoip() {
        if (null != presenter) {
            presenter.leaveVoip();
        }
    }

    /**
     * Works out which menu actions could apply and returns true if any could. An offline target
     * clears every flag except own mute or unmute and enables only re-invite when the invite got
     * no response. Example: an attendee viewing another online attendee sets no flag, so the row
     * gets no menu.
     */
    private boolean hasAvailableActions(SessionRoster roster) {
        SessionRoster myRoster = LiveMeetManager.getInst().getMyRoster();
        if (roster == null || myRoster == null) {
            return false;
        }

        boolean canBeAssignHost = false;
        boolean canBeAssignPresenter = false;
        boolean canBeMuteUnmuteSelf = false;
        boolean canBeMuteOther = false;
        boolean canBeMuteAll = false;
        boolean canLeaveAudio = false;
        boolean canJoinAudio = false;
        boolean canReinvite = false;

        boolean isSelfHost = myRoster.isHost();
        boolean isSelfPresenter = myRoster.isPresenter();
        boolean isTargetRosterMyself = roster.isMyself();

        if (myRoster != null && myRoster.isInVoipChannel() && isTargetRosterMyself) {
            canBeMuteUnmuteSelf = true;
        }

        // Role-based actions are open only to hosts and presenters, and making someone host only
        // to hosts.
        if (isSelfHost || isSelfPresenter) {
            if (isSelfHost && !roster.isHost()) {
                canBeAssignHost = true;
            }

            if (!roster.isPresenter()) {
                canBeAssignPresenter = true;
            }

            // if the roster has joined audio and is not muted, and host/presenter self is in the
            // voip channel, muting others is enabled
            if (roster.isInVoipChannel() && !roster.isVoipMuted() && !isTargetRosterMyself
                    && (myRoster != null && myRoster.isInVoipChannel())) {
                canBeMuteOther = true;
            }

            if (myRoster != null && myRoster.isInVoipChannel()) {
                canBeMuteAll = true;
            }
        }

        if (isTargetRosterMyself && myRoster != null && myRoster.isInVoipChannel()) {
            canLeaveAudio = true;
        }

        if (isTargetRosterMyself && myRoster != null && !myRoster.isInVoipChannel()) {
            canJoinAudio = true;
        }

        if (roster != null && !roster.isRosterOnline()) {
            canBeAssignHost = false;
            canBeAssignPresenter = false;
            canBeMuteAll = false;
            canLeaveAudio = false;
            canJoinAudio = false;
            canBeMuteOther = false;

            if (roster.getInvitedState() == SessionRoster.InviteState.NO_RESPONSE) {
                canReinvite = true;
            } else {
                canReinvite = false;
            }
        }

        return (canBeAssignHost || canBeAssignPresenter || canBeMuteOther
                || canBeMuteUnmuteSelf || canBeMuteAll || canLeaveAudio || canJoinAudio
                || canReinvite);
    }


    /**
     * True for a host or presenter on either VoIP or telephony, which is broader than the menu's
     * Mute All, which requires VoIP.
     */
    protected boolean canMuteAll() {
        SessionRoster myRoster = LiveMeetManager.getInst().getMyRoster();
        if (myRoster == null) {
            return false;
        }

        boolean isHostOrPresenter = myRoster.isHost() || myRoster.isPresenter();
        return isHostOrPresenter && (myRoster.isInVoipChannel()
                || myRoster.isInTelephonyChannel());
    }

    protected abstract AbsParticipantAdapter createListAdapter();

    @Override
    public void updateFooterView(boolean isButtonEnabled) {

    }

    @Override
    public void notifyAudioQualityUpdated(List<VoipProvider.VoipQoSData> qos) {
        // The QoS data itself is not read here; the rows are only redrawn.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void showAlert(int resId) {
        MXAlertDialog.showAlert(getContext(), getString(resId), null);
    }

    @Override
    public void showInviteSuccess() {
        UIDevice.showShortToast(getContext(), R.string.Invitation_has_been_sent);
    }

    /**
     * Both overloads forward to the presenter and do nothing once it is cleaned up.
     */
    protected void isSameUserWithHost(final SessionRoster roster) {
        if (presenter != null) {
            presenter.sameUserWithHost(roster);
        }
    }

    protected void isSameUserWithHost() {
        if (null !=  presenter) {
            presenter.sameUserWithHost();
        }
    }

    @Override
    public void onPresenterChanged() {
        // Roles feed the sort order, so a presenter change re-sorts the whole list before one
        // refresh.
        if (adapter != null) {
            adapter.setNotifyOnChange(false);
            adapter.sort();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        // The invite button is hidden when invitations are off, or when the user is an attendee
        // and attendee invites are off; the session provider is read each time the bar is
        // configured.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Participants);
                actionbar.showLeftButtonAsNormal(R.string.Cancel);
                actionbar.showRightButtonAsImage(R.drawable.add_contact_button);

                if (!MXUIFeatureConfig.hasInviteParticipant()) {
                    actionbar.hideRightButton();
                }

                MxSessionProvider sessionProvider = LiveMeetManager.getInst().getSessionProvider();
                boolean isAttendee = sessionProvider.isAttendee();
                if (!MXUIFeatureConfig.hasInviteForAttendee() && isAttendee) {
                    actionbar.hideRightButton();
                }
            }
        };
    }

}
