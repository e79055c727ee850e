/*
 * Fragment for choosing a page from a binder: it shows a grid of the binder's folders and files,
 * lets the user step into folders and returns a chosen preview's thumbnail path as the activity
 * result. onCreate builds the adapter and presenter from the "binder_id" argument, and
 * onViewCreated sets up the grid before starting the presenter. setListItems rebuilds the adapter
 * from each pair of lists it receives. currentFolder is kept here for back navigation, while the
 * presenter is told which folder to open.
 */
package com.belrazo.binder.ui.chooser.file;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.files.FilesAdapter;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelectPageFragment extends MvpFragment<SelectPagePresenter> implements View.OnClickListener, SimpleBarConfigurationFactory, SelectPageAdapter.OnPreviewClickListener, SelectPageView, FilesAdapter.OnFileItemClickListener {

    private static Logger logger = LoggerFactory.getLogger(SelectPageFragment.class);
    private SelectPageAdapter adapter;
    private RecyclerView recyclerView;
    private boolean isRootView;
    private ActionBarView actionBar;
    private BinderObject binderObject;
    private BinderFolder currentFolder = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the argument binderObject stays null and is still passed to initialize;
        // navigateToFolder then does nothing.
        String binderId = getArguments().getString("binder_id", null);
        if(binderId != null) {
            binderObject = new BinderObject();
            binderObject.setObjectId(binderId);
        }
        // Built before the view exists, so onViewCreated can attach it and the span lookup can
        // query it.
        adapter = new SelectPageAdapter(this, this);

        mPresenter = new SelectPagePresenterImpl();
        mPresenter.initialize(binderObject);
    }

    @Override
    public void onPreviewClick(DecoratedFile preview) {
        logger.debug("onPreviewClick()");
        String path = null;
        Intent i = new Intent();
        // The result is RESULT_OK with the thumbnail path as data only when a non-empty path
        // exists; otherwise RESULT_CANCELED with an empty intent.
        if (preview != null) {
            path = preview.getThumbnailPath();
            if (!TextUtils.isEmpty(path)) {
                i.setData(Uri.parse(path));
            }
        }
        UIDevice.destroyAdaptiveUI(getActivity(), TextUtils.isEmpty(path) ? Activity.RESULT_CANCELED : Activity.RESULT_OK, i);
    }

    @Override
    public void onFileCellClick(View view, int position, long id) {
        logger.debug("onFileCellClick() begin");
        if (adapter != null) {
            DecoratedFile f = adapter.getItem(position);
            // Only folder cells navigate here; file cells do nothing on this click.
            if (f != null && f.isFolder()) {
                navigateToFolder((BinderFolder) f.getSource());
            }
            logger.debug("onFileCellClick() end");
        }
    }

    @Override
    public void onFileInfoClick(View view, int position, long id) {
    }

    @Override
    public void onFileCellSelected(View view, int position, long id, boolean selected) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_select_page, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Column count comes from a resource, so it can differ per device configuration.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), super.getResources().getInteger(R.integer.pages_thumb_grid_columns));
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Headers span the whole row and other items one cell; while the adapter is null
                // every position spans the row.
                return adapter != null && !adapter.isHeader(position) ? 1 : layoutManager.getSpanCount();
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The presenter is started only after the grid and adapter are in place.
        mPresenter.onViewCreate(this);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Select_Page);
                // configure stores the bar and root flag on the fragment for later use.
                SelectPageFragment.this.isRootView = isRootView;
                SelectPageFragment.this.actionBar = actionbar;
                actionbar.showDefaultBackButton(R.string.Back);
                actionbar.showRightButtonAsNormal(R.string.Cancel);
            }
        };
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Inside a folder, back opens its parent; a top-level folder's parent is null, which
        // clears currentFolder, so the next back pops the fragment.
        if (id == R.id.btn_left_text) {
            if (currentFolder != null) {
                navigateToFolder(currentFolder.getParent());
            } else {
                UIDevice.popFragment(getActivity());
            }
        } else if (id == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void navigateToFolder(BinderFolder folder) {
        // Does nothing without a binder, leaving currentFolder unchanged.
        if (binderObject != null) {
            currentFolder = folder;
            mPresenter.openFolder(folder);
        }
    }

    @Override
    public void setListItems(List<BinderFolder> folders, List<BinderFile> files) {
        if(adapter != null) {
            // Rebuild order: clear, add folders then files (the adapter inserts the headers), then
            // sort, which reorders and notifies.
            adapter.clear();
            if(folders != null) {
                for(BinderFolder folder : folders) {
                    adapter.add(folder);
                }
            }
            if(files != null) {
                for(BinderFile file : files) {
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
