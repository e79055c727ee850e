/*
 * Fetches and edits the comments of one binder page through a PageProfileInteractor and passes
 * results to an attached CommentsView. initialize must run first to create the interactor;
 * onViewCreate and onViewDestroy attach and detach the view, and each view callback checks for
 * null, so results arriving while detached are dropped. reload(BinderPage) subscribes the
 * interactor to page events, which arrive through the OnBinderPageCallback methods; comment events
 * are forwarded to the view, which answers by asking for a reload. Create, update and delete only
 * log their outcome, because the refreshed list comes from those events.
 */
package com.belrazo.binder.ui.pageview.comment;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommentsPresenterImpl implements PageProfileInteractor.OnBinderPageCallback, CommentsPresenter {
    private static final Logger logger = LoggerFactory.getLogger(CommentsPresenterImpl.class);
    private PageProfileInteractor interactor;
    private CommentsView view;
    /**
     * Page the interactor is currently subscribed to; null until the first reload and again after
     * cleanup.
     */
    private BinderPage binderPage;

    @Override
    public void initialize(Void v) {
        interactor = new PageProfileInteractorImpl();
    }

    @Override
    public void cleanup() {
        if (interactor != null) {
            // After cleanup the interactor is null, so send, delete and modify do nothing until
            // initialize runs again.
            interactor.cleanup();
            interactor = null;
            binderPage = null;
        }
    }

    @Override
    public void onViewCreate(CommentsView view) {
        this.view = view;
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }


    @Override
    public void reload(BinderPage binderPage) {
        // Re-initialising only for a different page keeps one subscription per page: the old
        // subscription is cleaned up before the interactor is bound to the new page, while
        // reloading the same page just fetches again.
        if (!binderPage.equals(this.binderPage)) {
            this.binderPage = binderPage;
            interactor.cleanup();
            interactor.init(binderPage, this);
            interactor.subscribe();
        }

        // The fetch runs on every reload and its result replaces the view's whole list; on error
        // the view receives nothing.
        interactor.retrieveComments(new Interactor.Callback<List<BinderComment>>() {

            @Override
            public void onCompleted(List<BinderComment> response) {
                handleComments(response);
            }

            public void handleComments(List<BinderComment> response) {
                if (view != null) {
                    view.setListItems(response);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
    }

    @Override
    public void reload() {
        // Refetches the current page; since the page is unchanged, the existing subscription is
        // kept.
        reload(this.binderPage);
    }

    @Override
    public void deleteComment(BinderComment comment) {
        if (interactor != null) {
            interactor.deleteComment(comment, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    handleDeleteCompleted(response);
                }

                public void handleDeleteCompleted(Void response) {
                    logger.info("deleteComment(), completed.");
                }

                @Override
                public void onError(int errorCode, String message) {
                    logger.error("deleteComment(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void sendComment(String text) {
        if (interactor != null) {
            // The new comment reaches the list through onPageCommentsCreated, not through this
            // callback.
            interactor.createComment(text, null, 0, new Interactor.Callback<BinderComment>() {
                @Override
                public void onCompleted(BinderComment response) {
                    handleCreateCompleted(response);
                }

                public void handleCreateCompleted(BinderComment response) {
                    logger.info("createComment(), completed.");
                }

                @Override
                public void onError(int errorCode, String message) {
                    logger.error("createComment(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void modifyComment(BinderComment comment, String newText) {
        // A null comment or empty text is rejected with a warning before reaching the interactor.
        if (comment == null) {
            logger.warn("<comment> cannot be null!");
            return;
        }

        if (StringUtils.isEmpty(newText)) {
            logger.warn("<newText> cannot be empty!");
            return;
        }

        if (interactor != null) {
            interactor.updateComment(comment, newText, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    handleUpdateCompleted(response);
                }

                public void handleUpdateCompleted(Void response) {
                    logger.info("updateComment(), completed.");
                }

                @Override
                public void onError(int errorCode, String message) {
                    logger.error("updateComment(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    /**
     * Page and element events are not handled; only the three comment events below reach the view.
     */
    @Override
    public void onPageElementsCreated(List<BinderPageElement> elements) {

    }

    @Override
    public void onPageElementsUpdated(List<BinderPageElement> elements) {

    }

    @Override
    public void onPageElementsDeleted(List<BinderPageElement> elements) {

    }

    @Override
    public void onPageUpdated() {

    }

    @Override
    public void onPageVectorUpdated() {

    }

    @Override
    public void onPageDeleted() {

    }

    /**
     * The fragment answers created and deleted events with a full reload and updated events with a
     * redraw.
     */
    @Override
    public void onPageCommentsCreated(List<BinderComment> comments) {
        if (view != null) {
            view.notifyItemsAdded(comments);
        }
    }

    @Override
    public void onPageCommentsUpdated(List<BinderComment> comments) {
        if (view != null) {
            view.notifyItemsUpdated(comments);
        }
    }

    @Override
    public void onPageCommentsDeleted(List<BinderComment> comments) {
        if (view != null) {
            view.notifyItemsDeleted(comments);
        }
    }

}
