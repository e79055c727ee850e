/*
 * Shows a small bottom-anchored menu of file actions: add file, new folder, select, and select
 * all. newInstance packs show and enable flags into the fragment arguments, and onCreateView reads
 * them to choose which rows exist. OptionAdapter then draws each row with its icon and enabled
 * state, and a tap dismisses the dialog before passing the click to the listener given to
 * setOnItemClickListener. onStart sizes and styles the window, while positionWindow anchors it.
 * The listener receives the ITEM_ constant as its id argument, so it should switch on id rather
 * than position, because rows can be left out.
 */
package com.belrazo.binder.ui.files;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.AndroidUtils;

public class FileOptionDialog extends DialogFragment {
    /**
     * ENABLE flags decide whether a row can be tapped. SHOW flags decide whether the add-file and
     * new-folder rows are offered at all. IS_FILES_VIEW switches between file and page wording.
     */
    public static final String ARG_ENABLE_ADD_FILE = "enableAddFile";
    public static final String ARG_ENABLE_NEW_FOLDER = "enableNewFolder";
    public static final String ARG_ENABLE_SELECT_FILES = "enableSelectFiles";
    public static final String ARG_ENABLE_SELECT_ALL_FILES = "enableSelectAllFiles";

    public static final String ARG_SHOW_ADD_FILE = "showAddFile";
    public static final String ARG_SHOW_NEW_FOLDER = "showNewFolder";

    public static final String ARG_IS_FILES_VIEW = "isFilesView";

    /**
     * These are the ids passed to the listener. Their numeric order is also the display order,
     * because the SparseIntArray built in onCreateView keeps its keys sorted.
     */
    public static final int ITEM_ADD_FILE = 0;
    public static final int ITEM_NEW_FOLDER = 1;
    public static final int ITEM_SELECT_FILES = 2;
    public static final int ITEM_SELECT_ALL_FILES = 3;

    private ListView listView;

    /**
     * When unset, a tap still dismisses the dialog and nothing else happens. It is a plain field
     * rather than an argument, so it is not kept when the system recreates the fragment.
     */
    private AdapterView.OnItemClickListener onItemClickListener;

    /**
     * All seven flags go into the arguments Bundle, so they survive recreation of the fragment.
     * The readers below return false for any flag that is absent.
     */
    public static FileOptionDialog newInstance(boolean enableAddFile, boolean enableNewFolder,
                                               boolean enableSelectFiles, boolean enableSelectAllFiles,
                                               boolean showAddFile, boolean showNewFolder, boolean isFilesView) {
        FileOptionDialog fragment = new FileOptionDialog();
        Bundle args = new Bundle();
        args.putBoolean(ARG_ENABLE_ADD_FILE, enableAddFile);
        args.putBoolean(ARG_ENABLE_NEW_FOLDER, enableNewFolder);
        args.putBoolean(ARG_ENABLE_SELECT_FILES, enableSelectFiles);
        args.putBoolean(ARG_ENABLE_SELECT_ALL_FILES, enableSelectAllFiles);

        args.putBoolean(ARG_SHOW_ADD_FILE, showAddFile);
        args.putBoolean(ARG_SHOW_NEW_FOLDER, showNewFolder);

        args.putBoolean(ARG_IS_FILES_VIEW, isFilesView);

        fragment.setArguments(args);
        return fragment;
    }

    public FileOptionDialog() {

    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar, so the list fills the whole dialog.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // change width
        final Window window = getDialog().getWindow();
        final WindowManager.LayoutParams params = window.getAttributes();
        // Darkens the content behind the dialog by 60 percent.
        params.dimAmount = 0.6f;

        if (AndroidUtils.isTablet(ApplicationDelegate.getContext())) {
            // Tablets get a fixed width of 600 pixels, since layout-param sizes are in pixels,
            // while phones span the full width.
            params.width = 600;
        } else {
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        // A transparent window background lets only the inflated layout's own background show.
        window.setBackgroundDrawableResource(android.R.color.transparent);

        window.setWindowAnimations(R.style.DialogAnimation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.mx_file_option_dialog, container, false);

        listView = (ListView) view.findViewById(android.R.id.list);

        // Maps each ITEM_ id to its label string. SparseIntArray orders entries by key, so rows
        // always appear in ITEM_ order whatever order they are put in.
        SparseIntArray ids = new SparseIntArray();

        // Add file and new folder appear only when they are both shown and enabled, so whenever
        // one is listed it can be tapped.
        if (isAddFileShown() && isAddFileEnabled()) {
            ids.put(ITEM_ADD_FILE, R.string.Add_File);
        }

        if (isNewFolderShown() && isNewFolderEnabled()) {
            ids.put(ITEM_NEW_FOLDER, R.string.New_Folder);
        }

        // In the files view a disabled select row is left out. In the page view both select rows
        // are always listed with page wording, and they are greyed out when their enable flag is
        // off. For example, a files view with only select-all enabled gives one row at position 0
        // whose id is 3.
        if (isFilesView()) {
            if (isSelectFilesEnabled()) {
                ids.put(ITEM_SELECT_FILES, R.string.Select_Files);
            }
            if (isSelectAllFilesEnabled()) {
                ids.put(ITEM_SELECT_ALL_FILES, R.string.Select_All_Files);
            }
        } else {
            ids.put(ITEM_SELECT_FILES, R.string.Select_Pages);
            ids.put(ITEM_SELECT_ALL_FILES, R.string.Select_All_Pages);
        }

        OptionAdapter adapter = new OptionAdapter(getActivity(), ids);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses first, then forwards the original position and id.
                dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
        // Depends on getDialog() already having a window while the view is being created.
        positionWindow();
        return view;
    }

    /**
     * On tablets the window is pinned to the bottom-right corner and raised by the action-bar
     * height, because with bottom gravity y offsets upward from the bottom edge. On phones it sits
     * at the bottom centre with no offset.
     */
    private void positionWindow() {
        final Window window = getDialog().getWindow();
        final WindowManager.LayoutParams params = window.getAttributes();
        if (AndroidUtils.isTablet(ApplicationDelegate.getContext())) {
            window.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
            params.y = ApplicationDelegate.getDimen(R.dimen.action_bar_height);
        } else {
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        }
        window.setAttributes(params);
    }

    /**
     * Each reader returns false when there are no arguments or the key is missing, which keeps the
     * matching row hidden or disabled.
     */
    private boolean isAddFileEnabled() {
        return getArguments() == null ? false : getArguments().getBoolean(ARG_ENABLE_ADD_FILE);
    }

    private boolean isNewFolderEnabled() {
        return getArguments() == null ? false : getArguments().getBoolean(ARG_ENABLE_NEW_FOLDER);
    }

    private boolean isSelectFilesEnabled() {
        return getArguments() == null ? false : getArguments().getBoolean(ARG_ENABLE_SELECT_FILES);
    }

    private boolean isSelectAllFilesEnabled() {
        return super.getArguments() == null ? false : getArguments().getBoolean(ARG_ENABLE_SELECT_ALL_FILES);
    }

    private boolean isAddFileShown() {
        return super.getArguments() == null ? false : getArguments().getBoolean(ARG_SHOW_ADD_FILE);
    }

    private boolean isNewFolderShown() {
        return super.getArguments() == null ? false : getArguments().getBoolean(ARG_SHOW_NEW_FOLDER);
    }

    private boolean isFilesView() {
        return super.getArguments() == null ? false : getArguments().getBoolean(ARG_IS_FILES_VIEW);
    }

    private class OptionAdapter extends ArrayAdapter<String> {

        /**
         * Runs parallel to the adapter's strings: itemIds[i] is the ITEM_ id of row i. Both are
         * filled in the same key order, so they stay aligned.
         */
        private final int[] itemIds;

        public OptionAdapter(Context context, SparseIntArray ids) {
            super(context, R.layout.mx_item_file_option);

            final int total = ids.size();
            itemIds = new int[total];

            for(int i = 0; i < total; i++)
                itemIds[i] = ids.keyAt(i);

            for(int i = 0; i < total; i++)
                super.add(context.getString(ids.valueAt(i)));
        }

        /**
         * Returns the ITEM_ constant rather than the position, and that is what the click listener
         * receives as id.
         */
        @Override
        public long getItemId(int position) {
            return itemIds[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given. Icon, text and enabled state are set on
            // every call, so nothing carries over from the row's previous use.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.mx_item_file_option, parent, false);
            }

            ImageButton icon = (ImageButton) convertView.findViewById(R.id.icon);
            icon.setImageResource(getIconResId(position));
            icon.setEnabled(isEnabled(position));

            TextView text = (TextView) convertView.findViewById(R.id.text);
            text.setText(super.getItem(position));
            text.setEnabled(isEnabled(position));

            return convertView;
        }

        /**
         * Any id outside the four ITEM_ constants yields 0.
         */
        private int getIconResId(int position) {
            final int id = (int) getItemId(position);
            int drawableId = 0;

            switch (id) {
                case ITEM_ADD_FILE:
                    drawableId = R.drawable.mx_selector_file_menu_add;
                    break;
                case ITEM_NEW_FOLDER:
                    drawableId = R.drawable.mx_selector_file_menu_addfolder;
                    break;
                case ITEM_SELECT_FILES:
                    drawableId = R.drawable.mx_files_menu_select_selector;
                    break;
                case ITEM_SELECT_ALL_FILES:
                    drawableId = R.drawable.mx_files_menu_selectall_selector;
                    break;
                default:
                    break;
            }

            return drawableId;
        }

        /**
         * The ListView consults this to decide which rows respond to taps. Ids outside the four
         * ITEM_ constants fall back to the ArrayAdapter default.
         */
        @Override
        public boolean isEnabled(int position) {
            final int id = (int) getItemId(position);

            boolean enabled = false;

            switch (id) {
                case ITEM_ADD_FILE:
                    enabled = isAddFileEnabled();
                    break;
                case ITEM_NEW_FOLDER:
                    enabled = isNewFolderEnabled();
                    break;
                case ITEM_SELECT_FILES:
                    enabled = isSelectFilesEnabled();
                    break;
                case ITEM_SELECT_ALL_FILES:
                    enabled = isSelectAllFilesEnabled();
                    break;
                default:
                    enabled = super.isEnabled(position);
                    break;
            }

            return enabled;
        }
    }
}
