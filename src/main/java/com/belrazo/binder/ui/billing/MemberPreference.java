/*
 * Preference row for one member, drawn with a member layout that contains an avatar view.
 * setAvatarPath stores the picture path and initials and asks for a rebind only when either one
 * changes. Each bind passes both to the avatar view, so values set before the row is shown are
 * applied once it binds.
 */
package com.belrazo.binder.ui.billing;

import android.content.Context;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

public class MemberPreference extends Preference {

    /**
     * Looked up again on every bind, because the holder's views can be reused for other rows.
     */
    private MXAvatarImageView avatarView;

    private String avatarPath;
    private String avatarInitials;

    public MemberPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyLayout(context);
    }

    public MemberPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyLayout(context);
    }

    public MemberPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyLayout(context);
    }

    public MemberPreference(Context context) {
        super(context);
        applyLayout(context);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        avatarView = (MXAvatarImageView)holder.findViewById(R.id.user_avatar);
        avatarView.setAvatarPicture(avatarPath, avatarInitials);
    }

    public void setAvatarPath(String path, String initials) {
        boolean dirty = false;
        // Null-aware comparison: null to null counts as unchanged, while null to a value, or one
        // value to a different value, counts as a change.
        if ((path == null && avatarPath != null) || (path != null && !path.equals(avatarPath))) {
            avatarPath = path;
            dirty = true;
        }

        if ((initials == null && avatarInitials != null) || (initials != null && !initials.equals(avatarInitials))) {
            avatarInitials = initials;
            dirty = true;
        }

        if (dirty) {
            super.notifyChanged();
        }
    }

    private void applyLayout(Context context) {
        super.setLayoutResource(R.layout.layout_member_pref);
    }
}
