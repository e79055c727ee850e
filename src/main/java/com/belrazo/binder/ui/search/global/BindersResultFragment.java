package com.belrazo.binder.ui.search.global;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.search.AbsSearchResultsFragment;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.SearchResult;
import com.belrazo.binder.ui.vo.SearchResult.E_SearchItemStatus;
import com.belrazo.binder.ui.vo.SearchResult.E_SearchItemType;
import com.belrazo.binder.ui.vo.SearchResult.E_SearchSectionType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BindersResultFragment extends AbsSearchResultsFragment implements
        SearchResultsAdapter.OnItemViewsClickListener,
        BindersResultView {
    private static final Logger log = LoggerFactory.getLogger(BindersResultFragment.class);

    /**
     * Created in onViewCreated, so every callback and click handler that uses it needs the view to
     * exist first.
     */
    private SearchResultsAdapter adapter;
    private BindersResultPresenter presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created before any view is attached, so initialize only stores the
        // keyword; the search itself waits for onViewCreate.
        presenter = new BindersResultPresenterImpl();
        // The keyword stays null when the host activity is not an OnSearchListener, and the
        // presenter then skips the initial search.
        String keyword = null;
        if (getActivity() instanceof OnSearchListener) {
            keyword = ((OnSearchListener) getActivity()).getKeyword();
        }
        presenter.initialize(keyword);
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            // cleanup unregisters the presenter from the event bus and drops its interactors.
            presenter.cleanup();
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);
        adapter = new SearchResultsAdapter(getActivity());
        // Routes expand-arrow taps to onExpandViewClicked, while row taps arrive in
        // onListItemClick.
        adapter.setOnItemViewsClickListener(this);
        getListView().setAdapter(adapter);
        // onViewCreate may run a search at once, and search delivers the local results to
        // onSearchRequestSuccess before it returns, so the adapter must already be set up here.
        if(presenter!=null){
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        SearchResult item = adapter.getItem(position);
        switch (item.itemType) {
            case ItemBinder:
                openBinder((UserBinder) item.itemObject);
                break;
            case ItemBinderFeed:
                BinderFeed feed = (BinderFeed) item.itemObject;
                // The feed opens only when this check returns false; otherwise the tap does
                // nothing.
                if (!UserCapUtil.checkCObjectFeedLimitation(feed)) {
                    openFeed(feed);
                }
                break;
            case ItemBinderPage:
                openPage((UserBinder) item.parent.itemObject, (BinderPage) item.itemObject);
                break;
            case ItemBinderTodo:
                openTodo((UserBinder) item.parent.itemObject, (BinderTodo) item.itemObject);
                break;
            case ItemBinderUser:
                BinderMember user = (BinderMember) item.itemObject;
                if (presenter != null) {
                    // The presenter builds the invitees from the e-mail or, when it is empty, the
                    // id, and then calls back startConversation.
                    presenter.startConversation(user.getEmail(), user.getId());
                }
                break;
        }
    }

    @Override
    public void onSearchRequestSuccess(List<UserBinder> binders, String keyword , boolean isSyncToServer) {
        // True means server results are merged into the existing rows; false means local results
        // replace all rows.
        if (isSyncToServer) {
            List<SearchResult> bindersSection = adapter.getBindersSection();
            // New rows get consecutive ids starting at this value; for example, next id 10 and
            // three new binders give ids 10, 11 and 12.
            int id = adapter.getNextId();
            int parentId = adapter.getBinderRootId();
            int nextLevel = adapter.getBindersRoot().getLevel() + 1;

            for (UserBinder binder : binders) {
                // Binders already listed by the local pass keep their row and are not added a
                // second time.
                SearchResult item = findSearchResult(binder);
                if (item == null) {
                    item = new SearchResult(id, BinderUtil.getDisplayTitle(binder), true, false,
                            parentId, nextLevel, false);
                    item.itemObject = binder;
                    item.itemType = SearchResult.E_SearchItemType.ItemBinder;
                    item.sectionType = E_SearchSectionType.SectionBinder;
                    bindersSection.add(item);
                    id++;
                }
                // Every binder in the response is set ready-to-load, including existing rows, so
                // that expanding it fetches its contents.
                item.itemStatus = E_SearchItemStatus.ItemReadyToLoad;
            }

            adapter.getBindersRoot().itemStatus = E_SearchItemStatus.ItemLoaded;
            // The root's child count is the size of the whole section list, so it counts every row
            // kept there.
            adapter.getBindersRoot().setChildCount(bindersSection.size());
            adapter.expandRoot();

            adapter.notifyDataSetChanged();
        } else {
            // Local pass: the adapter is cleared, the binder rows are rebuilt by showBinders, and
            // then the root items are reset.
            adapter.clearAll();
            showBinders(binders);
            adapter.resetRootItems();
        }
        // Reports the root's child count to the activity as this fragment's result count.
        if(getActivity() instanceof OnSearchListener){
            ((OnSearchListener)getActivity()).updateResultCount(this, adapter.getBindersRoot().getChildCount());
        }
    }

    @Override
    public void onSearchRequestFailed(int errorCode, String message, String keyword) {

    }

    @Override
    public void onBinderSearchRequestSuccess(List<BinderFeed> feeds, List<BinderPage> pages, List<BinderTodo> todos, UserBinder binder, String keyword) {
        log.debug("onBoardSearchRequestSuccess(), feeds={}, pages={}, todos={}, keyword={}", feeds.size(), pages.size(), todos.size(), keyword);
        // If the binder has no row, for example because a newer search cleared the section, the
        // results are ignored.
        SearchResult result = findSearchResult(binder);
        if (result != null) {
            result.itemStatus = E_SearchItemStatus.ItemLoaded;
            // Children sit one level below the binder row and use its id as parent id.
            int nextLevel = result.getLevel() + 1;
            int parentId = result.getId();
            ArrayList<SearchResult> childItems = new ArrayList<>();
            int id = adapter.getNextId();
            for (BinderFeed f : feeds) {
                // The title joins the actor's first name and the comment text; for example, "A"
                // and "hi" give "A: hi".
                String title = f.getActor().getFirstName() + ": " + f.getBinderComment().getText();
                SearchResult resultItem = new SearchResult(id, title, true, false, parentId, nextLevel, false);
                resultItem.itemObject = f;
                resultItem.sectionType = E_SearchSectionType.SectionBinder;
                resultItem.itemType = E_SearchItemType.ItemBinderFeed;
                resultItem.itemStatus = E_SearchItemStatus.ItemLoaded;
                resultItem.setExpanded(true);
                resultItem.searchString = keyword;
                resultItem.parent = result;
                childItems.add(resultItem);
                id++;
            }

            for (BinderPage p : pages) {
                SearchResult resultItem = new SearchResult(id, p.getName(), true, false, parentId, nextLevel, false);
                resultItem.parent = result;
                resultItem.itemObject = p;
                resultItem.sectionType = E_SearchSectionType.SectionBinder;
                resultItem.itemType = E_SearchItemType.ItemBinderPage;
                resultItem.itemStatus = E_SearchItemStatus.ItemLoaded;
                resultItem.searchString = keyword;
                String pageString = getString(R.string.Page);
                // The " %1$d" placeholder is removed from the localized page string, and the page
                // name is appended instead. With a base string S and name "7", pageIndex is "S 7"
                // and the title is "S 7: 7". With an empty name, the title uses the original
                // document name, or pageIndex alone when that is empty too.
                pageString = pageString.replace(" %1$d","");
                String pageIndex = String.format("%1$s %2$s", pageString, p.getName());
                if (!TextUtils.isEmpty(p.getName())) {
                    resultItem.setTitle(String.format("%1$s: %2$s", pageIndex, p.getName()));
                } else if (!TextUtils.isEmpty(p.getOriginalDocumentName())) {
                    resultItem.setTitle(String.format("%1$s: %2$s", pageIndex, p.getOriginalDocumentName()));
                } else {
                    resultItem.setTitle(pageIndex);
                }

                childItems.add(resultItem);
                id++;
            }

            for (BinderTodo t : todos) {
                SearchResult resultItem = new SearchResult(id, t.getName(), true, false, parentId, nextLevel, false);
                resultItem.parent = result;
                resultItem.itemObject = t;
                resultItem.sectionType = E_SearchSectionType.SectionBinder;
                resultItem.itemType = E_SearchItemType.ItemBinderTodo;
                resultItem.itemStatus = E_SearchItemStatus.ItemLoaded;
                resultItem.searchString = keyword;
                childItems.add(resultItem);
                id++;
            }

            // Member rows do not come from the server; they are filtered locally from the binder's
            // members. The else-if adds a member at most once, by name match first and then by a
            // non-empty e-mail match.
            for (BinderMember u : binder.getInnerBinder().getMembers()) {
                if (isMatched(u.getName(), keyword)) {
                    SearchResult resultItem = new SearchResult(id, u.getName(), true, false, parentId, nextLevel, false);
                    resultItem.parent = result;
                    resultItem.itemObject = u;
                    resultItem.sectionType = E_SearchSectionType.SectionBinder;
                    resultItem.itemType = E_SearchItemType.ItemBinderUser;
                    resultItem.itemStatus = E_SearchItemStatus.ItemLoaded;
                    childItems.add(resultItem);
                    id++;
                } else if (!TextUtils.isEmpty(u.getEmail()) && isMatched(u.getEmail(), keyword)) {
                    SearchResult resultItem = new SearchResult(id, u.getName(), true, false, parentId, nextLevel, false);
                    resultItem.parent = result;
                    resultItem.itemObject = u;
                    resultItem.sectionType = E_SearchSectionType.SectionBinder;
                    resultItem.itemType = E_SearchItemType.ItemBinderUser;
                    resultItem.itemStatus = E_SearchItemStatus.ItemLoaded;
                    childItems.add(resultItem);
                    id++;
                }
            }

            result.setChildCount(childItems.size());

            // Children are appended to the end of the section list before the adapter's expand
            // check runs and the list refreshes.
            adapter.getBindersSection().addAll(childItems);
            adapter.checkToExpandBindersSection();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBinderSearchRequestFailed(int code, String message, UserBinder binder, String keyword) {
        log.warn("onBinderSearchRequestFailed(), code={}, message={}, keyword={}", code, message, keyword);
        SearchResult result = findSearchResult(binder);
        // Only a row still loading is reset, to ready-to-load and collapsed, so that expanding it
        // again retries the search.
        if (result != null && result.isLoading()) {
            result.itemStatus = E_SearchItemStatus.ItemReadyToLoad;
            result.setExpanded(false);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a new row for each binder without checking for duplicates, and leaves the rows at
     * their default status.
     */
    private void showBinders(List<UserBinder> binders) {
        List<SearchResult> binderSection = adapter.getBindersSection();
        binderSection.clear();
        int id = adapter.getNextId();
        int parentId = adapter.getBinderRootId();
        int nextLevel = adapter.getBindersRoot().getLevel() + 1;

        for (UserBinder binder : binders) {
            SearchResult item = new SearchResult(id, BinderUtil.getDisplayTitle(binder), true, false,
                    parentId, nextLevel, false);
            item.itemObject = binder;
            item.itemType = SearchResult.E_SearchItemType.ItemBinder;
            item.sectionType = E_SearchSectionType.SectionBinder;
            binderSection.add(item);
            id++;
        }

        if (adapter.getBindersRoot() != null) {
            // The child count is set only when a binders root exists.
            adapter.getBindersRoot().setChildCount(binderSection.size());
        }
    }

    /**
     * Scans the section linearly and compares only rows holding a UserBinder, so child rows are
     * skipped. It returns the first row whose binder equals the argument, or null, and needs a
     * non-null binder.
     */
    protected SearchResult findSearchResult(UserBinder binder) {
        List<SearchResult> results = adapter.getBindersSection();
        Iterator<SearchResult> iterator = results.iterator();
        SearchResult result;
        while (iterator.hasNext()) {
            result = iterator.next();
            if (result.itemObject instanceof UserBinder && binder.equals(result.itemObject)) {
                return result;
            }
        }
        return null;
    }

    private void openBinder(UserBinder binder) {
        Navigator.navigateToBinder(getActivity(), binder);
    }

    private void openFeed(BinderFeed feed) {
        // The binder is passed only by the id taken from the feed, with no binder object.
        Navigator.navigateToSearchResult(getActivity(), null, feed.getBinderId(), 0, feed, null);
    }

    private void openPage(UserBinder binder, BinderPage page) {
        // A null binder is only logged and nothing opens.
        if (binder == null) {
            log.warn("openBinderToPage(), binder is null");
        } else {
            BinderObject binderObject = new BinderObject();
            binderObject.setObjectId(binder.getBinderId());
            Navigator.navigateToPageView(getActivity(), binderObject, page);
            // Only the page path closes the search screen after navigating, hiding the keyboard
            // first.
            hideKeyboardAndFinish();
        }
    }

    private void hideKeyboardAndFinish() {
        FragmentActivity parent = getActivity();
        UIDevice.hideSoftKeyboard(parent);
        // Needs the fragment to be attached, because getActivity must be non-null.
        parent.finish();
    }

    private void openTodo(UserBinder binder, BinderTodo todo) {
        // Passes both the binder object and its id.
        Navigator.navigateToSearchResult(getActivity(), binder, binder.getBinderId(), 2, null, todo);
    }

    @Override
    public void startConversation(InviteesVO inviteesVO) {
            Navigator.navigateToNewPrivateChat(getActivity(), inviteesVO);
    }

    /**
     * A childless row that is ready to load is marked loading and searched, and then falls through
     * to the expand branch below, so it expands at once and its children arrive later. A childless
     * row that is already loading ignores the tap.
     */
    @Override
    public void onExpandViewClicked(View v, int position) {
        SearchResult item = adapter.getItem(position);
        if (!item.isHasChild()) {
            if (item.isReadyToLoad()) {
                item.itemStatus = E_SearchItemStatus.ItemLoading;
                if (presenter != null) {
                    // Only binder rows are given ready-to-load in this code, so the cast holds for
                    // rows reaching this point.
                    presenter.searchInBinder((UserBinder) item.itemObject);
                }
            } else if (item.isLoading()) {
                return;
            }
        }
        if (item.isExpanded()) {
            item.setExpanded(false);

            SearchResult element = adapter.getItem(position);
            List<SearchResult> childRows = new ArrayList<>();

            // Collapse removes every following row with a deeper level, up to the first row at the
            // same or a shallower level. For example, a level-1 row at position 4 with level-2
            // rows at positions 5 to 7 and a level-1 row at 8 loses rows 5 to 7.
            for (int i = position + 1; i < adapter.getCount() &&
                    element.getLevel() < adapter.getItem(i).getLevel(); i++) {
                childRows.add(adapter.getItem(i));
            }
            adapter.removeAll(childRows);
            adapter.notifyDataSetChanged();
        } else {
            SearchResult curItem = adapter.getItem(position);
            curItem.setExpanded(true);
            // Expanding is handed to the adapter, which decides which child rows to show under
            // curItem.
            adapter.checkToExpandBinderSectionItem(curItem);
            adapter.notifyDataSetChanged();
        }
    }
}
