/*
 * Local file picker whose action-bar right button shows Cancel when the selection list is empty
 * and Import otherwise. Import posts an ActionEvent carrying the target binder folder from the
 * arguments, the REQUEST_FROM argument and a list of strings built from the selected items, then
 * closes the adaptive UI; Cancel closes it without posting. The action bar comes from the hosting
 * MXStackActivity in onViewCreated, so button updates before that point are skipped.
 */
package com.belrazo.binder.ui.chooser.local;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.ArrayList;
import java.util.List;

import net.a.a.g;
import net.a.a.l;
import net.a.a.t;

import org.parceler.Parcels;

public class LocalFileExplorerFragment extends l implements View.OnClickListener,
        MXActivity.IBackPressedListener,
        SimpleBarConfigurationFactory, l.b {

    private ActionBarView actionBar;

    /**
     * Returns null when there are no arguments or no REQUEST_FROM entry; uploadSelectedFiles
     * forwards that null unchanged.
     */
    private String getRequestFrom() {
        String requestFrom = null;
        if (super.getArguments() != null && super.getArguments().containsKey("REQUEST_FROM")) {
            requestFrom = super.getArguments().getString("REQUEST_FROM");
        }
        return requestFrom;
    }

    private enum RightButtonAction {
        CANCEL, UPLOAD
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Local);
            }
        };
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        actionBar = ((MXStackActivity) getActivity()).getActionBarView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The button is set once here from mFileViewInteractionHub.d(), so it matches the list
        // before any selected() call arrives.
        super.startSelectFiles(this);
        if (mFileViewInteractionHub != null) {
            updateRightButton(mFileViewInteractionHub.d());
        }
    }

    @Override
    public boolean onBack() {
        // Returns A()'s result only when all three conditions hold; otherwise false, leaving the
        // back press unhandled here.
        if (!mBackspaceExit && t.a()
                && mFileViewInteractionHub != null) {
            return mFileViewInteractionHub.A();
        } else {
            return false;
        }
    }

    @Override
    public void selected(ArrayList<g> selectedItems) {
        updateRightButton(selectedItems);
    }

    private void updateRightButton(List<g> selectedItems) {
        if (actionBar != null) {
            // A null or empty list shows Cancel; a list with one item already shows Import with
            // UPLOAD.
            if (selectedItems != null && !selectedItems.isEmpty()) {
                actionBar.showRightButtonAsNormal(R.string.Import, RightButtonAction.UPLOAD);
            } else {
                actionBar.showRightButtonAsNormal(R.string.Cancel, RightButtonAction.CANCEL);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btn_right_text:
                // The tag is cast to RightButtonAction, the values passed to
                // showRightButtonAsNormal; clicks on any other view id are ignored.
                RightButtonAction action = (RightButtonAction) view.getTag();
                if (action == RightButtonAction.CANCEL) {
                    UIDevice.destroyAdaptiveUI(getActivity());
                } else if (action == RightButtonAction.UPLOAD) {
                    uploadSelectedFiles();
                }
                break;
        }
    }

    private BinderFolder getBinderFolder() {
        BinderFolder folder = null;
        // Needs non-null arguments; the BinderFolderVO entry is present only if the sender added
        // one, and when unwrapping gives null the method returns null.
        Parcelable parcelable = super.getArguments().getParcelable("BinderFolderVO");
        BinderFolderVO folderVO = (BinderFolderVO) Parcels.unwrap(parcelable);
        if (folderVO != null) {
            folder = folderVO.toBinderFolder();
        }
        return folder;
    }

    private void uploadSelectedFiles() {
        if (mFileViewInteractionHub != null) {
            // The event carries the folder (possibly null) with action id 123, REQUEST_FROM in its
            // arguments, and each selected item's b string in its tag list.
            ActionEvent e = new ActionEvent(getBinderFolder(), 123);
            Bundle args = new Bundle();
            args.putString("REQUEST_FROM", getRequestFrom());
            e.setArguments(args);
            List<g> files = mFileViewInteractionHub.d();
            List<String> strFiles = new ArrayList<String>();
            if (files != null) {
                for (g file : files) {
                    strFiles.add(file.b);
                }
            }
            e.setTag(strFiles);
            BusProvider.getInstance().post(e);
        }

        // Runs even when the hub is null and nothing was posted, so Import always closes the UI.
        UIDevice.destroyAdaptiveUI(getActivity());
    }
}
