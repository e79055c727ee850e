package com.belrazo.binder.ui.calendar;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Adapter for a list of attendees. It always holds the shared mock_invite placeholder, which
 * renders as an "Invite" row, alongside the real contacts.
 */
public class AttendeeListAdapter extends EnhancedArrayAdapter<ContactInfo<?>> {

    /**
     * Every row uses this single view type. bindView compares against it, so the value must match
     * what getItemViewType returns.
     */
    private static int viewType = 0;

    /**
     * Shared sentinel that is matched by reference (==), never by equals. It is one static
     * instance, so every adapter holds the same object.
     */
    public static final ContactInfo<String> mock_invite = new ContactInfo<>(null);
    private boolean memberRoleVisible;

    public AttendeeListAdapter(Context context) {
        super(context);
        // The placeholder is added first. sort() later moves it to the end of the list.
        super.add(mock_invite);
    }

    public void sort() {
        Collections.sort(mObjects, inviteComparator);
    }

    /**
     * Orders only by whether an entry is the invite placeholder. Every pair of real contacts
     * compares as 0, so a stable sort keeps their relative order.
     */
    private Comparator<ContactInfo<?>> inviteComparator = new Comparator<ContactInfo<?>>() {

        @Override
        public int compare(ContactInfo<?> lhs, ContactInfo<?> rhs) {
            return compareInvitesLast(lhs, rhs);
        }

        public int compareInvitesLast(ContactInfo<?> u1, ContactInfo<?> u2) {
            // The placeholder sorts after everything. If both arguments are the placeholder, this
            // returns 1 rather than 0.
            if (u1 == mock_invite)
                return 1;

            if (u2 == mock_invite) {
                return -1;
            }

            return 0;
        }
    };

    public void addAll(List<ContactInfo<?>> instances) {
        super.addAll(instances);
    }

    /**
     * True if the list holds the same instance, or a contact that matches by email. User id is
     * used only when the argument has no email. Returns false for null.
     */
    public boolean exist(ContactInfo<?> object) {
        if (object == null) {
            return false;
        }

        int count = super.getCount();
        ContactInfo<?> info;
        String email0 = object.getEmail();
        String account0 = object.getUserId();
        String email1;
        String account1;

        for (int i = 0; i < count; i++) {
            info = getItem(i);
            if (info == null) {
                continue;
            }
            // Reference match comes first, so the email-less placeholder is still found.
            if (object == info) {
                return true;
            }

            email1 = info.getEmail();
            account1 = info.getUserId();
            // When the argument has an email, only email decides the match. A matching user id is
            // ignored, and the loop moves on to the next item.
            if (!TextUtils.isEmpty(email0)) {
                if (TextUtils.equals(email0, email1)) {
                    return true;
                }
                continue;
            } else if (!TextUtils.isEmpty(account0) && TextUtils.equals(account0, account1)) {
                return true;
            }

        }

        return false;
    }

    /**
     * Removes the first entry that matches under the same rules as exist(). At most one entry is
     * removed per call.
     */
    @Override
    public void remove(ContactInfo<?> object) {
        if (object == null) {
            return;
        }

        int count = super.getCount();
        ContactInfo<?> info;
        String email0 = object.getEmail();
        String account0 = object.getUserId();
        String email1;
        String account1;

        for (int i = 0; i < count; i++) {
            info = getItem(i);
            if (info == null) {
                continue;
            }
            if (object == info) {
                // Return right after removing. The loop bound was computed before the removal, so
                // continuing would index past the shrunken list.
                super.remove(info);
                return;
            }

            email1 = info.getEmail();
            account1 = info.getUserId();
            if (!TextUtils.isEmpty(email0)) {
                if (TextUtils.equals(email0, email1)) {
                    super.remove(info);
                    return;
                }
                continue;
            } else if (!TextUtils.isEmpty(account0) && TextUtils.equals(account0, account1)) {
                super.remove(info);
                return;
            }
        }
    }

    /**
     * Returns every entry except the placeholder, in current adapter order. The result is a new
     * list, so changing it does not affect the adapter.
     */
    public List<ContactInfo<?>> getInvitees() {
        List<ContactInfo<?>> list = new ArrayList<>();
        ContactInfo<?> info;
        int count = super.getCount();
        for (int i = 0; i < count; i++) {
            info = getItem(i);
            if (info == mock_invite) {
                continue;
            }
            list.add(info);
        }

        return list;
    }

    /**
     * Rebinds a recycled row. Every branch sets icon, border and name color, so no values carry
     * over from the row's previous contact.
     */
    @Override
    protected void bindView(View view, Context context, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();
        ContactInfo<?> contactInfo = getItem(position);
        Object userObject;
        String avatar_path = null;
        holder.userTag = contactInfo;
        int type = getItemViewType(position);
        // Role visibility applies to all rows, including the placeholder. Role text is cleared
        // here and set again only for BinderMember rows.
        holder.memberRole.setVisibility(memberRoleVisible ? View.VISIBLE : View.GONE);
        holder.memberRole.setText(null);
        if (type == viewType) {
            if (contactInfo == mock_invite) {
                holder.memberName.setText(R.string.Invite);
                holder.memberName.setTextColor(ApplicationDelegate
                        .getColor(R.color.invite_text_color));
                holder.icon.setAvatarPictureResource(R.drawable.common_cell_add);
                holder.icon.setBorderWidth(0);
                holder.icon.showPresence(false);
            } else {
                userObject = contactInfo.getUserObject();
                if (userObject instanceof UserObject) {
                    // The avatar path is taken only from UserObject subtypes. For any other type
                    // it stays null, and the avatar falls back to initials.
                    avatar_path = ((UserObject) userObject).getPicture2x();
                }

                if (userObject instanceof UserContact) {
                    UserContact u = (UserContact) userObject;
                    holder.icon.setAvatarPicture(avatar_path, ContactInfo.getInitials(u));
                    holder.icon.showPresence(u.isUserOnline());
                } else if (userObject instanceof BinderMember) {
                    BinderMember u = (BinderMember) userObject;
                    if (u.isTeam()) {
                        holder.icon.setAvatarPictureResource(R.drawable.contacts_cell_team);
                    } else {
                        holder.icon.setAvatarPicture(avatar_path, ContactInfo.getInitials(u));
                        holder.icon.showPresence(u.isUserOnline());
                    }
                    // Role label precedence: the Host check (access type 300) comes before the
                    // Pending check (status 10), and any other case shows Accepted.
                    if (u.getAccessType() == Constants.BinderAccessType.BOARD_OWNER) {
                        holder.memberRole.setText(String.format("(%s)",
                                ApplicationDelegate.getString(R.string.Host)));
                    } else if (u.getStatus() == Constants.BinderMemberStatus.BOARD_INVITED) {
                        holder.memberRole.setText(String.format("(%s)",
                                ApplicationDelegate.getString(R.string.Pending)));
                    } else {
                        holder.memberRole.setText(String.format("(%s)",
                                ApplicationDelegate.getString(R.string.Accepted)));
                    }
                } else if (userObject instanceof UserTeam) {
                    holder.icon.setAvatarPictureResource(R.drawable.contacts_cell_team);
                } else if (userObject instanceof BizGroupMember) {
                    BizGroupMember u = (BizGroupMember) userObject;
                    holder.icon.setAvatarPicture(avatar_path, ContactInfo.getInitials(u));
                    holder.icon.showPresence(u.isUserOnline());
                } else {
                    holder.icon.setAvatarPicture(null, null);
                    holder.icon.showPresence(false);
                }
                // Real contacts get a border width of 2. The placeholder branch resets it to 0, so
                // recycled rows stay consistent.
                holder.icon.setBorderWidth(2);
                // Team members show the team name instead of the contact's display name.
                if (userObject instanceof BinderMember && ((BinderMember) userObject).isTeam()) {
                    holder.memberName.setText(((BinderMember) userObject).getTeamName());
                } else {
                    holder.memberName.setText(contactInfo.getDisplayName());
                }
                holder.memberName.setTextColor(Color.BLACK);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder();
        // Inflated without a parent; the layout params are set explicitly below so the row gets
        // the fixed cell size.
        View view = View.inflate(context, R.layout.row_invited_member, null);
        holder.icon = (MXAvatarImageView) view.findViewById(R.id.iv_member_avatar);
        holder.memberName = (TextView) view.findViewById(R.id.tv_member_name);
        holder.memberName.setVisibility(View.VISIBLE);
        holder.memberRole = (TextView) view.findViewById(R.id.tv_member_role);

        int width = ApplicationDelegate.getDimen(R.dimen.member_avatar_cell_width);
        int height = ApplicationDelegate.getDimen(R.dimen.member_avatar_cell_height);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, height);
        view.setLayoutParams(params);

        view.setTag(holder);
        return view;
    }

    public static class ViewHolder {
        public TextView memberName;
        public TextView memberRole;
        public MXAvatarImageView icon;
        public ContactInfo<?> userTag;
    }

    public void setMemberRoleVisible(boolean visible) {
        this.memberRoleVisible = visible;
    }

}
