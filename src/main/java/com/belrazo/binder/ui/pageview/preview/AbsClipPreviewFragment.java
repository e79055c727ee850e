/*
 * Shows a just-recorded video clip before it is kept: the arguments give the file path, name,
 * duration and an optional target entity, the view draws a thumbnail and a duration-and-size line,
 * and actions are handed to a ClipPreviewPresenter. onCreate builds mClipInfo and, only when an
 * EntityVO is supplied, the presenter. onViewCreated binds the widgets, generates the thumbnail
 * synchronously and then attaches itself to the presenter, which is detached again in
 * onDestroyView. Backing out or using the left bar button deletes the clip file from disk, so
 * leaving by either route discards the recording.
 */
package com.belrazo.binder.ui.pageview.preview;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Scheme;
import com.belrazo.binder.ui.util.DurationUtils;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.VideoClipVO;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbsClipPreviewFragment extends MXFragment
        implements View.OnClickListener, MXActivity.IBackPressedListener,
        SimpleBarConfigurationFactory, ClipPreview {
    private static final Logger logger = LoggerFactory.getLogger(AbsClipPreviewFragment.class);

    /**
     * Built in onCreate and later updated in place by generateThumbnail with the measured length,
     * image paths and frame size.
     */
    protected VideoClipVO mClipInfo;
    /**
     * Null whenever no EntityVO argument was supplied, so every use in this class is guarded.
     */
    protected ClipPreviewPresenter mPresenter;
    private ImageView thumbnailView;
    private TextView infoView;
    private Button button2;
    private Button button3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initArguments();
    }

    @Override
    public boolean onBack() {
        // Back navigation discards the recording by deleting its file, then returns false.
        deleteClip();
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_clip_preview, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        thumbnailView = (ImageView) view.findViewById(R.id.iv_thumbnail);
        infoView = (TextView) view.findViewById(R.id.tv_info);
        view.findViewById(R.id.image_play).setOnClickListener(this);
        button2 = (Button) view.findViewById(R.id.clip_preview_button2);
        button2.setOnClickListener(this);
        button3 = (Button) view.findViewById(R.id.clip_preview_button3);
        button3.setOnClickListener(this);
        // Must run after the widgets are looked up, because updateInfo writes into thumbnailView
        // and infoView.
        refreshPreview();
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    public void onDestroyView() {
        if (mPresenter != null) {
            mPresenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    /**
     * button2 is only assigned in onViewCreated, so a call made before the view exists is silently
     * ignored.
     */
    protected void setButton2Text(int resId) {
        if (button2 != null) {
            button2.setText(resId);
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        // Defers to the overridable setActionBar, so subclasses can change the bar without
        // replacing this factory.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                AbsClipPreviewFragment.this.setActionBar(actionbar);
            }
        };
    }

    protected void setActionBar(ActionBarView actionbar) {
        actionbar.hideLeftButton();
        actionbar.setTitle(R.string.Preview);
        actionbar.showLeftButtonAsNormal(R.string.Cancel);
        actionbar.showRightButtonAsNormal(R.string.Save);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.image_play) {
            // An empty path means no clip came in the arguments, so there is nothing to play;
            // otherwise the path is wrapped with Scheme.FILE before it is handed to the player.
            if (!TextUtils.isEmpty(mClipInfo.getPath())) {
                UIDevice.playVideo(ApplicationDelegate.getContext(),
                                Scheme.FILE.wrap(mClipInfo.getPath()));
            }
        } else if (id == R.id.btn_left_text) {
            // The left bar button deletes the clip before closing, the same discard that back
            // navigation performs.
            deleteClip();
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    private void deleteClip() {
        // Skips when there is no path. forceDelete throws if the file is already gone, and that
        // IOException is only printed, so deleting twice does not stop the fragment.
        if (mClipInfo != null && !TextUtils.isEmpty(mClipInfo.getPath())) {
            logger.info("deleting clip: {}", mClipInfo.getPath());
            try {
                FileUtils.forceDelete(new File(mClipInfo.getPath()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the clip's duration and frame size and writes two JPEG previews next to it, storing
     * all results in recordInfo. Any failure is logged and leaves the remaining fields unset, and
     * the retriever is released in every case.
     */
    private void generateThumbnail(VideoClipVO recordInfo) {
        String path = recordInfo.getPath();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File clipFile = new File(path);
        if (!clipFile.exists()) {
            return;
        }

        File folder = clipFile.getParentFile();
        MediaMetadataRetriever m = new MediaMetadataRetriever();
        try {
            m.setDataSource(path);
            String time = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            try {
                // A missing or non-numeric duration keeps the length that came from the arguments.
                recordInfo.setLength(Long.parseLong(time));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // start 3 seconds past the clip length and step back one second until a frame is found
            float second = 3f + (float) recordInfo.getLength() / 1000;
            Bitmap thumbnail =
                    m.getFrameAtTime((int) (second * 1000 * 1000) /* s to us */);

            // Example: a 10000 ms clip first asks for 13 s (13,000,000 µs), then 12 s, 11 s and so
            // on. The loop stops at the first frame found, or once the time reaches zero or below,
            // which is about length/1000 + 3 further tries.
            while (thumbnail == null) {
                second -= 1.f;
                thumbnail =
                        m.getFrameAtTime((int) (second * 1000 * 1000) /* s to us */);
                if (second <= 0 || thumbnail != null) {
                    break;
                }
            }

            // If no frame was found at any of the tried times, fall back to the retriever's own
            // choice of frame.
            if (thumbnail == null) {
                thumbnail = m.getFrameAtTime();
            }

            if (thumbnail != null) {
                // One timestamp prefixes both file names, so the background and the thumbnail of a
                // clip sit side by side in the clip's folder.
                long timestamp = System.currentTimeMillis();
                File background = new File(folder, String.valueOf(timestamp) + "background.jpg");
                recordInfo.setBackgroundPath(
                        ImageUtil.createScaledBitmap(thumbnail, background, 1024, 1024, 85));

                File file = new File(clipFile.getParentFile(),
                        String.valueOf(timestamp) + "thumbnail.jpg");
                recordInfo.setThumbnailPath(
                        ImageUtil.createThumbnail(thumbnail, file, 380, 336, 90));

                String width = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                try {
                    // Integer.valueOf rejects a null or non-numeric value with
                    // NumberFormatException, and 1024 is stored instead; the height below is
                    // handled the same way.
                    recordInfo.setWidth(Integer.valueOf(width));
                } catch (NumberFormatException e) {
                    recordInfo.setWidth(1024);
                }
                String height = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                try {
                    recordInfo.setHeight(Integer.valueOf(height));
                } catch (NumberFormatException e) {
                    recordInfo.setHeight(1024);
                }
            }
        } catch (Exception e) {
            logger.error("createRecord()", e);
        } finally {
            try {
                m.release();
            } catch (IOException e) {
                logger.error("createRecord()", e);
            }
        }
    }

    private void initArguments() {
        mClipInfo = new VideoClipVO();
        BinderObject binder = null;
        // Missing keys default to a length of 0 and an empty name and path, so a bundle without a
        // path yields a preview with nothing to play, measure or delete.
        Bundle bundle = super.getArguments();
        if (bundle != null) {
            mClipInfo.setLength(bundle.getLong("duration", 0));
            mClipInfo.setName(bundle.getString("recordName", ""));
            mClipInfo.setPath(bundle.getString("path", ""));

            // The entity arrives as a Parceler-wrapped parcelable. Only its object id is carried
            // into a fresh BinderObject for the presenter.
            Object o = Parcels.unwrap(bundle.getParcelable("entity"));
            if (o instanceof EntityVO) {
                binder = new BinderObject();
                binder.setObjectId(((EntityVO) o).getObjectId());
            }
        }

        if (binder != null) {
            mPresenter = new ClipPreviewPresenterImpl();
            mPresenter.initialize(binder);
        }
    }

    private void refreshPreview() {
        generateThumbnail(mClipInfo);
        updateInfo();
    }

    private void updateInfo() {
        // Stops when the fragment is detached, so the widgets are not written after it has left
        // its activity.
        if (null == mClipInfo || super.isDetached()) {
            return;
        }

        thumbnailView.setBackgroundDrawable(
                Drawable.createFromPath(mClipInfo.getThumbnailPath()));

        String size = null;
        // The size stays at the literal 0 when the path is empty or the file is missing. Otherwise
        // byteCountToDisplaySize rounds down, so 1,500,000 bytes shows as 1 MB.
        if (!TextUtils.isEmpty(mClipInfo.getPath())) {
            File file = new File(mClipInfo.getPath());
            if (file.exists()) {
                size = FileUtils.byteCountToDisplaySize(FileUtils.sizeOf(file));
            }
        }

        if (TextUtils.isEmpty(size)) {
            size = "0";
        }

        // The line shows the duration, then the size, joined by a comma and a space.
        infoView.setText(String.format("%s, %s",
                DurationUtils.format(ApplicationDelegate.getContext(), mClipInfo.getLength()),
                size));
    }
}
