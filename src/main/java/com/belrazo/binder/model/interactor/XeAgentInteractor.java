/*
 * Contract for listing, browsing and importing from the user's agents. init supplies the user and
 * a listener for pushed agent changes, retrieveAgents loads the list, and the folder and passcode
 * calls each target one agent or entry.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.XeAgent;

import java.util.List;

public interface XeAgentInteractor extends Interactor {
    void init(UserObject user, OnXeAgentCallback callback);
    void cleanup();

    String getAgentDownloadLink();
    void retrieveAgents(Callback<List<XeAgent>> callback);
    void setPasscode(XeAgent agent, String passcode);
    void clearPasscode(XeAgent agent);
    void listAgentRootFolder(XeAgent agent, OnListAgentRootFolderCallback callback);
    void refreshAgentRootFolder(XeAgent agent);
    void listFolder(Entry folder, OnListFolderCallback callback);
    void refreshFolder(XeAgent agent, Entry folder);
    void importEntryTo(XeAgent agent, Entry entry, String destBinderId, Callback<Void> callback);

    interface OnXeAgentCallback {
        void onAgentsCreated(List<XeAgent> agents);
        void onAgentsUpdated(List<XeAgent> agents);
        void onAgentsDeleted(List<XeAgent> agents);
    }

    /**
     * Result listener for the folder listing calls: success hands back the requested agent or
     * folder object, and failure gives an error code and description.
     */
    interface OnListAgentRootFolderCallback {
        void onListAgentRootFolderRequestSuccess(XeAgent agent);
        void onListAgentRootFolderRequestFailed(int errorCode, String errorDesc);
    }

    interface OnListFolderCallback {
        void onListFolderRequestSuccess(Entry folder);
        void onListFolderRequestFailed(int errorCode, String errorDesc);
    }
}
