/*
 * Lists the callbacks a files presenter uses to update its screen: per-kind notifications for
 * files and folders being added, updated or deleted, navigation and folder-change events, and
 * success or failure results for copy, move, public view URL and download URL requests.
 */
package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface FilesView extends MvpView {

    void cancelButtonPressed();

    void notifyFilesItemsAdded(List<BinderFile> list);

    void notifyFilesItemsUpdated(List<BinderFile> list);

    void notifyFilesItemsDeleted(List<BinderFile> list);

    void notifyFilesOrderUpdated();

    void notifyFolderItemsAdded(List<BinderFolder> list);

    void notifyFolderItemsUpdated(List<BinderFolder> list);

    void notifyFolderItemsDeleted(List<BinderFolder> list);

    void navigateTo(BinderFolder folder);

    /**
     * Receives both the folder being left and the folder now shown.
     */
    void notifyFolderChanged(BinderFolder oldFolder, BinderFolder currentFolder);

    void addPageButtonClicked();

    <T> void onFileFolderRequestPublicViewUrlSuccess(T item, String title,
                                                     String orgId, String sessionId);

    <T> void onFileFolderRequestPublicViewUrlFailed(T item, int errorCode, String msg);

    void onFileCopySuccess(UserBinder binder);

    void onFileCopyFailed();

    void onFileMoveSuccess();

    void onFileMoveFailed();

    /**
     * Folders and files arrive as separate lists, matching the separate folder and file notify
     * methods above.
     */
    void setListItems(List<BinderFolder> list, List<BinderFile> fileList);

    void onRequestDownloadUrlSuccess(String url, String title);

    void onRequestDownloadUrlFailed(int errorCode, String message);
}
