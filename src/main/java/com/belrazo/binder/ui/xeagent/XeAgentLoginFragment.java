/*
 * Shows the user's desktop agents in a table and lets the user email a download link for the
 * desktop app or open the files of an online agent. onCreate builds and initializes the presenter.
 * onViewCreated wires up the views and then calls presenter.onViewCreate, which loads the agents
 * and calls back setListItems. The notifyItems* callbacks then keep the adapter in step as agents
 * are added, updated or removed. A ViewSwitcher shows child 1 while any agents are listed and
 * child 0 otherwise.
 */
package com.belrazo.binder.ui.xeagent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.transfer.DesktopFileListFragment;
import com.belrazo.binder.ui.transfer.TransferManager;
import com.belrazo.binder.ui.util.LocalMailClient;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.uitableview.listener.OnCellClickListener;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.binder.ui.widget.uitableview.view.UITableView;

import java.util.List;

public class XeAgentLoginFragment extends MvpFragment<XeAgentPresenter> implements View.OnClickListener, SimpleBarConfigurationFactory, OnCellClickListener, XeAgentView {

    private XeAgentPresenter presenter;
    private ViewSwitcher switcher = null;
    private ComputerListAdapter adapter = null;
    private UITableView tableView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created once per fragment instance. The null passed to initialize is
        // not used, because the presenter reads the current user from the profile interactor
        // itself.
        presenter = new XeAgentPresenterImpl();
        presenter.initialize(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_agent_login, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        switcher = (ViewSwitcher) view.findViewById(R.id.layout_switcher);

        View downloadLinkButton = view.findViewById(R.id.btn_email_download_link);
        if (null != downloadLinkButton) {
            downloadLinkButton.setOnClickListener(this);
        }

        tableView = (UITableView) view.findViewById(R.id.lv_computers);
        if (null != tableView) {
            tableView.setOnCellClickListener(this);
            // An existing adapter is reused when the view is recreated, so agents already loaded
            // stay listed.
            if (adapter == null)
                adapter = new ComputerListAdapter();
            tableView.setAdapter(adapter);
        }

        if (null != presenter) {
            // This comes last because the presenter's callbacks go straight to setListItems and
            // the notify methods, which use the switcher, adapter and table set above.
            presenter.onViewCreate(this);
        }
    }

    private void updateSwitcher(boolean hasDesktops) {
        if (null != switcher) {
            // Child 1 is shown when there are desktops and child 0 when there are none.
            switcher.setDisplayedChild(hasDesktops ? 1 : 0);
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Desktops);
                actionbar.hideLeftButton();
                actionbar.showRightButtonAsNormal(R.string.Cancel);
            }
        };
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        // A click on btn_right_text closes the adaptive UI, while the download-link button asks
        // the presenter for a link, which comes back through onShareDownloadLink.
        if (id == R.id.btn_right_text) {
            closeAdaptiveUI();
        } else if (id == R.id.btn_email_download_link) {
            if (null != presenter)
                presenter.requestDownloadLink();
        }
    }

    @Override
    public void onShareDownloadLink(String link) {
        String subject = getString(R.string.Download_link_for_Belrazo_Desktop_App);
        String message = getString(R.string.Belrazo_Desktop_App_is_available_for_download_from, link);
        // The recipient is passed as null, so the user fills in the address in the mail client.
        LocalMailClient.send(ApplicationDelegate.getContext(), null, subject, message);
    }

    private void closeAdaptiveUI() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void onCellClick(View view, IndexPath indexPath) {
        if (null != adapter) {
            XeAgent agent = adapter.getAgent(indexPath.getRow());
            if (null != agent) {
                // XeAgentManager.getAPI builds its AgentNetAPI from the agent stored by
                // setAuthSuccess. The manager and the agent are therefore set before
                // DesktopFileListFragment is pushed.
                if (agent.isOnline()) {
                    TransferManager.getInstance().setCurManager(XeAgentManager.getInstance());
                    XeAgentManager.getInstance().setAuthSuccess(agent);
                    UIDevice.pushFragment(getActivity(), new DesktopFileListFragment(), super.getArguments(), true);
                } else {
                    UIDevice.showToastMessage(getActivity(), getString(R.string.This_computer_is_offline));
                }
            }
        }
    }

    @Override
    public void setListItems(List<XeAgent> userAgents) {
        // A null or empty list, including the null the presenter passes after a load error, shows
        // child 0 and leaves the adapter's current rows untouched.
        if (null != userAgents && !userAgents.isEmpty()) {
            updateSwitcher(true);
            if (null != adapter) {
                adapter.clear();
                adapter.addAllAgent(userAgents);
                if (null != tableView) {
                    tableView.notifyDataSetChanged();
                }
            }
        } else {
            updateSwitcher(false);
        }
    }

    @Override
    public void notifyItemsAdded(List<XeAgent> agents) {
        if (agents != null) {
            for (XeAgent agent : agents) {
                if (adapter != null && agent != null) {
                    adapter.addAgent(agent);
                }
            }
            if (null != tableView) {
                tableView.notifyDataSetChanged();
            }
            // The switcher follows the adapter's total after the additions. For example, 0 rows
            // plus 2 added agents gives a count of 2, so child 1 is shown.
            updateSwitcher(adapter.getCount() > 0);
        }
    }

    @Override
    public void notifyItemsUpdated(List<XeAgent> agents) {
        // The agents argument is not read here. The table is redrawn from whatever the adapter
        // currently holds.
        if (null != tableView) {
            tableView.notifyDataSetChanged();
        }
        updateSwitcher(adapter.getCount() > 0);
    }

    @Override
    public void notifyItemsDeleted(List<XeAgent> agents) {
        if (agents != null) {
            for (XeAgent agent : agents) {
                // Null entries in the list are skipped, and each remaining agent is removed from
                // the adapter one by one before a single redraw.
                if (adapter != null && agent != null) {
                    adapter.removeAgent(agent);
                }
            }
            if (null != tableView) {
                tableView.notifyDataSetChanged();
            }
            updateSwitcher(adapter.getCount() > 0);
        }
    }

}
