package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.ui.base.MvpPresenter;

import java.util.List;

public interface PagerPresenter extends MvpPresenter<PagerView, BinderObject> {
    /**
     * Overloaded for pages and for files, both tied to the same web id.
     */
    void createTodo(String webId, BinderPage page);

    void createTodo(String webId, BinderFile page);

    /**
     * Both share handlers return a boolean, so the caller learns whether the result was handled.
     */
    boolean handleShareResource(String exportId, String title, String privateView);

    boolean handleShareResourceFailed(int errorCode, String errorMessage);

    void rotatePageConfirmed(BinderPage page);

    void shareFile(BinderFile item);

    void renameFile(BinderFile file, String newName);

    void deleteFile(BinderFile file);

    void editWebNote(BinderPage page);

    void renamePage(BinderPage page, String newName);

    void requestDownloadUrl(String fileId, BinderResource binderResource);

    /**
     * Builds a download for several pages of one session. embedAnnotation chooses whether
     * annotations are included.
     */
    void requestDownloadUrl(String sessionId, List<BinderPage> selectedPages, boolean embedAnnotation);

    void rotatePage(BinderPage page);

    void updateWebNote(BinderPage page, String newName);

    void setLocalMode(boolean isLocalPageMode);

    void sharePage(BinderPage page);

    void lockWebEditor(BinderPage page, boolean lock);
}
