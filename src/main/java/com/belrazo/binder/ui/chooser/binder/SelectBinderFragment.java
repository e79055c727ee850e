/*
 * Lists the user's binders so one can be picked, with search filtering and a Cancel action.
 * onCreate builds the adapter and presenter. onViewCreated wires the search box and scroll
 * listener and attaches the view to the presenter, and the presenter sends results back through
 * updateBinders. Picking a binder copies this fragment's arguments, swaps in the chosen binder,
 * and pushes the folder, page or file chooser depending on the argument flags. A create-binder
 * dialog reads its name field and asks the presenter to create the binder; on success the new
 * binder is handled as if it had been picked.
 */
package com.belrazo.binder.ui.chooser.binder;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.chooser.file.SelectFilesFragment;
import com.belrazo.binder.ui.chooser.file.SelectPageFragment;
import com.belrazo.binder.ui.chooser.folder.SelectFolderFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
import com.belrazo.binder.ui.widget.ClearableEditText;

import java.util.Collection;
import java.util.Iterator;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fragment for user to select a topic
 *
 */
public class SelectBinderFragment extends MvpListFragment<SelectBinderPresenter> implements View.OnClickListener,
        View.OnFocusChangeListener, SimpleBarConfigurationFactory, SelectBinderView {

    public final static String TAG = "select_binder_fragment";
    private static Logger logger = LoggerFactory.getLogger(SelectBinderFragment.class);

    /**
     * Keys for boolean flags in the fragment arguments; the methods near the end read them with
     * their defaults.
     */
    public final static String ARG_SHOW_CURRENT_BINDER = "show_current_binder";
    public final static String ARG_SHOW_CREATE_BINDER = "show_create_binder";
    public final static String ARG_SHOW_FILES = "show_files";
    public final static String ARG_SHOW_PAGES = "show_pages";
    public final static String ARG_ONLY_SHOW_FOLDERS = "only_show_folders";
    protected SelectBinderPresenter mPresenter;
    protected BindersAdapter mTopicListAdapter;
    protected LinearLayout customContainer;

    /**
     * Read from the "sourceBoardId" argument. It pins that binder in the adapter and can drop it
     * from the list in updateBinders.
     */
    private String sourceBoardId = null;
    private ClearableEditText searchEditText;
    /**
     * Unwrapped from the "UserBinderVO" argument; its name fills in the default in the create
     * dialog.
     */
    private UserBinder sourceBinder = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sourceBoardId = getSourceBoardId();
        sourceBinder = loadSourceBinder();
        mTopicListAdapter = new BindersAdapter(getActivity()) {
            @Override
            protected void bindView(View view, Context context, int position) {
                UserBinder ub = super.getItem(position);
                if (ub != null) {
                    ViewHolder vh = (ViewHolder) view.getTag();

                    String name = BinderUtil.getDisplayTitle(ub);
                    // An empty or null title is shown as an empty string.
                    if (TextUtils.isEmpty(name))
                        name = "";
                    vh.text.setText(name);

                    vh.cover.showCover(ub);
                }
            }

            @Override
            protected View newView(Context context, int position, ViewGroup parent, int layoutId) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_select_binder, null);

                ViewHolder vh = new ViewHolder();
                vh.cover = (BinderCoverContainer) view.findViewById(R.id.layout_cover);
                vh.text = (TextView) view.findViewById(R.id.title);
                vh.accessory = (ImageView) view.findViewById(R.id.accessory);
                // Visibility is fixed when the row is created, so subclasses control it through
                // isCellAccessoryVisible.
                vh.accessory.setVisibility(isCellAccessoryVisible() ? View.VISIBLE : View.GONE);
                view.setTag(vh);

                // Registers the row for image recycling, which onDestroy releases through
                // recycleAdapterView.
                ImageRecycler.addAdapterView(this, view);

                return view;
            }
        };
        // Pins the source binder so that sort() places it first.
        mTopicListAdapter.setCurrentBinderId(sourceBoardId);
        super.setListAdapter(mTopicListAdapter);

        // The presenter is created and initialized here, which sets up its interactor. Its view is
        // attached later, in onViewCreated.
        mPresenter = new SelectBinderPresenterImpl();
        mPresenter.initialize(null);
    }

    protected boolean isCellAccessoryVisible() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ImageRecycler.recycleAdapterView(mTopicListAdapter);
        // The adapter is nulled after recycling, which is why the listeners check for null before
        // using it.
        mTopicListAdapter = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_select_binder, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        searchEditText = (ClearableEditText) view.findViewById(R.id.et_search);
        searchEditText.setOnEventListener(new ClearableEditText.OnEventListener() {
            @Override
            public void onTextCleared() {

            }

            @Override
            public void onTextChanged(String text) {
                if (mTopicListAdapter != null) {
                    mTopicListAdapter.setFilterString(text);
                    mTopicListAdapter.filter();
                    // Clearing the search text also hides the soft keyboard.
                    if (TextUtils.isEmpty(text)) {
                        UIDevice.hideSoftKeyboard(getActivity(), searchEditText);
                    }
                }
            }
        });
        searchEditText.setOnFocusChangeListener(this);
        customContainer = (LinearLayout) view.findViewById(R.id.custom);
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            private int scrollState;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                this.scrollState = scrollState;
                if (mTopicListAdapter != null) {
                    // On returning to idle the flag is cleared and the list is redrawn, so rows
                    // bind again with scrolling false.
                    if (this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        mTopicListAdapter.setScrolling(false);
                        mTopicListAdapter.notifyDataSetChanged();
                    } else {
                        mTopicListAdapter.setScrolling(true);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // The presenter shows progress and loads binders as soon as the view is attached.
        mPresenter.onViewCreate(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        reloadData();
    }

    protected boolean isFilterCurrentBinder() {
        return true;
    }

    protected void reloadData() {
        if (mPresenter != null) {
            mPresenter.loadBinders();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (position <= getListAdapter().getCount()) {
            AndroidUtils.hideSoftKeyboard(getActivity(), getView());
            // A null item is ignored, so nothing is selected.
            UserBinder binder = (UserBinder) getListAdapter().getItem(position);
            if (binder != null)
                onBoardSelected(binder);
        }
    }

    /**
     * Picks the next screen in a fixed order: folders-only first, then pages, then files. If no
     * flag applies, nothing is pushed. For example, with both only_show_folders and show_files
     * set, only the folder chooser opens.
     */
    protected void onBoardSelected(UserBinder binder) {
        Bundle args = new Bundle();

        Bundle originalArgs = super.getArguments();
        if (originalArgs != null) {
            args.putAll(originalArgs);
        }
        // Removes any incoming binder value first, so the chosen binder always replaces it.
        args.remove("UserBinderVO");

        UserBinderVO vo = new UserBinderVO();
        vo.copyFrom(binder);
        args.putParcelable("UserBinderVO", Parcels.wrap(vo));

        if (isOnlyShowFolders()) {
            SelectFolderFragment fragment = new SelectFolderFragment();
            UIDevice.pushFragment(getActivity(), fragment, args, true, SelectFolderFragment.TAG);
        } else if (isShowPages()) {
            // Page and file choosers also receive "binder_id"; the folder chooser receives only
            // the wrapped binder.
            args.putString("binder_id", binder.getBinderId());
            SelectPageFragment fragment = new SelectPageFragment();
            UIDevice.pushFragment(getActivity(), fragment, args, true);
        } else if (isShowFiles()) {
            args.putString("binder_id", binder.getBinderId());
            SelectFilesFragment fragment = new SelectFilesFragment();
            UIDevice.pushFragment(getActivity(), fragment, args, true);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_right_text) {
            closeAdaptiveUI();
        }
    }

    /**
     * Only the "create_binder_dlg" tag gets a custom view; any other tag returns null.
     */
    @Override
    public View getView(AlertDialogFragment dialog) {
        View v = null;
        String tag = dialog.getTag();
        if ("create_binder_dlg".equals(tag)) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            v = inflater.inflate(R.layout.dialog_with_edit, null);
            EditText etBinderName = (EditText) v.findViewById(R.id.editText);
            if (sourceBinder != null) {
                // Prefills the field with a copy name built from the source binder and selects all
                // of it, so typing replaces it.
                String defName = getString(R.string._s_Copy,
                        sourceBinder.getName());
                etBinderName.setText(defName);
                etBinderName.setSelection(0, defName.length());
            }
        }

        return v;
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if ("create_binder_dlg".equals(tag)) {
            EditText etBinderName = (EditText) dialog.getDialog().findViewById(R.id.editText);
            String binderName = etBinderName.getText().toString();
            // A blank name skips creation, but the keyboard is hidden either way.
            if (!TextUtils.isEmpty(binderName) && mPresenter != null) {
                mPresenter.createBinder(binderName);
            }
            UIDevice.hideSoftKeyboard(getActivity(), etBinderName);
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Select);
                actionbar.hideLeftButton();
                actionbar.showRightButtonAsNormal(R.string.Cancel);
            }
        };
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus)
            AndroidUtils.hideSoftKeyboard(getActivity(), v);
    }

    private String getSourceBoardId() {
        return getArguments() == null ? null : getArguments().getString("sourceBoardId");
    }

    protected boolean hasCurrentBinder() {
        // A disabled feature flag always wins. Otherwise, missing arguments or a missing key both
        // mean true.
        if (!Flaggr.getInstance().isEnabled(R.bool.enable_current_on_binder_select))
            return false;
        return super.getArguments() == null ? true : super.getArguments().getBoolean(ARG_SHOW_CURRENT_BINDER, true);
    }

    private boolean isShowFiles() {
        // With no arguments at all this returns true, while the page and folder checks return
        // false, so a pick then opens the file chooser.
        return super.getArguments() == null ? true : super.getArguments().getBoolean(ARG_SHOW_FILES, false);
    }

    private boolean isShowPages() {
        return super.getArguments() == null ? false : super.getArguments().getBoolean(ARG_SHOW_PAGES, false);
    }

    @Override
    public void updateBinders(Collection<UserBinder> binders) {
        mTopicListAdapter.clear();

        // The source binder is removed only when hasCurrentBinder is false and a collection was
        // given; otherwise the list is kept whole.
        if (!(!hasCurrentBinder() && binders != null)) {
            // show current board
        } else {
            Iterator<UserBinder> it = binders.iterator();
            while (it.hasNext()) {
                UserBinder ub = it.next();
                // Skips everything when sourceBoardId is empty. Otherwise only the first entry
                // with a matching id is removed from the collection that was passed in.
                if (TextUtils.isEmpty(sourceBoardId) || !TextUtils.equals(ub.getBinderId(), sourceBoardId)) {
                    continue;
                }
                // hide current board
                it.remove();
                break;
            }
        }
        if (binders != null) {
            mTopicListAdapter.addAll(binders);
        }

        // Sorting after addAll puts the pinned entry first, then the newest activity.
        mTopicListAdapter.sort();
        mTopicListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNewBinderCreateSuccess(UserBinder board) {
        // A newly created binder is treated as the user's pick, then the list is reloaded so it
        // appears there too.
        onBoardSelected(board);
        reloadData();
    }

    @Override
    public void onNewBinderCreateFailed(int errCode, String errString) {

    }

    private void closeAdaptiveUI() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    private boolean isOnlyShowFolders() {
        // getBoolean without a default gives false when the key is absent.
        return super.getArguments() == null ? false : super.getArguments().getBoolean(ARG_ONLY_SHOW_FOLDERS);
    }

    private UserBinder loadSourceBinder() {
        UserBinder binder = null;
        if (getArguments() != null) {
            // The binder is null when there are no arguments or no wrapped value.
            UserBinderVO vo = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
            if (vo != null)
                binder = vo.toUserBinder();
        }
        return binder;
    }
}
