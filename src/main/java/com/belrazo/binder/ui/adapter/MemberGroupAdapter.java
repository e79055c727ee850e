/*
 * Lists binder or chat members, each row showing an avatar, a display name and an optional role,
 * plus an "invite" entry represented by the shared mock_invite object. Members live in the
 * inherited mObjects list: addMember and removeMember match by equals(), while sort() reorders the
 * list in place with memberComparator. newView inflates a row and stores a ViewHolder as its tag,
 * and bindView reads that tag back to fill the row for a position. Role text appears only when
 * memberType is MEMBER_TYPE_BINDER.
 */
package com.belrazo.binder.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class MemberGroupAdapter extends EnhancedArrayAdapter<BinderMember> {

    /**
     * Cached on each row view as its tag so bindView can reach the child views without looking
     * them up again; userTag records which member the row shows now.
     */
    public static class ViewHolder {
        public TextView memberName;
        public TextView memberRole;
        public MXAvatarImageView icon;
        public BinderMember userTag;
    }

    // Invite entry last, then owners, then the current user, then by name
    private Comparator<BinderMember> memberComparator = new Comparator<BinderMember>() {

        @Override
        public int compare(BinderMember o1, BinderMember o2) {
            return compareMembers(o1, o2);
        }

        // Ownership is checked before "myself", so an owner sorts ahead of the current user when
        // the current user is not an owner. When both or neither argument is the invite entry, the
        // ownership and name rules decide.
        public int compareMembers(BinderMember u1, BinderMember u2) {
            // Every branch below overwrites this starting value.
            int result = 1;

            if (u1 == mock_invite && u2 != mock_invite) {
                result = 1;
            } else if (u1 != mock_invite && u2 == mock_invite) {
                result = -1;
            } else {
                int accessType1 = u1.getAccessType();
                int accessType2 = u2.getAccessType();
                if (accessType1 == Constants.BinderAccessType.BOARD_OWNER && accessType2 != Constants.BinderAccessType.BOARD_OWNER) {
                    result = -1;
                } else if (accessType1 != Constants.BinderAccessType.BOARD_OWNER && accessType2 == Constants.BinderAccessType.BOARD_OWNER) {
                    result = 1;
                } else if (u1.isMyself() && !u2.isMyself()) {
                    result = -1;
                } else if (!u1.isMyself() && u2.isMyself()) {
                    result = 1;
                } else {
                    // The case-insensitive comparison puts "alice" before "Bob", although plain
                    // compareTo would put "Bob" first.
                    result = u1.getName().compareToIgnoreCase(u2.getName());
                }
            }
            return result;

        }

    };

    /**
     * Starts at 0, which equals MEMBER_TYPE_CHAT, so roles are hidden until
     * setMemberType(MEMBER_TYPE_BINDER) is called.
     */
    private int memberType;
    public static final int MEMBER_TYPE_CHAT = 0;
    public static final int MEMBER_TYPE_BINDER = 1;
    /**
     * A single shared sentinel that is matched with == rather than equals, so only this exact
     * instance is treated as the invite entry.
     */
    public static final BinderMember mock_invite = new BinderMember();

    public MemberGroupAdapter(Context context) {
        super(context);
    }

    public int getMemberType() {
        return memberType;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public void sort() {
        // Sorts the backing list in place, so positions returned by getItemPosition before this
        // call may no longer hold.
        Collections.sort(this.mObjects, memberComparator);
    }

    /**
     * Matches with equals() and returns -1 when the member is not in the list.
     */
    public int getItemPosition(BinderMember user) {
        return this.mObjects.indexOf(user);
    }

    /**
     * Returns false for null or for a member already present by equals(), leaving the list
     * unchanged. Otherwise it appends at the end, so the order rule holds only after sort() is
     * called again.
     */
    public boolean addMember(BinderMember user) {
        boolean added = false;
        if (user != null) {
            boolean exist = false;

            for (BinderMember u : this.mObjects) {
                if (u != null && u.equals(user)) {
                    exist = true;
                    break;
                }
            }

            if (!exist) {
                this.mObjects.add(user);
            }
            added = !exist;
        }

        return added;
    }

    public boolean removeMember(BinderMember user) {
        boolean deleted = false;

        if (user != null) {
            Iterator<BinderMember> iterator = this.mObjects.iterator();
            while (iterator.hasNext()) {
                BinderMember u = iterator.next();
                if (u != null && u.equals(user)) {
                    // The removal goes through the list rather than the iterator, but the break
                    // right after it means the iterator is never advanced again, which avoids a
                    // ConcurrentModificationException. Only the first equal element is removed.
                    this.mObjects.remove(u);
                    deleted = true;
                    break;
                }
            }
        }

        return deleted;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();
        BinderMember user = getItem(position);
        holder.userTag = user;

        // Each branch sets the border width, role visibility and name color, so a row bound
        // earlier as the other kind does not keep those settings.
        if (user == mock_invite) {
            holder.memberName.setText(R.string.Invite);
            holder.memberName.setTextColor(ApplicationDelegate.getColor(R.color.invite_text_color));
            holder.memberRole.setVisibility(View.GONE);
            holder.icon.setAvatarPictureResource(R.drawable.common_cell_add);
            holder.icon.setBorderWidth(0);
            holder.memberRole.setText(R.string.Invite);
        } else {
            holder.memberRole.setVisibility(View.VISIBLE);
            String avatar_path = user.getPicture2x();
            holder.icon.setBorderWidth(2);
            // Team and org members get a fixed drawable; people get their picture path with their
            // initials.
            if (user.isTeam() || user.isOrg()) {
                holder.icon.setAvatarPictureResource(R.drawable.contacts_cell_team);
            } else {
                holder.icon.setAvatarPicture(avatar_path, UserNameUtil.getInitials(user));
            }
            holder.icon.showPresence(user.isUserOnline());

            String displayName = UserNameUtil.getDisplayName(user);
            holder.memberName.setText(displayName);
            holder.memberName.setTextColor(Color.BLACK);

            String roleString = "";
            if (user != null && this.memberType == MEMBER_TYPE_BINDER) {
                int accessType = user.getAccessType();
                switch (accessType) {
                    case Constants.BinderAccessType.BOARD_OWNER:
                        roleString = ApplicationDelegate.getString(R.string.Binder_Owner);
                        break;
                    case Constants.BinderAccessType.BOARD_READ_WRITE:
                        roleString = ApplicationDelegate.getString(R.string.Editor);
                        break;
                    default:
                        roleString = ApplicationDelegate.getString(R.string.Viewer);
                        break;
                }

                // Later checks override earlier ones. For example, a pending org member with
                // BOARD_READ_WRITE goes Editor, then Pending, then Team, and shows "(Team)".
                if (user.getStatus() != Constants.BinderMemberStatus.BOARD_MEMBER) {
                    roleString = ApplicationDelegate.getString(R.string.Pending);
                }
                if (user.isOrg()) {
                    roleString = ApplicationDelegate.getString(R.string.Team);
                }
                holder.memberRole.setText(String.format("(%s)", roleString));
            } else {
                holder.memberRole.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int resource) {
        ViewHolder holder = new ViewHolder();
        // The row is inflated without a parent, so its list layout params are set explicitly below
        // from the dimension resources.
        View cellView = View.inflate(context, R.layout.row_invited_member, null);
        holder.icon = (MXAvatarImageView) cellView.findViewById(R.id.iv_member_avatar);
        holder.memberName = (TextView) cellView.findViewById(R.id.tv_member_name);
        holder.memberName.setVisibility(View.VISIBLE);
        holder.memberRole = (TextView) cellView.findViewById(R.id.tv_member_role);
        int w = ApplicationDelegate.getDimen(R.dimen.member_avatar_cell_width);
        int h = ApplicationDelegate.getDimen(R.dimen.member_avatar_cell_height);

        AbsListView.LayoutParams params = new AbsListView.LayoutParams(w, h);
        cellView.setLayoutParams(params);
        cellView.setTag(holder);

        return cellView;
    }
}
