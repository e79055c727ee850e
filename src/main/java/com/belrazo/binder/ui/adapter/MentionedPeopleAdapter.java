/*
 * Suggests binder members for an @-mention by filtering the typed string through
 * FilterableArrayAdapter. Each row is inflated from row_participant_list with a
 * MentionedViewHolder as its tag; the holder hides the indicator and fills the avatar, name and
 * subtitle. isMatched decides which members pass the filter, and convertResultToString turns a
 * chosen member into its display name.
 */
package com.belrazo.binder.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.util.List;

public class MentionedPeopleAdapter extends FilterableArrayAdapter<BinderMember> {

    public class MentionedViewHolder {
        private MXAvatarImageView avatarView;
        private TextView titleView;
        private TextView subtitleView;

        public MentionedViewHolder(View view) {
            avatarView = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
            // Draws a 1-pixel border in the opaque color 0xffdddddd around every avatar in this
            // list.
            avatarView.setBorder(1, 0xffdddddd);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            subtitleView = (TextView) view.findViewById(R.id.tv_subtitle);
            View idicator = view.findViewById(R.id.iv_indicator);
            idicator.setVisibility(View.GONE);
        }

        public void bind(BinderMember user) {
            String displayName = UserNameUtil.getDisplayName(user);
            // Members that are not personal show the team drawable and "Team" as subtitle;
            // personal ones show their picture or initials and their email.
            if (!user.isPersonal()) {
                avatarView.setAvatarPictureResource(R.drawable.contacts_cell_team);
            } else {
                String avatarPath = user.getPicture2x();
                avatarView.setAvatarPicture(avatarPath, UserNameUtil.getInitials(user));
            }
            titleView.setText(displayName);
            if (!user.isPersonal())  {
                subtitleView.setText(R.string.Team);
            } else {
                subtitleView.setText(user.getEmail());
            }
        }
    }
    public MentionedPeopleAdapter(Context context, List<BinderMember> items) {
        super(context, items);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        BinderMember user = super.getItem(position);
        MentionedViewHolder holder = (MentionedViewHolder) view.getTag();
        holder.bind(user);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int resource) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_participant_list, null);
        MentionedViewHolder holder = new MentionedViewHolder(view);
        view.setTag(holder);
        return view;
    }

    @Override
    protected boolean isMatched(BinderMember item) {
        boolean match = false;
        String name = UserNameUtil.getDisplayName(item);
        // An empty display name or an empty filter never matches.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(mFilterString)) {
            // "@" is put in front of the lowercased name, so a filter of "@Jo" matches "John
            // Smith" ("@john smith" starts with "@jo"). "jo" without the "@" does not match, and
            // neither does "@smith", since only the start of the whole name is compared.
            String filterContent = String.format("@%s", name.toLowerCase());
            match = filterContent.startsWith(mFilterString.toString().toLowerCase());
        }
        return match;
    }

    @Override
    protected CharSequence convertResultToString(Object resultValue) {
        // Results that are not members fall back to the superclass conversion.
        if (resultValue instanceof BinderMember)
            return UserNameUtil.getDisplayName(((BinderMember) resultValue));
        return super.convertResultToString(resultValue);
    }
}
