/*
 * Hosts global search: a list of shortcut tags (mentions, starred items, my to-do) and two tabs
 * holding BindersResultFragment and ContactsResultFragment. A GlobalSearchPresenter loads the
 * mentions and starred counts when the activity is created. On each search action it counts
 * contacts and posts the keyword so the tab fragments run their own searches. The fragments read
 * the keyword through getKeyword and report their result counts back through updateResultCount,
 * which writes them into the tab titles.
 */
package com.belrazo.binder.ui.search.global;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.search.AbsSearchActivity;
import com.belrazo.binder.ui.search.AbsSearchResultsFragment;
import com.belrazo.binder.ui.search.SearchTagsAdapter;
import com.belrazo.binder.ui.todo.MyTodoActivity;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.SearchTag;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Global search activity.
 */
public class GlobalSearchActivity extends AbsSearchActivity<UserObject>
        implements AbsSearchResultsFragment.OnSearchListener, GlobalSearchView {

    private static final Logger LOG = LoggerFactory.getLogger(GlobalSearchActivity.class);

    public static final String TAG_BINDERS = "Binders";
    public static final String TAG_CONTACTS = "Contacts";

    public static final int ITEM_ID_MENTIONS = 0;
    public static final int ITEM_ID_STARRED_ITEMS = 1;
    public static final int ITEM_ID_PINNED_ITEMS = 2;
    public static final int ITEM_ID_MY_TODO = 3;

    private TextView bindersTab;
    private TextView contactsTab;

    private GlobalSearchPresenter presenter;

    private SearchTagsAdapter tagsAdapter;
    private SearchTag mentionsTag;
    private SearchTag starredTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The current user is set as the entity before the tags, tabs and presenter are built.
        super.setEntity(MyProfileInteractorImpl.getInstance().getCurrentUser());

        setupSearchTags();
        setupTabs();

        // onViewCreate starts the count load right away; its results are written into the tags
        // made above.
        presenter = new GlobalSearchPresenterImpl();
        presenter.initialize(null);
        presenter.onViewCreate(this);
    }

    @Override
    public String getKeyword() {
        // Empty text gives an empty string; null is returned only when the search box is absent.
        return mSearchBox != null ? mSearchBox.getText().toString() : null;
    }

    @Override
    public void updateResultCount(Object source, int count) {
        // The source's class picks the tab: BindersResultFragment updates the binders title,
        // ContactsResultFragment the contacts one, and any other source is ignored.
        if (BindersResultFragment.class.isInstance(source)) {
            updateBindersCount(count);
        } else if (ContactsResultFragment.class.isInstance(source)) {
            showContactsResultCount(count);
        }
    }

    @Override
    protected void onActionSearch(String keyword) {
        if (presenter != null) {
            // The presenter throws when it has no view, so this relies on onViewCreate having run
            // in onCreate.
            presenter.search(keyword);
        }
    }

    @Override
    public void showMentionsCount(int count) {
        // A count of 5 gives a title like Mentions(5), with no space; 0 or less restores the plain
        // title.
        if (count > 0) {
            mentionsTag.setTitle(String.format("%s(%d)", getString(R.string.Mentions), count));
        } else {
            mentionsTag.setTitle(ApplicationDelegate.getString(R.string.Mentions));
        }
        // The tag objects are changed in place, so the adapter must be told to redraw the list.
        tagsAdapter.notifyDataSetChanged();
    }

    @Override
    public void showStarredItemsCount(int count) {
        if (count > 0) {
            // The count goes through a format string resource; 0 or less uses the resource without
            // a count.
            starredTag.setTitle(ApplicationDelegate.getString(R.string.Favorited_Itemsx, count));
        } else {
            starredTag.setTitle(ApplicationDelegate.getString(R.string.Favorited_Items));
        }
        tagsAdapter.notifyDataSetChanged();
    }

    @Override
    public void showContactsResultCount(int count) {
        if (contactsTab != null) {
            // Both the contacts fragment and the global presenter call this, so the title shows
            // whichever count arrived last, for example Contacts (7).
            contactsTab.setText(String.format("%s (%d)", ApplicationDelegate.getString(R.string.Contacts), count));
        }
    }

    public static Intent getStartIntent(Context context) {
        return new Intent(context, GlobalSearchActivity.class);
    }

    private void setupSearchTags() {
        tagsAdapter = new SearchTagsAdapter(this);
        // Tags are added in the order mentions, starred, my to-do. Only the first two are kept in
        // fields, so their titles can show counts later.
        mentionsTag = new SearchTag(ITEM_ID_MENTIONS, R.drawable.mentioned_me);
        mentionsTag.setTitle(ApplicationDelegate.getString(R.string.Mentions));
        tagsAdapter.add(mentionsTag);

        starredTag = new SearchTag(ITEM_ID_STARRED_ITEMS, R.drawable.favorites_items);
        starredTag.setTitle(ApplicationDelegate.getString(R.string.Favorited_Items));
        tagsAdapter.add(starredTag);

        SearchTag myTodoTag = new SearchTag(ITEM_ID_MY_TODO, R.drawable.search_todo_item);
        myTodoTag.setTitle(ApplicationDelegate.getString(R.string.My_To_Do));
        tagsAdapter.add(myTodoTag);

        // Bind the tags list view to the adapter
        mLvTags.setAdapter(tagsAdapter);
        mLvTags.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id is compared with the tag ids, so a row matches a case only when the
                // adapter reports each tag's id as its row id.
                switch ((int)id) {
                    case ITEM_ID_MENTIONS:
                        clickOnMentions();
                        break;
                    case ITEM_ID_STARRED_ITEMS:
                        clickOnStarredItems();
                        break;
                    case ITEM_ID_MY_TODO:
                        openMyTodo();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void setupTabs() {
        // Both tabs share this fragment manager and the realtabcontent container.
        mTabs.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        // createTab returns the tab's title view, kept so result counts can be written into it.
        bindersTab = createTab(TAG_BINDERS, R.string.Binders, BindersResultFragment.class);
        contactsTab = createTab(TAG_CONTACTS, R.string.Contacts, ContactsResultFragment.class);
    }

    private void updateBindersCount(int count) {
        if (bindersTab != null) {
            bindersTab.setText(String.format("%s (%d)", ApplicationDelegate.getString(R.string.Binders), count));
        }
    }

    private void openMyTodo() {
        UIDevice.showAdaptiveUI(this, MyTodoActivity.class, null, null, true);
    }
}
