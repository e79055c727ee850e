/*
 * Adapts a list of invitees to rows that show an avatar, a display name and a warning icon.
 * newView inflates a row and stores a ViewHolder as its tag, and bindView reads that holder back
 * to fill the row for the item at a position, so each inflated row looks up its child views only
 * once. The constructor clears the error flag of every invitee it is given, so the list starts
 * with no warnings shown. A null list gives an empty adapter.
 */
package com.belrazo.binder.ui.timeline.create;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.Invitee;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.util.List;

public class MembersOfReviewAdapter extends EnhancedArrayAdapter<Invitee> {

    public MembersOfReviewAdapter(Context context, List<Invitee> members) {
        super(context);
        if (members != null) {
            super.addAll(members);
            for(Invitee invitee:members){
                invitee.setErrorIndication(false);
            }
        }
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        Invitee member = super.getItem(position);
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.bind(member);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int resource) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_invited_member_v2, parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        itemView.setTag(holder);
        return itemView;
    }

    public static class ViewHolder {
        private final MXAvatarImageView avatarView;
        private final TextView nameView;
        private final ImageView warningView;

        public ViewHolder(View itemView) {
            avatarView = (MXAvatarImageView) itemView.findViewById(R.id.iv_member_avatar);
            // Presence is turned off once per inflated row, because bind never changes it.
            avatarView.showPresence(false);
            nameView = (TextView) itemView.findViewById(R.id.tv_member_name);
            warningView = (ImageView) itemView.findViewById(R.id.iv_warning);
        }

        public void bind(Invitee user){
            String avatar_path = user.getAvatarPath();
            // Local and CONTACT_TYPE_BELRAZO contacts use the avatar path with initials. The
            // latter and team contacts also get a border of width 1 in ARGB 0xFFDDDDDD. Teams show
            // a fixed team drawable, and any other type gets setAvatarPicture(null, null).
            if (user.getContactType() == ContactInfo.CONTACT_TYPE_LOCAL) {
                avatarView.setAvatarPicture(avatar_path, user.getInitials());
            }else if(user.getContactType() == ContactInfo.CONTACT_TYPE_BELRAZO){
                avatarView.setAvatarPicture(avatar_path, user.getInitials());
                avatarView.setBorder(1, 0xFFDDDDDD);
            }else if(user.getContactType() == ContactInfo.CONTACT_TYPE_TEAM){
                avatarView.setAvatarPictureResource(R.drawable.contacts_cell_team);
                avatarView.setBorder(1, 0xFFDDDDDD);
            }else {
                avatarView.setAvatarPicture(null, null);
            }
            nameView.setText(user.getDisplayName());
            // With no error the icon is GONE rather than INVISIBLE, so it takes no room in the
            // row.
            warningView.setVisibility(user.hasErrorIndication()?View.VISIBLE:View.GONE);
        }
    }
}
