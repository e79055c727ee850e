/*
 * Turns web clip requests into binder files through a FileImportInteractor bound to the chosen
 * binder. initialize registers on the event bus and, only when a binder is given, builds the
 * interactor. Successful creations are broadcast as an ActionEvent that carries the new file, and
 * failures are shown as an error toast. cleanup must run to undo the bus registration made in
 * initialize.
 */
package com.belrazo.binder.ui.webclip;

import android.support.annotation.NonNull;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.util.UIDevice;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebClipPresenterImpl extends MvpPresenterBase<WebClipView, UserBinder> implements WebClipPresenter {
    private static final Logger logger = LoggerFactory.getLogger(WebClipPresenterImpl.class);

    /**
     * Stays null when initialize had no binder, and both create methods check for that.
     */
    private FileImportInteractor importInteractor;
    private BinderObject binderObject;

    @Override
    public void initialize(UserBinder binder) {
        // Registers even when binder is null, so cleanup must still unregister in that case.
        BusProvider.getInstance().register(this);
        if (binder != null) {
            binderObject = new BinderObject();
            // Only the binder's id is copied into a fresh BinderObject, which is all the
            // interactor receives from it.
            binderObject.setObjectId(binder.getBinderId());
            importInteractor = new FileImportInteractorImpl();
            importInteractor.init(binderObject);
        }
    }

    @Override
    public void cleanup() {
        // Runs the base cleanup before leaving the bus.
        super.cleanup();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onViewCreate(WebClipView view) {
        super.onViewCreate(view);
    }

    @Override
    public void createUrlFile(String url, BinderFolder inFolder, String defaultName) {
        // Without a binder the request is only logged, and the user gets no feedback.
        if (importInteractor == null) {
            logger.error("createUrlFile mInteractor is null");
        } else {
            // The fragment has already closed, so an error is shown as a toast.
            importInteractor.createUrlFile(inFolder, url, defaultName, new Interactor.Callback() {
                @Override
                public void onCompleted(Object response) {
                    // Casts the generic response to BinderFile, expecting the interactor to
                    // deliver the created file.
                    onFileCompleted((BinderFile) response);
                }

                public void onFileCompleted(BinderFile response) {
                    notifyFileReady(response);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    logger.error("createUrlFile errorCode = {}, message = {}", errorCode, errorMsg);
                    UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Error);
                }
            });
        }
    }

    @Override
    public void createImageFile(BinderFolder inFolder,
                                @NonNull String path,
                                String name,
                                long width,
                                long height,
                                String thumbFilePath,
                                String originalPath) {
        if (importInteractor == null) {
            logger.error("createImageFile mInteractor is null");
        } else {
            // Passes every argument through unchanged, with the same callback shape as
            // createUrlFile.
            importInteractor.createImageFile(inFolder, path, name, width, height, thumbFilePath, originalPath, new Interactor.Callback() {
                @Override
                public void onCompleted(Object response) {
                    onFileCompleted((BinderFile) response);
                }

                public void onFileCompleted(BinderFile response) {
                    notifyFileReady(response);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    logger.error("createImageFile errorCode = {}, message = {}", errorCode, errorMsg);
                    UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Error);
                }
            });
        }
    }

    // Posts the created file on the event bus
    private void notifyFileReady(BinderFile file) {
        // The created file rides as the event's tag, so subscribers must read it from there.
        ActionEvent evt = new ActionEvent(122);
        evt.setTag(file);
        BusProvider.getInstance().post(evt);
    }

}
