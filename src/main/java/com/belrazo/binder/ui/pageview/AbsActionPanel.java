/*
 * Builds and drives a page viewer's action panel: a main toolbar, an annotation tool tray, a
 * seven-color palette with a stroke-size popup, undo/redo buttons, a page title and a thumbnail
 * strip. onFinishInflate looks up the inflated child views, routes their clicks to this class,
 * maps tool button ids to ShapeDrawStyle values and schedules an idle auto-hide. From there,
 * onClick dispatches by view id to handlers that switch panels between VISIBLE and GONE and
 * forward user actions to OnActionPanelListener, while ActionPanelCallback is told when to show
 * the recording indicator. Several flags (annotation started, recording, thumbnails expanded) and
 * per-tool color and size fields, where 0 means "fall back to the default", are shared by these
 * handlers and decide which panels each handler shows. A presenter created in the constructors is
 * told about the views once they exist and is torn down on detach, and setActiveTools filters
 * which tool buttons the tray offers.
 */
package com.belrazo.binder.ui.pageview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolEntry;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolsInteractor;
import com.belrazo.binder.ui.util.AnimationHelper;
import com.belrazo.binder.ui.widget.ColorButton;

import it.sephiroth.android.library.widget.HListView;

import java.util.List;
import java.util.Observable;

/**
 * UI library for displaying the action-panel. This is a custom RelativeLayout
 * to display action panel content.
 */
public abstract class AbsActionPanel extends RelativeLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener, ActionPanelView {

    protected ImageButton mBtnPageAnnotation;
    private Button mBtnAnnotationDone;
    private View mPrimaryDetailPanel;
    private View mUndoRedoPanel;
    private View mPageTitlePanel;
    private View mSecondaryPanel1;
    private View mSecondaryPanel2;
    protected View mMainToolbar;
    private View mAnnotationButtons;
    private View mSecondaryPanel3;

    private ImageButton mBtnPageDetailClose;
    protected CheckBox mBtnLaserPoint;

    private View mThumbnailsView;

    private ImageButton mBtnRedo;
    private ImageButton mBtnUndo;
    private ColorButton mBtnColor1;
    private ColorButton mBtnColor2;
    private ColorButton mBtnColor3;
    private ColorButton mBtnColor4;
    private ColorButton mBtnColor5;
    private ColorButton mBtnColor6;
    private ColorButton mBtnColor7;
    private RadioButton mBtnDraw;
    private RadioButton mBtnHighlight;
    private RadioButton mBtnSignature;
    private RadioButton mBtnPicture;
    private RadioButton mBtnArrow;
    private RadioButton mBtnEraser;
    private RadioButton mBtnText;
    private RadioButton mBtnLine;
    private RadioButton mBtnOval;
    private RadioButton mBtnRectangle;
    private RadioButton mBtnSelectTool;
    private RadioButton mBtnBubble;
    private ImageButton mBtnMore;
    private RadioGroup mAnnotationToolGroup;
    private RadioGroup mColorButtonGroup;
    private ImageButton mBtnCloseThumbnails;
    private ColorButton mBtnSelectedColor;
    private ImageButton mBtnSelectedTool;
    private TextView mTxtPageTitle;
    private HListView mPageThumbList;
    private List<ToolEntry> mActiveTools;

    /**
     * Handles the delayed MSG_ON_IDLE message queued in onFinishInflate, which hides the panel
     * after inactivity; any other message is ignored. The same handler is also used to post
     * runnables that must run after the current UI pass, such as placing and restoring around the
     * stroke popup.
     */
    protected Handler mIdleHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case MSG_ON_IDLE:
                    onIdleTimeout();
                    break;
            }
        }
    };

    /**
     * When this returns true, onFinishInflate queues the idle auto-hide; a subclass returning
     * false keeps the panel up until the user hides it.
     */
    protected boolean isAutoHidden() {
        return true;
    }

    /**
     * Hides the panel through the same path as a tap, then drops any other pending idle messages
     * so a second queued timeout cannot toggle the panel back.
     */
    private void onIdleTimeout() {
        //hide action panel
        toggleActionPanelState(false);
        mIdleHandler.removeMessages(MSG_ON_IDLE);
    }

    /**
     * A tap first runs toggleActionPanelState(false), which flips the panel between shown and
     * hidden unless annotation is in progress. If the annotation bar is up afterwards, a bar with
     * no visible tool clicks More so the listener can offer tools; otherwise the compact
     * annotation tray is forced, and that only takes effect when a checked, visible tool resolves
     * to a drawable.
     */
    public void onSingleTap() {
        toggleActionPanelState(false);

        if (isAnnotationBarShown())
        {
            // to check whether there is visible tool
            boolean bVisible = hasVisibleTool();
            if (!bVisible)
            {
                if (mBtnMore != null)
                {
                    mBtnMore.performClick();
                }
            }
            else
            {
                tryShowAnnotationTray(true);
            }
        }
    }

    /**
     * Receives user actions from the panel; every call site checks it for null, so the panel works
     * without one.
     */
    protected OnActionPanelListener mOnActionPanelEventListener;
    /**
     * Only used to show or hide the recording indicator, and only while mRecStarted is true.
     */
    protected ActionPanelCallback mCallback;

    /**
     * Set by onRecStarted, onRecStopped, onRecPaused and onRecResumed; mRecStarted decides whether
     * the title bar is restored and whether the recording indicator is toggled, and mRecPaused
     * hides the laser button.
     */
    private boolean mRecStarted;
    private boolean mRecPaused;

    /**
     * Defaults are used wherever the matching current value below is still 0, i.e. never chosen by
     * the user.
     */
    private int mDefaultPenColor;
    private int mDefaultHighlightColor;

    private int mDefaultPenSize;
    private int mDefaultHighlightSize;

    private int mDefaultArrowColor;
    private int mDefaultArrowSize;

    /**
     * Current tool values, 0 until the user picks one. Pen and highlight keep their own values;
     * arrow, line, oval and rectangle share the arrow size and color. Example: with mPenSize 0 and
     * mDefaultPenSize 3, the selected color button gets stroke size 3 and the slider starts at
     * progress 2.
     */
    private int mPenSize;
    private int mPenColor;
    private int mHighlightColor;
    private int mHighlightSize;

    private int mArrowSize;
    private int mArrowColor;

    /**
     * Built lazily by onSelectedColorClick and reused while non-null; its slider listener keeps
     * the tool id captured when it was built. An outside touch dismisses it and sets it to null so
     * the next open rebuilds it for the current tool.
     */
    private PopupWindow mStrokeSizePopup;
    /**
     * Set true by switchToAnnotationTray and false by stopAnnotation; while true,
     * toggleActionPanelState(false) leaves the panels alone and onActionPanelShown also shows the
     * second secondary panel.
     */
    private boolean mAnnotationStarted;

    /**
     * While true, onActionPanelShown keeps the main toolbar hidden and onFinishInflate does not
     * queue the idle auto-hide.
     */
    private boolean mThumbnailsExpanded;

    public void setOnActionPanelEventListener(OnActionPanelListener listener) {
        mOnActionPanelEventListener = listener;
    }

    public void setCallback(ActionPanelCallback callback) {
        this.mCallback = callback;
    }

    public void setDefaultPenColor(int color) {
        this.mDefaultPenColor = color;
    }
    private void setPenColor(int color) {
        mPenColor = color;
    }
    public void setDefaultHighlightColor(int color) {
        this.mDefaultHighlightColor = color;
    }
    private void setHighlightColor(int color) {
        mHighlightColor = color;
    }

    public void setDefaultPenSize(int size) {
        this.mDefaultPenSize = size;
    }

    public void showTextFontMenu(boolean bShow)
    {
        if (mTextFontMenu != null)
        {
        }
    }

    /**
     * Stores the pen size and pushes it to every registered color button through Observer.update,
     * so the palette can reflect the new stroke width.
     */
    private void setPenSize(int size) {
        mPenSize = size;
        mSizeObservable.notifySize(size);
    }
    public void setDefaultHighlightSize(int size) {
        this.mDefaultHighlightSize = size;
    }
    private void setHighlightSize(int size) {
        mHighlightSize = size;
        mSizeObservable.notifySize(size);
    }

    public void setDefaultArrowColor(int color) {
        this.mDefaultArrowColor = color;
    }
    public void setDefaultArrowSize(int size) {
        this.mDefaultArrowSize = size;
    }
    private void setArrowSize(int size) {
        mArrowSize = size;
        mSizeObservable.notifySize(size);
    }

    /**
     * Observable.notifyObservers does nothing unless the changed flag is set, so setChanged has to
     * come first; the size is passed as the update argument.
     */
    private class SizeObservable extends Observable {
        public void notifySize(int size) {
            super.setChanged();
            super.notifyObservers(size);
        }
    }
    private SizeObservable mSizeObservable = new SizeObservable();

    /**
     * True only for the arrow, line, oval and rectangle drawables, the four tools that share the
     * arrow color and size fields.
     */
    private boolean isAnnotationToolResId(int id)
    {
        if ((id == R.drawable.annotation_arrow_selected) ||
                (id == R.drawable.annotation_line_selected) ||
                (id == R.drawable.annotation_oval_selected) ||
                (id == R.drawable.annotation_rect_selected))
        {
            return true;
        }
        else
            return false;
    }

    private ImageButton mBtnFontBold1;
    private ImageButton mBtnFontBold2;
    private ImageButton mBtnFontBold3;
    private ImageButton mBtnFontBold4;
    private ImageButton mBtnFontBold5;
    private Button mBtnFontDone;
    private LinearLayout mTextFontMenu;
    /**
     * Runs after the XML children are inflated, so findViewById can reach them. Optional views are
     * null-checked, so a layout may leave them out. The secondary panels 2 and 3, the thumbnails,
     * the annotation bar, the palette, the selected tool and color buttons and the undo/redo panel
     * all start hidden until a handler shows them.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mPrimaryDetailPanel = (View)super.findViewById(R.id.MX_PageDetail_Primary);
        mSecondaryPanel1 = (View)super.findViewById(R.id.MX_PageDetail_Secondary1);
        mSecondaryPanel2 = (View)super.findViewById(R.id.MX_PageDetail_Secondary2);
        if(mSecondaryPanel2 != null){
            mSecondaryPanel2.setVisibility(View.GONE);
        }
        mSecondaryPanel3 = (View)super.findViewById(R.id.MX_PageDetail_Secondary3);
        if(mSecondaryPanel3 != null){
            mSecondaryPanel3.setVisibility(View.GONE);
        }

        // The font menu must be looked up before initFontMenu, which only wires its buttons when
        // the menu exists.
        mTextFontMenu = (LinearLayout)super.findViewById(R.id.ll_text_font_menu);
        initFontMenu();

        mBtnCloseThumbnails = (ImageButton)super.findViewById(R.id.btn_close_thumbnails);
        if(mBtnCloseThumbnails != null){
            mBtnCloseThumbnails.setOnClickListener(this);
        }

        mThumbnailsView = (View) super.findViewById(R.id.page_detail_thumbnails);
        if(mThumbnailsView != null){
            mThumbnailsView.setVisibility(View.GONE);
        }

        mPageThumbList = (HListView)super.findViewById(R.id.list_page_thumbnails);
        if(mPageThumbList != null){
            mPageThumbList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }

        mMainToolbar = super.findViewById(R.id.page_detail_main_toolbar);
        if (mMainToolbar != null) {
            mMainToolbar.setVisibility(View.VISIBLE);
        }

        mBtnPageAnnotation =(ImageButton)super.findViewById(R.id.page_annotation);
        mBtnPageAnnotation.setVisibility(View.VISIBLE);
        if(mBtnPageAnnotation != null){
            mBtnPageAnnotation.setOnClickListener(this);
        }

        mBtnLaserPoint = (CheckBox)super.findViewById(R.id.page_detail_laser_point);
        if(mBtnLaserPoint != null){
            // The laser pointer is mapped only when its checkbox is present, unlike the tool
            // buttons below.
            mAnnotationBtnIdShapeDrawStyleMap.put(R.id.page_detail_laser_point, ShapeDrawStyle.LaserPointer);
            mBtnLaserPoint.setOnCheckedChangeListener(this);
        }

        mBtnAnnotationDone = (Button)super.findViewById(R.id.page_annotation_done);
        if (mBtnAnnotationDone != null) {
            mBtnAnnotationDone.setOnClickListener(this);
        }

        mBtnPageDetailClose = (ImageButton)super.findViewById(R.id.page_detail_close);
        if (mBtnPageDetailClose != null) {
            mBtnPageDetailClose.setOnClickListener(this);
        }

        mAnnotationToolGroup = (RadioGroup)super.findViewById(R.id.annotation_button_group);
        if (mAnnotationToolGroup != null) {
            mAnnotationToolGroup.setOnCheckedChangeListener(this);
        }

        mAnnotationButtons = super.findViewById(R.id.annotation_buttons);
        if (mAnnotationButtons != null) {
            mAnnotationButtons.setVisibility(View.GONE);
        }

        mColorButtonGroup = (RadioGroup)super.findViewById(R.id.color_button_group);
        if (mColorButtonGroup != null) {
            mColorButtonGroup.setVisibility(View.GONE);
        }

        mBtnDraw = (RadioButton)super.findViewById(R.id.annotation_draw);
        // The tool mappings are added even when a button is absent, so setShapeDrawTool can still
        // resolve a style to a view id.
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_draw,ShapeDrawStyle.Points);
        if (mBtnDraw != null) {
            mBtnDraw.setOnClickListener(this);
        }

        mBtnHighlight = (RadioButton)super.findViewById(R.id.annotation_highlight);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_highlight,ShapeDrawStyle.Highlight);
        if (mBtnHighlight != null) {
            mBtnHighlight.setOnClickListener(this);
        }

        mBtnBubble = (RadioButton)super.findViewById(R.id.annotation_bubble);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_bubble,ShapeDrawStyle.AudioBubble);
        if (mBtnBubble != null) {
            mBtnBubble.setOnClickListener(this);
        }

        mBtnSignature = (RadioButton)super.findViewById(R.id.annotation_signature);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_signature,ShapeDrawStyle.Signature);
        if (mBtnSignature != null) {
            mBtnSignature.setOnClickListener(this);
        }

        mBtnPicture = (RadioButton) super.findViewById(R.id.annotation_picture);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_picture,ShapeDrawStyle.Image);
        if (mBtnPicture != null) {
            mBtnPicture.setOnClickListener(this);
        }

        mBtnArrow = (RadioButton) super.findViewById(R.id.annotation_arrow);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_arrow,ShapeDrawStyle.ArrowLine);
        if (mBtnArrow != null) {
            mBtnArrow.setOnClickListener(this);
        }

        mBtnSelectTool = (RadioButton) super.findViewById(R.id.annotation_selecttool);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_selecttool,ShapeDrawStyle.Select);
        if (mBtnSelectTool != null) {
            mBtnSelectTool.setOnClickListener(this);
        }

        mBtnEraser = (RadioButton) super.findViewById(R.id.annotation_eraser);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_eraser,ShapeDrawStyle.Eraser);
        if (mBtnEraser != null) {
            mBtnEraser.setOnClickListener(this);
        }

        mBtnText = (RadioButton) super.findViewById(R.id.annotation_text);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_text,ShapeDrawStyle.Text);
        if (mBtnText != null) {
            mBtnText.setOnClickListener(this);
        }

        mBtnLine = (RadioButton) super.findViewById(R.id.annotation_line);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_line,ShapeDrawStyle.Line);
        if (mBtnLine != null) {
            mBtnLine.setOnClickListener(this);
        }

        mBtnOval = (RadioButton)super.findViewById(R.id.annotation_oval);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_oval,ShapeDrawStyle.Ellipse);
        if (mBtnOval != null) {
            mBtnOval.setOnClickListener(this);
        }

        mBtnRectangle = (RadioButton)super.findViewById(R.id.annotation_rectangle);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_rectangle,ShapeDrawStyle.Rect);
        if (mBtnRectangle != null) {
            mBtnRectangle.setOnClickListener(this);
        }

        mBtnMore = (ImageButton)super.findViewById(R.id.annotation_more);
        if(mBtnMore != null){
            mBtnMore.setOnClickListener(this);
        }

        mTxtPageTitle = (TextView)super.findViewById(R.id.txt_page_title);
        if(mTxtPageTitle != null){
            mTxtPageTitle.setOnClickListener(this);
        }

        mBtnSelectedTool = (ImageButton) super.findViewById(R.id.page_detail_selected_tool);
        if(mBtnSelectedTool != null){
            mBtnSelectedTool.setVisibility(View.GONE);
            mBtnSelectedTool.setOnClickListener(this);
        }

        mBtnSelectedColor = (ColorButton) super.findViewById(R.id.page_detail_selected_color);
        if(mBtnSelectedColor != null){
            // COLORS has seven entries, so the selected color button starts with the palette's
            // last color, index 6.
            mBtnSelectedColor.setFilledColor(COLORS[COLORS.length - 1]);
            mBtnSelectedColor.setVisibility(View.GONE);
            mBtnSelectedColor.setOnClickListener(this);
            // Registered so that stroke size changes from setPenSize, setHighlightSize and
            // setArrowSize reach this button.
            mSizeObservable.addObserver(mBtnSelectedColor);
        }

        mPageTitlePanel = (View) super.findViewById(R.id.page_title_panel);
        mUndoRedoPanel = (View) super.findViewById(R.id.undo_redo_panel);
        if(mUndoRedoPanel != null){
            mUndoRedoPanel.setVisibility(View.GONE);
        }
        // Redo is only looked up when undo exists; both start disabled until setUndoEnabled and
        // setRedoEnabled turn them on.
        mBtnUndo = (ImageButton)super.findViewById(R.id.page_detail_undo);
        if(mBtnUndo != null) {
            mBtnUndo.setOnClickListener(this);
            mBtnUndo.setEnabled(false);

            mBtnRedo = (ImageButton) super.findViewById(R.id.page_detail_redo);
            mBtnRedo.setOnClickListener(this);
            mBtnRedo.setEnabled(false);
        }

        // Each palette button gets the COLORS entry for its position (button 1 gets index 0, up to
        // button 7 with index 6); onColorClick reads the color back from the button, not from the
        // array.
        mBtnColor1 = (ColorButton)super.findViewById(R.id.page_detail_color_1);
        if(mBtnColor1 != null) {
            mBtnColor1.setOnClickListener(this);
            mBtnColor1.setFilledColor(COLORS[0]);
            mSizeObservable.addObserver(mBtnColor1);
        }

        mBtnColor2 = (ColorButton)super.findViewById(R.id.page_detail_color_2);
        if(mBtnColor2 != null) {
            mBtnColor2.setOnClickListener(this);
            mBtnColor2.setFilledColor(COLORS[1]);
            mSizeObservable.addObserver(mBtnColor2);
        }

        mBtnColor3 = (ColorButton)super.findViewById(R.id.page_detail_color_3);
        if(mBtnColor3 != null) {
            mBtnColor3.setOnClickListener(this);
            mBtnColor3.setFilledColor(COLORS[2]);
            mSizeObservable.addObserver(mBtnColor3);
        }

        mBtnColor4 = (ColorButton)super.findViewById(R.id.page_detail_color_4);
        if(mBtnColor4 != null) {
            mBtnColor4.setOnClickListener(this);
            mBtnColor4.setFilledColor(COLORS[3]);
            mSizeObservable.addObserver(mBtnColor4);
        }

        mBtnColor5 = (ColorButton)super.findViewById(R.id.page_detail_color_5);
        if(mBtnColor5 != null) {
            mBtnColor5.setOnClickListener(this);
            mBtnColor5.setFilledColor(COLORS[4]);
            mSizeObservable.addObserver(mBtnColor5);
        }

        mBtnColor6 = (ColorButton)super.findViewById(R.id.page_detail_color_6);
        if(mBtnColor6 != null) {
            mBtnColor6.setOnClickListener(this);
            mBtnColor6.setFilledColor(COLORS[5]);
            mSizeObservable.addObserver(mBtnColor6);
        }

        mBtnColor7 = (ColorButton)super.findViewById(R.id.page_detail_color_7);
        if(mBtnColor7 != null) {
            mBtnColor7.setOnClickListener(this);
            mBtnColor7.setFilledColor(COLORS[6]);
            mSizeObservable.addObserver(mBtnColor7);
        }

        // Queues the auto-hide 2000 ms from now; when it arrives, onIdleTimeout hides the panel
        // unless annotation is in progress.
        if(isAutoHidden() && !mThumbnailsExpanded) {
            mIdleHandler.sendEmptyMessageDelayed(MSG_ON_IDLE, MAX_DURATION);
        }
        // The presenter was created in the constructor; it is only told about the view now, when
        // the child views exist.
        if(mPresenter != null){
            mPresenter.onViewCreate(this);
        }
    }

    /**
     * The order matters: view ids are assigned first so that isToolActive can match entries
     * against tool buttons, the list is kept for later calls to selectLastActiveTool, and only
     * then is the tray refreshed.
     */
    @Override
    public void setActiveTools(List<ToolEntry> activeTools) {
        setViewIdForTools(activeTools);
        mActiveTools = activeTools;
        updateActiveTools(activeTools);
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void showError(String msg) {
    }

    /**
     * Hides the font menu and routes the clicks of its buttons to onClick; nothing happens when
     * the layout has no font menu.
     */
    private void initFontMenu(){

        if(mTextFontMenu != null){
            mTextFontMenu.setVisibility(View.GONE);

            mBtnFontBold1 =(ImageButton)super.findViewById(R.id.btn_font_bold);
            if(mBtnFontBold1 != null){
                mBtnFontBold1.setOnClickListener(this);
            }

            mBtnFontBold2 =(ImageButton)super.findViewById(R.id.btn_font_bold);
            if(mBtnFontBold2 != null){
                mBtnFontBold2.setOnClickListener(this);
            }

            mBtnFontBold3 =(ImageButton)super.findViewById(R.id.btn_font_bold);
            if(mBtnFontBold3 != null){
                mBtnFontBold3.setOnClickListener(this);
            }

            mBtnFontBold4 =(ImageButton)super.findViewById(R.id.btn_font_bold);
            if(mBtnFontBold4 != null){
                mBtnFontBold4.setOnClickListener(this);
            }

            mBtnFontBold5 =(ImageButton)super.findViewById(R.id.btn_font_bold);
            if(mBtnFontBold5 != null){
                mBtnFontBold5.setOnClickListener(this);
            }

            mBtnFontDone = (Button)super.findViewById(R.id.btn_font_done);
            if(mBtnFontDone != null){
                mBtnFontDone.setOnClickListener(this);
            }
        }
    }

    public HListView getPageThumbListView(){
        return mPageThumbList;
    }

    /**
     * Clears the flag before the slide-out, so later onActionPanelShown calls show the main
     * toolbar again.
     */
    protected void resetThumbnailListView(){
        mThumbnailsExpanded = false;
        showThumbnailsView(false);
    }

    /**
     * Showing passes translation 0 with VISIBLE; hiding passes the view's current height with
     * GONE, and that height is 0 if the view has not been laid out yet.
     */
    public void showThumbnailsView(boolean show){
        if(mThumbnailsView != null){
            int translate = mThumbnailsView.getHeight();
            if(show){
                AnimationHelper.translateY(mThumbnailsView, 0, View.VISIBLE);
            }else{
                AnimationHelper.translateY(mThumbnailsView, translate, View.GONE);
            }
        }
    }

    /**
     * Clears the observer list so the Observable no longer refers to the color buttons. The
     * presenter is destroyed and set to null, so a second detach skips it.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mSizeObservable.deleteObservers();
        if(mPresenter != null){
            mPresenter.onViewDestroy();
            mPresenter.cleanup();
            mPresenter = null;
        }
    }

    /**
     * Whether the annotation bar was visible is read before any change. A null or empty list hides
     * every tool child and clicks Done, which notifies onPageDoneClick and runs stopAnnotation.
     * Otherwise the tray is only refreshed when the bar is already visible; if it is not, the
     * selection waits until annotationStartWithTool calls selectLastActiveTool.
     */
    private void updateActiveTools(List<ToolEntry> activeTools) {

        if (mAnnotationToolGroup != null) {
            boolean bVisible = false;
            if (mAnnotationButtons != null && mAnnotationButtons.getVisibility() == View.VISIBLE) {
                bVisible = true;
            }
            if (activeTools == null || activeTools.isEmpty()) {
                int count = mAnnotationToolGroup.getChildCount();
                for (int i = 0; i < count; i++) {
                    View v = mAnnotationToolGroup.getChildAt(i);
                    v.setVisibility(View.GONE);
                }
                //no tool left, finish annotation
                if (mBtnAnnotationDone != null) {
                    mBtnAnnotationDone.performClick();
                }

            } else {
                //need to select last active tool
                if (bVisible) {
                    selectLastActiveTool();

                    showAnnotationTray();
                }
            }
        }
    }

    /**
     * Shows active tools and hides the rest, then checks the last active child in group order.
     * Because clicked tools are moved to the end of the group, this is the most recently used
     * active tool. Example: children [pen, text, arrow] with pen and arrow active gives arrow
     * checked and text hidden. The checked tool then goes through onAnnotationToolClick like a
     * real click.
     */
    public void selectLastActiveTool() {

        if (mActiveTools != null && !mActiveTools.isEmpty() && mAnnotationToolGroup != null) {
            int count = mAnnotationToolGroup.getChildCount();
            View toCheckView = null;

            for (int i = 0; i < count; i++) {
                View v = mAnnotationToolGroup.getChildAt(i);
                boolean isActive = isToolActive(v, mActiveTools);
                v.setVisibility(isActive ? View.VISIBLE : View.GONE);
                if (isActive) {
                    toCheckView = v;
                }
            }

            if (toCheckView instanceof Checkable) {
                ((Checkable) toCheckView).setChecked(true);
                onAnnotationToolClick(toCheckView);
            }
        }
    }

    /**
     * The first entry whose view id equals the button's id decides; a button with no matching
     * entry counts as inactive.
     */
    private boolean isToolActive(View view, List<ToolEntry> activeTools) {
        for (ToolEntry entry : activeTools) {
            if (view.getId() == entry.getViewId()) {
                return entry.isActive();
            }
        }
        return false;
    }



    public boolean isAnnotationStarted() {
        return mAnnotationStarted;
    }

    /**
     * The annotation bar counts as shown only when the view exists and is VISIBLE.
     */
    public boolean isAnnotationBarShown() {
        return mAnnotationButtons != null && mAnnotationButtons.getVisibility() == View.VISIBLE;
    }

    /**
     * Presenter of this panel
     */
    private ActionPanelPresenter mPresenter;

    /**
     * Each constructor creates the presenter, so it exists before onFinishInflate reports the view
     * to it.
     */
    public AbsActionPanel(Context context) {
        super(context);
        initPresenter();
    }

    public AbsActionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPresenter();
    }

    public AbsActionPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPresenter();
    }

    private void initPresenter(){
        mPresenter = new ActionPanelPresenterImpl();
        mPresenter.initialize(getContext());
    }



    //tool button id to ShapeDrawStyle map
    public SparseArray<ShapeDrawStyle> mAnnotationBtnIdShapeDrawStyleMap = new SparseArray<ShapeDrawStyle>();

    /**
     * Delay in milliseconds before the idle auto-hide message is delivered.
     */
    public final static int MAX_DURATION = 2000;
    public final static int MSG_ON_IDLE = 1;
    /**
     * Seven ARGB palette colors in button order, color_1 to color_7; the last one is also the
     * initial selected color.
     */
    public final static int[] COLORS = {0xFF202020, 0xFF333366, 0xFFFF0000, 0xFF0066DE, 0xFFFF9900, 0xFF00CC00, 0xFFFFFF00};
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
    }

    /**
     * Only the laser pointer checkbox is handled. The listener call is posted to a new Handler so
     * it runs after the current check change has been fully dispatched; this also fires when
     * stopAnnotation or switchToAnnotationTray unchecks the box.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if(id == R.id.page_detail_laser_point){
            if (mOnActionPanelEventListener != null) {
                //notify the listener after the current check change is handled
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        mOnActionPanelEventListener.onLaserPointerClick(buttonView, isChecked);
                    }
                });
            }
        }
    }

    /**
     * Dispatches by view id and then always passes the view on to onAfterClick. The annotation
     * button starts annotating with the current tool; Done notifies the listener before
     * stopAnnotation resets the panels; all twelve tool ids go through onAnnotationToolClick, and
     * the seven palette buttons share onColorClick.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.page_annotation){
            annotationButtonPressed();
        }
        else if (id == R.id.page_annotation_done)
        {
            if (mOnActionPanelEventListener != null)
                mOnActionPanelEventListener.onPageDoneClick(v);

            stopAnnotation();
        }
        else if (id == R.id.page_detail_close)
            onCloseClick(v);
        else if (id == R.id.page_record)
            onRecordClick(v);
        else if (id == R.id.page_detail_selected_tool)
            onSelectedToolClick(v);
        else if ((id == R.id.annotation_highlight)
                || (id == R.id.annotation_bubble)
                || (id == R.id.annotation_signature)
                || (id == R.id.annotation_picture)
                || (id == R.id.annotation_arrow)
                || (id == R.id.annotation_line)
                || (id == R.id.annotation_oval)
                || (id == R.id.annotation_rectangle)
                || (id == R.id.annotation_selecttool)
                || (id == R.id.annotation_eraser)
                || (id == R.id.annotation_text)
                || (id == R.id.annotation_draw))
        {
            onAnnotationToolClick(v);
        }
        else if (id == R.id.page_detail_selected_color)
            onSelectedColorClick(v);
        else if (id == R.id.page_detail_color_1)
            onColorClick(v);
        else if (id == R.id.page_detail_color_2)
            onColorClick(v);
        else if (id == R.id.page_detail_color_3)
            onColorClick(v);
        else if (id == R.id.page_detail_color_4)
            onColorClick(v);
        else if (id == R.id.page_detail_color_5)
            onColorClick(v);
        else if (id == R.id.page_detail_color_6)
            onColorClick(v);
        else if (id == R.id.page_detail_color_7)
            onColorClick(v);
        else if (id == R.id.txt_page_title)
            onTitleClick(v);
        else if (id == R.id.page_detail_undo)
            onUndoClick(v);
        else if (id == R.id.page_detail_redo)
            onRedoClick(v);
        else if (id == R.id.btn_close_thumbnails) {
            collapseThumbnailsView();
        }else if(id == R.id.annotation_more){
            handleMoreClick(v);
        }

        onAfterClick(v);
    }

    /**
     * More only forwards to the listener; what tools to offer is up to the listener.
     */
    private void handleMoreClick(View v) {
        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.onMoreToolsClick(v);
        }
    }

    private void onAfterClick(View v){
        int id = v.getId();

        if(id == R.id.btn_font_bold){
        }
        else if(id == R.id.btn_font_done){
        }
    }

    private void onUndoClick(View v) {
        if (mOnActionPanelEventListener != null)
            mOnActionPanelEventListener.undo(v);
    }

    private void onRedoClick(View v) {
        if (mOnActionPanelEventListener != null)
            mOnActionPanelEventListener.redo(v);
    }

    private void onTitleClick(View v) {
        if (mOnActionPanelEventListener != null)
            mOnActionPanelEventListener.onTitleBarClick(v);
    }

    /**
     * Hides the palette, brings back the first secondary panel and moves the clicked button to the
     * end of the palette. The color is stored in the field for the current tool family (pen,
     * highlight or the shared shape color); for other tools such as text or eraser it is not
     * stored, but it is still shown on the selected color button and sent to the listener.
     */
    private void onColorClick(View v) {
        if (mColorButtonGroup != null)
            mColorButtonGroup.setVisibility(View.GONE);
        if(mSecondaryPanel1 != null){
            mSecondaryPanel1.setVisibility(View.VISIBLE);
        }
        moveToLast(mColorButtonGroup, v);

        final int selectedColor = ((ColorButton)v).getFilledColor();
        int toolResId = getSelectedToolResId();
        if (toolResId == R.drawable.annotation_draw_selected) {
            setPenColor(selectedColor);
        } else if (toolResId == R.drawable.annotation_highlight_selected) {
            setHighlightColor(selectedColor);
        } else if (isAnnotationToolResId(toolResId)) {
            mArrowColor = selectedColor;
        }
        if (mBtnSelectedColor != null) {
            mBtnSelectedColor.setVisibility(View.VISIBLE);
            mBtnSelectedColor.setFilledColor(selectedColor);
            if (v instanceof ColorButton) {
                // The selected color button takes its stroke size from the clicked palette button,
                // which received size updates through SizeObservable.
                mBtnSelectedColor.setStrokeSize(((ColorButton) v).getStrokeSize());
            }
            mBtnSelectedColor.invalidate();
        }

        if (mOnActionPanelEventListener != null)
            mOnActionPanelEventListener.onColorPicked(selectedColor);
    }

    /**
     * The popup wraps its content and does not take focus; outside touches stay enabled and go to
     * the given touch interceptor, which sees them as ACTION_OUTSIDE.
     */
    protected PopupWindow createPopupWindow(View popView, View.OnTouchListener onTouchListener) {
        PopupWindow popupWindow = new PopupWindow(popView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        ColorDrawable cd = new ColorDrawable(0x00eeeeee);
        popupWindow.setBackgroundDrawable(cd);
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(onTouchListener);

        return popupWindow;

    }

    /**
     * Notifies the listener, then swaps the toolbars for the palette with
     * setStrokeSliderVisible(true). The palette button whose color equals the selected one is
     * moved to the end, the stroke popup is built if needed, and its placement is posted so it
     * runs after these visibility changes.
     */
    private void onSelectedColorClick(View v) {
        if (mOnActionPanelEventListener != null)
            mOnActionPanelEventListener.onPageSelectedColorClick(v);

        setStrokeSliderVisible(true);
        if(v instanceof ColorButton){
            int selectedColor = ((ColorButton)v).getFilledColor();
            int childCount = mColorButtonGroup.getChildCount();
            View target = null;
            int moveToIndex;
            for(moveToIndex = 0; moveToIndex < childCount; moveToIndex++){
                ColorButton child = (ColorButton)mColorButtonGroup.getChildAt(moveToIndex);
                if(selectedColor == child.getFilledColor()){
                    target = child;
                    break;
                }
            }
            // The loop breaks on the first match, so a non-null target always comes with an index
            // inside the child count; with no matching color nothing is moved.
            if(moveToIndex >= 0 && moveToIndex < mColorButtonGroup.getChildCount() && target != null){
                moveToLast(mColorButtonGroup, target);
            }
        }
        if (mStrokeSizePopup == null) {
            View popView = View.inflate(getContext(), R.layout.page_detail_set_stroke_size, null);
            TextView txtSliderSize = (TextView) popView.findViewById(R.id.stroke_value);

            // Read once when the popup is built; later changes of tool do not reach this listener
            // until the popup is rebuilt.
            final int toolResId = getSelectedToolResId();
            SeekBar seekStrokeSize = (SeekBar) popView.findViewById(R.id.seek_stroke_size);
            seekStrokeSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress starts at 0 while sizes start at 1, so progress 4 sets size 5,
                    // shows "5" and reports 5 to the listener together with the tool's drawable
                    // id.
                    if (toolResId == R.drawable.annotation_draw_selected) {
                        setPenSize(progress + 1);
                    } else if (toolResId == R.drawable.annotation_highlight_selected) {
                        setHighlightSize(progress + 1);
                    } else if (isAnnotationToolResId(toolResId)) {
                        setArrowSize(progress + 1);
                    }

                    txtSliderSize.setText(String.valueOf(progress + 1));
                    if (mOnActionPanelEventListener != null) {
                        mOnActionPanelEventListener.onStrokeSizeChanged(toolResId, progress + 1);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            //set init progress
            if (toolResId == R.drawable.annotation_draw_selected) {
                // The slider starts at the stored size minus 1, or at the default minus 1 when
                // nothing is stored yet. Example: mPenSize 0 and a default of 3 give progress 2;
                // moving from 0 to 2 fires onProgressChanged, which stores size 3 and sets the
                // label. A start value of 0 fires no callback, and SeekBar clamps a negative value
                // to 0.
                if (mPenSize == 0)
                    seekStrokeSize.setProgress(mDefaultPenSize - 1);
                else
                    seekStrokeSize.setProgress(mPenSize - 1);
            } else if (toolResId == R.drawable.annotation_highlight_selected) {
                if (mHighlightSize == 0)
                    seekStrokeSize.setProgress(mDefaultHighlightSize - 1);
                else
                    seekStrokeSize.setProgress(mHighlightSize - 1);
            } else if (isAnnotationToolResId(toolResId)) {
                if (mArrowSize == 0)
                    seekStrokeSize.setProgress(mDefaultArrowSize - 1);
                else
                    seekStrokeSize.setProgress(mArrowSize - 1);
            }

            mStrokeSizePopup = createPopupWindow(popView, new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Dismissing on an outside touch and nulling the field forces a rebuild on the
                    // next open; returning false lets the touch continue to its normal target.
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        if (mStrokeSizePopup != null) {
                            mStrokeSizePopup.dismiss();
                            mStrokeSizePopup = null;
                        }
                    }
                    return false;
                }
            });

            //add popup dismiss listener
            mStrokeSizePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Posted so the restore runs after the dismiss completes: the third secondary
                    // panel comes back, the palette is closed (the first secondary panel shown,
                    // the main toolbar and annotation bar left hidden), and the listener is
                    // notified.
                    mIdleHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mSecondaryPanel3 != null) {
                                mSecondaryPanel3.setVisibility(View.VISIBLE);
                            }
                            setStrokeSliderVisible(false);

                            if (mOnActionPanelEventListener != null) {
                                mOnActionPanelEventListener.onStrokeSizeWindowClosed();
                            }
                        }
                    });

                }
            });
        }

        //show stroke slider window beside the color buttons, vertically centered on the selected color
        mIdleHandler.post(new Runnable() {
            @Override
            public void run() {
                // The popup sits to the right of the palette, vertically centered on the clicked
                // button: x = palette left + button width + margin, y = button top + half the
                // button height - half the slider height. Example: a button at y 500 that is 60
                // high with a 200-high slider gives y = 500 + 30 - 100 = 430.
                int[] xy = new int[2];
                v.getLocationOnScreen(xy);
                int buttonLoc[] = new int[2];
                mColorButtonGroup.getLocationOnScreen(buttonLoc);
                int sliderWidth = getResources().getDimensionPixelSize(R.dimen.page_detail_stroke_slider_width);
                int sliderHeight = getResources().getDimensionPixelSize(R.dimen.page_detail_stroke_slider_height);
                int marginHeight = getResources().getDimensionPixelSize(R.dimen.page_detail_button_margin);
                int x = buttonLoc[0] + v.getWidth() + marginHeight;
                int y = xy[1] + v.getHeight() / 2 - sliderHeight / 2;
                mStrokeSizePopup.showAtLocation(v, Gravity.NO_GRAVITY, x, y);
                if (mSecondaryPanel3 != null) {
                    mSecondaryPanel3.setVisibility(View.GONE);
                }
            }
        });
    }

    public boolean isRecStarted() {
        return mRecStarted;
    }

    public boolean isRecPause() {
        return mRecPaused;
    }

    /**
     * Clears any paused state as well, because a new recording starts unpaused.
     */
    public void onRecStarted() {
        mRecStarted = true;
        mRecPaused = false;
        //hide page title bar while recording
        if (mPageTitlePanel != null) {
            mPageTitlePanel.setVisibility(View.GONE);
        }
    }

    public void onRecStopped() {
        mRecStarted = false;
        mRecPaused = false;

        //show page title bar again unless annotating
        if (!mAnnotationStarted && mPageTitlePanel != null) {
            mPageTitlePanel.setVisibility(View.VISIBLE);
        }
    }

    public void onRecPaused(){
        mRecPaused = true;
    }

    public void onRecResumed(){
        mRecPaused = false;
    }

    /**
     * Cancels a pending idle hide so the panel stays up while the listener handles recording.
     */
    private void onRecordClick(View v) {
        mIdleHandler.removeMessages(MSG_ON_IDLE);
        if (mOnActionPanelEventListener != null)
            mOnActionPanelEventListener.onPageRecordClick(v);
    }

    private void onCloseClick(View v) {
        if (mOnActionPanelEventListener != null)
            mOnActionPanelEventListener.onPageCloseClick(v);
    }


    public void setPageTitle(String title) {
        if (mTxtPageTitle != null)
            mTxtPageTitle.setText(title);
    }

    /**
     * Tool id 0 means no tool is checked here, so the current or last active tool is kept.
     */
    protected void annotationButtonPressed() {
        annotationStartWithTool(0);
    }

    public void annotationStartWithTool(int toolId) {
        annotationStartWithTool(toolId, true);
    }

    /**
     * Start annotation with the tool button of the specified view ID (0 keeps the current tool). Associated listener will be also called to notify annotation start.
     * @param triggerListenerAction false to disable trigger listener action, e.g., notify tool button is checked.
     */
    public void annotationStartWithTool(int toolId, boolean triggerListenerAction) {
        // Only a non-zero view id is checked in the radio group.
        if (toolId != 0) {
            mAnnotationToolGroup.check(toolId);
        }

        // For web notes the listener takes over editing and none of the tray handling below runs.
        if (mOnActionPanelEventListener != null && mOnActionPanelEventListener.isWebNote()) {
            mOnActionPanelEventListener.onWebPageEditStarted();
        } else {

            if (mSecondaryPanel1 != null) {
                mSecondaryPanel1.setVisibility(View.GONE);
            }
            if (mOnActionPanelEventListener != null)
                mOnActionPanelEventListener.onPageAnnotationClick();

            //no tool given before annotation starts, so select the last active tool
            if (!mAnnotationStarted) {
                if (toolId == 0) {
                    selectLastActiveTool();
                }
            }

            // The tray is shown even when annotation had already started.
            showAnnotationTray();

            // The listener gets the radio group's checked id, which RadioGroup reports as -1 when
            // nothing is checked.
            if (triggerListenerAction && mOnActionPanelEventListener != null && mAnnotationToolGroup != null) {
                mOnActionPanelEventListener.onAnnotationStarted(mAnnotationToolGroup.getCheckedRadioButtonId());
            }
        }
    }

    /**
     * Resets the annotation flag, hides Done and restores the title bar unless recording. The
     * laser pointer is unchecked, which posts its listener call. The selected tool and color
     * buttons and the undo/redo panel are hidden, the first secondary panel and main toolbar come
     * back, and the listener is told last.
     */
    public void stopAnnotation() {
        mAnnotationStarted = false;

        mBtnAnnotationDone.setVisibility(View.GONE);
        if (mPageTitlePanel != null && !isRecStarted()) {
            mPageTitlePanel.setVisibility(View.VISIBLE);
        }
        if (mBtnLaserPoint != null) {
            mBtnLaserPoint.setChecked(false);
        }
        if (mBtnSelectedColor != null) {
            mBtnSelectedColor.setVisibility(View.GONE);
        }
        if (mBtnSelectedTool != null) {
            mBtnSelectedTool.setVisibility(View.GONE);
        }
        if (mUndoRedoPanel != null) {
            mUndoRedoPanel.setVisibility(View.GONE);
        }

        if (mSecondaryPanel1 != null) {
            mSecondaryPanel1.setVisibility(View.VISIBLE);
        }

        if (mUndoRedoPanel != null) {
            mUndoRedoPanel.setVisibility(View.GONE);
        }

        hideAnnotationTray();
        if (mOnActionPanelEventListener != null)
            mOnActionPanelEventListener.onAnnotationStopped();
    }

    /**
     * Brings the main toolbar back in place of the tool tray and palette, and hides the recording
     * indicator while recording.
     */
    private void hideAnnotationTray() {
        if (mMainToolbar != null) {
            mMainToolbar.setVisibility(View.VISIBLE);
        }

        if (mAnnotationButtons != null) {
            mAnnotationButtons.setVisibility(View.GONE);
        }

        if (mColorButtonGroup != null) {
            mColorButtonGroup.setVisibility(View.GONE);
        }

        if (mCallback != null && mRecStarted) {
            mCallback.showRecIndicator(false);
        }
    }

    /**
     * Swaps the main toolbar for the row of annotation tool buttons and keeps the palette closed.
     */
    private void showAnnotationTray() {
        if (mMainToolbar != null) {
            mMainToolbar.setVisibility(View.GONE);
        }

        if (mAnnotationButtons != null) {
            mAnnotationButtons.setVisibility(View.VISIBLE);
        }

        if (mColorButtonGroup != null) {
            mColorButtonGroup.setVisibility(View.GONE);
        }

    }

    /**
     * True opens the palette in place of the first secondary panel and hides the recording
     * indicator; false does the reverse. The main toolbar and annotation bar are hidden in both
     * cases.
     */
    private void setStrokeSliderVisible(boolean bShown) {
        if (mSecondaryPanel1 != null) {
            mSecondaryPanel1.setVisibility(!bShown ? View.VISIBLE : View.GONE);
        }
        //hide main bar and annotation bar
        if (mMainToolbar != null) {
            mMainToolbar.setVisibility(View.GONE);
        }
        if (mAnnotationButtons != null) {
            mAnnotationButtons.setVisibility(View.GONE);
        }
        if (mColorButtonGroup != null) {
            mColorButtonGroup.setVisibility(bShown ? View.VISIBLE : View.GONE);
        }

        if (mCallback != null && mRecStarted) {
            mCallback.showRecIndicator(!bShown);
        }

    }
    /**
     * True as soon as any tool button in the group is VISIBLE; false when there is no group or
     * every child is hidden.
     */
    private boolean hasVisibleTool() {

        boolean bHasVisible = false;
        if (mAnnotationToolGroup != null)
        {
            int count = mAnnotationToolGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = mAnnotationToolGroup.getChildAt(i);
                if (v.getVisibility() == View.VISIBLE)
                {
                    bHasVisible = true;
                    break;
                }
            }
        }

        return bHasVisible;
    }
    /**
     * Leaves the compact selected-tool view for the full tool row: the secondary panels and the
     * selected tool and color buttons are hidden, and the tool icon is cleared with resource 0.
     */
    private void onSelectedToolClick(View v) {

        if (mSecondaryPanel1 != null){
            mSecondaryPanel1.setVisibility(View.GONE);
        }
        if (mSecondaryPanel2 != null){
            mSecondaryPanel2.setVisibility(View.GONE);
        }

        if (mOnActionPanelEventListener != null)
            mOnActionPanelEventListener.onPageSelectedToolClick(v);

        if (mBtnSelectedTool != null) {
            mBtnSelectedTool.setVisibility(View.GONE);
            mBtnSelectedTool.setImageResource(0);
        }
        if (mBtnSelectedColor != null) {
            mBtnSelectedColor.setVisibility(View.GONE);
        }

        showAnnotationTray();
    }

    /**
     * Does nothing unless a visible, checked tool maps to a drawable. On the first call of an
     * annotation session it sets the flag, shows Done, hides the title and unchecks the laser
     * pointer. It then hides the toolbars and palette, shows undo/redo, every detail panel and the
     * selected tool icon, and sets the selected color button from the tool family's stored or
     * default values.
     */
    public void switchToAnnotationTray() {
        int selectedToolId = getSelectedToolResId();
        if (selectedToolId != 0) {
            if (!mAnnotationStarted) {
                mAnnotationStarted = true;

                mBtnAnnotationDone.setVisibility(View.VISIBLE);
                if (mPageTitlePanel != null) {
                    mPageTitlePanel.setVisibility(View.GONE);
                }
                if (mBtnLaserPoint != null) {
                    mBtnLaserPoint.setChecked(false);
                }
            }

            if (mOnActionPanelEventListener != null && mAnnotationToolGroup != null) {
            }

            if (mMainToolbar != null) {
                mMainToolbar.setVisibility(View.GONE);
            }
            if (mAnnotationButtons != null) {
                mAnnotationButtons.setVisibility(View.GONE);
            }

            if (mColorButtonGroup != null) {
                mColorButtonGroup.setVisibility(View.GONE);
            }

            if (mUndoRedoPanel != null) {
                mUndoRedoPanel.setVisibility(View.VISIBLE);
            }

            if (mCallback != null && mRecStarted) {
                mCallback.showRecIndicator(true);
            }

            if (mPrimaryDetailPanel != null) {
                mPrimaryDetailPanel.setVisibility(View.VISIBLE);
            }
            if (mSecondaryPanel1 != null) {
                mSecondaryPanel1.setVisibility(View.VISIBLE);
            }
            if(mSecondaryPanel2 != null){
                mSecondaryPanel2.setVisibility(View.VISIBLE);
            }
            if(mSecondaryPanel3 != null){
                mSecondaryPanel3.setVisibility(View.VISIBLE);
            }

            if (mBtnSelectedTool != null) {
                mBtnSelectedTool.setVisibility(View.VISIBLE);
                // getSelectedToolResId returns a drawable resource, so it can be used directly as
                // the button image.
                mBtnSelectedTool.setImageResource(selectedToolId);
            }
            if (mBtnSelectedColor != null) {
                // Each family uses its stored value or the default when that value is 0. Example:
                // highlight with mHighlightColor 0 shows mDefaultHighlightColor. Tools outside
                // these families keep whatever color and size the button already has.
                if (selectedToolId == R.drawable.annotation_draw_selected) {
                    if (mPenColor == 0)
                        mBtnSelectedColor.setFilledColor(mDefaultPenColor);
                    else
                        mBtnSelectedColor.setFilledColor(mPenColor);

                    if (mPenSize == 0)
                        mBtnSelectedColor.setStrokeSize(mDefaultPenSize);
                    else
                        mBtnSelectedColor.setStrokeSize(mPenSize);
                } else if (selectedToolId == R.drawable.annotation_highlight_selected) {
                    if (mHighlightColor == 0)
                        mBtnSelectedColor.setFilledColor(mDefaultHighlightColor);
                    else
                        mBtnSelectedColor.setFilledColor(mHighlightColor);

                    if (mHighlightSize == 0)
                        mBtnSelectedColor.setStrokeSize(mDefaultHighlightSize);
                    else
                        mBtnSelectedColor.setStrokeSize(mHighlightSize);
                } else if (isAnnotationToolResId(selectedToolId)) {
                    if (mArrowColor == 0)
                        mBtnSelectedColor.setFilledColor(mDefaultArrowColor);
                    else
                        mBtnSelectedColor.setFilledColor(mArrowColor);

                    if (mArrowSize == 0)
                        mBtnSelectedColor.setStrokeSize(mDefaultArrowSize);
                    else
                        mBtnSelectedColor.setStrokeSize(mArrowSize);
                }

                //Only set visible when it is required for draw stroke.
                mBtnSelectedColor.setVisibility(isDrawStrokeTool()? View.VISIBLE: View.GONE);
                //call notify for selected color
                if (mOnActionPanelEventListener != null) {
                    // Sent for every tool, even when the button is hidden, so the listener always
                    // gets the color and size in effect for the newly selected tool.
                    mOnActionPanelEventListener.onColorPicked(mBtnSelectedColor.getFilledColor());
                    mOnActionPanelEventListener.onStrokeSizeChanged(selectedToolId, mBtnSelectedColor.getStrokeSize());
                }
            }

            //notify update red orb state
            if (mCallback != null && mRecStarted) {
                mCallback.showRecIndicator(true);
            }
        }
    }

    /**
     * The laser button is shown only when allowed and recording is not paused; disallowing it also
     * unchecks it, which notifies the listener through onCheckedChanged.
     */
    public void showPageAnnotationButton(boolean bAnnotation, boolean bLaser) {
        if (mBtnPageAnnotation != null) {
            mBtnPageAnnotation.setVisibility(bAnnotation ? View.VISIBLE : View.GONE);
        }

        //check recording state for laser tool
        if (mBtnLaserPoint != null) {
            mBtnLaserPoint.setVisibility((bLaser && !isRecPause())? View.VISIBLE : View.GONE);

            if (!bLaser) {
                mBtnLaserPoint.setChecked(false);
            }
        }
    }

    /**
     * Maps the checked tool button to its "selected" drawable, which also works as the tool key
     * for color and size handling and for onStrokeSizeChanged. It returns 0 when there is no
     * group, no visible tool, no checked button or an unlisted id.
     */
    private int getSelectedToolResId() {
        int resId = 0;
        if (mAnnotationToolGroup != null && hasVisibleTool()) {
            int id = mAnnotationToolGroup.getCheckedRadioButtonId();
            if (id == R.id.annotation_draw) {
                resId = R.drawable.annotation_draw_selected;
            } else if (id == R.id.annotation_highlight) {
                resId = R.drawable.annotation_highlight_selected;
            } else if (id == R.id.annotation_picture) {
                resId = R.drawable.annotation_picture_selected;
            } else if (id == R.id.annotation_arrow) {
                resId = R.drawable.annotation_arrow_selected;
            } else if (id == R.id.annotation_selecttool) {
                resId = R.drawable.annotation_selecttool_selected;
            } else if (id == R.id.annotation_eraser) {
                resId = R.drawable.annotation_eraser_selected;
            } else if (id == R.id.annotation_text) {
                resId = R.drawable.annotation_text_selected;
            } else if (id == R.id.annotation_bubble){
                resId = R.drawable.annotation_text_speech_bubble_selected;
            } else if (id == R.id.annotation_signature) {
                resId = R.drawable.annotation_signature_selected;
            } else if (id == R.id.annotation_line){
                resId = R.drawable.annotation_line_selected;
            } else if (id == R.id.annotation_oval){
                resId = R.drawable.annotation_oval_selected;
            } else if (id == R.id.annotation_rectangle){
                resId = R.drawable.annotation_rect_selected;
            }
        }
        return resId;
    }

    //whether the checked tool draws strokes
    private boolean isDrawStrokeTool() {
        // Six tools count as stroke tools: pen, highlight, arrow, line, oval and rectangle.
        boolean resId = false;
        if (mAnnotationToolGroup != null) {
            int id = mAnnotationToolGroup.getCheckedRadioButtonId();
            if (id == R.id.annotation_draw ||
                    id == R.id.annotation_highlight ||
                    id == R.id.annotation_arrow ||
                    id == R.id.annotation_line ||
                    id == R.id.annotation_oval ||
                    id == R.id.annotation_rectangle){
                resId = true;
            }
        }
        return resId;
    }

    /**
     * Moving the clicked tool to the end of the group makes it the one selectLastActiveTool picks
     * next time; the listener is told before the tray switches.
     */
    private void onAnnotationToolClick(View v) {
        moveToLast(mAnnotationToolGroup, v);

        if (mOnActionPanelEventListener != null)
            mOnActionPanelEventListener.onAnnotationToolSelected(v.getId());

        switchToAnnotationTray();
    }

    /**
     * Removing and re-adding a child appends it at the end. Example: with seven children, the
     * child at index 2 ends up at index 6 and the ones after it shift down by one. Nothing changes
     * when the view is already last.
     */
    private void moveToLast(RadioGroup group, View v) {
        int childCount = group.getChildCount();
        int lastIndex = childCount - 1;
        int index = group.indexOfChild(v);
        if(v != null && index != lastIndex){
            group.removeView(v);
            group.addView(v);
        }
    }

    /**
     * The primary detail panel's visibility stands for the whole action panel.
     */
    public boolean isActionPanelShown() {
        return mPrimaryDetailPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * True always shows the panel. False acts as a toggle only while annotation has not started: a
     * visible annotation bar is switched to the compact tray, and otherwise the panel is hidden if
     * shown or shown if hidden.
     */
    protected void toggleActionPanelState(boolean bShow) {
        if (bShow) {
            onActionPanelShown();
        } else {
            //Hide action panel only if annotation bar isn't visible. Otherwise we want to dismiss annotation bar.
            if (!mAnnotationStarted) {
                boolean bShown = isActionPanelShown();
                boolean bAnnotationTraySwitched = tryShowAnnotationTray(false);
                if (!bAnnotationTraySwitched) {
                    if (bShown) {
                        onActionPanelHidden();
                    } else {
                        onActionPanelShown();
                    }
                }
            }
        }
    }

    public void enableIdleHandler(boolean enabled) {
    }
    /**
     * Try to switch to annotation tray if annotation bar is visible.
     * @param switchForce true to switch to annotation tray, false will condition on current annotation button visibility.
     * @return true if has switched to annotation button tray, otherwise false.
     */
    private boolean tryShowAnnotationTray(boolean switchForce) {
        boolean bAnnotationTraySwitched = false;
        if (switchForce || isAnnotationBarShown())
        {
            switchToAnnotationTray();
            bAnnotationTraySwitched = true;
        }
        return bAnnotationTraySwitched;
    }

    /**
     * The main toolbar is left hidden while thumbnails are expanded, the second secondary panel
     * only appears during annotation, and the recording indicator is hidden while the panel covers
     * the screen.
     */
    protected void onActionPanelShown() {
        if (mMainToolbar != null) {
            if(!mThumbnailsExpanded) {
                mMainToolbar.setVisibility(View.VISIBLE);
            }
        }

        if (mPrimaryDetailPanel != null) {
            mPrimaryDetailPanel.setVisibility(View.VISIBLE);
        }

        if (mSecondaryPanel1 != null) {
            mSecondaryPanel1.setVisibility(View.VISIBLE);
        }

        if (mSecondaryPanel2 != null){
            mSecondaryPanel2.setVisibility(mAnnotationStarted ? View.VISIBLE : View.GONE);
        }

        if(mSecondaryPanel3 != null){
            mSecondaryPanel3.setVisibility(View.VISIBLE);
        }

        if(mThumbnailsView != null && mThumbnailsExpanded){
            mThumbnailsView.setVisibility(View.VISIBLE);
        }
        if (mCallback != null && mRecStarted) {
            mCallback.showRecIndicator(false);
        }
    }

    /**
     * Cancels a pending idle hide, hides the toolbar, the expanded thumbnails and every detail
     * panel, and shows the recording indicator while recording.
     */
    protected void onActionPanelHidden() {
        mIdleHandler.removeMessages(MSG_ON_IDLE);
        if (mMainToolbar != null) {
            mMainToolbar.setVisibility(View.GONE);
        }

        if(mThumbnailsView != null && mThumbnailsExpanded){
            mThumbnailsView.setVisibility(View.GONE);
        }

        if (mPrimaryDetailPanel != null) {
            mPrimaryDetailPanel.setVisibility(View.GONE);
        }

        if (mSecondaryPanel1 != null) {
            mSecondaryPanel1.setVisibility(View.GONE);
        }

        if (mSecondaryPanel2 != null){
            mSecondaryPanel2.setVisibility(View.GONE);
        }

        if(mSecondaryPanel3 != null){
            mSecondaryPanel3.setVisibility(View.GONE);
        }

        if (mCallback != null && mRecStarted) {
            mCallback.showRecIndicator(true);
        }
    }

    /**
     * Unlike showThumbnailsView, this switches visibility directly without the translate
     * animation; the flag keeps the main toolbar hidden when the panel is shown again.
     */
    protected void expandThumbnailsView(){
        mThumbnailsExpanded = true;
        if(mMainToolbar != null){
            mMainToolbar.setVisibility(View.GONE);
        }
        if(mThumbnailsView != null){
            mThumbnailsView.setVisibility(View.VISIBLE);
        }
    }

    protected void collapseThumbnailsView(){
        mThumbnailsExpanded = false;
        if(mMainToolbar != null){
            mMainToolbar.setVisibility(View.VISIBLE);
        }
        if(mThumbnailsView != null){
            mThumbnailsView.setVisibility(View.GONE);
        }
    }

    public void setUndoEnabled(boolean enabled){
        if(mBtnUndo != null)
            mBtnUndo.setEnabled(enabled);
    }

    public void setRedoEnabled(boolean enabled){
        if(mBtnRedo != null)
            mBtnRedo.setEnabled(enabled);
    }


    /**
     * Finds the button id for a draw style with SparseArray.indexOfValue, which compares values by
     * reference and returns the first match or -1. The annotation then starts with that tool
     * without the onAnnotationStarted notification.
     */
    public void setShapeDrawTool(ShapeDrawStyle drawStyle)
    {
        int index = mAnnotationBtnIdShapeDrawStyleMap.indexOfValue(drawStyle);

        if (index != -1)
            annotationStartWithTool(mAnnotationBtnIdShapeDrawStyleMap.keyAt(index), false);
    }

    /**
     * Translates the tool ids used by ToolsInteractor into tool button ids, so isToolActive can
     * compare entries with buttons; any unlisted tool id gets -1. A null list is skipped.
     */
    private void setViewIdForTools(List<ToolEntry> activeTools){
        if(activeTools != null){
            for(ToolEntry entry : activeTools) {
                int id = entry.getId();
                switch(id){
                    case ToolsInteractor.TOOL_ID_PEN:
                        entry.setViewId(R.id.annotation_draw);
                        break;
                    case ToolsInteractor.TOOL_ID_TEXT:
                        entry.setViewId(R.id.annotation_text);
                        break;
                    case ToolsInteractor.TOOL_ID_RECT:
                        entry.setViewId(R.id.annotation_rectangle);
                        break;
                    case ToolsInteractor.TOOL_ID_ARROW:
                        entry.setViewId(R.id.annotation_arrow);
                        break;
                    case ToolsInteractor.TOOL_ID_SIGNATURE:
                        entry.setViewId(R.id.annotation_signature);
                        break;
                    case ToolsInteractor.TOOL_ID_ERASER:
                        entry.setViewId(R.id.annotation_eraser);
                        break;
                    case ToolsInteractor.TOOL_ID_HIGHLIGHT:
                        entry.setViewId(R.id.annotation_highlight);
                        break;
                    case ToolsInteractor.TOOL_ID_SPEECH_BUBBLES:
                        entry.setViewId(R.id.annotation_bubble);
                        break;
                    case ToolsInteractor.TOOL_ID_IMAGE:
                        entry.setViewId(R.id.annotation_picture);
                        break;
                    case ToolsInteractor.TOOL_ID_OVAL:
                        entry.setViewId(R.id.annotation_oval);
                        break;
                    case ToolsInteractor.TOOL_ID_LINE:
                        entry.setViewId(R.id.annotation_line);
                        break;
                    case ToolsInteractor.TOOL_ID_SELECT_TOOL:
                        entry.setViewId(R.id.annotation_selecttool);
                        break;
                    default:
                        entry.setViewId(-1);
                }
            }
        }
    }
}
