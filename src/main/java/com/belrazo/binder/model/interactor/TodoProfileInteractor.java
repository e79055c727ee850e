package com.belrazo.binder.model.interactor;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;

import java.util.List;

public interface TodoProfileInteractor extends Interactor {

    interface OnTodoProfileCallback {
        void onTodoUpdated();

        void onTodoDeleted();

        void onTodoReminderUpdated();

        void onCommentsCreated(List<BinderComment> comments);

        void onCommentsUpdated(List<BinderComment> comments);

        void onCommentsDeleted(List<BinderComment> comments);

        void onActivitiesCreated(List<BinderFeed> activities);

        void onActivitiesUpdated(List<BinderFeed> activities);

        void onActivitiesDeleted(List<BinderFeed> activities);

        void onAttachmentsCreated(List<BinderReference> attachments);

        void onAttachmentsUpdated(List<BinderReference> attachments);

        void onAttachmentsDeleted(List<BinderReference> attachments);
    }

    /**
     * init with the todo and callback
     *
     * @param todo     the todo object
     * @param callback see {@link OnTodoProfileCallback} for more details
     */
    void init(BinderTodo todo, OnTodoProfileCallback callback);

    /**
     * set new name to this todo
     *
     * @param newName new name
     * @param callback
     *            <ul>
     *            <li>onCompleted: name updated</li>
     *            <li>onError: can find error code and description <li>
     *            </ul>
     */
    void updateName(String newName, Callback<Void> callback);

    /**
     * mark this todo as important
     *
     * @param flagged important or not
     * @param callback
     *            <ul>
     *            <li>onCompleted: marked</li>
     *            <li>onError: can find error code and description <li>
     *            </ul>
     */
    void markFlagged(boolean flagged, Callback<Void> callback);

    /**
     * mark this todo completed or reopened
     *
     * @param completed todo completed or not
     * @param callback
     *            <ul>
     *            <li>onCompleted: marked</li>
     *            <li>onError: can find error code and description <li>
     *            </ul>
     */
    void markCompleted(boolean completed, Callback<Void> callback);

    /**
     * update the note of the todo
     *
     * @param note     new note of the todo
     * @param callback
     *                 <ul>
     *                 <li>onCompleted: updated</li>
     *                 <li>onError: can find error code and description <li>
     *                 </ul>
     */
    void updateNote(String note, Callback<Void> callback);

    /**
     * delete this todo
     *
     * @param callback
     *            <ul>
     *            <li>onCompleted: deleted</li>
     *            <li>onError: can find error code and description <li>
     *            </ul>
     */
    void deleteTodo(Callback<Void> callback);

    /**
     * copy this todo to binder
     *
     * @param targetBinder the target binder
     * @param callback     <ul>
     *                     <li>onCompleted: copied</li>
     *                     <li>onError: can find error code and description <li>
     *                     </ul>
     */
    void copyTodo(@NonNull UserBinder targetBinder, Callback<Void> callback);

    /**
     * assign the todo to someone
     *
     * @param owner    the assignment owner
     * @param callback <ul>
     *                 <li>onCompleted: assigned</li>
     *                 <li>onError: can find error code and description <li>
     *                 </ul>
     */
    void assignTo(UserObject owner, Callback<Void> callback);

    /**
     * set due date for the todo
     *
     * @param dueDate  the due date
     * @param callback <ul>
     *                 <li>onCompleted: due date set</li>
     *                 <li>onError: can find error code and description <li>
     *                 </ul>
     */
    void setDueDate(long dueDate, Callback<Void> callback);

    /**
     * Set reminder time of self assigned todo.
     *
     * @param reminderTime a date time point
     * @param callback     <ul>
     *                     <li>onCompleted: reminder set</li>
     *                     <li>onError: can find error code and description <li>
     *                     </ul>
     */
    void setReminderMe(long reminderTime, Callback<Void> callback);

    /**
     * Create comments to the todo
     *
     * @param text     Comment content
     * @param callback <ul>
     *                 <li>onCompleted: created comment</li>
     *                 <li>onError: can find error code and description <li>
     *                 </ul>
     */
    void createComment(String text, Callback<BinderComment> callback);

    /**
     * delete comment
     *
     * @param comment  the comment to delete
     * @param callback <ul>
     *                 <li>onCompleted: deleted</li>
     *                 <li>onError: can find error code and description <li>
     *                 </ul>
     */
    void deleteComment(@NonNull BinderComment comment, Callback<Void> callback);

    /**
     * update comment's text
     *
     * @param comment  the comment
     * @param text     new text string to update
     * @param callback <ul>
     *                 <li>onCompleted: updated</li>
     *                 <li>onError: can find error code and description <li>
     *                 </ul>
     */
    void updateComment(@NonNull BinderComment comment, @NonNull String text,
                       Callback<Void> callback);

    /**
     * Retrieve todo comments
     *
     * @param callback
     *            <ul>
     *            <li>onCompleted: retrieved list of BinderComment</li>
     *            <li>onError: can find error code and description <li>
     *            </ul>
     */
    void retrieveComments(Callback<List<BinderComment>> callback);

    /**
     * Retrieve todo activities
     *
     * @param callback
     *            <ul>
     *            <li>onCompleted: retrieved list of BinderFeed</li>
     *            <li>onError: can find error code and description <li>
     *            </ul>
     */
    void retrieveActivities(Callback<List<BinderFeed>> callback);

    /**
     * Retrieve todo attachments
     *
     * @param callback
     *            <ul>
     *            <li>onCompleted: retrieved list of BinderReference</li>
     *            <li>onError: can find error code and description <li>
     *            </ul>
     */
    void retrieveReferences(Callback<List<BinderReference>> callback);

    /**
     * Create a list of attachments
     *
     * @param attachments a list of attachments
     * @param callback
     *                    <ul>
     *                    <li>onCompleted: created</li>
     *                    <li>onError: can find error code and description <li>
     *                    </ul>
     */
    void createReferences(List<EntityBase> attachments, Callback<Void> callback);

    /**
     * Delete a reference of a todo
     *
     * @param reference a reference model
     */
    void deleteReference(BinderReference reference, Callback<Void> callback);

    void cleanup();

}
