/*
 * Lets the user replace or remove their profile picture by camera, gallery or delete button,
 * passing results to a ProfileAvatarPresenterImpl. A camera shot goes to a file whose path is kept
 * in mPhotoTakenPath. Camera and gallery results are sent to cropping, and the cropped bitmap
 * becomes 1x, 2x and 4x avatars for the presenter, which answers through updateAvatarView or
 * clearAvatarView. The presenter is created in onCreate, bound in onViewCreated, unbound in
 * onDestroyView and cleaned up in onDestroy.
 */
package com.belrazo.binder.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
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

public class ProfileAvatarFragment extends MXFragment implements
        View.OnClickListener,
        SimpleBarConfigurationFactory,
        ProfileAvatarView {

    public static final String PHOTO_PATH = "photo_path";
    private static Logger logger = LoggerFactory.getLogger(ProfileAvatarFragment.class);
    private MXAvatarImageView avatarView = null;


    private Button takePhotoButton = null;
    private Button pickPhotoButton = null;
    private Button deletePhotoButton = null;

    private ProfileAvatarPresenter presenter;
    @State
    String mPhotoTakenPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Create presenter implement
        presenter = new ProfileAvatarPresenterImpl();
        presenter.initialize(null);
        // Restoring here puts mPhotoTakenPath back before onActivityResult needs it to find the
        // captured file; with a null Bundle the field stays null.
        Icepick.restoreInstanceState(this, savedInstanceState);
        logger.info("onCreate(), mPhotoTakenPath={}", mPhotoTakenPath);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        logger.info("onSaveInstanceState(), mPhotoTakenPath={}", mPhotoTakenPath);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            // Unbinding here means profile updates arriving while the fragment has no view are not
            // pushed to it.
            presenter.onViewDestroy();
        }

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.cleanup();
            // cleanup unregisters the presenter's profile callback, and nulling the field makes
            // the click and crop paths skip the presenter afterwards.
            presenter = null;
        }
        if (avatarView != null) {
            avatarView.setAvatarPictureResource(0);
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Change);
                actionbar.showDefaultBackButton(R.string.Back);
                actionbar.hideRightButton();
            }
        };
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_profile_avatar, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        avatarView = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
        takePhotoButton = (Button) view.findViewById(R.id.btn_take_photo);
        takePhotoButton.setOnClickListener(this);
        pickPhotoButton = (Button) view.findViewById(R.id.btn_pick_photo);
        pickPhotoButton.setOnClickListener(this);
        deletePhotoButton = (Button) view.findViewById(R.id.btn_delete_photo);
        deletePhotoButton.setOnClickListener(this);

        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_take_photo) {
            takePhoto();
        } else if (viewId == R.id.btn_pick_photo) {
            pickPhoto();
        } else if (viewId == R.id.btn_delete_photo) {
            deletePhoto();
        } else if (viewId == R.id.btn_left_text) {
            UIDevice.popFragment(getActivity());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logger.debug("onActivityResult(), requestCode={}, resultCode={}", requestCode, resultCode);

        // Cancelled or failed results from any of the three requests are ignored, leaving the
        // avatar unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == AppDefs.REQUEST_CODE_TAKE_PHOTO) {
                //reduce and crop previous selected dest
                if (!TextUtils.isEmpty(mPhotoTakenPath)) {
                    CameraUtil.cropImage(getActivity(), this, mPhotoTakenPath);
                }
            } else if (requestCode == AppDefs.REQUEST_CODE_PICK_PHOTO) {
                // For a gallery pick, the chosen image's Uri comes from the result intent, which
                // must be non-null when the result is OK.
                CameraUtil.cropImage(getActivity(), this, data.getData());
            } else if (requestCode == Crop.REQUEST_CROP) {
                logger.debug("crop completed");
                try {
                    // The cropped image is loaded from the Uri the cropper returns. If it cannot
                    // be read, the error is logged and the avatar stays as it was.
                    Bitmap photo = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(),
                            Crop.getOutput(data));
                    handleSelectedPhoto(photo);
                } catch (IOException e) {
                    logger.error("Error when get bitmap from data.", e);
                }
            }
        }
    }

    @Override
    public void updateAvatarView(UserObject user) {
        String path = user.getPicture4x();
        if (avatarView != null) {
            // The 4x picture path is shown along with initials built from the first and last
            // names.
            avatarView.setAvatarPicture2x(path,
                    UserNameUtil.getInitials(user.getFirstName(),
                            user.getLastName()));
        }
    }

    @Override
    public void clearAvatarView(UserObject user) {
        if (avatarView != null) {
            String initials = null;
            // A null user still clears the picture, just without initials.
            if (user != null) {
                initials = UserNameUtil.getInitials(user.getFirstName(), user.getLastName());
            }
            avatarView.setAvatarPictureResource(0, initials);
        }
    }

    private void handleSelectedPhoto(Bitmap bmpSelected) {
        if (bmpSelected == null) {
            logger.error("onSelectPhoto(), REQUEST_CODE_CROP_FROM_CAMERA does not work");
        } else {
            // All three sizes are built from the bitmap before it is passed to
            // ImageRecycler.recycle, and it is recycled even when no presenter is left to receive
            // them.
            String avatar1x = BitmapHelper.create1xAvatar(bmpSelected);
            String avatar2x = BitmapHelper.create2xAvatar(bmpSelected);
            String avatar4x = BitmapHelper.create4xAvatar(bmpSelected);
            if (presenter != null) {
                presenter.updateUserAvatar(avatar1x, avatar2x, avatar4x);
            }
            ImageRecycler.recycle(bmpSelected);
        }
    }

    private void deletePhoto() {
        logger.debug("clickOnDeletePhoto()");
        if (presenter != null) {
            // resetPhoto throws if the presenter has no bound view or interactor.
            presenter.resetPhoto();
        }
    }

    private void pickPhoto() {
        logger.debug("clickOnPickPhoto");
        GalleryUtil.pickPhoto(this, AppDefs.REQUEST_CODE_PICK_PHOTO);
    }

    private void takePhoto() {
        logger.debug("clickOnTakePhoto()");
        File photoFile = PageSourceHelper.createPhotoFile();
        if (photoFile != null) {
            // The path is stored before the camera starts, so onActivityResult can find the file
            // and onSaveInstanceState can keep it if the fragment is recreated meanwhile.
            mPhotoTakenPath = photoFile.getAbsolutePath();
            logger.info("clickOnTakePhoto(), mPhotoTakenPath={}", mPhotoTakenPath);
            CameraUtil.takePhoto(this, AppDefs.REQUEST_CODE_TAKE_PHOTO, Uri.fromFile(photoFile));
        } else {
            // If no file could be created, the camera is not started and mPhotoTakenPath keeps its
            // previous value.
            logger.error("Failed to call createPhotoFile()");
        }
    }
}
