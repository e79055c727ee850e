/*
 * Feeds a single-group table view with one row per XeAgent held in an in-memory list, which
 * callers fill and edit through the add, remove and clear methods. cellItemForRow turns an agent
 * into a UITableCellItem, choosing the icon by platform and lock state and disabling offline
 * agents. cellViewForRow copies that item onto a recycled or new UITableCellView, and getAgent
 * maps a row position back to its agent.
 */
package com.belrazo.binder.ui.xeagent;

import android.content.Context;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.ui.widget.uitableview.adapter.UITableViewAdapter;
import com.belrazo.binder.ui.widget.uitableview.model.AccessoryType;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.binder.ui.widget.uitableview.model.UITableCellItem;
import com.belrazo.binder.ui.widget.uitableview.model.UITableHeaderItem;
import com.belrazo.binder.ui.widget.uitableview.view.UITableCellView;
import com.belrazo.binder.ui.widget.uitableview.view.UITableHeaderView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for computer list view
 */
public class ComputerListAdapter extends UITableViewAdapter<UITableCellView> {

    /**
     * Rows follow insertion order, so row n shows agents.get(n).
     */
    private List<XeAgent> agents = null;

    public ComputerListAdapter() {
        this.agents = new ArrayList<>();
    }

    public void addAgent(XeAgent agent) {
        if (agents != null) {
            agents.add(agent);
        }
    }

    public void addAllAgent(List<XeAgent> userAgents) {
        // Null or empty lists are ignored; duplicates are not filtered.
        if (userAgents != null && !userAgents.isEmpty()) {
            agents.addAll(userAgents);
        }
    }

    public void removeAgent(XeAgent agent) {
        if (agents != null) {
            // Removes the first equal element as List.remove defines it; an absent agent leaves
            // the list unchanged.
            agents.remove(agent);
        }
    }

    public void clear() {
        if (agents != null) {
            agents.clear();
        }
    }

    public int getCount() {
        return agents != null ? agents.size() : 0;
    }

    @Override
    public UITableHeaderItem headerItemForGroup(Context context, IndexPath indexPath) {
        // The header item is empty, as there is only one group.
        return new UITableHeaderItem();
    }

    @Override
    public UITableCellItem cellItemForRow(Context context, IndexPath indexPath) {
        int row = indexPath.getRow();
        UITableCellItem cellItem = new UITableCellItem();
        // An out-of-range row gets a blank item instead of throwing.
        if (row < 0 || row >= agents.size()) {
            return cellItem;
        }
        XeAgent agent = agents.get(row);
        // Windows and Mac agents get platform icons, with a locked variant when password
        // protected; every other platform shows the cloud icon regardless of protection.
        if (XeAgentUtil.isWindows(agent)) {
            cellItem.setResImgLeft(agent.isPasswordProtected() ? R.drawable.selector_computer_win_locked : R.drawable.selector_computer_win);
        } else if (XeAgentUtil.isMac(agent)) {
            cellItem.setResImgLeft(agent.isPasswordProtected() ? R.drawable.selector_computer_win_locked : R.drawable.selector_computer_mac);
        } else {
            cellItem.setResImgLeft(R.drawable.selector_computer_cloud);
        }

        // Offline agents are shown disabled and without the disclosure accessory; online ones are
        // enabled with it.
        cellItem.setEnabled(agent.isOnline());
        cellItem.setTitle(agent.getName());
        cellItem.setAccessory(agent.isOnline() ? AccessoryType.DISCLOSURE : AccessoryType.NONE);
        return cellItem;
    }

    @Override
    public UITableHeaderView headerViewForGroup(Context context, IndexPath indexPath, UITableHeaderItem cellItem,
                                                UITableHeaderView convertView) {
        UITableHeaderView hView = null;
        // Reuses convertView when given; a reused header is returned as is, without being rebound
        // to indexPath.
        if (convertView == null) {
            hView = new UITableHeaderView(context, indexPath);
        } else {
            hView = convertView;
        }

        return hView;
    }

    @Override
    public UITableCellView cellViewForRow(Context context, IndexPath indexPath, UITableCellItem cellItem,
                                          UITableCellView convertView) {
        UITableCellView eView = null;
        if (convertView == null) {
            eView = new UITableCellView(context, indexPath);
        } else {
            eView = convertView;
        }

        // Every field is rewritten, so a recycled view carries nothing over from its earlier row.
        eView.setTitle(cellItem.getTitle());
        eView.setImage(cellItem.getResImgLeft());
        eView.setEnabled(cellItem.isEnabled());
        eView.setAccessory(cellItem.getAccessory());
        return eView;
    }

    @Override
    public int numberOfGroups() {
        return 1;
    }

    @Override
    public int numberOfRows(int group) {
        return agents.size();
    }

    @Override
    public int getItemId(IndexPath indexPath) {
        return super.getItemId(indexPath);
    }

    public XeAgent getAgent(int position) {
        // Negative positions and positions at or past the count return null; with 3 agents, only
        // positions 0 to 2 are valid.
        if(position > -1 && position < agents.size()) {
            return agents.get(position);
        }
        return null;
    }
}
