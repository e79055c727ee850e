package com.belrazo.binder.ui.todo.detail;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.belrazo.binder.R;
import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.chooser.binder.ForwardBinderFragment;
import com.belrazo.binder.ui.chooser.file.SelectFilesFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.todo.detail.assignee.TodoAssigneeListFragment;
import com.belrazo.binder.ui.todo.detail.comment.TodoCommentsFragment;
import com.belrazo.binder.ui.todo.detail.description.TodoDescriptionEditFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.DateTimePicker;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.widget.actionsheet.ActionSheet;

import icepick.Icepick;
import icepick.State;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import net.londatiga.android.ActionItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TodoDetailFragment extends MvpFragment<TodoDetailPresenter> implements
        View.OnClickListener, TextView.OnEditorActionListener, ActionSheet.ActionSheetListener,
        TodoDetailView, SimpleBarConfigurationFactory, TodoAttachmentAdapter.OnActionsListener {
    private static Logger logger = LoggerFactory
            .getLogger(TodoDetailFragment.class);

    public final static int ARG_START_FROM_MY_TODO = 1;
    public final static int ARG_START_FROM_BINDER = 2;
    /**
     * Argument key for where the screen was opened from. getStartFromTag reads it, and its value
     * is forwarded to the presenter and to the file and binder choosers.
     */
    public static final String ARG_START_FROM_TAG = "arg_start_from_tag";

    // Layout views
    private View headerView;
    private View footerView;

    // Header view
    private TextView assigneeText;
    private MXAvatarImageView assigneeAvatar;
    private TextView dueDateText;

    private TextView reminderMeText;
    private View addCommentView;

    private MXAvatarImageView senderAvatar;
    private TextView senderName;
    private EmojiconTextView activityDescription;
    private TextView createDate;
    private TextView activitiesNumber;

    private TextView titleText;

    private DrawerLayout drawerLayout;

    private EditText titleEdit;

    // Footer view
    private TextView createdByText;
    private TextView noteText;
    private TextView deleteTopicText;
    private View deleteItemView;
    private TextView taskCopyOrMoveText;

    private CheckBox completedCheckBox;
    private CheckBox favoriteCheckBox;
    private ListView detailsList;
    private BinderTodo todo;

    /**
     * Starts true and is replaced by binderObject.canWrite() whenever an item id and a binder id
     * are known. It gates the enabled states, the delete context menu and the Move option.
     */
    private boolean editable = true;

    private TodoAttachmentAdapter attachmentAdapter;

    /**
     * These fields are package-private because the companion Icepick class in this package reads
     * and writes them directly to save and restore state.
     */
    @State
    String mBinderId;
    @State
    String mTodoId;
    @State
    String mTodoObjectId;

    private BinderObject binderObject;

    /**
     * Holds the date/time picker that is currently open. onStop can then dismiss it, and its Save
     * listener reads the chosen time back from it.
     */
    protected DateTimePicker builder;

    public TodoDetailFragment() {

    }

    /**
     * The drawer is opened at the end edge by showTodoDetails and closed by hideTodoDetails. While
     * it is null, both skip the drawer.
     */
    public void setDrawerLayoutContainer(DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
    }

    private void updateViewStates() {
        if (titleText != null) {
            titleText.setEnabled(editable && !todo.isCompleted());
        }

        if (titleEdit != null) {
            titleEdit.setEnabled(editable && !todo.isCompleted());
        }

        if (assigneeAvatar != null) {
            assigneeAvatar.setEnabled(editable && !todo.isCompleted());
        }

        if (assigneeText != null) {
            assigneeText.setEnabled(editable && !todo.isCompleted());
        }

        if (reminderMeText != null) {
            reminderMeText.setEnabled(editable && !todo.isCompleted());
        }

        if (completedCheckBox != null) {
            completedCheckBox.setEnabled(editable);
        }

        if (favoriteCheckBox != null) {
            favoriteCheckBox.setEnabled(editable && !todo.isCompleted());
        }

        if (dueDateText != null) {
            dueDateText.setEnabled(editable && !todo.isCompleted());
        }

        // Attachment rows become read-only when the binder is not writable, and the list is
        // redrawn so the rows pick up the change.
        if (attachmentAdapter != null) {
            attachmentAdapter.setReadOnly(!editable);
            attachmentAdapter.notifyDataSetChanged();
        }

        if (deleteItemView != null) {
            deleteItemView.setEnabled(editable);
        }

        if (this.deleteTopicText != null) {
            this.deleteTopicText.setEnabled(editable);
        }

        if (createdByText != null) {
            createdByText.setEnabled(editable);
        }

        // Without write access the add-comment entry is removed from the layout instead of only
        // being disabled.
        if (this.addCommentView != null) {
            this.addCommentView.setVisibility(editable ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores before the id fields are read below, so a recreated fragment uses its saved
        // ids.
        Icepick.restoreInstanceState(this, savedInstanceState);
        logger.debug("onCreate");
        // Arguments are used only on a first creation. After recreation the restored mTodoId wins,
        // even if it was cleared by onViewClosed.
        if (savedInstanceState == null && getArguments() != null) {
            mTodoId = getArguments().getString("todo_id", null);
        }
        if (!TextUtils.isEmpty(mTodoId) && mBinderId != null) {
            todo = new BinderTodo();
            todo.setId(mTodoId);
            todo.setObjectId(mTodoObjectId);

            binderObject = new BinderObject();
            binderObject.setObjectId(mBinderId);
            editable = binderObject.canWrite();
        }

        mPresenter = new TodoDetailPresenterImpl();
        // The presenter is created on every onCreate and receives the placeholder, which may be
        // null, before any view exists.
        mPresenter.initialize(todo);
        mPresenter.setStartFromTag(getStartFromTag());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onStop() {
        // builder keeps its reference after it is closed, so isShown avoids dismissing a picker
        // that is no longer on screen.
        if (builder != null && builder.isShown()) {
            builder.dismiss();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (todo != null) {
            updateViewStates();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_task_details, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        logger.debug("onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        detailsList = (ListView) view.findViewById(R.id.details_content);

        // Release thumbnail loads of recycled attachment rows
        detailsList.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                Object tag = view.getTag();
                // Only rows tagged with a FileViewHolder have a thumbnail to clear. Header, footer
                // and other rows are skipped.
                if (tag instanceof TodoAttachmentAdapter.FileViewHolder) {
                    TodoAttachmentAdapter.FileViewHolder holder = (TodoAttachmentAdapter.FileViewHolder) tag;
                    Glide.with(TodoDetailFragment.this).clear(holder.fileThumbImageView);
                }
            }
        });

        detailsList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v,
                    ContextMenu.ContextMenuInfo menuInfo) {
                // Returning without adding an item means no context menu appears for completed or
                // read-only items.
                if (todo.isCompleted() || !editable) {
                    return;
                }
                // Group 2, item 0 is the pair that onContextItemSelected checks for.
                menu.add(2, 0, 0, R.string.Delete);
            }
        });

        // The header takes list position 0, which shifts every attachment position by one.
        // onContextItemSelected corrects for this offset.
        headerView = LayoutInflater.from(getActivity()).inflate(
                R.layout.task_detailview_header, null);

        assigneeText = (TextView) headerView.findViewById(R.id.tv_set_assignee);
        assigneeAvatar = (MXAvatarImageView) headerView
                .findViewById(R.id.riv_assignee_avatar);
        // Draws a one-unit light grey border around the avatar.
        assigneeAvatar.setBorder(1, 0xFFDDDDDD);

        assigneeText.setOnClickListener(this);

        dueDateText = (TextView) headerView.findViewById(R.id.tv_task_due_date);
        dueDateText.setOnClickListener(this);

        reminderMeText = (TextView) headerView.findViewById(R.id.tv_reminder_me);
        reminderMeText.setOnClickListener(this);

        // Header and footer are added before setAdapter further down, which older ListView
        // versions require.
        detailsList.addHeaderView(headerView);

        // The add-comment, last-comment and title views belong to the fragment layout, not to the
        // header.
        addCommentView = view.findViewById(R.id.tv_add_comment);
        addCommentView.setOnClickListener(this);

        View lastCommentContainer = view.findViewById(R.id.last_comment_container);
        lastCommentContainer.setOnClickListener(this);

        titleText = (TextView) view.findViewById(R.id.title_text);
        titleText.setOnClickListener(this);

        titleEdit = (EditText) view.findViewById(R.id.title_edit);
        titleEdit.setOnEditorActionListener(this);

        footerView = LayoutInflater.from(getActivity()).inflate(
                R.layout.task_detailview_footer, null);

        detailsList.addFooterView(footerView);

        // This view shows the "Created by" line that updateCreatedInfo fills.
        createdByText = (TextView) footerView
                .findViewById(R.id.tv_delete_description);
        deleteTopicText = (TextView) footerView.findViewById(R.id.tv_delete_topic);
        deleteItemView = footerView.findViewById(R.id.delete_item);
        deleteItemView.setOnClickListener(this);

        noteText = (TextView) footerView.findViewById(R.id.tv_task_note);
        noteText.setOnClickListener(this);

        taskCopyOrMoveText = (TextView) footerView.findViewById(R.id.tv_task_copy_or_move);
        taskCopyOrMoveText.setOnClickListener(this);

        completedCheckBox = (CheckBox) view.findViewById(R.id.chk_task_completed);
        favoriteCheckBox = (CheckBox) view.findViewById(R.id.chk_task_favorite);

        favoriteCheckBox.setOnClickListener(this);
        completedCheckBox.setOnClickListener(this);

        senderAvatar = (MXAvatarImageView) view.findViewById(R.id.iv_sender_avatar);
        senderName = (TextView) view.findViewById(R.id.tv_sender_name);
        activityDescription = (EmojiconTextView) view.findViewById(R.id.tv_activity_description);
        createDate = (TextView) view.findViewById(R.id.tv_create_date);
        activitiesNumber = (TextView) view.findViewById(R.id.tv_activities_number);

        // The adapter survives view recreation and is attached to each new ListView.
        if (attachmentAdapter == null) {
            attachmentAdapter = new TodoAttachmentAdapter(this);
        }

        if (detailsList != null) {
            detailsList.setAdapter(attachmentAdapter);
        }

        // From this point the presenter may push data back through the view callbacks.
        mPresenter.onViewCreate(this);

        if (todo != null) {
            showTaskDetails();
        }
    }

    /**
     * A null activity leaves the previous sender, text and time in place. An empty name or text
     * also keeps the earlier value.
     */
    private void updateLatestActivity(BinderFeed activity) {
        if (activity != null) {
            // getActor is dereferenced without a check, so every activity passed in must have an
            // actor.
            String imageUrl = activity.getActor().getPicture();
            if (senderAvatar != null) {
                senderAvatar.setAvatarPicture(imageUrl, ContactInfo.getInitials(activity.getActor()));
            }

            String displayName = UserNameUtil.getActorFirstName(activity.getActor());
            if (!TextUtils.isEmpty(displayName) && senderName != null) {
                senderName.setText(displayName);
            }

            // 605: the feed carries a todo comment
            if (activity.getType() == Constants.BinderFeedType.FEED_TODO_COMMENT) {
                BinderComment comment = activity.getTodoComment();
                if (comment != null) {
                    String text = comment.getText();
                    if (!TextUtils.isEmpty(text) && activityDescription != null) {
                        activityDescription.setText(text);
                    }
                }
            } else {
                String description = BinderUtil.getTodoActivityDescription(activity);
                if (!TextUtils.isEmpty(description) && activityDescription != null) {
                    activityDescription.setText(description);
                }
            }

            if (createDate != null) {
                // The time is shown relative to now.
                createDate.setText(AndroidUtils.formatRelativeTimeStampString(
                        ApplicationDelegate.getContext(), activity.getTimestamp()));
            }
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean toplevel) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                // The right action-bar button is labelled Close; onClick closes the fragment for
                // R.id.btn_right_text.
                actionbar.showRightButtonAsNormal(R.string.Close);
            }
        };
    }

    public void taskDueDateClicked() {
        // Does nothing for a completed or missing item. It first commits any open title edit.
        if (todo != null && !todo.isCompleted()) {
            hideTitleEditor();
            Date dueDate = new Date();
            // A due date of 0 means "none", and then the picker starts at the current time.
            if (todo.getDueDate() > 0) {
                dueDate.setTime(todo.getDueDate());
            }

            GregorianCalendar c = new GregorianCalendar();
            c.setTime(dueDate);
            builder = new DateTimePicker(getActivity(), c);
            builder.setTitle(R.string.Set_due_date);
            builder.setPositiveButton(R.string.Save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Calendar c = builder.getTime();
                    mPresenter.setDueDate(c.getTimeInMillis());
                }
            });
            builder.setNegativeButton(R.string.Remove, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Remove stores 0, which updateDueDate shows as the "Set due date" prompt.
                    mPresenter.setDueDate(0L);
                }
            });
            builder.show();
        }
    }

    public void taskReminderClicked() {
        if (!todo.isCompleted()) {
            hideTitleEditor();
            Date dateReminder = new Date();
            if (todo.getReminderTime() > 0) {
                dateReminder.setTime(todo.getReminderTime());
            }
            GregorianCalendar c = new GregorianCalendar();
            c.setTime(dateReminder);
            builder = new DateTimePicker(getActivity(), c);
            builder.setTitle(R.string.Remind_me);
            builder.setPositiveButton(R.string.Save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Calendar c = builder.getTime();
                    mPresenter.setRemindMe(c.getTimeInMillis());
                }
            });
            builder.setNegativeButton(R.string.Remove, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Sending 0 clears the reminder, and updateReminderTime then shows the "Remind
                    // me" prompt.
                    mPresenter.setRemindMe(0L);
                }
            });
            builder.show();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int groupId = item.getGroupId();
        int itemId = item.getItemId();

        if (groupId == 2) {
            switch (itemId) {
                case 0: {
                    AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
                            .getMenuInfo();
                    // List positions include the header row. Long-pressing the first attachment
                    // gives position 1, which becomes data index 0. The footer row maps past the
                    // end and is ignored by the range check.
                    int dataPosition = menuInfo.position - 1;
                    logger.debug("onContextItemSelected try to delete dataPostion="
                            + dataPosition);
                    if (dataPosition >= 0 && dataPosition < attachmentAdapter.getCount()) {
                        BinderReference binderReference = (BinderReference) attachmentAdapter
                                .getItem(dataPosition);
                        mPresenter.deleteAttachment(binderReference);
                    }
                }
                    break;
            }
        }

        // The superclass is always called, whether or not a delete was sent.
        return super.onContextItemSelected(item);
    }

    private Bundle buildArguments() {
        Bundle args = new Bundle();
        args.putString("todo_id", todo.getId());
        args.putString("todo_object_id", todo.getObjectId());
        args.putString("binder_id", todo.getBinderId());
        return args;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        // Any open title edit is saved before another action runs, so a typed name is not lost
        // when the user taps elsewhere.
        hideTitleEditor();

        if (R.id.btn_right_text == id) {
            closeFragment();
        } else if (R.id.tv_add_comment == id || R.id.last_comment_container == id) {
            Bundle args = buildArguments();
            // The add-comment button opens the comments with the keyboard shown. Tapping the last
            // comment opens them without the keyboard.
            if (id == R.id.tv_add_comment) {
                args.putBoolean("openKeyboard", true);
            } else {
                args.putBoolean("openKeyboard", false);
            }

            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                    TodoCommentsFragment.class.getName(), args);
        } else if (R.id.tv_set_assignee == id) {
            // The assignee screen opens only for an open item. A completed item ignores the tap.
            if (!todo.isCompleted()) {
                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                        TodoAssigneeListFragment.class.getName(), buildArguments());
            }
        } else if (R.id.chk_task_completed == id) {
            // A CheckBox has already toggled when the click listener runs, so isChecked returns
            // the new state that is sent to the presenter.
            mPresenter.completeTodo(completedCheckBox.isChecked());
        } else if (R.id.chk_task_favorite == id) {
            mPresenter.flagTodo(favoriteCheckBox.isChecked());
        } else if (R.id.delete_item == id) {
            mPresenter.onDeleteClick();
        } else if (R.id.tv_reminder_me == id) {
            taskReminderClicked();
        } else if (R.id.tv_task_due_date == id) {
            taskDueDateClicked();
        } else if (R.id.title_text == id) {
            enableTaskNameEdit();
        } else if (R.id.tv_task_note == id) {
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                    TodoDescriptionEditFragment.class.getName(), buildArguments());
        } else if (R.id.tv_task_copy_or_move == id) {
            showCopyOrMoveMenu(v);
        }
    }

    /**
     * Menu ids match the positions in items: Copy is 0 and Move is 1. Move is added only when the
     * binder is writable. That way an action-sheet index from onOtherButtonClick equals the id,
     * and copyOrMove treats only 1 as a move.
     */
    private void showCopyOrMoveMenu(View view) {
        ArrayList<ActionItem> items = new ArrayList<>();
        items.add(new ActionItem(0, R.string.Copy_to));

        if (editable) {
            items.add(new ActionItem(1, R.string.Move_to));
        }

        // Phones with the action-sheet flag enabled get an ActionSheet. Tablets, or phones with
        // the flag off, get a PopupMenu anchored to the tapped view.
        if (!AndroidUtils.isTablet(ApplicationDelegate.getContext()) &&
                Flaggr.getInstance().isEnabled(R.bool.enable_action_sheet)) {
            ActionSheet.Builder builder = ActionSheet.createBuilder(getActivity(),
                    getFragmentManager());
            builder.setCancelButtonTitle(ApplicationDelegate.getString(R.string.Cancel));
            builder.setCancelableOnTouchOutside(true);
            builder.setListener(this);
            builder.setActionItems(items);
            builder.show();
        } else {
            PopupMenu popup = new PopupMenu(getActivity(), view);
            for (int i = 0; i < items.size(); i++) {
                final ActionItem item = items.get(i);
                popup.getMenu().add(
                        Menu.NONE,
                        item.getActionId(),
                        Menu.NONE,
                        item.getTitle());
            }

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    copyOrMove(item.getItemId());
                    return false;
                }
            });
            popup.show();
        }
    }

    private void closeFragment() {
        UIDevice.destroyAdaptiveUI(getActivity(), this);
    }

    private void showTaskDetails() {
        logger.debug("showTaskDetails");
        if (todo != null) {
            bindTask(todo);
        }
    }

    private void bindTask(final BinderTodo todo) {
        if (todo != null) {
            String name = todo.getName();
            if (titleText != null) {
                if (!TextUtils.isEmpty(name)) {
                    titleText.setText(name);
                }

                // OR adds the strike-through flag and AND with its complement clears it, so all
                // other paint flags keep their values.
                if (todo.isCompleted()) {
                    titleText.setPaintFlags(titleText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    titleText.setPaintFlags(titleText.getPaintFlags()
                            & (~Paint.STRIKE_THRU_TEXT_FLAG));
                }
            }

            if (titleEdit != null) {
                // An item without a name puts the "Unknown" text into the editor.
                if (TextUtils.isEmpty(name)) {
                    titleEdit.setText(R.string.Unknown);
                } else {
                    titleEdit.setText(name);
                }
            }

            if (attachmentAdapter == null) {
                attachmentAdapter = new TodoAttachmentAdapter(this);
            }

            if (detailsList != null) {
                detailsList.setAdapter(attachmentAdapter);
            }

            attachmentAdapter.addAll(this.todo.getReferences());

            updateCreatedInfo(todo);

            updateDueDate(todo);
            updateReminderTime(todo.getReminderTime());

            updateNote(todo);

            // The assignee label is hidden while it is rebuilt and shown again once it is filled.
            assigneeText.setVisibility(View.GONE);
            BinderMember assignee = todo.getAssignee();
            // A team gets the team drawable and the team name. A person gets a picture or initials
            // and their name. With no assignee id, the "Assign to" prompt is shown and the avatar
            // is hidden.
            if (assignee != null && !TextUtils.isEmpty(assignee.getId())) {
                assigneeAvatar.setVisibility(View.GONE);
                if (assignee.isTeam()) {
                    assigneeAvatar.setAvatarPictureResource(R.drawable.contacts_cell_team);
                    assigneeText.setText(assignee.getTeamName());
                } else {
                    String avatarUrl = null;
                    if (assignee.getPicture() != null) {
                        avatarUrl = assignee.getPicture();
                    }
                    assigneeAvatar.setAvatarPicture(avatarUrl, ContactInfo.getInitials(assignee));
                    assigneeText.setText(assignee.getName());
                }
                assigneeAvatar.setVisibility(View.VISIBLE);
            } else {
                assigneeText.setText(R.string.Assign_to);
                assigneeAvatar.setAvatarPictureResource(0);
                assigneeAvatar.setVisibility(View.GONE);
            }
            assigneeText.setVisibility(View.VISIBLE);
            assigneeText.setEnabled(!this.todo.isCompleted());

            completedCheckBox.setChecked(todo.isCompleted());
            logger.debug("task.isCompleted()=" + todo.isCompleted());
            favoriteCheckBox.setChecked(todo.isMarked());
            favoriteCheckBox.setEnabled(!todo.isCompleted());

            // Runs last, so its enabled states, which also account for editable, replace those set
            // just above.
            updateViewStates();
        }
    }

    private void updateNote(BinderTodo todo) {
        if (todo != null) {
            String note = todo.getNote();
            if(noteText != null) {
                noteText.setText(note);
            }
        }
    }

    /**
     * Needs createdByText to exist. With no creator the earlier text is kept, but the line is
     * still made visible.
     */
    private void updateCreatedInfo(final BinderTodo todo) {
        String timestamp = AndroidUtils.formatTimeStampString(
                ApplicationDelegate.getContext(), todo.getCreatedTime(), false);
        if (todo.getCreator() != null) {
            createdByText.setText(
                    ApplicationDelegate.getString(R.string.Created_by,
                            UserNameUtil.getActorFirstName(todo.getCreator()))
                            + " " + timestamp);
        }
        createdByText.setVisibility(View.VISIBLE);
    }

    private void updateDueDate(final BinderTodo todo) {
        if (dueDateText != null) {
            // A due date of 0 means none, and the "Set due date" prompt is shown instead of a
            // date.
            if (todo.getDueDate() != 0) {
                String dueStr = AndroidUtils.formatDueDate(
                        ApplicationDelegate.getContext(), todo.getDueDate());
                dueDateText.setText(dueStr);
            } else {
                dueDateText.setText(R.string.Set_due_date);
            }
            dueDateText.setVisibility(View.GONE);
            dueDateText.setVisibility(View.VISIBLE);
            dueDateText.setEnabled(!todo.isCompleted());
        }
    }

    private void updateReminderTime(long timeMillis) {
        if (reminderMeText != null) {
            if (timeMillis != 0) {
                reminderMeText
                        .setText(AndroidUtils.formatRelativeTimeStampString(
                                ApplicationDelegate.getContext(), timeMillis));
            } else {
                reminderMeText.setText(R.string.Remind_me);
            }
            reminderMeText.setVisibility(View.GONE);
            reminderMeText.setVisibility(View.VISIBLE);
            reminderMeText.setEnabled(!todo.isCompleted());
        }
    }

    @Override
    public void onAddFileClick(View v) {
        // Files can be added only to an open item. The chooser receives the binder id and the
        // start tag.
        if (todo != null && !todo.isCompleted()) {
            Bundle args = new Bundle();
            args.putInt("action_id", 113);
            args.putString("binder_id", mBinderId);
            args.putInt(ARG_START_FROM_TAG, getStartFromTag());
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                    SelectFilesFragment.class, args);
        }
    }

    @Override
    public boolean isCompleted() {
        // Reports false when no item is loaded yet.
        return todo != null ? todo.isCompleted() : false;
    }

    @Override
    public void onItemClicked(BinderPage page) {
        logger.debug("onItemClicked: page = {}", page);
        binderObject = new BinderObject();
        binderObject.setObjectId(mBinderId);
        Navigator.navigateToPageView(getActivity(), binderObject, page);
    }

    @Override
    public void onItemClicked(BinderFile targetFile) {
        logger.debug("onItemClicked: file = {}", targetFile);
        binderObject = new BinderObject();
        binderObject.setObjectId(mBinderId);
        Navigator.navigateToPageView(getActivity(), binderObject, targetFile);
    }

    /**
     * A hidden title text means the editor is open. Closing the editor saves the typed name. The
     * adapter is refreshed whether or not an edit was open.
     */
    private void hideTitleEditor() {
        if (attachmentAdapter != null) {
            attachmentAdapter.notifyDataSetChanged();
        }
        if (titleText != null && titleText.getVisibility() == View.GONE) {
            if (titleEdit != null) {
                titleEdit.setVisibility(View.GONE);

                saveTaskName();
            }
            titleText.setVisibility(View.VISIBLE);
        }
    }

    public void enableTaskNameEdit() {
        if (!todo.isCompleted()) {
            if (attachmentAdapter != null) {
                attachmentAdapter.notifyDataSetChanged();
            }
            if (titleText != null) {
                titleText.setVisibility(View.GONE);
            }
            if (titleEdit != null) {
                titleEdit.setVisibility(View.VISIBLE);

                titleEdit.requestFocus();
                titleEdit.setSelection(titleEdit.getText().length());
                UIDevice.showSoftKeyboard(
                        getActivity().getBaseContext(),
                        titleEdit);
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Saves only on the IME done action. Returning false leaves the event unconsumed.
        if (UIDevice.isActionDone(actionId, event)) {
            saveTaskName();
        }
        return false;
    }

    /**
     * The name is trimmed, and the presenter is called only when it differs from the current name.
     * Example: current "Buy milk" and typed " Buy milk " compare equal, so nothing is sent. The
     * editor is closed and the keyboard hidden either way.
     */
    private void saveTaskName() {
        if (titleEdit != null) {
            String newName = titleEdit.getText().toString().trim();
            String curName = todo.getName();
            if (!TextUtils.equals(curName, newName)) {
                mPresenter.updateName(newName);
            }
            titleEdit.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            UIDevice.hideSoftKeyboard(titleEdit.getContext(), titleEdit);
        }
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean cancelled) {
    }

    @Override
    public void showDeleteConfirmDialog() {
        // On confirmation the presenter deletes the item. Cancel does nothing.
        MXAlertDialog.showConfirmDialog(ApplicationDelegate.getContext(), null,
                ApplicationDelegate.getString(R.string.Do_you_want_to_delete_the_to_do_item),
                R.string.Delete, new MXAlertDialog.OnConfirmDialogListener() {
                    @Override
                    public void onConfirmed() {
                        if (mPresenter != null) {
                            mPresenter.deleteTodo();
                        }
                    }

                    @Override
                    public void onCancelled() {
                    }
                });
    }

    /**
     * Replaces the placeholder with the loaded item. Its ids are copied into the saved-state
     * fields, and the write permission is recomputed before the item is bound and the drawer
     * opened.
     */
    @Override
    public void showTodoDetails(BinderTodo todo) {
        this.todo = todo;
        this.mTodoId = todo.getId();
        this.mTodoObjectId = todo.getObjectId();
        this.mBinderId = todo.getBinderId();

        this.binderObject = new BinderObject();
        binderObject.setObjectId(mBinderId);
        editable = binderObject.canWrite();

        showTaskDetails();
        if (drawerLayout != null) {
            drawerLayout.openDrawer(Gravity.END);
        }
    }

    @Override
    public void showReferences(List<BinderReference> references) {
        // Requires onViewCreated to have run, since the adapter is created there.
        attachmentAdapter.addAll(references);
    }

    @Override
    public void showActivities(BinderFeed activity, int activitiesNumber) {
        updateLatestActivity(activity);
        // The count both selects the plural form and fills its placeholder.
        this.activitiesNumber.setText(ApplicationDelegate.getQuantityString(
                R.plurals.activities,
                activitiesNumber,
                activitiesNumber));
    }

    @Override
    public void hideTodoDetails() {
        // Saves any open title edit before the drawer closes.
        hideTitleEditor();
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawers();
        }
    }

    @Override
    public void showBinderSelectView() {
        Bundle args = new Bundle();
        args.putInt("action_id", 110);
        args.putInt(ARG_START_FROM_TAG, getStartFromTag());
        // Opens the binder chooser without the current binder in the list.
        args.putBoolean("show_current_binder", false);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), ForwardBinderFragment.class, args);
    }

    @Override
    public void showCopySuccessMessage() {
        Toast.makeText(getActivity(), R.string.Forwarded_successfully, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showMoveSuccessMessage() {
        Toast.makeText(getActivity(), R.string.Move_successfully, Toast.LENGTH_LONG).show();
    }

    /**
     * Clearing the ids means a later state save stores nulls. onCreate then builds no placeholder
     * from them after a recreation, because it needs a non-empty item id.
     */
    @Override
    public void onViewClosed() {
        mTodoId = null;
        mTodoObjectId = null;
        mBinderId = null;
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        copyOrMove(index);
    }

    /**
     * Only index 1 means move. Example: a read-only binder offers Copy alone at index 0, so a copy
     * is sent.
     */
    private void copyOrMove(int index) {
        boolean isMove = false;
        if (index == 1) {
            isMove = true;
        }
        mPresenter.onCopyOrMove(isMove);
    }

    private int getStartFromTag() {
        // Without fragment arguments this returns 0, the same as a missing tag.
        Bundle args = getArguments();
        return args != null ? args.getInt(ARG_START_FROM_TAG) : 0;
    }
}
