/*
 * Drives a page picker for one binder: once the view exists it loads the binder, then lists the
 * sub-folders and files of the folder being browsed. It reloads that listing whenever the
 * file-folder interactor reports any change to files, folders, pages or their order. initialize
 * must run before onViewCreate, because the binder interactor it creates is used there. Each
 * listing sends two separate requests whose results meet in the two atomic references, and the
 * view gets both lists together once neither is null. Chosen files leave through an ActionEvent
 * posted on the shared event bus, not through the view.
 */
package com.belrazo.binder.ui.chooser.file;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.DecoratedFile;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelectPagePresenterImpl extends MvpPresenterBase<SelectPageView, BinderObject>
    implements BinderFileFolderInteractor.OnBinderFileFolderCallback, SelectPagePresenter {

    private static final Logger log = LoggerFactory.getLogger(SelectPagePresenterImpl.class);
    private BinderFileFolderInteractor fileFolderInteractor;
    private BinderInteractor binderInteractor;
    private BinderObject binder;
    /**
     * Folder being browsed; null means the binder's top level, which is what the requests get
     * before any folder is opened and where onBack has nowhere further up to go.
     */
    private BinderFolder currentFolder = null;
    private String binderId;

    /**
     * Held in atomic references so that callbacks may set them on another thread;
     * the view is updated once both have been set.
     */
    private AtomicReference<List<BinderFolder>> folders = new AtomicReference<>();
    private AtomicReference<List<BinderFile>> files = new AtomicReference<>();

    /**
     * Package-visible factory so a subclass can supply a different interactor; initialize calls it
     * before registering this presenter as the interactor's callback.
     */
    BinderFileFolderInteractor createFileFolderInteractor() {
        return new BinderFileFolderInteractorImpl();
    }

    @Override
    public void initialize(BinderObject data) {
        this.binder = data;
        this.fileFolderInteractor = createFileFolderInteractor();
        // Registering this presenter as the callback is how every file, folder and page
        // notification further down reaches loadFoldersAndFiles.
        this.fileFolderInteractor.init(this.binder, this);
        this.binderInteractor = new BinderInteractorImpl();
        // Kept on its own because onViewCreate loads the binder by this id, and cleanup clears it.
        this.binderId = this.binder.getObjectId();
    }

    @Override
    public void cleanup() {
        // Base cleanup runs first, then each interactor is cleaned up and dropped; the null checks
        // let cleanup run even if initialize never did.
        super.cleanup();
        if (this.fileFolderInteractor != null) {
            this.fileFolderInteractor.cleanup();
            this.fileFolderInteractor = null;
        }
        if (this.binderInteractor != null) {
            this.binderInteractor.cleanup();
            this.binderInteractor = null;
        }
        this.currentFolder = null;
        this.binderId = null;
        // With both lists cleared, a late callback from an earlier request can set only one of
        // them, so updateViewIfReady does nothing until a new load fills the other.
        folders.set(null);
        files.set(null);
    }

    @Override
    public void onViewCreate(SelectPageView view) {
        super.onViewCreate(view);
        // Only onBinderLoadSuccess acts: the first listing is requested once the binder has
        // loaded, and isFromServer is ignored; the other binder callbacks are empty.
        this.binderInteractor.init(new BinderInteractor.OnBinderCallback() {
            @Override
            public void onBinderMembersCreated(List<BinderMember> members) {}

            @Override
            public void onBinderMembersUpdated(List<BinderMember> members) {}

            @Override
            public void onBinderMembersDeleted(List<BinderMember> members) {}

            @Override
            public void onBinderThumbnailUpdated() {}

            @Override
            public void onBinderUpdated() {}

            @Override
            public void onBinderMemberTyping(BinderMember member, long timestamp) {}

            @Override
            public void onBinderLoadSuccess(boolean isFromServer) {
                loadFoldersAndFiles();
            }

            @Override
            public void onBinderLoadFailed(int errorCode, String errorMessage) {
            }

            @Override
            public void onBinderUpToDate() {
            }
        });
        // The load starts only after the callback is registered, so a success reported during load
        // still reaches it.
        this.binderInteractor.load(binderId);
    }

    @Override
    public void openFolder(BinderFolder folder) {
        // Passing null returns to the binder's top level; the listing is always fetched again,
        // even when the same folder is reopened.
        this.currentFolder = folder;
        loadFoldersAndFiles();
    }

    /**
     * Walks up one level when inside a folder; a top-level folder goes back to the binder root.
     * At the root nothing happens and false is returned, so back is not consumed.
     */
    @Override
    public boolean onBack() {
        if (currentFolder != null) {
            openFolder(currentFolder.getParent());
            return true;
        }
        return false;
    }

    @Override
    public void onFilesSelected(List<DecoratedFile> files, Bundle args) {
        // args must not be null; its "action_id" int becomes the event's action (0 when the key is
        // absent, as Bundle.getInt returns), and the whole bundle goes along as the event's tag.
        ActionEvent event = new ActionEvent(files, args.getInt("action_id"));
        event.setTag(args);
        BusProvider.getInstance().post(event);
    }

    /**
     * Clears both lists, asks for sub-folders and files of currentFolder, and passes both lists to
     * the view once both callbacks have run.
     */
    private void loadFoldersAndFiles() {
        log.info("getFoldersAndFiles");

        if (mView != null) {
            // Progress shows before either request starts and is hidden only in updateViewIfReady,
            // once both lists have arrived.
            mView.showProgress();
        }

        this.folders.set(null);
        this.files.set(null);

        fileFolderInteractor.retrieveSubFolders(currentFolder, new Interactor.Callback<List<BinderFolder>>() {
            @Override
            public void onCompleted(List<BinderFolder> response) {
                setFolders(response);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                log.error("retrieveSubFolders(), errorCode={}, message={}", errCode, errMsg);
                // An error becomes an empty list so the pair can still complete; e.g. if folders
                // fail while files return three items, the view still shows those three files.
                setFolders(new ArrayList<BinderFolder>());
            }


            // Not an interface method; a helper that both outcomes of this callback use.
            public void setFolders(List<BinderFolder> response) {
                folders.set(response);
                updateViewIfReady();
            }
        });

        fileFolderInteractor.retrieveSubFiles(currentFolder, new Interactor.Callback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> response) {
                setFiles(response);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                log.error("retrieveSubFiles(), errorCode={}, message={}", errCode, errMsg);
                setFiles(new ArrayList<BinderFile>());
            }


            public void setFiles(List<BinderFile> response) {
                files.set(response);
                updateViewIfReady();
            }
        });
    }

    /**
     * Whichever callback finishes second does the update; the first caller finds the other list
     * still null and returns.
     */
    private void updateViewIfReady() {
        List<BinderFolder> folderList = folders.get();
        List<BinderFile> fileList = files.get();
        if (mView != null && folderList != null && fileList != null) {
            mView.hideProgress();
            mView.setListItems(folderList, fileList);
        }
    }

    /**
     * Every change notification from here on, whatever its argument, triggers a full reload of the
     * current folder's listing rather than a targeted update.
     */
    @Override
    public void onBinderFilesCreated(List<BinderFile> files) {
        loadFoldersAndFiles();
    }

    @Override
    public void onBinderFilesUpdated(List<BinderFile> files) {
        loadFoldersAndFiles();
    }

    @Override
    public void onBinderFilesDeleted(List<BinderFile> files) {
        loadFoldersAndFiles();
    }

    @Override
    public void onBinderFileOrderUpdated(BinderFolder folder) {
        loadFoldersAndFiles();
    }

    @Override
    public void onBinderFoldersCreated(List<BinderFolder> folders) {
        loadFoldersAndFiles();
    }

    @Override
    public void onBinderFoldersUpdated(List<BinderFolder> folders) {
        loadFoldersAndFiles();
    }

    @Override
    public void onBinderFoldersDeleted(List<BinderFolder> folders) {
        loadFoldersAndFiles();
    }

    @Override
    public void onBinderPagesCreated(List<BinderPage> pages) {
        loadFoldersAndFiles();
    }

    @Override
    public void onBinderPagesUpdated(List<BinderPage> pages) {
        loadFoldersAndFiles();
    }

    @Override
    public void onBinderPagesDeleted(List<BinderPage> pages) {
        loadFoldersAndFiles();
    }

    @Override
    public void onBinderPageOrderUpdated() {
        loadFoldersAndFiles();
    }
}
