package com.belrazo.binder.ui.todo.list;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpListFragment;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A fragment showing a sortable, searchable list of todos.
 */
public class TodoListFragment extends MvpListFragment<TodoListPresenter> implements
        DrawerLayout.DrawerListener, TextWatcher, View.OnClickListener,
        AdapterView.OnItemClickListener, PopupMenu.OnMenuItemClickListener,
        TodoListAdapter.TaskActionListener, TodoListView {
    /**
     * Argument key read by isLazyLoadingEnabled. When there are no arguments or the key is
     * missing, lazy loading is on.
     */
    public static final String ARG_LAZY_LOADING = "lazy_loading_enabled";

    private static Logger logger = LoggerFactory.getLogger(TodoListFragment.class);

    // the adapter that displays the tasks
    private TodoListAdapter adapter;

    private EditText searchEditText = null;

    /**
     * Each index matches an item's position in the sort popup menu. onClick checks
     * menus.getItem(getIndex()), and onMenuItemClick maps item.getOrder() back through
     * getTypeByIndex.
     */
    public enum SortType {
        PRIORITY(0), DUE_DATE(1), ALPHABETICALLY(2), ASSIGNEE(3), CUSTOMIZE(4);

        private int index;

        SortType(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        /**
         * Linear lookup over the five constants. An index that matches none falls back to
         * CUSTOMIZE, so 7 gives CUSTOMIZE.
         */
        public static SortType getTypeByIndex(int index) {
            for (SortType type : values()) {
                if (type.index == index) {
                    return type;
                }
            }
            return CUSTOMIZE;
        }
    }

    /**
     * CUSTOMIZE stands for the manual drag order and leaves no popup item checked.
     */
    private SortType sortType = SortType.CUSTOMIZE;

    private UserBinder userBinder;

    /**
     * new Handler() binds to the Looper of the thread that constructs the fragment, and
     * notifyDataSetChanged posts its work there.
     */
    private Handler handler = new Handler();

    private BinderTodo selectedTodo;

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    /**
     * The drawer is unlocked while open so the user can swipe it shut. On close it is locked
     * closed again, so a swipe can't reopen it.
     */
    @Override
    public void onDrawerOpened(View drawerView) {
        ((DrawerLayout) drawerView.getParent()).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

    }

    @Override
    public void onDrawerClosed(View drawerView) {
        ((DrawerLayout) drawerView.getParent()).setDrawerLockMode(
                DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        clearSelection();
        mPresenter.onTodoDetailClosed();

    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    @Override
    public void onTaskChecked(BinderTodo task, boolean checked) {
        mPresenter.completeTodo(task, checked);

    }

    @Override
    public void onTaskMarked(BinderTodo task, boolean checked) {
        mPresenter.flagTodo(task, checked);

    }

    /**
     * Called by the adapter to jump the list so the given position is selected.
     */
    @Override
    public void onScroll(int position) {
        getListView().setSelection(position);
    }

    @Override
    public void onTaskReorder(BinderTodo moveTodo, BinderTodo nextTodo) {
        mPresenter.reorderTodo(moveTodo, nextTodo);

    }

    private DragSortListView.DropListener dropListener =
            new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                    // Drops onto the same row, or before the adapter exists, are ignored.
                    if (from != to && adapter != null) {
                        if (to > from) {
                            int nextPosition = to + 1;
                        }

                        // A drop in a non-manual sort first switches to CUSTOMIZE.
                        // reorderShowingTasks then rebuilds the adapter in the order
                        // getAllShowingTasks returns, so dragItem's from and to index into that
                        // order.
                        if (sortType != SortType.CUSTOMIZE) {
                            sortType = SortType.CUSTOMIZE;
                            reorderShowingTasks();
                            adapter.dragItem(from, to);
                        } else {
                            adapter.dragItem(from, to);
                        }
                    }
                }
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is built in onCreate, before any view exists, so presenter callbacks and
        // attachAdapter always find it.
        adapter = new TodoListAdapter(getActivity(), true, 0, this);
        adapter.setSupportReorder(true);

        userBinder = null;
        if (getArguments() != null && getArguments().getParcelable(
                "UserBinderVO") != null) {
            UserBinderVO data = Parcels.unwrap(
                    getArguments().getParcelable("UserBinderVO"));
            userBinder = data.toUserBinder();
        }

        if (userBinder == null) {
            mPresenter = new MyTodoListPresenterImpl();
        } else {
            mPresenter = new TodoListPresenterImpl();
        }
        mPresenter.initialize(userBinder);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Read on every call, so it follows the current arguments.
     */
    private boolean isLazyLoadingEnabled() {
        boolean retVal = true;
        if (getArguments() != null) {
            retVal = getArguments().getBoolean(ARG_LAZY_LOADING, true);
        }
        return retVal;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_board_task_list, container, false);
        return mRootView;
    }

    /**
     * Custom DragSortController with 'hidden' section.
     */
    public class DragSortSectionController extends DragSortController  {
        DragSortListView listView;

        public DragSortSectionController(DragSortListView dslv) {
            super(dslv);
            listView = dslv;
        }

        /**
         * Returns -1 to refuse a drag when the touch lands on the divider row or at or past the
         * list's right edge. With width 480, touchX 480 gives -1.
         */
        @Override
        public int startDragPosition(MotionEvent ev) {
            int res = super.dragHandleHitPosition(ev);
            // 'hidden' section. we can't drag it
            if (res == adapter.getDividerPos()) {
                res = -1;
            } else {
                int width = listView.getWidth();
                int touchX = (int) ev.getX();
                if (touchX >= width) {
                    res = -1;
                }
            }
            return res;
        }

        /**
         * Position recorded in onCreateFloatView. onDragFloatView uses it to tell which side of
         * the divider the drag began on.
         */
        private int floatPosition;

        @Override
        public View onCreateFloatView(int position) {
            floatPosition = position;
            // Returning null when the adapter says the row can't be dragged gives no floating view
            // for it.
            return !adapter.isCanDrag(position) ? null : super.onCreateFloatView(position);
        }

        private int floatHeight = -1;

        @Override
        public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {

            final int first = listView.getFirstVisiblePosition();
            final int lvDivHeight = listView.getDividerHeight();
            // -1 means no height has been cached yet, so only the first drag's float height is
            // stored.
            if (floatHeight == -1) {
                floatHeight = floatView.getHeight();
            }

            // getChildAt takes an index among the visible children, so the first visible position
            // is subtracted. With the divider at 5 and the first visible row at 2, child 3 is
            // used. It is null when the divider is scrolled off, and then no clamp applies.
            View div = listView.getChildAt(adapter.getDividerPos() - first);

            if (div != null) {
                // Rows after the divider are clamped below it: bottom 300 with divider height 2
                // keeps y at 302 or more. Rows before it are clamped above it: top 300, divider
                // height 2 and float height 60 keep y at 238 or less.
                if (floatPosition > adapter.getDividerPos()) {
                    // don't allow floating View to go above section divider
                    final int limit = div.getBottom() + lvDivHeight;
                    if (floatPoint.y < limit) {
                        floatPoint.y = limit;
                    }
                } else {
                    // don't allow floating View to go below section divider
                    final int limit = div.getTop() - lvDivHeight - floatView.getHeight();
                    if (floatPoint.y > limit) {
                        floatPoint.y = limit;
                    }
                }
            }
        }

        @Override
        public void onDestroyFloatView(View floatView) {
            // do nothing
        }

    }

    /**
     * The controller uses each row's main layout as the drag handle and tints the floating row
     * with the selected-cell colour while it is dragged.
     */
    public DragSortController buildController(DragSortListView dslv) {
        DragSortController controller = new DragSortSectionController(dslv);
        controller.setDragHandleId(R.id.main_relative_layout);
        controller.setSortEnabled(true);
        controller.setBackgroundColor(getResources().getColor(R.color.list_cell_selected));
        // start dragging on long press
        controller.setDragInitMode(2);
        return controller;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The empty view is shown only for the user's own list or a writable binder. Otherwise an
        // empty list gets no placeholder.
        if (userBinder == null || (userBinder != null && userBinder.canWrite())) {
            // view for empty result
            RelativeLayout emptyView = (RelativeLayout) view.findViewById(R.id.empty_view);
            emptyView.setVisibility(View.VISIBLE);
            super.getListView().setEmptyView(emptyView);
        }

        // listener for opening a task when clicking on a list item
        super.getListView().setOnItemClickListener(this);
        ((DragSortListView) super.getListView()).setDropListener(dropListener);
        // The same controller is both the float view manager and the touch listener, so its
        // startDragPosition and onDragFloatView rules govern every drag.
        DragSortController mController = buildController((DragSortListView) super.getListView());
        ((DragSortListView) super.getListView()).setFloatViewManager(mController);
        ((DragSortListView) super.getListView()).setOnTouchListener(mController);
        ((DragSortListView) super.getListView()).setDragEnabled(true);


        // when the user starts scrolling, hide the keyboard
        super.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any state other than idle, whether touch scrolling or flinging, hides the soft
                // keyboard for the search field.
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    UIDevice.hideSoftKeyboard(getActivity(), searchEditText);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
            }
        });

        searchEditText = (EditText) view.findViewById(R.id.et_search);
        searchEditText.addTextChangedListener(this);

        // Covers a fragment that is already visible when its view is built. attachAdapter skips
        // the call if an adapter is already set.
        if (super.getUserVisibleHint()) {
            attachAdapter();
        }

        // The presenter is started only after the list and search field are wired, so its first
        // showTodoList finds them ready.
        mPresenter.onViewCreate(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Moves focus to the list on every resume.
        getListView().requestFocus();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The menu item's order is taken as a SortType index. Returning false reports the click as
        // not consumed.
        sortType = SortType.getTypeByIndex(item.getOrder());
        applySortType(sortType);
        return false;
    }

    private void applySortType(SortType type) {
        sortType = type;
        if (adapter != null) {
            adapter.sortTask(type);
        }
    }

    /**
     * With lazy loading, the adapter is attached when the list is first shown and kept (the
     * drag-sort list registers its observer on each adapter it is given and never unregisters it,
     * so the same adapter can't be given twice). Without it, onActivityCreated attaches it once.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isLazyLoadingEnabled()) {
            if (isVisibleToUser) {
                attachAdapter();
            }
        }
    }

    /**
     * Sets the fragment's adapter only while the list has none, so repeated visibility changes
     * never hand the same adapter over twice. The local variable shadows the field.
     */
    private void attachAdapter() {
        logger.debug("onVisible(), begin");
        ListAdapter adapter = getListAdapter();
        if (adapter == null) {
            super.setListAdapter(this.adapter);
        }

        logger.debug("onVisible(), end");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without lazy loading, this is the single place the adapter is attached.
        if (!isLazyLoadingEnabled()) {
            setListAdapter(adapter);
        }
    }

    /**
     * This method is for jumping to the detail info board_task
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The row is read from the attached list adapter by the clicked position, highlighted, and
        // handed to the presenter, which opens its detail.
        BinderTodo task = (BinderTodo) getListAdapter().getItem(position);
        selectedTodo = task;
        adapter.setSelectedItem(position);
        mPresenter.onTodoClicked(task);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == 7) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

            if (info.position >= getListAdapter().getCount()) {
                return true;
            }

            final BinderTodo todoItem = (BinderTodo) getListAdapter().getItem(info.position);
            switch (item.getOrder()) {
                case 1:
                    if (todoItem != null) {
                        ClipboardUtil.copyToClipboard(getActivity(), todoItem.getName());
                        UIDevice.showToastMessageCenter(getActivity(),
                                getString(R.string.Copied_Successfully));
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_sort:
                PopupMenu popup = new PopupMenu(getActivity(), view);
                popup.setOnMenuItemClickListener(this);
                MenuInflater inflater = popup.getMenuInflater();
                Menu menus = popup.getMenu();
                inflater.inflate(R.menu.menu_todo_sort, menus);
                // A non-manual sort checks the item at its enum index, which relies on the menu
                // order matching the enum. CUSTOMIZE leaves every item unchecked.
                if (sortType != SortType.CUSTOMIZE) {
                    menus.getItem(sortType.getIndex()).setChecked(true);
                }
                popup.show();
                break;
            default:
                break;
        }
    }

    /**
     * Copies the tasks into a new list before clearing the adapter, then re-adds them, so the
     * shown order becomes the adapter's base order.
     */
    private void reorderShowingTasks() {
        List<BinderTodo> orderedTodo = new ArrayList<>();
        orderedTodo.addAll(adapter.getAllShowingTasks());
        adapter.clear();
        adapter.addAll(orderedTodo);
    }

    public void notifyDataSetChanged(boolean checkIfEmpty) {
        // Posting to the handler lets callers on any thread trigger a refresh. A null adapter
        // makes it a no-op.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each keystroke re-filters with the whole current text, not just the change.
        if (adapter != null) {
            adapter.filter(s.toString());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    /**
     * -1 selects no row.
     */
    public void clearSelection() {
        adapter.setSelectedItem(-1);
    }

    @Override
    public void showTodoList(List<BinderTodo> todoList) {
        // Replaces the whole content. A null list leaves the adapter empty, and sort() applies the
        // adapter's current ordering.
        adapter.clear();
        if (todoList != null) {
            adapter.addAll(todoList);
        }
        adapter.sort();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTodoListCreated(List<BinderTodo> createdTodoList) {
        // A null or empty list is ignored, so nothing is re-sorted or redrawn.
        if (createdTodoList != null && !createdTodoList.isEmpty()) {
            adapter.addAll(createdTodoList);
            adapter.sort();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTodoListUpdated(List<BinderTodo> updatedTodoList) {
        if (updatedTodoList != null && !updatedTodoList.isEmpty()) {
            for (BinderTodo todo : updatedTodoList) {
                adapter.remove(todo);
            }
            adapter.addAll(updatedTodoList);
            adapter.sort();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTodoListDeleted(List<BinderTodo> deletedTodoList) {
        // Deletions only remove rows. Order is kept, so no re-sort is done.
        if (deletedTodoList != null && !deletedTodoList.isEmpty()) {
            for (BinderTodo todo : deletedTodoList) {
                adapter.remove(todo);
            }
            adapter.notifyDataSetChanged();
        }
    }
}
