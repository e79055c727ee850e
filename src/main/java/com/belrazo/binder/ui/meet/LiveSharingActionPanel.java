package com.belrazo.binder.ui.meet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.pageview.AbsActionPanel;
import com.belrazo.binder.ui.pageview.OnActionPanelListener;

public class LiveSharingActionPanel extends AbsActionPanel {

    /**
     * Null until setOnActionEventListener is called. Every forward below checks for null, so
     * events that arrive earlier are dropped.
     */
    private OnMeetActionPanelEventListener eventListener;
    /**
     * Both buttons stay null until onFinishInflate, and the show methods check for that.
     */
    private ImageButton snapButton;
    private ImageButton deleteButton;
    /**
     * Adapter between the generic page panel callbacks and the meet listener, registered with the
     * base class in onFinishInflate.
     */
    private OnActionPanelListener panelListener = new OnActionPanelListener() {
        @Override
        public void onPageDeleteClick(View button) {
            if (eventListener != null) {
                eventListener.onDeleteButtonClicked(button);
            }
        }

        @Override
        public void onPageSelectedColorClick(View view) {
            if (eventListener != null) {
                eventListener.onColorSelectButtonClicked(view);
            }
        }

        @Override
        public void onAnnotationStarted(int initialId) {
            if (eventListener != null) {
                eventListener.onAnnotationStarted(initialId);
            }
        }

        @Override
        public void onAnnotationToolSelected(int id) {
            if (eventListener != null) {
                eventListener.onAnnotationToolSelected(id);
            }
        }

        @Override
        public void onAnnotationStopped() {
            if (eventListener != null) {
                eventListener.onAnnotationStopped();
            }
        }


        @Override
        public void onStrokeSizeChanged(int id, int strokeSize) {
            if (eventListener != null) {
                eventListener.onStrokeSizeChanged(id, strokeSize);
            }
        }

        @Override
        public void onPageDoneClick(View button) {
            if (eventListener != null) {
                eventListener.onDoneButtonClicked(button);
            }
        }

        // This and each empty callback down to onTitleBarClick has no meet counterpart, so those
        // clicks are ignored.
        @Override
        public void onPageCommentsClick(View button) {
        }

        @Override
        public void onPageTodoClick(View button) {

        }

        @Override
        public void onPageMoreClick(View button) {
        }

        @Override
        public void onPageRecordClick(View button) {
        }

        @Override
        public void onPauseRec() {

        }

        @Override
        public void onResumeRec() {

        }

        @Override
        public void onStopRec(View button) {

        }

        @Override
        public void onPageCloseClick(View button) {

        }

        @Override
        public void onTitleBarClick(View titleBar) {

        }

        @Override
        public void onColorPicked(int color) {
            if (eventListener != null) {
                eventListener.onColorPicked(color);
            }
        }

        @Override
        public void undo(View button) {
            if (eventListener != null) {
                eventListener.onUndoButtonClicked(button);
            }
        }

        @Override
        public void redo(View button) {
            if (eventListener != null) {
                eventListener.onRedoButtonClicked(button);
            }
        }

        @Override
        public void onPageSnapClick(View button) {
            if (eventListener != null) {
                eventListener.onSnapButtonClicked(button);
            }
        }

        @Override
        public void onPageSelectedToolClick(View button) {
            if (eventListener != null) {
                eventListener.onToolSelectedClicked(button);
            }
        }

        @Override
        public void onStrokeSizeWindowClosed() {
            if (eventListener != null) {
                eventListener.onStrokeSizeWindowClosed();
            }
        }

        @Override
        public void onPageAnnotationClick() {
            if (eventListener != null) {
                eventListener.onAnnotationClicked();
            }
        }

        @Override
        public void onLaserPointerClick(View view, boolean checked) {
            if (eventListener != null) {
                eventListener.onLaserPointerClicked(view, checked);
            }
        }

        @Override
        public void onWebPageEditStarted() {
            if (eventListener != null) {
                eventListener.onWebPageEditStarted();
            }
        }

        // With no event listener set, the page is treated as not a web note.
        @Override
        public boolean isWebNote() {
            if (eventListener != null) {
                return eventListener.isWebNotePage();
            }
            return false;
        }

        @Override
        public void onMoreToolsClick(View button) {
            // The base panel's more-tools click maps to onMoreButtonClicked, while onPageMoreClick
            // above is dropped.
            if (eventListener != null) {
                eventListener.onMoreButtonClicked(button);
            }
        }
    };

    public void setOnActionEventListener(OnMeetActionPanelEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public LiveSharingActionPanel(Context context) {
        super(context);
    }

    public LiveSharingActionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveSharingActionPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returning false opts out of the base panel's auto-hide behaviour.
     */
    @Override
    protected boolean isAutoHidden() {
        return false;
    }

    @Override
    protected void onFinishInflate() {
        // Registers the adapter with the base panel before the base inflate handling runs.
        setOnActionPanelEventListener(panelListener);
        findViewById(R.id.MX_PageDetail_Secondary1);
        super.onFinishInflate();
        snapButton = (ImageButton) super.findViewById(R.id.page_snap);
        snapButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Snap clicks go through the base panel listener rather than straight to
                // eventListener.
                if (mOnActionPanelEventListener != null) {
                    mOnActionPanelEventListener.onPageSnapClick(view);
                }
            }
        });
        deleteButton = (ImageButton) super.findViewById(R.id.detail_page_delete);
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnActionPanelEventListener.onPageDeleteClick(v);
            }
        });
    }

    @Override
    protected void onActionPanelShown() {
        super.onActionPanelShown();
    }

    /**
     * GONE rather than INVISIBLE, so the layout reclaims the space. Before inflation the call does
     * nothing.
     */
    public void showPageSnapButton(boolean bShown) {
        if (snapButton != null)
            snapButton.setVisibility(bShown ? VISIBLE : GONE);
    }

    public void showPageDeleteButton(boolean bShown) {
        if (deleteButton != null)
            deleteButton.setVisibility(bShown ? VISIBLE : GONE);
    }

    /**
     * Meet-side callbacks. isWebNotePage is the only one that returns a value; it answers the base
     * panel's isWebNote query.
     */
    public interface OnMeetActionPanelEventListener {
        void onDoneButtonClicked(View view);

        void onColorSelectButtonClicked(View view);

        boolean isWebNotePage();

        void onAnnotationStarted(int initialId);

        void onAnnotationToolSelected(int id);

        void onAnnotationStopped();

        void onAnnotationClicked();

        void onStrokeSizeChanged(int id, int strokeSize);

        void onStrokeSizeWindowClosed();

        void onDeleteButtonClicked(View btn);

        void onColorPicked(int color);

        void onUndoButtonClicked(View btn);

        void onRedoButtonClicked(View btn);

        void onSnapButtonClicked(View btn);

        void onToolSelectedClicked(View btn);

        void onLaserPointerClicked(View view, boolean checked);

        void onWebPageEditStarted();

        void onMoreButtonClicked(View btn);
    }
}
