/*
 * Adapts chat messages to list rows using two layouts. Type 0 is for messages whose sender reports
 * isMyself, and type 1 for everything else. newView inflates the layout for the row's type and
 * stores a ChatViewHolder in the row's tag. bindView reads that holder back and fills in the
 * message text and avatar, plus the sender's name for type 1 rows only.
 */
package com.belrazo.binder.ui.meet.chat;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.MxChatMessage;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.meetsdk.Participant;

public class LiveChatAdapter extends EnhancedArrayAdapter<MxChatMessage> {

    public LiveChatAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemViewType(int position) {
        //default
        int type = 1;
        MxChatMessage item = this.getItem(position);
        if (item != null) {
            Participant sender = item.getSender();
            if (sender != null && sender != null && sender.isMyself()) {
                //self
                type = 0;
            }
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // return the total number of view types. this value should never change
        // at runtime
        return 2;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        MxChatMessage item = super.getItem(position);
        ChatViewHolder viewHolder = (ChatViewHolder) view.getTag();
        int type = getItemViewType(position);
        // Passes true only for received rows, which are the only rows that have a sender name
        // view.
        bindMessage(viewHolder, item, type == 1);
    }

    private void bindMessage(ChatViewHolder holder, MxChatMessage rowItem, boolean bFrom) {
        String avatarPath = null;
        if (rowItem != null) {
            // The sender is cast to SessionRoster, so any other Participant class would throw
            // here.
            SessionRoster user = (SessionRoster) rowItem.getSender();
            if (bFrom && holder.senderNameView != null && user != null) {
                holder.senderNameView.setText(user.getName());
            }
            holder.messageText.setText(rowItem.getMessage());
            if (user != null) {
                avatarPath = user.getAvatar();
            }

            if (holder.avatarView != null) {
                holder.avatarView.setTag(user);
                // The user may be null at this point, in which case avatarPath stays null.
                holder.avatarView.setAvatarPicture(avatarPath, ContactInfo.getInitials(user));
                holder.avatarView.showPresence(false);
            }
        } else {
            // A null item blanks only the text; the name and avatar keep whatever a recycled row
            // last showed.
            holder.messageText.setText("");
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int layoutResId) {
        // The layout follows the type at this position, and the layoutResId argument is not used.
        int type = getItemViewType(position);
        RelativeLayout rowView = null;
        ChatViewHolder viewHolder = new ChatViewHolder();
        switch (type) {
            case 0: //self
                rowView = (RelativeLayout) View.inflate(parent.getContext(), R.layout.row_chat_talk_to, null);
                viewHolder.messageText = (TextView) rowView.findViewById(R.id.tv_talk_content);
                viewHolder.avatarView = (MXAvatarImageView) rowView.findViewById(R.id.avatar);
                break;
            case 1://from
                rowView = (RelativeLayout) View.inflate(parent.getContext(), R.layout.row_chat_talk_from, null);
                viewHolder.senderNameView = (TextView) rowView.findViewById(R.id.tv_actor_name);
                viewHolder.senderNameView.setTextColor(Color.WHITE);
                viewHolder.messageText = (TextView) rowView.findViewById(R.id.tv_talk_content);
                viewHolder.avatarView = (MXAvatarImageView) rowView.findViewById(R.id.avatar);
                break;
        }
        // Both cases assign rowView. The holder travels in the tag so bindView can reuse the found
        // views.
        if (rowView != null) {
            rowView.setTag(viewHolder);
        }
        return rowView;
    }

    /**
     * senderNameView stays null for self rows, because that layout is never searched for a name
     * view.
     */
    private class ChatViewHolder {
        public TextView senderNameView;
        TextView messageText;
        MXAvatarImageView avatarView;
    }
}
