package com.belrazo.binder.ui.imagepicker;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The picker's grid of images; tick holds the picked positions.
 */
public class PhotoSelectCursorAdapter extends CursorAdapter implements AbsListView.OnScrollListener {
    /**
     * Keys are cursor positions and values are never read; a position is picked while it is a key.
     */
    public final Map<Integer, Object> tick = new HashMap<>();

    public PhotoSelectCursorAdapter(Context context, Cursor c) {
        // false: no auto-requery, so a new cursor must be swapped in to refresh the grid.
        super(context, c, false);
    }

    public boolean hasSelectedItems() {
        return !tick.isEmpty();
    }

    public List<String> getSelectedFilePaths() {
        List<String> paths = new ArrayList<>();
        Cursor c = getCursor();
        // HashMap key order, so the paths don't follow the grid order.
        for (Integer position : tick.keySet()) {
            // Positions past the cursor's end are skipped.
            if (c.moveToPosition(position)) {
                paths.add(Uri.fromFile(new File(c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)))).toString());
            }
        }
        return paths;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        ImageView v = new ImageView(context);
        v.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
        v.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ImageView v = (ImageView) view;
        v.setImageURI(Uri.fromFile(new File(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)))));
        // Views are recycled, so the background is set for picked and unpicked alike.
        v.setBackgroundColor(tick.containsKey(cursor.getPosition()) ? Color.rgb(30, 111, 217) : Color.TRANSPARENT);
        v.setPadding(6, 6, 6, 6);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
