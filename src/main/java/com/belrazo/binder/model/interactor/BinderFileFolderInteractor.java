/*
 * Declares the contract for working with the folders, files and pages of a binder. init receives a
 * BinderObject and a listener for change events. Most operations report their outcome through an
 * Interactor.Callback, while changes to the binder's contents arrive as created, updated, deleted
 * and reordered events on that listener. The operations move, copy, merge, rename, delete and
 * rotate items, create and list folders, and request or email public view URLs. Operations that
 * reach another binder come in overload pairs that name the target either by an id string or by a
 * UserBinder.
 */
package com.belrazo.binder.model.interactor;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.List;

public interface BinderFileFolderInteractor extends Interactor {
    /**
     * Takes the binder and the listener for the events declared in OnBinderFileFolderCallback
     * below, which adds folder events to the page and file ones.
     */
    void init(BinderObject binder, OnBinderFileFolderCallback callback);

    void cleanup();

    /**
     * Unlike the list-based moveFiles and movePages, these take one item and a target item of the
     * same type, not a folder or a binder.
     */
    void moveFile(BinderFile file, BinderFile targetFile, Interactor.Callback<Void> callback);

    void movePage(BinderPage page, BinderPage target, Interactor.Callback<Void> callback);

    void retrieveSubFolders(final BinderFolder binderFolder, final Interactor.Callback<List<BinderFolder>> callback);

    void retrieveSubFiles(final BinderFolder binderFolder, final Interactor.Callback<List<BinderFile>> callback);

    /**
     * Watch the argument order: moveFiles takes the folder before the target binder, while
     * copyFiles below takes the target binder before the folder.
     */
    void moveFiles(@NonNull List<BinderFile> binderFiles, final BinderFolder binderFolder, @NonNull final String targetBinderId, final Interactor.Callback<Void> callback);

    void moveFiles(@NonNull List<BinderFile> binderFiles, final BinderFolder binderFolder, @NonNull final UserBinder userBinder, final Interactor.Callback<Void> callback);

    void copyFiles(@NonNull List<BinderFile> binderFiles, @NonNull final String targetBinderId, final BinderFolder binderFolder, final Interactor.Callback<Void> callback);

    void copyFiles(@NonNull List<BinderFile> binderFiles, final UserBinder userBinder, final BinderFolder binderFolder, final Interactor.Callback<Void> callback);

    /**
     * The three requestPublicViewUrl overloads cover a single file, a single folder, or a mixed
     * selection of files and pages. All of them answer through OnRequestPublicViewUrlCallback
     * rather than Interactor.Callback.
     */
    void requestPublicViewUrl(@NonNull final BinderFile binderFile, final OnRequestPublicViewUrlCallback callback);

    void requestPublicViewUrl(@NonNull final BinderFolder binderFolder, final OnRequestPublicViewUrlCallback callback);

    void requestPublicViewUrl(final List<BinderFile> binderFiles, final List<BinderPage> binderPages, final OnRequestPublicViewUrlCallback callback);

    /**
     * Unlike requestPublicViewUrl, this accepts folders, files and pages together, along with
     * recipient addresses and a message.
     */
    void emailPublicViewUrl(final List<BinderFolder> binderFolders, final List<BinderFile> binderFiles, final List<BinderPage> binderPages, final List<String> emails, final String message, Interactor.Callback<Void> callback);

    void createFolder(final String name, final BinderFolder parent, final Interactor.Callback<BinderFolder> callback);

    void deleteFolder(@NonNull final BinderFolder target, final boolean deleteFiles, final Interactor.Callback<Void> callback);

    void deleteFiles(@NonNull final List<BinderFile> binderFiles, final Interactor.Callback<Void> callback);

    void deletePages(@NonNull List<BinderPage> binderPages, final Interactor.Callback<Void> callback);

    void renameFolder(@NonNull final BinderFolder target, final String name, final Interactor.Callback<Void> callback);

    void renameFile(@NonNull final BinderFile target, @NonNull final String name, final Interactor.Callback<Void> callback);

    /**
     * The two mergeFiles overloads differ in the target: one names an existing BinderFile to
     * overwrite, the other gives only a name.
     */
    void mergeFiles(@NonNull List<BinderFile> binderFiles, @NonNull BinderFile overwriteBinderFile, final Interactor.Callback<Void> callback);

    void mergeFiles(@NonNull List<BinderFile> binderFiles, @NonNull String name, final Interactor.Callback<Void> callback);

    void mergePages(@NonNull List<BinderPage> binderPages, @NonNull String name, final Interactor.Callback<Void> callback);

    /**
     * The copyPages overloads differ in how the destination is given: a binder id with a target
     * name, a UserBinder and folder with a name, or a UserBinder and folder with no name.
     * includeNotes and includeAnnotations appear in all three.
     */
    void copyPages(List<BinderPage> binderPages, String targetBinderId, boolean includeNotes, boolean includeAnnotations, String targetName, final Interactor.Callback<Void> callback);

    void copyPages(List<BinderPage> binderPages, UserBinder binder, BinderFolder targetFolder, boolean includeNotes, boolean includeAnnotations, String targetName, final Interactor.Callback<Void> callback);

    void copyPages(List<BinderPage> binderPages, UserBinder binder, BinderFolder targetFolder, boolean includeNotes, boolean includeAnnotations, final Interactor.Callback<Void> callback);

    /**
     * Both movePages overloads require a non-null target name, unlike the last copyPages overload.
     */
    void movePages(@NonNull List<BinderPage> binderPages, BinderFolder targetFolder, @NonNull UserBinder binder, boolean includeNotes, boolean includeAnnotations, @NonNull String targetName, final Interactor.Callback<Void> callback);

    void movePages(@NonNull List<BinderPage> binderPages, BinderFolder targetFolder, @NonNull String targetBinderId, boolean includeNotes, boolean includeAnnotations, @NonNull String targetName, final Interactor.Callback<Void> callback);

    /**
     * The rotation calls take degrees as a long and have no callback parameter, so the caller gets
     * no direct completion or error report from them.
     */
    void rotateFile(@NonNull final BinderFile target, final long degrees);

    void rotatePage(@NonNull final BinderPage target, final long degrees);

    void rotatePages(@NonNull final List<BinderPage> targetPages, final long degrees);

    /**
     * Each event carries the affected entities, except the order events. onBinderPageOrderUpdated
     * has no argument, and onBinderFileOrderUpdated names only the parent folder.
     */
    public interface OnBinderFilePageCallback {
        void onBinderPagesCreated(List<BinderPage> binderPages);

        void onBinderPagesUpdated(List<BinderPage> binderPages);

        void onBinderPagesDeleted(List<BinderPage> binderPages);

        void onBinderPageOrderUpdated();

        void onBinderFilesCreated(List<BinderFile> binderFiles);

        void onBinderFilesUpdated(List<BinderFile> binderFiles);

        void onBinderFilesDeleted(List<BinderFile> binderFiles);

        void onBinderFileOrderUpdated(BinderFolder parentFolder);
    }

    /**
     * This is the listener type that init expects, combining the page and file events with folder
     * events.
     */
    public interface OnBinderFileFolderCallback extends OnBinderFilePageCallback {
        void onBinderFoldersCreated(List<BinderFolder> binders);

        void onBinderFoldersUpdated(List<BinderFolder> binders);

        void onBinderFoldersDeleted(List<BinderFolder> binders);
    }
}
