/*
 * Declares the operations on a single binder page: its elements, its comments, rotation, renaming,
 * vector updates and the page editor role. init() pairs the interactor with a page and an
 * OnBinderPageCallback, and cleanup() is declared to end that pairing, while subscribe() is
 * declared separately from init(). Each action reports its result asynchronously through a
 * per-call Callback. The listener interface gives page updated, deleted and vector updated
 * signals, plus created, updated and deleted signals that each carry a list of comments or
 * elements.
 */
package com.belrazo.binder.model.interactor;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;

import java.util.List;

public interface PageProfileInteractor extends Interactor {
    public void init(BinderPage binderPage, PageProfileInteractor.OnBinderPageCallback callback);

    public void cleanup();

    public void retrieveElements(final Callback<List<BinderPageElement>> callback);

    public void deleteElements(@NonNull List<BinderPageElement> elements,
                               final Callback<Void> callback);

    public void retrieveComments(final Callback<List<BinderComment>> callback);

    /**
     * A comment is created from text together with a file path and a duration given as a long.
     */
    public void createComment(String text, String filePath, long duration,
                              final Callback<BinderComment> callback);

    public void deleteComment(@NonNull BinderComment comment, final Callback<Void> callback);

    public void updateComment(@NonNull BinderComment comment, @NonNull String text, final Callback<Void> callback);

    public void deleteElement(@NonNull BinderPageElement element, final Callback<Void> callback);

    /**
     * createElement overloads take a path alone, a path with a page number, or a path with a page
     * number plus width and height given as strings; a further overload takes a unique id, a page
     * number and lists of user ids and colors instead of a path.
     */
    public void createElement(String path, final Callback<BinderPageElement> callback);

    public void createElement(String path, int pageNum, final Callback<BinderPageElement> callback);

    public void createElement(String path, int pageNum, String width, String height, final Callback<BinderPageElement> callback);

    public void updateElement(@NonNull BinderPageElement element, String path, final Callback<BinderPageElement> callback);

    public void rotate(long angle, final Callback<Void> callback);

    public void rename(@NonNull String name, final Callback<Void> callback);

    /**
     * Listener supplied to init(); each list-taking method receives the affected comments or
     * elements.
     */
    public interface OnBinderPageCallback {
        public void onPageUpdated();

        public void onPageDeleted();

        public void onPageVectorUpdated();

        public void onPageCommentsCreated(List<BinderComment> comments);

        public void onPageCommentsDeleted(List<BinderComment> comments);

        public void onPageCommentsUpdated(List<BinderComment> comments);

        public void onPageElementsCreated(List<BinderPageElement> elements);

        public void onPageElementsUpdated(List<BinderPageElement> elements);

        public void onPageElementsDeleted(List<BinderPageElement> elements);
    }

    public void updateVector(final String vector, boolean isFinished, final Callback<Void> callback);

    public void requestPageEditor(final Callback<Void> callback);

    public void removePageEditor(final Callback<Void> callback);

    public void subscribe();

    public void createElement(String uniqueId, int pageNum, List<String> userIdList, List<String> colorList, final Callback<BinderPageElement> callback);

    /**
     * Mirrors the unique-id createElement overload for an existing element, taking the same id and
     * the two lists.
     */
    public void updateElement(@NonNull BinderPageElement element, String uniqueId, List<String> userIdList, List<String> colorList, final Callback<BinderPageElement> callback);
}
