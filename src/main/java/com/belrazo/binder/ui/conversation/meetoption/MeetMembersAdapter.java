/*
 * Backs a checkable list of meeting members, each a ContactInfo wrapping a contact, binder member,
 * team or business-group member. When the invite flag is enabled, a shared inviteButton sentinel
 * also sits in the list. The constructor and clear add the sentinel, and sort keeps it last.
 * getCheckedItems, getAllItems and isAllSelected skip it, while bindView and getItemViewType treat
 * it as a separate Invite row. Rows are inflated in newView with a cached view holder, sized to a
 * density-scaled height, and then filled in bindView.
 */
package com.belrazo.binder.ui.conversation.meetoption;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class MeetMembersAdapter extends EnhancedArrayAdapter<ContactInfo<?>> {
    /**
     * Values returned by getItemViewType; they must stay below the 2 reported by getViewTypeCount.
     */
    public static final int ITEM_TYPE_NORMAL = 0;
    public static final int ITEM_TYPE_INVITE = 1;
    /**
     * One instance shared by all adapters and always compared by reference, never with equals, to
     * mark the invite row.
     */
    public static final ContactInfo<String> inviteButton = new ContactInfo<>(null);

    /**
     * The invite sentinel always sorts after other entries; members sort by display name with
     * case-sensitive String.compareTo, so "Zed" comes before "ann". If either name is null the
     * pair counts as equal.
     */
    private Comparator<ContactInfo<?>> memberComparator = new Comparator<ContactInfo<?>>() {

        @Override
        public int compare(ContactInfo<?> lhs, ContactInfo<?> rhs) {
            if (lhs == inviteButton) {
                return 1;
            } else if (rhs == inviteButton) {
                return -1;
            }

            String name0 = lhs.getDisplayName();
            String name1 = rhs.getDisplayName();

            if (name0 != null && name1 != null) {
                return name0.compareTo(name1);
            }
            return 0;
        }
    };

    public MeetMembersAdapter(Context context) {
        super(context);

        // The flag is checked once here and again in clear, so the sentinel only appears while it
        // is enabled.
        if (Flaggr.getInstance().isEnabled(R.bool.enable_invite_meet_in_binder)) {
            super.add(inviteButton);
        }
    }

    public List<ContactInfo<?>> getCheckedItems() {
        // Scans under mLock, the same lock selectAll, deselectAll and isAllSelected take.
        synchronized (mLock) {
            List<ContactInfo<?>> items = new ArrayList<ContactInfo<?>>();

            int count = this.getCount();
            for (int i = 0; i < count; ++i) {
                ContactInfo<?> c = super.getItem(i);
                // The returned list is new, but its elements are the adapter's own objects, so
                // changing their checked state changes the rows.
                if (c != null && c != inviteButton && c.isChecked()) {
                    items.add(c);
                }
            }
            return items;
        }
    }

    public List<ContactInfo<?>> getAllItems() {
        synchronized (mLock) {
            List<ContactInfo<?>> items = new ArrayList<ContactInfo<?>>();

            int count = this.getCount();
            for (int i = 0; i < count; ++i) {
                ContactInfo<?> c = super.getItem(i);
                if (c != null && c != inviteButton) {
                    items.add(c);
                }
            }
            return items;
        }
    }

    public void sort() {
        // Uses memberComparator, so the invite row stays at the end after sorting.
        super.sort(memberComparator);
    }

    @Override
    protected void bindView(View convertView, Context context, int position) {
        // The holder is the one stored by newView; every row view must come from newView.
        MemberViewHolder holder = (MemberViewHolder) convertView.getTag();
        ContactInfo<?> user = getItem(position);
        String avatar_path;
        // The invite row gets a fixed icon, a hidden and unchecked box, and the Invite label in
        // its own color.
        if (user == inviteButton) {
            holder.avatar.setAvatarPictureResource(R.drawable.common_cell_add);
            holder.checkBox.setVisibility(View.GONE);
            holder.checkBox.setChecked(false);
            holder.nameView.setText(R.string.Invite);
            holder.nameView.setTextColor(ApplicationDelegate.getColor(R.color.invite_text_color));
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);

            // The avatar depends on the wrapped object's type; an unrecognized type gets
            // setAvatarPicture(null, null).
            Object userObject = user.getUserObject();
            if (userObject instanceof UserContact) {
                avatar_path = ((UserContact) userObject).getPicture2x();
                holder.avatar.setAvatarPicture(avatar_path,
                        ContactInfo.getInitials((UserContact) userObject));
            } else if (userObject instanceof BinderMember) {
                // Only binder-member rows get this one-pixel border.
                holder.avatar.setBorder(1, 0xffdddddd);
                // Teams show the team icon instead of a picture.
                if (((BinderMember) userObject).isTeam()) {
                    holder.avatar.setAvatarPictureResource(R.drawable.contacts_cell_team);
                } else {
                    avatar_path = ((BinderMember) userObject).getPicture2x();
                    holder.avatar.setAvatarPicture(avatar_path,
                            ContactInfo.getInitials((BinderMember) userObject));
                }
            } else if (userObject instanceof UserTeam) {
                holder.avatar.setAvatarPictureResource(R.drawable.contacts_cell_team);
            } else if (userObject instanceof BizGroupMember) {
                BizGroupMember u = (BizGroupMember) userObject;
                avatar_path = u.getPicture2x();
                holder.avatar.setAvatarPicture(avatar_path, ContactInfo.getInitials(u));
            } else {
                holder.avatar.setAvatarPicture(null, null);
            }

            holder.nameView.setTextColor(Color.BLACK);
            // Text color is reset to black here because the invite branch sets a different color.
            holder.nameView.setText(user.getDisplayName());
            holder.checkBox.setChecked(user.isChecked());
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int resource) {
        // Inflated without a parent, so applyCellSize supplies the layout params.
        View convertView = LayoutInflater.from(context).inflate(R.layout.row_meet_member, null);

        MemberViewHolder holder = new MemberViewHolder();

        holder.avatar = (MXAvatarImageView) convertView.findViewById(R.id.iv_member_avatar);
        holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_indicator);
        holder.nameView = (TextView) convertView.findViewById(R.id.tv_member_name);

        convertView.setTag(holder);

        applyCellSize(context, convertView);

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        ContactInfo<?> user = getItem(position);
        // Only the sentinel, matched by reference, yields ITEM_TYPE_INVITE.
        return user == inviteButton ? ITEM_TYPE_INVITE : ITEM_TYPE_NORMAL;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Returns true on the same reference. Otherwise, when c has a non-empty email, only the email
     * is compared and the user id is ignored. When the email is empty, the user id is compared
     * instead. When both are empty, only an identity match counts. Example: c has email "e1", an
     * item has a null email and the same user id, and no match is found.
     */
    public boolean exist(ContactInfo<?> c) {
        boolean existed = false;
        if (c != null) {
            int count = super.getCount();
            ContactInfo<?> item;
            String email0 = c.getEmail();
            String userId0 = c.getUserId();
            String email1;
            String userId1;
            for (int i = 0; i < count; ++i) {
                item = getItem(i);
                if (item == null) {
                    continue;
                }

                if (c == item) {
                    return true;
                }

                email1 = item.getEmail();
                userId1 = item.getUserId();

                if (!TextUtils.isEmpty(email0)) {
                    if (TextUtils.equals(email0, email1)) {
                        return true;
                    }
                } else if (!TextUtils.isEmpty(userId0)) {
                    if (TextUtils.equals(userId0, userId1)) {
                        return true;
                    }
                }
            }
        }
        return existed;
    }

    /**
     * find the index of first item which equals the given one.
     *
     * @return -1 if it is not found in list.
     */
    public int indexOf(ContactInfo<?> c) {
        // Unlike exist, this matches with ContactInfo.equals called on each item, so every item
        // must be non-null; getCount is re-read on each pass.
        for (int i = 0; i < this.getCount(); i++) {
            ContactInfo<?> item = getItem(i);
            if (item.equals(c)) {
                return i;
            }
        }
        return -1;
    }

    public void selectAll() {
        synchronized (mLock) {
            // Also checks the sentinel.
            for (ContactInfo<?> info : mObjects) {
                info.setChecked(true);
            }
            // Notifies only when notify-on-change is on, whereas deselectAll always notifies.
            if (isNotifyOnChange()) {
                notifyDataSetChanged();
            }
        }
    }

    public void deselectAll() {
        synchronized (mLock) {
            for (ContactInfo<?> info : mObjects) {
                info.setChecked(false);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Returns true for an empty list or one holding only the sentinel.
     */
    public boolean isAllSelected() {
        synchronized (mLock) {
            for (ContactInfo<?> c : mObjects) {
                if (!c.isChecked() && c != inviteButton) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Removes only the first entry whose user object is the same reference. It does not take mLock
     * and does not notify, so the caller must call notifyDataSetChanged to refresh the rows.
     */
    public boolean removeItem(Object userObject) {
        if (mObjects != null) {
            for (Iterator<ContactInfo<?>> itor = mObjects.iterator(); itor.hasNext();) {
                ContactInfo<?> i = itor.next();
                if (i != null && i.getUserObject() == userObject) {
                    itor.remove();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Remove the members, keeping the invite button if it is enabled
     */
    @Override
    public void clear() {
        // The base clear removes the sentinel as well, so it is added back when the flag is on.
        super.clear();

        if (Flaggr.getInstance().isEnabled(R.bool.enable_invite_meet_in_binder)) {
            super.add(inviteButton);
        }
    }

    private void applyCellSize(Context context, View convertView) {
        // The height is AVATAR_GRID_VIEW_CELL_SIZE[1] times the density, truncated; for example,
        // 60 at density 1.5 gives 90 pixels.
        float density = UIDevice.getDensity(context);

        int height;
        if (AndroidUtils.isTablet(context)) {
            height = (int) (AppDefs.AVATAR_GRID_VIEW_CELL_SIZE[1]* density);
        } else {
            height = (int) (AppDefs.AVATAR_GRID_VIEW_CELL_SIZE[1] * density);
        }

        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        convertView.setLayoutParams(lp);
    }

    /**
     * Cached in each row's tag so bindView avoids repeated findViewById calls.
     */
    private class MemberViewHolder {
        public MXAvatarImageView avatar;
        public CheckBox checkBox;
        public TextView nameView;
    }
}
