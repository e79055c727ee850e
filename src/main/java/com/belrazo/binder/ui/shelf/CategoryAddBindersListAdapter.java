/*
 * Backs a checkable list of binders for picking which ones to add to a category. newView inflates
 * a row and stores its ViewHolder as the row's tag, and bindView fetches that holder and fills in
 * the item's title, cover and check state. A click anywhere on a row flips its checkbox and adds
 * or removes the binder in selectedBinders. getSelectedBinders hands that list out as the
 * adapter's own list. sort orders the items newest first by a per-binder timestamp.
 */
package com.belrazo.binder.ui.shelf;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class CategoryAddBindersListAdapter extends EnhancedArrayAdapter<UserBinder> implements View.OnClickListener {

    public class ViewHolder {
        public RoundedImageView mIvBinderThumbnail;
        public TextView mTvBinderName;
        public CheckBox mCheckBox;

        /**
         * Both the name view and the checkbox are tagged with the item, and onClick later reads
         * the binder back from the checkbox tag. The check state is recomputed from
         * selectedBinders on every bind, so a recycled row never keeps the previous item's tick.
         */
        public void bind(Context context, UserBinder userBinder, int position) {
            if (userBinder != null) {
                mTvBinderName.setTag(userBinder);
                String displayTitle = BinderUtil.getDisplayTitle(userBinder);
                mTvBinderName.setText(displayTitle);
                String thumbnailPath = userBinder.getThumbnailPath();
                // An empty or null thumbnail path falls back to the branding's default cover.
                if (TextUtils.isEmpty(thumbnailPath))
                    thumbnailPath = Branding.getInstance().getDefaultBrandingCoverPath();
                MXImageLoader.loadBigBinderCover(mIvBinderThumbnail, thumbnailPath, false);
                mCheckBox.setTag(userBinder);
                mCheckBox.setChecked(selectedBinders.contains(userBinder));
            }
        }
    }

    /**
     * Sorts in descending time order because it returns 1 when o1's time is smaller, which puts o1
     * after o2. For example, times 100 and 200 give 1, so the binder at 200 comes first; equal
     * times give 0.
     */
    private Comparator<UserBinder> comparator = new Comparator() {
        @Override
        public int compare(Object object1, Object object2) {
            return compareBinders((UserBinder)object1, (UserBinder) object2);
        }

        public int compareBinders(UserBinder o1, UserBinder o2) {
            // A meet is timed by its start time once started and by its creation time otherwise.
            // Any other binder is timed by its last feed time, or by the inner binder's updated
            // time when that is zero or negative.
            long timestamp1 = 0;
            if (o1.isMeet()) {
                if (o1.isMeetStarted())
                    timestamp1 = o1.getMeetStartTime();
                else
                    timestamp1 = o1.getCreatedTime();
            } else {
                timestamp1 = o1.getLastFeedTimestamp();
                if (timestamp1 <= 0)
                    timestamp1 = o1.getInnerBinder().getUpdatedTime(); // use updatedTime
            }
            long timestamp2 = 0;
            if (o2.isMeet()) {
                if (o2.isMeetStarted())
                    timestamp2 = o2.getMeetStartTime();
                else
                    timestamp2 = o2.getCreatedTime();
            } else {
                timestamp2 = o2.getLastFeedTimestamp();
                if (timestamp2 <= 0)
                    timestamp2 = o2.getInnerBinder().getUpdatedTime(); // use updatedTime
            }
            if (timestamp1 < timestamp2)
                return 1;
            else if (timestamp1 > timestamp2)
                return -1;
            else
                return 0;
        }
    };

    /**
     * Holds the binders the user has ticked, without duplicates, since onClick checks before
     * adding.
     */
    private List<UserBinder> selectedBinders = new ArrayList<>();

    public CategoryAddBindersListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View convertView, Context context, int position) {
        UserBinder userBinder = getItem(position);
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.bind(context, userBinder, position);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int layout) {
        ViewHolder viewHolder = new ViewHolder();
        final View v =
                LayoutInflater.from(context).inflate(R.layout.row_category_select_binder, null);
        viewHolder.mIvBinderThumbnail = (RoundedImageView) v.findViewById(R.id.iv_binder_thumbnail);
        viewHolder.mTvBinderName = (TextView) v.findViewById(R.id.tv_binder_name);
        viewHolder.mCheckBox = (CheckBox) v.findViewById(R.id.tv_binder_checkbox);
        ImageRecycler.addAdapterView(this, v);
        // Every row has the adapter as its click listener, so a tap anywhere on the row, not just
        // on the checkbox, toggles the selection.
        v.setOnClickListener(this);
        if (v != null) {
            v.setTag(viewHolder);
        }
        return v;
    }

    public void sort() {
        super.sort(comparator);
    }

    @Override
    public void onClick(View v) {
        // The holder comes from the row tag set in newView, and the binder comes from the checkbox
        // tag set in bind.
        ViewHolder viewHolder = (ViewHolder) v.getTag();
        UserBinder userBinder = (UserBinder) viewHolder.mCheckBox.getTag();
        // The current checkbox state decides the direction: a ticked box is cleared and its binder
        // removed, and an unticked box is ticked and its binder added once.
        if (viewHolder.mCheckBox.isChecked()) {
            viewHolder.mCheckBox.setChecked(false);
            selectedBinders.remove(userBinder);
        } else {
            viewHolder.mCheckBox.setChecked(true);
            if (!selectedBinders.contains(userBinder))
                selectedBinders.add(userBinder);
        }
    }

    /**
     * Returns the adapter's own list, not a copy, so it reflects later clicks.
     */
    public List<UserBinder> getSelectedBinders() {
        return selectedBinders;
    }
}
