package net.a.a;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the file explorer library's interaction hub (an obfuscated library, not served):
 * lists one folder (folders first, then files, by name), opens a folder on a tap, selects or
 * unselects a file on a tap, and goes up a folder on back. {@link #d()} is the selection and
 * {@link #A()} the back step.
 */
public class FileViewInteractionHub {
    private final File root;
    private final TextView pathView;
    private final ListView listView;
    private final ArrayAdapter<g> adapter;
    private final ArrayList<g> selected = new ArrayList<>();
    private l.b listener;
    private File current;

    FileViewInteractionHub(File root, TextView pathView, ListView listView) {
        this.root = root;
        this.pathView = pathView;
        this.listView = listView;
        this.adapter = new ArrayAdapter<g>(listView.getContext(), android.R.layout.simple_list_item_activated_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                g item = getItem(position);
                view.setText(item.c ? item.a + "/" : item.a);
                view.setActivated(isSelected(item));
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(adapter.getItem(position)));
        open(root);
    }

    void setListener(l.b listener) {
        this.listener = listener;
    }

    private boolean isSelected(g item) {
        for (g s : selected) {
            if (s.b.equals(item.b)) {
                return true;
            }
        }
        return false;
    }

    private void onItemClick(g item) {
        if (item.c) {
            open(new File(item.b));
            return;
        }
        if (isSelected(item)) {
            for (int i = selected.size() - 1; i >= 0; i--) {
                if (selected.get(i).b.equals(item.b)) {
                    selected.remove(i);
                }
            }
        } else {
            selected.add(item);
        }
        adapter.notifyDataSetChanged();
        if (listener != null) {
            listener.selected(new ArrayList<>(selected));
        }
    }

    private void open(File folder) {
        current = folder;
        pathView.setText(folder.getAbsolutePath());
        File[] files = folder.listFiles();
        List<File> list = files == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(files));
        list.sort(Comparator.comparing((File f) -> !f.isDirectory()).thenComparing(f -> f.getName().toLowerCase()));
        adapter.clear();
        for (File file : list) {
            if (!file.isHidden()) {
                adapter.add(new g(file));
            }
        }
        adapter.notifyDataSetChanged();
    }

    /** The selected files. */
    public List<g> d() {
        return new ArrayList<>(selected);
    }

    /** Goes up one folder; false at the top folder. */
    public boolean A() {
        if (current == null || current.equals(root) || current.getParentFile() == null) {
            return false;
        }
        open(current.getParentFile());
        return true;
    }
}
