/*
 * Presenter for a folder chooser inside one binder: initialize builds a folder interactor and a
 * binder interactor and registers on the event bus, onViewCreate loads the binder, and a
 * successful load opens a folder. openFolder tells the view which folder is shown, resets and
 * re-fetches the sub-folder and sub-file lists, and hands them to the view; createFolder adds a
 * folder under the open one. Folder-creation notifications are filtered to children of the open
 * folder before reaching the view. onFolderSelected posts an ActionEvent carrying the open folder.
 * initialize must precede onViewCreate, and cleanup undoes initialize and clears all state.
 */
package com.belrazo.binder.ui.chooser.folder;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.vo.BinderFolderVO;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelectFolderPresenterImpl extends MvpPresenterBase<SelectFolderView, BinderObject> implements
        BinderFileFolderInteractor.OnBinderFileFolderCallback, SelectFolderPresenter {

    private static final Logger LOG = LoggerFactory.getLogger(SelectFolderPresenterImpl.class);

    private BinderFileFolderInteractor folderInteractor;
    private BinderInteractor binderInteractor;
    private String objectId;
    /**
     * Folder whose contents are shown; it stays null until openFolder runs and is set back to null
     * by cleanup.
     */
    private BinderFolder currentFolder;

    /**
     * Latest lists stored by the retrieve callbacks; openFolder resets both to null before each
     * fetch and cleanup clears them, so a null means nothing has been stored for the current
     * folder.
     */
    private AtomicReference<List<BinderFolder>> subFolders = new AtomicReference<List<BinderFolder>>();
    private AtomicReference<List<BinderFile>> subFiles = new AtomicReference<List<BinderFile>>();

    /**
     * Must run before onViewCreate, which relies on binderInteractor and objectId; the presenter
     * passes itself to the folder interactor as the callback for the onBinder... notifications
     * below.
     */
    @Override
    public void initialize(BinderObject object) {
        folderInteractor = new BinderFileFolderInteractorImpl();
        folderInteractor.init(object, this);
        BusProvider.getInstance().register(this);
        binderInteractor = new BinderInteractorImpl();
        objectId = object.getObjectId();
    }

    /**
     * Each interactor is cleaned up and dropped; afterwards createFolder does nothing because
     * folderInteractor is null, and the bus unregister pairs with the register in initialize.
     */
    @Override
    public void cleanup() {
        super.cleanup();
        if (folderInteractor != null) {
            folderInteractor.cleanup();
            folderInteractor = null;
        }
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }

        currentFolder = null;

        objectId = null;
        subFolders.set(null);
        subFiles.set(null);
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onViewCreate(SelectFolderView view) {
        super.onViewCreate(view);
        mView.showProgress();
        // The binder is loaded first, and only its success callback opens a folder; on load
        // failure nothing opens and the progress indicator is hidden.
        binderInteractor.init(new BinderInteractor.OnBinderCallback() {
            @Override
            public void onBinderLoadSuccess(boolean bDeltaSyncSuccess) {
                // On the first load currentFolder is still null unless openFolder already ran, so
                // null is what reaches navigateTo and both retrieve calls.
                openFolder(currentFolder);
            }

            @Override
            public void onBinderLoadFailed(int errorCode, String errorMsg) {
                LOG.error("onBinderLoadFailed(), errorCode={}, message={}", errorCode, errorMsg);
                // The view may already be detached when loading fails, so the error is shown only
                // while it is attached.
                if (mView != null) {
                    mView.hideProgress();
                    mView.showError(errorMsg);
                }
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
            public void onBinderMemberTyping(BinderMember member, long expiredTime) {

            }

            @Override
            public void onBinderUpdated() {
            }

            @Override
            public void onBinderUpToDate() {
            }

            @Override
            public void onBinderThumbnailUpdated() {

            }
        });
        binderInteractor.load(objectId);
    }

    @Override
    public void openFolder(BinderFolder folder) {
        // The previous folder is kept so the view hears both old and new values; for example, the
        // first open after load passes (null, folder).
        BinderFolder lastFolder = currentFolder;
        currentFolder = folder;
        if (mView != null) {
            mView.navigateTo(folder);
            mView.notifyFolderChanged(lastFolder, folder);
        }

        // Cleared first so lists stored for the previous folder are not carried into this one.
        subFolders.set(null);
        subFiles.set(null);

        folderInteractor.retrieveSubFolders(currentFolder, new Interactor.Callback<List<BinderFolder>>() {
            @Override
            public void onCompleted(List<BinderFolder> list) {
                storeSubFolders(list);
            }

            void storeSubFolders(List<BinderFolder> folders) {
                subFolders.set(folders);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                LOG.error("retrieveSubFolders(), errorCode={}, message={}", errorCode, errorMsg);
            }
        });

        folderInteractor.retrieveSubFiles(currentFolder, new Interactor.Callback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> list) {
                storeSubFiles(list);
            }

            void storeSubFiles(List<BinderFile> files) {
                subFiles.set(files);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                LOG.error("retrieveSubFiles(), errorCode={}, message={}", errorCode, errorMsg);
            }
        });

        // Both lists are read as soon as the two retrieve calls return, so each holds data only if
        // its callback ran during that call; otherwise it is the null set above.
        if (mView != null) {
            mView.hideProgress();
            ((SelectFolderView) mView).setListItems(subFolders.get(), subFiles.get());
        }
    }

    @Override
    public void createFolder(String folderName) {
        // After cleanup this does nothing. The folder is created under currentFolder; on success
        // the view is asked to load the new folder, and on error only the progress indicator is
        // hidden.
        if (folderInteractor != null) {
            if (this.mView != null) {
                this.mView.showProgress();
            }
            folderInteractor.createFolder(folderName, currentFolder, new Interactor.Callback<BinderFolder>() {
                @Override
                public void onCompleted(BinderFolder folder) {
                    handleCreatedFolder(folder);
                }

                void handleCreatedFolder(BinderFolder folder) {
                    if (mView != null) {
                        ((SelectFolderView) mView).hideProgress();
                        ((SelectFolderView) mView).loadFiles(folder);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    LOG.error("onError(), errorCode={}, message={}", errorCode, errorMsg);
                    if (mView != null) {
                        ((SelectFolderView) mView).hideProgress();
                    }
                }
            });
        }
    }

    /****************************************************************************
     * implement BinderFileFolderInteractor.OnBinderFileFolderCallback
     ****************************************************************************/
    @Override
    public void onBinderFilesCreated(List<BinderFile> items) {

    }

    @Override
    public void onBinderFilesUpdated(List<BinderFile> items) {

    }

    @Override
    public void onBinderFilesDeleted(List<BinderFile> items) {

    }

    @Override
    public void onBinderFileOrderUpdated(BinderFolder currentFolder) {

    }

    @Override
    public void onBinderFoldersCreated(List<BinderFolder> folders) {
        // A null or empty notification is ignored and the view is not told.
        if (folders == null || folders.isEmpty()) {
            return;
        }

        // Filters in place with Iterator.remove, so the list must be modifiable and the caller's
        // list is trimmed as well; for example, with folder A open, created folders whose parents
        // are A and B leave only the one under A.
        Iterator<BinderFolder> iterator = folders.iterator();
        while (iterator.hasNext()) {
            BinderFolder folder = iterator.next();
            if (!isChildOfCurrentFolder(folder)) {
                iterator.remove();
            }
        }

        // The view is notified even when filtering has emptied the list.
        if (mView != null) {
            ((SelectFolderView) mView).notifyFolderItemsAdded(folders);
        }
    }

    @Override
    public void onBinderFoldersUpdated(List<BinderFolder> items) {

    }

    @Override
    public void onBinderFoldersDeleted(List<BinderFolder> items) {

    }

    @Override
    public void onBinderPagesCreated(List<BinderPage> items) {

    }

    @Override
    public void onBinderPagesUpdated(List<BinderPage> items) {
    }

    @Override
    public void onBinderPagesDeleted(List<BinderPage> variables) {

    }

    @Override
    public void onBinderPageOrderUpdated() {

    }

    private boolean isChildOfCurrentFolder(BinderFolder folder) {
        if (folder != null) {
            BinderFolder parentFolder = folder.getParent();
            // The identity check lets a folder with a null parent match when currentFolder is also
            // null; otherwise equals on the parent decides.
            return ((currentFolder == parentFolder) || (parentFolder != null && parentFolder.equals(currentFolder)));
        }

        return false;
    }

    @Override
    public void onFolderSelected(UserBinder binder, Bundle args) {
        // args must be non-null; Bundle.getInt gives 0 when action_id is absent.
        ActionEvent event = new ActionEvent(binder, args.getInt("action_id"));
        // The folder goes in only when one is open, copied into a BinderFolderVO and wrapped with
        // Parceler under the key that LocalFileExplorerFragment.getBinderFolder reads from its
        // arguments.
        if (currentFolder != null) {
            BinderFolderVO folderVO = new BinderFolderVO();
            folderVO.copyFrom(currentFolder);
            args.putParcelable("BinderFolderVO", Parcels.wrap(folderVO));
        }
        event.setArguments(args);
        BusProvider.getInstance().post(event);
    }
}
