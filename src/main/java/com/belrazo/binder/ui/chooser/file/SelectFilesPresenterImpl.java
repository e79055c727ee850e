/*
 * Presenter that loads the subfolders and files of one folder of a binder and hands both lists to
 * the view together. initialize builds the folder interactor through an overridable factory and
 * the binder interactor. onViewCreate must follow it, because it registers a binder callback and
 * loads the binder, and only a successful load starts the first listing. openFolder and onBack
 * change currentFolder and reload, and each folder, file or page change reported through the
 * folder callback also reloads the current folder. Selected files leave as an ActionEvent posted
 * on the event bus.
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

public class SelectFilesPresenterImpl extends MvpPresenterBase<SelectFilesView, BinderObject>
        implements BinderFileFolderInteractor.OnBinderFileFolderCallback,
        SelectFilesPresenter {
    private static final Logger logger = LoggerFactory.getLogger(SelectFilesPresenterImpl.class);

    private BinderFileFolderInteractor folderInteractor;
    private BinderInteractor binderInteractor;

    private String objectId;

    private BinderFolder currentFolder = null;

    /**
     * Both references are reset to null at each reload; null means that half of the listing has
     * not arrived yet, which updateViewIfReady relies on.
     */
    private AtomicReference<List<BinderFolder>> subFolders = new AtomicReference<>();
    private AtomicReference<List<BinderFile>> subFiles = new AtomicReference<>();
    private BinderObject binderObject;

    /**
     * Package-private and non-final, so a subclass in this package can override it to supply
     * another interactor; initialize calls it before init.
     */
    BinderFileFolderInteractor createFileFolderInteractor() {
        return new BinderFileFolderInteractorImpl();
    }

    @Override
    public void initialize(BinderObject binderObject) {
        this.binderObject = binderObject;
        this.folderInteractor = createFileFolderInteractor();
        // Registers this presenter as the folder callback, so the onBinderFiles, onBinderFolders
        // and onBinderPages methods below receive its change events; binderObject must be
        // non-null, since the next lines dereference it.
        this.folderInteractor.init(this.binderObject, this);
        this.binderInteractor = new BinderInteractorImpl();
        objectId = binderObject.getObjectId();
    }

    @Override
    public void cleanup() {
        // After cleanup both interactors are null, so onViewCreate and any reload need initialize
        // to run again first.
        super.cleanup();
        if (this.folderInteractor != null) {
            this.folderInteractor.cleanup();
            this.folderInteractor = null;
        }
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
        this.currentFolder = null;
        objectId = null;
        // Resetting both lists keeps updateViewIfReady from showing a listing left over from
        // before cleanup.
        subFolders.set(null);
        subFiles.set(null);
    }

    @Override
    public void onViewCreate(SelectFilesView view) {
        super.onViewCreate(view);
        // Only onBinderLoadSuccess acts; the other binder events are ignored here, since folder
        // and file changes arrive through the folder interactor callback.
        binderInteractor.init(new BinderInteractor.OnBinderCallback() {
            @Override
            public void onBinderLoadSuccess(boolean isFirstTime) {
                loadFoldersAndFiles();
            }

            @Override
            public void onBinderLoadFailed(int code, String message) {

            }

            @Override
            public void onBinderUpToDate() {

            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> members) {

            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> members) {

            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> members) {

            }

            @Override
            public void onBinderThumbnailUpdated() {

            }

            @Override
            public void onBinderUpdated() {

            }

            @Override
            public void onBinderMemberTyping(BinderMember member, long timestamp) {

            }
        });
        // The listing starts only once this load reports success; a failed load leaves the view
        // with no items and no progress shown.
        binderInteractor.load(objectId);

    }

    @Override
    public void openFolder(BinderFolder folder) {
        this.currentFolder = folder;
        // folder may be null, which clears currentFolder and is passed to the interactor as it is.
        loadFoldersAndFiles();
    }

    @Override
    public boolean onBack() {
        // With no folder open, or at a folder without a parent, nothing changes; in every case it
        // returns true, so the back press counts as handled.
        if (currentFolder != null && currentFolder.getParent() != null) {
            openFolder(currentFolder.getParent());
        }
        return true;
    }

    @Override
    public void onFilesSelected(List<DecoratedFile> files, Bundle args) {
        // args must not be null; Bundle.getInt returns 0 when "action_id" is missing, and the same
        // Bundle is attached as both tag and arguments.
        ActionEvent event = new ActionEvent(files, args.getInt("action_id"));
        event.setTag(args);
        event.setArguments(args);
        BusProvider.getInstance().post(event);
    }

    private void loadFoldersAndFiles() {
        logger.info("getFoldersAndFiles");
        // The view may be detached; the lists still load, and updateViewIfReady checks the view
        // again.
        if (mView != null) {
            mView.showProgress();
        }
        // Clearing before both requests makes the view wait for this round's two answers rather
        // than pairing a new list with an old one.
        subFolders.set(null);
        subFiles.set(null);

        // Both requests are started with the same currentFolder. Each callback stores its list in
        // its AtomicReference, and the view is updated once both have been set.
        folderInteractor.retrieveSubFolders(currentFolder, new Interactor.Callback() {
            @Override
            public void onCompleted(Object response) {
                // Unchecked cast: the response is taken to be a List of BinderFolder.
                setFolders((List<BinderFolder>) response);
            }

            public void setFolders(List<BinderFolder> response) {
                subFolders.set(response);
                updateViewIfReady();
            }

            @Override
            public void onError(int errorCode, String message) {
                logger.error("retrieveSubFolders(), errorCode={}, message={}", errorCode, message);
                // An error stores an empty list rather than null, so the files can still be shown
                // with no folders and the progress indicator is hidden.
                setFolders(new ArrayList<BinderFolder>());
            }
        });

        folderInteractor.retrieveSubFiles(currentFolder, new Interactor.Callback() {
            @Override
            public void onCompleted(Object response) {
                setFiles((List<BinderFile>) response);
            }

            public void setFiles(List<BinderFile> response) {
                subFiles.set(response);
                updateViewIfReady();
            }

            @Override
            public void onError(int errorCode, String message) {
                logger.error("retrieveSubFiles(), errorCode={}, message={}", errorCode, message);
                // As with folders, an empty list lets the view update with folders only.
                setFiles(new ArrayList<BinderFile>());
            }
        });

    }

    /**
     * Called from both callbacks and only the second of a pair passes the check: if folders arrive
     * first, fileList is still null and nothing happens; when files arrive, both are set, progress
     * is hidden and the lists are shown.
     */
    private void updateViewIfReady() {
        List<BinderFolder> folderList = subFolders.get();
        List<BinderFile> fileList = subFiles.get();
        if (mView != null && folderList != null && fileList != null) {
            mView.hideProgress();
            mView.setListItems(folderList, fileList);
        }
    }

    /**
     * Every change event reloads the whole listing of currentFolder, whichever items changed.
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
    public void onBinderFileOrderUpdated(BinderFolder parentFolder) {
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
