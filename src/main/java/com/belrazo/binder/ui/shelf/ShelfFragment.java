/*
 * Shows the user's shelves as a list and lets the user add or manage categories, or move a binder
 * to another category. The views are built lazily in onCreateViewLazy. ShelfPresenterImpl is
 * created in onCreate and gets this fragment as its ShelfView, and it sends whole shelf lists back
 * through setItems. The overflow popup opens CreateCategoryFragment or CategoryMgrFragment. A
 * context-menu choice on a row records that row's binder as the presenter's target and then opens
 * SelectCategoryBaseFragment.
 */
package com.belrazo.binder.ui.shelf;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.ui.base.LazyFragment;
import com.belrazo.binder.ui.category.SelectCategoryBaseFragment;
import com.belrazo.binder.ui.category.SelectCategoryFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.ShelfInfo;
import com.belrazo.binder.ui.vo.UserCategoryVO;
import com.belrazo.binder.ui.widget.ActionBarView;

import it.sephiroth.android.library.widget.AdapterView;

import java.util.List;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShelfFragment extends LazyFragment implements View.OnClickListener, ShelfView {

    private static Logger logger = LoggerFactory.getLogger(ShelfFragment.class);

    private ActionBarView actionBar;

    private ListView shelfListView;
    private ShelfViewAdapter shelfAdapter;

    /**
     * Created in onCreate, which runs before the lazy view setup, so setupViews can hand the view
     * to it.
     */
    private ShelfPresenter presenter;

    public static ShelfFragment newInstance() {
        Bundle args = new Bundle();
        args.putBoolean("intent_boolean_lazyLoad", true);
        return new ShelfFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ShelfPresenterImpl();
        // Null is passed because initialize takes no data. The call registers the presenter on the
        // event bus and creates its interactors.
        presenter.initialize(null);
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        super.setContentView(R.layout.fragment_tab_shelf);
        setupViews();
    }

    private void setupViews() {
        actionBar = (ActionBarView) super.findViewById(R.id.navigation_bar);
        actionBar.setTitle(R.string.Categories);
        actionBar.hideLeftButton();
        actionBar.showRightButtonAsImage(R.drawable.nav_more_button);
        actionBar.setOnClickListener(this);

        shelfListView = (ListView) super.findViewById(R.id.lv_shelf_list);
        shelfAdapter = new ShelfViewAdapter(getActivity());
        shelfListView.setAdapter(shelfAdapter);
        shelfListView.setOnCreateContextMenuListener(this);
        if (presenter != null) {
            // The presenter starts only after the adapter exists, so a setItems call from it has a
            // list to fill.
            presenter.onViewCreate(this);
        }

    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            // Clears the presenter's view reference so its later callbacks stop touching this
            // fragment's widgets.
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_right_image) {
            showMoreOptions(v);
        }
    }

    @Override
    public void setItems(List<ShelfInfo> items) {
        if (shelfAdapter != null) {
            // Notifications are off while clearing, adding and sorting, so the list redraws once,
            // at the explicit notify. The whole list is replaced: three shelves passed in means
            // exactly those three rows, sorted.
            shelfAdapter.setNotifyOnChange(false);
            shelfAdapter.clear();
            shelfAdapter.addAll(items);
            shelfAdapter.sort();
            shelfAdapter.notifyDataSetChanged();
        }
    }

    public void showMoreOptions(View anchor) {

        PopupMenu popup = new PopupMenu(getActivity(), anchor);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 0: {
                        // Both items open their screen in a new adaptive UI on the stack activity,
                        // and the listener returns false in every case.
                        UIDevice.showAdaptiveUI(getActivity(),
                                Navigator.getActivity(Navigator.STACK_ACTIVITY), CreateCategoryFragment.class.getName(), null, CreateCategoryFragment.TAG);
                        break;
                    }
                    case 1: {
                        UIDevice.showAdaptiveUI(getActivity(),
                                Navigator.getActivity(Navigator.STACK_ACTIVITY), CategoryMgrFragment.class.getName(), null, "category_mgr_fragment");
                        break;
                    }
                    default: {
                        break;
                    }
                }
                return false;
            }
        });

        // Ids 0 and 1 are the cases matched in the listener above. Both items use order 0, so they
        // appear in the order they are added.
        popup.getMenu().add(Menu.NONE, 0, 0, R.string.add_category);
        popup.getMenu().add(Menu.NONE, 1, 0, R.string.manage_categories);

        popup.show();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only items in group 15 are handled here, and every item still goes on to the superclass.
        if (item.getGroupId() == 15) {
            menuItemSelected(item);
        }
        return super.onContextItemSelected(item);
    }

    public boolean menuItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case 0: {
                // Expects rows built by ShelfUserBinderAdapter, with its ViewHolder as the row's
                // tag and the UserBinder as the tag of mTvBinderName.
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                ShelfUserBinderAdapter.ViewHolder viewHolder = (ShelfUserBinderAdapter.ViewHolder) info.targetView.getTag();
                UserBinder binder = (UserBinder) viewHolder.mTvBinderName.getTag();
                showSelectCategory(binder);
                break;
            }
        }
        return true;
    }

    private void showSelectCategory(UserBinder binder) {
        if (binder != null) {
            if (presenter != null) {
                // The presenter keeps this binder until a category is picked, and its event
                // handler then assigns the chosen category to it.
                presenter.setTargetBinder(binder);
            }
            UserCategory category = binder.getCategory();
            SelectCategoryFragment f = new SelectCategoryFragment();
            Bundle args = new Bundle();
            // A binder with no category opens the selector with empty args. Otherwise its current
            // category is copied into a UserCategoryVO and passed, parcel-wrapped, under
            // "UserCategoryVO".
            if (category != null) {
                UserCategoryVO vo = new UserCategoryVO();
                vo.copyFrom(category);
                args.putParcelable("UserCategoryVO", Parcels.wrap(vo));
            }
            UIDevice.showAdaptiveUI(getActivity(),
                    Navigator.getActivity(Navigator.STACK_ACTIVITY), SelectCategoryBaseFragment.class.getName(), args, "category_mgr_fragment");
        }
    }
}
