/*
 * Shows meeting participants as a list with a footer holding mute-all and reclaim-host buttons.
 * onCreateView inflates the root into mRootView. onViewCreated then sets this fragment as click
 * listener for both buttons, runs the inherited isSameUserWithHost, and attaches context-menu and
 * item-click listeners to the inherited list view. Host roster updates rerun that check, and
 * updateFooterView decides which footer parts are visible.
 */
package com.belrazo.binder.ui.meet.participant;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.SessionRoster;

public class ParticipantListFragment extends AbsParticipantFragment {
    private View footerView;
    private Button muteAllButton;
    private Button reclaimHostButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_participant_list, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        muteAllButton = (Button) view.findViewById(R.id.btn_mute_all);
        muteAllButton.setOnClickListener(this);

        reclaimHostButton = (Button) view.findViewById(R.id.btn_reclaim_host);
        reclaimHostButton.setOnClickListener(this);
        footerView = view.findViewById(R.id.footer);
        isSameUserWithHost();
        closeAdaptiveUI();
    }

    @Override
    protected AbsParticipantAdapter createListAdapter() {
        return new ParticipantsListAdapter(getContext());
    }

    @Override
    public void onUserRosterUpdated(SessionRoster roster) {
        super.onUserRosterUpdated(roster);
        // Only an update to the host's roster reruns the check; updates for other participants get
        // only the base handling.
        if (roster != null && roster.isHost()) {
            isSameUserWithHost(roster);
        }
    }

    @Override
    public void updateFooterView(boolean isHost) {
        if (footerView != null) {

            // The footer is hidden only when mute-all is not allowed and the flag is false.
            // Otherwise each button is made INVISIBLE rather than GONE, so it keeps its space; for
            // example, canMuteAll false with isHost true shows the footer with only the reclaim
            // button visible.
            boolean show = canMuteAll();
            if (!show && !isHost) {
                footerView.setVisibility(View.GONE);
            } else {
                footerView.setVisibility(View.VISIBLE);
                muteAllButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
                reclaimHostButton.setVisibility(isHost ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    private void closeAdaptiveUI() {
        final ListView lstView = (ListView) mListView;
        lstView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                if (lstView != null) {
                    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                    int position = info.position;
                    SessionRoster sessionRoster = (SessionRoster) lstView.getItemAtPosition(position);
                    // Null items and the invite tile sentinel, compared by identity, get no
                    // context menu; 13 is passed through to createContextMenu as given.
                    if (sessionRoster != null && sessionRoster != ParticipantsGridAdapter.INVITE_BUTTON) {
                        createContextMenu(menu, sessionRoster, 13);
                    }
                }
            }
        });
        lstView.setOnItemClickListener(this);
    }
}
