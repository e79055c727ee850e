/*
 * Shows the file import entries as a paged grid, either embedded in a screen or as a dialog at the
 * bottom of the window, and turns a tapped entry into a bus event plus a listener callback.
 * onCreate builds the presenter. onViewCreated sets up the pager and then calls
 * presenter.onViewCreate, which pushes the entries back through setListItems. Grid taps reach
 * onItemClick because the pager adapter is given this fragment as its click listener. Teardown
 * runs in two steps: onDestroyView detaches the view from the presenter, and onDestroy unregisters
 * it and drops it.
 */
package com.belrazo.binder.ui.importer;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.PopupMenu;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.FileImportEntry;
import com.belrazo.binder.ui.widget.CheckableImageButton;
import com.belrazo.binder.ui.widget.IconPageIndicator;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.parceler.Parcels;

public class FileImportFragment extends DialogFragment implements AdapterView.OnItemClickListener, FileImportView {
    /**
     * Boolean argument read by isShowAsDialog. When the arguments bundle is missing, the fragment
     * behaves as an embedded view.
     */
    public static final String ARG_SHOW_AS_DIALOG = "show_as_dialog";

    /**
     * Key under which onSaveInstanceState records whether the title bar was visible.
     */
    public static final String EXTRA_SHOW_ADD_BUTTON = "show_add_button";

    /**
     * Receives the final entry id of each tap. When it is null, a tap only posts the bus event.
     */
    private OnFileImportEntryListener entryListener;

    private FileImportPresenter presenter;
    private ViewPager viewPager;
    private IconPageIndicator indicator;
    private FileImportPagerAdapter pagerAdapter;
    private View titleBar;

    /**
     * When set, this folder is copied into the arguments bundle on every tap, so both the event
     * and the listener see it.
     */
    private BinderFolder currentFolder = null;

    /**
     * Orders entries by ascending id, so the grid follows id order whatever order the presenter
     * built. For example, ids 4, 0, 17 become 0, 4, 17.
     */
    private Comparator<FileImportEntry> entryComparator = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            return compareEntries((FileImportEntry) o1, (FileImportEntry) o2);
        }

        public int compareEntries(FileImportEntry entry1, FileImportEntry entry2) {
            int ret = -1;

            // A null first argument yields -1 before the second argument is checked. A null second
            // argument yields 1.
            if(entry1 == null) {
                ret = -1;
            } else if (entry2 == null) {
               ret = 1;
            } else if (entry1.getId() > entry2.getId()) {
                ret = 1;
            } else if (entry1.getId() < entry2.getId()) {
                ret = -1;
            } else if (entry1.getId() == entry2.getId()){
                ret = 0;
            }
            return ret;
        }
    };

    /**
     * Same as the two-argument form with dialog mode off.
     */
    public static FileImportFragment newInstance(OnFileImportEntryListener delegate) {
        return newInstance(delegate, false);
    }

    /**
     * The dialog flag goes into the arguments bundle, while the listener is held only in a field.
     */
    public static FileImportFragment newInstance(OnFileImportEntryListener delegate, boolean show_as_dialog) {
        FileImportFragment fragment = new FileImportFragment();
        fragment.setOnFileImportEntryListener(delegate);
        Bundle arguments = new Bundle();
        arguments.putBoolean(ARG_SHOW_AS_DIALOG, show_as_dialog);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is built, and it is applied only in dialog mode.
        if(isShowAsDialog()) {
            setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
        }
        // One presenter per fragment. initialize registers it for preference changes, and cleanup
        // in onDestroy undoes that.
        presenter = new FileImportPresenterImpl(ApplicationDelegate.getContext());
        presenter.initialize(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window tweaks apply only in dialog mode: full width, height fitted to the content, 0.6
        // dim behind, a transparent background so the layout draws its own, and a custom
        // animation.
        if(isShowAsDialog()) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = 0.6f;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setWindowAnimations(R.style.DialogAnimation);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_addview_viewpager, container, false);
        // In dialog mode, DialogFragment has already built its dialog by the time the inflater is
        // handed here, so getDialog() has a window to position.
        if(isShowAsDialog()) {
            applyBottomGravity();
        }
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = (ViewPager) view.findViewById(R.id.vp_mainview);
        // Passing this fragment as the listener routes taps in every page grid to onItemClick.
        pagerAdapter = new FileImportPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);

        indicator = (IconPageIndicator)view.findViewById(R.id.addview_indicator);
        indicator.setViewPager(viewPager);
        viewPager.setCurrentItem(0);

        titleBar = view.findViewById(R.id.add_page_titlebar);
        // The title bar and its button appear only in dialog mode, and the button simply dismisses
        // the dialog.
        titleBar.setVisibility(isShowAsDialog() ? View.VISIBLE : View.GONE);
        CheckableImageButton btnAddPage = (CheckableImageButton)view.findViewById(R.id.btn_add_page);
        btnAddPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileImportFragment.this.dismiss();
            }
        });

        // presenter.onViewCreate calls setListItems straight away, so the pager, adapter and
        // indicator must already exist. presenter is null only after onDestroy.
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    /**
     * Progress and error callbacks are left empty, so the view shows nothing for them.
     */
    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showError(String errorMsg) {

    }

    @Override
    public void setListItems(List<FileImportEntry> entries) {
        // Sorts the caller's list in place, which reorders the presenter's own entries list too.
        Collections.sort(entries, entryComparator);

        if (pagerAdapter != null) {
            // reload rebuilds the pages, and notifyDataSetChanged makes the pager recreate each
            // page because getItemPosition returns POSITION_NONE. The indicator is refreshed after
            // that to match the new page count.
            pagerAdapter.reload(entries);
            pagerAdapter.notifyDataSetChanged();
        }

        if (indicator != null) {
            indicator.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        // Detaching first means later preference changes no longer call into a destroyed view.
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Unregisters the preference listener and drops the presenter, so the null checks
        // elsewhere skip it from here on.
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // titleBar is null if no view was ever created, and then nothing is saved.
        if(titleBar != null) {
            outState.putBoolean(EXTRA_SHOW_ADD_BUTTON, (titleBar.getVisibility() == View.VISIBLE));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, final View view, int position, long id) {
        // Expects the bundle made in newInstance. The old folder is removed first so a stale
        // folder is not passed on when currentFolder is now null.
        final Bundle args = getArguments();
        if (args.containsKey("BinderFolderVO")) {
            args.remove("BinderFolderVO");
        }
        if(currentFolder != null) {
            BinderFolderVO vo = new BinderFolderVO();
            vo.copyFrom(currentFolder);
            args.putParcelable("BinderFolderVO", Parcels.wrap(vo));
        }

        // Gallery and camera do not fire at once: each shows a popup menu and returns. The event
        // and the listener call happen only when a menu item is picked, and they carry the sub-id
        // (12 or 13 for gallery, 14 or 15 for camera). An unmatched item gives 0.
        if (id == FileImportPresenter.ENTRY_ID_GALLERY) {
            PopupMenu popup = new PopupMenu(getActivity(), view);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // getArguments() returns the same bundle that was just updated with the
                    // folder.
                    ActionEvent event = new ActionEvent(120);
                    event.setArguments(getArguments());
                    BusProvider.getInstance().post(event);

                    if (entryListener != null) {
                        int id = 0;
                        if (item.getItemId() == R.id.photo) {
                            id = FileImportPresenter.ENTRY_ID_CHOOSE_PHOTO;
                        } else if (item.getItemId() == R.id.video) {
                            id = FileImportPresenter.ENTRY_ID_CHOOSE_VIDEO;
                        }
                        entryListener.onFileEntryClick(id, view, getArguments());
                    }
                    return false;
                }
            });
            popup.inflate(R.menu.menu_addview_gallery);
            popup.show();
            return;
        } else if (id == FileImportPresenter.ENTRY_ID_CAMERA) {
            PopupMenu popup = new PopupMenu(getActivity(), view);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    ActionEvent event = new ActionEvent(120);
                    event.setArguments(getArguments());
                    BusProvider.getInstance().post(event);

                    if (entryListener != null) {
                        int id = 0;
                        if (item.getItemId() == R.id.take_photo) {
                            id = FileImportPresenter.ENTRY_ID_TAKE_PHOTO;
                        } else if (item.getItemId() == R.id.take_video) {
                            id = FileImportPresenter.ENTRY_ID_TAKE_VIDEO;
                        }
                        entryListener.onFileEntryClick(id, view, getArguments());
                    }
                    return false;
                }
            });
            popup.inflate(R.menu.menu_addview_camera);
            popup.show();
            return;
        } else if (id != FileImportPresenter.ENTRY_ID_MORE) {
            ActionEvent event = new ActionEvent(120);
            event.setArguments(getArguments());
            BusProvider.getInstance().post(event);
        }

        if (entryListener != null) {
            // The long item id from the grid's page adapter is narrowed to the int entry id.
            entryListener.onFileEntryClick((int)id, view, getArguments());
        }
    }

    public void setCurrentFolder(BinderFolder folder) {
        this.currentFolder = folder;
    }

    public void setOnFileImportEntryListener(OnFileImportEntryListener delegate) {
        this.entryListener = delegate;
    }

    /**
     * Without arguments this returns false, so a fragment built without newInstance acts as
     * embedded.
     */
    private boolean isShowAsDialog() {
        if (super.getArguments() == null) {
            return false;
        }
        return super.getArguments().getBoolean(ARG_SHOW_AS_DIALOG);
    }

    private void applyBottomGravity() {
        Window window = getDialog().getWindow();
        // Anchors the dialog window to the bottom edge, centred horizontally.
        window.setGravity(Gravity.BOTTOM|Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams params = window.getAttributes();
        window.setAttributes(params);
    }

    /*
     * The interface containing the callbacks for file import entry item click.
     */
    public interface OnFileImportEntryListener {
        /*
         * Called when a entry is clicked.
         * @param id     the ID of the file import entry
         * @param anchor the anchor view, if available
         * @param args   additional arguments, if any
         */
        public void onFileEntryClick(int id, View anchor, Bundle args);
    }
}
