/*
 * Binds meeting roster entries into list rows. newView inflates a row, caches its child views in a
 * ParticipantHolder and stores that holder as the view's tag, and bindView reads the tag back to
 * fill the row for one SessionRoster. bindView checks cases in a fixed order: team entries, then
 * pending or unanswered invites, then the host/self role text, then the audio state, then a
 * network warning that uses LiveMeetManager's quality for each participant. Every path through
 * bindView sets the visibility of the subtitle, indicator and network indicator, so nothing a
 * holder's views showed before carries over.
 */
package com.belrazo.binder.ui.meet.participant;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.meetsdk.VoipProvider;

public class ParticipantsListAdapter extends AbsParticipantAdapter {

    /**
     * Holds the row's child views so bindView can reach them through the view tag without calling
     * findViewById on each bind.
     */
    private static class ParticipantHolder {
        public MXAvatarImageView avatar;
        public TextView title;
        public TextView subtitle;
        public ImageView indicator;
        public ImageView networkIndicator;
    }

    public ParticipantsListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        SessionRoster roster = super.getItem(position);
        // The tag is set in newView, so this cast relies on the view having been created there.
        ParticipantHolder holder = (ParticipantHolder) view.getTag();

        // Team rows hide subtitle and both indicators, reset title color and presence, and return
        // early.
        if (roster.isTeamRoster()) {
            UserTeam team = roster.getTeam();
            if (team != null) {
                String teamName = team.getName();
                if (TextUtils.isEmpty(teamName)) {
                    holder.title.setText(R.string.Unknown);
                } else {
                    holder.title.setText(teamName);
                }
            } else {
                holder.title.setText(R.string.Unknown);
            }
            // Team rows use the fixed team drawable and no picture path, so no initials are
            // involved.
            holder.avatar.setAvatarPictureResource(R.drawable.contacts_cell_team);
            holder.title.setTextColor(Color.BLACK);
            holder.avatar.showPresence(false);

            holder.subtitle.setVisibility(View.GONE);
            holder.indicator.setVisibility(View.GONE);
            holder.networkIndicator.setVisibility(View.GONE);
            return;
        }

        String path = roster.getAvatar2x();
        holder.avatar.setAvatarPicture(path, ContactInfo.getInitials(roster));

        String name = roster.getName();
        // TextUtils.isEmpty treats null and "" alike, so both fall back to the Unknown string, the
        // same rule as for team names.
        if (TextUtils.isEmpty(name)) {
            holder.title.setText(R.string.Unknown);
        } else {
            holder.title.setText(name);
        }

        // Presenters get the organization's meet color on the title and subtitle and the avatar's
        // presence mark. newView set that mark up as the presenter indicator, tinted with the meet
        // color filter. Everyone else is reset to black with no mark.
        if (roster.isPresenter()) {
            holder.title.setTextColor(OrgBranding.getInstance().getMeetColor());
            holder.subtitle.setTextColor(OrgBranding.getInstance().getMeetColor());
            holder.avatar.showPresence(true);
        } else {
            holder.title.setTextColor(Color.BLACK);
            holder.subtitle.setTextColor(Color.BLACK);
            holder.avatar.showPresence(false);
        }

        SessionRoster.InviteState responseState = roster.getInvitedState();
        // A pending or unanswered invite replaces the role subtitle and hides the audio icon and
        // the network indicator.
        if (responseState == SessionRoster.InviteState.WAIT_FOR_RESPONSE
                || responseState == SessionRoster.InviteState.NO_RESPONSE) {
            holder.networkIndicator.setVisibility(View.GONE);
        }
        // Returning here skips the role subtitle and the audio section, so an invited participant
        // who has not joined never shows audio status, whatever their channel flags say.
        if (responseState == SessionRoster.InviteState.WAIT_FOR_RESPONSE) {
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.subtitle.setText(R.string.Waiting_to_join);
            holder.indicator.setVisibility(View.GONE);
            return;
        } else if (responseState == SessionRoster.InviteState.NO_RESPONSE) {
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.subtitle.setText(R.string.No_Response);
            holder.indicator.setVisibility(View.GONE);
            return;
        }

        // A host who is also the local user gets both labels, e.g. "(Host, Me)". A host alone gets
        // "(Host)" and the local user alone gets "(Me)". For anyone else the subtitle is hidden.
        if (roster.isHost() && roster.isMyself()) {
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.subtitle.setText(String.format("(%s, %s)", ApplicationDelegate.getString(R.string.Host), ApplicationDelegate.getString
                    (R.string.Me)));
        } else if (roster.isHost()) {
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.subtitle.setText(String.format("(%s)", ApplicationDelegate.getString(R.string.Host)));
        } else if (roster.isMyself()) {
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.subtitle.setText(String.format("(%s)", ApplicationDelegate.getString(R.string.Me)));
        } else {
            holder.subtitle.setVisibility(View.GONE);
        }

        // The audio icon is visible for every row that reaches this point; only its image changes
        // below.
        holder.indicator.setVisibility(View.VISIBLE);

        // Show the audio status of participant
        boolean bAudioJoined = false;
        // VoIP is checked before telephony, so a roster in both channels shows the VoIP muted/on
        // icon and never the phone icon.
        if (roster.isInVoipChannel()) {
            bAudioJoined = true;
            if (roster.isVoipMuted()) {
                // Audio is muted
                holder.indicator.setImageResource(R.drawable.participant_audio_muted);
            } else {
                holder.indicator.setImageResource(R.drawable.participant_audio_on);
            }
        } else if (roster.isInTelephonyChannel()) {
            bAudioJoined = true;
            holder.indicator.setImageResource(R.drawable.participant_phone_on);
        } else {
            holder.indicator.setImageResource(R.drawable.participant_audio_off);
        }

        // Show the network indicator if audio is joined and the quality is bad.
        boolean bShowNetworkIndicator = false;
        // Quality is looked up only when audio is joined, so a participant without audio never
        // shows the network warning, whatever their quality.
        if (bAudioJoined) {
            VoipProvider.VoipQuality voip_quality = LiveMeetManager.getInst().
                    getQualityByParticipantId(roster.getParticipantId());
            // Only the Bad level shows the warning. Any other level, or a null result, leaves it
            // hidden.
            if (VoipProvider.VoipQuality.Bad == voip_quality)
                bShowNetworkIndicator = true;
        }
        // set the visibility
        holder.networkIndicator.setVisibility(bShowNetworkIndicator ? View.VISIBLE : View.GONE);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int res) {
        ParticipantHolder holder = new ParticipantHolder();

        LayoutInflater inflater = LayoutInflater.from(context);
        // With a null root, layout parameters declared on the row's root element are not applied,
        // and the view is returned unattached.
        View view = inflater.inflate(R.layout.row_participant_list, null);

        holder.avatar = view.findViewById(R.id.iv_avatar);
        // The presenter indicator's image and tint are set once per row here; bindView only
        // switches it on or off with showPresence.
        holder.avatar.setIndicatorImageResource(R.drawable.liveshare_presenter_indicator);
        holder.avatar.setIndicatorColorFilter(OrgBranding.getInstance().getMeetColorFilter());

        holder.indicator = view.findViewById(R.id.iv_indicator);
        holder.title = view.findViewById(R.id.tv_title);
        holder.subtitle = view.findViewById(R.id.tv_subtitle);
        holder.networkIndicator = view.findViewById(R.id.iv_network_indicator);
        view.setTag(holder);
        // Registers the new row with ImageRecycler under this adapter.
        ImageRecycler.addAdapterView(this, view);

        return view;
    }
}
