/*
 * A fragment that lets the user pick files from one binder, moving through its folders. onCreate
 * builds a BinderObject from the "binder_id" argument and starts the presenter. onViewCreated sets
 * up the RecyclerView, adapter and Glide request, then registers with the presenter, which later
 * calls setListItems with a folder's contents. Opening a folder stores currentFolder and asks the
 * presenter to open it, while back moves to the parent folder until the root, where the fragment
 * pops or cancels. Selection changes show or hide the right "Select" button, and pressing it hands
 * the chosen files and the fragment arguments to the presenter, then closes the UI.
 */
package com.belrazo.binder.ui.chooser.file;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.files.FileViewHolder;
import com.belrazo.binder.ui.files.FilesAdapter;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.DividerItemDecoration;

import java.util.List;

/**
 * Fragment used to select files from a binder
 */
public class SelectFilesFragment extends MvpFragment<SelectFilesPresenter> implements View.OnClickListener,
        MXActivity.IBackPressedListener, SimpleBarConfigurationFactory,
        SelectFilesView, FilesAdapter.OnFileItemClickListener, DividerItemDecoration.OnDividerListener {

    private ActionBarView actionBar;
    private SelectFilesAdapter adapter;
    private RecyclerView recyclerView;

    private RequestBuilder<Drawable> thumbBuilder;
    /**
     * Null means the binder's top level; back handling and the left button both depend on it.
     */
    private BinderFolder currentFolder = null;
    private BinderObject binderObject;

    /**
     * Set only when the bar configuration runs; navigateToFolder swaps the left button only when
     * it is true.
     */
    private boolean isRootView;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no binder_id, binderObject stays null, the presenter is initialized with null, and
        // navigateToFolder does nothing.
        String binderId = getArguments().getString("binder_id", null);
        if (binderId != null) {
            binderObject = new BinderObject();
            binderObject.setObjectId(binderId);
        }

        mPresenter = new SelectFilesPresenterImpl();
        mPresenter.initialize(binderObject);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getRequestFrom();
    }

    @Override
    public void onFileCellClick(View view, int position, long id) {
        if (adapter != null) {
            DecoratedFile file = adapter.getItem(position);
            if (file != null && file.isFolder()) {
                // The cast assumes every folder row wraps a BinderFolder.
                navigateToFolder((BinderFolder) file.getSource());
            }
        }
    }

    @Override
    public void onFileCellSelected(View view, int position, long id, boolean selected) {
        boolean hasSelectedFiles = false;
        if (adapter != null) {
            List<DecoratedFile> selectedFiles =
                    adapter.setSelectedFilesByPosition(position, selected);
            // The button appears in bold while at least one file is selected and is hidden again
            // when the list becomes empty.
            hasSelectedFiles = !selectedFiles.isEmpty();
        }
        if (actionBar != null) {
            if (hasSelectedFiles) {
                actionBar.showRightButtonAsBold(R.string.Select);
            } else {
                actionBar.hideRightButton();
            }
        }
    }

    @Override
    public void onFileInfoClick(View view, int position, long id) {
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_left_text) {
            // The "back" and "cancel" tags match those set when the bar is configured or when
            // navigateToFolder swaps the button.
            String clickTag = (String) view.getTag();
            if ("back".equals(clickTag)) {
                // Inside a folder, back goes to the parent folder; at the top level, the fragment
                // itself is popped.
                if (currentFolder != null) {
                    navigateToFolder(currentFolder.getParent());
                } else {
                    UIDevice.popFragment(getActivity());
                }
            } else if ("cancel".equals(clickTag)) {
                // Cancel closes the adaptive UI with RESULT_CANCELED and no result data.
                UIDevice.destroyAdaptiveUIForResult(getActivity(),
                        Activity.RESULT_CANCELED, null);
            }
        } else if (id == R.id.btn_right_text) {
            submitSelection();
        }
    }

    private void submitSelection() {
        if (adapter != null) {
            List<DecoratedFile> selectedFiles = adapter.getSelectedFiles();
            // The presenter receives the adapter's own list, not a copy, together with the
            // fragment arguments, and the UI closes right after.
            mPresenter.onFilesSelected(selectedFiles, getArguments());
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(final boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                // Until configure runs, actionBar is null and the selection and navigation code
                // skip their bar updates.
                SelectFilesFragment.this.isRootView = isRootView;
                actionBar = actionbar;
                actionbar.setTitle(R.string.Select_Files);
                if (isRootView) {
                    actionbar.showLeftButtonAsNormal(R.string.Cancel, "cancel");
                } else {
                    actionbar.showDefaultBackButton("back", R.string.Back);
                }
                actionbar.hideRightButton();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_select_files, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        // Thumbnails skip the disk cache, are center-cropped, show the unknown-file placeholder
        // while loading, and cross-fade in.
        thumbBuilder = Glide.with(this)
                .asDrawable()
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)
                        .centerCrop()
                        .placeholder(R.drawable.file_unknownfile))
                .transition(DrawableTransitionOptions.withCrossFade());

        // Clearing the Glide targets when a row is recycled stops a pending load from painting an
        // old image into the reused row.
        recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                FileViewHolder fileHolder = (FileViewHolder) holder;
                if (fileHolder != null && fileHolder.icon != null) {
                    Glide.with(SelectFilesFragment.this).clear(fileHolder.icon);
                }
                if (fileHolder != null && fileHolder.thumbnail != null) {
                    Glide.with(SelectFilesFragment.this).clear(fileHolder.thumbnail);
                }
            }
        });

        LinearLayoutManager layout = new LinearLayoutManager(getActivity());

        DividerItemDecoration decor = new DividerItemDecoration(ApplicationDelegate.getContext(), null);
        decor.setOnDividerListener(this);
        recyclerView.addItemDecoration(decor);
        recyclerView.setLayoutManager(layout);

        adapter = new SelectFilesAdapter(this, thumbBuilder);
        // Selection is on from the start, and setListItems turns it on again after each clear.
        adapter.setSelectable(true);
        recyclerView.setAdapter(adapter);

        View bottomContainer = view.findViewById(R.id.bottom_container);
        bottomContainer.setVisibility(View.GONE);

        // The presenter is told about the view only after the adapter exists, so its setListItems
        // call finds the adapter ready.
        mPresenter.onViewCreate(this);
    }

    @Override
    public boolean isDividerEnabled(RecyclerView parent, int position, long itemId) {
        boolean enabled = false;
        if (adapter != null) {
            DecoratedFile file = adapter.getItem(position);
            // Dividers are drawn only for file rows, never for section headers or folders.
            enabled = file != null && !file.isSection() && !file.isFolder();
        }
        return enabled;
    }

    @Override
    public boolean onBack() {
        boolean handled = false;
        if (currentFolder != null) {
            handled = true;
            navigateToFolder(currentFolder.getParent());
        }
        return handled;
    }

    private void navigateToFolder(BinderFolder folder) {
        if (binderObject != null ) {
            currentFolder = folder;
            // Only the root instance changes its left button: Back inside a folder, and Cancel at
            // the top level.
            if (isRootView && actionBar != null) {
                if (folder != null) {
                    actionBar.showDefaultBackButton("back", R.string.Back);
                } else {
                    actionBar.showLeftButtonAsNormal(R.string.Cancel, "cancel");
                }
            }
            mPresenter.openFolder(folder);
        }
    }

    private String getRequestFrom() {
        String requestFrom = null;
        if (super.getArguments() != null) {
            requestFrom = super.getArguments().getString("REQUEST_FROM");
        }
        return requestFrom;
    }

    @Override
    public void setListItems(List<BinderFolder> folders, List<BinderFile> files) {
        if (adapter != null) {
            adapter.clear();
            adapter.setSelectable(true);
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
    public void closeView() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }
}
