/*
 * Value object that carries the binder, the folder whose pages are shown and the entity to open;
 * CorePagerPresenterImpl.initialize reads it once.
 */
package com.belrazo.binder.ui.pager;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;

public class CorePagerVO {
    private BinderObject binder;
    private BinderFolder openedFolder;
    /**
     * Either a file or a page; the presenter swaps a file for its first page.
     */
    private EntityBase openedPage;

    public EntityBase getOpenedPage() {
        return openedPage;
    }

    public void setOpenedPage(EntityBase page) {
        this.openedPage = page;
    }

    public BinderObject getBinder() {
        return binder;
    }

    public void setBinder(BinderObject binder) {
        this.binder = binder;
    }

    public BinderFolder getOpenedFolder() {
        return openedFolder;
    }

    public void setOpenedFolder(BinderFolder openedFolder) {
        this.openedFolder = openedFolder;
    }
}
