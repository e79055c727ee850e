/*
 * Callbacks the presenter uses to drive the pager view: progress, the full item list, jumping to
 * an entity and per-item change notifications.
 */
package com.belrazo.binder.ui.pager;

import com.belrazo.binder.model.entity.EntityBase;

import java.util.List;

public interface CorePagerView {

    void showProgress();

    void hideProgress();

    void jumpTo(EntityBase entity);


    void setListItems(List<EntityBase> items);

    <T> void notifyItemsCreated(List<T> entities);

    <T> void notifyItemsUpdated(List<T> entities);

    <T> void notifyItemsDeleted(List<T> entities);

    void notifyItemsOrderUpdated();

    /**
     * Listener for page selection and empty-pager events.
     */
    interface OnCorePagerListener {

        void notifyPageSelected(int position);

        void notifyPagerEmpty();
    }
}
