package net.a.a;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Stand-in for the file explorer library's fragment (an obfuscated library, not served): shows
 * the shared storage's folders and files through a {@link FileViewInteractionHub}; after
 * startSelectFiles, each change of the selection goes to the {@link b} listener.
 */
public class l extends Fragment {
    /** Told the selected files whenever the selection changes. */
    public interface b {
        void selected(ArrayList<g> selectedItems);
    }

    protected FileViewInteractionHub mFileViewInteractionHub;
    /** When true, back leaves the explorer at once instead of going up a folder. */
    protected boolean mBackspaceExit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView path = new TextView(inflater.getContext());
        int pad = (int) (8 * inflater.getContext().getResources().getDisplayMetrics().density);
        path.setPadding(pad, pad, pad, pad);
        ListView list = new ListView(inflater.getContext());
        layout.addView(path, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        mFileViewInteractionHub = new FileViewInteractionHub(Environment.getExternalStorageDirectory(), path, list);
        return layout;
    }

    public void startSelectFiles(b listener) {
        if (mFileViewInteractionHub != null) {
            mFileViewInteractionHub.setListener(listener);
        }
    }
}
