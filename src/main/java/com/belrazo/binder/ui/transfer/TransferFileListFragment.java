/*
 * Fragment that browses a remote transfer source and downloads chosen files into a local folder.
 * onCreate reads the download folder, the request origin and the flattened flag from its
 * arguments. onAttach gets the API from TransferManager and attaches the activity, and
 * onViewCreated starts the listing of "/". Listings go through TransferGetFileListTask and return
 * in onGetListCompleted or onGetListFailed. Downloads go through TransferDownloadFileTask, with
 * rotation locked until a completion or failure callback; the public per-file methods feed
 * outcomes into the task's queue. onDestroy cancels the current tasks and leaves the event bus.
 */
package com.belrazo.binder.ui.transfer;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import com.bumptech.glide.Glide;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.ui.adapter.FileBrowserAdapter;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.SwipeRefreshFileBrowserFragment;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MimeUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFolderVO;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransferFileListFragment extends SwipeRefreshFileBrowserFragment<TransferFileEntry>
        implements
        TransferDownloadFileTask.OnTransferDownloadFileListener,
        TransferGetFileListTask.OnGetFileListTaskListener {

    /**
     * The REQUEST_FROM argument; it is sent back with the download event and passed to reLogin.
     */
    private String requestFrom;
    /**
     * The "downloads" argument, or null when it is absent; files are written under it.
     */
    private String downloadFolder;
    /**
     * When true, a file must also have a supported extension to count as supported.
     */
    private boolean flattened;
    private boolean indeterminateProgress;

    /**
     * Each new request replaces these, so onDestroy and onClick cancel only the latest one.
     */
    TransferDownloadFileTask downloadTask;
    TransferGetFileListTask listTask;
    TransferFileListAdapter adapter;
    TransferAPI api;

    private final String rootPath = "/";
    /**
     * Matches the "Cancel" message the download task sends on user cancellation; that message
     * raises no toast.
     */
    private final String cancelLabel = "Cancel";

    private static Logger LOG = LoggerFactory.getLogger(TransferFileListFragment.class);

    public TransferFileListFragment() {
        requestFrom = null;
        downloadFolder = null;
        flattened = false;
        indeterminateProgress = false;
        downloadTask = null;
        listTask = null;
        adapter = null;
        api = null;
    }

    public void setIndeterminateProgress(boolean isIndeterminate) {
        indeterminateProgress = isIndeterminate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG.debug("onCreate");

        // Registered here and unregistered in onDestroy.
        BusProvider.getInstance().register(this);
        downloadFolder = updateLeftButton();
        requestFrom = getCheckedPositions();
        flattened = updateRightButton();
    }

    @Override
    public void onViewCreated(View view, Bundle saveInstaceState) {
        super.onViewCreated(view, saveInstaceState);

        // Clears the Glide request on a row's icon when the row moves to the scrap heap, so a late
        // thumbnail does not land on a reused row.
        getListView().setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View v) {
                if (v != null) {
                    TransferFileListAdapter.ViewHolder vh = (TransferFileListAdapter.ViewHolder) v.getTag();
                    if (vh != null && vh.mIcon != null) {
                        Glide.with(TransferFileListFragment.this.getActivity())
                                .clear(vh.mIcon);
                    }
                }
            }
        });

        // The API was set in onAttach, which runs before this point.
        loadRootFolder();
    }

    @Override
    public void onResume() {
        super.onResume();

        super.checkLeftButton();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        getApi(activity);
    }

    /**
     * api stays null when TransferManager has no current instance, and list tasks then do nothing.
     */
    protected void getApi(Activity activity) {
        if (TransferManager.getCurInstance() != null) {
            api = TransferManager.getCurInstance().getAPI(this);
        }

        if (api != null) {
            api.attach(activity);
        }
    }

    @Override
    public void onDetach() {
        if (api != null) {
            api.detach();
        }

        super.onDetach();
    }

    @Override
    public void onDestroy() {
        BusProvider.getInstance().unregister(this);

        if (listTask != null) {
            listTask.cancel(true);
        }

        if (downloadTask != null) {
            downloadTask.cancel(true);
        }

        super.onDestroy();
    }

    public void logOut() {
        TransferManager.getCurInstance().logout(getActivity());
    }

    @Override
    public void reload() {

        adapter.resetThumbnailDownloadState();

        String path = rootPath;
        Object originalEntry = null;

        if (topAdapter != null) {
            TransferFileEntry entry = topAdapter.getFolderEntry();
            if (entry != null && entry.mPath != null) {
                path = entry.mPath;
                originalEntry = entry.mOriginalEntry;
            }
        }

        listTask = new TransferGetFileListTask(api, path, originalEntry, this);
        listTask.execute();
    }

    @Override
    protected void onUpload(List<TransferFileEntry> list) {
        // When checkPassport returns true, passport input is requested and no download starts for
        // this list.
        if (api instanceof TransferPassport && ((TransferPassport) api)
                .checkPassport()) {
            ((TransferPassport) api).inputPassport();
        } else {
            // Locked here and unlocked in onDownloadFileComplete and in onDownloadFileFailed.
            AndroidUtils.lockScreenRotation(true, getActivity());
            downloadTask = new TransferDownloadFileTask(getActivity(), this.api,
                    downloadFolder, list, this, getArguments());
            downloadTask.setIndeterminateProgress(indeterminateProgress);
            downloadTask.execute();
        }
    }

    @Override
    protected boolean isSupportedFileType(TransferFileEntry entry) {
        return entry.mIsSupportingDownload && (!flattened || hasSupportedExtension(entry));
    }

    @Override
    protected boolean isExceededSizeLimit(TransferFileEntry entry) {
        return entry.mSize > 100 * 1024 * 1024;
    }

    @Override
    protected void listFolder(TransferFileEntry entry) {
        adapter.resetThumbnailDownloadState();
        MXProgressHUD.show(getActivity());
        if (api instanceof TransferPassport) {
            ((TransferPassport) api).checkPassport();
        }
        super.navigateTo(entry.mFileName);
        listTask = new TransferGetFileListTask(api, entry.mPath, entry.mOriginalEntry, this);
        listTask.execute();
    }

    @Override
    protected boolean isFile(TransferFileEntry entry) {
        return !entry.isDir();
    }

    @Override
    protected void listRootFolder() {
        MXProgressHUD.show(getActivity());
        super.navigateTo(TransferManager.getCurInstance().getName());
    }

    @Override
    protected FileBrowserAdapter<TransferFileEntry> createAdapter(String entryName) {
        adapter = new TransferFileListAdapter(getActivity(), api, downloadFolder, this);
        adapter.setEntryName(entryName);
        return adapter;
    }

    @Override
    protected void onSignOut() {
        logOut();
    }

    /**
     * Returns the "downloads" argument, or null.
     */
    private String updateLeftButton() {
        String result = null;

        if (super.getArguments() != null && super.getArguments().containsKey("downloads")) {
            result = super.getArguments().getString("downloads");
        }

        return result;
    }

    /**
     * Returns the "REQUEST_FROM" argument, or null.
     */
    private String getCheckedPositions() {
        String result = null;

        if (super.getArguments() != null && super.getArguments().containsKey("REQUEST_FROM")) {
            result = super.getArguments().getString("REQUEST_FROM");
        }

        return result;
    }

    /**
     * Returns the "flattened" argument, or false.
     */
    private boolean updateRightButton() {
        boolean result = false;

        if (super.getArguments() != null && super.getArguments().containsKey("flattened")) {
            result = super.getArguments().getBoolean("flattened");
        }

        return result;
    }

    private void loadRootFolder() {
        listTask = new TransferGetFileListTask(api, rootPath, null, this);
        listTask.execute();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_left_image) {
            if (listTask != null) {
                listTask.cancel(true);
            }
        }

        super.onClick(view);
    }

    @Override
    protected void checkLeftButton() {
        super.checkLeftButtonWithSignOut(true);
    }

    @Override
    protected int getSignOutRes() {
        return TransferManager.getCurInstance().getSignOutNameRes();
    }

    @Override
    public void onGetListCompleted(ArrayList<TransferFileEntry> list) {
        MXProgressHUD.dismiss();

        super.fillIntoTopEntry(list);
        super.setRefreshing(false);
    }

    @Override
    public void onGetListFailed(String msg) {
        MXProgressHUD.dismiss();

        UIDevice.showToastMessage(ApplicationDelegate.getContext(),
                ApplicationDelegate.getString(
                R.string.Unable_to_access_files));

        if (isDetached()) {
            return;
        }

        super.setRefreshing(false);

        if (msg.equals("INVALID_TOKEN")) {
            TransferManager.getCurInstance().reLogin(getActivity().getSupportFragmentManager(),
                    getActivity(), downloadFolder, requestFrom);
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public void onDownloadFileComplete(List<String> filePath) {
        AndroidUtils.lockScreenRotation(false, getActivity());

        if (filePath == null) {
            adapter.notifyDataSetChanged();
        } else {
            ActionEvent event = new ActionEvent(getBinderFolderArgument(), 123);
            Bundle args = new Bundle();
            args.putString("REQUEST_FROM", requestFrom);
            event.setArguments(args);
            event.setTag(filePath);
            BusProvider.getInstance().post(event);
        }
        UIDevice.destroyAdaptiveUIForResult(getActivity(), Activity.RESULT_OK, null);
    }

    @Override
    public void onDownloadFileFailed(String msg) {
        AndroidUtils.lockScreenRotation(false, getActivity());
        adapter.notifyDataSetChanged();

        if (!msg.equals(cancelLabel)) {
            UIDevice
                    .showToastMessage(getActivity(),
                            getString(R.string.Download_failed_please_try_again, msg));
        }
    }

    /**
     * Needs a non-empty extension that MimeUtil accepts.
     */
    private boolean hasSupportedExtension(TransferFileEntry entry) {
        String fileName = entry.mFileName;
        String extension = MimeUtil.getExtension(fileName);
        return !TextUtils.isEmpty(extension)
                && MimeUtil.isSupportFiletypeInBelrazoPageResource(extension);
    }

    /**
     * Called when a single file download completed.
     */
    public void onDownloadSingleFileCompleted() {
        // Ignored until onUpload has created a download task; false marks this file as done, so
        // the task starts its next queued entry or finishes.
        if (downloadTask != null) {
            downloadTask.onDownloadSingleFileCompleted(false);
        }
    }

    /**
     * Called when a single file download failed.
     */
    public void onDownloadSingleFileFailed(String msg) {
        // Passing true still moves the queue on, so one failed file does not halt the rest.
        if (downloadTask != null) {
            UIDevice
                    .showToastMessage(getActivity(), msg);

            downloadTask.onDownloadSingleFileCompleted(true);
        }
    }

    @Override
    public void showDialog(DialogFragment dialog, String tag) {
        super.showDialog(dialog, tag);
    }

    public void hideLoadingDialog() {
        MXProgressHUD.dismiss();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        reload();
    }

    private BinderFolder getBinderFolderArgument() {
        // Unwraps a Parceler-wrapped BinderFolderVO from the arguments; the result is null when
        // nothing unwraps. Arguments must be non-null.
        Parcelable parcelable = super.getArguments().getParcelable("BinderFolderVO");
        BinderFolder binderFolder = null;
        BinderFolderVO vo = Parcels.unwrap(parcelable);
        if (vo != null) {
            binderFolder = vo.toBinderFolder();
        }
        return binderFolder;
    }
}
