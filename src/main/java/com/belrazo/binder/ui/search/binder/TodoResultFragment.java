package com.belrazo.binder.ui.search.binder;

import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.vo.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class TodoResultFragment extends SearchResultFragment {
    @Override
    public void onBinderSearchRequestSuccess(List<BinderFeed> feeds, List<BinderPage> pages,
                                             List<BinderTodo> todos, BinderObject binder, String keyword, boolean isSyncToServer) {
        if (isSyncToServer) {
            // Finds the root row, which the reset branch gave this binder as its object.
            SearchResult boardItem = searchBinderItemWithBoard(binder);

            if (boardItem != null && todos != null) {
                boardItem.itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;

                int nextLevel = boardItem.getLevel() + 1;
                int parentId = boardItem.getId();
                List<SearchResult> childItems = new ArrayList<SearchResult>();

                int id = mAdapter.getNextId();
                for (BinderTodo t : todos) {
                    SearchResult resultItem = new SearchResult(id, t.getName(), true, false,
                            parentId,
                            nextLevel,
                            false);

                    resultItem.parent = boardItem;
                    resultItem.itemObject = t;
                    resultItem.sectionType = SearchResult.E_SearchSectionType.SectionBinder;
                    resultItem.itemType = SearchResult.E_SearchItemType.ItemBinderTodo;
                    resultItem.itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;
                    // Stored so each row knows which keyword it matched.
                    resultItem.searchString = keyword;
                    childItems.add(resultItem);
                    id++;
                }

                boardItem.setChildCount(childItems.size());

                List<SearchResult> bindersSection = mAdapter.getBindersSection();
                // Children are appended to the section first; the expand call then inserts the
                // ones not yet shown beneath the board row.
                bindersSection.addAll(childItems);
                mAdapter.getBinderSearchRoot().itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;
                mAdapter.checkToExpandBindersSection();

                mAdapter.notifyDataSetChanged();
                mPbLoading.setVisibility(View.GONE);
            }
        } else {
            // Reset before new results: the list and the section are emptied, and an empty keyword
            // leaves the list empty and hides the progress bar.
            mAdapter.clearAll();
            if (TextUtils.isEmpty(keyword)) {
                mAdapter.notifyDataSetChanged();
                mPbLoading.setVisibility(View.GONE);
            } else {
                // Otherwise the root is re-added, holds the binder for the later lookup and is
                // marked loading, and the progress bar shows until results or a failure arrive.
                mAdapter.resetRootItems();
                mAdapter.getBinderSearchRoot().itemObject = binder;
                mAdapter.getBinderSearchRoot().itemStatus = SearchResult.E_SearchItemStatus.ItemLoading;
                mPbLoading.setVisibility(View.VISIBLE);
            }
        }
    }
}
