/*
 * Supplies an expandable list with up to two sections: group 0 lists the shared binders as child
 * rows, and group 1, present only while showRemoveButton is true, is a Remove from Contacts header
 * with no children. setSharedBinders replaces the backing list and notifies observers, after which
 * getChildrenCount, getChild and the group title read that list. getGroupView and getChildView
 * reuse convertView when one is given. New child rows come from createChildView, which attaches a
 * ViewHolder that bindChildView later fills from the binder at the row's position.
 */
package com.belrazo.binder.ui.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.widget.BinderCoverContainer;

import java.util.ArrayList;
import java.util.List;

public class SharedBinderListAdapter extends BaseExpandableListAdapter  {

    /**
     * Backing list for group 0's children; it is never reassigned, only cleared and refilled by
     * setSharedBinders.
     */
    private List<UserBinder> sharedBinders = new ArrayList<>();
    private boolean showRemoveButton;
    /**
     * Kept for callers through setScrolling and isScrolling; none of this adapter's view code
     * reads it.
     */
    private boolean scrolling;

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    public boolean isScrolling() {
        return scrolling;
    }

    /**
     * The flag sets the initial group count: true gives two groups, false gives one.
     */
    public SharedBinderListAdapter(boolean removeFromContactsVisible) {
        showRemoveButton = removeFromContactsVisible;
    }

    /**
     * The list is cleared even when binders is null, and observers are notified in either
     * case.
     */
    public void setSharedBinders(List<UserBinder> binders) {
        sharedBinders.clear();
        if (binders != null) {
            sharedBinders.addAll(binders);
        }
        super.notifyDataSetChanged();
    }

    /**
     * Changes the group count, so callers must refresh the list for it to take
     * effect.
     */
    public void setShowRemoveButton(boolean bShow) {
        showRemoveButton = bShow;
    }

    @Override
    public int getGroupCount() {
        // If there is Remove From Contacts button, there are two sections. Otherwise there will
        // be only one section, i.e., shared binder list
        return showRemoveButton ? 2 : 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Only group 0 has children; e.g. with three binders and the button shown, the counts are
        // 3 for group 0 and 0 for group 1.
        return groupPosition == 0 ? sharedBinders.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Groups carry no data object; getGroupView builds each header from its position alone.
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groupPosition == 0 ? sharedBinders.get(childPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every group and child id is 0, which matches hasStableIds returning false, so the list
        // cannot use ids to track rows.
        return 0L;
    }

    @Override
    public int getGroupTypeCount() {
        // Covers getGroupType's full range; the count is read once when the adapter is set.
        return 2;
    }

    @Override
    public int getGroupType(int groupPosition) {
        // 0 -> shared binder list
        // 1 -> remove from contacts button
        return (groupPosition == 0)? 0 : 1;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0L;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View groupView = convertView;
        // The type picks the layout to inflate; because getGroupTypeCount declares both types, a
        // recycled convertView comes from a group of the same type and can be reused as is.
        int groupType = getGroupType(groupPosition);

        if (groupView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            switch (groupType) {
            case 0:
                groupView = layoutInflater.inflate(R.layout.user_profile_first_group_view, null);
                break;
            case 1:
                groupView = layoutInflater.inflate(R.layout.user_profile_second_group_view, null);
                break;
            default:
                break;
            }
        }

        // Both group layouts must contain tv_group_title; only the type-0 layout is also expected
        // to hold iv_group_indicator.
        TextView tvGroupTitle = (TextView) groupView.findViewById(R.id.tv_group_title);

        switch (groupType) {
        case 0: {
            ImageView ivIndicator = (ImageView) groupView.findViewById(R.id.iv_group_indicator);
            // The plural title is used only for more than one binder: 0 or 1 binders show
            // Shared_Binder, 2 or more show Shared_Binders.
            int textId = sharedBinders.size() > 1 ? R.string.Shared_Binders : R.string.Shared_Binder;
            tvGroupTitle.setText(textId);
            ivIndicator.setImageResource(isExpanded ? R.drawable.section_expanded_darkgray
                    : R.drawable.section_collapsed_darkgray);
            break;
        }
        case 1:
            tvGroupTitle.setText(R.string.Remove_from_Contacts);
            break;
        default:
            break;
        }

        return groupView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        // Stays null for any group but 0; getChildrenCount reports no children there, so such a
        // position is not requested.
        View childView = null;
        if (groupPosition == 0) {
            childView = convertView;
            if (childView == null) {
                childView = createChildView(parent.getContext());
            }
            bindChildView(childView, childPosition);
        }
        return childView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * position indexes sharedBinders directly; a null entry leaves the reused row showing whatever
     * it last displayed.
     */
    private void bindChildView(View convertView, int position) {
        UserBinder binder = sharedBinders.get(position);
        if (binder != null) {

            // The cast relies on the tag createChildView attaches, so every view bound here must
            // have been built by that method.
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            // show cover
            viewHolder.cover.showCover(binder);

            // show title
            String binderName = BinderUtil.getDisplayTitle(binder);
            viewHolder.text.setText(binderName);

            viewHolder.accessory.setImageResource(R.drawable.accessory_disclosure);
        }
    }

    private View createChildView(Context context) {
        View v = LayoutInflater.from(context).inflate(
                R.layout.item_select_binder, null);

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.cover = (BinderCoverContainer) v
                .findViewById(R.id.layout_cover);
        viewHolder.text = (TextView) v.findViewById(R.id.title);
        viewHolder.accessory = (ImageView) v.findViewById(R.id.accessory);
        viewHolder.accessory.setVisibility(View.GONE);
        v.setTag(viewHolder);

        // Registers each newly inflated row with ImageRecycler along with this adapter; this
        // happens once per created view, not on every bind.
        ImageRecycler.addAdapterView(this, v);
        return v;
    }

    public static class ViewHolder {
        public BinderCoverContainer cover; // Binder cover.
        public TextView text; // Binder Name.
        public TextView text2;
        public ImageView accessory; // Binder list item accessory.
    }
}
