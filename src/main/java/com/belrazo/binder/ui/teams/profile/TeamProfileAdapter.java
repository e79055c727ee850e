/*
 * Backs a list of team members whose rows show a name or email title, an owner subtitle, an avatar
 * with presence, and an alphabetical section header. Each member gets a one-character sort letter:
 * A–Z for Latin names, a value from UserNameUtil for Chinese characters, and "#" otherwise. sort,
 * the section lookups and the header binding all depend on that letter. A name filter copies the
 * inherited mObjects into mOriginalValues under mLock and then swaps in filtered lists. The
 * scrolling flag, set by the caller, decides whether avatar URLs are loaded during binding.
 */
package com.belrazo.binder.ui.teams.profile;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class TeamProfileAdapter extends FilterableArrayAdapter<TeamMember> implements SectionIndexer {

    private boolean scrolling = false;

    public TeamProfileAdapter(Context context) {
        super(context);
    }

    @Override
    public void remove(TeamMember someUser) {
        // Matches by reference, not equals, and removes only the first such row; a member not in
        // the list leaves it unchanged.
        for (int i = 0; i < getCount(); i++) {
            if (someUser == getItem(i)) {
                super.remove(getItem(i));
                break;
            }
        }
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        TeamMember someUser = this.getItem(position);
        ViewHolder holder = (ViewHolder) view.getTag();
        String title = someUser.getName();
        if (TextUtils.isEmpty(title)) {
            title = someUser.getEmail();
        }

        if (someUser.isMyself()) {
            title += String.format(" (%s)", ApplicationDelegate.getString(R.string.Me));
        }
        holder.title.setText(title);
        // The subtitle is hidden first so a recycled row that previously showed an owner does not
        // keep its label.
        holder.subtitle.setVisibility(View.GONE);
        if (someUser.isOwner()) {
            String subtitle = ApplicationDelegate.getString(R.string.Team_Owner);
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.subtitle.setText(subtitle);
            holder.subtitle.setTextColor(Color.BLACK);
        }

        holder.avatar.setShapeType(0);
        String picUrl = null;
        // While scrolling, the URL stays null, so the loader and the avatar get no picture and the
        // initials from UserNameUtil are shown until the row is bound again.
        if (!scrolling) {
            picUrl = someUser.getPicture2x();
        }
        MXImageLoader.loadAvatar(holder.avatar.getAvatarView(), picUrl);
        // show initials if no pic url available.
        holder.avatar.setAvatarPicture2x(picUrl, UserNameUtil.getInitials(someUser));
        holder.avatar.showPresence(someUser.isUserOnline());

        holder.indicator.setVisibility(View.GONE);
        bindSectionHeader(someUser, holder, position);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int resource) {
        ViewHolder holder = new ViewHolder();
        View convertView = LayoutInflater.from(context).inflate(R.layout.people_list_item, null);
        holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
        holder.title = (TextView) convertView.findViewById(R.id.tv_title);
        holder.subtitle = (TextView) convertView.findViewById(R.id.tv_subtitle);
        holder.indicator = (ImageView) convertView.findViewById(R.id.iv_indicator);
        holder.avatar = (MXAvatarImageView) convertView.findViewById(R.id.user_avatar);
        holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
        holder.status = (TextView) convertView.findViewById(R.id.tv_status);
        holder.status.setVisibility(View.GONE);
        // The tag holds the ViewHolder, which bindView reads back so it needs no findViewById on
        // recycled rows.
        ImageRecycler.addAdapterView(this, convertView);
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Linear scan for the first member whose sort letter's first char, as an int, equals
        // sectionIndex; for example, section 66 matches the first "B" name. Returns -1 when no
        // member has that letter.
        for (int i = 0; i < super.getCount(); i++) {
            TeamMember someUser = super.getItem(i);
            String sortStr = getSortLetter(someUser.getName());
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        TeamMember someUser = super.getItem(position);
        // The section number is the char code of the sort letter, so "Alice" gives 'A', which is
        // 65.
        return getSortLetter(someUser.getName()).charAt(0);
    }

    public void sort() {
        super.sort(comparator);
    }

    private Comparator<TeamMember> comparator = new Comparator<TeamMember>() {

        @Override
        public int compare(TeamMember lhs, TeamMember rhs) {
            int sortLetterComp;
            // A member whose sort letter is "#" goes after any member with a real letter, and
            // members sharing a letter compare equal. Tracing "Bob" against "3x": the first branch
            // sees rhs "#" and lhs "B", so it returns -1.
            if ((lhs.getName().toLowerCase().equals("@")
                    || getSortLetter(rhs.getName()).equals("#"))
                    && !getSortLetter(lhs.getName()).equals("#")) {
                sortLetterComp = -1;
            } else if ((getSortLetter(lhs.getName()).equals("#")
                    || getSortLetter(rhs.getName()).equals("@"))
                    && !getSortLetter(rhs.getName()).equals("#")) {
                sortLetterComp = 1;
            } else {
                sortLetterComp = getSortLetter(lhs.getName())
                        .compareTo(getSortLetter(rhs.getName()));
                if (sortLetterComp == 0) {
                    sortLetterComp = getSortLetter(lhs.getName()).compareToIgnoreCase(
                            getSortLetter(rhs.getName()));
                }
            }
            return sortLetterComp;

        }

    };

    private String getSortLetter(String name) {
        String letter = "#";

        // Null or empty names fall into the "#" bucket, like digits and symbols do; for example,
        // "3d" and "@x" both give "#".
        if (TextUtils.isEmpty(name)) {
            return letter;
        }

        // get the first letter
        String pingyin = name.substring(0, 1).toUpperCase();
        if (pingyin.matches("[A-Z]")) {
            letter = pingyin.toUpperCase();
        } else if (pingyin.matches("[\u4e00-\u9fa5]+")) {
            letter = UserNameUtil.getChineseSortLetters(pingyin);
        }

        return letter;
    }

    private static class ViewHolder {
        TextView title;
        TextView subtitle;
        MXAvatarImageView avatar;
        ImageView indicator;
        CheckBox checkBox;
        // Catalog
        TextView catalog;

        TextView status;
    }

    /**
     * if this is a first item of a section. Set the section header.
     * 
     * @param someUser
     *            one user.
     * @param holder
     *            UI view
     * @param position
     *            position of list item
     */
    private void bindSectionHeader(TeamMember someUser, ViewHolder holder, int position) {
        // The header is shown only on the row where its letter first appears. With Alice, Amy,
        // Bob, position 0 gets "A", position 1 maps back to 0 so it is hidden, and position 2 gets
        // "B". This relies on the list already being sorted by letter.
        int section = getSectionForPosition(position);

        if (position == getPositionForSection(section)) {
            holder.catalog.setVisibility(View.VISIBLE);
            holder.catalog.setText(getSortLetter(someUser.getName()));
        } else {
            holder.catalog.setVisibility(View.GONE);
        }
    }

    private class ProfileFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results;
            results = new FilterResults();
            // We need to store the original list.
            if (mOriginalValues == null) {
                synchronized (mLock) {
                    mOriginalValues = new ArrayList<TeamMember>(mObjects);
                }
            }

            if (TextUtils.isEmpty(prefix)) {
                ArrayList<TeamMember> list;
                synchronized (mLock) {
                    list = new ArrayList<TeamMember>(mOriginalValues);
                }
                results.values = list;
                results.count = list.size();
            } else {
                String prefixString = prefix.toString().toLowerCase();

                final ArrayList<TeamMember> values;
                synchronized (mLock) {
                    values = new ArrayList<TeamMember>(mOriginalValues);
                }

                final int count = values.size();
                final ArrayList<TeamMember> newValues = new ArrayList<TeamMember>();

                for (int i = 0; i < count; i++) {
                    final TeamMember user = values.get(i);

                    // Whether a member is kept depends only on isMatched, which reads the
                    // inherited mFilterString.
                    if (isMatched(user)) {
                        newValues.add(user);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The filtered list replaces the displayed list. An empty result invalidates the data
            // set instead of only reporting a change.
            mObjects = (List<TeamMember>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            // Created lazily and reused, so every caller shares one filter instance.
            mFilter = new ProfileFilter();
        }
        return mFilter;
    }

    @Override
    protected boolean isMatched(TeamMember user) {
        boolean matched = false;

        if (null == user) {
            matched = false;
        } else if (TextUtils.isEmpty(mFilterString)) {
            matched = true;
        } else {// filter is not empty
            String name = user.getName();
            // The search is a case-insensitive substring match anywhere in the name, lowercased
            // with Locale.ENGLISH; for example, "li" matches "Alice". Members with an empty name
            // never match a non-empty filter, and their email is not searched.
            if (!TextUtils.isEmpty(name)) {
                String prefixString = mFilterString.toString().toLowerCase(Locale.ENGLISH);
                int pos = name.toLowerCase(Locale.ENGLISH).indexOf(prefixString);
                if (pos != -1) {
                    matched = true;
                }
            }
        }
        return matched;
    }

    public void setScrolling(boolean scrolling) {
        // Only affects rows bound afterwards; rows already shown keep whatever avatar they had.
        this.scrolling = scrolling;
    }

    public boolean isScrolling() {
        return this.scrolling;
    }
}
