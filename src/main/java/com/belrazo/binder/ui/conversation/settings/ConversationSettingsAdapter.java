/*
 * Settings table for conversations: it keeps BinderSettingsAdapter's rows but drops the title and
 * cover rows by making their init step empty, and it restyles one row after the base builds each
 * cell.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.content.Context;

import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.binder.ui.widget.uitableview.model.UITableCellItem;
import com.belrazo.binder.ui.widget.uitableview.view.UITableCellView;

public class ConversationSettingsAdapter extends BinderSettingsAdapter {

    public ConversationSettingsAdapter(BinderSettingsProvider dataProvider) {
        super(dataProvider);
    }

    @Override
    protected void initTitleAndCoverItems() {
        //hide the title and cover image cell.
    }

    @Override
    public UITableCellView cellViewForRow(Context context, IndexPath indexPath, UITableCellItem cellItem, UITableCellView view) {
        // The base builds or reuses the cell first, so only the colour is changed here.
        UITableCellView cellView = super.cellViewForRow(context, indexPath, cellItem, view);
        // Row ids come from the base adapter; every row except id 9 is left as built.
        int itemId = super.getItemId(indexPath);
        switch (itemId) {
            case 9:
                // red title for the delete/leave row
                cellView.getTitleView().setTextColor(-65536);
                break;
            default:
                break;
        }
        return cellView;
    }
}
