/*
 * Lets the user pick a binder cover in one of three ways and reports the choice to its target
 * fragment instead of keeping it. Template covers come from a table of image cells whose String
 * tags are looked up in a static name-to-raw-resource map. Tapping one copies that resource to a
 * PNG file and calls the target's onActivityResult with request code 103 and the file path as
 * data. The other two choices start flows whose results also go to the target: the binder chooser
 * under code 102, and the system image picker under code 101, which first asks for storage read
 * permission under code 107. Thumbnails are prepared by a background task and bound to the cells
 * when it finishes.
 */
package com.belrazo.binder.ui.timeline.create;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fragment for choose cover
 */
public class ChooseCoverFragment extends MXFragment implements View.OnClickListener,SimpleBarConfigurationFactory {
    private final static Logger logger = LoggerFactory.getLogger(ChooseCoverFragment.class);
    /**
     * Maps each template name, as set in a cover cell's tag, to its raw image resource. Only tags
     * found here react to a tap, and every entry gets a Picasso request when thumbnails load,
     * whether or not a cell uses it.
     */
    private static Map<String, Integer> coverResIds = new HashMap<String, Integer>();
    static {
        coverResIds.put("binder_cover_group1", R.raw.binder_cover_group1);
        coverResIds.put("binder_cover_educations1", R.raw.binder_cover_educations1);
        coverResIds.put("binder_cover_educations2", R.raw.binder_cover_educations2);
        coverResIds.put("binder_cover_educations3", R.raw.binder_cover_educations3);
        coverResIds.put("binder_cover_educations4", R.raw.binder_cover_educations4);
        coverResIds.put("binder_cover_educations5", R.raw.binder_cover_educations5);
        coverResIds.put("binder_cover_educations6", R.raw.binder_cover_educations6);
        coverResIds.put("binder_cover_projects1", R.raw.binder_cover_projects1);
        coverResIds.put("binder_cover_projects2", R.raw.binder_cover_projects2);
        coverResIds.put("binder_cover_projects3", R.raw.binder_cover_projects3);
        coverResIds.put("binder_cover_sales1", R.raw.binder_cover_sales1);
        coverResIds.put("binder_cover_sales2", R.raw.binder_cover_sales2);
        coverResIds.put("binder_cover_sales3", R.raw.binder_cover_sales3);
        coverResIds.put("binder_cover_marketing1", R.raw.binder_cover_marketing1);
        coverResIds.put("binder_cover_marketing2", R.raw.binder_cover_marketing2);
        coverResIds.put("binder_cover_marketing3", R.raw.binder_cover_marketing3);
        coverResIds.put("binder_cover_marketing4", R.raw.binder_cover_marketing4);
        coverResIds.put("binder_cover_marketing5", R.raw.binder_cover_marketing5);
        coverResIds.put("binder_cover_marketing6", R.raw.binder_cover_marketing6);
        coverResIds.put("binder_cover_constructions1", R.raw.binder_cover_constructions1);
        coverResIds.put("binder_cover_constructions2", R.raw.binder_cover_constructions2);
        coverResIds.put("binder_cover_constructions3", R.raw.binder_cover_constructions3);
        coverResIds.put("binder_cover_geo1", R.raw.binder_cover_geo1);
        coverResIds.put("binder_cover_geo2", R.raw.binder_cover_geo2);
        coverResIds.put("binder_cover_geo3", R.raw.binder_cover_geo3);
    }

    /**
     * Only inflates the layout and keeps it in mRootView; listeners and thumbnails are wired in
     * onViewCreated once the view exists.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_choose_cover, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // choose from Binders
        View vChooseFromBinders = view.findViewById(R.id.layout_choose_from_binder);
        vChooseFromBinders.setOnClickListener(this);

        // choose from Photos
        View vChooseFromPhotos = view.findViewById(R.id.layout_choose_from_photos);
        vChooseFromPhotos.setOnClickListener(this);

        // covers
        final List<ImageView> imageViewList = new ArrayList<>();
        // Only direct TableRow children of the table become template rows, and within them only
        // ImageView cells with a non-empty tag; other children are skipped. A cell's tag is
        // expected to hold its cover name as a String.
        ViewGroup tlCovers = (ViewGroup) view.findViewById(R.id.tl_cover_templates);
        int trCount = tlCovers.getChildCount();
        for (int i = 0; i < trCount; i++) {
            View child = tlCovers.getChildAt(i);
            if (child instanceof TableRow) {
                TableRow tr = (TableRow) child;
                int cellCount = tr.getChildCount();
                for (int j = 0; j < cellCount; j++) {
                    View td = tr.getChildAt(j);
                    if (td instanceof ImageView) {
                        Object tag = td.getTag();
                        String name = (String) tag;
                        if (!TextUtils.isEmpty(name)) {
                            imageViewList.add((ImageView) td);
                            // Each tap reads the name back from the tapped view's tag. A name
                            // missing from coverResIds, or no target fragment, makes the tap do
                            // nothing.
                            td.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Object tag = v.getTag();
                                    String name = (String) tag;
                                    if (name != null && coverResIds.containsKey(name)) {
                                        Fragment target = ChooseCoverFragment.this.getTargetFragment();
                                        if (target != null) {
                                            Intent intent = new Intent();
                                            int resId = coverResIds.get(name);
                                            // Writes the raw resource to a file named after the
                                            // cover, so binder_cover_geo1 becomes
                                            // binder_cover_geo1.png in the cover_images directory,
                                            // and yields its path. An empty path sends no result.
                                            String path = AndroidUtils.copyDrawableTo(ApplicationDelegate.getContext(), resId, String.format("%s.png", name), "cover_images");
                                            if (!TextUtils.isEmpty(path)) {
                                                intent.setData(Uri.parse(path));
                                                // The result is handed straight to the target as if
                                                // an activity had returned it. Code 103 marks a
                                                // template cover and RESULT_OK is the status.
                                                ChooseCoverFragment.this.getTargetFragment().onActivityResult(103, Activity.RESULT_OK, intent);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
        // Called after the loop so the list holds every template cell before the background task
        // reads it.
        loadCoverImages(imageViewList);
    }

    /**
     * With no template cells, logs an error and starts no task. Otherwise builds one Picasso
     * request per known cover off the main thread, then in onPostExecute on the main thread binds
     * each cell to the request for its tag.
     */
    private void loadCoverImages(final List<ImageView> imageViewList) {
        if (imageViewList == null || imageViewList.isEmpty()) {
            logger.error("loadCoverImages(), no cover templates.");
            return;
        }

        AsyncTask<Void, Integer, Map<String, RequestCreator>> task = new AsyncTask<Void, Integer, Map<String, RequestCreator>>() {
            @Override
            protected Map<String, RequestCreator> doInBackground(Void... params) {
                return loadCoverImagesInBackground(params);
            }

            @Override
            protected void onPostExecute(Map<String, RequestCreator> creators) {
                showCoverImages(creators);
            }

            protected Map<String, RequestCreator> loadCoverImagesInBackground(Void... params) {
                logger.debug("loadCoverImages(), begin caching...");
                Map<String, RequestCreator> creators = new HashMap<>();
                Set<String> names = coverResIds.keySet();
                for (String name : names) {
                    int resId = coverResIds.get(name);
                    // Picasso's load only describes the request; the image is fetched when into()
                    // is called, and the placeholder drawable fills the cell until then.
                    RequestCreator creator = Picasso.with(ApplicationDelegate.getContext()).load(resId);
                    creator.placeholder(R.drawable.cover_image_place_holder);
                    creators.put(name, creator);
                }
                logger.debug("loadCoverImages(), cache done.");
                return creators;
            }

            protected void showCoverImages(final Map<String, RequestCreator> creators) {
                // show the cover template images in their views
                if (creators != null) {
                    logger.debug("loadCoverImages(), begin showing into views...");
                    // Cells are filled only while the fragment is not detached, because the task
                    // can finish after the user has left. The closing log line runs either way.
                    if (!isDetached()) {
                        for (ImageView v : imageViewList) {
                            String name = (String) v.getTag();
                            if (name != null) {
                                RequestCreator creator = creators.get(name);
                                creator.into(v);
                            }
                        }
                    }
                    logger.debug("loadCoverImages(), show done");
                }
            }
        };
        task.execute();
    }

    @Override
    public void onClick(View v) {
        // Shared by the two choose-from rows registered in onViewCreated and by the btn_left_text
        // id, which goes to UIDevice.popFragment. Any other id is ignored.
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            UIDevice.popFragment(getActivity());
        } else if (id == R.id.layout_choose_from_binder) {
            showBinderChooser();
        } else if (id == R.id.layout_choose_from_photos) {
            pickPhotoFromGallery();
        }
    }

    /**
     * The action bar shows the cover title, a Back button and no right button; isRootView does not
     * change it.
     */
    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Choose_Cover);
                actionbar.showDefaultBackButton(R.string.Back);
                actionbar.hideRightButton();
            }
        };
    }

    /**
     * Opens SelectBinderFragment in the stack activity with binder creation and the current binder
     * hidden and pages shown. Its result goes to this fragment's target under request code 102,
     * not to this fragment.
     */
    private void showBinderChooser() {
        Bundle args = new Bundle();
        args.putInt("page_choice_mode", 1);
        args.putBoolean("show_create_binder", false);
        args.putBoolean("show_current_binder", false);
        args.putBoolean("show_pages", true);
        UIDevice.showAdaptiveUIForResult(getActivity(),
                getTargetFragment(),
                102,
                Navigator.getActivity(Navigator.STACK_ACTIVITY),
                SelectBinderFragment.class.getName(),
                args,
                "select_binder_fragment");
    }

    /**
     * Opens the system picker for any image type only when storage read permission is already
     * present. Its result, code 101, goes to the target fragment.
     */
    private void pickPhotoFromGallery() {
        // Only a missing permission is asked for. The request is made whether or not the system would show a rationale.
        if (AndroidUtils.isPermissionMissing(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                logger.debug("pickPhotoFromGallery(), permission was denied before, asking again.");
            }
            // Requested through the fragment rather than the activity, so the answer comes back to
            // this fragment's onRequestPermissionsResult under code 107.
            ChooseCoverFragment.super.requestPermissions(
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    107);
        } else {
            Intent i = new Intent(Intent.ACTION_PICK, null);
            i.setType("image/*");
            getTargetFragment().startActivityForResult(i, 101);
        }
    }

    /**
     * On a grant for code 107, calls pickPhotoFromGallery again, which now finds the permission
     * present and opens the picker. A denial or an empty result leaves the screen as it is, and
     * other request codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case 107: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickPhotoFromGallery();
                }
                return;
            }
        }
    }
}
