/*
 * Hosts the search screen, scoped either to one binder or to everything. onCreate creates the
 * presenter and unwraps an optional "entity" extra into a BinderObject that scopes the search. It
 * then builds the tag list and three result tabs before handing itself to the presenter as the
 * view. The presenter calls back through the show methods, which rewrite tag titles and tab labels
 * with counts. Typed searches reach the presenter through onActionSearch, and getStartIntent
 * builds the intent that onCreate expects.
 */
package com.belrazo.binder.ui.search.binder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.search.AbsSearchActivity;
import com.belrazo.binder.ui.search.AbsSearchResultsFragment;
import com.belrazo.binder.ui.search.SearchTagsAdapter;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.SearchTag;

import org.parceler.Parcels;

public class BinderSearchActivity extends AbsSearchActivity<BinderObject> implements
        AbsSearchResultsFragment.OnSearchListener, BinderSearchView {
    public static final String TAG_MESSAGES = "Messages";
    public static final String TAG_PAGES = "Pages";
    public static final String TAG_TODO = "Todo";
    public static final int ITEM_ID_MENTIONS = 0;
    public static final int ITEM_ID_STARRED_ITEMS = 1;
    public static final int ITEM_ID_PINNED_ITEMS = 2;
    /**
     * Starts true and becomes false only once a binder entity arrives in the intent; isGlobal
     * reports it.
     */
    private boolean global = true;
    private BinderSearchPresenter presenter;

    /**
     * These two tags are held so the count callbacks can retitle the same objects the adapter
     * shows, then refresh the adapter.
     */
    private SearchTag mentionsTag;
    private SearchTag starredItemsTag;
    private SearchTagsAdapter tagsAdapter;
    /**
     * These are the label views returned by createTab, later rewritten with result counts.
     */
    private TextView messagesTab;
    private TextView pagesTab;
    private TextView todoTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter is created before the intent is read, because initialize must be called on
        // it when an entity is present.
        presenter = new BinderSearchPresenterImpl();

        // Initialize binder object
        Intent i = super.getIntent();
        if (i != null) {
            Parcelable parcelable = i.getParcelableExtra("entity");
            Object entity = Parcels.unwrap(parcelable);
            // Only a BinderObjectVO switches to binder-scoped mode; any other unwrapped value
            // leaves global true and skips initialize.
            if (entity instanceof BinderObjectVO) {
                BinderObject binder = ((BinderObjectVO) entity).toBinderObject();
                // initialize has to run before onViewCreate, because onViewCreate uses the
                // interactors that initialize creates.
                presenter.initialize(binder);
                super.setEntity(binder);
                global = false;
            }
        }

        // Tags and tabs are built before presenter.onViewCreate, because its count callbacks write
        // into mentionsTag, starredItemsTag and the tab views.
        setupTags();
        setupTabs();

        presenter.onViewCreate(this);
    }

    @Override
    protected void onActionSearch(String searchKey) {
        // Searches that arrive before onCreate has created the presenter are dropped.
        if (presenter != null) {
            presenter.search(searchKey);
        }
    }

    @Override
    public void showMentionsCount(int count) {
        // A positive count is appended with no space, for example 3 gives the Mentions text
        // followed by "(3)"; zero or less restores the plain title.
        if (count > 0) {
            mentionsTag.setTitle(String.format("%s(%d)", getString(R.string.Mentions), count));
        } else {
            mentionsTag.setTitle(ApplicationDelegate.getString(R.string.Mentions));
        }
        if (tagsAdapter != null) {
            tagsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showStarredItemsCount(int count) {
        if (count > 0) {
            // Unlike mentions, the count is passed as a format argument to a separate string
            // resource.
            starredItemsTag.setTitle(ApplicationDelegate
                    .getString(R.string.Favorited_Itemsx, count));
        } else {
            starredItemsTag.setTitle(ApplicationDelegate.getString(R.string.Favorited_Items));
        }
        if (tagsAdapter != null) {
            tagsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showMessagesResultCount(int count) {
        if (messagesTab != null) {
            // The label always shows the count, even zero; for example 12 gives the Messages text
            // followed by " (12)".
            messagesTab.setText(String.format("%s (%d)", ApplicationDelegate
                    .getString(R.string.Messages), count));
        }
    }

    @Override
    public void showPagesResultCount(int count) {
        if (pagesTab != null) {
            pagesTab.setText(String.format("%s (%d)", ApplicationDelegate
                    .getString(R.string.Pages), count));
        }
    }

    @Override
    public void showTodoResultCount(int count) {
        if (todoTab != null) {
            todoTab.setText(String.format("%s (%d)", ApplicationDelegate
                    .getString(R.string.To_Do_), count));
        }
    }

    @Override
    public String getKeyword() {
        // Returns null when the search box is absent, rather than an empty string.
        return mSearchBox != null ? mSearchBox.getText().toString() : null;
    }

    private void setupTags() {
        tagsAdapter = new SearchTagsAdapter(this);
        // The ITEM_ID constants become the row ids through SearchTagsAdapter.getItemId, and the
        // click switch below matches on them.
        mentionsTag = new SearchTag(ITEM_ID_MENTIONS, R.drawable.mentioned_me);
        mentionsTag.setTitle(ApplicationDelegate.getString(R.string.Mentions));
        tagsAdapter.add(mentionsTag);

        starredItemsTag = new SearchTag(ITEM_ID_STARRED_ITEMS, R.drawable.favorites_items);
        starredItemsTag.setTitle(ApplicationDelegate.getString(R.string.Favorited_Items));
        tagsAdapter.add(starredItemsTag);

        mLvTags.setAdapter(tagsAdapter);
        mLvTags.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id is the tag id, not the row position, so the switch still works if the
                // order of the tags changes; any other id does nothing.
                switch ((int) id) {
                    case ITEM_ID_MENTIONS:
                        clickOnMentions();
                        break;
                    case ITEM_ID_STARRED_ITEMS:
                        clickOnStarredItems();
                        break;
                }
            }
        });
    }

    private void setupTabs() {
        // The tab host must be bound to the fragment manager and its content container before any
        // tab is added.
        mTabs.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        // Each tab gets its own fresh bundle from createBundleWithEntity, and createTab returns
        // the label view that is kept for count updates.
        messagesTab = createTab(TAG_MESSAGES, R.string.Messages, MessagesResultFragment.class,
                createBundleWithEntity());
        pagesTab = createTab(TAG_PAGES, R.string.Pages, PagesResultFragment.class,
                createBundleWithEntity());
        todoTab = createTab(TAG_TODO, R.string.To_Do_, TodoResultFragment.class,
                createBundleWithEntity());
    }

    @Override
    public boolean isGlobal() {
        return global;
    }

    @Override
    public void updateResultCount(Object itemObject, int searchType) {

    }

    /**
     * Only the item id and object id go into the BinderObjectVO under "entity", the key onCreate
     * reads; onCreate rebuilds a BinderObject from them with toBinderObject.
     */
    public static Intent getStartIntent(Context context, BinderObject entity) {
        Intent i = new Intent(context, Navigator.getActivity(Navigator.BINDER_SEARCH_ACTIVITY));
        BinderObjectVO value = new BinderObjectVO();
        value.setItemId(entity.getId());
        value.setObjectId(entity.getObjectId());
        i.putExtra("entity", Parcels.wrap(value));
        return i;
    }
}
