/*
 * Presents one binder object in a paged view. It turns view requests (share, rotate, rename,
 * delete, copy, to-do creation, web-note editing, download links) into calls on interactors, and
 * most of those interactors are created for the single request. Results go back to the attached
 * PagerView only while one is set, because answers can arrive after the view is gone. The expected
 * order of calls is initialize, then onViewCreate, then requests, then onViewDestroy and cleanup.
 * Pages or a resource whose public link was fetched are kept until an event bus message emails
 * that link and clears them.
 */
package com.belrazo.binder.ui.pageview;

import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.model.interactor.PageViewInteractor;
import com.belrazo.binder.model.interactor.PageViewInteractorImpl;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.ShareResourceCallback;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.squareup.otto.Subscribe;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves as the view's presenter, as the source of page elements for element drawing, and as the
 * listener for binder file and page changes. Most requests build their own interactor, but
 * binderInteractor and pageViewInteractor live from initialize until cleanup.
 */
public class PagerPresenterImpl implements BinderFileFolderInteractor.OnBinderFilePageCallback, PageElementsDataProvider, PagerPresenter {
    private static final Logger logger = LoggerFactory.getLogger(PagerPresenterImpl.class);
    private PagerView pagerView;
    private PageViewInteractor pageViewInteractor;
    private BinderInteractor binderInteractor;
    private String objectId;
    private BinderObject binderObject;

    /**
     * Written by the retrieveElements callback and read by getPageElements right after the
     * request. The atomic holder keeps that write visible whichever thread makes it. It is set to
     * null by cleanup.
     */
    private AtomicReference<List<BinderPageElement>> elements = new AtomicReference<>();

    /**
     * Set by a successful shareFile (resource) or sharePage (pages). The emailing event reads it
     * and then clears it whether sending succeeds or fails, so each fetched link is emailed at
     * most once.
     */
    private BinderResource sharedResource = null;
    private List<BinderPage> sharedPages = null;

    /**
     * Has to run before onViewCreate, which calls init and load on the binderInteractor created
     * here. Registering on the bus is what routes ActionEvents into onSubscribeEvent.
     */
    @Override
    public void initialize(BinderObject binderObject) {
        this.binderObject = binderObject;

        pageViewInteractor = new PageViewInteractorImpl();
        pageViewInteractor.init(binderObject, this);

        binderInteractor = new BinderInteractorImpl();
        objectId = binderObject.getObjectId();

        BusProvider.getInstance().register(this);
    }

    /**
     * Releases both long-lived interactors and drops any pending share state. Once this has run,
     * requests that reach binderInteractor or pageViewInteractor find them null.
     * requestDownloadUrl for a resource checks for that and does nothing; most other requests do
     * not check.
     */
    @Override
    public void cleanup() {
        if (pageViewInteractor != null) {
            pageViewInteractor.cleanup();
            pageViewInteractor = null;
        }

        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }

        sharedResource = null;
        sharedPages = null;
        elements.set(null);

        BusProvider.getInstance().unregister(this);
    }

    /**
     * Keeps the view so callbacks can reach it, then loads the binder by the object id saved in
     * initialize. This call needs initialize to have run first, or binderInteractor is still null.
     */
    @Override
    public void onViewCreate(PagerView view) {
        this.pagerView = view;

        binderInteractor.init(null);
        binderInteractor.load(objectId);
    }

    /**
     * Only detaches the view. Interactors and pending share state stay alive until cleanup, and
     * every callback checks pagerView for null before using it.
     */
    @Override
    public void onViewDestroy() {
        this.pagerView = null;
    }

    /**
     * Asks for a public link to this single page through a one-off file/folder interactor.
     * Progress is shown before the request and hidden in both outcomes.
     */
    @Override
    public void sharePage(final BinderPage page) {
        if (pagerView != null) {
            pagerView.showProgress();
        }

        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderObject, null);
        interactor.requestPublicViewUrl(null, Arrays.asList(page),
                new OnRequestPublicViewUrlCallback() {
                    @Override
                    public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                        if (pagerView != null) {
                            pagerView.hideProgress();
                            pagerView.onPagePublicViewUrlRequestSuccess(page, viewUrl, pictureUrl, downloadUrl);
                        }

                        // Remembered only on success, so the later emailing event for page targets
                        // finds pages only if a link was actually created. This assignment happens
                        // even when the view has already detached.
                        sharedPages = Arrays.asList(page);
                    }

                    @Override
                    public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                        if (pagerView != null) {
                            pagerView.hideProgress();
                            pagerView.onPagePublicViewUrlRequestFailed(errorCode, message);
                        }
                    }
                });
    }

    /**
     * Needs the file's original resource. With a null file or no such resource it returns early,
     * before any progress is shown, so no hideProgress call is owed.
     */
    @Override
    public void shareFile(BinderFile file) {
        if (file == null) {
            logger.warn("< file> cannot be null!");
            return;
        }

        BinderResource res = file.getOriginalResource();
        if (res == null) {
            logger.warn("No original resource found!");
            return;
        }

        if (pagerView != null) {
            pagerView.showProgress();
        }

        // A separate interactor from the binderInteractor field, loaded with the same object id.
        // Both callbacks call cleanup on it, so it is released once the link request has been
        // answered either way.
        final BinderInteractor interactor = new BinderInteractorImpl();
        interactor.init(null);
        interactor.load(binderObject.getObjectId());
        interactor.fetchPublicViewUrl(res, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                interactor.cleanup();
                if (pagerView != null) {
                    pagerView.hideProgress();
                    pagerView.onResourcePublicViewUrlRequestSuccess(file, viewUrl, pictureUrl, downloadUrl);
                }
                sharedResource = res;
            }

            @Override
            public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                interactor.cleanup();
                if (pagerView != null) {
                    pagerView.hideProgress();
                    pagerView.onResourcePublicViewUrlRequestFailed(errorCode, message);
                }
            }
        });
    }

    /**
     * A page with elements needs the user to confirm through the view before it is rotated. A page
     * with no elements goes straight to rotatePageConfirmed. Pages that fail
     * BinderPageUtil.canRotate are only logged.
     */
    @Override
    public void rotatePage(BinderPage page) {
        if (page == null) {
            logger.warn("<page> cannot be null!");
            return;
        }

        if (!BinderPageUtil.canRotate(page)) {
            logger.warn("The page cannot be rotated!");
            return;
        }

        if (page.getElementCount() > 0) {
            if (pagerView != null) {
                pagerView.showRotatePageConfirm(page);
            }
        } else {
            rotatePageConfirmed(page);
        }
    }

    /**
     * Each confirmed call asks for one further 90-degree turn. The result is only logged and the
     * view is not told.
     */
    @Override
    public void rotatePageConfirmed(BinderPage page) {
        if (page == null) {
            logger.warn("<page> cannot be null!");
            return;
        }

        PageProfileInteractor interactor = new PageProfileInteractorImpl();
        interactor.init(page, null);
        interactor.rotate(90, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                logger.info("rotate() success!");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                logger.error("rotate(), errorCode={}, message={}",
                        errorCode, errorMessage);
            }
        });
    }

    /**
     * On success the view refreshes its title so the new name shows. On failure the error is only
     * logged.
     */
    @Override
    public void renamePage(BinderPage page, String name) {
        if (page == null) {
            logger.warn("<page> cannot be null!");
            return;
        }

        PageProfileInteractor interactor = new PageProfileInteractorImpl();
        interactor.init(page, null);
        interactor.rename(name, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                logger.info("rename(), success!");

                if (pagerView != null) {
                    pagerView.refreshTitle();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                logger.error("rename(), errorCode={}, message={}",
                        errorCode, errorMessage);
            }
        });
    }

    @Override
    public void renameFile(BinderFile file, String name) {
        if (file == null) {
            logger.warn("< file> cannot be null!");
            return;
        }

        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderObject, null);
        interactor.renameFile(file, name, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                logger.info("renameFile(), success!");

                if (pagerView != null) {
                    pagerView.refreshTitle();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                logger.error("renameFile(), errorCode={}, message={}",
                        errorCode, errorMessage);
            }
        });
    }

    /**
     * Removes the one file through a list of size one. Both outcomes are only logged, and the view
     * gets no callback.
     */
    @Override
    public void deleteFile(BinderFile file) {
        if (file == null) {
            logger.warn("< file> cannot be null!");
            return;
        }

        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderObject, null);
        interactor.deleteFiles(Arrays.asList(file), new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                logger.error("deleteFile(), success!");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                logger.error("deleteFile(), errorCode={}, message={}",
                        errorCode, errorMessage);
            }
        });
    }

    /**
     * Works in two steps: create the to-do through pageViewInteractor, then, if a to-do came back,
     * attach the file to it as a reference. The view hears of success as soon as the to-do exists,
     * and the outcome of attaching the reference is not reported.
     */
    @Override
    public void createTodo(String todoName, final BinderFile file) {
        pageViewInteractor.createTodo(todoName, new Interactor.Callback<BinderTodo>() {
            @Override
            public void onCompleted(BinderTodo createdTodo) {
                if (createdTodo != null) {
                    TodoProfileInteractor interactor = new TodoProfileInteractorImpl();
                    interactor.init(createdTodo, null);

                    List<EntityBase> entities = new ArrayList<EntityBase>();
                    entities.add(file);
                    interactor.createReferences(entities, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                        }
                    });
                }
                if (pagerView != null) {
                    pagerView.onBinderTodoRequestSuccess();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                logger.error("createTodo(), errorCode={}, message={}",
                        errorCode, errorMessage);
                if (pagerView != null) {
                    pagerView.onBinderTodoRequestFailed(errorCode, errorMessage);
                }

            }
        });
    }

    /**
     * Follows the same two steps as the file overload but references the page instead. Neither
     * outcome is passed to the view; errors from creating the to-do are only logged.
     */
    @Override
    public void createTodo(String todoName, final BinderPage page) {
        pageViewInteractor.createTodo(todoName, new Interactor.Callback<BinderTodo>() {
            @Override
            public void onCompleted(BinderTodo createdTodo) {
                if (createdTodo != null) {
                    TodoProfileInteractor interactor = new TodoProfileInteractorImpl();
                    interactor.init(createdTodo, null);

                    List<EntityBase> entities = new ArrayList<EntityBase>();
                    entities.add(page);
                    interactor.createReferences(entities, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                        }
                    });
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                logger.error("createTodo(), errorCode={}, message={}",
                        errorCode, errorMessage);

            }
        });
    }

    /**
     * Passes the flag to pageViewInteractor; both outcomes are only logged at info level.
     */
    @Override
    public void setLocalMode(boolean isLocal) {
        pageViewInteractor.setLocalMode(isLocal, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                logger.info("setLocalMode(), completed!");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                logger.info("setLocalMode(), errorCode={}, message={}", errorCode, errorMessage);
            }
        });
    }

    /**
     * Stops quietly for a null page, a page with no original document name, or a name ending in
     * .eml or .html. Otherwise it downloads the page's vector content and opens it in the view's
     * web editor.
     */
    @Override
    public void editWebNote(final BinderPage page) {
        if (page == null) {
            return;
        }

        String docName = page.getOriginalDocumentName();
        if (docName == null || docName.endsWith(".eml") || docName.endsWith(".html")) {
            return;
        }

        if (pagerView != null) {
            pagerView.showProgress();
        }

        // The download result is a local file path that readWebContent reads. The file is read
        // only when a view is still attached to receive the editor content.
        page.downloadVectorPath(new EntityBase.OnDownloadListener() {
            @Override
            public void onComplete(String requestId, String result) {
                logger.info("downloadVectorPath(), result={}", result);

                if (pagerView != null) {
                    pagerView.hideProgress();

                    String content = readWebContent(result);
                    pagerView.openWebEditor(page, content);
                }
            }

            @Override
            public void onError(String requestId, int errorCode, String message) {
                logger.error("downloadVectorPath(), errorCode={}, errorMessage={}", errorCode, message);

                if (pagerView != null) {
                    pagerView.hideProgress();
                }
            }

            @Override
            public void onProgressUpdate(String requestId, long downloaded, long total) {
            }
        });
    }

    /**
     * True asks for the page editor and false removes it, each through a fresh page interactor.
     * Outcomes are only logged.
     */
    @Override
    public void lockWebEditor(BinderPage page, boolean lock) {
        if (page == null) {
            logger.warn("lockWebEditor(), <page> cannot be null!");
            return;
        }

        PageProfileInteractor interactor = new PageProfileInteractorImpl();
        interactor.init(page, null);
        if (lock) {
            interactor.requestPageEditor(new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    logger.info("requestPageEditor(), completed!");
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    logger.error("requestPageEditor(), errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        } else {
            interactor.removePageEditor(new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    logger.info("removePageEditor(), completed!");
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    logger.error("removePageEditor(), errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * An empty vector path (StringUtils.isEmpty covers null and "") is rejected before any
     * interactor is created.
     */
    @Override
    public void updateWebNote(BinderPage page, String vectorPath) {
        if (page == null || StringUtils.isEmpty(vectorPath)) {
            logger.warn("updateWebNote(), <page> or <path> cannot be null!");
            return;
        }

        PageProfileInteractor interactor = new PageProfileInteractorImpl();
        interactor.init(page, null);
        interactor.updateVector(vectorPath, true, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                logger.info("updateVector(), completed!");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                logger.error("updateVector(), errorCode={}, message={}", errorCode, errorMessage);
            }
        });
    }

    /**
     * This and the following file and page change callbacks up to onBinderPageOrderUpdated have
     * empty bodies, so such notifications cause no action here.
     */
    @Override
    public void onBinderFilesCreated(List<BinderFile> files) {

    }

    @Override
    public void onBinderFilesUpdated(List<BinderFile> files) {

    }

    @Override
    public void onBinderFilesDeleted(List<BinderFile> files) {

    }

    @Override
    public void onBinderFileOrderUpdated(BinderFolder binderFolder) {

    }

    @Override
    public void onBinderPagesCreated(List<BinderPage> pages) {

    }

    @Override
    public void onBinderPagesUpdated(List<BinderPage> pages) {

    }

    @Override
    public void onBinderPagesDeleted(List<BinderPage> pages) {

    }

    @Override
    public void onBinderPageOrderUpdated() {

    }

    /**
     * Bus handler reached because initialize registered this object. It sends each known event id
     * to its own handler, and any other id falls through the switch and is ignored.
     */
    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        switch (event.getId()) {
            case 141:
                handleSharePageEvent(event);
                break;

            case 112:{
                // Reads the link target type from the event arguments and the recipients from the
                // event source. Recipients that are null give an empty invitee list, not a
                // failure.
                int targetType = event.getArguments().getInt("email_public_link_type");
                List<ContactInfo<?>> recipients = (List<ContactInfo<?>>) event.getSource();
                event.getArguments().getString("email_public_link_url");

                // Only the e-mail address of each contact is passed on. For example, two contacts
                // give two addresses in the same order.
                List<String> invitees = new ArrayList<>();
                if (recipients != null) {
                    for (ContactInfo contact : recipients) {
                        invitees.add(contact.getEmail());
                    }
                }

                // 1: share target is pages, 2: share target is a resource
                if(targetType == 1) {
                    // Nothing is sent unless a sharePage success has stored pages. Clearing the
                    // field in both callbacks means the next emailing event needs a fresh share
                    // first.
                    if (sharedPages != null) {
                        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
                        interactor.init(binderObject, null);
                        interactor.emailPublicViewUrl(null, null, sharedPages, invitees, null, new Interactor.Callback<Void>() {
                            @Override
                            public void onCompleted(Void response) {
                                logger.debug("emailPublicViewUrl onCompleted");
                                sharedPages = null;
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                logger.error("emailPublicViewUrl errorCode = {}, message = {}", errorCode, errorMessage);
                                sharedPages = null;
                            }
                        });
                    }
                } else if (targetType == 2) {
                    // Same rule for resources: it needs a prior shareFile success, and the
                    // resource is cleared whether or not the e-mail succeeds.
                    if (sharedResource != null) {
                        BinderInteractor interactor = new BinderInteractorImpl();
                        interactor.init(null);
                        interactor.emailPublicViewUrl(sharedResource, invitees, null, new Interactor.Callback<Void>() {
                            @Override
                            public void onCompleted(Void response) {
                                logger.debug("emailPublicViewUrl onCompleted");
                                sharedResource = null;
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                logger.error("emailPublicViewUrl errorCode = {}, message = {}", errorCode, errorMessage);
                                sharedResource = null;
                            }
                        });
                    }
                }
                break;
            }

            case 124:
                handleCopyFileEvent(event);
                break;

            case 118:
                handleCopyPageEvent(event);
                break;
        }
    }

    /**
     * Acts only when the arguments exist, action_module is 0 and the entity unwraps to a
     * BinderPageVO. The page sent for copying is rebuilt from just the item id and object id. The
     * destination is the binder in the event source, plus the folder when a BinderFolderVO is
     * present.
     */
    private void handleCopyPageEvent(ActionEvent event) {
        Bundle args = event.getArguments();
        if (args != null) {
            int action_module = args.getInt("action_module");
            if (action_module == 0) {
                Object tempObject = Parcels.unwrap(args.getParcelable("entity"));
                if (tempObject instanceof BinderPageVO) {
                    BinderPage binderPage = new BinderPage();
                    binderPage.setId(((BinderPageVO) tempObject).getItemId());
                    binderPage.setObjectId(((BinderPageVO) tempObject).getObjectId());

                    // A missing folder argument leaves binderFolder null, and that null is passed
                    // on to copyPages.
                    BinderFolderVO binderFolderVO = (BinderFolderVO) Parcels.unwrap(event.getArguments().getParcelable("BinderFolderVO"));
                    BinderFolder binderFolder = null;
                    if (binderFolderVO != null) binderFolder = binderFolderVO.toBinderFolder();

                    UserBinder targetBinder = (UserBinder) event.getSource();
                    boolean isCopy = true;
                    BinderFileFolderInteractor binderFileFolderInteractor = new BinderFileFolderInteractorImpl();
                    binderFileFolderInteractor.init(binderObject, null);
                    binderFileFolderInteractor.copyPages(Arrays.asList(binderPage), targetBinder, binderFolder, isCopy, false, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            if (pagerView != null) {
                                pagerView.onBinderPageCopyRequestSuccess();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            if (pagerView != null) {
                                pagerView.onBinderPageCopyRequestFailed(errorCode, errorMessage);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Mirrors handleCopyPageEvent for files: same argument checks, a BinderFile rebuilt from item
     * id and object id, an optional folder, and the target binder from the event source.
     */
    private void handleCopyFileEvent(ActionEvent event) {
        Bundle args = event.getArguments();
        if (args != null) {
            int action_module = args.getInt("action_module");
            if (action_module == 0) {
                Object tempObject = Parcels.unwrap(args.getParcelable("entity"));
                if (tempObject instanceof BinderFileVO) {
                    BinderFile binderFile = new BinderFile();
                    binderFile.setId(((BinderFileVO) tempObject).getItemId());
                    binderFile.setObjectId(((BinderFileVO) tempObject).getObjectId());

                    BinderFolderVO binderFolderVO = (BinderFolderVO)Parcels.unwrap(event.getArguments().getParcelable("BinderFolderVO"));
                    BinderFolder binderFolder = null;
                    if(binderFolderVO != null) binderFolder = binderFolderVO.toBinderFolder();

                    UserBinder targetBinder = (UserBinder)event.getSource();
                    BinderFileFolderInteractor binderFileFolderInteractor = new BinderFileFolderInteractorImpl();
                    binderFileFolderInteractor.init(binderObject, null);
                    binderFileFolderInteractor.copyFiles(Arrays.asList(binderFile), targetBinder, binderFolder, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            if (pagerView != null) {
                                pagerView.onBinderFileCopyRequestSuccess();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            if (pagerView != null) {
                                pagerView.onBinderFileCopyRequestFailed(errorCode, errorMessage);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Returns null for an empty path. If reading fails it returns whatever text was read before
     * the error, which may be "".
     */
    private String readWebContent(String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            logger.warn("readWebContent(), <vectorPath> is empty!");
            return null;
        }

        StringBuilder data = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            // Decodes the file as UTF-8. readLine drops line terminators and the loop appends
            // lines with no separator, so "a\nb" comes back as "ab".
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), "UTF-8"));
            String readString = bufferedReader.readLine();
            while (readString != null) {
                data.append(readString);
                readString = bufferedReader.readLine();
            }
            bufferedReader.close();
        } catch (IOException e) {
            logger.error("readWebContent()", e);
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return data.toString();
    }

    /**
     * Hands the view a list synchronously even though retrieval is callback based. It relies on
     * how soon the callback runs, as the comments inside explain.
     */
    @Override
    public List<BinderPageElement> getPageElements(BinderPage page) {
        // Emptied first, so that a retrieval that fails or is not answered within the call gives
        // no elements rather than those of an earlier page.
        elements.set(new ArrayList<BinderPageElement>());
        PageProfileInteractor interactor = new PageProfileInteractorImpl();
        interactor.init(page, null);
        interactor.retrieveElements(new Interactor.Callback<List<BinderPageElement>>() {
            @Override
            public void onCompleted(List<BinderPageElement> response) {
                elements.set(response);

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                logger.error("retrieveElements(), errorCode={}, message={}",
                        errorCode, errorMessage);
            }
        });

        // The core answers the subscription's first list within the call; when it does not, this
        // is an empty list and this page's elements only show up on a later call.
        return elements.get();
    }

    /**
     * Returns true only when a share callback is configured through MXUICustomizer; false tells
     * the caller no custom handler took the link. Only the view URL and download URL are
     * forwarded.
     */
    @Override
    public boolean handleShareResource(String viewUrl, String pictureUrl, String downloadUrl) {
        ShareResourceCallback shareResourceCallback = MXUICustomizer.getShareResourceCallback();
        boolean ret = false;
        if(shareResourceCallback!=null) {
            shareResourceCallback.shareResource(viewUrl, downloadUrl);
            ret = true;
        }

        return ret;
    }

    /**
     * Same contract as handleShareResource for a failed share: true only when a configured
     * callback received the error.
     */
    @Override
    public boolean handleShareResourceFailed(int errorCode, String errorMessage) {
        ShareResourceCallback shareResourceCallback = MXUICustomizer.getShareResourceCallback();
        boolean ret = false;
        if(shareResourceCallback!=null) {
            shareResourceCallback.shareResourceFailed(errorCode, errorMessage);
            ret = true;
        }

        return ret;
    }

    /**
     * Uses the long-lived binderInteractor, so after cleanup it does nothing and shows no
     * progress. The suggested file name is the resource's name.
     */
    @Override
    public void requestDownloadUrl(final String url, BinderResource binderResource) {
        if (binderResource != null) {
            final String subPath = binderResource.getName();

            if (binderInteractor != null) {
                if (pagerView != null) {
                    pagerView.showProgress();
                }
                binderInteractor.fetchPublicViewUrl(binderResource, new OnRequestPublicViewUrlCallback() {
                    @Override
                    public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                        logger.debug("fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}", viewUrl, pictureUrl, downloadUrl);

                        // The link the view gets is built from the domain, "/board/", the object
                        // id and the caller's url, plus the tail of the service download URL from
                        // its last "&t=". For example, domain D, id B1, url "/x" and a download
                        // URL ending "&t=abc" give D/board/B1/x&t=abc.
                        String dUrl = ApplicationDelegate.getInstance().getDomainUrl() + "/board/" + binderObject.getObjectId() + url;
                        String des = downloadUrl.substring(downloadUrl.lastIndexOf("&t="), downloadUrl.length());
                        dUrl += des;
                        if (pagerView != null) {
                            pagerView.onRequestDownloadUrlSuccess(dUrl, subPath);
                            pagerView.hideProgress();
                        }
                    }

                    @Override
                    public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                        logger.error("fetchPublicViewUrlForShare errorCode = {}, message = {}", errorCode, message);
                        if (pagerView != null) {
                            pagerView.onRequestDownloadUrlFailed(errorCode, message);
                            pagerView.hideProgress();
                        }
                    }
                });
            }
        }
    }

    /**
     * Builds a download link and a file name for pages. Only the first page decides the name,
     * while all pages go to the link request. A null list does nothing.
     */
    @Override
    public void requestDownloadUrl(final String url, List<BinderPage> binderPages, boolean isOriginal) {

        if (binderPages != null) {
            // Takes the name from the first page's file. On the note page type ".mp4" is appended
            // before the empty check, so an empty name on that type becomes ".mp4" and the
            // sequence number is not used.
            BinderPage wrappedPage = binderPages.get(0);
            String fileName = wrappedPage.getFile().getName();
            // page type 70 is a video page
            if (wrappedPage.getType() == Constants.BinderPageType.PAGE_TYPE_NOTE) {
                fileName += ".mp4";
            }

            // Without a name the page's sequence number is used instead, for example sequence 3
            // gives "3".
            if (TextUtils.isEmpty(fileName)) {
                fileName = String.valueOf(wrappedPage.getSequence());
            }


            // For a non-original download, the name is cut at its first dot and ".pdf" is added.
            // For example, "report.v2.docx" becomes "report.pdf" and "notes" becomes "notes.pdf".
            if (!isOriginal) {
                if(fileName.contains(".")) {
                    fileName = fileName.substring(0, fileName.indexOf("."));
                }
                fileName = fileName + ".pdf";
            }



            // Copied into a final local so the anonymous callback can use it as the suggested save
            // path.
            final String subPath = fileName;

            if (pagerView != null) {
                pagerView.showProgress();
            }

            BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
            // Initialized with the binder held by the long-lived binderInteractor, so this needs
            // initialize and must not run after cleanup.
            interactor.init(binderInteractor.getBinder(), null);
            interactor.requestPublicViewUrl(null, binderPages, new OnRequestPublicViewUrlCallback() {
                @Override
                public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                    logger.debug("requestPublicViewUrl viewUrl {} pictureUrl {} downloadUrl {}", viewUrl, pictureUrl, downloadUrl);
                    // Builds the link the same way as the resource overload: domain, "/board/",
                    // object id, the caller's url, then the "&t=" tail of the returned download
                    // URL.
                    String dUrl = ApplicationDelegate.getInstance().getDomainUrl() + "/board/" + binderObject.getObjectId() + url;
                    String des = downloadUrl.substring(downloadUrl.lastIndexOf("&t="), downloadUrl.length());
                    dUrl += des;

                    if (pagerView != null) {
                        pagerView.hideProgress();
                        pagerView.onRequestDownloadUrlSuccess(dUrl, subPath);
                    }
                }

                @Override
                public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                    logger.error("requestPublicViewUrl(), code={}, message={}",
                            errorCode, message);

                    if (pagerView != null) {
                        pagerView.hideProgress();
                        pagerView.onRequestDownloadUrlFailed(errorCode, message);
                    }
                }
            });

        }
    }

    /**
     * Casts the event tag to EntityBase and hands it to the view, which decides how to share it;
     * nothing happens when no view is attached.
     */
    private void handleSharePageEvent(ActionEvent event) {
        EntityBase entity = (EntityBase) event.getTag();
        if(pagerView != null) {
            pagerView.sharePage(entity);
        }
    }
}
