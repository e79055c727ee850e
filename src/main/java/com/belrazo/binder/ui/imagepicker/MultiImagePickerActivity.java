/*
 * Shows the device's photos in a grid, lets the user tick several of them, and returns the chosen
 * file paths to the caller. Loading begins in onCreate through loadPhotos, which either starts a
 * cursor loader or first asks for storage read permission and loads again once it is granted. When
 * the cursor arrives, a PhotoSelectCursorAdapter is built and bound to the grid. Item taps toggle
 * entries in the adapter's tick map. The OK button packs the selected paths and the original-size
 * checkbox state into the result intent.
 */
package com.belrazo.binder.ui.imagepicker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.ImageRecycler;

public class MultiImagePickerActivity extends MXActivity {
    private GridView gridView;
    /**
     * Stays null until the loader delivers a non-null cursor, and is set back to null in
     * onDestroy, so listeners that run earlier must check it.
     */
    private PhotoSelectCursorAdapter adapter;
    /**
     * May remain null if the layout has no such view, which is why the confirm handler checks it
     * before reading it.
     */
    private CheckBox originalSizeCheckBox = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_photos);
        mRootView = super.findViewById(R.id.MX_RootView);

        this.gridView = (GridView) this.findViewById(R.id.gridView);
        Button ok = (Button) this.findViewById(R.id.buttonOk);
        ok.setOnClickListener(new ConfirmClickListener());
        Button cancel = (Button) this.findViewById(R.id.buttonCancel);
        cancel.setOnClickListener(new CancelClickListener());
        originalSizeCheckBox = (CheckBox) super.findViewById(R.id.chk_original_size);

        // Runs after all views are looked up, because a delivered cursor is bound straight to
        // gridView.
        loadPhotos();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Handed to the recycler before the reference is dropped.
        ImageRecycler.recycleAdapterView(adapter);
        adapter = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // 107 is the request code passed in loadPhotos. On a grant, loadPhotos runs again, now
            // finds the permission present and starts the loader. A denial, or an empty result
            // array from a cancelled request, does nothing and leaves the grid empty.
            case 107: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadPhotos();
                }
            }
        }
    }

    private void loadPhotos() {
        // When the permission is missing, it is requested and the loader is not started.
        if (AndroidUtils.isPermissionMissing(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // The permission is requested whether or not a rationale should be shown, so a grant
            // always leads back here through onRequestPermissionsResult.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        107);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        107);
            }
        } else {
            // Loader id 1 with no arguments; LoaderManager reuses an existing loader with this id
            // instead of creating a second one.
            getSupportLoaderManager().initLoader(1, null, new PhotoLoaderCallbacks());
        }
    }

    private final class ItemTickListener
            implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Selection toggles by grid position: tapping position 3 stores getItem(3) under key
            // 3, and tapping it again removes the key. notifyDataSetChanged then redraws the cells
            // so their tick state matches the map.
            if (MultiImagePickerActivity.this.adapter.tick.containsKey(Integer.valueOf(position)))
                MultiImagePickerActivity.this.adapter.tick.remove(Integer.valueOf(position));
            else
                MultiImagePickerActivity.this.adapter.tick.put(Integer.valueOf(position),
                        MultiImagePickerActivity.this.adapter.getItem(position));
            MultiImagePickerActivity.this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Declared with the raw LoaderCallbacks type, so onLoadFinished receives an Object and casts
     * it to Cursor.
     */
    private final class PhotoLoaderCallbacks
            implements LoaderManager.LoaderCallbacks {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new CursorAsyncTaskLoader(getApplicationContext());
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            onPhotosLoaded(loader, (Cursor) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }

        /**
         * Each non-null cursor gets a new adapter, so any earlier tick map is discarded. A null
         * cursor leaves the previous adapter in place, or none at all, in which case OK does
         * nothing.
         */
        public void onPhotosLoaded(Loader<Cursor> loader, Cursor data) {
            if (data != null) {
                MultiImagePickerActivity.this.adapter = new PhotoSelectCursorAdapter(MultiImagePickerActivity.this, data);
                MultiImagePickerActivity.this.gridView.setAdapter(MultiImagePickerActivity.this.adapter);
                MultiImagePickerActivity.this.gridView.setOnItemClickListener(new ItemTickListener());
                // The adapter also acts as the grid's scroll listener.
                MultiImagePickerActivity.this.gridView.setOnScrollListener(MultiImagePickerActivity.this.adapter);
            }
        }
    }

    private final class ConfirmClickListener
            implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The adapter exists only once the photo loader has delivered its cursor
            if (MultiImagePickerActivity.this.adapter != null
                    && MultiImagePickerActivity.this.adapter.hasSelectedItems()) {
                final ChoosePhotosActivityIntentWrapper intentWrapper = new ChoosePhotosActivityIntentWrapper(new Intent());
                intentWrapper.setAssetPathList(MultiImagePickerActivity.this.adapter.getSelectedFilePaths());
                if (originalSizeCheckBox != null) {
                    intentWrapper.setOriginalSize(originalSizeCheckBox.isChecked());
                }
                // Only a confirm with at least one selection sets RESULT_OK. Cancel finishes
                // without calling setResult, so the caller gets the default cancelled result.
                MultiImagePickerActivity.this.setResult(Activity.RESULT_OK, intentWrapper.getIntent());
                MultiImagePickerActivity.this.finish();
            }
        }
    }

    private final class CancelClickListener
            implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            MultiImagePickerActivity.this.finish();
        }
    }
}
