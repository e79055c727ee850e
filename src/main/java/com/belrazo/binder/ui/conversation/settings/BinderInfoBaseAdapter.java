/*
 * Builds the grouped rows of a binder or conversation settings table and binds them to cell views.
 * The constructor fills a list of row groups from the data provider and feature flags. The first
 * group holds title, cover image and email rows; an optional second group holds the category row.
 * The table reads counts and row items from that list by group and row index. The row id then
 * picks any extra binding in cellViewForRow. The setters update the stored row items, and the next
 * bind shows their values.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.widget.uitableview.adapter.UITableViewAdapter;
import com.belrazo.binder.ui.widget.uitableview.model.AccessoryType;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.binder.ui.widget.uitableview.model.UITableCellItem;
import com.belrazo.binder.ui.widget.uitableview.model.UITableHeaderItem;
import com.belrazo.binder.ui.widget.uitableview.view.UITableCellView;
import com.belrazo.binder.ui.widget.uitableview.view.UITableHeaderView;

import java.util.ArrayList;
import java.util.List;

public class BinderInfoBaseAdapter extends UITableViewAdapter<UITableCellView> {

    public static final int ROW_BINDER_TITLE = 1;
    public static final int ROW_COVER_IMAGE = 2;
    public static final int ROW_CATEGORY = 3;
    public static final int ROW_PUSH_NOTIFICATION = 4;
    public static final int ROW_LIBRARY = 5;
    public static final int ROW_SHARE_BINDER = 6;

    public static final int ROW_DUPLICATE_BINDER = 7;
    public static final int ROW_DELETE_BINDER = 8;
    public static final int ROW_DELETE_CHAT = 9;
    public static final int ROW_SEND_MESSAGES_SILENTLY = 10;
    public static final int ROW_BINDER_EMAIL_ADDRESS = 11;
    public static final int ROW_BINDER_DESCRIPTION = 12;

    public static final int OPTION_TYPE_GROUP_CHAT = 1;
    public static final int OPTION_TYPE_BINDER = 2;

    /**
     * Stays null when the category group is skipped, which setCategoryTitle checks for.
     */
    private UITableCellItem categoryCellItem;

    /**
     * Created only when the email address feature option is on.
     */
    private UITableCellItem emailCellItem;

    /**
     * Both stay null unless the provider reports an owner and the matching flag is on, so their
     * getters and setters null-check them.
     */
    protected UITableCellItem binderTitleCellItem;
    protected UITableCellItem coverImageCellItem;

    protected BinderSettingsProvider mDataProvider;

    /**
     * Outer index is the IndexPath group and inner index its row; numberOfGroups, numberOfRows and
     * the item lookups all read this list.
     */
    protected List<List<UITableCellItem>> groups; // Group Items
    protected List<UITableCellItem> group0;
    protected List<UITableCellItem> group1;

    /**
     * Order matters: the info group is added first so it sits at index 0, and any category group
     * follows it at index 1.
     */
    public BinderInfoBaseAdapter(BinderSettingsProvider dataProvider) {
        this.groups = new ArrayList<>();
        mDataProvider = dataProvider;

        initInfoGroup();
        initCategoryGroup();
    }

    public void updateInfo(boolean canWrite) {

    }

    private void initInfoGroup() {
        // group0 must exist before initTitleAndCoverItems, which appends to it.
        this.group0 = new ArrayList<>();
        this.initTitleAndCoverItems();

        if (MXUIFeatureConfig.hasEmailAddressOption()) {
            emailCellItem = new UITableCellItem();
            emailCellItem.setId(ROW_BINDER_EMAIL_ADDRESS);
            emailCellItem.setTitleResId(R.string.Binder_Email_Address);
            group0.add(emailCellItem);
        }
        // Added even when it ends up empty, so the info group always takes index 0.
        groups.add(group0);
    }

    protected void initTitleAndCoverItems() {
        // A null provider skips the title and cover rows without failing.
        if (mDataProvider != null && mDataProvider.isBinderOwner()) {
            if (Flaggr.getInstance().isEnabled(R.bool.show_binder_topic)) {
                binderTitleCellItem = new UITableCellItem();
                binderTitleCellItem.setId(ROW_BINDER_TITLE);
                binderTitleCellItem.setAccessory(AccessoryType.NONE);
                if (mDataProvider.isTeamBinder())
                    binderTitleCellItem.setTitle(ApplicationDelegate.getString(R.string.Team_Name));
                else {
                    binderTitleCellItem.setTitle(ApplicationDelegate.getString(R.string.Topic));
                }

                // For conversations the row is still shown, only disabled.
                if (mDataProvider.isConversation()) {
                    binderTitleCellItem.setEnabled(false);
                }
                group0.add(binderTitleCellItem);
            }
            if (Flaggr.getInstance().isEnabled(R.bool.show_cover_image)) {
                coverImageCellItem = new UITableCellItem();
                coverImageCellItem.setId(ROW_COVER_IMAGE);
                coverImageCellItem.setTitleResId(R.string.Cover_Image);

                if (mDataProvider.isConversation()) {
                    coverImageCellItem.setEnabled(false);
                }
                group0.add(coverImageCellItem);
            }
        }
    }

    private void initCategoryGroup() {
        // Returning here leaves group1 null; subclasses check for that before adding rows.
        if (mDataProvider.isConversation() || !Flaggr.getInstance().isEnabled(R.bool.show_binder_category))
            return;
        this.group1 = new ArrayList<UITableCellItem>();
        categoryCellItem = new UITableCellItem();
        categoryCellItem.setId(ROW_CATEGORY);
        categoryCellItem.setTitleResId(R.string.Category);
        group1.add(categoryCellItem);
        groups.add(group1);
    }


    public String getBinderTitle() {
        // Falls back to an empty string when no title row was built.
        return binderTitleCellItem != null ? binderTitleCellItem.getSubtitle() : "";
    }

    public void setBinderTitle(String name) {
        if (binderTitleCellItem != null) {
            binderTitleCellItem.setSubtitle(name);
        }
    }

    @Override
    public int getItemId(IndexPath indexPath) {
        // Null paths, headers and empty groups all yield -1.
        int id = -1;
        if (indexPath == null || indexPath.isHeader())
            return id;

        int groupPos = indexPath.getGroup();
        int itemPos = indexPath.getRow();

        // With title, cover and email rows present, group 0 row 2 is the email row, so the id is
        // ROW_BINDER_EMAIL_ADDRESS (11).
        List<UITableCellItem> group = groups.get(groupPos);
        if (group != null && !group.isEmpty()) {
            UITableCellItem item = group.get(itemPos);
            id = item.getId();
        }
        return id;
    }

    private UITableCellItem getCellItem(IndexPath indexPath) {
        UITableCellItem item = null;
        if (indexPath == null || indexPath.isHeader())
            return item;

        int groupPos = indexPath.getGroup();
        int itemPos = indexPath.getRow();

        List<UITableCellItem> group = groups.get(groupPos);
        if (group != null && !group.isEmpty()) {
            item = group.get(itemPos);
        }
        return item;
    }

    @Override
    public int numberOfGroups() {
        return groups.size();
    }

    @Override
    public int numberOfRows(int section) {
        List<UITableCellItem> group = groups.get(section);
        // A null group counts as zero rows.
        if (group == null)
            return 0;

        return group.size();
    }

    @Override
    public UITableHeaderItem headerItemForGroup(Context context, IndexPath indexPath) {
        UITableHeaderItem item = new UITableHeaderItem();
        if (indexPath.getGroup() == 0) {
        }
        return item;
    }

    @Override
    public UITableCellItem cellItemForRow(Context context, IndexPath indexPath) {
        return getCellItem(indexPath);
    }

    public void commit() {
        if (binderTitleCellItem != null) {

        }
    }

    @Override
    public UITableHeaderView headerViewForGroup(Context context, IndexPath indexPath,
                                                UITableHeaderItem headerItem, UITableHeaderView headerView) {
        if (headerView == null) {
            headerView = new UITableHeaderView(context, indexPath);
        }
        headerView.setTitle(headerItem.getTitle());
        return headerView;
    }

    @Override
    public UITableCellView cellViewForRow(Context context, IndexPath indexPath,
            UITableCellItem cellItem, UITableCellView cellView) {
        // The id is read up front because the switch below binds by row type.
        int id = getItemId(indexPath);
        UITableCellView cView = cellView;
        if (cView == null) {
            cView = new UITableCellView(context, indexPath);
        }
        int resId = cellItem.getTitleResId();
        // Title, subtitle and image are rebound only when the item reports a change; a recycled
        // view keeps its earlier values otherwise.
        if (cellItem.hasChanged()) {

            // A nonzero title resource id takes precedence over the literal title string.
            if (resId != 0) {
                cView.setTitle(resId);
            } else {
                cView.setTitle(cellItem.getTitle());
            }
            cView.setSubtitle2(cellItem.getSubtitleResId());
            // An empty or null image path clears the right image by passing 0.
            if (TextUtils.isEmpty(cellItem.getRightImgPath())) {
                cView.setRightImage(0);
            } else {
                cView.getRightImageView().setVisibility(View.VISIBLE);
                MXImageLoader.loadSmallBinderCover(cView.getRightImageView(), cellItem.getRightImgPath(), false);
            }

        }
        // Unlike the block above, this runs on every bind regardless of hasChanged.
        switch (id) {
        case ROW_BINDER_TITLE:
            // When title editing is enabled, typed text is written back into binderTitleCellItem,
            // so getBinderTitle returns what the user typed.
            if (Flaggr.getInstance().isEnabled(R.bool.enable_edit_binder_title)) {

                cView.setEditableSubtitle(cellItem.getSubtitle());
                cView.getEditableSubtitleView().addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        binderTitleCellItem.setSubtitle(s.toString());
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            } else {
                cView.setSubtitle(cellItem.getSubtitle());
            }
            break;
        case ROW_CATEGORY:
            // Shows whatever setCategoryTitle last stored.
            cView.setSubtitle(categoryCellItem.getSubtitle());
            break;
        }
        // The accessory is applied on every bind, so updates to it show on the next refresh.
        cView.setAccessory(cellItem.getAccessory());
        return cView;
    }

    public void setCategoryTitle(String title) {
        if (categoryCellItem != null) {
            categoryCellItem.setSubtitle(title);
        }
    }

    public void setCoverImgPath(String imgPath) {
        if (coverImageCellItem != null) {
            coverImageCellItem.setRightImgPath(imgPath);
        }
    }
}
