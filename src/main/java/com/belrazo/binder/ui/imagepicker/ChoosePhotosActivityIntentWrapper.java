package com.belrazo.binder.ui.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.common.Navigator;

import java.util.ArrayList;
import java.util.List;

/**
 * The intent between the gallery callers and MultiImagePickerActivity: the picked paths and the
 * original-size choice.
 */
public class ChoosePhotosActivityIntentWrapper {
    private static final String EXTRA_ASSET_PATHS = "asset_path_list";
    private static final String EXTRA_ORIGINAL_SIZE = "original_size";
    private final Intent intent;

    public ChoosePhotosActivityIntentWrapper(Context context) {
        this(new Intent(context, Navigator.getActivity(Navigator.MULTI_IMAGE_PICKER_ACTIVITY)));
    }

    /**
     * Wraps the given intent so its extras can be read or written; the intent itself is shared,
     * not copied.
     */
    public ChoosePhotosActivityIntentWrapper(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }

    public void startActivityForResult(Activity source, int requestCode) {
        source.startActivityForResult(intent, requestCode);
    }

    public void startActivityForResult(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(intent, requestCode);
    }

    public void setAssetPathList(List<String> paths) {
        // The extra needs an ArrayList, so the paths are copied; later changes to the caller's
        // list don't reach the intent.
        intent.putStringArrayListExtra(EXTRA_ASSET_PATHS, new ArrayList<>(paths));
    }

    public List<String> getAssetPathList() {
        List<String> paths = intent.getStringArrayListExtra(EXTRA_ASSET_PATHS);
        // An intent without the extra gives an empty list, never null.
        return paths != null ? paths : new ArrayList<String>();
    }

    public void setOriginalSize(boolean originalSize) {
        intent.putExtra(EXTRA_ORIGINAL_SIZE, originalSize);
    }

    public boolean isOriginalSize() {
        // A missing extra means not original size.
        return intent.getBooleanExtra(EXTRA_ORIGINAL_SIZE, false);
    }
}
