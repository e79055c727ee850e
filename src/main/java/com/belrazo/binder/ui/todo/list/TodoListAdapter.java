/*
 * Backs a to-do list view by turning the tasks held by its filterable base adapter
 * (mShowingObjects) into list rows. Each notifyDataSetChanged calls the base sort, for which
 * getComparator supplies taskComparator. It then rebuilds visibleTasks, dropping completed tasks
 * unless the user expanded them, and recomputes sectionDividers, which maps a row position to the
 * label of the completed-tasks heading. Row positions therefore mix task rows and divider rows,
 * and getTranslatedItemPosition maps a row back to a task index. Checkbox clicks, heading taps and
 * drags are reported to a TaskActionListener with the task objects involved.
 */
package com.belrazo.binder.ui.todo.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TodoListAdapter extends FilterableDynamicArrayAdapter<BinderTodo> {

    private static Logger logger = LoggerFactory.getLogger(TodoListAdapter.class);
    private final Context adapterContext;
    private boolean editMode;
    private boolean hideFirstItem;
    private final LayoutInflater layoutInflater;

    /**
     * True while a non-empty filter string is applied; isCanDrag refuses drags then.
     */
    private boolean filtering = false;

    /**
     * Indicates whether the adapter supports reordering tasks by dragging
     */
    private boolean supportReorder = false;

    /**
     * When false, filterDoneTasks and setDividers leave no task rows and no divider, so getCount
     * is zero.
     */
    private boolean isList;
    private int filterId;
    private int completedTasksCount;
    private int newTaskPosition;

    /**
     * Chooses the ordering within the incomplete and completed groups in taskComparator; dragItem
     * resets it to CUSTOMIZE.
     */
    private TodoListFragment.SortType sortType = TodoListFragment.SortType.CUSTOMIZE;

    /**
     * Maps a row position to the heading labels shown there. setDividers puts at most one entry,
     * at the index of the first completed task; the TreeMap keeps keys ordered so
     * getTranslatedItemPosition and getSectionDetails can walk or floor them.
     */
    private TreeMap<Integer, Pair<String, String>> sectionDividers;
    private boolean readOnly = false;
    /**
     * Row position highlighted in bindView; -1 means no row.
     */
    private int selectedPosition = -1;

    /**
     * notifyDataSetChanged also resorts and rebuilds rows, so the highlight applies to the row
     * position after that rebuild.
     */
    public void setSelectedItem(int itemPosition) {
        this.selectedPosition = itemPosition;
        notifyDataSetChanged();
    }

    /**
     * Affects only rows bound after this call; it does not refresh the list.
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public TodoListAdapter(Context context, boolean isList, int filterId, TaskActionListener listener) {

        // The super class gets the application context when none is passed, and adapterContext
        // does the same. getSystemService below is called on adapterContext.
        super(context == null ? ApplicationDelegate.getContext() : context);
        adapterContext = context == null ? ApplicationDelegate.getContext() : context;
        editMode = false;
        hideFirstItem = false;
        layoutInflater = (LayoutInflater) adapterContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        visibleTasks = new ArrayList<BinderTodo>();
        this.isList = isList;
        this.filterId = filterId;
        // Field initializers such as showCompletedTasks = false and taskActionListener = null have
        // already run before this body, so the listener stored here is not overwritten.
        this.taskActionListener = listener;
        this.completedTasksCount = 0;
        newTaskPosition = 0;
        sectionDividers = new TreeMap<Integer, Pair<String, String>>();

        // Builds the initial rows from whatever the base adapter holds at construction.
        filterDoneTasks();
        setDividers();
    }

    /**
     * Toggles whether completed tasks are shown in the list
     */
    private final View.OnClickListener completedToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // add or remove completed tasks
            showCompletedTasks = !showCompletedTasks;
            // notifyDataSetChanged refilters with the new flag, so visibleTasks below already
            // reflects it.
            notifyDataSetChanged();
            // When expanded, the listener gets the new visibleTasks size, which then counts
            // completed tasks too.
            if (showCompletedTasks && (null != taskActionListener)) {
                taskActionListener.onScroll(visibleTasks.size());
            }
        }
    };

    /**
     * Rebuilds visibleTasks from mShowingObjects in their current order. Null entries are skipped
     * only when completed tasks are hidden; outside list mode visibleTasks stays empty.
     */
    public void filterDoneTasks() {
        visibleTasks.clear();
        if (isList) {
            if (showCompletedTasks) {
                visibleTasks.addAll(mShowingObjects);
            } else {
                for (BinderTodo todo : mShowingObjects) {
                    if (todo != null) {
                        if (!todo.isCompleted()) {
                            visibleTasks.add(todo);
                        }
                    }
                }
            }
        }
    }

    /**
     * Places the heading at the index of the first completed task. With taskComparator's order
     * every task from there on is completed, so completedTasksCount is taskCount - i. Example:
     * five tasks whose first completed one sits at index 3 give a count of 2 and a divider keyed
     * 3. With no completed task there is no divider and the count is 0.
     */
    public void setDividers() {
        sectionDividers.clear();
        completedTasksCount = 0;
        int taskCount = 0;

        if (isList) {
            taskCount = mShowingObjects.size();
        }
        for (int i = 0; i < taskCount; i++) {
            if (mShowingObjects.get(i).isCompleted()) {
                completedTasksCount = taskCount - i;
                String completedTaskString = adapterContext.getResources().getQuantityString(
                        R.plurals.label_completed_tasks_heading, completedTasksCount,
                        completedTasksCount);
                // Both halves of the pair hold the same plural label; bindView shows the first.
                sectionDividers.put(i, new Pair<String, String>(completedTaskString,
                        completedTaskString));
                break;
            }
        }
    }

    /**
     * Moves the heading entry to another row key, keeping its labels. The next
     * notifyDataSetChanged recomputes dividers from the data and replaces it.
     */
    public void changeDividerPosition(int previous, int newPosition) {
        Pair<String, String> originalValue = sectionDividers.remove(previous);
        sectionDividers.put(newPosition, originalValue);
    }

    private boolean showCompletedTasks = false;

    /**
     * Callbacks through which the adapter reports user actions; the adapter itself changes no
     * task.
     */
    public interface TaskActionListener {

        void onTaskChecked(BinderTodo task, boolean checked);

        void onTaskMarked(BinderTodo task, boolean marked);

        void onTaskReorder(BinderTodo srcTodo, BinderTodo dstTodo);

        void onScroll(int incompletedTaskCount);
    }

    private TaskActionListener taskActionListener = null;

    /**
     * The checkbox tag is the task index bindView stored. It indexes mShowingObjects, which lines
     * up with visibleTasks while completed tasks sort after incomplete ones.
     */
    private final View.OnClickListener taskCheckedListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            CompoundButton cb = (CompoundButton) v;
            boolean isChecked = cb.isChecked();
            int listIndex = (int) v.getTag();
            if (taskActionListener == null) {
                return;
            }
            // Indexes outside mShowingObjects are ignored.
            if (listIndex >= 0 && listIndex < mShowingObjects.size()) {
                taskActionListener.onTaskChecked(mShowingObjects.get(listIndex), isChecked);
            }
            // Checking a task clears the highlight index; no refresh is triggered here, so it
            // shows at the next bind.
            if (isChecked) {
                selectedPosition = -1;
            }
        }
    };

    /**
     * Same tag scheme as taskCheckedListener, reporting star changes; the selected row is left
     * unchanged.
     */
    private final View.OnClickListener taskMarkedListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            CompoundButton cb = (CompoundButton) v;
            boolean isChecked = cb.isChecked();
            int listIndex = (int) v.getTag();
            if (taskActionListener == null) {
                return;
            }
            if (listIndex >= 0 && listIndex < mShowingObjects.size()) {
                taskActionListener.onTaskMarked(mShowingObjects.get(listIndex), isChecked);
            }
        }
    };

    /**
     * Tasks that currently get rows, in display order, filled by filterDoneTasks; getCount adds
     * the divider rows to its size.
     */
    private final List<BinderTodo> visibleTasks;

    /**
     * Case-insensitive substring match on the task name; a null or empty name never matches.
     * Example: filter "MIL" matches "Buy milk".
     */
    @Override
    public boolean isMatched(BinderTodo object, String filterString) {

        String title = object.getName();
        if (TextUtils.isEmpty(title)) {
            return false;
        }
        return title.toLowerCase().contains(filterString.toLowerCase());

    }

    /**
     * Completed tasks always sort after incomplete ones; sortType only orders tasks within each of
     * those two groups.
     */
    private Comparator<BinderTodo> taskComparator = new Comparator<BinderTodo>() {
        @Override
        public int compare(BinderTodo lt, BinderTodo rt) {
            // -1 is a placeholder; every branch below assigns result.
            int result = -1;
            if (lt.isCompleted() != rt.isCompleted()) {
                result = lt.isCompleted() ? 1 : -1;
            } else {
                switch (sortType) {
                // Starred tasks come first, then newest created first.
                case PRIORITY:
                    if (lt.isMarked() != rt.isMarked()) {
                        result = lt.isMarked() ? -1 : 1;
                    } else {
                        result = compareByCreatedTime(lt, rt);
                    }
                    break;
                case DUE_DATE:
                    // Tasks with no due date (0) go last. Otherwise the later date sorts first:
                    // due 200 against 100 gives -1, putting 200 ahead. Equal dates fall back to
                    // creation time.
                    if (lt.getDueDate() != rt.getDueDate()) {
                        long lDueDate = lt.getDueDate();
                        long rDueDate = rt.getDueDate();
                        if (lDueDate == 0) {
                            result = 1;
                        } else if (rDueDate == 0) {
                            result = -1;
                        } else if (lDueDate == rDueDate) {
                            result = 0;
                        } else {
                            result = lDueDate < rDueDate ? 1 : -1;
                        }
                    } else {
                        result = compareByCreatedTime(lt, rt);
                    }
                    break;
                case ASSIGNEE:
                    // Assignees are compared by reference: the same object falls back to creation
                    // time. Otherwise tasks without an assignee go last and the rest order by name
                    // ignoring case, so two distinct members with equal names compare as 0.
                    if (lt.getAssignee() != rt.getAssignee()) {
                        if (lt.getAssignee() == null) {
                            result = 1;
                        } else if (rt.getAssignee() == null) {
                            result = -1;
                        } else {
                            result = lt.getAssignee().getName()
                                    .compareToIgnoreCase(rt.getAssignee().getName());
                        }
                    } else {
                        result = compareByCreatedTime(lt, rt);
                    }
                    break;
                case ALPHABETICALLY:
                    // Case-insensitive by name; equal names fall back to newest created first.
                    result = lt.getName().equalsIgnoreCase(rt.getName()) ? compareByCreatedTime(lt,
                            rt) : lt.getName().compareToIgnoreCase(rt.getName());
                    break;
                case CUSTOMIZE:
                    // Ascending order number; equal numbers give 1, never 0.
                    result = lt.getOrderNumber() < rt.getOrderNumber() ? -1 : 1;
                    break;
                // Any other sort type orders like PRIORITY.
                default:
                    if (lt.isMarked() != rt.isMarked()) {
                        result = lt.isMarked() ? -1 : 1;
                    } else {
                        result = compareByCreatedTime(lt, rt);
                    }
                    break;
                }
            }
            return result;
        }

        // Returns -1 when lt was created later, so newer tasks come first; equal times give 0.
        private int compareByCreatedTime(BinderTodo lt, BinderTodo rt) {
            return lt.getCreatedTime() == rt.getCreatedTime() ? 0
                    : (lt.getCreatedTime() > rt.getCreatedTime() ? -1 : 1);
        }

    };

    // Required for the FilterableDynamicAdapter.
    @Override
    protected Comparator<? super BinderTodo> getComparator() {
        return taskComparator;
    }

    /**
     * Caches a task row's child views and wires its two checkboxes to the adapter's listeners once
     * per inflated view, so bindView only updates state and tags.
     */
    static class TaskViewHolder {

        public TaskViewHolder(View convertView, View.OnClickListener checkListener,
                View.OnClickListener markListener) {
            taskCheckBox = (CheckBox) convertView.findViewById(R.id.task_checkbox);
            starredCheckBox = (CheckBox) convertView.findViewById(R.id.task_starred_checkbox);
            titleView = (TextView) convertView.findViewById(R.id.task_title_textview);
            subtitleView = (TextView) convertView.findViewById(R.id.task_subtitle_textview);
            attachmentIcon = (ImageView) convertView.findViewById(R.id.task_attachment_imageview);
            commentIcon = (ImageView) convertView.findViewById(R.id.task_comment_imageview);
            avatarView = (MXAvatarImageView) convertView.findViewById(R.id.task_assign_placeholder);
            taskCheckBox.setOnClickListener(checkListener);
            starredCheckBox.setOnClickListener(markListener);
            dragHandle = ((ImageView) convertView.findViewById(R.id.drag_move_imageview));
            mainLayout = ((RelativeLayout) convertView.findViewById(R.id.main_relative_layout));
        }

        public CheckBox taskCheckBox;
        public CheckBox starredCheckBox;
        public TextView titleView;
        public TextView subtitleView;
        public ImageView attachmentIcon;
        public ImageView commentIcon;
        public MXAvatarImageView avatarView;
        public ImageView dragHandle;
        public RelativeLayout mainLayout;
    }

    /**
     * Caches a heading row's clickable section, its label and the expand indicator.
     */
    static class LabelViewHolder {

        public LabelViewHolder(View convertView) {
            sectionView = convertView.findViewById(R.id.task_label_section);
            labelView = (TextView) convertView.findViewById(R.id.task_label);
            indicatorCheckBox = (CheckBox) convertView.findViewById(R.id.task_label_indicator);
        }

        public View sectionView;
        public TextView labelView;
        public CheckBox indicatorCheckBox;
    }

    /**
     * Divider rows count alongside task rows: 3 visible tasks and one divider give 4 rows.
     */
    @Override
    public int getCount() {
        return visibleTasks.size() + sectionDividers.size();
    }

    @Override
    public BinderTodo getItem(int position) {

        // check if the position of the item is not divider's position.
        if (sectionDividers.containsKey(position)) {
            return null;
        } else {
            // Other rows map into visibleTasks after subtracting the dividers at or before them.
            return visibleTasks.get(getTranslatedItemPosition(position));
        }
    }

    @Override
    public int getItemViewType(int position) {

        // 2 for a divider, 0 for a task
        if (sectionDividers.containsKey(position)) {
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * Every row reports id 0.
     */
    @Override
    public long getItemId(int index) {

        return 0;
    }

    public int getAllTasksSize() {
        return mShowingObjects.size();
    }

    public int getCompletedTasksSize() {
        return completedTasksCount;
    }

    /**
     * Example: 6 tasks with 2 completed give 4.
     */
    public int getNonCompletedTasksSize() {
        return getAllTasksSize() - completedTasksCount;
    }

    /**
     * Returns the labels of the nearest divider at or before position, or null if position comes
     * before every divider.
     */
    public Pair<String, String> getSectionDetails(int position) {
        Map.Entry<Integer, Pair<String, String>> entry = sectionDividers.floorEntry(position);
        return entry == null ? null : entry.getValue();
    }

    /**
     * Subtracts the number of divider keys at or below position. Keys iterate in ascending order,
     * so the loop stops at the first key above it. Example: with a divider at 3, position 5 maps
     * to 4 and position 2 stays 2.
     */
    public int getTranslatedItemPosition(int position) {

        int totalDividers = sectionDividers.size();
        int numberOfDividers = 0;

        if (totalDividers > 0) {
            Iterator<Integer> iterator = sectionDividers.keySet().iterator();
            while (iterator.hasNext()) {
                Integer i = iterator.next();
                if (i <= position) {
                    numberOfDividers++;
                } else {
                    break;
                }
            }
        }
        int translatedPosition = position - numberOfDividers;
        return translatedPosition;
    }

    /**
     * Rows whose view tag is not the expected holder are left unbound.
     */
    @Override
    protected void bindView(final View convertView, Context context, int position) {
        int rowType = getItemViewType(position);

        // The background is reset on every task row because views are reused; otherwise a stale
        // highlight would carry over.
        if (rowType != 2) {
            if (position == selectedPosition) {
                convertView.setBackgroundColor(context.getResources().getColor(
                        R.color.list_cell_selected));
            } else {
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        switch (rowType) {
        case 0:
            TaskViewHolder holder = (convertView.getTag() instanceof TaskViewHolder) ? ((TaskViewHolder) convertView
                    .getTag()) : null;

            if (null != holder) {
                BinderTodo task = getItem(position);

                if (null != task) {

                    // Tag the checkbox so we can see which task position it is referring to
                    int translatedItemPosition = getTranslatedItemPosition(position);
                    holder.taskCheckBox.setTag(translatedItemPosition);
                    holder.starredCheckBox.setTag(translatedItemPosition);
                    boolean isComplete = task.isCompleted();

                    // Completed tasks cannot be starred, and read-only mode disables both boxes.
                    holder.taskCheckBox.setChecked(isComplete);
                    holder.starredCheckBox.setClickable(!isComplete);
                    if (readOnly) {
                        holder.starredCheckBox.setEnabled(false);
                    } else {
                        holder.starredCheckBox.setEnabled(!isComplete);
                    }
                    holder.starredCheckBox.setChecked(task.isMarked());
                    holder.taskCheckBox.setEnabled(!readOnly);
                    // Set the name of the task
                    String taskName = task.getName();
                    if (TextUtils.isEmpty(taskName)) {
                        holder.titleView.setText(R.string.Unknown);
                    } else {
                        holder.titleView.setText(taskName);
                    }

                    if (isComplete) {
                        holder.titleView.setTextColor(ApplicationDelegate
                                .getColor(R.color.textview_text_disabled));
                    } else {
                        holder.titleView.setTextColor(ApplicationDelegate
                                .getColor(R.color.text_tasklist_title));
                    }
                    if (task.getDueDate() == 0) {
                        holder.subtitleView.setVisibility(View.GONE);
                    } else {
                        holder.subtitleView.setVisibility(View.VISIBLE);
                    }

                    // Set the icons in the task panel.
                    if (task.hasReferences()) {
                        holder.attachmentIcon.setVisibility(View.GONE);
                    } else {
                        holder.attachmentIcon.setVisibility(View.VISIBLE);
                    }

                    if (task.getCommentCount() <= 0) {
                        holder.commentIcon.setVisibility(View.GONE);
                    } else {
                        holder.commentIcon.setVisibility(View.VISIBLE);
                        holder.commentIcon.setEnabled(!isComplete);
                    }

                    // Due text is coloured by getDueDateColor: red for past days, blue for today
                    // or later.
                    long dueDate = task.getDueDate();
                    if (dueDate == 0) {
                        holder.subtitleView.setVisibility(View.GONE);
                    } else {
                        String dueDateStr = AndroidUtils.formatDueDate(
                                ApplicationDelegate.getContext(), dueDate);
                        holder.subtitleView.setText(dueDateStr);
                        int dueColor = getDueDateColor(dueDate);
                        holder.subtitleView.setTextColor(dueColor);
                    }

                    // This sets the icon's final state: visible only when the task has references,
                    // and disabled for completed tasks.
                    if (task.hasReferences()) {
                        holder.attachmentIcon.setVisibility(View.VISIBLE);
                        holder.attachmentIcon.setEnabled(!isComplete);
                    } else {
                        holder.attachmentIcon.setVisibility(View.GONE);
                    }

                    // Show the assignee's avatar if there is one
                    BinderMember assignedUser = task.getAssignee();
                    // A member without an id counts as no assignee. Teams get a fixed drawable,
                    // and others get their picture, or null, with their initials.
                    if (null != assignedUser && !TextUtils.isEmpty(assignedUser.getId())) {
                        MXAvatarImageView imageView = holder.avatarView;
                        if (assignedUser.isTeam()) {
                            imageView.setAvatarPictureResource(R.drawable.contacts_cell_team);
                        } else {
                            String avatarUrl = null;
                            if (assignedUser.getPicture() != null) {
                                avatarUrl = assignedUser.getPicture();
                            }
                            imageView.setAvatarPicture(avatarUrl, ContactInfo.getInitials(
                                    assignedUser));
                        }
                        holder.avatarView.setVisibility(View.VISIBLE);
                    } else {
                        // Clearing the picture keeps a reused row from showing an earlier task's
                        // avatar.
                        holder.avatarView.setAvatarPictureResource(0);
                        holder.avatarView.setVisibility(View.GONE);
                    }

                    // Strike through the title of completed tasks
                    if (isComplete) {
                        // The flag is set with OR and cleared with a mask rather than replacing
                        // all flags, so other paint flags survive and a reused row loses the
                        // strike when its task is incomplete.
                        holder.titleView.setPaintFlags(holder.titleView.getPaintFlags()
                                | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        holder.titleView.setPaintFlags(holder.titleView.getPaintFlags()
                                & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                    convertView.setEnabled(!isComplete);
                }
            }
            break;

        case 2:
            LabelViewHolder labelViewholder = (convertView.getTag() instanceof LabelViewHolder) ? ((LabelViewHolder) convertView
                    .getTag()) : null;

            // For a heading row the label comes from the pair's first string. In list mode,
            // tapping the section toggles completed tasks and the box reflects the current state.
            if (sectionDividers.get(position) != null && labelViewholder != null) {

                labelViewholder.labelView
                        .setText(sectionDividers.get(position).first);
                if (isList) {
                    labelViewholder.sectionView.setOnClickListener(completedToggleListener);
                    labelViewholder.indicatorCheckBox.setChecked(showCompletedTasks);
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Creates a view and holder matching getItemViewType; any other type yields null.
     */
    @Override
    protected View newView(Context ctx, int position, ViewGroup container, int resId) {
        View view = null;

        switch (getItemViewType(position)) {
        case 0:
            // Task rows are inflated without a parent, so layout attributes on the XML root are
            // not applied.
            view = layoutInflater.inflate(R.layout.task_listitem, null);
            TaskViewHolder taskViewHolder = new TaskViewHolder(view, taskCheckedListener,
                    taskMarkedListener);
            view.setTag(taskViewHolder);
            ImageRecycler.addAdapterView(this, view);
            break;
        case 2:
            view = layoutInflater.inflate(R.layout.task_label_listitem, container, false);
            LabelViewHolder labelViewHolder = new LabelViewHolder(view);
            view.setTag(labelViewHolder);
            break;
        default:
            break;
        }
        return view;
    }

    /**
     * Must exceed the largest type getItemViewType returns, which is 2.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * True only at a divider's row key that holds labels.
     */
    public boolean isDividerAtPosition(int position) {
        return sectionDividers.get(position) != null;
    }

    /**
     * Overdue means earlier than now and not on today's date, so a due time earlier today still
     * shows blue.
     */
    private int getDueDateColor(long dueDate) {
        if (!DateUtils.isToday(dueDate) && dueDate < System.currentTimeMillis()) {

            return adapterContext.getResources().getColor(R.color.text_overdue_red);
        } else {
            return adapterContext.getResources().getColor(R.color.text_taskdetails_blue_text);
        }
    }

    public boolean isList() {
        return isList;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }

    public void setHideFirstItem(boolean hideFirstItem) {
        this.hideFirstItem = hideFirstItem;

    }

    public void setIsList(boolean isList) {
        this.isList = isList;

    }

    public void setNewTaskPosition(int newTaskPosition) {
        this.newTaskPosition = newTaskPosition;

    }

    /**
     * Order matters: filterDoneTasks and setDividers read the freshly sorted list, and the base
     * notification comes last so views bind against the rebuilt rows.
     */
    @Override
    public void notifyDataSetChanged() {

        sort();
        filterDoneTasks();
        setDividers();
        super.notifyDataSetChanged();
    }

    /**
     * Stores the order and applies it at once.
     */
    public void sortTask(TodoListFragment.SortType filterType) {
        setSortType(filterType);
        notifyDataSetChanged();
    }

    /**
     * Only stores the type; it takes effect at the next notifyDataSetChanged.
     */
    public void setSortType(TodoListFragment.SortType type) {
        sortType = type;
    }

    /**
     * Returns the heading's row, or getCount when no task is completed. In list mode this equals
     * the number of incomplete tasks: with 3 incomplete and 2 completed shown, 6 - 2 - 1 = 3; with
     * them hidden, 4 - 1 = 3.
     */
    public int getDividerPos() {
        if (getCompletedTasksSize() == 0) {
            return getCount();
        } else {
            if (showCompletedTasks) {
                return (getCount() - getCompletedTasksSize()) - 1;
            } else {
                return getCount() - 1;
            }
        }
    }

    /**
     * Records whether a non-empty filter is active before the base adapter filters.
     */
    @Override
    public void filter(final String prefix) {
        if (TextUtils.isEmpty(prefix)) {
            filtering = false;
        } else {
            filtering = true;
        }
        super.filter(prefix);

    }

    /**
     * Returns the same list object the adapter reads from.
     */
    public List<BinderTodo> getAllShowingTasks() {
        return mShowingObjects;
    }

    /**
     * Reads mOriginalValues only when it exists and position lies in [0, getDividerPos());
     * otherwise returns null.
     */
    public BinderTodo getOriginalItem(int position) {
        if (mOriginalValues != null && position > -1 && position < getDividerPos()) {
            return mOriginalValues.get(position);
        }
        return null;
    }

    public void setSupportReorder(boolean support) {
        this.supportReorder = support;
    }

    /**
     * The sort type is switched to CUSTOMIZE before the range check, so even a rejected drag
     * changes it. Both ends must lie among the incomplete rows.
     */
    public void dragItem(int from, int to) {
        sortType = TodoListFragment.SortType.CUSTOMIZE;
        if (mShowingObjects.size() > 0 && from >= 0 && from < getDividerPos()
                && to >= 0 && to < getDividerPos()) {
            BinderTodo fromItem = mShowingObjects.get(from);
            BinderTodo nextTodo = null;
            // The listener is told which task the moved one should precede. Moving down, the item
            // lands after row to, so its successor is to + 1; moving up, it takes row to and
            // precedes the task now there. Example: with divider position 5, moving 1 to 3 gives
            // successor index 4, and moving 3 to 1 gives index 1.
            int nextTodoPosition = ((to > from) ? (to + 1) : to);
            // Dropping on the last incomplete row leaves nextTodo null, meaning no successor.
            if (to < getDividerPos() - 1) {
                nextTodo = mShowingObjects.get(nextTodoPosition);
            }

            if (taskActionListener != null) {
                taskActionListener.onTaskReorder(fromItem, nextTodo);
            }
        }
    }

    /**
     * Drag is allowed only on incomplete task rows, never on dividers, with reordering enabled and
     * no filter active.
     */
    public boolean isCanDrag(int position) {
        BinderTodo item = getItem(position);
        if (item != null && supportReorder && !item.isCompleted() && !filtering) {
            return true;
        }
        return false;
    }

}
