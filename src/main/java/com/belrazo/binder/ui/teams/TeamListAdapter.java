/*
 * Adapts teams wrapped in ContactInfo for a list, with duplicate-free adds, a custom sort, letter
 * section headers and a case-insensitive substring filter. Items are identified by their wrapped
 * user object: add, getItemByTeam and getPosition compare with equals, while remove(UserTeam)
 * compares references. sort() orders by sort letters and then by team name, and
 * updateSectionHeader depends on that order to show each letter only on the first row of its
 * group. Filtering snapshots the full list into mOriginalValues on first use and publishes the
 * matching subset as mObjects.
 */
package com.belrazo.binder.ui.teams;

import android.content.Context;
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
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TeamListAdapter extends FilterableArrayAdapter<ContactInfo> implements SectionIndexer {
    private static Logger logger = LoggerFactory.getLogger(TeamListAdapter.class);
    private static class ViewHolder {
        TextView catalogView;
        TextView titleView;
        TextView subtitleView;
        ImageView indicatorView;
        MXAvatarImageView avatarView;
        CheckBox checkBox;
        ImageView accessoryView;
    }

    /**
     * Decides for each row whether it shows a checkbox or the accessory icon. It is read on every
     * bind, so a change shows on the next refresh.
     */
    private boolean itemSelectable;
    private OnAvatarsClickListener avatarsClickListener;

    public void setOnAvatarsClickListener(OnAvatarsClickListener avatarsClickListener) {
        this.avatarsClickListener = avatarsClickListener;
    }

    /**
     * Order: "@" first, "#" last, then by sort letters, then by team name ignoring case. Two items
     * that carry the same sort letters are ordered by team name.
     */
    private Comparator<ContactInfo> sortComparator = new Comparator<ContactInfo>() {
        @Override
        public int compare(ContactInfo lhs, ContactInfo rhs) {
            return compareContacts(lhs, rhs);
        }

        public int compareContacts(ContactInfo lhs, ContactInfo rhs) {
            // "@" sorts before and "#" after the other sort letters
            int ret;
            // The sameLetters guard stops two "@" items, or two "#" items, from each claiming to
            // come first, which would make the order inconsistent. Equal letters fall through to
            // the name comparison.
            boolean sameLetters = lhs.getSortLetters().equals(rhs.getSortLetters());
            // For example, "@" against "B" gives -1 and "#" against "B" gives 1; "A" against "#"
            // gives -1 through the rhs test.
            if (!sameLetters && (lhs.getSortLetters().equals("@") || rhs.getSortLetters().equals("#"))) {
                ret = -1;
            } else if (!sameLetters && (lhs.getSortLetters().equals("#") || rhs.getSortLetters().equals("@"))) {
                ret = 1;
            } else {
                // Otherwise letters compare with String.compareTo, so "A" comes before "B". Only a
                // tie reaches the name comparison, which casts both wrapped objects to UserTeam.
                ret = lhs.getSortLetters().compareTo(rhs.getSortLetters());
                if (ret == 0) {
                    UserTeam groupLHS = (UserTeam) lhs.getUserObject();
                    UserTeam groupRHS = (UserTeam) rhs.getUserObject();
                    return groupLHS.getName().compareToIgnoreCase(groupRHS.getName());
                }
            }
            return ret;
        }
    };

    public TeamListAdapter(Context context) {
        super(context);
    }

    /**
     * Linear scan, using equals on the wrapped object, over the items getCount reports. Returns
     * null when nothing matches.
     */
    public ContactInfo<?> getItemByTeam(UserTeam userTeam) {
        for (int i = 0; i < getCount(); i++) {
            ContactInfo item = getItem(i);
            if (item.getUserObject().equals(userTeam)) {

                return item;
            }
        }

        return null;
    }

    @Override
    public void add(ContactInfo object) {
        // A team whose wrapped object equals one already present is skipped, so repeated
        // deliveries of the same team add no second row. Each add scans the whole list.
        for (int i = 0; i < getCount(); ++i) {
            ContactInfo<?> c = getItem(i);
            if (c.getUserObject().equals(object.getUserObject())) {
                logger.debug("add: has the item");
                return;
            }
        }

        super.add(object);
    }

    /**
     * Returns the index among the items getCount reports, or -1 when the team is absent.
     * TeamsFragment.notifyItemsAdded uses it to scroll to new teams.
     */
    public int getPosition(UserTeam group) {
        int i;

        for (i = 0; i < getCount(); i++) {
            ContactInfo<?> c = getItem(i);
            if (c.getUserObject().equals(group)) {
                logger.debug("add: has the item");
                return i;
            }
        }

        return -1;
    }

    @Override
    protected void bindView(View convertView, Context context, int position) {
        ViewHolder holder = (ViewHolder) convertView.getTag();

        ContactInfo teamGroup = getItem(position);
        UserTeam team = (UserTeam)teamGroup.getUserObject();

        String groupName = team.getName();
        // Owners get the localized Owned label appended in parentheses after the team name.
        if (team.isOwner()) {
            groupName += " (" + ApplicationDelegate.getString(R.string.Owned) + ")";
        }
        holder.titleView.setText(groupName);
        holder.subtitleView.setText(team.getMemberCount() + " " + ApplicationDelegate.getString(R.string.Members));
        holder.avatarView.setShapeType(0);
        holder.avatarView.setAvatarPictureResource(R.drawable.contacts_cell_team);

        // Selectable mode shows the checkbox and hides the accessory icon, and the other mode does
        // the reverse. The checked state is read from the ContactInfo, so it follows the item when
        // rows are recycled.
        holder.checkBox.setVisibility(itemSelectable ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(teamGroup.isChecked());

        holder.accessoryView.setVisibility(itemSelectable ? View.GONE : View.VISIBLE);

        updateSectionHeader(teamGroup, holder, position);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int resource) {
        ViewHolder holder = new ViewHolder();

        // The holder is stored as the view's tag so bindView reuses the looked-up views.
        // Registering the row with ImageRecycler lets TeamsFragment release it through
        // recycleAdapterView in onDestroy.
        View convertView = LayoutInflater.from(context).inflate(
                R.layout.team_list_item, null);
        holder.catalogView = (TextView) convertView.findViewById(R.id.catalog);
        holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
        holder.subtitleView = (TextView) convertView.findViewById(R.id.tv_subtitle);
        holder.indicatorView = (ImageView) convertView.findViewById(R.id.iv_indicator);
        holder.avatarView = (MXAvatarImageView) convertView.findViewById(R.id.team_avatar);
        holder.avatarView.setBorder(1, 0xffdddddd);

        holder.checkBox = (CheckBox)convertView.findViewById(R.id.checkbox);
        holder.accessoryView = (ImageView)convertView.findViewById(R.id.iv_accessory);
        ImageRecycler.addAdapterView(this, convertView);
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * Returns the first index whose upper-cased first sort letter equals sectionIndex read as a
     * character code, or -1. On a sorted list, that is where the section starts. An empty sort
     * string throws at charAt(0).
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        for (int i = 0; i < super.getCount(); i++) {
            ContactInfo userGroup = super.getItem(i);
            String sortStr = userGroup.getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The section number is the character code of the first sort letter; for example, "B"
        // gives 66.
        ContactInfo userGroup = super.getItem(position);
        return userGroup.getSortLetters().charAt(0);
    }

    public void sort() {
        super.sort(sortComparator);
    }

    private void updateSectionHeader(ContactInfo contact, ViewHolder holder, int position)
    {
        // A row shows the catalog header only when it is the first row of its section. For
        // example, the first "B" team shows "B", and later "B" teams hide it. This relies on
        // sort() having run.
        int section = getSectionForPosition(position);

        boolean bSameSection = (position == getPositionForSection(section));
        if (bSameSection) {
            holder.catalogView.setVisibility(View.VISIBLE);
            holder.catalogView.setText(contact.getSortLetters());
        } else {
            holder.catalogView.setVisibility(View.GONE);
        }
    }

    @Override
    public Filter getFilter() {
        // The filter is created once and reused for every search.
        if (mFilter == null) {
            mFilter = new ContactFilter();
        }

        return mFilter;
    }

    private class ContactFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The first filtering pass copies the full list into mOriginalValues. Every later pass
            // starts from that copy, not from the already filtered mObjects.
            if (mOriginalValues == null) {
                // Cache the original items
                synchronized (mLock) {
                    mOriginalValues = new ArrayList<>(mObjects);
                }
            }

            // An empty prefix publishes a copy of the full snapshot.
            if (TextUtils.isEmpty(prefix)) {
                ArrayList<ContactInfo> list;
                synchronized (mLock) {
                    list = new ArrayList<>(mOriginalValues);
                }
                results.values = list;
                results.count = list.size();
            } else {
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<ContactInfo> values;
                synchronized (mLock) {
                    values = new ArrayList<>(mOriginalValues);
                }
                final int count = values.size();
                final ArrayList<ContactInfo> newValues = new ArrayList<ContactInfo>();

                for (int i = 0; i < count; i++) {
                    final ContactInfo<?> value = values.get(i);
                    // isMatched reads the adapter's mFilterString rather than the prefix argument,
                    // so the filter string has to be set before filtering starts.
                    if (isMatched(value)) {
                        newValues.add(value);
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            //noinspection unchecked
            mObjects = (List<ContactInfo>) results.values;
            // A non-empty result refreshes the list, and an empty one invalidates it.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    @Override
    protected boolean isMatched(ContactInfo teamGroup) {
        if (teamGroup == null) {
            return false;
        }

        // With no filter string every team matches. A team with a blank display name never matches
        // a non-empty filter.
        if (TextUtils.isEmpty(mFilterString)) {
            return true;
        }

        String name = teamGroup.getDisplayName();
        if (TextUtils.isEmpty(name)) {
            return false;
        }

        // Both sides are lower-cased with the English locale, so matching does not change with the
        // device locale. For example, "dev" matches "Web Developers".
        String prefix = mFilterString.toString().toLowerCase(Locale.ENGLISH);
        // Case-insensitive substring match on the display name

        if (name.toLowerCase(Locale.ENGLISH).indexOf(prefix) != -1) {
            return true;
        } else {
            return false;
        }
    }

    public void setItemSelectable(boolean selectable) {
        this.itemSelectable = selectable;
    }

    /**
     * Removes only the first item whose wrapped object is this exact instance; if no item matches,
     * nothing changes.
     */
    public void remove(UserTeam team) {
        for (int i = 0; i < getCount(); i++) {
            ContactInfo item = getItem(i);
            if (item.getUserObject() == team) {
                super.remove(getItem(i));
                break;
            }
        }
    }

    public interface OnAvatarsClickListener {
        void onAvatarsClick(int position);
    }
}
