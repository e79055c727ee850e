/*
 * Fills the Pages tab of binder search, in the same two phases as the messages tab. A call with
 * isSyncToServer false clears the adapter and, for a non-empty keyword, marks the binder root as
 * loading. A later call with isSyncToServer true appends one child row per matching page under the
 * binder's result item, then marks it loaded and hides the spinner. Unlike feeds, a null pageList
 * changes nothing, so the item stays unloaded and the spinner stays visible.
 */
package com.belrazo.binder.ui.search.binder;

import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.vo.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PagesResultFragment extends SearchResultFragment {

    @Override
    public void onBinderSearchRequestSuccess(List<BinderFeed> feedList, List<BinderPage> pageList,
            List<BinderTodo> todoList, BinderObject entity, String keyword, boolean isSyncToServer) {
        if (isSyncToServer) {
            // If no result item matches the entity, the page rows are not added.
            SearchResult binderResultItem = searchBinderItemWithBoard(entity);

            if (binderResultItem != null) {
                // Add all pages as binder object's sub-items
                if (pageList != null) {
                    binderResultItem.itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;

                    // Page rows sit one level below the binder item and carry its id as their
                    // parent id.
                    int binderPageLevel = binderResultItem.getLevel() + 1;
                    int binderResultId = binderResultItem.getId();

                    List<SearchResult> pageResultItemList = new ArrayList<>();
                    // Ids are assigned in order from getNextId; for example, 20 with two pages
                    // gives 20 and 21.
                    int binderPageResultId = mAdapter.getNextId();
                    for (BinderPage binderPage : pageList) {
                        // The title passed to the constructor is the bare page name, and it is
                        // replaced by setTitle below.
                        SearchResult pageResultItem = new SearchResult(binderPageResultId,
                                binderPage.getName(), true, false, binderResultId, binderPageLevel, false);
                        pageResultItem.parent = binderResultItem;
                        pageResultItem.itemObject = binderPage;
                        pageResultItem.sectionType = SearchResult.E_SearchSectionType.SectionBinder;
                        pageResultItem.itemType = SearchResult.E_SearchItemType.ItemBinderPage;
                        pageResultItem.itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;
                        pageResultItem.searchString = keyword;
                        // The " %1$d" placeholder is stripped out of the Page string to leave only
                        // its label; if the resource were "Page %1$d", this would give "Page".
                        String textPage = getString(R.string.Page).replace(" %1$d", "");
                        // The label is joined to the name from BinderPageUtil; for example, "Page"
                        // and "3" give "Page 3".
                        String textPageNum = String.format("%1$s %2$s", textPage, BinderPageUtil.getPageName(binderPage));
                        // The page name takes precedence, then the original document name, and
                        // otherwise the bare label; for example, the name "Intro" gives "Page 3:
                        // Intro".
                        if (!TextUtils.isEmpty(binderPage.getName())) {
                            pageResultItem.setTitle(String.format("%1$s: %2$s", textPageNum, binderPage.getName()));
                        } else if (!TextUtils.isEmpty(binderPage.getOriginalDocumentName())) {
                            pageResultItem.setTitle(String.format("%1$s: %2$s", textPageNum, binderPage.getOriginalDocumentName()));
                        } else {
                            pageResultItem.setTitle(textPageNum);
                        }
                        pageResultItemList.add(pageResultItem);
                        binderPageResultId += 1;
                    }
                    // The child count is the number of page rows built, which is also the number
                    // appended to the section.
                    binderResultItem.setChildCount(pageResultItemList.size());

                    // Add all binder page result items to binders section
                    List<SearchResult> bindersSectionItems = mAdapter.getBindersSection();
                    // The rows are appended after whatever the binders section list already holds.
                    bindersSectionItems.addAll(pageResultItemList);

                    // Update UI
                    mAdapter.getBinderSearchRoot().itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;
                    mAdapter.checkToExpandBindersSection();
                    mAdapter.notifyDataSetChanged();
                    mPbLoading.setVisibility(View.GONE);
                }
            }
        } else {
            // The adapter is cleared before either branch, so results from the previous keyword
            // are dropped.
            mAdapter.clearAll();
            if (TextUtils.isEmpty(keyword)) {
                mAdapter.notifyDataSetChanged();
                mPbLoading.setVisibility(View.GONE);
            } else {
                mAdapter.resetRootItems();
                // The root keeps the entity and stays in the loading state until the call that
                // carries the results.
                mAdapter.getBinderSearchRoot().itemObject = entity;
                mAdapter.getBinderSearchRoot().itemStatus = SearchResult.E_SearchItemStatus.ItemLoading;
                mPbLoading.setVisibility(View.VISIBLE);
            }
        }
    }

}
