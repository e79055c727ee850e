/*
 * Base list adapter for meet session rosters that leaves row views to subclasses and adds a fixed
 * ordering plus lookups. sort applies compareRosters through one shared comparator.
 * getRosterBySSRC and getRosterByParticipantId scan the items in order and return the first match
 * or null, and exist checks membership through the adapter's position lookup.
 */
package com.belrazo.binder.ui.meet.participant;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;

import java.util.Comparator;

/**
 * Meet participant adapter
 */
public abstract class AbsParticipantAdapter extends EnhancedArrayAdapter<SessionRoster> {

    /**
     * Static, so every adapter instance shares one comparator object that only forwards to
     * compareRosters.
     */
    private static Comparator<SessionRoster> rosterComparator = new Comparator<SessionRoster>() {
        @Override
        public int compare(SessionRoster lhs, SessionRoster rhs) {
            return compareRosters(lhs, rhs);
        }
    };

    public AbsParticipantAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View view, Context context, int position) {

    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int listType) {
        return null;
    }

    public void sort() {
        super.sort(rosterComparator);
    }

    /**
     * Orders myself first, then host, then presenter, then by name.
     */
    static int compareRosters(SessionRoster lhs, SessionRoster rhs) {
        // Each tier returns as soon as exactly one side has the flag, so a later tier only matters
        // when both sides tie. Example: a host against a presenter, neither being myself, returns
        // -1 at the host tier. Names use case-sensitive String.compareTo, so "Zoe" sorts before
        // "adam", and a null name on either side makes the pair compare equal.
        if (lhs.isMyself() && !rhs.isMyself()) {
            return -1;
        } else if (!lhs.isMyself() && rhs.isMyself()) {
            return 1;
        } else if (lhs.isHost() && !rhs.isHost()) {
            return -1;
        } else if (!lhs.isHost() && rhs.isHost()) {
            return 1;
        } else if (lhs.isPresenter() && !rhs.isPresenter()) {
            return -1;
        } else if (!lhs.isPresenter() && rhs.isPresenter()) {
            return 1;
        } else {
            String name0 = lhs.getName();
            String name1 = rhs.getName();

            if (name0 != null && name1 != null) {
                return name0.compareTo(name1);
            } else {
                return 0;
            }
        }
    }

    /**
     * Linear scan over the current items that skips null entries and returns the first roster with
     * an equal SSRC, or null when none matches.
     */
    public SessionRoster getRosterBySSRC(long ssrc) {
        int rosterCnt = super.getCount();

        for (int i = 0; i < rosterCnt; i++) {
            SessionRoster roster = super.getItem(i);
            if (roster != null) {
                long rosterSsrc = roster.getSsrc();
                if (ssrc == rosterSsrc) {
                    return roster;
                }
            }
        }

        return null;
    }

    public SessionRoster getRosterByParticipantId(String pid) {
        int rosterCnt = super.getCount();

        for (int i = 0; i < rosterCnt; i++) {
            SessionRoster roster = super.getItem(i);
            if (roster != null) {
                String rosterPid = roster.getParticipantId();
                // pid must not be null or this throws; a roster with a null participant id simply
                // never matches.
                if (pid.equals(rosterPid)) {
                    return roster;
                }
            }
        }

        return null;
    }

    public boolean exist(SessionRoster roster) {
        // -1 from getPosition means the roster is not in the adapter.
        int position = super.getPosition(roster);
        return position != -1;
    }
}
