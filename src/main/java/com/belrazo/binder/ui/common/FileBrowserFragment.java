/*
 * Provides a list screen that browses a folder tree of entries of type T and lets the user check
 * files for import. Each opened folder gets its own FileBrowserAdapter, kept on a stack whose top
 * is also held in topAdapter and shown in the list view; navigateTo pushes one and onBack pops
 * one. Subclasses supply listing, file checks, adapter creation, upload and sign-out through the
 * abstract hooks, and fill the top adapter through fillIntoTopEntry. The right button toggles
 * between Cancel and Import from the checked positions, and each button keeps its action as its
 * tag for onClick.
 */
package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.adapter.FileBrowserAdapter;
import com.belrazo.binder.ui.base.MXListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public abstract class FileBrowserFragment<T> extends MXListFragment implements View.OnClickListener,
        SimpleBarConfigurationFactory {
    /**
     * One adapter per opened folder, with the root at the bottom; onDestroy sets it to null, so
     * its users check for null first.
     */
    protected Stack<FileBrowserAdapter<T>> mEntries = new Stack<FileBrowserAdapter<T>>();

    protected ActionBarView mActionBarView;

    /**
     * Set to the adapter just pushed by navigateTo or uncovered by onBack; while it is null, entry
     * clicks do nothing and getCheckedItems returns an empty list.
     */
    protected FileBrowserAdapter<T> topAdapter;

    /**
     * Last folder entry the user opened; navigateTo hands it to the next adapter it creates
     * through setFolderEntry.
     */
    protected T topEntry;

    private enum RightButtonAction {
        CANCEL, UPLOAD
    }

    public enum LeftButtonState {
        BACK,
        SIGN_OUT
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_file_browser, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The host must be an MXStackActivity, or this cast throws. Multiple choice lets several
        // files stay checked at once for a single import.
        mActionBarView = ((MXStackActivity) getActivity()).getActionBarView();
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listRootFolder();
    }

    @Override
    public void onResume() {
        super.onResume();
        checkLeftButton();
        updateRightButton();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mEntries != null) {
            mEntries.clear();
            mEntries = null;
        }
        topAdapter = null;
    }

    private void updateLeftButton() {
        if (mActionBarView != null) {
            // With no folder open there is nothing to go back to, so the left button is hidden.
            if (isEmpty()) {
                mActionBarView.hideLeftButton();
            } else {
                mActionBarView.showDefaultBackButton(LeftButtonState.BACK, R.string.Back);
            }

        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {

            @Override
            public void configure(ActionBarView actionbar) {
                checkLeftButton();
                updateRightButton();
            }

        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            LeftButtonState state = (LeftButtonState) v.getTag();
            if (state == LeftButtonState.SIGN_OUT) {
                onSignOut();
            } else if (state == LeftButtonState.BACK) {
                onBack();
            }
        } else if (id == R.id.btn_right_text) {
            RightButtonAction state = (RightButtonAction) v.getTag();
            if (state == RightButtonAction.CANCEL) {
                UIDevice.destroyAdaptiveUIForResult(getActivity(), Activity.RESULT_CANCELED, null);
            } else if (state == RightButtonAction.UPLOAD) {
                onUpload(getCheckedItems());
            }
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // No folder has been pushed yet, so any click retries the root listing instead of reading
        // an entry.
        if (isEmpty()) {
            listRootFolder();
        } else {
            if (topAdapter != null) {
                T entry = (T) l.getAdapter().getItem(position);
                if (isFile(entry)) {
                    // Files pass two checks in order, type then size, and a failing file is
                    // unchecked again with a toast. A passing click also covers unchecking, since
                    // updateRightButton falls back to Cancel when nothing stays checked.
                    if (isSupportedFileType(entry)) {
                        if (!isExceededSizeLimit(entry)) {
                            updateRightButton();
                        } else {
                            l.setItemChecked(position, false);
                            UIDevice.showToastMessage(getActivity(),
                                    getString(R.string.You_have_exceeded_the_limit_on_file_size));
                        }
                    } else {
                        l.setItemChecked(position, false);
                        UIDevice.showToastMessage(getActivity(),
                                getString(R.string.This_file_format_is_not_currently_supported));
                    }
                } else {
                    // Recorded before listFolder so that a following navigateTo attaches it to the
                    // adapter for this folder.
                    topEntry = entry;
                    listFolder(entry);
                }
            }
        }

        // Runs after any navigation so the left button reflects the new depth; checkLeftButton
        // comes second and can override it.
        updateLeftButton();
        checkLeftButton();
    }

    /**
     * Replaces the current folder's items and is ignored until a folder has been pushed. The right
     * button is rechecked because the checked positions now refer to the new items.
     */
    protected void fillIntoTopEntry(List<T> entryItems) {
        if (topAdapter != null) {
            topAdapter.clear();
            topAdapter.addAll(entryItems);
            updateRightButton();
        }
    }

    /**
     * A null or empty name is ignored. Otherwise the new adapter gets topEntry, is pushed and
     * shown, the title becomes the name, and the right button resets to Cancel.
     */
    protected void navigateTo(String name) {
        if (!TextUtils.isEmpty(name)) {
            if (mEntries != null) {
                if (mActionBarView != null) {
                    mActionBarView.setTitle(name);
                    mActionBarView.showRightButtonAsNormal(R.string.Cancel, RightButtonAction.CANCEL);
                }
                FileBrowserAdapter<T> adapter = createAdapter(name);

                topAdapter = adapter;
                topAdapter.setFolderEntry(this.topEntry);
                mEntries.push(adapter);
                this.getListView().setAdapter(adapter);
            }
        }
    }

    /**
     * Drops the current folder and shows the one below, titled with its entry name; if the stack
     * is or becomes empty, the fragment is popped. Example: with root, A and B stacked, Back shows
     * A; with only root, Back pops the fragment.
     */
    public void onBack() {
        if (mEntries != null) {
            if (mActionBarView != null) {
                mActionBarView.showRightButtonAsNormal(R.string.Cancel, RightButtonAction.CANCEL);
            }
            if (mEntries.isEmpty()) {
                UIDevice.popFragment(getActivity());
            } else {
                mEntries.pop();
                if (!mEntries.isEmpty()) {
                    updateLeftButton();
                    checkLeftButton();
                    FileBrowserAdapter<T> adapter = mEntries.peek();
                    topAdapter = adapter;
                    super.getListView().setAdapter(adapter);

                    if (mActionBarView != null) {
                        mActionBarView.setTitle(adapter.getEntryName());
                    }
                } else {
                    UIDevice.popFragment(getActivity());
                }
            }
        }
    }

    /**
     * getCheckedItemPositions returns null when the choice mode is none, so callers test for both
     * null and empty.
     */
    private SparseBooleanArray getCheckedPositions() {
        return getListView() == null ? new SparseBooleanArray() : getListView().getCheckedItemPositions();
    }

    protected List<T> getCheckedItems() {
        List<T> items = new ArrayList<T>();
        SparseBooleanArray selections = getCheckedPositions();
        if (selections == null || selections.size() == 0) {
            return items;
        }

        if (topAdapter != null) {
            // Entries can hold false for rows that were unchecked, so only true values count: {0:
            // true, 3: false, 5: true} yields the items at rows 0 and 5.
            for (int i = 0; i < selections.size(); i++) {
                if (selections.valueAt(i)) {
                    int selectedPosition = selections.keyAt(i);
                    // skip checked positions beyond the adapter's item count
                    if (selectedPosition < this.getListView().getAdapter().getCount()) {
                        T checked = (T) this.getListView().getAdapter().getItem(selectedPosition);
                        items.add(checked);
                    }
                }
            }
        }

        return items;
    }

    /**
     * The position indexes the checked items, not the list rows: with rows 2 and 7 checked,
     * position 1 returns row 7's item and position 2 returns null.
     */
    protected T getSelectedItem(int position) {
        List<T> items = getCheckedItems();
        if (items != null && position < items.size() && position >= 0) {
            return items.get(position);
        }
        return null;
    }

    private void updateRightButton() {
        List<T> items = getCheckedItems();
        if (mActionBarView != null) {
            // Any checked item turns the right button into Import with the UPLOAD tag; none turns
            // it back into Cancel.
            if (items != null && !items.isEmpty()) {
                mActionBarView.showRightButtonAsNormal(R.string.Import, RightButtonAction.UPLOAD);
            } else {
                mActionBarView.showRightButtonAsNormal(R.string.Cancel, RightButtonAction.CANCEL);
            }
        }
    }

    /**
     * Empty hook for subclasses, for instance one calling checkLeftButtonWithSignOut; it runs
     * after updateLeftButton and can replace its result.
     */
    protected void checkLeftButton() {
    }

    protected boolean isEmpty() {
        return mEntries == null ? true : mEntries.isEmpty();
    }

    /**
     * True only when a parent folder lies below the current one; MXFileBrowserActivity uses it to
     * let Back step up a folder instead of popping the fragment.
     */
    public boolean isOnTop() {
        return mEntries != null && mEntries.size() > 1;
    }

    /**
     * Unlike updateLeftButton, this shows Back only from the second level down; at root level it
     * offers sign-out when logged in and otherwise hides the button.
     */
    protected void checkLeftButtonWithSignOut(boolean hasLoggedIn) {
        if (mEntries != null && mEntries.size() >= 2) {
            mActionBarView.showDefaultBackButton(LeftButtonState.BACK, R.string.Back);
        } else {
            if (hasLoggedIn) {
                mActionBarView.showLeftButtonAsNormal(getSignOutRes(), LeftButtonState.SIGN_OUT);
                return;
            }
            mActionBarView.hideLeftButton();
        }

    }

    protected int getSignOutRes() {
        return R.string.Sign_Out;
    }

    @Override
    public ListView getListView() {
        return super.getListView();
    }

    /**
     * onListItemClick consults isFile first, then isSupportedFileType, then isExceededSizeLimit,
     * so the latter two only see file entries.
     */
    protected abstract boolean isExceededSizeLimit(T entry);

    protected abstract boolean isSupportedFileType(T entry);

    protected abstract boolean isFile(T entry);

    protected abstract void onUpload(List<T> entries);

    protected abstract void listFolder(T entry);

    protected abstract void listRootFolder();

    protected abstract void onSignOut();

    protected abstract FileBrowserAdapter<T> createAdapter(String entryName);

    protected abstract void reload();
}
