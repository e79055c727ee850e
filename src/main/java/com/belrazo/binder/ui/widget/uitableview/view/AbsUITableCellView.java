/*
 * Base view for table cells that forwards taps on the whole cell to an OnCellClickListener, and
 * taps and long presses on an optional accessory ImageView to an internal accessory listener, in
 * each case with the cell's indexPath. The accessory icon comes from an AccessoryType, a Drawable
 * or a resource id, and NONE, null or 0 hides it. Subclasses call super.initChildViews before they
 * look up their own children, so the accessory lookup and its touch-area setup happen first. The
 * accessory's touch area is widened by 30 px on each side through a TouchDelegate.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.widget.uitableview.adapter.UITableViewInternalAccessoryListener;
import com.belrazo.binder.ui.widget.uitableview.listener.OnCellClickListener;
import com.belrazo.binder.ui.widget.uitableview.model.AccessoryType;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;

public abstract class AbsUITableCellView extends UITableItemView implements View.OnClickListener {

    protected ImageView accessoryView;
    protected OnCellClickListener onCellClickListener;

    public AbsUITableCellView(Context context, IndexPath indexPath) {
        super(context, indexPath);
        // The cell is its own click listener, so every tap on it reaches onClick below.
        super.setOnClickListener(this);
    }

    public void setOnCellClickListener(OnCellClickListener listener) {
        this.onCellClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, a tap on the cell does nothing.
        if (onCellClickListener != null) {
            onCellClickListener.onCellClick(v, indexPath);
        }
    }

    @Override
    protected void initChildViews() {
        accessoryView = (ImageView)findViewById(R.id.accessory);

        setDefaultBackgroundColor();

        if (accessoryView != null) {
            // This is posted rather than run at once, because getHitRect gives the accessory's
            // real bounds only after layout has placed it.
            post(getTouchDelegateAction(this, accessoryView, 30, 30, 30, 30));
        }
    }

    /**
     * NONE hides the icon, and DISCLOSURE and CHECKMARK load their drawables. Any other type is
     * made visible but keeps whatever image it had before. accessoryView must be non-null here,
     * because these setters do not check it.
     */
    public void setAccessory(AccessoryType accessoryType) {
        if (accessoryType == AccessoryType.NONE) {
            accessoryView.setVisibility(View.GONE);
        } else {
            accessoryView.setVisibility(View.VISIBLE);
            switch (accessoryType) {
            case DISCLOSURE:
                accessoryView.setImageResource(R.drawable.accessory_disclosure);
                break;
            case CHECKMARK:
                accessoryView.setImageResource(R.drawable.acessory_checkmark);
                break;
            default:
                break;
            }
        }
    }

    public void setAccessory(Drawable drawable) {
        if (drawable == null)
            accessoryView.setVisibility(View.GONE);
        else {
            accessoryView.setVisibility(View.VISIBLE);
            accessoryView.setImageDrawable(drawable);
        }
    }

    public void setAccessory(int resId) {
        if (resId == 0)
            accessoryView.setVisibility(View.GONE);
        else {
            accessoryView.setVisibility(View.VISIBLE);
            accessoryView.setImageResource(resId);
        }
    }

    @Override
    public void setInternalAccessoryListener(final UITableViewInternalAccessoryListener internalAccessoryListener) {
        // Listeners are attached only when both the listener and an accessory view exist. The
        // field below is stored in either case, even when it is null.
        if (internalAccessoryListener != null && accessoryView != null) {
            accessoryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    internalAccessoryListener.onCellAccessoryClick(v, indexPath);
                }
            });
            accessoryView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return internalAccessoryListener.onCellAccessoryLongClick(v, indexPath);
                }
            });
        }

        this.internalAccessoryListener = internalAccessoryListener;
    }

    @Override
    public void setIndexPath(IndexPath indexPath) {
        super.setIndexPath(indexPath);
        // The background colors are applied again for each new index path, using colorLineDefault
        // and colorLinePressed inherited from the superclass.
        setBackgroundColor(colorLineDefault, colorLinePressed);
    }

    /**
     * Builds a Runnable that widens delegate's hit rect, which is in parent's coordinates and so
     * expects delegate to be a direct child. Negative paddings are clamped to 0, so the area never
     * shrinks. For example, a 24x24 rect at left 100 and top 10, padded by 30 on all sides,
     * becomes left 70, top -20, right 154, bottom 64. A view holds only one TouchDelegate, so a
     * second call for the same parent replaces the first.
     */
    protected static Runnable getTouchDelegateAction(final View parent, final View delegate, final int topPadding,
            final int bottomPadding, final int leftPadding, final int rightPadding) {
        return new Runnable() {

            @Override
            public void run() {
                Rect touchRect = new Rect();
                delegate.getHitRect(touchRect);

                // increase the size of the current delegate
                touchRect.top -= Math.max(0, topPadding);
                touchRect.bottom += Math.max(0, bottomPadding);
                touchRect.left -= Math.max(0, leftPadding);
                touchRect.right += Math.max(0, rightPadding);

                TouchDelegate touchDelegate = new TouchDelegate(touchRect, delegate);
                parent.setTouchDelegate(touchDelegate);
            }
        };
    }
}
