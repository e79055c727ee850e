/*
 * Shows the user's categories in a list and lets the user pick one, and, when the
 * enable_edit_category flag is on, create, rename or delete them through dialogs. A
 * CategoryPresenterImpl built in onCreate is attached to this view in onViewCreated and does the
 * data work. It reports back through the CategoryView methods at the bottom, which add, redraw or
 * remove adapter rows. A pick or a successful create is posted as an ACTION_CATEGORY_SELECTED
 * ActionEvent on the shared bus, which this fragment joins in onCreate and leaves in onDestroy.
 * Dialogs are told apart by their tags, and rename and delete dialogs carry the category's
 * objectId and id in their extras.
 */
package com.belrazo.binder.ui.category;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserCategoryVO;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.List;

import org.parceler.Parcels;

public class SelectCategoryBaseFragment extends MvpFragment<CategoryPresenter> implements View.OnClickListener, AdapterView.OnItemClickListener, SimpleBarConfigurationFactory, CategoryView {
    public static final String TAG = "category_mgr_fragment";
    /**
     * Created in onCreate and initialized with a null argument; every call into it is guarded for
     * null.
     */
    private CategoryPresenter categoryPresenter;
    protected ListView mTableView;
    protected CategoriesViewAdapter mTableViewAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is built before any view exists, so it already holds a preselected category
        // when onViewCreated attaches it to the list.
        initAdapter();
        // Registration here is paired with the unregister call in onDestroy.
        BusProvider.getInstance().register(this);
        categoryPresenter = new CategoryPresenterImpl();
        categoryPresenter.initialize(null);
    }

    /**
     * Subclasses may override this to supply another adapter. The fragment's arguments must be
     * non-null, because containsKey is called on them directly. When they hold a parceled
     * UserCategoryVO under "UserCategoryVO", it is unwrapped and marked as the selected row.
     */
    protected void initAdapter() {
        mTableViewAdapter = new CategoriesViewAdapter(getActivity(), true);
        if (super.getArguments().containsKey("UserCategoryVO")) {
            UserCategoryVO userCategoryVO = (UserCategoryVO) Parcels.unwrap(super.getArguments().getParcelable("UserCategoryVO"));
            if (userCategoryVO != null && mTableViewAdapter != null) {
                mTableViewAdapter.setSelectCategory(userCategoryVO.toUserCategory());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }

    /**
     * A tap first closes the category screen, then posts the chosen category for listeners
     * elsewhere; a null item at the position is ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (mTableViewAdapter != null) {
            UserCategory category = mTableViewAdapter.getItem(position);
            if (category != null) {
                onCancel();
                ActionEvent event = new ActionEvent(category, ActionEvent.ACTION_CATEGORY_SELECTED);
                BusProvider.getInstance().post(event);
            }
        }
    }

    /**
     * Empty or null names are dropped; otherwise the presenter performs the rename.
     */
    protected void onRenameCategory(UserCategory editCategory, String newName) {
        if (TextUtils.isEmpty(newName))
            return;

        if (editCategory != null && (categoryPresenter != null)) {
            categoryPresenter.renameCategory(editCategory, newName);
        }
    }

    /**
     * Empty names return before the progress indicator is shown. For any other name the indicator
     * is shown, then the presenter is asked to create the category, and onCategoryCreateSuccess
     * handles a success.
     */
    protected void onCreateNewCategory(String newName) {
        if (TextUtils.isEmpty(newName))
            return;

        MXProgressHUD.show(getActivity(), ApplicationDelegate.getString(R.string.create_category_c6461dada8e6dd1346ea1b23371bcac3));
        if (categoryPresenter != null) {
            categoryPresenter.createNewCategory(newName);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_categories, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The list sends taps to this fragment and gets the adapter built in onCreate.
        mTableView = (ListView) view.findViewById(R.id.tableView);
        mTableView.setOnItemClickListener(this);
        mTableView.setAdapter(mTableViewAdapter);

        if (Flaggr.getInstance().isEnabled(R.bool.enable_edit_category)) {
            mTableView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                    // The ListView supplies an AdapterContextMenuInfo for the long-pressed row,
                    // which gives its position.
                    int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
                    if (mTableViewAdapter != null) {
                        UserCategory category = mTableViewAdapter.getItem(position);
                        // Only user categories get menu entries; default, org and team categories
                        // get none. Group 12 with item ids 1 (Rename) and 0 (Delete) must match
                        // the switch in onContextItemSelected.
                        if (category != null && !category.isDefault() && !category.isOrg() && !category.isTeam()) {
                            menu.add(12, 1, 0, R.string.Rename);
                            menu.add(12, 0, 0, R.string.Delete);
                        }
                    }
                }
            });
        } else {
            // With the flag off, no context menu listener is installed.
            mTableView.setOnCreateContextMenuListener(null);
        }
        // The presenter is attached after the list has its adapter, so items it delivers through
        // the CategoryView callbacks land in an adapter that is already attached.
        if (categoryPresenter != null) {
            categoryPresenter.onViewCreate(this);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only items in group 12, added by the context menu listener, are handled here. Item 0
        // opens the delete confirmation and item 1 opens the rename dialog for the row at
        // menuInfo.position. The superclass result is returned in every case.
        if (item.getGroupId() == 12) {
            AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            int id = item.getItemId();
            UserCategory category;
            switch (id) {
                case 0:
                    if (mTableViewAdapter != null) {
                        category = mTableViewAdapter.getItem(menuInfo.position);
                        showDeleteDialog(category);
                    }
                    break;

                case 1:
                    if (mTableViewAdapter != null) {
                        category = mTableViewAdapter.getItem(menuInfo.position);
                        showRenameDialog(category);
                    }
                    break;

                default:
                    break;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        // With editing on, the left button reads Close and the right button shows an image that
        // opens the create dialog. With editing off, the left button is hidden and the right
        // button reads Close. onClick maps these button ids back to actions.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Categories);
                if (Flaggr.getInstance().isEnabled(R.bool.enable_edit_category)) {
                    actionbar.showLeftButtonAsNormal(R.string.Close);
                    actionbar.showRightButtonAsImage(R.drawable.create_conversation);
                } else {
                    actionbar.hideLeftButton();
                    actionbar.showRightButtonAsNormal(R.string.Close);
                }
            }
        };
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Both text buttons only close the screen. The image button, shown only when editing is
        // on, opens the create dialog.
        if (R.id.btn_left_text == id) {
            onCancel();
        } else if (R.id.btn_right_text == id) {
            onCancel();
        } else if (R.id.btn_right_image == id) {
            showCreateDialog();
        }
    }

    /**
     * Closes the whole adaptive UI, whereas onBack only pops this fragment.
     */
    protected void onCancel() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    protected void onBack() {
        UIDevice.popFragment(getActivity());
    }

    /**
     * Null, default and org categories get no dialog. Passing this fragment as view provider and
     * button listener routes the dialog to getView and onClickPositive. The ids stored in the
     * extras are what getCategoryFromDialog reads back later.
     */
    private void showRenameDialog(UserCategory category) {
        if (category == null || category.isDefault() || category.isOrg()) {
            return;
        }

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.Rename_Category);
        builder.setView(this);
        builder.setPositiveButton(R.string.Rename, this);
        builder.setNegativeButton(R.string.cancel, this);

        Bundle bundle = new Bundle();
        bundle.putString("objectId", category.getObjectId());
        bundle.putString("itemId", category.getId());
        builder.setExtras(bundle);

        super.showDialog(builder.create(), "rename_category");
    }

    /**
     * Uses the same checks and extras as the rename dialog. The message names the category, and
     * the positive button leads to deleteCategory in onClickPositive.
     */
    private void showDeleteDialog(UserCategory category) {
        if (category == null || category.isDefault() || category.isOrg()) {
            return;
        }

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

    /**
     * No extras are attached because a new category has no ids yet; the typed name is read back in
     * onClickPositive.
     */
    private void showCreateDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.Category_Name);
        builder.setView(this);
        builder.setPositiveButton(R.string.Create, this);
        builder.setNegativeButton(R.string.cancel, this);
        super.showDialog(builder.create(), "create_new_category");
    }

    /**
     * Builds the dialog body by tag. The create and rename dialogs both use the layout holding
     * R.id.editText. For rename, the field is filled from the category rebuilt out of the extras
     * and fully selected, so typing replaces it. The delete dialog gets null and shows only its
     * message.
     */
    @Override
    public View getView(AlertDialogFragment dialog) {
        View viewWithEdit = null;
        String tag = dialog.getTag();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        if ("create_new_category".equals(tag)) {
            viewWithEdit = inflater.inflate(R.layout.dialog_with_edit, null);
        } else if ("rename_category".equals(tag)) {
            viewWithEdit = inflater.inflate(R.layout.dialog_with_edit, null);
            EditText etName = (EditText) viewWithEdit.findViewById(R.id.editText);
            UserCategory category = getCategoryFromDialog(dialog);
            if (category != null) {
                etName.setText(category.getName());
                etName.selectAll();
            }
        }

        return viewWithEdit;
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if ("create_new_category".equals(tag)) {
            // The field is looked up in the shown dialog rather than kept from getView, so it
            // returns what the user typed. The keyboard is hidden whether or not a name was
            // entered.
            EditText etName = (EditText) dialog.getDialog().findViewById(R.id.editText);
            String name = etName.getText().toString();
            if (!TextUtils.isEmpty(name)) {
                onCreateNewCategory(name);
            }
            UIDevice.hideSoftKeyboard(getActivity(), etName);
        } else if ("rename_category".equals(tag)) {
            // The category is rebuilt from the ids in the dialog extras, so the presenter receives
            // an object carrying objectId and id rather than the adapter's row object.
            UserCategory category = getCategoryFromDialog(dialog);
            EditText etName = (EditText) dialog.getDialog().findViewById(R.id.editText);
            String name = etName.getText().toString();
            if (category != null) {
                onRenameCategory(category, name);
            }
        } else if ("delete_category".equals(tag)) {
            UserCategory category = getCategoryFromDialog(dialog);
            if (category != null && categoryPresenter != null) {
                categoryPresenter.deleteCategory(category);
            }
        }
    }

    /**
     * Only called for the rename and delete tags, whose dialogs carry these two extras. It returns
     * a fresh, non-null UserCategory with just the two ids set.
     */
    private UserCategory getCategoryFromDialog(AlertDialogFragment dialog) {
        Bundle bundle = dialog.getArguments();
        String objectId = bundle.getString("objectId");
        String itemId = bundle.getString("itemId");
        UserCategory category = new UserCategory();
        category.setObjectId(objectId);
        category.setId(itemId);
        return category;
    }

    @Override
    public void setListItems(List<UserCategory> categories) {
        // New categories are appended to whatever the adapter already holds. A null list is
        // ignored, while an empty one still triggers a redraw.
        if (mTableViewAdapter != null && categories != null) {
            mTableViewAdapter.addAll(categories);
            mTableViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyItemsAdded(List<UserCategory> categories) {
        // A null or empty list skips the redraw entirely.
        if (mTableViewAdapter != null && null != categories && !categories.isEmpty()) {
            mTableViewAdapter.addAll(categories);
            mTableViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyItemsUpdated(List<UserCategory> categories) {
        // The list argument is not used; the rows are only redrawn from the adapter's current
        // items.
        if (mTableViewAdapter != null) {
            mTableViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyItemsDeleted(List<UserCategory> categories) {
        // Each category is removed from the adapter in turn, then the list is redrawn once.
        if (mTableViewAdapter != null && null != categories && !categories.isEmpty()) {
            for (UserCategory category : categories) {
                mTableViewAdapter.remove(category);
            }
            mTableViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCategoryCreateSuccess(UserCategory category) {
        // On phones the category screen closes before the new category is posted as the selection;
        // on other devices the screen stays open.
        if (AndroidUtils.isPhone(ApplicationDelegate.getContext())) {
            onCancel();
        }
        ActionEvent event = new ActionEvent(category, ActionEvent.ACTION_CATEGORY_SELECTED);
        BusProvider.getInstance().post(event);
    }

    @Override
    public void onCategoryCreateFailed(int errorCode, String errorMsg) {

    }
}
