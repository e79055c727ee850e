/*
 * Carries a previewed clip into a binder by handing its recorded metadata to a
 * FileImportInteractor, while showing and hiding progress on an attached ClipPreview. initialize
 * must come first, because it builds the interactor for the given binder; without it, save and
 * share only log. The view is held between onViewCreate and onViewDestroy, and each callback
 * checks it, so a result that arrives after the view is gone updates nothing on screen. save and
 * share send the same request; share also posts an event for the created file's first page.
 */
package com.belrazo.binder.ui.pageview.preview;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.vo.VideoClipVO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClipPreviewPresenterImpl implements ClipPreviewPresenter {
    private static final Logger logger = LoggerFactory.getLogger(ClipPreviewPresenterImpl.class);

    private BinderObject binder;
    /**
     * Set and cleared by the view's lifecycle; null means there is no screen to update.
     */
    private ClipPreview view;
    private FileImportInteractor importInteractor;

    @Override
    public void initialize(BinderObject binder) {
        this.binder = binder;
        importInteractor = new FileImportInteractorImpl();
        importInteractor.init(this.binder);
    }

    @Override
    public void cleanup() {

    }

    @Override
    public void onViewCreate(ClipPreview view) {
        this.view = view;
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public void save(VideoClipVO clip) {
        // A null clip is rejected before any progress is shown.
        if (clip == null) {
            logger.warn("<clip> cannot be null!");
            return;
        }
        logger.info("save(), clip info: {}", clip);
        if (importInteractor != null) {
            if (view != null) {
                view.showProgress();
            }

            // The fields are passed as they stand in the VideoClipVO, including the image paths
            // and frame size that generateThumbnail filled in; any that are unset go through
            // unchanged.
            importInteractor.createClipFile(null, clip.getPath(), clip.getName(), clip.getWidth(),
                    clip.getHeight(), clip.getBackgroundPath(), clip.getThumbnailPath(),
                    clip.getLength(), new Interactor.Callback() {
                        @Override
                        public void onCompleted(Object response) {
                            handleResponse((BinderFile) response);
                        }

                        public void handleResponse(BinderFile response) {
                            logger.info("createClipFile(), response = {}", response);
                            // On success the progress is cleared and the preview is closed, but
                            // only while the view is still attached.
                            if (view != null) {
                                view.hideProgress();
                                view.dismiss();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            logger.error("createClipFile(), errorCode = {}, message = {}",
                                    errorCode, errorMessage);

                            // On failure the progress is cleared but the preview stays open; the
                            // error itself is only logged.
                            if (view != null) {
                                view.hideProgress();
                            }
                        }
                    });
        }
    }

    @Override
    public void share(VideoClipVO clip) {
        if (clip == null) {
            logger.warn("<clip> cannot be null!");
            return;
        }
        logger.info("save(), clip info: {}", clip);
        if (importInteractor != null) {
            if (view != null) {
                view.showProgress();
            }

            // This is the same request as save; only the success handling differs.
            importInteractor.createClipFile(null, clip.getPath(), clip.getName(), clip.getWidth(),
                    clip.getHeight(), clip.getBackgroundPath(), clip.getThumbnailPath(),
                    clip.getLength(), new Interactor.Callback() {
                        @Override
                        public void onCompleted(Object response) {
                            handleResponse((BinderFile) response);
                        }

                        public void handleResponse(BinderFile response) {
                            logger.info("createClipFile(), response = {}", response);
                            if (view != null) {
                                view.hideProgress();
                                view.dismiss();
                                // The event carrying the new file's first page is posted only when
                                // the view is still attached and a file came back, after the
                                // preview has been dismissed.
                                if (response != null){
                                    ActionEvent event = new ActionEvent(141);
                                    event.setTag(response.getFirstPage());
                                    BusProvider.getInstance().post(event);
                                }
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            logger.error("createClipFile(), errorCode = {}, message = {}", errorCode,
                                    errorMessage);

                            if (view != null) {
                                view.hideProgress();
                            }
                        }
                    });
        }
    }
}
