package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Stand-in for HListView's AbsHListView (HListView is not served): the choice mode and checked
 * items of a horizontal list; a checked item's view is shown activated.
 */
public abstract class AbsHListView extends AdapterView<ListAdapter> {
    private int choiceMode = ListView.CHOICE_MODE_NONE;
    private final SparseBooleanArray checked = new SparseBooleanArray();

    /** Layout parameters of a list item. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    public AbsHListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setChoiceMode(int choiceMode) {
        this.choiceMode = choiceMode;
        checked.clear();
        updateChecked();
    }

    public void setItemChecked(int position, boolean value) {
        if (choiceMode == ListView.CHOICE_MODE_NONE) {
            return;
        }
        if (choiceMode == ListView.CHOICE_MODE_SINGLE && value) {
            checked.clear();
        }
        if (value) {
            checked.put(position, true);
        } else {
            checked.delete(position);
        }
        updateChecked();
    }

    public int getCheckedItemPosition() {
        return choiceMode == ListView.CHOICE_MODE_SINGLE && checked.size() == 1 ? checked.keyAt(0) : -1;
    }

    /** The adapter position of a child view. */
    abstract int positionOf(View child);

    void updateChecked() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setActivated(checked.get(positionOf(child)));
        }
    }

    /**
     * Only the listener's result is returned, even when a check changed. HListView's AbsHListView,
     * like Android's AbsListView, returns true whenever the choice mode is not none.
     */
    @Override
    public boolean performItemClick(View view, int position, long id) {
        if (choiceMode == ListView.CHOICE_MODE_SINGLE) {
            setItemChecked(position, true);
        } else if (choiceMode == ListView.CHOICE_MODE_MULTIPLE) {
            setItemChecked(position, !checked.get(position));
        }
        return super.performItemClick(view, position, id);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }
}
