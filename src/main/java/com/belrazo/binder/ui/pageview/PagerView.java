/*
 * View contract for the page pager. Most operations report back as a success and failure pair,
 * where the failure form carries a numeric error code and a message. The rest ask the view to open
 * the web editor, confirm a rotation, refresh its title or share a page.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.base.MvpView;

public interface PagerView extends MvpView {

    void openWebEditor(BinderPage page, String url);

    void onRequestDownloadUrlSuccess(String title, String downloadUrl);

    void onRequestDownloadUrlFailed(int errCode, String errMsg);

    void onBinderPageCopyRequestSuccess();

    void onBinderPageCopyRequestFailed(int errCode, String errMsg);

    void onBinderFileCopyRequestSuccess();

    void onBinderFileCopyRequestFailed(int errCode, String errMsg);

    /**
     * Public view links come with a title, the url and a password, for a page here or for a file
     * resource below.
     */
    void onPagePublicViewUrlRequestSuccess(BinderPage page, String title, String url, String passwd);

    void onPagePublicViewUrlRequestFailed(int errorCode, String errorMsg);

    void onResourcePublicViewUrlRequestSuccess(BinderFile resource, String title, String url,
                                               String passwd);

    void onResourcePublicViewUrlRequestFailed(int errorCode, String errorMsg);

    void onBinderTodoRequestSuccess();

    void onBinderTodoRequestFailed(int errCode, String errMsg);

    /**
     * Asks the view for confirmation before a rotation, and the page is passed back so the
     * confirmed call knows what to rotate.
     */
    void showRotatePageConfirm(BinderPage page);

    void refreshTitle();

    void sharePage(EntityBase page);
}
