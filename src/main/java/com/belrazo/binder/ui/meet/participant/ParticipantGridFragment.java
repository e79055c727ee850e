package com.belrazo.binder.ui.meet.participant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belrazo.binder.R;

/**
 * Grid-style participant panel of the meet screen: one tile per roster plus the invite tile.
 */
public class ParticipantGridFragment extends AbsParticipantFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The grid layout stands in for the roster list, with the same adapter callbacks.
        mRootView = inflater.inflate(R.layout.fragment_participant_grid, container, false);
        return mRootView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // the invite tile invites as the roster's invite button does
        if (adapterView.getItemAtPosition(i) == ParticipantsGridAdapter.INVITE_BUTTON) {
            inviteButtonPressed();
        } else {
            // Every other tile is a participant and is handled as in the roster list.
            super.onItemClick(adapterView, view, i, l);
        }
    }

    @Override
    protected AbsParticipantAdapter createListAdapter() {
        // onItemClick compares items with ==, so this adapter must return the INVITE_BUTTON
        // instance itself for the invite tile.
        return new ParticipantsGridAdapter(getContext());
    }
}
