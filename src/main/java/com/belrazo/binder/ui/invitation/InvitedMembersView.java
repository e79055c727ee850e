/*
 * Shows the members chosen so far as a row of removable avatar chips. initView inflates the
 * invited_members layout into this view and keeps its layout_avatar child as the container.
 * addMemberView picks a picture chip or a team-icon chip by the type of the contact's wrapped
 * object, and inserts it at index 0 so the newest chip comes first. Each chip view and its avatar
 * carry the ContactInfo as tag, and findAvatarView matches that tag by reference, which is how
 * updateViewAvatar and removeMemberView find a chip. Tapping a chip removes it, hides the keyboard
 * and reports the contact to the optional listener.
 */
package com.belrazo.binder.ui.invitation;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.GoogleContact;
import com.belrazo.binder.ui.vo.LocalContact;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

public class InvitedMembersView extends LinearLayout {
    /**
     * Kept from the constructor so the add methods can inflate chip layouts.
     */
    private Context context;
    /**
     * Holds one chip per added member; set in initView, which both constructors call before
     * anything else can use it.
     */
    private LinearLayout avatarContainer;
    /**
     * Optional; while null, a chip tap only removes the chip.
     */
    private OnMemberViewListener memberViewListener;

    public InvitedMembersView(Context context) {
        super(context);
        initView(context);
    }

    public InvitedMembersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void setOnMemberViewListener(OnMemberViewListener listener) {
        memberViewListener = listener;
    }

    /**
     * Returns the same container the add and remove methods change, so edits made through it also
     * affect what findAvatarView sees.
     */
    public ViewGroup getAvatarContainer(){
        return avatarContainer;
    }

    /**
     * Returns null and adds nothing when tag is null or its display name is empty; tag must be a
     * ContactInfo or the cast throws. withBorder false zeroes border width and corner radius.
     */
    private MXAvatarImageView addPictureAvatarView(String pic_url, String initials, Object tag, boolean withBorder) {
        MXAvatarImageView v = null;
        if (tag != null) {
            final ContactInfo info = (ContactInfo) tag;
            String displayName = info.getDisplayName();
            if (!TextUtils.isEmpty(displayName)) {
                // Inflated with no parent, so the layout params come from addView below; that is
                // why the margin is set only after adding.
                View vAvatarContainer = LayoutInflater.from(context).inflate(R.layout.invited_member_avatar, null);
                v = (MXAvatarImageView) vAvatarContainer.findViewById(R.id.iv_avatar);
                if (!withBorder) {
                    v.setBorderWidth(0);
                    v.setCornerRadius(0);
                }
                v.setTag(tag);
                vAvatarContainer.setTag(tag);
                // The click parameter is the chip container itself, so removeAvatarView drops the
                // whole chip, not only the avatar.
                vAvatarContainer.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeAvatarView(v);
                        AndroidUtils.hideSoftKeyboard(getContext(), v);
                        if (memberViewListener != null) {
                            memberViewListener.onMemberViewClick(info);
                        }
                    }
                });
                v.setAvatarPicture(pic_url, initials);
                TextView tvName = (TextView) vAvatarContainer.findViewById(R.id.tv_name);
                tvName.setText(displayName);
                // Index 0 puts each new chip before the existing ones; the right margin of 10 is
                // in raw pixels.
                avatarContainer.addView(vAvatarContainer, 0);
                ((LinearLayout.LayoutParams) vAvatarContainer.getLayoutParams()).rightMargin = 10;
            }
        }
        return v;
    }

    /**
     * Works like addPictureAvatarView but shows a drawable resource and uses the initials argument
     * as the label, with no empty-name check; addMemberView passes the team's display name there.
     */
    private MXAvatarImageView addResourceAvatarView(int default_team_avatar, String initials, Object tag, boolean withBorder) {
        final MXAvatarImageView v;
        if (tag != null) {
            final ContactInfo info = (ContactInfo) tag;
            View vAvatarContainer = LayoutInflater.from(context).inflate(R.layout.invited_member_avatar, null);
            v = (MXAvatarImageView) vAvatarContainer.findViewById(R.id.iv_avatar);
            if (!withBorder) {
                v.setBorderWidth(0);
                v.setCornerRadius(0);
            }
            v.setTag(tag);
            vAvatarContainer.setTag(tag);
            vAvatarContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeAvatarView(v);
                    AndroidUtils.hideSoftKeyboard(getContext(), v);
                    if (memberViewListener != null) {
                        memberViewListener.onMemberViewClick(info);
                    }
                }
            });
            v.setAvatarPictureResource(default_team_avatar);
            TextView tvName = (TextView) vAvatarContainer.findViewById(R.id.tv_name);
            tvName.setText(initials);
            avatarContainer.addView(vAvatarContainer, 0);
            ((LinearLayout.LayoutParams) vAvatarContainer.getLayoutParams()).rightMargin = 10;
        } else {
            v = null;
        }
        return v;
    }

    /**
     * Refreshes only chips whose contact wraps a UserObject; other types, and contacts with no
     * chip, are left as they are.
     */
    public void updateViewAvatar(ContactInfo info) {
        View view = findAvatarView(info);
        if (view != null) {
            MXAvatarImageView avatarView = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
            final Object inner = info.getUserObject();
            if (inner instanceof UserObject) {
                avatarView.setAvatarPicture(((UserObject) inner).getPicture(), UserNameUtil
                        .getInitials((UserObject) inner));
            }
        }
    }

    /**
     * Users get their picture and a border, teams get the team drawable with the display name as
     * label, and local and Google contacts get initials only, without a border. Any other type
     * adds nothing, and adding the same contact twice creates two chips.
     */
    public void addMemberView(ContactInfo child) {
        final Object inner = child.getUserObject();
        if (inner instanceof UserObject) {
            addPictureAvatarView(((UserObject) inner).getPicture(), UserNameUtil.getInitials((UserObject) inner), child, true);
        } else if (inner instanceof UserTeam) {
            addResourceAvatarView(R.drawable.contacts_cell_team, child.getDisplayName(), child, true);
        } else if (inner instanceof LocalContact) {
            final String displayName = ((LocalContact) inner).getName();
            addPictureAvatarView(null, UserNameUtil.getInitials(displayName, null), child, false);
        } else if (inner instanceof GoogleContact) {
            final String displayName = ((GoogleContact) inner).getName();
            addPictureAvatarView(null, UserNameUtil.getInitials(displayName, null), child, false);
        }
    }

    /**
     * Does nothing when the contact has no chip; only the first matching chip is removed.
     */
    public void removeMemberView(ContactInfo tag) {
        View view = findAvatarView(tag);
        if (view != null) {
            removeAvatarView(view);
        }
    }

    private void removeAvatarView(View v) {
        if (avatarContainer != null) {
            avatarContainer.removeView(v);
        }
    }

    /**
     * Compares tags with ==, so a ContactInfo equal in content but a different instance is not
     * found. view is reset to null after each miss, so the loop yields null when nothing matches;
     * with chips tagged A, B, C, asking for B breaks at index 1 and returns that chip.
     */
    private View findAvatarView(ContactInfo tag) {
        View view = null;

        if (tag == null) {
            return view;
        }

        int count = avatarContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            view = avatarContainer.getChildAt(i);
            if (view != null) {
                ContactInfo childTag = (ContactInfo) view.getTag();
                if (childTag == tag) {
                    break;
                }
            }
            view = null;
        }

        return view;
    }

    private void initView(Context context) {
        this.context = context;
        // Attaches the layout to this view, so layout_avatar can then be found among its
        // descendants.
        LayoutInflater.from(context).inflate(R.layout.invited_members, this);
        avatarContainer = (LinearLayout) super.findViewById(R.id.layout_avatar);
    }

    /**
     * Receives the contact of a chip after that chip has already been removed.
     */
    public interface OnMemberViewListener {
        public void onMemberViewClick(ContactInfo tag);
    }
}
