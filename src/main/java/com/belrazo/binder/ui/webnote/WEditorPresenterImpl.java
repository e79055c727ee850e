/*
 * Presenter for the web editor that creates web files inside a binder. initialize builds a
 * BinderObject carrying the binder's id and hands it to a new import interactor. createWebFile
 * then forwards its arguments to that interactor and only logs a failure. initialize must run with
 * a non-null binder before createWebFile, because the interactor is set nowhere else.
 */
package com.belrazo.binder.ui.webnote;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenterBase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WEditorPresenterImpl extends MvpPresenterBase<WEditorView, UserBinder> implements WEditorPresenter {
    private static final Logger logger = LoggerFactory.getLogger(WEditorPresenterImpl.class);

    /**
     * Stays null until initialize receives a non-null binder.
     */
    private FileImportInteractor fileImportInteractor;
    private BinderObject binderObject;

    @Override
    public void initialize(UserBinder binder) {
        // With a null binder neither field is set, so createWebFile must not be called afterwards.
        if (binder != null) {
            binderObject = new BinderObject();
            binderObject.setObjectId(binder.getBinderId());
            fileImportInteractor = new FileImportInteractorImpl();
            fileImportInteractor.init(binderObject);
        }
    }

    @Override
    public void cleanup() {
        super.cleanup();
    }

    @Override
    public void onViewCreate(@NonNull WEditorView view) {
        super.onViewCreate(view);
    }

    @Override
    public void createWebFile(BinderFolder parent, @NonNull String path, String fileName, int width,
                              int height, String thumbnailPath) {
        // The result arrives through the callback. Success is ignored and an error is only logged,
        // so the view is told about neither outcome.
        fileImportInteractor.createWebFile(parent, path, fileName, width, height, thumbnailPath, new Interactor.Callback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile response) {
                // Nothing to do once the file is created.
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                logger.error("onError(), errorCode={}, message={}", errorCode, errorMessage);
            }
        });
    }
}
