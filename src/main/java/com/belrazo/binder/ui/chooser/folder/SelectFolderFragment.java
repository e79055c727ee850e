/*
 * Screen for picking a destination folder inside one binder, used by the copy, move, save and
 * snapshot actions named in its arguments. onCreate builds a presenter from the parcelled
 * UserBinderVO argument. onViewCreated sets up the list and action button, then hands itself to
 * the presenter, which sends folder and file lists back through setListItems and
 * notifyFolderItemsAdded. Tapping a folder row or pressing back moves through the tree via
 * loadFiles, which keeps currentFolder in step with the presenter. The action button passes the
 * binder and the original arguments to the presenter and closes the screen, and a dialog lets the
 * user create a new folder.
 */
package com.belrazo.binder.ui.chooser.folder;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.files.FilesAdapter;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.DividerItemDecoration;

import java.util.List;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelectFolderFragment extends MvpFragment<SelectFolderPresenter>
        implements View.OnClickListener, SimpleBarConfigurationFactory,
        SelectFolderView, AlertDialogFragment.ViewDelegate,
        FilesAdapter.OnFileItemClickListener, DividerItemDecoration.OnDividerListener {
    public final static String TAG = SelectFolderFragment.class.getName();
    private static Logger log = LoggerFactory.getLogger(SelectFolderFragment.class);
    private RecyclerView recyclerView;
    /**
     * Values of ARG_ACTION_TYPE; onViewCreated maps them to the action button's label, and any
     * other value hides the button.
     */
    public static final String ACTION_MOVE_FILES = "action_move_files";
    public static final String ACTION_MOVE_PAGES = "action_move_pages";
    public static final String ACTION_COPY = "action_copy";
    public static final String ACTION_COPY_PAGES = "action_copy_pages";
    public static final String ACTION_COPY_FEED_RESOURCE = "action_copy_feed_resource";
    public static final String ACTION_SAVE = "action_save";
    public static final String ACTION_SNAP_SCREEN = "action_snap_screen";
    public static final String ACTION_SNAP_PAGE = "action_snap_page";
    public static final String ARG_ACTION_TYPE = "action_type";

    private SelectFolderAdapter adapter;
    private Button createFolderButton;
    private Button actionButton;
    private TextView emptyView;

    /**
     * Tracks the folder last opened through loadFiles; null means the binder's top level, where
     * the back button leaves the screen instead of going up.
     */
    private BinderFolder currentFolder = null;
    private Handler handler = new Handler();

    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (super.getArguments() != null) {
            // Without arguments or the parcelled UserBinderVO no presenter is assigned here, and
            // the mPresenter null checks further down then skip presenter calls.
            UserBinderVO vo = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
            if (vo != null) {
                UserBinder userBinder = vo.toUserBinder();
                // The presenter gets a new BinderObject holding only the binder id taken from the
                // argument.
                BinderObject binder = new BinderObject();
                binder.setObjectId(userBinder.getBinderId());

                mPresenter = new SelectFolderPresenterImpl();
                mPresenter.initialize(binder);
            }
        }

        // Created once per fragment in onCreate, so a view that is created again reattaches the
        // same adapter with its items and selection.
        adapter = new SelectFolderAdapter(this);
        adapter.registerAdapterDataObserver(dataObserver);
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(dataObserver);
        }
        super.onDestroy();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onFileCellClick(View view, int position, long id) {
        if (adapter != null) {
            DecoratedFile file = adapter.getItem(position);
            // Only rows that answer isFolder open on a tap; other rows are ignored.
            if (file != null && file.isFolder()) {
                openFolderItem(file);
            }
        }
    }


    @Override
    public void onFileCellSelected(View view, int position, long id, boolean checked) {

    }

    @Override
    public void onFileInfoClick(View view, int position, long id) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back goes up one level when inside a folder; at the top level the fragment is popped.
        if (id == R.id.btn_left_text) {
            if (currentFolder != null) {
                loadFiles(currentFolder.getParent());
            } else {
                UIDevice.popFragment(getActivity());
            }
        } else if (id == R.id.btn_action) {
            if (mPresenter != null) {
                // No folder is passed here, only the binder and the original arguments; the screen
                // closes afterwards even when there is no presenter.
                mPresenter.onFolderSelected(getUserBinder(), super.getArguments());
            }
            UIDevice.destroyAdaptiveUI(getActivity());
        } else if (id == R.id.btn_create_new_folder) {
            showCreateFolderDialog();
        } else if (id == R.id.btn_right_text) {
            // Cancel closes the screen with result code 0 and no data.
            UIDevice.destroyAdaptiveUIForResult(getActivity(), 0, null);
        }
    }

    /**
     * getView and onClickPositive recognise this dialog by the tag "create_folder_dlg"; this
     * fragment supplies both the content view and the button handling.
     */
    private void showCreateFolderDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.Folder_Name);
        builder.setView(this);
        builder.setPositiveButton(R.string.Done, this);
        builder.setNegativeButton(R.string.cancel, this);
        super.showDialog(builder.create(), "create_folder_dlg");
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Select_Folder);

                actionbar.showDefaultBackButton(R.string.Back);

                actionbar.showRightButtonAsBold(R.string.Cancel);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_select_files, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        emptyView = (TextView) view.findViewById(android.R.id.empty);
        emptyView.setVisibility(View.GONE);

        createFolderButton = (Button) view.findViewById(R.id.btn_create_new_folder);
        createFolderButton.setTextColor(OrgBranding.getInstance().getNavFgColor());
        createFolderButton.setOnClickListener(this);

        actionButton = (Button) view.findViewById(R.id.btn_action);
        actionButton.setTextColor(OrgBranding.getInstance().getNavFgColor());
        actionButton.setOnClickListener(this);
        String actionType = getActionType();
        // The three copy actions share one label and tag the button with their own action type, as
        // do the save and snapshot actions; a missing action type reaches the last branch and
        // hides the button.
        if (ACTION_COPY.equals(actionType) || ACTION_COPY_PAGES.equals(actionType) || ACTION_COPY_FEED_RESOURCE.equals(actionType)) {
            actionButton.setTag(actionType);
            actionButton.setText(R.string.Copy_here);
        } else if (ACTION_MOVE_FILES.equals(actionType)) {
            actionButton.setTag(ACTION_MOVE_FILES);
            actionButton.setText(R.string.Move_here);
        }  else if (ACTION_MOVE_PAGES.equals(actionType)) {
            actionButton.setTag(ACTION_MOVE_PAGES);
            actionButton.setText(R.string.Move_here);
        }  else if (ACTION_SAVE.equals(actionType) || ACTION_SNAP_SCREEN.equals(actionType) || ACTION_SNAP_PAGE.equals(actionType)) {
            actionButton.setTag(actionType);
            actionButton.setText(R.string.Save_here);
        }else {
            actionButton.setVisibility(View.GONE);
        }

        RecyclerView.LayoutManager layout = new LinearLayoutManager(getActivity());

        DividerItemDecoration decor = new DividerItemDecoration(getActivity(), null);
        // The listener is this fragment, whose isDividerEnabled answers false for every row.
        decor.setOnDividerListener(this);
        recyclerView.addItemDecoration(decor);

        recyclerView.setLayoutManager(layout);
        // Selection mode is on before the adapter is attached, so the first bind already sees it.
        adapter.setSelectable(true);

        recyclerView.setAdapter(adapter);

        // The presenter gets the view last, once the list and adapter are ready for the items it
        // sends.
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    public boolean isDividerEnabled(RecyclerView parent, int type, long id) {
        return false;
    }

    private String getActionType() {
        return super.getArguments() == null ? null : super.getArguments().getString(ARG_ACTION_TYPE);
    }

    @Override
    public void navigateTo(BinderFolder folder) {

    }

    @Override
    public void setListItems(List<BinderFolder> folders, List<BinderFile> files) {
        if (adapter != null) {
            // clear does not refresh the list; the sort at the end orders the folders, files and
            // the headers added by add, and notifies once.
            adapter.clear();
            if (folders != null) {
                for (BinderFolder folder : folders) {
                    adapter.add(folder);
                }
            }
            if (files != null) {
                for (BinderFile file : files) {
                    adapter.add(file);
                }
            }

            adapter.sort();
        }
    }

    @Override
    public void notifyFolderChanged(BinderFolder oldFolder, BinderFolder newFolder) {

    }

    private void openFolderItem(DecoratedFile wrapper) {
        if (wrapper != null) {
            // The wrapped source is cast to BinderFolder, so this is only reached for rows that
            // answer isFolder.
            loadFiles((BinderFolder) wrapper.getSource());
        }
    }

    @Override
    public void loadFiles(BinderFolder folder) {
        // currentFolder changes only when a presenter exists, so the back button and the presenter
        // stay on the same folder.
        if (mPresenter != null) {
            this.currentFolder = folder;
            mPresenter.openFolder(folder);
        }
    }

    @Override
    public View getView(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        View view = null;
        // Any other dialog tag gets a null view.
        if ("create_folder_dlg".equals(tag)) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            view = inflater.inflate(R.layout.dialog_with_edit, null);

            EditText etFolderName = (EditText) view.findViewById(R.id.editText);
            etFolderName.setHint(R.string.Enter_Folder_Name);
        }
        return view;
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if ("create_folder_dlg".equals(tag)) {
            // The text field is looked up in the shown dialog, from the layout getView inflated;
            // an empty name is ignored, but the keyboard is hidden either way.
            EditText etFolderName = (EditText) dialog.getDialog().findViewById(R.id.editText);
            String folderName = etFolderName.getText().toString();
            if (!TextUtils.isEmpty(folderName) && mPresenter != null) {
                mPresenter.createFolder(folderName);
            }
            UIDevice.hideSoftKeyboard(getActivity(), etFolderName);
        }
    }

    @Override
    public void notifyFolderItemsAdded(List<BinderFolder> list) {
        if (list != null && adapter != null) {
            for (BinderFolder folder : list) {
                if (folder != null ) {
                    // Sorts after every folder added, so each insertion refreshes the list; null
                    // entries are skipped.
                    adapter.add(folder);
                    adapter.sort();
                }
            }
        }
    }

    private UserBinder getUserBinder() {
        // Assumes the fragment has arguments; returns null when the UserBinderVO is absent.
        UserBinderVO vo = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
        return vo != null? vo.toUserBinder(): null;
    }
}
