/*
 * Lets the user set a profile picture by taking a photo or choosing one from the gallery, cropping
 * it, and passing three scaled versions to AddAvatarPresenterImpl. A button click starts the
 * camera or gallery activity. onActivityResult turns that result into a crop request, and when the
 * crop returns it decodes the bitmap and sends the avatar files to the presenter, which calls back
 * updateAvatarView. The camera output path lives in mPhotoTakenPath and is kept across recreation
 * through Icepick. The action bar's right button reads Skip, and reads Done when it is configured
 * after an avatar has been set.
 */
package com.belrazo.binder.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.billing.YourPlanActivity;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.util.BitmapHelper;
import com.belrazo.binder.ui.util.CameraUtil;
import com.belrazo.binder.ui.util.GalleryUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.PageSourceHelper;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.soundcloud.android.crop.Crop;

import icepick.Icepick;
import icepick.State;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddAvatarFragment extends MvpFragment<AddAvatarPresenter> implements
        View.OnClickListener, SimpleBarConfigurationFactory, AddAvatarView {
    protected static Logger logger = LoggerFactory.getLogger(AddAvatarFragment.class);
    private static String className = AddAvatarFragment.class.getSimpleName();

    private MXAvatarImageView avatarView;
    /**
     * Set only by updateAvatarView, and read by getBarConfiguration to pick the right button
     * label.
     */
    private boolean avatarUpdated = false;

    /**
     * Absolute path of the file the camera was asked to write. The take-photo result is located by
     * this path, not by the result Intent.
     */
    @State
    String mPhotoTakenPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores mPhotoTakenPath before anything reads it. A null Bundle changes nothing.
        Icepick.restoreInstanceState(this, savedInstanceState);
        // initialize gets null because the presenter's data type is Void. It must run before
        // updateUserAvatar, which throws without the interactor that initialize fetches.
        mPresenter = new AddAvatarPresenterImpl();
        mPresenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_avatar, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        avatarView = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
        // Placeholder picture until the presenter reports an updated user.
        avatarView.setAvatarPictureResource(R.drawable.meet_attendees_avatar);

        view.findViewById(R.id.take_photo_btn).setOnClickListener(this);
        view.findViewById(R.id.choose_picture_btn).setOnClickListener(this);

        // Attaches this fragment as the presenter's view, so updateUserAvatar can call back
        // updateAvatarView.
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        logger.info("onSaveInstanceState(), mPhotoTakenPath={}", mPhotoTakenPath);
        // Writes mPhotoTakenPath into outState, so a recreated fragment can still crop the camera
        // photo.
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.take_photo_btn) {
            takePhoto();
        } else if (id == R.id.btn_right_text) {
            Intent intent = new Intent(getActivity(), YourPlanActivity.class);
            startActivity(intent);
            skip();
        } else if (id == R.id.choose_picture_btn) {
            pickPhoto();
        }
    }

    public void skip() {
        // Only hands the hosting activity to UIDevice.destroyAdaptiveUI. Nothing is saved or sent
        // to the presenter here.
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.add_avatar);
                actionbar.hideLeftButton();

                // avatarUpdated is read each time configure runs. The label therefore switches to
                // Done only when the bar is configured again after updateAvatarView.
                if (avatarUpdated) {
                    actionbar.showRightButtonAsNormal(R.string.Done);
                } else {
                    actionbar.showRightButtonAsNormal(R.string.Skip);
                }
            }
        };
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logger.debug("onActivityResult(), requestCode={}, resultCode={}", requestCode, resultCode);

        // Cancelled or failed results are ignored, leaving mPhotoTakenPath and the avatar
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == AppDefs.REQUEST_CODE_TAKE_PHOTO) {
                // The camera writes to the file chosen in takePhoto, so that path is cropped
                // rather than anything in data. An empty path skips cropping.
                if (!TextUtils.isEmpty(mPhotoTakenPath)) {
                    CameraUtil.cropImage(getActivity(), this, mPhotoTakenPath);
                }
            } else if (requestCode == AppDefs.REQUEST_CODE_PICK_PHOTO) {
                // Gallery results carry the picked image's Uri in data.
                CameraUtil.cropImage(getActivity(), this, data.getData());
            } else if (requestCode == Crop.REQUEST_CROP) {
                logger.debug("crop completed");
                try {
                    // Decodes the cropped image from the output Uri held in the crop result. A
                    // read failure is only logged, and the avatar stays as it was.
                    Bitmap photo = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), Crop.getOutput(data));
                    updateAvatarFromBitmap(photo);
                } catch (IOException e) {
                    logger.error("Error when get bitmap from data.", e);
                }

            }
        }
    }

    /**
     * Also re-run from onRequestPermissionsResult once camera permission is granted. If
     * createPhotoFile returns null, the camera is not started and mPhotoTakenPath keeps its old
     * value.
     */
    private void takePhoto() {
        logger.debug("clickOnTakePhoto()");
        File f = PageSourceHelper.createPhotoFile();
        if (f != null) {
            // Stored before the camera launches, so onActivityResult can find the photo, even in a
            // recreated fragment.
            mPhotoTakenPath = f.getAbsolutePath();
            logger.info("clickOnTakePhoto(), mPhotoTakenPath={}", mPhotoTakenPath);
            CameraUtil.takePhoto(this, AppDefs.REQUEST_CODE_TAKE_PHOTO, Uri.fromFile(f));
        } else {
            logger.error("Failed to call createPhotoFile()");
        }

    }

    private void pickPhoto() {
        logger.debug("clickOnPickPhoto");
        GalleryUtil.pickPhoto(this, AppDefs.REQUEST_CODE_PICK_PHOTO);

    }

    /**
     * Builds 1x, 2x and 4x avatars from one bitmap and passes their paths to the presenter. It
     * then recycles the bitmap, so callers must not use it after this call.
     */
    private void updateAvatarFromBitmap(Bitmap bmpSelected) {
        if (bmpSelected == null) {
            logger.error("onSelectPhoto(), REQUEST_CODE_CROP_FROM_CAMERA does not work");
        } else {
            String avatar1x = BitmapHelper.create1xAvatar(bmpSelected);
            String avatar2x = BitmapHelper.create2xAvatar(bmpSelected);
            String avatar4x = BitmapHelper.create4xAvatar(bmpSelected);
            if (mPresenter != null) {
                mPresenter.updateUserAvatar(avatar1x, avatar2x, avatar4x);
            }
            // Recycled only after all three sizes are made, since each create call reads the
            // bitmap.
            ImageRecycler.recycle(bmpSelected);
        }
    }

    /**
     * Shows the user's 4x picture with initials from first and last name as the fallback, and
     * marks the avatar as updated. A null user changes nothing.
     */
    @Override
    public void updateAvatarView(UserObject user) {
        if (user != null) {
            String path = user.getPicture4x();
            if (avatarView != null) {
                avatarView.setAvatarPicture2x(path,
                        UserNameUtil.getInitials(user.getFirstName(), user.getLastName()));
            }
            avatarUpdated = true;
        }
    }

    /**
     * Only the take-photo permission request is handled. A grant in the first result retries
     * takePhoto. A denial, or an empty result from a cancelled request, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case AppDefs.REQUEST_CODE_TAKE_PHOTO_PERMISSION:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                }
                break;
        }
    }
}
