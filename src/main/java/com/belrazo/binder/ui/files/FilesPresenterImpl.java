/*
 * Presents the contents of one folder of a binder to a view and carries out file, page and folder
 * actions, handing the work to interactors and reporting results through callbacks. initialize
 * must run first: it registers on the event bus, keeps the binder and builds the interactors, and
 * onViewCreate then loads the binder and, on success, opens the current folder and sends its
 * sub-folders and files to the view. Change callbacks from the folder interactor are narrowed to
 * the current folder before the view hears of them. Copy and move selections are staged through
 * setters and carried out when a bus event names a destination, while the items last shared are
 * kept for a later email event. cleanup releases the interactors, clears the state and unregisters
 * from the bus.
 */
package com.belrazo.binder.ui.files;

import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.ShareResourceCallback;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as the presenter for the files screen, the receiver of folder interactor change callbacks,
 * and the source of page elements. Almost every action method builds a fresh interactor bound to
 * binderInteractor.getBinder(), so binderInteractor must exist, meaning after initialize and
 * before cleanup.
 */
public class FilesPresenterImpl extends MvpPresenterBase<FilesView, BinderObject> implements BinderFileFolderInteractor.OnBinderFileFolderCallback,
        FilesDataProvider, FilesPresenter, PageElementsDataProvider {
    private static final Logger logger = LoggerFactory.getLogger(FilesPresenterImpl.class);
    /**
     * Set by onViewCreate and cleared by onViewDestroy. Every callback checks it for null because
     * results can arrive after the view has gone.
     */
    private FilesView view;

    /**
     * Built in initialize with this presenter as its callback, so the onBinderFiles and
     * onBinderFolders methods below receive its change notifications. openFolder and createFolder
     * use it directly.
     */
    private BinderFileFolderInteractor fileFolderInteractor;
    /**
     * Loads the binder in onViewCreate. Its getBinder() result is what each per-action interactor
     * is initialised with.
     */
    private BinderInteractor binderInteractor;

    /**
     * The object handed to initialize. It is used for the write check in canWrite and as the
     * binder for the email interactor.
     */
    private BinderObject binderObject;

    /**
     * The folder whose contents are shown. It is null until a folder has been opened, and
     * onBinderLoadSuccess opens whatever value it holds at that point.
     */
    private BinderFolder currentFolder;
    /**
     * Taken from the binder in initialize and placed after "/board/" in the download URLs built by
     * both requestDownloadUrl methods.
     */
    private String objectId;

    /**
     * Copy selections staged by the setters. Each is consumed by the matching event case and reset
     * to null on success, on error, or when the copy cannot start, so one selection is acted on at
     * most once.
     */
    private List<BinderFile> copiedFiles;
    private List<BinderPage> copiedPages;

    /**
     * Move selections, staged and consumed the same way as the copy selections.
     */
    private List<BinderFile> movedFiles;
    private List<BinderPage> movedPages;

    /**
     * Only the items of the last successful share are kept, because each share clears all three
     * lists before adding. Case 112 of onSubscribeEvent emails the public link for exactly these.
     */
    private List<BinderFile> sharedFiles = new ArrayList<>();
    private List<BinderFolder> sharedFolders = new ArrayList<>();
    private List<BinderPage> sharedPages = new ArrayList<>();

    /**
     * Holds whatever getPageElements' retrieval callback stored, so that the value can be read
     * back once the retrieval call returns.
     */
    private AtomicReference<List<BinderPageElement>> pageElements = new AtomicReference<>();

    /**
     * Sub-folders and files of the current folder as stored by openFolder's retrieval callbacks.
     * They are reset to null on every folder change.
     */
    private AtomicReference<List<BinderFolder>> subFolders = new AtomicReference<>();

    private AtomicReference<List<BinderFile>> subFiles = new AtomicReference<>();

    @Override
    public BinderFolder getCurrentFolder() {
        return currentFolder;
    }

    @Override
    public void initialize(BinderObject data) {
        BusProvider.getInstance().register(this);
        this.binderObject = data;
        fileFolderInteractor = new BinderFileFolderInteractorImpl();
        // Passing this presenter binds the folder interactor's change callbacks to the
        // current-folder filters below.
        fileFolderInteractor.init(data, this);

        binderInteractor = new BinderInteractorImpl();
        this.objectId = data.getObjectId();
    }

    @Override
    public void setCopiedFiles(List<BinderFile> files) {
        this.copiedFiles = files;
    }

    @Override
    public void setCopiedPages(List<BinderPage> pages) {
        this.copiedPages = pages;
    }

    @Override
    public void setMovedFiles(List<BinderFile> files) {
        this.movedFiles = files;
    }

    @Override
    public void setMovedPages(List<BinderPage> pages) {
        this.movedPages = pages;
    }

    @Override
    public void cleanup() {
        if (fileFolderInteractor != null) {
            fileFolderInteractor.cleanup();
            fileFolderInteractor = null;
        }
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
        this.currentFolder = null;
        this.objectId = null;
        subFolders.set(null);
        subFiles.set(null);
        this.copiedFiles = null;
        this.copiedPages = null;
        this.movedFiles = null;
        this.movedPages = null;
        this.sharedFiles = null;
        this.sharedPages = null;
        this.sharedFolders = null;
        pageElements.set(null);
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onViewCreate(FilesView view) {
        this.view = view;
        this.view.showProgress();

        binderInteractor.init(new BinderInteractor.OnBinderCallback() {
            @Override
            public void onBinderUpToDate() {

            }

            @Override
            public void onBinderLoadSuccess(boolean reloadFromServer) {
                openFolder(currentFolder);
            }

            @Override
            public void onBinderLoadFailed(int errCode, String errMsg) {

            }

            @Override
            public void onBinderUpdated() {

            }

            @Override
            public void onBinderThumbnailUpdated() {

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
            public void onBinderMemberTyping(BinderMember typist, long ts) {
            }

        });
        // Load is started only after init has attached the callback, so the success notification
        // has a receiver.
        binderInteractor.load(objectId);
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void createFolder(String folderName) {
        if (fileFolderInteractor != null) {
            if (view != null) {
                view.showProgress();
            }
            fileFolderInteractor.createFolder(folderName, currentFolder, new Interactor.Callback() {
                @Override
                public void onCompleted(Object response) {
                    handleResponse((BinderFolder) response);
                }

                public void handleResponse(BinderFolder response) {
                    if (view != null) {
                        view.hideProgress();
                    }
                    openFolder(response);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    logger.error("onError(), errorCode={}, message={}", errorCode,errorMessage);
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void openFolder(BinderFolder folder) {
        BinderFolder oldFolder = currentFolder;
        this.currentFolder = folder;
        if (view != null) {
            view.navigateTo(folder);
            view.notifyFolderChanged(oldFolder, folder);
        }
        // Cleared so that a retrieval that never stores a result leaves null rather than the
        // previous folder's items.
        subFolders.set(null);
        subFiles.set(null);
        fileFolderInteractor.retrieveSubFolders(currentFolder, new Interactor.Callback() {
            @Override
            public void onCompleted(Object response) {
                handleResponse((List<BinderFolder>) response);
            }

            public void handleResponse(List<BinderFolder> response) {
                subFolders.set(response);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                logger.error("retrieveSubFolders(), errorCode={}, message={}", errorCode, errorMessage);
            }
        });
        fileFolderInteractor.retrieveSubFiles(currentFolder, new Interactor.Callback() {
            @Override
            public void onCompleted(Object response) {
                handleResponse((List<BinderFile>) response);
            }

            public void handleResponse(List<BinderFile> response) {
                subFiles.set(response);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                logger.error("retrieveSubFiles(), errorCode={}, message={}", errorCode, errorMessage);
            }
        });
        // The lists are read right after both retrieval calls return. The view therefore gets what
        // the callbacks stored during those calls, and null for a list whose callback has not yet
        // run.
        if (view != null) {
            view.hideProgress();
            view.setListItems(subFolders.get(), subFiles.get());
        }
    }

    @Override
    public void addTodoItem(String item, Interactor.Callback<BinderTodo> callback) {
        BinderTodoListInteractor interactor = new BinderTodoListInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null);
        interactor.createTodo(item, null, callback);
    }


    @Override
    public void addTodoAttachments(BinderTodo todo, List<EntityBase> attachments) {
        TodoProfileInteractor interactor = new TodoProfileInteractorImpl();
        interactor.init(todo, null);
        interactor.createReferences(attachments, new Interactor.Callback() {
            @Override
            public void onCompleted(Object response) {
                handleResponse((Void)response);
            }

            public void handleResponse(Void response){
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                logger.error("createReferences(), errorCode={}, message={}", errorCode,errorMessage);
            }
        });
    }

    @Override
    public void deleteFolder(final BinderFolder folder) {
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null);
        interactor.deleteFolder(folder, true, new Interactor.Callback() {
            @Override
            public void onCompleted(Object response) {
                handleResponse((Void) response);
            }

            public void handleResponse(Void response) {

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                logger.error("deleteFolder(), errorCode={}, message={}", errorCode,errorMessage);
            }
        });
    }

    @Override
    public void deleteFiles(final List<BinderFile> files) {
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null);
        interactor.deleteFiles(files, new Interactor.Callback() {
            @Override
            public void onCompleted(Object response) {
                handleResponse((Void) response);
            }

            public void handleResponse(Void response) {

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                logger.error("deleteFiles(), errorCode={}, message={}", errorCode,errorMessage);
            }
        });
    }

    @Override
    public void backToParentFolder() {
        if (currentFolder != null) {
            openFolder(currentFolder.getParent());
        }
    }

    @Override
    public void renameFile(final BinderFile file, final String newName) {
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null);
        interactor.renameFile(file, newName, new Interactor.Callback() {
            @Override
            public void onCompleted(Object response) {
                handleResponse((Void) response);
            }

            public void handleResponse(Void response) {
                
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                logger.error("renameFile(), errorCode={}, message={}", errorCode,errorMessage);
            }
        });
    }

    @Override
    public void renameFolder(final BinderFolder folder, final String newName) {
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null);
        interactor.renameFolder(folder, newName, new Interactor.Callback() {
            @Override
            public void onCompleted(Object response) {
                handleResponse((Void) response);
            }

            public void handleResponse(Void response) {

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                logger.error("renameFolder(), errorCode={}, message={}", errorCode,errorMessage);
            }
        });
    }

    @Override
    public void mergeFiles(final List<BinderFile> files, final String newName) {
        if (view != null) {
            view.cancelButtonPressed();
        }
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null);
        interactor.mergeFiles(files, newName, new Interactor.Callback() {
            @Override
            public void onCompleted(Object response) {
                handleResponse((Void) response);
            }

            public void handleResponse(Void response) {

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                logger.error("mergeFiles(), errorCode={}, message={}", errorCode,errorMessage);
            }
        });
    }

    @Override
    public void shareFolder(final BinderFolder folder) {
        if (view != null) {
            view.showProgress();
        }
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null);
        interactor.requestPublicViewUrl(folder, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                if (view != null) {
                    view.hideProgress();
                    sharedFolders.clear();
                    sharedFiles.clear();
                    sharedPages.clear();
                    sharedFolders.add(folder);
                    view.onFileFolderRequestPublicViewUrlSuccess(folder, viewUrl, pictureUrl, downloadUrl);
                }
            }

            @Override
            public void onRequestPublicViewUrlFailed(int errCode, String errMsg) {
                logger.error("requestPublicViewUrl(), code={}, message={}", errCode, errMsg);
                if (view != null) {
                    view.hideProgress();
                    view.onFileFolderRequestPublicViewUrlFailed(folder, errCode, errMsg);
                }
            }
        });
    }

    @Override
    public void shareFile(final BinderFile file) {
        if (view != null) {
            view.showProgress();
        }
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null);
        interactor.requestPublicViewUrl(file, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                if (view != null) {
                    view.hideProgress();
                    sharedFolders.clear();
                    sharedFiles.clear();
                    sharedPages.clear();
                    sharedFiles.add(file);
                    view.onFileFolderRequestPublicViewUrlSuccess(file, viewUrl, pictureUrl, downloadUrl);
                }
            }

            @Override
            public void onRequestPublicViewUrlFailed(int errCode, String errMsg) {
                logger.error("requestPublicViewUrl(), code={}, message={}", errCode, errMsg);
                if (view != null) {
                    view.hideProgress();
                    view.onFileFolderRequestPublicViewUrlFailed(file, errCode, errMsg);
                }
            }
        });
    }

    @Override
    public void shareFiles(final List<BinderFile> files) {
        if (view != null) {
            view.showProgress();
        }
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null);
        interactor.requestPublicViewUrl(files, null, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                if (view != null) {
                    view.hideProgress();
                    sharedFolders.clear();
                    sharedFiles.clear();
                    sharedPages.clear();
                    sharedFiles.addAll(files);
                    view.onFileFolderRequestPublicViewUrlSuccess(files, viewUrl, pictureUrl, downloadUrl);
                }
            }

            @Override
            public void onRequestPublicViewUrlFailed(int errCode, String errMsg) {
                logger.error("requestPublicViewUrl(), code={}, message={}", errCode, errMsg);
                if (view != null) {
                    view.hideProgress();
                    view.onFileFolderRequestPublicViewUrlFailed(files, errCode, errMsg);
                }
            }
        });
    }

    @Override
    public void sharePages(final List<BinderPage> pages) {
        if (view != null) {
            view.showProgress();
        }
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null);
        interactor.requestPublicViewUrl(null, pages, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                if (view != null) {
                    view.hideProgress();
                    sharedFolders.clear();
                    sharedFiles.clear();
                    sharedPages.clear();
                    sharedPages.addAll(pages);
                    view.onFileFolderRequestPublicViewUrlSuccess(pages, viewUrl, pictureUrl, downloadUrl);
                }
            }

            @Override
            public void onRequestPublicViewUrlFailed(int errCode, String errMsg) {
                logger.error("requestPublicViewUrl(), code={}, message={}", errCode, errMsg);
                if (view != null) {
                    view.hideProgress();
                    view.onFileFolderRequestPublicViewUrlFailed(pages, errCode, errMsg);
                }
            }
        });
    }

    @Override
    public void deletePages(final List<BinderPage> pages) {
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null);
        interactor.deletePages(pages, new Interactor.Callback() {
            @Override
            public void onCompleted(Object response) {
                handleResponse((Void) response);
            }

            public void handleResponse(Void response) {

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                logger.error("deleteFiles(), errorCode={}, message={}", errorCode,errorMessage);
            }
        });
    }

    @Override
    public void rotateFile(final BinderFile file) {
        final BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null);
        interactor.rotateFile(file, 90L);
    }

    @Override
    public void rotatePages(List<BinderPage> pages) {
        final BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null);
        interactor.rotatePages(pages, 90L);
    }

    @Override
    public void rotateFiles(final List<BinderFile> files) {
        final BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null);
        if (files != null) {
            for (BinderFile file : files) {
                interactor.rotateFile(file, 90L);
            }
        }
    }

    @Override
    public void mergePages(List<BinderPage> pages, String newName) {
        final BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null);
        interactor.mergePages(pages, newName, new Interactor.Callback() {
            @Override
            public void onCompleted(Object response) {
                handleResponse((Void) response);
            }

            public void handleResponse(Void response) {

            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });
    }

    @Override
    public void onBinderFilesCreated(List<BinderFile> newFiles) {
        if (newFiles != null && !newFiles.isEmpty()) {
            Iterator<BinderFile> it = newFiles.iterator();
            while (it.hasNext()) {
                BinderFile file = it.next();
                if (!isInCurrentFolder(file)) {
                    it.remove();
                }
            }
            if (view != null) {
                view.notifyFilesItemsAdded(newFiles);
            }
        }
    }

    @Override
    public void onBinderFilesUpdated(List<BinderFile> updatedFiles) {
        if (updatedFiles != null && !updatedFiles.isEmpty()) {
            Iterator<BinderFile> it = updatedFiles.iterator();
            while (it.hasNext()) {
                BinderFile file = it.next();
                if (!isInCurrentFolder(file)) {
                    it.remove();
                }
            }
            if (view != null) {
                view.notifyFilesItemsUpdated(updatedFiles);
            }
        }
    }

    @Override
    public void onBinderFilesDeleted(List<BinderFile> deletedFiles) {
        if (deletedFiles != null && !deletedFiles.isEmpty()) {
            if (view != null) {
                view.notifyFilesItemsDeleted(deletedFiles);
            }
        }
    }

    @Override
    public void onBinderFileOrderUpdated(BinderFolder folder) {
        if (folder != null && folder.equals(currentFolder)) {
            if (view != null) {
                view.notifyFilesOrderUpdated();
            }
        }
    }

    @Override
    public void onBinderFoldersCreated(List<BinderFolder> newFolders) {
        if (newFolders != null && !newFolders.isEmpty()) {
            Iterator<BinderFolder> it = newFolders.iterator();
            while (it.hasNext()) {
                BinderFolder folder = it.next();
                if (!isInCurrentFolder(folder)) {
                    it.remove();
                }
            }
            if (view != null) {
                view.notifyFolderItemsAdded(newFolders);
            }
        }
    }

    @Override
    public void onBinderFoldersUpdated(List<BinderFolder> updatedFolders) {
        if (updatedFolders != null && !updatedFolders.isEmpty()) {
            Iterator<BinderFolder> it = updatedFolders.iterator();
            while (it.hasNext()) {
                BinderFolder folder = it.next();
                if (!isInCurrentFolder(folder)) {
                    it.remove();
                }
            }
            if (view != null) {
                view.notifyFolderItemsUpdated(updatedFolders);
            }
        }
    }

    @Override
    public void onBinderFoldersDeleted(List<BinderFolder> deletedFolders) {
        if (deletedFolders != null && !deletedFolders.isEmpty()) {
            boolean isCurrentFolder = false;
            Iterator<BinderFolder> it = deletedFolders.iterator();
            while (it.hasNext()) {
                BinderFolder deletedFolder = it.next();
                if (deletedFolder != null && deletedFolder.equals(currentFolder)) {
                    isCurrentFolder=true;
                    break;
                } else if (isInCurrentFolder(deletedFolder)) {
                }
            }
            if (isCurrentFolder) {
                if (currentFolder != null) {
                    // currentFolder is still the deleted folder here, so its own parent is what
                    // gets opened.
                    openFolder(currentFolder.getParent());
                }
            } else {
                if (view != null) {
                    view.notifyFolderItemsDeleted(deletedFolders);
                }
            }
        }
    }

    @Override
    public void onBinderPagesCreated(List<BinderPage> newPages) {

    }

    @Override
    public void onBinderPagesUpdated(List<BinderPage> updatedPages) {
        if (updatedPages != null && !updatedPages.isEmpty()) {
            List<BinderFile> files = new ArrayList<>();
            for (BinderPage page : updatedPages) {
                if (page != null) {
                    BinderFile file = page.getFile();
                    if (file != null) {
                        files.add(file);
                    }
                }
            }
            onBinderFilesUpdated(files);
        }
    }

    @Override
    public void onBinderPagesDeleted(List<BinderPage> deletedPages) {
    }

    @Override
    public void onBinderPageOrderUpdated() {
    }

    /**
     * The identity test covers the case where both are null. For example, with no folder open, a
     * folder whose parent is null counts as inside. equals is used when the two parents are
     * distinct objects.
     */
    private boolean isInCurrentFolder(BinderFolder folder) {
        if (folder == null) {
            return false;
        } else {
            BinderFolder parentFolder = folder.getParent();
            if (currentFolder == parentFolder
                    || (parentFolder != null && parentFolder.equals(currentFolder))) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Same rule as the folder overload, applied to a file's parent folder.
     */
    private boolean isInCurrentFolder(BinderFile file) {
        if (file == null) {
            return false;
        } else {
            BinderFolder parentFolder = file.getParent();
            if (currentFolder == parentFolder
                    || (parentFolder != null && parentFolder.equals(currentFolder))) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        int type = event.getId();
        switch (type) {
            case 112:
                int requestFrom = event.getArguments().getInt("email_public_link_type");
                // Only a type argument of 3 sends mail. The event source is then the recipient
                // list, whose email addresses are collected in order.
                if (requestFrom == 3) {
                    List<ContactInfo<?>> list = (List<ContactInfo<?>>) event.getSource();
                    List<String> emails = new ArrayList<>();
                    if (list != null) {
                        for (ContactInfo<?> invite : list) {
                            emails.add(invite.getEmail());
                        }
                    }
                    if (view != null) {
                        view.cancelButtonPressed();
                    }
                    BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
                    interactor.init(binderObject, null);
                    // Mails the public link for the items recorded by the last successful share.
                    // The interactor is bound to binderObject rather than to the loaded binder.
                    interactor.emailPublicViewUrl(sharedFolders, sharedFiles, sharedPages, emails, null, new Interactor.Callback() {
                        @Override
                        public void onCompleted(Object response) {
                            handleResponse((Void)response);
                        }

                        public void handleResponse(Void response) {
                            logger.debug("emailPublicViewUrl onCompleted");
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            logger.error("emailPublicViewUrl errorCode = {}, message = {}", errorCode, errorMessage);
                        }
                    });
                }
                break;

            case 120:
                Bundle bundle = event.getArguments();
                if (bundle != null) {
                    // Passes the click on only when the event came with REQUEST_FROM set to FILES
                    // and a view exists.
                    String type_at = bundle.getString("REQUEST_FROM");
                    if ("FILES".equals(type_at) && view != null) {
                        view.addPageButtonClicked();
                    }
                }
                break;

            case 125:
            case 126:
            case 133:
            case 134:
                // All four ids share one destination format: a parcelled folder, possibly absent
                // and then null, plus the target binder as event source. The id then picks copy
                // files (125), move files (126), move pages (133) or copy pages (134).
                BinderFolderVO folderVO = Parcels.unwrap(event.getArguments().getParcelable("BinderFolderVO"));
                BinderFolder destFolder = (folderVO != null) ? folderVO.toBinderFolder() : null;
                UserBinder destBinder = (UserBinder) event.getSource();
                if (type == 125) {
                    copyFilesTo(destBinder, destFolder);
                } else if (type == 126) {
                    moveFilesTo(destBinder, destFolder);
                } else if (type == 133) {
                    movePagesTo(destBinder, destFolder);
                } else if (type == 134) {
                    copyPagesTo(destBinder, destFolder);
                }
                break;
            default:
                break;
        }
    }

    private void copyFilesTo(final UserBinder destBinder, final BinderFolder destFolder) {
        // Needs a target binder and a staged selection. Otherwise the selection is dropped, so a
        // later event cannot act on stale files.
        if (destBinder != null && copiedFiles != null) {
            showProgress();
            BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
            interactor.init(binderInteractor.getBinder(), null);
            interactor.copyFiles(copiedFiles, destBinder, destFolder, new Interactor.Callback() {
                @Override
                public void onCompleted(Object response) {
                    handleResponse((Void)response);
                }

                public void handleResponse(Void response) {
                    // Both outcomes clear the selection before hiding progress and notifying the
                    // view.
                    copiedFiles = null;
                    hideProgress();
                    if (view != null) {
                        view.onFileCopySuccess(destBinder);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    copiedFiles = null;
                    hideProgress();
                    if (view != null) {
                        view.onFileCopyFailed();
                    }
                    logger.error("Error when copyFiles: errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });
        } else {
            copiedFiles = null;
        }
    }

    private void copyPagesTo(final UserBinder destBinder, final BinderFolder destFolder) {
        // Same guard and clean-up as copyFilesTo. The two fixed booleans are passed to the
        // interactor unchanged.
        if (destBinder != null && copiedPages != null) {
            BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
            interactor.init(binderInteractor.getBinder(), null);
            interactor.copyPages(copiedPages, destBinder, destFolder, true, false, new Interactor.Callback() {
                @Override
                public void onCompleted(Object response) {
                    handleResponse((Void)response);
                }

                public void handleResponse(Void response) {
                    if (view != null) {
                        view.onFileCopySuccess(destBinder);
                    }
                    hideProgress();
                    copiedPages = null;
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    logger.error("copyPages errorCode = {}, message = {}", errorCode, errorMessage);
                    if (view != null) {
                        view.onFileCopyFailed();
                    }
                    hideProgress();
                    copiedPages = null;
                }
            });
        } else {
            this.copiedPages = null;
        }
    }

    private void moveFilesTo(final UserBinder destBinder, final BinderFolder destFolder) {
        // Ends the view's selection mode before moving. A missing binder or selection only drops
        // the selection.
        if (destBinder != null && movedFiles != null) {
            if (view != null) {
                view.cancelButtonPressed();
            }
            showProgress();
            BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
            interactor.init(binderInteractor.getBinder(), null);
            interactor.moveFiles(movedFiles, destFolder, destBinder, new Interactor.Callback() {
                @Override
                public void onCompleted(Object response) {
                    handleResponse((Void)response);
                }

                public void handleResponse(Void response) {
                    movedFiles = null;
                    hideProgress();
                    if (view != null) {
                        view.onFileMoveSuccess();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    movedFiles = null;
                    hideProgress();
                    if (view != null) {
                        view.onFileMoveFailed();
                    }
                    logger.error("Error when moveFiles: errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });
        } else {
            movedFiles = null;
        }
    }

    private void movePagesTo(final UserBinder destBinder, final BinderFolder destFolder) {
        // Also requires binderInteractor, since cleanup may have dropped it. The moved pages go
        // into a file named after the first page's file.
        if (destBinder != null && movedPages != null && binderInteractor != null) {
            if (view != null) {
                view.cancelButtonPressed();
            }
            String newFileName = movedPages.get(0).getFile().getName();
            showProgress();
            BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
            interactor.init(binderInteractor.getBinder(), null);
            interactor.movePages(movedPages, destFolder, destBinder, true, false, newFileName, new Interactor.Callback() {
                @Override
                public void onCompleted(Object response) {
                    handleResponse((Void)response);
                }

                public void handleResponse(Void response) {
                    movedPages = null;
                    hideProgress();
                    if (view != null) {
                        view.onFileMoveSuccess();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    movedPages = null;
                    hideProgress();
                    if (view != null) {
                        view.onFileMoveFailed();
                    }
                    logger.error("Error when moveFiles: errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });
        } else {
            movedPages = null;
        }
    }

    @Override
    public List<BinderPageElement> getPageElements(BinderPage page) {
        // Emptied first, so that a retrieval that fails or is not answered within the call gives
        // no elements rather than those of an earlier page.
        pageElements.set(new ArrayList<BinderPageElement>());
        PageProfileInteractor interactor = new PageProfileInteractorImpl();
        interactor.init(page, null);
        // Elements are stored by the callback and returned immediately afterwards.
        interactor.retrieveElements(new Interactor.Callback() {
            @Override
            public void onCompleted(Object response) {
                handleResponse((List<BinderPageElement>) response);
            }

            public void handleResponse(List<BinderPageElement> response) {
                pageElements.set(response);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                logger.error("retrieveElements(), errorCode={}, message={}",errorCode, errorMessage);
            }
        });
        return pageElements.get();
    }

    @Override
    public void requestDownloadUrl(final String url, BinderResource item) {
        if (item != null) {
            final String subPath = item.getName();
            if (binderInteractor != null) {
                showProgress();
                binderInteractor.fetchPublicViewUrl(item, new OnRequestPublicViewUrlCallback() {
                    @Override
                    public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                        logger.debug("fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}", viewUrl,
                                pictureUrl, downloadUrl);
                        // The link is built from the app domain, "/board/", the binder id and the
                        // caller's path. For example, a download URL ending in &t=abc gives the
                        // suffix &t=abc.
                        String dUrl = ApplicationDelegate.getInstance().getDomainUrl() + "/board/" + objectId + url;
                        // reuse the access token ("&t=...") of the public download URL
                        String token = downloadUrl.substring(downloadUrl.lastIndexOf("&t="), downloadUrl.length());
                        dUrl = dUrl + token;
                        if (view != null) {
                            view.onRequestDownloadUrlSuccess(dUrl, subPath);
                        }
                        hideProgress();
                    }

                    @Override
                    public void onRequestPublicViewUrlFailed(int errorCode, String errorMessage) {
                        logger.error("fetchPublicViewUrlForShare errorCode = {}, message = {}", errorCode, errorMessage);
                        if (view != null) {
                            view.onRequestDownloadUrlFailed(errorCode, errorMessage);
                        }
                        hideProgress();
                    }
                });
            }
        }
    }

    @Override
    public void requestDownloadUrl(final String url, List<BinderPage> pages, boolean isOriginal) {
        if (pages != null) {
            BinderPage page = pages.get(0);
            String name = page.getFile().getName();
            if (page.getType() == Constants.BinderPageType.PAGE_TYPE_NOTE) {
                name = name + ".mp4";
            }
            if(TextUtils.isEmpty(name)){
                 name = String.valueOf(page.getSequence());
            }
            if (!isOriginal) {
                if (name.contains(".")) {
                    name = name.substring(0, name.indexOf("."));
                }
                name = name + ".pdf";
            }

            final String subPath = name;
            if (view != null) {
                view.showProgress();
            }
            BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
            interactor.init(binderInteractor.getBinder(), null);
            // A public URL is requested for the pages only so that its access token can be copied
            // onto the link built below.
            interactor.requestPublicViewUrl(null, pages, new OnRequestPublicViewUrlCallback() {
                @Override
                public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                    logger.debug("requestPublicViewUrl viewUrl {} pictureUrl {} downloadUrl {}", viewUrl,
                            pictureUrl, downloadUrl);
                    String dUrl = ApplicationDelegate.getInstance().getDomainUrl() + "/board/" + objectId + url;
                    // reuse the access token ("&t=...") of the public download URL
                    String token = downloadUrl.substring(downloadUrl.lastIndexOf("&t="), downloadUrl.length());
                    dUrl = dUrl + token;
                    if (view != null) {
                        view.hideProgress();
                        view.onRequestDownloadUrlSuccess(dUrl, subPath);
                    }
                }

                @Override
                public void onRequestPublicViewUrlFailed(int errCode, String errMsg) {
                    logger.error("requestPublicViewUrl(), code={}, message={}", errCode, errMsg);
                    if (view != null) {
                        view.hideProgress();
                        view.onRequestDownloadUrlFailed(errCode, errMsg);
                    }
                }
            });
        }
    }

    @Override
    public boolean handleShareResource(String viewUrl, String pictureUrl, String downloadUrl) {
        ShareResourceCallback callback = MXUICustomizer.getShareResourceCallback();
        boolean shared = false;
        if (callback != null) {
            callback.shareResource(viewUrl, downloadUrl);
            shared = true;
        }
        return shared;
    }

    @Override
    public boolean handleShareResourceFailed(int code, String message) {
        ShareResourceCallback callback = MXUICustomizer.getShareResourceCallback();
        boolean handled = false;
        if (callback != null) {
            callback.shareResourceFailed(code, message);
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean canWrite() {
        return binderObject != null && binderObject.getAccessType() >= Constants.BinderAccessType.BOARD_READ_WRITE;
    }
}
