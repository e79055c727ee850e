/*
 * Lists the user's own categories in a drag-sortable list and lets the user rename, delete or
 * reorder them. The fragment creates its presenter in onCreate and attaches itself as the
 * presenter's view in onViewCreated, after which the presenter pushes categories through
 * setListItems. Tapping a row opens its context menu, and the rename and delete choices open
 * dialogs whose extras carry the category ids. The positive button hands the rebuilt category to
 * the presenter. Dragging a row reorders the adapter at once and tells the presenter where the row
 * landed.
 */
package com.belrazo.binder.ui.shelf;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.mobeta.android.dslv.DragSortListView;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.ui.base.MXListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.List;

public class CategoryMgrFragment extends MXListFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, SimpleBarConfigurationFactory, CategoryMgrView {

    public static final String TAG = "category_mgr_fragment";
    private CategoryMgrPresenter presenter;
    private CategoryMgrListAdapter adapter = null;

    private static final int CONTEXT_ITEM_DELETE_CATEGORY = 0;
    private static final int CONTEXT_ITEM_RENAME_CATEGORY = 1;
    /**
     * Group id for this fragment's context items; onContextItemSelected acts only on items in this
     * group.
     */
    private static final int CONTEXT_ITEM_CATEGORY = 14;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new CategoryMgrPresenterImpl();
        // The presenter takes no data, so it is initialised with null.
        presenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category_mgr, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter must exist before presenter.onViewCreate runs, because the presenter's load
        // ends in setListItems, which ignores items while the adapter is null.
        adapter = new CategoryMgrListAdapter(getActivity());
        getListView().setAdapter(adapter);

        DragSortListView list = getListView();
        list.setDropListener(dropListener);

        if (presenter != null) {
            presenter.onViewCreate(this);
        }

        list.setOnCreateContextMenuListener(this);
        list.setOnItemClickListener(this);
    }

    @Override
    public DragSortListView getListView() {
        // The fragment's layout must hold a DragSortListView as its list, or this cast throws.
        return (DragSortListView)super.getListView();
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            // Detaching the view first keeps the presenter's later callbacks away from this
            // fragment's views.
            presenter.onViewDestroy();
        }
        super.onDestroyView();

    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Categories);
                actionbar.showRightButtonAsNormal(R.string.Close);
            }
        };
    }

    @Override
    public void setListItems(List<UserCategory> items) {
        if (adapter != null && items != null) {
            // With notification off, clear and addAll don't each refresh the list, and the single
            // notifyDataSetChanged redraws it once.
            adapter.setNotifyOnChange(false);
            adapter.clear();
            adapter.addAll(items);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The right bar button is the Close button set up in getBarConfiguration.
        if (R.id.btn_right_text == id) {
            close();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A plain tap opens the same context menu as a long press.
        parent.showContextMenuForChild(view);
    }

    public void onCancel() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    public void close() {
        onCancel();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position;
        if (adapter != null) {
            UserCategory category = adapter.getItem(position);
            // Categories flagged as default, org or team get no menu, so they cannot be renamed or
            // deleted from here.
            if(category == null || category.isDefault() || category.isOrg() || category.isTeam())
                return;
            menu.add(CONTEXT_ITEM_CATEGORY, CONTEXT_ITEM_RENAME_CATEGORY, 0, R.string.Rename);
            menu.add(CONTEXT_ITEM_CATEGORY, CONTEXT_ITEM_DELETE_CATEGORY, 0, R.string.Delete);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == CONTEXT_ITEM_CATEGORY) {
            AdapterView.AdapterContextMenuInfo info =
                    (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            int itemId = item.getItemId();
            switch (itemId) {
                case CONTEXT_ITEM_DELETE_CATEGORY:
                    if (adapter != null) {
                        UserCategory category = adapter.getItem(info.position);
                        showDeleteDialog(category);
                    }
                    break;
                case CONTEXT_ITEM_RENAME_CATEGORY:
                    if (adapter != null) {
                        UserCategory category = adapter.getItem(info.position);
                        showRenameDialog(category);
                    }
                    break;
            }
        }
        return super.onContextItemSelected(item);
    }

    private DragSortListView.DropListener dropListener =
            new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                    // Reorders the adapter, then sends the new place (before the category that now
                    // follows it) to the presenter.
                    if (to != from) {
                        // For example, with four rows, dropping row 0 at position 2 removes it,
                        // inserts it at index 2 and sends the row now at index 3 as its successor.
                        // Dropping it at position 3 leaves no row after it, so null is sent and
                        // the category goes to the end.
                        UserCategory userCategory = adapter.getItem(from);
                        adapter.remove(userCategory);
                        adapter.insert(userCategory, to);
                        UserCategory next = to + 1 < adapter.getCount() ? adapter.getItem(to + 1) : null;
                        presenter.moveCategory(userCategory, next);
                    }
                }
            };

    /**
     * Default and org categories are refused here as well as in the menu.
     */
    private void showRenameDialog(UserCategory category) {
        if(category == null || category.isDefault() || category.isOrg())
            return;
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.Rename_Category);
        builder.setView(this);
        builder.setPositiveButton(R.string.Rename, this);
        builder.setNegativeButton(R.string.cancel, this);
        Bundle bundle = new Bundle();
        // Only the two ids travel with the dialog, and getCategoryFromDialog rebuilds the category
        // from them.
        bundle.putString("objectId", category.getObjectId());
        bundle.putString("itemId", category.getId());
        builder.setExtras(bundle);
        super.showDialog(builder.create(), "rename_category");
    }

    private void showDeleteDialog(UserCategory category) {
        if(category == null || category.isDefault() || category.isOrg())
            return;
        String message = getString(R.string.Delete_category, category.getName());
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(message);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        Bundle bundle = new Bundle();
        bundle.putString("objectId", category.getObjectId());
        bundle.putString("itemId", category.getId());
        builder.setExtras(bundle);
        super.showDialog(builder.create(), "delete_category");
    }


    @Override
    public View getView(AlertDialogFragment dialog) {
        View view = null;

        // The dialog tag picks the content. Only the rename dialog gets a custom view: an edit
        // field, prefilled and fully selected so that typing replaces the name. Other dialogs get
        // null.
        String tag = dialog.getTag();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        if ("rename_category".equals(tag)) {
            view = inflater.inflate(R.layout.dialog_with_edit, null);
            EditText etName = (EditText) view.findViewById(R.id.editText);
            UserCategory userCategory = getCategoryFromDialog(dialog);
            if (userCategory != null) {
                etName.setText(userCategory.getName());
                etName.selectAll();
            }
        }
        return view;
    }


    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if ("rename_category".equals(tag)) {
            UserCategory userCategory = getCategoryFromDialog(dialog);
            // The typed name is read from the edit field that getView inflated into the shown
            // dialog.
            EditText etName = (EditText) dialog.getDialog().findViewById(R.id.editText);
            String newCategoryName = etName.getText().toString();
            if (userCategory != null) {
                onRenameCategory(userCategory, newCategoryName);
            }
        } else if ("delete_category".equals(tag)) {
            UserCategory userCategory = getCategoryFromDialog(dialog);
            if (userCategory != null && presenter != null) {
                presenter.deleteCategory(userCategory);
            }
        }
    }

    /**
     * Builds a new UserCategory that holds only the objectId and itemId read from the dialog's
     * arguments.
     */
    private UserCategory getCategoryFromDialog(AlertDialogFragment dialog) {
        Bundle bundle = dialog.getArguments();
        String objectId = bundle.getString("objectId");
        String itemId = bundle.getString("itemId");
        UserCategory userCategory = new UserCategory();
        userCategory.setObjectId(objectId);
        userCategory.setId(itemId);
        return userCategory;
    }

    protected void onRenameCategory(UserCategory category, String newCategoryName) {
        // An empty name is ignored, leaving the category unchanged.
        if (TextUtils.isEmpty(newCategoryName)) {
            return;
        }
        if (category != null && presenter != null) {
            presenter.renameCategory(category, newCategoryName);
        }
    }
}
