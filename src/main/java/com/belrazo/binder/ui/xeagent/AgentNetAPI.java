/*
 * Lets the shared transfer file browser browse and import files from a XeAgent computer, and all
 * three mode getters declare every operation Asynchronous. getFileList starts a listing through
 * the XeAgentInteractor and returns null. The callbacks convert the agent's Entry objects into
 * TransferFileEntry rows and hand them to the fragment, while downloadFile imports an entry into
 * the user binder and reports back the same way. Error code 40301 from listing or import leads to
 * showPasscodeDialog, which either reapplies a cached passcode or asks for one, then reloads the
 * fragment. CUserAgentPasscodeController keeps the passcode state, and attach and detach set the
 * context the dialog is built on.
 */
package com.belrazo.binder.ui.xeagent;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.XeAgentInteractor;
import com.belrazo.binder.model.interactor.XeAgentInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.transfer.TransferAPI;
import com.belrazo.binder.ui.transfer.TransferDownloadFileException;
import com.belrazo.binder.ui.transfer.TransferDownloadProgressInterface;
import com.belrazo.binder.ui.transfer.TransferFileEntry;
import com.belrazo.binder.ui.transfer.TransferFileListFragment;
import com.belrazo.binder.ui.transfer.TransferGetFileListException;
import com.belrazo.binder.ui.transfer.TransferGetThumbnailException;
import com.belrazo.binder.ui.transfer.TransferPassport;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MimeUtil;
import com.belrazo.binder.ui.util.UIDevice;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Xe Agent network API
 */
public class AgentNetAPI implements TransferAPI, TransferPassport {
    private static final Logger logger = LoggerFactory.getLogger(AgentNetAPI.class);

    private XeAgent agent = null;

    private TransferFileListFragment fragment = null;

    // pending list for those entry array need get thumbnail
    private List<TransferFileEntry> pendingThumbnailEntries = null;

    /**
     * Shares its passcode cache with every other controller through a static list, so a passcode
     * entered here is also seen by later instances for the same agent id.
     */
    private CUserAgentPasscodeController passcodeController = null;

    /**
     * Initialized in the constructor with the current user's profile; every listing, passcode
     * change and import in this class goes through it.
     */
    private XeAgentInteractor interactor;
    /**
     * Null until attach and again after detach; showPasscodeDialog treats null as the signal to
     * skip the dialog.
     */
    private Context context;

    /**
     * Handler may be null, and each list and import callback checks it before use. The interactor
     * is built and initialized before the passcode controller, which keeps a reference to it.
     */
    AgentNetAPI(XeAgent agent, TransferFileListFragment handler) {
        this.agent = agent;
        this.fragment = handler;
        if (handler != null) {
            fragment.setIndeterminateProgress(true);
        }
        pendingThumbnailEntries = new ArrayList<>();
        BusProvider.getInstance().register(this);

        MyProfileInteractor profileInteractor = MyProfileInteractorImpl.getInstance();
        UserObject userObject = profileInteractor.getCurrentUser();
        interactor = new XeAgentInteractorImpl();
        interactor.init(userObject, null);
        passcodeController = new CUserAgentPasscodeController(agent, interactor);
    }

    // Get file list
    @Override
    public ArrayList<TransferFileEntry> getFileList(String path, Object originalObject)
            throws TransferGetFileListException {
        if (agent != null) {
            // Only the root path with no source object lists the agent's top level; any other path
            // needs the Entry in originalObject, and a non-root path with a null object starts
            // nothing.
            if ("/".equals(path) && originalObject == null) {
                interactor.listAgentRootFolder(agent, new XeAgentInteractor.OnListAgentRootFolderCallback() {
                    @Override
                    public void onListAgentRootFolderRequestSuccess(XeAgent value) {
                        // A null parent tells loadEntries to read agent.getEntries() rather than a
                        // folder's children.
                        loadEntries((Entry) null);
                    }

                    @Override
                    public void onListAgentRootFolderRequestFailed(int errorCode, String errorMessage) {
                        handleListError(errorCode, errorMessage);
                    }
                });
            } else if (originalObject != null) {
                interactor.listFolder((Entry) originalObject, new XeAgentInteractor.OnListFolderCallback() {
                    @Override
                    public void onListFolderRequestSuccess(Entry entry) {
                        loadEntries(entry);
                    }

                    @Override
                    public void onListFolderRequestFailed(int errorCode, String errorMessage) {
                        handleListError(errorCode, errorMessage);
                    }
                });
            }
        }
        // Always null because the mode is Asynchronous: rows arrive later through
        // fragment.onGetListCompleted, and failures go through handleListError.
        return null;
    }

    @Override
    public TransferAPI.TransferAPIMode getFileListModel() {
        return TransferAPI.TransferAPIMode.Asynchronous;
    }

    // Download file
    @Override
    public void downloadFile(TransferFileEntry file, String toPath,
                             TransferDownloadProgressInterface progress, Bundle args)
            throws TransferDownloadFileException {

        // Imports go into the binder given by XeAgentManager; when there is none, nothing is sent
        // and the fragment gets neither a completion nor a failure callback.
        UserBinder binder = XeAgentManager.getUserBinder();

        if (binder != null && interactor != null) {
            // Downloading here means importing the agent entry into that binder; mOriginalEntry
            // must be the Entry set by convertToFileEntries.
            interactor.importEntryTo(agent, (Entry) file.mOriginalEntry, binder.getBinderId(), new Interactor.Callback() {
                @Override
                public void onCompleted(Object result) {
                    handleImportCompleted((Void) result);
                }

                void handleImportCompleted(Void aVoid) {
                    logger.debug("importEntryTo onCompleted");
                    if (fragment != null) {
                        fragment.onDownloadSingleFileCompleted();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    logger.debug("importEntryTo onError errorCode {} message {}", errorCode, errorMessage);
                    if (fragment != null) {
                        // Any import error marks the cached passcode as not accepted, unlike
                        // listing, which does so only for code 40301; a later showPasscodeDialog
                        // then prompts instead of reusing the cached value.
                        passcodeController.updatePasscodeState(false);
                        if (errorCode == 40301) {
                            // The loading dialog is hidden before the prompt; the fragment reloads
                            // once a passcode is confirmed.
                            fragment.hideLoadingDialog();
                            showPasscodeDialog();
                        } else {
                            fragment.onDownloadSingleFileFailed(
                                    ApplicationDelegate.getString(R.string.failed_to_upload_a_file));
                        }
                    }
                }
            });
        }
    }

    @Override
    public TransferAPI.TransferAPIMode getDownloadFileModel() {
        return TransferAPI.TransferAPIMode.Asynchronous;
    }

    // Download thumbnail
    @Override
    public void getThumbnail(final TransferFileEntry file, String toLocalPath, final TransferAPI.OnDownloadListener listener)
            throws TransferGetThumbnailException {
        // mOriginalEntry is the Entry stored during conversion; a null entry makes this call a
        // no-op with no listener callback.
        Entry entry = (Entry) file.mOriginalEntry;
        if (entry != null) {
            // Read before the download starts, so the branch below sees the path as it was at the
            // time of the call.
            String thumbPath = entry.getThumbnailPath();

            // request the thumbnail; an entry without a thumbnail path yet is kept in the pending list
            entry.downloadThumbnailPath(new EntityBase.OnDownloadListener() {

                @Override
                public void onProgressUpdate(String id, long received, long total) {
                    if (listener != null) {
                        listener.onProgressUpdate(id, received, total);
                    }
                }

                @Override
                public void onError(String id, int errCode, String errMsg) {
                    if (listener != null) {
                        listener.onError(id, errCode, errMsg);
                    }
                }

                @Override
                public void onComplete(String id, String path) {
                    if (listener != null) {
                        listener.onComplete(id, path);
                    }
                }
            });

            // Entries still without a path join pendingThumbnailEntries; the loop compares by
            // reference, so the same TransferFileEntry is added only once however often its
            // thumbnail is requested.
            if (TextUtils.isEmpty(thumbPath)) {
                boolean found = false;
                for (TransferFileEntry e : pendingThumbnailEntries) {
                    if (e == file) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    pendingThumbnailEntries.add(file);
                }
            } else {
                // A known path is published at once, while the listener still receives the
                // download callbacks.
                file.mThumbnail = thumbPath;
            }
        }
    }

    @Override
    public TransferAPI.TransferAPIMode getThumbnailModel() {
        return TransferAPI.TransferAPIMode.Asynchronous;
    }

    /**
     * The context given here is what the passcode dialog is built on; until attach is called, the
     * dialog is never shown.
     */
    @Override
    public void attach(Context context) {
        BusProvider.getInstance().register(this);
        this.context = context;
    }

    @Override
    public void detach() {
        // After detach the context is null, so a later 40301 error no longer opens a dialog.
        BusProvider.getInstance().unregister(this);
        this.context = null;
    }

    // Handle the error of list function.
    private void handleListError(int errorCode, String errorMessage) {
        if (fragment != null) {
            // Only code 40301 changes the passcode state; other codes pass the server message
            // straight to the fragment.
            if (errorCode == 40301) {
                // Marking the passcode as rejected before showPasscodeDialog makes it prompt
                // rather than reapply the cached value.
                passcodeController.updatePasscodeState(false);
                showPasscodeDialog();
                fragment.hideLoadingDialog();
            } else {
                fragment.onGetListFailed(errorMessage);
            }
        }
    }

    // Load entries
    private void loadEntries(Entry parentEntry) {
        // Every successful listing reaches here, so the cached passcode, if there is one, is
        // marked as accepted and its timestamp renewed.
        passcodeController.updatePasscodeState(true);
        if (agent != null) {
            List<Entry> entities = null;
            if (parentEntry == null) {
                entities = agent.getEntries();
            } else {
                entities = parentEntry.getEntries();
            }

            // A null entry list sends nothing to the fragment.
            if (entities != null) {
                ArrayList<TransferFileEntry> listEntries = convertToFileEntries(entities);

                if (fragment != null) {
                    fragment.onGetListCompleted(listEntries);
                }
            }
        }
    }

    // Convert the list of Entries to TransferFileEntries.
    private ArrayList<TransferFileEntry> convertToFileEntries(List<Entry> entities) {
        ArrayList<TransferFileEntry> listEntries = new ArrayList<>();
        TransferFileEntry fe;
        for (Entry e : entities) {
            fe = new TransferFileEntry();

            fe.mFileName = e.getName();

            // Codes 20, 10 and 30 map to folder, file and drive; any other code leaves mType at
            // the TransferFileEntry default.
            switch (e.getType()) {
                case 20:
                    fe.mType = TransferFileEntry.FileEntryType.ENTRY_FOLDER;
                    break;
                case 10:
                    fe.mType = TransferFileEntry.FileEntryType.ENTRY_FILE;
                    break;
                case 30:
                    fe.mType = TransferFileEntry.FileEntryType.ENTRY_DRIVE;
                    break;
                default:
                    break;
            }

            // Everything that is not ENTRY_FILE counts as a directory, so folders and drives both
            // do.
            fe.mIsDir = (fe.mType == TransferFileEntry.FileEntryType.ENTRY_FILE) ? false : true;
            fe.mModified = AndroidUtils.formatFileModifiedTime(ApplicationDelegate.getContext(), e.getModifiedTime());
            fe.mSize = e.getLength();
            fe.mHasThumbnail = e.hasThumbnail();
            // not request thumbnail first in get file list
            fe.mRequestThumbnail = false;
            // The mime type is looked up from the lower-cased name, so "REPORT.PDF" and
            // "report.pdf" resolve the same way.
            fe.mMimeType = MimeUtil.getMimeType(e.getName().toLowerCase());

            // now for XeAgent can support import file to binder, if it is file/folder/drive
            fe.mIsSupportingDownload = true;
            // Kept so that getFileList, downloadFile and getThumbnail can cast back to Entry.
            fe.mOriginalEntry = e;

            listEntries.add(fe);
        }

        return listEntries;
    }

    @Override
    public boolean checkPassport() {
        // True means a protected agent has no live passcode left and the caller must prompt;
        // unprotected agents always give false.
        return passcodeController.checkIfPasscodeExpired();
    }

    @Override
    public void inputPassport() {
        showPasscodeDialog();
    }

    //Show passcode dialog
    private void showPasscodeDialog() {
        if (agent != null) {
            // Reuses a cached passcode only when it is at most five minutes old and was last
            // marked as accepted; the dialog is then skipped and the list reloads directly.
            if (agent.isPasswordProtected()) {

                String passcode = passcodeController.getAgentPasscode();
                if (!StringUtils.isEmpty(passcode) && passcodeController.isPasscodeValid()) {
                    interactor.setPasscode(agent, passcode);
                    passcodeController.setAgentTimeStampCurrent();
                    fragment.hideLoadingDialog();
                    fragment.reload();
                    return;
                }
            }

            if (context == null) {
                // Detached: there is no window to show the dialog in, and a screen opened again
                // gets an API of its own that asks again.
                return;
            }
            LayoutInflater li = LayoutInflater.from(getDisplayContext());
            View view = li.inflate(R.layout.dialog_with_edit, null);
            final EditText edtPassword = (EditText) view.findViewById(R.id.editText);
            // The password variation masks the typed characters.
            edtPassword.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);

            MXAlertDialog.showCustomizedDialog(getDisplayContext(), ApplicationDelegate.getString(R.string.Enter_Passcode), view, R.string.Unlock,
                    new MXAlertDialog.OnCustomizedDialogListener() {

                        @Override
                        public void onConfirmed() {
                            UIDevice.hideSoftKeyboard(getDisplayContext(), edtPassword);

                            String passcode = edtPassword.getText().toString();
                            // Empty input stores nothing, yet the fragment still reloads.
                            if (passcode != null && passcode.length() != 0) {
                                passcodeController.setAgentPasscode(passcode);
                                interactor.setPasscode(agent, passcode);
                                passcodeController.setAgentTimeStampCurrent();
                            }
                            fragment.hideLoadingDialog();
                            fragment.reload();
                        }

                        @Override
                        public void onCancelled() {
                            UIDevice.hideSoftKeyboard(getDisplayContext(), edtPassword);
                        }
                    });
        }
    }

    // Get context
    private Context getDisplayContext() {
        // Falls back to the application context while detached; the dialog itself is only built
        // while attached.
        return context == null ? ApplicationDelegate.getContext() : context;
    }
}
