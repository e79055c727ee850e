/*
 * Backs a list of non-member contacts with rows that show a name, an email or phone fallback, an
 * initials avatar, a source indicator, and either a selection checkbox or an invite button. sort()
 * orders the items by sort letters and then display name, and the same sort letters drive the
 * section indexer, which decides which row shows a letter header. ContactsFilter narrows the
 * visible items through isMatched and keeps the unfiltered snapshot in the base class's
 * mOriginalValues. The adapter itself listens to every invite button and forwards the pressed
 * row's ContactInfo to the registered OnEventListener.
 */
package com.belrazo.binder.ui.contacts;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.GoogleContact;
import com.belrazo.binder.ui.vo.LocalContact;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * <ul>
 * <li>Support sorting by sort letters.</li>
 * <li>Support filter all ContactInfo object if Name or Email contains the FilterString(Ignore
 * case).</li>
 * <li>Support search item by email.</li>
 * <li>Support {@link SectionIndexer} interface.</li>
 * <li>Support {@link com.belrazo.binder.ui.util.ImageRecycler} interface.</li>
 * </ul>
 */
public class OtherContactsListAdapter extends FilterableArrayAdapter<ContactInfo>
        implements View.OnClickListener, SectionIndexer {
    /**
     * When true, rows show the checkbox and hide the invite button, and when false the reverse; it
     * is read at bind time, so rows change only when they are bound again.
     */
    private boolean itemSelectable;
    private OnEventListener listener;
    /**
     * Only stored and returned here; binding does not read it.
     */
    private boolean scrolling = false;

    public OtherContactsListAdapter(Context context) {
        super(context);
    }

    private Comparator<ContactInfo> comparator = new Comparator<ContactInfo>() {
        @Override
        public int compare(ContactInfo lhs, ContactInfo rhs) {
            return compareContacts(lhs, rhs);
        }

        // Worked cases: lhs "@" vs rhs "A" gives -1, lhs "A" vs rhs "#" gives -1, lhs "#" vs rhs
        // "Z" gives 1, and "B" vs "B" falls through to the display names. Every item must have
        // non-null sort letters, since equals is called on them directly.
        public int compareContacts(ContactInfo lhs, ContactInfo rhs) {
            int result;
            // The "@" and "#" checks run before the plain comparison; items with equal sort
            // letters skip them and are ordered by display name.
            boolean sameLetters = lhs.getSortLetters().equals(rhs.getSortLetters());
            if (!sameLetters && (lhs.getSortLetters().equals("@") || rhs.getSortLetters().equals("#"))) {
                result = -1;
            } else if (!sameLetters && (lhs.getSortLetters().equals("#") || rhs.getSortLetters().equals("@"))) {
                result = 1;
            } else {
                // Reached when both items share the same letters or neither sits in a special
                // position, so the letters compare in natural string order.
                result = lhs.getSortLetters().compareTo(rhs.getSortLetters());

                if (result == 0) {
                    result = lhs.getDisplayName()
                            .compareToIgnoreCase(rhs.getDisplayName());
                }
            }
            return result;
        }
    };

    /**
     * Section headers depend on this order, because a header appears only on the first row
     * carrying each leading sort letter.
     */
    public void sort() {
        super.sort(comparator);
    }

    public void setOnEventListener(OnEventListener listener) {
        this.listener = listener;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        ContactInfo c = super.getItem(position);
        ViewHolder holder = (ViewHolder) view.getTag();
        // bindViewData first sets the generic contact indicator; the switch below overrides it
        // only for types 1 and 2, so any other type keeps the generic icon.
        bindViewData(view, c);
        switch (c.getType()) {
            case 1:
                holder.indicatorView.setImageResource(R.drawable.common_contact);
                break;
            case 2:
                holder.indicatorView.setImageResource(R.drawable.google_contact);
                break;
            default:
                break;
        }
        // With sort letters "B" the section is 66, the code of 'B'; getPositionForSection(66)
        // returns the first index whose letters start with 'B', so only that row shows the "B"
        // header.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            holder.catalogView.setVisibility(View.VISIBLE);
            holder.catalogView.setText(c.getSortLetters());
        } else {
            // GONE rather than INVISIBLE, so rows after the first leave no gap and a row view
            // bound again loses any header it showed before.
            holder.catalogView.setVisibility(View.GONE);
        }
    }

    private void bindViewData(View view, ContactInfo c) {
        ViewHolder holder = (ViewHolder) view.getTag();
        String displayName = c.getDisplayName();
        holder.titleView.setText(displayName);
        holder.subtitleView.setVisibility(View.VISIBLE);
        String email = c.getEmail();
        // Every property is set on each bind, so a row view bound again keeps nothing from its
        // previous contact; the subtitle falls back to the phone number when there is no email.
        if (TextUtils.isEmpty(email)) {
            holder.subtitleView.setText(c.getPhoneNum());
        } else {
            holder.subtitleView.setText(email);
        }
        holder.subtitleView.setTextColor(0xFF000000);
        // No picture is passed, so the avatar shows only initials from the display name, and
        // presence is always hidden.
        holder.avatarView.setAvatarPicture(null, UserNameUtil.getInitials(displayName, null));
        holder.avatarView.showPresence(false);

        // The checkbox and the invite button never show together: selectable mode shows the
        // checkbox, otherwise the button.
        holder.checkBox.setVisibility(itemSelectable ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(c.isChecked());
        holder.indicatorView.setImageResource(R.drawable.common_contact);

        // Only LocalContact and GoogleContact user objects carry an invited flag; any other or
        // null user object counts as not invited, leaving the button enabled with the Invite
        // label.
        boolean isInvited = false;
        Object obj = c.getUserObject();
        if (obj instanceof LocalContact) {
            isInvited = ((LocalContact) obj).isInvited();
        } else if (obj instanceof GoogleContact) {
            isInvited = ((GoogleContact) obj).isInvited();
        }
        holder.actionButton.setVisibility(itemSelectable ? View.GONE : View.VISIBLE);
        holder.actionButton.setEnabled(!isInvited);
        holder.actionButton.setText(isInvited ? R.string.Invited : R.string.Invite);
        // The contact travels on the button's tag, so onClick can tell which row was pressed
        // without a position lookup.
        holder.actionButton.setTag(c);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int type) {
        View view = LayoutInflater.from(context).inflate(R.layout.non_belrazo_contact_list_item, null);
        ViewHolder holder = new ViewHolder();
        holder.catalogView = (TextView) view.findViewById(R.id.catalog);
        holder.titleView = (TextView) view.findViewById(R.id.tv_title);
        holder.subtitleView = (TextView) view.findViewById(R.id.tv_subtitle);
        holder.indicatorView = (ImageView) view.findViewById(R.id.iv_indicator);
        holder.avatarView = (MXAvatarImageView) view.findViewById(R.id.user_avatar);
        holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        holder.actionButton = (Button) view.findViewById(R.id.btn_action);
        // A single listener, this adapter, serves every row's button; the row is identified later
        // through the tag set in bindViewData.
        holder.actionButton.setOnClickListener(this);
        // The holder is stored on the view so bindView and bindViewData reach the child views
        // without repeated findViewById calls.
        view.setTag(holder);
        ImageRecycler.addAdapterView(this, view);
        return view;
    }

    @Override
    public Filter getFilter() {
        // Created once and reused for every later filter request.
        if (mFilter == null) {
            mFilter = new ContactsFilter();
        }
        return mFilter;
    }

    public void setItemSelectable(boolean itemSelectable) {
        this.itemSelectable = itemSelectable;
    }

    @Override
    protected boolean isMatched(ContactInfo c) {
        if (c == null) return false;

        boolean match = false;
        // An empty filter matches everything. Otherwise the display name is tested first and the
        // email only as a fallback, both as case-insensitive substring searches in the English
        // locale; "Ann" matches the name "Joanna" because "joanna" contains "ann". A contact with
        // an empty display name never matches a non-empty filter, even when its email would.
        if (TextUtils.isEmpty(mFilterString)) {
            match = true;
        } else {
            String name = c.getDisplayName();
            if (!TextUtils.isEmpty(name)) {
                String prefix = mFilterString.toString().toLowerCase(Locale.ENGLISH);

                // IgnoreCase
                int location = name.toLowerCase(Locale.ENGLISH).indexOf(prefix);
                if (location != -1) {
                    match = true;
                } else {
                    String email = c.getEmail();
                    if (!TextUtils.isEmpty(email) && email.toLowerCase(Locale.ENGLISH).indexOf(prefix) != -1) {
                        match = true;
                    }
                }
            }
        }
        return match;
    }

    /**
     * Linear scan that returns the first item whose email equals the argument ignoring case; a
     * null argument or no match returns null, and items without an email are skipped.
     */
    public ContactInfo getItem(String email) {
        if (email == null) {
            return null;
        }
        for (int index = 0; index < getCount(); index++) {
            String itemEmail = getItem(index).getEmail();
            if (itemEmail != null && itemEmail.toLowerCase().equals(email.toLowerCase())) {
                return getItem(index);
            }
        }
        return null;
    }

    @Override
    public void add(ContactInfo item) {
        // Null items are ignored. Presence is checked by reference with ==, not equals, so a
        // different ContactInfo object holding the same data is still added; each call scans every
        // current item.
        if (item != null) {
            for (int index = 0; index < getCount(); index++) {
                ContactInfo c = getItem(index);
                // One user can add to the target list one time.
                if (c == item) {
                    return;
                }
            }
            super.add(item);
        }
    }

    private class ContactsFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The first pass snapshots the current items into mOriginalValues under mLock, and
            // every later pass filters that snapshot, so items filtered out earlier can reappear.
            // performFiltering runs on the Filter's worker thread, hence the lock around reads of
            // the shared lists.
            if (mOriginalValues == null) {
                synchronized (mLock) {
                    mOriginalValues = new ArrayList<ContactInfo>(mObjects);
                }
            }

            // An empty constraint restores a copy of the whole snapshot.
            if (TextUtils.isEmpty(prefix)) {
                ArrayList<ContactInfo> list;
                synchronized (mLock) {
                    list = new ArrayList<ContactInfo>(mOriginalValues);
                }
                results.values = list;
                results.count = list.size();
            } else {
                final String prefixString = prefix.toString().toLowerCase();

                ArrayList<ContactInfo> values;
                synchronized (mLock) {
                    values = new ArrayList<ContactInfo>(mOriginalValues);
                }

                final int count = values.size();
                final ArrayList<ContactInfo> newValues = new ArrayList<ContactInfo>();

                for (int i = 0; i < count; i++) {
                    final ContactInfo value = values.get(i);
                    // isMatched tests mFilterString from the base class rather than the constraint
                    // passed in here.
                    if (isMatched(value)) {
                        newValues.add(value);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        /**
         * Runs on the UI thread and swaps the visible list for the filtered one; a non-empty
         * result notifies a change, and an empty one invalidates the data set.
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            //noinspection unchecked
            mObjects = (List<ContactInfo>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    private static class ViewHolder {
        TextView catalogView;
        TextView titleView;
        TextView subtitleView;
        ImageView indicatorView;
        MXAvatarImageView avatarView;
        CheckBox checkBox;
        public Button actionButton;
    }

    @Override
    public void onClick(View v) {
        Object obj = v.getTag();
        // Only views tagged with a ContactInfo, that is the invite buttons, reach the listener,
        // and clicks are dropped while no listener is set.
        if (obj instanceof ContactInfo && listener != null) {
            listener.onInvite((ContactInfo) obj);
        }
    }

    public interface OnEventListener {
        void onInvite(ContactInfo contact);
    }

    @Override
    public Object[] getSections() {
        // No section objects are offered; sections are the character codes of the first sort
        // letter.
        return null;
    }

    @Override
    public int getPositionForSection(int section) {
        // Returns the first index whose upper-cased sort letters start with the character whose
        // code equals section, or -1 when none does; every item needs non-empty sort letters
        // because charAt(0) is read.
        for (int i = 0; i < super.getCount(); i++) {
            ContactInfo c = super.getItem(i);
            String sortStr = c.getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        ContactInfo c = super.getItem(position);
        // The section number is the code of the first sort-letter character as stored; 'B' gives
        // 66.
        return c.getSortLetters().charAt(0);
    }

    public boolean isScrolling() {
        return scrolling;
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }
}
