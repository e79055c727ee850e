package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenter;

import java.util.List;

public interface FilesPresenter extends MvpPresenter<FilesView, BinderObject> {
    boolean canWrite();

    void backToParentFolder();

    void openFolder(BinderFolder folder);

    /**
     * Two overloads exist: this one takes a download id, the pages and a flag for including
     * annotations, while the next takes an item id with a single BinderResource.
     */
    void requestDownloadUrl(String downloadPageId, List<BinderPage> pages, boolean downloadAnnotation);

    void requestDownloadUrl(String itemId, BinderResource res);

    void renameFile(BinderFile file, String name);

    void renameFolder(BinderFolder folder, String name);

    void setCopiedPages(List<BinderPage> pages);

    void setCopiedFiles(List<BinderFile> files);

    void mergePages(List<BinderPage> pages, String fileName);

    void mergeFiles(List<BinderFile> files, String fileName);

    void deletePages(List<BinderPage> pages);

    void deleteFiles(List<BinderFile> files);

    void deleteFolder(BinderFolder folder);

    void setMovedPages(List<BinderPage> pages);

    void setMovedFiles(List<BinderFile> files);

    void shareFolder(BinderFolder folder);

    void shareFile(BinderFile file);

    void shareFiles(List<BinderFile> files);

    void sharePages(List<BinderPage> pages);

    void addTodoItem(String name, Interactor.Callback<BinderTodo> cb);

    void addTodoAttachments(BinderTodo todo, List<EntityBase> attachments);

    void createFolder(String name);

    void rotatePages(List<BinderPage> pages);

    void rotateFiles(List<BinderFile> files);

    void rotateFile(BinderFile file);

    boolean handleShareResource(String resId, String orgId, String resName);

    boolean handleShareResourceFailed(int what, String resId);
}
