/*
 * Backs a contacts list that mixes person rows and organization rows, each inflated from its own
 * layout and bound through a ViewHolder kept in the view's tag. Items are ordered by
 * sortComparator. While a row is bound, its item's sort letters are recomputed from the display
 * name, and a letter header is shown only on the first row of each section, which is found through
 * the SectionIndexer methods. Text filtering runs through ContactsFilter, which keeps the
 * unfiltered list in mOriginalValues and swaps a filtered copy into mObjects, with isMatched
 * deciding each item. The scrolling, itemSelectable, pendingStatus and sortEnabled flags are read
 * at bind time, so a change affects only rows bound afterwards.
 */
package com.belrazo.binder.ui.contacts;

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
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ContactsListAdapter extends FilterableArrayAdapter<ContactInfo<?>> implements SectionIndexer {
    private boolean scrolling = false;
    /**
     * Orders '@' before every other sort letter and '#' after every other one, compares the
     * remaining letters as strings, and breaks ties by display name ignoring case, with a null
     * name treated as empty. For example, '@' vs 'B' gives -1 in the first branch, and so does 'B'
     * vs '#'. Two 'M' items named 'mary' and 'Mark' differ first at 'y' vs 'k', so 'Mark' sorts
     * first.
     */
    private static Comparator<ContactInfo> sortComparator = new Comparator<ContactInfo>() {
        public int compare(ContactInfo lhs, ContactInfo rhs) {
            int comp;
            boolean sameLetters = lhs.getSortLetters().equals(rhs.getSortLetters());
            // The sameLetters guard keeps two '@' items, or two '#' items, out of these branches,
            // so they fall through to the name comparison.
            if (!sameLetters && (lhs.getSortLetters().equals("@") || rhs.getSortLetters().equals("#"))) {
                // if lhs is '@' or if rhs is '#'.
                comp = -1;
            } else if (!sameLetters && (lhs.getSortLetters().equals("#") || rhs.getSortLetters().equals("@"))) {
                // if lhs is '#' or if rhs is '@'.
                comp = 1;
            } else {
                comp = lhs.getSortLetters().compareTo(rhs.getSortLetters());
                if(comp == 0) {
                    // the same sort letters, compare the display names.
                    String name1 = lhs.getDisplayName();
                    String name2 = rhs.getDisplayName();
                    if(name1 == null) {
                        name1 = "";
                    }
                    if(name2 == null) {
                        name2 = "";
                    }
                    comp = name1.compareToIgnoreCase(name2);
                }
            }

            return comp;
        }
    };
    /**
     * When false, bindData hides the letter header and leaves the item's sort letters untouched.
     */
    private boolean sortEnabled = true;

    /**
     * Read in bindData to show or hide the checkbox on person rows.
     */
    private boolean itemSelectable;

    /**
     * When true, rows that bindData treats as organization contacts show the pending label if
     * their user object reports pending.
     */
    private boolean pendingStatus;
    public ContactsListAdapter(Context context) {
        super(context);
    }

    public void setItemSelectable(boolean itemSelectable) {
        this.itemSelectable = itemSelectable;
    }

    public void showPendingStatus(boolean pendingStatus) {
        this.pendingStatus = pendingStatus;
    }

    /**
     * Sorts the content of this adapter by sort letters and display name.
     */
    public void sort() {
        super.sort(sortComparator);

        // Reset the cached display names.
        if(mObjects != null) {
            // The current list and the unfiltered backup are both cleared, so whichever list is
            // shown after a filter change holds no stale display name.
            for(ContactInfo contactInfo:mObjects) {
                contactInfo.setDisplayName(null);
            }
        }

        if(mOriginalValues != null) {
            for(ContactInfo contactInfo:mOriginalValues) {
                contactInfo.setDisplayName(null);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A return of -1 is ListView's ignore type, so items of any other contact type are not
        // recycled. A return of 0 covers both person types and 1 covers organizations, which
        // matches the count of 2 from getViewTypeCount.
        int ret = -1;
        ContactInfo contactInfo = (ContactInfo) getItem(position);
        int ctype = contactInfo.getType();
        switch(ctype) {
            case ContactInfo.CONTACT_TYPE_BELRAZO:
            case ContactInfo.CONTACT_TYPE_ORG_MEMBER:
                ret = 0;
                break;
            case ContactInfo.CONTACT_TYPE_ORG:
                ret = 1;
                break;
        }
        return ret;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    protected void bindView(View view, Context context, int position){
        // The holder was attached in newView, whose layout choice matches this item's type because
        // getItemViewType keeps person rows and organization rows in separate recycle pools.
        ContactInfo contactInfo = super.getItem(position);
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.bindData(contactInfo, position);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int layout) {
        View view;
        ViewHolder holder = new ViewHolder();
        // Organization rows get a layout without subtitle, checkbox or status views, so those
        // holder fields stay null, and bindData touches only the title, avatar and header for this
        // type.
        if (((ContactInfo)getItem(position)).getType() == ContactInfo.CONTACT_TYPE_ORG) {
            view = LayoutInflater.from(context).inflate(R.layout.people_list_division_department_item, null);
            holder.catalogView = (TextView) view.findViewById(R.id.catalog);
            holder.titleView = (TextView) view.findViewById(R.id.tv_title);
            holder.avatarView = (MXAvatarImageView) view.findViewById(R.id.user_avatar);
            holder.indicatorView = (ImageView) view.findViewById(R.id.iv_disclosure);
            holder.indicatorView.setOnClickListener(null);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.people_list_item, null);
            holder.catalogView = (TextView) view.findViewById(R.id.catalog);
            holder.titleView = (TextView) view.findViewById(R.id.tv_title);
            holder.subtitleView = (TextView) view.findViewById(R.id.tv_subtitle);
            holder.indicatorView = (ImageView) view.findViewById(R.id.iv_indicator);
            holder.avatarView = (MXAvatarImageView) view.findViewById(R.id.user_avatar);
            holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            holder.statusView = (TextView) view.findViewById(R.id.tv_status);
            // The pending label's text is set once here, and bindData only toggles its visibility.
            holder.statusView.setText(R.string.Pending);
        }

        ImageRecycler.addAdapterView(this, view);
        view.setTag(holder);
        return view;
    }

    @Override
    public Object[] getSections() {
        // No section labels are offered, because sections are identified by character code
        // instead.
        return null;
    }

    @Override
    public int getPositionForSection(int section) {
        // A linear scan returns the first position whose upper-cased first sort letter equals the
        // section code, or -1 when none does. With sort letters 'A', 'A', 'B', section 66 maps to
        // position 2.
        for (int i = 0; i < super.getCount(); i++) {
            ContactInfo<?> contactInfo = super.getItem(i);
            String sortStr = contactInfo.getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        ContactInfo<?> contactInfo = super.getItem(position);
        // The section is the character code of the first sort letter without upper-casing, so 'B'
        // gives 66.
        return contactInfo.getSortLetters().charAt(0);
    }

    @Override
    public Filter getFilter() {
        // The filter is created once and then reused, so every call returns the same
        // ContactsFilter.
        if (mFilter == null) {
            mFilter = new ContactsFilter();
        }
        return mFilter;
    }

    @Override
    protected boolean isMatched(ContactInfo contactInfo) {
        // An item matches when the filter is empty. Otherwise the lower-cased filter is looked for
        // as a substring of the lower-cased display name, then of the email, then of the phone
        // number, stopping at the first hit. An item with an empty display name never matches a
        // non-empty filter, even when its email would. For example, filter 'Sm' matches 'John
        // Smith' through 'sm' in 'john smith'.
        boolean ret = false;

        if(contactInfo != null) {
            if (TextUtils.isEmpty(mFilterString)) {
                ret = true;
            } else {
                String name = contactInfo.getDisplayName();
                if (!TextUtils.isEmpty(name)) {
                    String prefix = mFilterString.toString().toLowerCase(Locale.ENGLISH);

                    int location = name.toLowerCase(Locale.ENGLISH).indexOf(prefix);
                    if (location != -1) {
                        ret = true;
                    }else {
                        String email = contactInfo.getEmail();
                        if(!TextUtils.isEmpty(email)) {
                            location = email.toLowerCase(Locale.ENGLISH).indexOf(prefix);
                            if(location != -1) {
                                ret = true;
                            }
                        }
                        if(!ret) {
                            String phoneNumber = contactInfo.getPhoneNum();
                            if(!TextUtils.isEmpty(phoneNumber)) {
                                // The phone number is searched without lower-casing.
                                location = phoneNumber.indexOf(prefix);
                                if(location != -1) {
                                    ret = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        return ret;
    }

    public boolean isScrolling() {
        return scrolling;
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    public boolean isSort() {
        return this.sortEnabled;
    }

    public void setIsSort(boolean isSort) {
        this.sortEnabled = isSort;
    }

    private class ViewHolder {
        TextView catalogView;
        TextView titleView;
        TextView subtitleView;
        ImageView indicatorView;
        MXAvatarImageView avatarView;
        CheckBox checkBox;

        TextView statusView;

        public void bindData(ContactInfo contactInfo, int position) {
            int ctype = contactInfo.getType();
            switch(ctype) {
                case ContactInfo.CONTACT_TYPE_ORG_MEMBER:
                case ContactInfo.CONTACT_TYPE_BELRAZO: {
                    UserObject userObj = contactInfo.toUserObject();
                    String displayName = UserNameUtil.getDisplayName(userObj);

                    this.titleView.setText(displayName);
                    this.subtitleView.setVisibility(View.VISIBLE);
                    this.subtitleView.setText(userObj.getEmail());

                    this.avatarView.setShapeType(0);
                    String avatarPic = "";
                    // While the list is scrolling, an empty picture path is passed, so the avatar
                    // falls back to the initials given beside it.
                    if(!ContactsListAdapter.this.scrolling) {
                        avatarPic = userObj.getPicture2x();
                    }
                    this.avatarView.setAvatarPicture2x(avatarPic, UserNameUtil.getInitials(userObj));
                    this.avatarView.showPresence(userObj.isOnline());

                    this.checkBox.setVisibility(ContactsListAdapter.this.itemSelectable? View.VISIBLE:View.GONE);
                    this.checkBox.setChecked(contactInfo.isChecked());

                    // Rows flagged here hide the disclosure indicator and are the only ones that
                    // can show the pending label.
                    boolean isOrgContact = false;
                    if(ctype == 4) {
                        isOrgContact = true;
                    }

                    //show pending status
                    if (ContactsListAdapter.this.pendingStatus && isOrgContact) {
                        boolean isPending = false;
                        // Only BizGroupMember user objects carry a pending flag, so any other user
                        // object counts as not pending.
                        if(userObj instanceof BizGroupMember) {
                            isPending = ((BizGroupMember)userObj).isPending();
                        }
                        this.statusView.setVisibility(isPending ? View.VISIBLE : View.GONE);
                    } else {
                        this.statusView.setVisibility(View.GONE);
                    }
                    this.indicatorView.setVisibility(isOrgContact?View.GONE:View.VISIBLE);
                }
                break;

                case ContactInfo.CONTACT_TYPE_ORG: {
                    this.titleView.setText(contactInfo.getDisplayName());
                    this.avatarView.setAvatarPictureResource(R.drawable.business_directory);
                }
                break;
            }

            // When sorting is on, the sort letters are recomputed from the display name on every
            // bind.
            if(ContactsListAdapter.this.sortEnabled) {
                String displayName = contactInfo.getDisplayName();
                updateSortLetters(displayName, contactInfo, position);
            } else {
                this.catalogView.setVisibility(View.GONE);
            }
        }

        private void updateSortLetters(String name, ContactInfo contactInfo, int position) {
            // A letter A-Z becomes its own section. A first character in the CJK range gets its
            // letters from ContactInfo.getChineseSortLetters. Any other character, and an empty or
            // null name, goes under '#'.
            if (!TextUtils.isEmpty(name)) {
                // check the first letter in the user name.
                String fl = name.substring(0, 1).toUpperCase();
                if(fl.matches("[A-Z]")) {
                    contactInfo.setSortLetters(fl.toUpperCase());
                } else if(fl.matches("[\u4E00-\u9FA5]+")) {
                    // Chinese characters.
                    contactInfo.setSortLetters(ContactInfo.getChineseSortLetters(fl));
                }  else {
                    contactInfo.setSortLetters("#");
                }
            } else {
                contactInfo.setSortLetters("#");
            }

            // The header shows only on the first row of a section. With sort letters 'A', 'A',
            // 'B', position 1 has section 65, whose first position is 0, so its header is hidden.
            int section = getSectionForPosition(position);
            if(position == getPositionForSection(section)){
                this.catalogView.setVisibility(View.VISIBLE);
                this.catalogView.setText(contactInfo.getSortLetters());
            } else {
                this.catalogView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void add(ContactInfo<?> item) {
        // Duplicates are detected by identity rather than equals, so a distinct object with equal
        // content is still added, and a null item is ignored.
        if(item != null) {
            // add the contact info if it does not exists yet.
            boolean exists = false;
            for(int index = 0; index < getCount(); index++) {
                ContactInfo<?> contactInfo = getItem(index);
                if(contactInfo == item) {
                    exists = true;
                    break;
                }
            }

            if(!exists) {
                super.add(item);
            }
        }
    }

    public void remove(UserContact userContact) {
        if(userContact != null) {
            // Removes the first item whose user object is this exact UserContact instance, through
            // the inherited remove(ContactInfo) overload, and then stops.
            for(int index = 0; index < getCount(); index++) {
                ContactInfo<?> contactInfo = getItem(index);
                Object uobj = contactInfo.getUserObject();
                if(uobj instanceof UserContact) {
                    if(uobj == userContact){
                        remove(contactInfo);
                        break;
                    }
                }
            }
        }
    }

    private class ContactsFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            final FilterResults results = new FilterResults();

            // The first filtering pass saves the current items as the unfiltered list, which every
            // later pass filters from.
            if (mOriginalValues == null) {
                synchronized (mLock) {
                    mOriginalValues = new ArrayList<ContactInfo<?>>(mObjects);
                }
            }

            if (TextUtils.isEmpty(prefix)) {
                final ArrayList<ContactInfo<?>> list;
                // Copies are taken under mLock so that the loop works on a stable snapshot even if
                // the original list changes meanwhile.
                synchronized (mLock) {
                    list = new ArrayList<ContactInfo<?>>(mOriginalValues);
                }
                results.values = list;
                results.count = list.size();
            } else {
                final String prefixString = prefix.toString().toLowerCase();

                final ArrayList<ContactInfo<?>> values;
                synchronized (mLock) {
                    values = new ArrayList<ContactInfo<?>>(mOriginalValues);
                }

                final int count = values.size();
                final ArrayList<ContactInfo<?>> newValues = new ArrayList<ContactInfo<?>>();

                for (int i = 0; i < count; i++) {
                    final ContactInfo<?> value = values.get(i);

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
            // The filtered list replaces mObjects, and an empty result invalidates the data set
            // instead of reporting a change.
            mObjects = (List<ContactInfo<?>>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
