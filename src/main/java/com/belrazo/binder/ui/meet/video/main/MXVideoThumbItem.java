/*
 * Builds one video thumbnail tile. It is a vertical layout holding a frame, and inside the frame a
 * video view sits at the bottom centre, a minimize icon at the top left, an expand/collapse icon
 * at the top right and a name label along the bottom. Static helpers give the tile and video sizes
 * in pixels from the platform density, with a 1-on-1 variant, and leave a strip of half the
 * collapse icon's width above the video. Callers assign a roster with setRoster, which refreshes
 * the name, the selection and the progress bar. They toggle the corner icons with the show/hide
 * methods, and taps on the icons are reported through OnVideoThumbItemListener.
 */
package com.belrazo.binder.ui.meet.video.main;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.video.MXVideoRoster;
import com.belrazo.mxvideo.IMXAVConfig;

public class MXVideoThumbItem extends LinearLayout implements MXVideoSurfaceContainerView.OnSurfaceContainerViewListener {
    private static final String TAG = MXVideoThumbItem.class.getSimpleName();

    /**
     * Cached pixel width of the collapse drawable; 0 means it has not been measured yet, so
     * getCollapseIconSize decodes it on first use.
     */
    private static int collapseIconSize = 0;
    /**
     * Sizes are dp values scaled by IMXAVConfig.MX_DENSITY and rounded to whole pixels; at density
     * 2 the frame is 320 by 180 px, the 1-on-1 frame 192 by 300 px, and the paddings 2 and 10 px.
     */
    final static int frameWidth = Math.round(160 * IMXAVConfig.MX_DENSITY);
    final static int frameHeight = Math.round(90 * IMXAVConfig.MX_DENSITY);
    final static int frameWidth1On1 = Math.round(96.0f * IMXAVConfig.MX_DENSITY);
    final static int frameHeight1On1 = Math.round(150.0f * IMXAVConfig.MX_DENSITY);
    final static int verticalPadding = Math.round(1 * IMXAVConfig.MX_DENSITY);
    final static int horizontalPadding = Math.round(5 * IMXAVConfig.MX_DENSITY);
    final static int DEFAULT_PADDING = horizontalPadding;

    /**
     * This class raises onMinmizeClicked and onExpandClicked from its corner icons, while
     * MXVideoExpandModeView raises onCollapseClicked through the same interface.
     */
    public interface OnVideoThumbItemListener {
        public void onMinmizeClicked();
        public void onExpandClicked();
        public void onCollapseClicked();
    }

    public static int getItemViewWidth() {
        // Video width plus horizontal padding on both sides; at density 2 that is 320 + 2 * 10 =
        // 340 px.
        return getVideoFrameWidth() + horizontalPadding * 2;
    }

    public static int getItemViewHeight() {
        int iconHeight = getCollapseIconSize();
        // Reserves half the collapse icon's width above the video, so top-aligned icons of that
        // size overlap the video by half; at density 2 with a 40 px icon the height is 180 + 2 * 2
        // + 20 = 204 px.
        return getVideoFrameHeight() + verticalPadding * 2 + iconHeight / 2;
    }

    public static int getItemViewWidth1On1() {
        return getVideoFrameWidth1On1() + horizontalPadding * 2;
    }

    public static int getItemViewHeight1On1() {
        int iconHeight = getCollapseIconSize();
        // Same sum as getItemViewHeight but with the taller 1-on-1 video frame, e.g. 300 + 4 + 20
        // = 324 px at density 2 with a 40 px icon.
        return getVideoFrameHeight1On1() + verticalPadding * 2 + iconHeight / 2;
    }

    public static int getVideoFrameWidth(){
        return frameWidth;
    }
    public static int getVideoFrameHeight(){
        return frameHeight;
    }

    public static int getVideoFrameWidth1On1(){
        return frameWidth1On1;
    }
    public static int getVideoFrameHeight1On1(){
        return frameHeight1On1;
    }

    protected MXRosterNameView mNameView;
    protected MXVideoFrameView mThumbVideo;
    protected OnVideoThumbItemListener mOnListener;
    protected MXVideoRoster mRoster;
    /**
     * Holds the roster that the most recent setRoster call replaced, until resetLastRoster clears
     * it.
     */
    protected MXVideoRoster mLastRoster;
    protected FrameLayout mThumbVideoFrame;
    protected ImageView mIvLeft;
    protected ImageView mIvRight;

    public void setOnVideoThumbItemListener(OnVideoThumbItemListener l){
        mOnListener = l;
    }

    public MXVideoThumbItem(Context context) {
        super(context);
        initSubViews();
    }

    protected void initSubViews(){
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.TRANSPARENT);

        // The frame takes the full item size while the video inside it is smaller, which leaves
        // side padding and a strip at the top for the icons.
        mThumbVideoFrame = new FrameLayout(getContext());
        LinearLayout.LayoutParams lpsFrame = new LinearLayout.LayoutParams(
                getItemViewWidth(),
                getItemViewHeight());
        addView(mThumbVideoFrame);
        mThumbVideoFrame.setLayoutParams(lpsFrame);

        mThumbVideo = new MXVideoFrameView(getContext(), this);
        //set gravity
        FrameLayout.LayoutParams lpsVideoItem = new FrameLayout.LayoutParams(
                getVideoFrameWidth(), getVideoFrameHeight());
        // Bottom alignment puts the spare height above the video, where the top-aligned corner
        // icons sit.
        lpsVideoItem.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        mThumbVideoFrame.addView(mThumbVideo);
        mThumbVideo.setLayoutParams(lpsVideoItem);

        // The icons are added after the video, so the frame draws them over it.
        initLeftAsMinimizedIcon();
        initRightAsExpandIcon();

        mNameView = new MXRosterNameView(getContext());
        //set gravity
        FrameLayout.LayoutParams lpsNameView = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                MXRosterNameView.getNameHeight());
        // Added last, so the name label draws over the video and the icons; the extra 5 and 2 px
        // margins inset it from the sides of the frame.
        mThumbVideoFrame.addView(mNameView);
        lpsNameView.gravity = Gravity.LEFT|Gravity.BOTTOM;
        lpsNameView.setMargins(horizontalPadding + 5, 0, horizontalPadding + 2, 0);
        mNameView.setLayoutParams(lpsNameView);

    }

    protected void initRightAsExpandIcon(){
        // Runs only while mIvRight is null, so repeated calls leave the existing icon, its parent
        // and its click handler unchanged.
        if (mIvRight == null) {
            //set gravity
            FrameLayout.LayoutParams lpsIconRight = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            if(mIvRight == null){
                mIvRight = new ImageView(getContext());
                mIvRight.setId(R.id.iv_video_expand);
            }
            mIvRight.setImageResource(R.drawable.video_thumbs_expand);
            // addView throws if the view already has a parent, so the icon is added only when the
            // frame does not hold it yet.
            if (mThumbVideoFrame.indexOfChild(mIvRight) == -1) {
                mThumbVideoFrame.addView(mIvRight);
            }
            lpsIconRight.gravity = Gravity.RIGHT | Gravity.TOP;
            mIvRight.setLayoutParams(lpsIconRight);
            // INVISIBLE rather than GONE keeps the icon's layout space, so nothing shifts when it
            // is shown later.
            mIvRight.setVisibility(View.INVISIBLE);

            // The handler is not replaced when showRightIconAsCollapse swaps the image, so a tap
            // always reports onExpandClicked.
            mIvRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnListener!=null){
                        mOnListener.onExpandClicked();
                    }
                }
            });
        }
    }

    protected void initLeftAsMinimizedIcon(){
        // Like the right icon, this one is built once, starts hidden and reports a tap through
        // onMinmizeClicked only when a listener is set.
        if (mIvLeft == null) {
            FrameLayout.LayoutParams lpsIcon = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            //set gravity
            lpsIcon.gravity = Gravity.LEFT | Gravity.TOP;
            if(mIvLeft == null){
                mIvLeft = new ImageView(getContext());
                mIvLeft.setId(R.id.iv_video_minimize);
            }
            mIvLeft.setImageResource(R.drawable.video_thumbs_minimize);
            if (mThumbVideoFrame.indexOfChild(mIvLeft) == -1) {
                mThumbVideoFrame.addView(mIvLeft);
            }
            mIvLeft.setLayoutParams(lpsIcon);
            mIvLeft.setVisibility(View.INVISIBLE);

            mIvLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnListener!=null){
                        mOnListener.onMinmizeClicked();
                    }
                }
            });
        }
    }

    protected void updateRosterName(){
        // Without a roster the label keeps whatever text it had.
        if(mRoster!=null){
            mNameView.setName(mRoster.getName(), mRoster.isPresenter());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e){
        Rect viewRect = new Rect();
        // INVISIBLE icons keep their bounds, so this visibility check stops hidden icons from
        // swallowing touches.
        if(mIvLeft.getVisibility() == View.VISIBLE) {
            viewRect.set(mIvLeft.getLeft(), mIvLeft.getTop(), mIvLeft.getRight(), mIvLeft.getBottom());
            if (viewRect.contains((int) (e.getX()), (int) (e.getY()))) {
                return true;
            }
        }

        if(mIvRight.getVisibility() == View.VISIBLE) {
            viewRect.set(mIvRight.getLeft(), mIvRight.getTop(), mIvRight.getRight(), mIvRight.getBottom());
            if (viewRect.contains((int) (e.getX()), (int) (e.getY()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the right icon with the expand image; does nothing if the icon was never created.
     */
    public void showRightIconAsExpand(){
        Log.d(TAG, "showLeftIconAsExpand mIvLeft="+mIvLeft);
        if(mIvRight != null) {
            mIvRight.setImageResource(R.drawable.video_thumbs_expand);
            mIvRight.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Swaps the right icon to the collapse image and shows it; its click handler is unchanged.
     */
    public void showRightIconAsCollapse(){
        Log.d(TAG, "showLeftIconAsCollapse mIvLeft="+mIvLeft);
        if(mIvRight != null) {
            mIvRight.setImageResource(R.drawable.video_thumbs_collapse);
            mIvRight.setVisibility(View.VISIBLE);
        }
    }

    public void hideRightIcon(){
        if(mIvRight != null) {
            mIvRight.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hiding uses INVISIBLE, matching the icon's initial state and keeping its space.
     */
    public void showLeftIcon(boolean bShow){
        Log.d(TAG, "showRightIcon bShow="+bShow);
        if(mIvLeft != null) {
            if (bShow) {
                mIvLeft.setVisibility(View.VISIBLE);
            } else {
                mIvLeft.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void hideBothLeftAndRightIcon(){
        hideRightIcon();
        showLeftIcon(false);
    }

    /**
     * Returns true whenever no roster has been set yet. If roster is null and mRoster has a
     * non-empty id, the method returns false.
     */
    public boolean isSameRoster(MXVideoRoster roster){
        // A null roster also counts as the same when the current roster's id is empty; every other
        // case compares the two ids with equals.
        if (mRoster == null ||
                (roster == null && mRoster.getRosterId().isEmpty())) {
            return true;
        }
        return roster != null && roster.getRosterId().equals(mRoster.getRosterId());
    }

    public void setTabletMode(boolean bTabletMode){

    }

    public void setRoster(MXVideoRoster roster){
        // A null roster is ignored, leaving both the current and the last roster as they were.
        if(roster != null) {
            // The outgoing roster stays readable through getLastRoster until resetLastRoster
            // clears it.
            mLastRoster = mRoster;
            mRoster = roster;
            updateRosterName();
            // The selected state follows whether the roster is the active user, and a blocked
            // video turns the progress bar on.
            setSelected(roster.isActiveUser());
            showProgressingBar(roster.isVideoBlocked());
        }
    }

    public MXVideoRoster getRoster(){
        return mRoster;
    }

    public MXVideoRoster getLastRoster(){
        return mLastRoster;
    }

    public void resetLastRoster(){
        mLastRoster = null;
    }

    @Override
    public void onRenderViewAttached(ViewGroup view) {

    }

    @Override
    public void onRenderViewDeattched() {

    }

    public MXVideoSurfaceContainerView getSurfaceContainer(){
        // Returns null instead of throwing when there is no video view.
        return (mThumbVideo != null) ? mThumbVideo.getSurfaceContainer() : null;
    }

    public void showProgressingBar(boolean bShow){
        Log.d(TAG, "showProgressingBar bShow="+bShow);
        // Without a surface container this call only logs.
        if(mThumbVideo != null && mThumbVideo.getSurfaceContainer() != null) {
            mThumbVideo.getSurfaceContainer().showProgressingBar(bShow);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {

        // Passes the fixed value from getItemViewWidth instead of the width spec the parent
        // supplied; the height spec goes through unchanged.
        super.onMeasure(getItemViewWidth(), heightMeasureSpec);
    }

    private static int getCollapseIconSize() {
        // Decodes only the bitmap bounds, so no pixels are loaded, and the width is cached
        // statically for every item; it needs ApplicationDelegate.getContext() because the static
        // size helpers can run before any item exists, and a 0 width result means the next call
        // decodes again.
        if (collapseIconSize == 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(ApplicationDelegate.getContext().getResources(),
                    R.drawable.video_thumbs_collapse, options);
            collapseIconSize = options.outWidth;
        }
        return collapseIconSize;
    }
}
