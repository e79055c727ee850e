/*
 * Base activity for search screens. onCreate inflates activity_search and wires a cancel button, a
 * clearable keyword box, a tab host and a two-child result switcher. Pressing the keyboard's
 * search action with a non-empty keyword shows switcher child 1 and hands the keyword to the
 * subclass's onActionSearch; emptying the box returns to child 0. Subclasses add result tabs
 * through createTab, and clickOnMentions and clickOnStarredItems push embedded fragments onto the
 * back stack with arguments built from the entity given to setEntity.
 */
package com.belrazo.binder.ui.search;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.binder.ui.widget.ClearableEditText;

import org.parceler.Parcels;

public abstract class AbsSearchActivity<T extends EntityBase> extends MXActivity
        implements FragmentManager.OnBackStackChangedListener,
        ClearableEditText.OnEventListener {
    protected ListView mLvTags;
    protected ClearableEditText mSearchBox;
    protected FragmentTabHost mTabs;
    private Button cancelButton;
    /**
     * Scope of the search, set by subclasses through setEntity; it is read only when
     * createBundleWithEntity builds fragment arguments.
     */
    private T entity;
    private ViewSwitcher resultSwitcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);
        mRootView = super.findViewById(R.id.MX_RootView);

        mLvTags = (ListView) findViewById(R.id.main_search_result_listview);
        mTabs = (FragmentTabHost) findViewById(R.id.main_search_result_tabhost);

        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes the whole activity, not just a pushed fragment.
                UIDevice.hideSoftKeyboard(AbsSearchActivity.this);
                finish();
            }
        });

        mSearchBox = (ClearableEditText) findViewById(R.id.msb_keyword);
        mSearchBox.setOnEventListener(this);
        mSearchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean bHandled = false;
                // Only the IME search action counts; other actions and an empty keyword return
                // false, leaving the event to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String strKeyword = mSearchBox.getText().toString();
                    if (!TextUtils.isEmpty(strKeyword)) {
                        // resultSwitcher is assigned further down in onCreate, but this listener
                        // runs only on a user action after onCreate has finished, so the field is
                        // set by then.
                        resultSwitcher.setDisplayedChild(1);
                        onActionSearch(strKeyword);
                        bHandled = true;
                    }
                }

                return bHandled;
            }
        });

        resultSwitcher = (ViewSwitcher) findViewById(R.id.search_result_container);

        // Registered for the activity's lifetime; the base onBackStackChanged does nothing, so
        // subclasses override it to react as pushed fragments come and go.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    public void onBackStackChanged() {
    }

    @Override
    public void onTextCleared() {
    }

    @Override
    public void onTextChanged(String newText) {
        // Only clearing the text goes back to child 0; typing new text keeps the current child
        // until the next search action.
        if (TextUtils.isEmpty(newText)) {
            resultSwitcher.setDisplayedChild(0);
        }
    }

    protected void setEntity(T entity) {
        this.entity = entity;
    }

    /**
     * Create TextView Widget for tab indicator
     *
     * @param drawableId Top drawable resource identifier
     * @param resId      String resource identifier
     * @return TextView, TextView Widget with custom drawable/string
     */
    protected TextView createTabIndicator(int drawableId, int resId) {
        TextView tv_indicator = (TextView) getLayoutInflater().inflate(
                R.layout.segment_indicator, null);
        tv_indicator.setTextColor(Color.WHITE);
        tv_indicator.setText(resId);
        // A 0 means no drawable on that side, so only the top slot gets drawableId; createTab
        // passes 0, which leaves its tabs as text only.
        tv_indicator.setCompoundDrawablesWithIntrinsicBounds(0, drawableId,
                0, 0);
        tv_indicator.setBackgroundResource(R.drawable.selector_segment_search);
        return tv_indicator;
    }

    protected void clickOnMentions() {
        Bundle args = createBundleWithEntity();
        // The class instantiated is EmbedMentionsFragment, which extends MentionsFragment, so the
        // cast holds and the embedded version with its own back button is shown.
        MentionsFragment f = (MentionsFragment) MentionsFragment
                .instantiate(this,
                        EmbedMentionsFragment.class.getName(), args);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.stack_container, f, null);
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        // Being on the back stack lets the fragment's back button or the system back key pop it
        // off again.
        ft.addToBackStack(null);
        ft.commit();
    }

    protected void clickOnStarredItems() {
        Bundle args = createBundleWithEntity();
        // Same flow as clickOnMentions, with EmbedFavoritesFragment stacked into stack_container.
        FavoritesFragment target = (FavoritesFragment) FavoritesFragment
                .instantiate(this,
                        EmbedFavoritesFragment.class.getName(), args);

        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        ft.add(R.id.stack_container, target, null);
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Nullable
    protected Bundle createBundleWithEntity() {
        // Only UserObject or BinderObject entities add an "entity" argument; for any other entity,
        // including none set, the bundle carries only the global search flag.
        Bundle args = new Bundle();

        if (entity instanceof UserObject) {
            args = new Bundle();
            UserObjectVO vo = new UserObjectVO();
            vo.setItemId(entity.getId());
            vo.setObjectId(entity.getObjectId());
            args.putParcelable("entity", Parcels.wrap(vo));
        } else if (entity instanceof BinderObject) {
            args = new Bundle();
            BinderObjectVO vo = new BinderObjectVO();
            vo.setItemId(entity.getId());
            vo.setObjectId(entity.getObjectId());
            args.putParcelable("entity", Parcels.wrap(vo));
        }
        // Base isGlobal returns true, so the flag is 1 unless a subclass overrides it; e.g. a
        // BinderObject entity yields arguments entity and global_search_from=1.
        args.putInt("global_search_from", isGlobal() ? 1 : 0);
        return args;
    }

    protected abstract void onActionSearch(String keyword);

    protected TextView createTab(String tag, int strId, Class _class) {
        Bundle args = new Bundle();
        // The fragment receives its own tab tag under search_result_tab, so one fragment class can
        // tell which tab it fills.
        args.putString("search_result_tab", tag);
        return createTab(tag, strId, _class, args);
    }

    protected TextView createTab(String tag, int strId, Class _class, Bundle args) {
        TextView indicator = createTabIndicator(0, strId);
        mTabs.addTab(mTabs.newTabSpec(tag)
                .setIndicator(indicator), _class, args);
        return indicator;
    }

    /**
     * Subclasses override this to mark a scoped search, which createBundleWithEntity records as 0.
     */
    public boolean isGlobal() {
        return true;
    }

}
