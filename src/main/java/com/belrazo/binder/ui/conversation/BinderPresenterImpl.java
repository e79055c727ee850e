package com.belrazo.binder.ui.conversation;

import android.content.Context;
import android.view.View;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.sdk.InviteToChatCallback;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.squareup.otto.Subscribe;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.util.BinderUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the binder (SUBSCRIBE_BOARD, its members) for the binder screen, and creates the files
 * that the "+" panel picks (CREATE_FILE through the file import interactor). On the bus it takes
 * the invitees picked for this binder (116, BOARD_INVITE), the files picked from another binder
 * to import (121, copied into this binder), the chat's files to upload (123 from
 * "CHAT"), a to-do opened from the binder search (129), and this binder's rename (136) and
 * deletion (132).
 */
public class BinderPresenterImpl extends MvpPresenterBase<BinderView, UserBinder>
        implements BinderPresenter, BinderInteractor.OnBinderCallback {
    private static final Logger logger = LoggerFactory.getLogger(BinderPresenterImpl.class);
    private UserBinder userBinder;
    private BinderInteractor binderInteractor;
    private FileImportInteractor fileImportInteractor;

    @Override
    public void initialize(UserBinder data) {
        userBinder = data;
        binderInteractor = new BinderInteractorImpl();
        binderInteractor.init(this);
        fileImportInteractor = new FileImportInteractorImpl();
        BusProvider.getInstance().register(this);
    }

    private boolean isThisBinder(Object source) {
        return source instanceof UserBinder && userBinder != null
                && userBinder.getBinderId().equals(((UserBinder) source).getBinderId());
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        switch (event.getId()) {
            case ActionEvent.ACTION_INVITEE_MEMBER_TO_BINDER:
                binderInteractor.inviteMembers((InviteesVO) event.getSource(), 200, null, true,
                        getCallbackWithHideProgressOnly(Void.class, logger));
                break;
            case ActionEvent.ACTION_IMPORT_BINDER_PAGES: {
                List<BinderFile> files = new ArrayList<>();
                for (DecoratedFile<?> f : (List<DecoratedFile<?>>) event.getSource()) {
                    files.add((BinderFile) f.getSource());
                }
                BinderFolderVO folderVO = event.getArguments() != null
                        ? (BinderFolderVO) Parcels.unwrap(event.getArguments().getParcelable("BinderFolderVO")) : null;
                // the files' own binder, the one picked in the chooser
                BinderObject source = new BinderObject();
                source.setObjectId(event.getArguments().getString("binder_id"));
                BinderFileFolderInteractorImpl interactor = new BinderFileFolderInteractorImpl();
                interactor.init(source, null);
                showProgress();
                interactor.copyFiles(files, userBinder,
                        folderVO != null ? folderVO.toBinderFolder() : null,
                        getCallbackWithHideProgressOnly(Void.class, logger));
                break;
            }
            case ActionEvent.ACTION_ON_UPLOAD_RESOURCE:
                if (event.getArguments() != null && "CHAT".equals(event.getArguments().getString("REQUEST_FROM"))) {
                    for (String path : (List<String>) event.getTag()) {
                        showProgress();
                        fileImportInteractor.uploadResourceFile((BinderFolder) event.getSource(), path,
                                new File(path).getName(), fileCallback());
                    }
                }
                break;
            case ActionEvent.ACTION_SWITCH_TO_TODO:
                if (mView != null) {
                    mView.switchToTodo((BinderTodo) event.getSource());
                }
                break;
            case ActionEvent.ACTION_DELETE_BINDER_SUCCESS:
                if (mView != null && isThisBinder(event.getSource())) {
                    mView.onClose();
                }
                break;
            case ActionEvent.ACTION_ON_RENAME_BINDER_SUCCESS:
                if (mView != null && isThisBinder(event.getSource())) {
                    mView.setTitle((String) event.getTag());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewCreate(BinderView view) {
        super.onViewCreate(view);
        showProgress();
        binderInteractor.load(userBinder);
    }

    @Override
    public void cleanup() {
        super.cleanup();
        BusProvider.getInstance().unregister(this);
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
    }

    @Override
    public void onBinderLoadSuccess(boolean isNewBinder) {
        hideProgress();
        fileImportInteractor.init(binderInteractor.getBinder());
        if (mView != null) {
            mView.setTitle(BinderUtil.getDisplayTitle(userBinder));
            mView.showBinderSetting(true);
            mView.initView();
        }
    }

    @Override
    public void onBinderLoadFailed(int errorCode, String errorMsg) {
        hideProgress();
        showError(errorMsg);
        if (mView != null) {
            mView.onClose();
        }
    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> members) {
    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> members) {
    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> members) {
    }

    @Override
    public void onBinderUpdated() {
        onBinderUpToDate();
    }

    @Override
    public void onBinderMemberTyping(BinderMember who, long time) {
    }

    @Override
    public void onBinderThumbnailUpdated() {
    }

    @Override
    public void onBinderUpToDate() {
        if (mView != null) {
            mView.setTitle(BinderUtil.getDisplayTitle(userBinder));
        }
    }

    private Interactor.Callback<BinderFile> fileCallback() {
        return new Interactor.Callback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile file) {
                hideProgress();
                if (mView != null) {
                    mView.onBinderFileCreatedSuccess(file);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                logger.error("create file: errorCode={}, message={}", errorCode, message);
                hideProgress();
                if (mView != null) {
                    mView.onBinderFileCreatedFailed(errorCode, message);
                }
            }
        };
    }

    @Override
    public void createWhiteboardFile(BinderFolder folder, int width, int height, String title) {
        showProgress();
        fileImportInteractor.createWhiteboardFile(folder, width, height, title, fileCallback());
    }

    @Override
    public void createImageFile(ImageProcessor.BitmapInfo info, BinderFolder folder) {
        if (mView != null) {
            mView.checkLargeFileToAlert(info.path);
        }
        showProgress();
        fileImportInteractor.createImageFile(folder, info.path, null, info.outWidth, info.outHeight,
                info.thumbnailPath, info.useOriginalSize ? info.originalPath : null, fileCallback());
    }

    @Override
    public void createImageFiles(List<ImageProcessor.BitmapInfo> bitmapList, BinderFolder folder) {
        for (ImageProcessor.BitmapInfo info : bitmapList) {
            createImageFile(info, folder);
        }
    }

    @Override
    public void createVideoFile(ImageProcessor.BelrazoClipInfo clip, BinderFolder folder) {
        if (mView != null) {
            mView.checkLargeFileToAlert(clip.path);
        }
        showProgress();
        fileImportInteractor.createVideoFile(folder, clip.path, clip.name, clip.width, clip.height,
                clip.backgroupPath, clip.thumbnailPath, clip.length, fileCallback());
    }

    @Override
    public void createLocationFile(ImageProcessor.BitmapInfo info, BinderFolder folder, String title) {
        showProgress();
        fileImportInteractor.createLocationFile(folder, info.path, title, info.outWidth, info.outHeight,
                info.thumbnailPath, info.tags, fileCallback());
    }

    @Override
    public boolean handleMoreBtnClick(Context context, BinderFolder folder) {
        View.OnClickListener listener = MXUICustomizer.getMoreButtonClickListener();
        if (listener == null || binderInteractor == null) {
            return false;
        }
        MXUICustomizer.setResourceUploader(binderInteractor.getBinder(), folder);
        listener.onClick(new View(context));
        return true;
    }

    @Override
    public boolean handleInviteMembers() {
        InviteToChatCallback callback = MXUICustomizer.getInviteToChatCallback();
        if (callback == null || userBinder == null) {
            return false;
        }
        callback.onInviteToChat(userBinder.getBinderId(), null);
        return true;
    }
}
