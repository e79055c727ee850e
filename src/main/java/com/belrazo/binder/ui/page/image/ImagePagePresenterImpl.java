/*
 * Connects a page's view to its page data: it shows a whiteboard or downloads the background
 * image, loads the page's vector elements, passes live element events from the interactor to the
 * view, and sends the view's create, update and delete edits to the interactor. initialize must
 * run first, because it builds and subscribes the interactor that onViewCreate and the element
 * methods use. The elements map, keyed by element id, is the shared cache: the first retrieval and
 * create or update events fill it, delete events trim it, and updateElement, deleteElement and
 * getResourcePath read it to turn view ids into entities. Every callback that touches the view
 * checks it for null first, since onViewDestroy or cleanup may clear it before a download or
 * request finishes.
 */
package com.belrazo.binder.ui.page.image;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImagePagePresenterImpl implements PageProfileInteractor.OnBinderPageCallback, ImagePagePresenter {
    private static final Logger logger = LoggerFactory.getLogger(ImagePagePresenter.class);

    private ImagePageView view;
    private PageProfileInteractor interactor;
    /**
     * After initialize this is never null: a null argument is replaced by an empty BinderPage, so
     * onViewCreate and onPageUpdated can read its type and rotation.
     */
    private BinderPage page;
    /**
     * Path from whichever background download finished last; onPageUpdated redraws from it, so it
     * stays null until a download completes.
     */
    private String backgroundPath;
    /**
     * Keyed by getId(); a later put with the same id replaces the earlier entity. Only
     * handleElements, onPageElementsCreated and onPageElementsUpdated add entries, and only
     * onPageElementsDeleted removes them.
     */
    private Map<String, BinderPageElement> elements = new HashMap<>();

    @Override
    public void initialize(BinderPage page) {
        this.page = page;
        if (this.page == null) {
            this.page = new BinderPage();
        }

        interactor = new PageProfileInteractorImpl();
        // This presenter is handed to the interactor as its OnBinderPageCallback, which is how the
        // onPage… methods below get called.
        interactor.init(page, this);
        interactor.subscribe();
    }

    @Override
    public void cleanup() {
        if (interactor != null) {
            interactor.cleanup();
            // Nulling the reference makes a second cleanup call do nothing.
            interactor = null;
        }

        view = null;
    }

    @Override
    public void onViewCreate(final ImagePageView view) {
        this.view = view;
        // Both branches hide this again: the whiteboard branch at once, the image branch when its
        // download fails or completes.
        this.view.showProgress();
        // type 0 is a whiteboard page without a background image
        if (page.getType() == Constants.BinderPageType.PAGE_TYPE_WHITEBOARD) {
            if (this.view != null) {
                this.view.showWhiteBoardBackground();
                this.view.hideProgress();
            }
        } else {
            page.downloadBackgroundPath(new EntityBase.OnDownloadListener() {
                @Override
                public void onError(String requestId, int errorCode, String errorMessage) {
                    logger.error("onError() called with: errorCode = [" + errorCode + "], errorMessage = [" + errorMessage + "]");
                    // The parameter named view shadows the field, so the field is read explicitly
                    // at callback time; a view destroyed during the download is not touched.
                    if (ImagePagePresenterImpl.this.view != null) {
                        ImagePagePresenterImpl.this.view.hideProgress();
                    }
                }

                @Override
                public void onProgressUpdate(String requestId, long bytes, long totalBytes) {

                }

                @Override
                public void onComplete(String requestId, String result) {
                    backgroundPath = result;
                    if (ImagePagePresenterImpl.this.view != null) {
                        // Rotation is reduced mod 360 before the int cast, e.g. 450 becomes 90;
                        // Java's remainder keeps the sign, so -90 stays -90.
                        ImagePagePresenterImpl.this.view.showBackground(result, (int) (page.getRotation() % 360));
                        ImagePagePresenterImpl.this.view.hideProgress();
                    }
                }
            });
        }

        // Elements are fetched for both page types, whiteboard or image.
        interactor.retrieveElements(new Interactor.Callback() {
            @Override
            public void onError(int errorCode, String message) {
                logger.error("onError called with: errorCode = {}, message = {}", errorCode, message);
            }

            @Override
            public void onCompleted(Object response) {
                // Unchecked cast: the interactor is expected to deliver a List<BinderPageElement>
                // here.
                handleElements((List<BinderPageElement>) response);
            }

            public void handleElements(List<BinderPageElement> response) {
                logger.info("onCompleted called with: response = {}", response);
                for (BinderPageElement element : response) {
                    elements.put(element.getId(), element);
                }

                // The cache is filled even with no view attached; the view is only given a
                // non-empty list.
                if (ImagePagePresenterImpl.this.view != null && response != null && !response.isEmpty()) {
                    ImagePagePresenterImpl.this.view.showElements(response);
                }
            }
        });
    }

    @Override
    public void downloadOriginalPath() {
        // page is null only before initialize has run.
        if (page != null) {
            if (view != null) {
                view.showProgress();
            }

            // Both onError and onComplete hide the progress indicator shown above.
            page.downloadOriginalImage(new EntityBase.OnDownloadListener() {
                @Override
                public void onError(String requestId, int errorCode, String errorMessage) {
                    logger.error("downloadOriginalImage() - onError called with: errorCode = {}, errorMessage = {}", errorCode, errorMessage);
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onProgressUpdate(String requestId, long bytes, long totalBytes) {

                }

                @Override
                public void onComplete(String requestId, String result) {
                    // Overwriting backgroundPath with the original image means a later
                    // onPageUpdated redraws the original instead of the first background.
                    backgroundPath = result;
                    if (view != null) {
                        view.showBackground(result, (int) (page.getRotation() % 360));
                        view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void onPageUpdated() {
        // Whiteboard pages have no image path, so only image pages are redrawn, using the current
        // rotation.
        if (view != null && page.getType() != Constants.BinderPageType.PAGE_TYPE_WHITEBOARD) {
            view.showBackground(backgroundPath, (int) (page.getRotation() % 360));
        }
    }

    /**
     * These page events need no change in this view, so their handlers are empty.
     */
    @Override
    public void onPageVectorUpdated() {
    }

    @Override
    public void onPageDeleted() {
    }

    @Override
    public void onPageCommentsCreated(List<BinderComment> comments) {
    }

    @Override
    public void onPageCommentsUpdated(List<BinderComment> comments) {
    }

    @Override
    public void onPageCommentsDeleted(List<BinderComment> comments) {
    }

    @Override
    public void onPageElementsCreated(List<BinderPageElement> elements) {
        logger.info("onPageElementsCreated called with: elements = {}", elements);
        for (BinderPageElement element : elements) {
            this.elements.put(element.getId(), element);
        }

        if (view != null) {
            // Unlike the first load, the batch reaches the view even when it is empty.
            view.addElements(elements);
        }
    }

    @Override
    public void onPageElementsUpdated(List<BinderPageElement> elements) {
        logger.info("onPageElementsUpdated called with: elements = {}", elements);
        for (BinderPageElement element : elements) {
            this.elements.put(element.getId(), element);
        }

        if (view != null) {
            view.updateElements(elements);
        }
    }

    @Override
    public void onPageElementsDeleted(List<BinderPageElement> elements) {
        logger.info("onPageElementsDeleted called with: elements = {}", elements);
        for (BinderPageElement element : elements) {
            // Ids not in the map are ignored by HashMap.remove.
            this.elements.remove(element.getId());
        }

        if (view != null) {
            view.deleteElements(elements);
        }
    }

    @Override
    public void createElement(final String id, String svgTag, int elementType, List<String> names, List<String> paths) {
        logger.debug("createElement() called with: id = [" + id + "], svgTag = [" + svgTag + "], elementType = [" + elementType + "], names = [" + names + "], paths = [" + paths + "]");
        // The local id stays in this callback and is not sent to the interactor; the new element
        // reaches the cache only through onPageElementsCreated.
        interactor.createElement(svgTag, elementType, names, paths, new Interactor.Callback() {
            @Override
            public void onError(int errorCode, String message) {
                logger.error("createElement() - onError called with: errorCode = {}, message = {}", errorCode, message);
            }

            @Override
            public void onCompleted(Object response) {
                handleCreateResponse((BinderPageElement) response);
            }

            public void handleCreateResponse(BinderPageElement response) {
                logger.info("createElement() - onCompleted called with: response = {}", response);
                if (view != null) {
                    // Links the view's local id to the id the server assigned, which is the key
                    // the elements map uses, so later update and delete calls from the view can
                    // find the entity.
                    view.idMap(id, response.getId());
                }
            }
        });
    }

    @Override
    public void updateElement(String id, String svgTag, List<String> names, List<String> paths) {
        logger.info("updateElement called with: id = {}, svgTag = {}, names = {}, paths = {}", id, svgTag, names, paths);
        // The cached entity is passed, not the id; an id missing from the map is passed on as
        // null.
        interactor.updateElement(elements.get(id), svgTag, names, paths, new Interactor.Callback() {
            @Override
            public void onError(int errorCode, String message) {
                logger.error("updateElement() - onError called with: errorCode = {}, message = {}", errorCode, message);
            }

            @Override
            public void onCompleted(Object response) {
                handleUpdateResponse((BinderPageElement) response);
            }

            public void handleUpdateResponse(BinderPageElement response) {
                logger.info("updateElement() - onCompleted called with: response = {}", response);
            }
        });
    }

    @Override
    public void deleteElement(String id) {
        logger.debug("deleteElement() called with: id = [" + id + "]");
        // Unknown ids are dropped with no request and no callback; the cache entry itself is only
        // removed when onPageElementsDeleted arrives.
        if (elements.containsKey(id)) {
            interactor.deleteElement(elements.get(id), new Interactor.Callback() {
                @Override
                public void onError(int errorCode, String message) {
                    logger.error("deleteElement() - onError called with: errorCode = {}, message = {}", errorCode, message);
                }

                @Override
                public void onCompleted(Object response) {
                    // A Void reference can only hold null, so a successful delete carries no data.
                    handleDeleteResponse((Void) response);
                }

                public void handleDeleteResponse(Void response) {
                    logger.info("deleteElement() - onCompleted called with: response = {}", response);
                }
            });
        }
    }

    @Override
    public void getResourcePath(String id, String name, final Interactor.Callback<String> callback) {
        logger.debug("fetchResourcePath() called with: id = [" + id + "], name = [" + name + "]");
        // Precondition: id must be a key in elements, because the entity is used directly.
        BinderPageElement binderPageElement = elements.get(id);
        // Both the path and any error are relayed unchanged to the caller's callback.
        binderPageElement.fetchResourcePath(name, new Interactor.Callback() {
            @Override
            public void onError(int errorCode, String message) {
                callback.onError(errorCode, message);
            }

            @Override
            public void onCompleted(Object response) {
                handleResourcePath((String) response);
            }

            public void handleResourcePath(String response) {
                callback.onCompleted(response);
            }
        });
    }
}
