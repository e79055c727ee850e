/*
 * Backs the timeline filter list: three fixed placeholder rows (all, favorites, unread) followed
 * by the user's real categories, each drawn as an icon, a name and a count. addAll rebuilds the
 * list from scratch, dropping default categories and invited org categories. It then sorts so the
 * placeholders stay on top, followed by org categories, then teams, then the rest.
 * updateTotalNumbers supplies the placeholder counts, setCheckedCategory marks one row for the
 * branding color, and bindView switches on getItemViewType to pick each row's icon, label and
 * count.
 */
package com.belrazo.binder.ui.timeline.filter;

import android.content.Context;
import android.graphics.ColorFilter;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class FilterListAdapter extends EnhancedArrayAdapter<UserCategory> {
    /**
     * Counts for the three placeholder rows; they keep their last values until updateTotalNumbers
     * receives a non-null list.
     */
    private int binderCount = 0;
    private int favoriteCount = 0;
    private int unreadCount = 0;
    private UserCategory checkedCategory;
    private final ColorFilter brandingColorFilter = OrgBranding.getInstance().getBrandingColorFilter();
    private final int brandingColor = OrgBranding.getInstance().getBrandingColor();

    /**
     * Placeholder categories shared by every adapter instance. The comparator and getItemViewType
     * recognize them by reference identity, not by id; each gets a random id and the same object
     * id.
     */
    public static final UserCategory mock_all_binder = new UserCategory();
    public static final UserCategory mock_important = new UserCategory();
    public static final UserCategory mock_unread = new UserCategory();

    static {
        mock_all_binder.setId(UUID.randomUUID().toString());
        mock_all_binder.setObjectId("mock");
        mock_important.setId(UUID.randomUUID().toString());
        mock_important.setObjectId("mock");
        mock_unread.setId(UUID.randomUUID().toString());
        mock_unread.setObjectId("mock");
    }

    /**
     * Orders by rank only: all, favorites, unread, then org categories, teams and everything else,
     * with items of the same rank comparing as 0. Example: a team compared with a plain category
     * passes the placeholder and org checks, reaches lhs.isTeam() with rhs not a team, and returns
     * -1, so the team sorts first.
     */
    private Comparator<UserCategory> categoryComparator = new Comparator<UserCategory>() {
        @Override
        public int compare(UserCategory lhs, UserCategory rhs) {
            return compareCategories(lhs, rhs);
        }

        public int compareCategories(UserCategory lhs, UserCategory rhs) {
            int weight;
            if (lhs == mock_all_binder) {
                weight = -1;
            } else if (rhs == mock_all_binder) {
                weight = 1;
            } else if (lhs == mock_important) {
                weight = -1;
            } else if (rhs == mock_important) {
                weight = 1;
            } else if (lhs == mock_unread) {
                weight = -1;
            } else if (rhs == mock_unread) {
                weight = 1;
            } else if (lhs.isOrg()) {
                weight = rhs.isOrg() ? 0 : -1;
            } else if (rhs.isOrg()) {
                weight = 1;
            } else if (lhs.isTeam()) {
                weight = rhs.isTeam() ? 0 : -1;
            } else if (rhs.isTeam()) {
                weight = 1;
            } else {
                weight = 0;
            }
            return weight;
        }
    };

    /**
     * getItemViewType returns these values, and they must stay within 0 to getViewTypeCount()
     * minus 1, which is why that count is 7.
     */
    public static final int ALL_BINDER = 0;
    public static final int IMPORTANT_BINDER = 1;
    public static final int UNREAD_BINDER = 2;
    public static final int BUSINESS_BINDER = 3;
    public static final int TEAM = 4;
    public static final int DEFAULT_CATEGORY = 5;
    public static final int CATEGORY = 6;

    public FilterListAdapter(Context context) {
        super(context);
    }

    /**
     * Example: three binders, one a favorite with 2 unread feeds and another with 1 unread feed,
     * give binderCount 3, favoriteCount 1 and unreadCount 2. A null list leaves all three counts
     * unchanged. The method doesn't refresh the list, so rows already on screen show the new
     * numbers only after they are rebound.
     */
    public void updateTotalNumbers(List<UserBinder> binders) {
        if (binders != null) {
            favoriteCount = 0;
            unreadCount = 0;
            for (UserBinder userBinder: binders) {
                if (userBinder.isFavorite()) {
                    favoriteCount++;
                }
                if (userBinder.getUnreadFeedCount() > 0) {
                    unreadCount++;
                }
            }
            binderCount = binders.size();
        }
    }

    @Override
    public void addAll(Collection<? extends UserCategory> collection) {
        // Auto-notify is turned off so the clear and each add don't refresh the list one at a
        // time; one notifyDataSetChanged follows the sort.
        super.setNotifyOnChange(false);
        super.clear();
        // The placeholders are added again on every call because the clear above removes them
        // along with the old categories.
        super.add(mock_all_binder);
        super.add(mock_important);
        super.add(mock_unread);
        super.addAll(filterCategories(collection));
        this.sort(categoryComparator);
        super.notifyDataSetChanged();
    }

    /**
     * Skips default categories and org categories that are only invited, so neither kind appears
     * in the filter; the caller's collection is left unchanged.
     */
    private List<UserCategory> filterCategories(Collection<? extends UserCategory> collection) {
        List<UserCategory> categoryList = new ArrayList<>();
        for (UserCategory category : collection) {
            if (category.isDefault() || (category.isOrg() && category.isOrgInvited())) {
                continue;
            }
            categoryList.add(category);
        }
        return categoryList;
    }


    @Override
    public int getViewTypeCount() {
        return 7;
    }

    @Override
    public int getItemViewType(int position) {
        UserCategory category = getItem(position);
        // Placeholders are matched first, by identity. A real category takes the type of the first
        // true flag in the order org, team, default, so an org that is also a team shows as
        // BUSINESS_BINDER.
        return category == mock_all_binder ? ALL_BINDER : category == mock_important ? IMPORTANT_BINDER : category == mock_unread ? UNREAD_BINDER
                : category.isOrg() ? BUSINESS_BINDER : category.isTeam() ? TEAM : category.isDefault() ? DEFAULT_CATEGORY : CATEGORY;
    }

    private int getCategoryTextColor(Context context, UserCategory category) {
        // A checked row uses the branding color for both its name and its count; every other row
        // uses the app's dark gray.
        return isChecked(category) ? brandingColor : ContextCompat.getColor(context, R.color.mxDarkgray);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        UserCategory category = super.getItem(position);
        if (category != null) {
            CategoryViewHolder holder = (CategoryViewHolder) view.getTag();
            holder.nameView.setTextColor(getCategoryTextColor(context, category));
            holder.countView.setTextColor(getCategoryTextColor(context, category));
            view.setVisibility(View.VISIBLE);
            // Placeholder rows show the adapter-wide totals from updateTotalNumbers, while real
            // categories show their own binder count.
            switch (getItemViewType(position)) {
                case ALL_BINDER:
                    holder.icon.setImageResource(R.drawable.common_timeline);
                    holder.nameView.setText(R.string.All);
                    holder.countView.setText(String.valueOf(binderCount));
                    break;
                case IMPORTANT_BINDER:
                    holder.icon.setImageResource(R.drawable.common_dropdown_favorite);
                    holder.nameView.setText(R.string.Favorites);
                    holder.countView.setText(String.valueOf(favoriteCount));
                    break;
                case UNREAD_BINDER:
                    holder.icon.setImageResource(R.drawable.common_dropdown_unread);
                    holder.nameView.setText(R.string.Unread);
                    holder.countView.setText(String.valueOf(unreadCount));
                    break;
                case BUSINESS_BINDER:
                    holder.icon.setImageResource(R.drawable.common_dropdown_team);
                    // Org rows append the localized business label in parentheses; for example, a
                    // name Sales with the label Business gives Sales(Business).
                    holder.nameView.setText(category.getName() + "(" + view.getResources().getString(R.string.Business) + ")");
                    holder.countView.setText(String.valueOf(category.getBinderCount()));
                    break;
                case TEAM:
                    holder.icon.setImageResource(R.drawable.common_dropdown_team);
                    holder.nameView.setText(category.getName());
                    holder.countView.setText(String.valueOf(category.getBinderCount()));
                    break;
                case DEFAULT_CATEGORY:
                    holder.icon.setImageResource(R.drawable.common_dropdown_category);
                    holder.nameView.setText(R.string.Default_Category);
                    holder.countView.setText(String.valueOf(category.getBinderCount()));
                    break;
                case CATEGORY:
                    holder.icon.setImageResource(R.drawable.common_dropdown_category);
                    holder.nameView.setText(category.getName());
                    holder.countView.setText(String.valueOf(category.getBinderCount()));
                    break;
                default:
                    break;
            }
            // The tint is set or cleared on every bind because row views are recycled and may
            // still carry the previous row's checked state.
            holder.icon.setColorFilter(isChecked(category) ? brandingColorFilter : null);
        }
    }

    private boolean isChecked(UserCategory category) {
        // Uses equals, unlike the identity checks elsewhere, so a different instance equal to the
        // checked one is also highlighted; a null checkedCategory means no row is checked.
        return checkedCategory != null && checkedCategory.equals(category);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        CategoryViewHolder holder = new CategoryViewHolder();
        View view = LayoutInflater.from(context).inflate(R.layout.timeline_filter_item, null);
        holder.icon = (ImageView) view.findViewById(R.id.filter_icon);
        holder.nameView = (TextView) view.findViewById(R.id.filter_name);
        holder.countView = (TextView) view.findViewById(R.id.filter_num);
        if (view != null) {
            view.setTag(holder);
        }
        return view;
    }

    private static class CategoryViewHolder {
        public ImageView icon;
        public TextView nameView;
        public TextView countView;
    }

    /**
     * Only stores the choice; rows show the new highlight when they are next bound, so the caller
     * has to refresh the list to see it.
     */
    public void setCheckedCategory(UserCategory category) {
        this.checkedCategory = category;
    }
}
