package com.belrazo.binder.ui.conversation;

import android.content.Context;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.task.ImageProcessor;

import java.util.List;

/**
 * Loads the opened binder and turns the "+" panel's pictures, videos, whiteboards and locations
 * into files of the binder.
 */
public interface BinderPresenter extends MvpPresenter<BinderView, UserBinder> {
    /**
     * Makes a blank width by height whiteboard named title in the folder.
     */
    void createWhiteboardFile(BinderFolder folder, int width, int height, String title);

    void createImageFile(ImageProcessor.BitmapInfo bitmapInfo, BinderFolder folder);

    /**
     * Each picture becomes its own file with its own progress; an empty list does nothing.
     */
    void createImageFiles(List<ImageProcessor.BitmapInfo> bitmapList, BinderFolder folder);

    void createVideoFile(ImageProcessor.BelrazoClipInfo clipInfo, BinderFolder folder);

    /**
     * The picture at bitmapInfo.path becomes a location file named title.
     */
    void createLocationFile(ImageProcessor.BitmapInfo bitmapInfo, BinderFolder folder, String title);

    /** True when a host's "more" listener took the click. */
    boolean handleMoreBtnClick(Context context, BinderFolder folder);

    /** True when a host's invite callback took the invitation. */
    boolean handleInviteMembers();
}
