/*
 * Backs the participant grid. It holds SessionRoster items plus an optional invite tile, sorts
 * them so the tile comes last, and renders two row types. The invite tile is the INVITE_BUTTON
 * sentinel, identified everywhere by reference equality. getItemViewType maps it to type 0 and
 * every real roster to type 1, and newView and bindView branch on that type to inflate and fill
 * the matching layout. Row heights come from fixed cell sizes scaled by screen density.
 */
package com.belrazo.binder.ui.meet.participant;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.meetsdk.VoipProvider;
import com.belrazo.meetsdk.internal.MxSessionProvider;

import java.util.Comparator;

public class ParticipantsGridAdapter extends AbsParticipantAdapter {

    /**
     * Orders the invite tile after every roster and leaves all other pairs to the base roster
     * ordering.
     */
    final private static Comparator<SessionRoster> rosterComparator = new Comparator() {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareRosters((SessionRoster) lhs, (SessionRoster) rhs);
        }

        public int compareRosters(SessionRoster lhs, SessionRoster rhs) {
            // Tile on the left and roster on the right: returns 1, so the tile goes after.
            if (lhs == ParticipantsGridAdapter.INVITE_BUTTON && rhs != ParticipantsGridAdapter.INVITE_BUTTON) {
                return 1;
            }
            // Reached when both are the tile or neither is; for two rosters rhs != INVITE_BUTTON
            // holds, so the base comparison decides.
            if (lhs == ParticipantsGridAdapter.INVITE_BUTTON || rhs != ParticipantsGridAdapter.INVITE_BUTTON) {
                return AbsParticipantAdapter.compareRosters(lhs, rhs);
            }
            // Only the left is a roster and the right is the tile, so the roster goes first.
            return -1;
        }
    };
    /**
     * Sentinel placeholder for the invite tile, built with null arguments and overriding getSsrc
     * to return -1; it is matched by identity with ==.
     */
    public final static SessionRoster INVITE_BUTTON = new SessionRoster(null, null, null) {
        @Override
        public long getSsrc() {
            return -1;
        }
    };

    /**
     * Adds the invite tile when the user is host and hosts may invite, or is not host and
     * attendees may invite. Because && binds tighter than ||, the condition reads
     * (invite-participant && host) || (invite-for-attendee && !host). The session provider must
     * exist, since it is dereferenced without a check.
     */
    public ParticipantsGridAdapter(Context context) {

        super(context);
        MxSessionProvider provider = LiveMeetManager.getInst().getSessionProvider();
        boolean isHost = provider.isHost();
        if (MXUIFeatureConfig.hasInviteParticipant() && isHost ||
                MXUIFeatureConfig.hasInviteForAttendee() && !isHost) {
            super.add(INVITE_BUTTON);
        }
    }

    @Override
    public void sort() {
        sort(rosterComparator);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        SessionRoster item = super.getItem(position);
        final ViewHolder holder = (ViewHolder) view.getTag();
        int type = getItemViewType(position);
        if (type == 0) {
            holder.avatarView.setColorFilter(OrgBranding.getInstance()
                    .getBrandingForegroundColorFilter());
            MXImageLoader.loadResource(holder.avatarView, R.drawable.liveshare_invite_attendee);
            holder.subtitleView.setText(R.string.Invite_Attendees);
            view.setBackgroundResource(R.drawable.bg_invite_panel);
        } else {
            // Clears the branding filter so roster avatars show their own colors.
            view.setBackgroundResource(R.drawable.bg_attendee_panel);
            holder.avatarView.setColorFilter(null);
            String usernameText;
            holder.bottomBarView.setBackgroundColor(ApplicationDelegate.getColor(R.color.translucent_black));
            holder.usernameView.setTextColor(ApplicationDelegate.getColor(R.color.mxCommon8));
            // Set name
            usernameText = "";
            // Team rosters show the team name, or nothing when the team is missing; person rosters
            // show their own name.
            if (item.isTeamRoster()) {
                UserTeam team = item.getTeam();
                if (team != null) {
                    usernameText = team.getName();
                }
            } else {
                usernameText = item.getName();
            }

            // An empty or null name falls back to the Unknown string.
            if (TextUtils.isEmpty(usernameText)) {
                holder.usernameView.setText(R.string.Unknown);
            } else {
                // Host and myself together take precedence; for example, the current host gets the
                // subtitle "(Host, Me)", built from the Host and Me strings. A plain attendee has
                // the subtitle removed.
                if (item.isHost() && item.isMyself()) {
                    holder.usernameView.setText(usernameText);
                    holder.subtitleView.setText(String.format("(%s, %s)", ApplicationDelegate.getString(R.string.Host), ApplicationDelegate.getString(R.string.Me)));
                    holder.subtitleView.setVisibility(View.VISIBLE);
                } else if (item.isHost()) {
                    holder.usernameView.setText(usernameText);
                    holder.subtitleView.setText(String.format("(%s)", ApplicationDelegate.getString(R.string.Host)));
                    holder.subtitleView.setVisibility(View.VISIBLE);
                } else if (item.isMyself()) {
                    holder.usernameView.setText(usernameText);
                    holder.subtitleView.setText(String.format("(%s)", ApplicationDelegate.getString(R.string.Me)));
                    holder.subtitleView.setVisibility(View.VISIBLE);
                } else {
                    holder.usernameView.setText(usernameText);
                    holder.subtitleView.setVisibility(View.GONE);
                }
            }

            //Set avatar & state
            if (item.isTeamRoster()) {
                // Team rosters get a fixed avatar and hide the subtitle and all state indicators,
                // overriding the subtitle set above.
                MXImageLoader.loadResource(holder.avatarView, R.drawable.meet_team_avatar);
                holder.subtitleView.setVisibility(View.GONE);
                holder.audioStateView.setVisibility(View.GONE);
                holder.presenterIndicatorView.setVisibility(View.GONE);
                holder.responseStateView.setVisibility(View.GONE);
                holder.networkIndicatorView.setVisibility(View.GONE);
            } else {
                boolean bAudioJoined = false;
                SessionRoster.InviteState invitedState = item.getInvitedState();
                // Invited users who have not joined show the absent avatar, an invisible audio
                // icon and a waiting or no-response label; bAudioJoined stays false for them.
                if (invitedState == SessionRoster.InviteState.WAIT_FOR_RESPONSE) {
                    MXImageLoader.loadResource(holder.avatarView, R.drawable.liveshare_participant_absented);
                    holder.audioStateView.setVisibility(View.INVISIBLE);
                    holder.responseStateView.setVisibility(View.VISIBLE);
                    holder.responseStateView.setText(R.string.Waiting_to_join);
                } else if (invitedState == SessionRoster.InviteState.NO_RESPONSE) {
                    MXImageLoader.loadResource(holder.avatarView, R.drawable.liveshare_participant_absented);
                    holder.audioStateView.setVisibility(View.INVISIBLE);
                    holder.responseStateView.setVisibility(View.VISIBLE);
                    holder.responseStateView.setText(R.string.No_Response);
                } else {
                    String avatar = item.getAvatar4x();
                    MXImageLoader.loadRosterAvatar(holder.avatarView, avatar);
                    holder.audioStateView.setVisibility(View.VISIBLE);
                    // Telephony is checked before VoIP, so a roster in both channels shows the
                    // phone icon. VoIP rosters show muted or unmuted, and everyone else gets the
                    // no-audio icon.
                    if (item.isInTelephonyChannel()) {
                        bAudioJoined = true;
                        holder.audioStateView.setImageResource(R.drawable.phone_state_on);
                    } else if (item.isInVoipChannel()) {
                        bAudioJoined = true;
                        if (item.isVoipMuted()) {
                            holder.audioStateView.setImageResource(R.drawable.audio_state_muted);
                        } else {
                            holder.audioStateView.setImageResource(R.drawable.audio_state_unmuted);
                        }
                    } else {
                        bAudioJoined = false;
                        holder.audioStateView.setImageResource(R.drawable.audio_state_none);
                    }
                    holder.responseStateView.setVisibility(View.GONE);
                }

                //Set Presenter indicator
                boolean bShowIndicator = item.isPresenter();
                holder.presenterIndicatorView.setVisibility(bShowIndicator ? View.VISIBLE : View.INVISIBLE);
                // Resource 0 clears the image when the roster is not the presenter.
                holder.presenterIndicatorView.setImageResource(bShowIndicator ? R.drawable.meet_presenter_indicator : 0);
                //network quality indicator
                boolean hideNetworkIndicator = true;
                VoipProvider.VoipQuality quality = LiveMeetManager.getInst().getQualityByParticipantId(item.getParticipantId());
                // The bad-network icon shows only for rosters in an audio channel whose quality,
                // looked up by participant id, is Bad.
                if (bAudioJoined && quality == VoipProvider.VoipQuality.Bad) {
                    hideNetworkIndicator = false;
                }
                holder.networkIndicatorView.setVisibility(hideNetworkIndicator ? View.GONE : View.VISIBLE);
            }
        }
    }


    @Override
    protected View newView(Context context, int position, ViewGroup parent, int layout) {
        View view;
        ViewHolder holder = new ViewHolder();
        int type = getItemViewType(position);
        // The invite layout fills only the avatar and subtitle fields. The other holder fields
        // stay null, which is why bindView's type-0 branch touches nothing else.
        if (type == 0) {
            view = LayoutInflater.from(context).inflate(R.layout.row_participant_invite,
                    null);
            holder.avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
            holder.subtitleView = (TextView) view.findViewById(R.id.tv_subtitle);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.row_participant_grid,
                    null);
            holder.bottomBarView = view.findViewById(R.id.bottom_bar);
            holder.avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
            holder.audioStateView = (ImageView) view.findViewById(R.id.iv_audio_state);
            holder.usernameView = (TextView) view.findViewById(R.id.tv_username);
            holder.subtitleView = (TextView) view.findViewById(R.id.tv_subtitle);
            holder.presenterIndicatorView = (ImageView) view.findViewById(R.id.iv_indicator);
            holder.networkIndicatorView = view.findViewById(R.id.iv_network_indicator);
            holder.responseStateView = (TextView) view.findViewById(R.id.tv_response_state);
        }
        view.setTag(holder);
        ImageRecycler.addAdapterView(this, view);
        // Rows are inflated without a parent, so their layout params are replaced here with full
        // width and a density-scaled height.
        initLayoutParams(context, view);
        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns: 0 for the tile and 1 for rosters.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        SessionRoster item = super.getItem(position);
        if (item == INVITE_BUTTON)
            return 0;
        return 1;
    }

    private void initLayoutParams(Context context, View view) {
        int height;
        float density = UIDevice.getDensity(context);
        // Only the second entry of the cell-size array is used, as the height, multiplied by
        // density and truncated to an int; for example, an entry of 100 at density 1.5 gives 150
        // pixels.
        if (AndroidUtils.isTablet(context)) {
            height = (int) (AppDefs.MEET_GRID_VIEW_CELL_SIZE_TABLET[1] * density);
        } else {
            height = (int) (AppDefs.MEET_GRID_VIEW_CELL_SIZE_PHONE[1] * density);
        }
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
    }

    /**
     * Caches a row's child views in its tag; rows of the invite type fill only avatarView and
     * subtitleView.
     */
    private static class ViewHolder {
        public View bottomBarView;
        public ImageView avatarView;
        public ImageView audioStateView;
        public ImageView presenterIndicatorView;
        public TextView usernameView;
        public TextView subtitleView;
        public View networkIndicatorView;
        public TextView responseStateView;
    }
}
