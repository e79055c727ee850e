package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.widget.uitableview.adapter.UITableViewInternalAccessoryListener;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;

/**
 * A row of a grouped table, built from its subclass's layout. Its background shows whether it is
 * pressed.
 */
public abstract class UITableItemView extends LinearLayout {
    protected IndexPath indexPath;
    protected int colorLineDefault;
    protected int colorLinePressed;
    protected UITableViewInternalAccessoryListener internalAccessoryListener;

    public UITableItemView(Context context, IndexPath indexPath) {
        super(context);
        this.indexPath = indexPath;
        setOrientation(VERTICAL);
        // getLayoutId and initChildViews run here, from the constructor, before subclass fields
        // are initialized or the subclass constructor body runs; they must not rely on either.
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        initChildViews();
    }

    protected abstract int getLayoutId();

    protected abstract void initChildViews();

    /**
     * Not called by the constructor; both colors stay 0 until a subclass calls this.
     */
    protected void setDefaultBackgroundColor() {
        colorLineDefault = getResources().getColor(R.color.table_cell_bg);
        colorLinePressed = getResources().getColor(R.color.table_cell_bg_pressed);
        setBackgroundColor(colorLineDefault, colorLinePressed);
    }

    public void setBackgroundColor(int normalColor, int pressedColor) {
        StateListDrawable background = new StateListDrawable();
        // Order matters: the first matching state wins and the empty set matches everything, so it
        // must come last.
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        background.addState(new int[]{}, new ColorDrawable(normalColor));
        setBackgroundDrawable(background);
    }

    public void setIndexPath(IndexPath indexPath) {
        this.indexPath = indexPath;
    }

    public void setInternalAccessoryListener(UITableViewInternalAccessoryListener internalAccessoryListener) {
        this.internalAccessoryListener = internalAccessoryListener;
    }
}
