/*
 * Acts as the process-wide transfer manager for browsing a desktop agent's files. It holds the
 * agent chosen in the login list, builds AgentNetAPI instances for that agent, and titles the
 * screen with the agent's name. It also keeps a static UserBinder reference that callers can get
 * and set.
 */
package com.belrazo.binder.ui.xeagent;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.transfer.TransferAPI;
import com.belrazo.binder.ui.transfer.TransferFileListFragment;
import com.belrazo.binder.ui.transfer.TransferManager;
import com.belrazo.binder.ui.util.UIDevice;

public class XeAgentManager implements TransferManager.TransferManagerInterface {

    private static UserBinder userBinder = null;
    private static volatile XeAgentManager instance = null;
    private XeAgent agent = null;

    public static UserBinder getUserBinder() {
        return userBinder;
    }

    public static void setUserBinder(UserBinder board) {
        if (userBinder != board) {
            userBinder = board;
        }
    }

    /**
     * This is double-checked locking. The volatile field lets threads that skip the lock still see
     * a fully built instance.
     */
    public static XeAgentManager getInstance() {
        if (null == instance) {
            synchronized (XeAgentManager.class) {
                if (null == instance) {
                    instance = new XeAgentManager();
                }
            }
        }
        return instance;
    }

    @Override
    public String getName() {
        // Before any agent is selected, the title falls back to the Desktops string.
        return agent != null ? agent.getName() : ApplicationDelegate.getString(R.string.Desktops);
    }

    @Override
    public int getSignOutNameRes() {
        return R.string.Back;
    }

    @Override
    public void logout(Activity activity) {
        // Signing out of an agent only pops the current fragment, and the button for it is
        // labelled Back.
        UIDevice.popFragment(activity);
    }

    /**
     * Nothing is done here. Re-login has no effect for agents.
     */
    @Override
    public void reLogin(FragmentManager supportFragmentManager, Context context, String appDataFolder, String requestFrom) {

    }

    @Override
    public TransferAPI getAPI(TransferFileListFragment fragment) {
        return new AgentNetAPI(agent, fragment);
    }

    public void setAuthSuccess(XeAgent agent) {
        this.agent = agent;
    }
}
