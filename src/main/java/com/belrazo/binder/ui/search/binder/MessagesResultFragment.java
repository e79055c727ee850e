/*
 * Fills the Messages tab of binder search. A call with isSyncToServer false clears the adapter.
 * For a non-empty keyword it then resets the root items and marks the binder root as loading
 * behind a visible spinner. A call with isSyncToServer true finds the result item for the binder
 * and appends one child row per matching feed beneath it in the binders section, then marks
 * everything loaded and hides the spinner. All list state lives in mAdapter from
 * SearchResultFragment.
 */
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

public class MessagesResultFragment extends SearchResultFragment {

    @Override
    public void onBinderSearchRequestSuccess(List<BinderFeed> feedList, List<BinderPage> pageList,
                                             List<BinderTodo> todoList, BinderObject entity,
                                             String keyword, boolean isSyncToServer) {
        if (isSyncToServer) {
            // If no result item matches the entity, nothing changes and the spinner stays visible.
            SearchResult binderResultItem = searchBinderItemWithBoard(entity);

            if (binderResultItem != null) {
                if (feedList == null) {
                    // A null feed list becomes empty, so the binder is still marked loaded, with
                    // zero children.
                    feedList = new ArrayList<>();
                }
                // Add all feeds as binder object's sub-items
                if (feedList != null) {
                    binderResultItem.itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;

                    // Children sit one level below the binder item and record its id as their
                    // parent id.
                    int binderFeedLevel = binderResultItem.getLevel() + 1;
                    int binderResultId = binderResultItem.getId();

                    List<SearchResult> feedResultItemList = new ArrayList<>();
                    // Ids run on from getNextId; for example, a next id of 10 with three feeds
                    // gives rows 10, 11 and 12.
                    int binderFeedId = mAdapter.getNextId();
                    for (BinderFeed binderFeed : feedList) {
                        String firstName = null;
                        if (binderFeed.getActor() != null) {
                            firstName = binderFeed.getActor().getFirstName();
                        }
                        if (firstName == null) {
                            firstName = "";
                        }
                        String text = null;
                        if (binderFeed.getBinderComment() != null) {
                            text = binderFeed.getBinderComment().getText();
                        }
                        if (text == null) {
                            text = "";
                        }
                        // A missing actor or comment leaves that part empty; for example, no actor
                        // with the text "hi" gives ": hi".
                        String title = String.format("%s: %s", firstName, text);
                        SearchResult binderFeedResultItem = new SearchResult(binderFeedId,
                                title, true, false, binderResultId, binderFeedLevel, false);
                        binderFeedResultItem.itemObject = binderFeed;
                        binderFeedResultItem.sectionType = SearchResult.E_SearchSectionType.SectionBinder;
                        binderFeedResultItem.itemType = SearchResult.E_SearchItemType.ItemBinderFeed;
                        binderFeedResultItem.itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;
                        binderFeedResultItem.setExpanded(true);
                        binderFeedResultItem.searchString = keyword;
                        // The direct parent reference is set in addition to the parent id passed
                        // to the constructor.
                        binderFeedResultItem.parent = binderResultItem;
                        feedResultItemList.add(binderFeedResultItem);
                        binderFeedId += 1;
                    }
                    // The child count equals the number of rows just built, so it matches the
                    // block appended below.
                    binderResultItem.setChildCount(feedResultItemList.size());

                    // Add all binder feed result items to binders section
                    List<SearchResult> bindersSectionItems = mAdapter.getBindersSection();
                    // The rows are appended to the end of the list that getBindersSection returns,
                    // after any rows already there.
                    bindersSectionItems.addAll(feedResultItemList);

                    // Update UI
                    mAdapter.getBinderSearchRoot().itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;
                    mAdapter.checkToExpandBindersSection();
                    mAdapter.notifyDataSetChanged();
                    mPbLoading.setVisibility(View.GONE);
                }
            }
        } else {
            // The adapter is cleared first, so rows from an earlier keyword never mix with the new
            // search.
            mAdapter.clearAll();
            // An empty keyword just shows the cleared list and hides the spinner.
            if (TextUtils.isEmpty(keyword)) {
                mAdapter.notifyDataSetChanged();
                mPbLoading.setVisibility(View.GONE);
            } else {
                mAdapter.resetRootItems();
                // The root keeps the entity and a loading status until the call that carries the
                // server results arrives.
                mAdapter.getBinderSearchRoot().itemObject = entity;
                mAdapter.getBinderSearchRoot().itemStatus = SearchResult.E_SearchItemStatus.ItemLoading;
                mPbLoading.setVisibility(View.VISIBLE);
            }
        }
    }

}
