/*
 * Shows the single active participant's video, scaled to keep its aspect ratio and centered, with
 * a name caption along its bottom edge and two overlays in the top-left corner. setActivRoster
 * moves the active mark to the new roster and passes its dimensions to onVideoSizeChanged. That
 * method stores the size, picks a name color class and requests layout, and layoutChildren then
 * places every child by hand from the stored size. Two independent lock flags drive the overlays:
 * a self-lock shows a tappable switch-back bar, and a presenter-lock shows a lock icon. As the
 * surface container's listener, it turns the frame border white once a renderer attaches.
 */
package com.belrazo.binder.ui.meet.video.main;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.meet.video.MXVideoRoster;
import com.belrazo.binder.ui.meet.video.main.MXVideoSurfaceContainerView.OnSurfaceContainerViewListener;

public class MXVideoActiveView extends FrameLayout implements
        OnSurfaceContainerViewListener {

    private static final String TAG = MXVideoActiveView.class.getSimpleName();

    private MXVideoRoster activeRoster;
    private MXVideoFrameView frameView;
    private MXRosterNameView nameView;
    private TextView switchBackView;

    private int videoWidth;
    private int videoHeight;

    
    private ImageButton lockIcon;
    final int defaultState=1;
    
    /**
     * These flags make lock and unlock calls idempotent, so a repeated call neither logs nor
     * toggles visibility again. The two flags are independent and can both be true at once.
     */
    private boolean lockedBySelf=false;
    private boolean lockedByPresenter=false;
    
    private OnSwitchBackToActiveSpeaker switchListener=null;

    public MXVideoActiveView(Context context) {
        super(context);
        initSubViews();
    }

    public MXVideoActiveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSubViews();
    }

    public MXVideoActiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSubViews();
    }

    protected void initSubViews() {
        frameView = new MXVideoFrameView(getContext(), this);
        addView(frameView);
        // The 100x200 size only feeds measurement. onLayout hands positioning to layoutChildren,
        // which sets the frame's real bounds once a nonzero video size is known.
        FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(100,
                200, Gravity.CENTER);
        frameView.setLayoutParams(lps);
        frameView.setSurfaceFrameColor(0xff444444);
        nameView = new MXRosterNameView(getContext());
        addView(nameView);
        
        switchBackView=new TextView(getContext());
        switchBackView.setText(R.string.switch_to_active_speaker);
        switchBackView.setLines(1);
        switchBackView.setBackgroundColor(0x55000000);
        switchBackView.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                onSwitchBackClicked();
                
            }});
        LayoutParams lpsParams=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        switchBackView.setLayoutParams(lpsParams);
        addView(switchBackView);
        switchBackView.setVisibility(View.GONE);

        lockIcon=new ImageButton(getContext());
        lockIcon.setImageResource(R.drawable.video_btn_active_locked);
        // Display only: the presenter lock can be cleared only through
        // unlockActiveVideoByPresenter, not by tapping the icon.
        lockIcon.setClickable(false);
        lockIcon.setBackgroundColor(0x00000000);
        lockIcon.setLayoutParams(lpsParams);
        addView(lockIcon);
        lockIcon.setVisibility(View.GONE);
    }

    /**
     * With no previous roster it always reports the new size. Otherwise it reports only when width
     * or height differ, which avoids a needless recolor and relayout. currentRoster must be
     * non-null.
     */
    private void checkVideoSizeChanged(MXVideoRoster preRoster,MXVideoRoster currentRoster){
        if(preRoster==null){
            this.onVideoSizeChanged(currentRoster.getVideoDimension().width, currentRoster.getVideoDimension().height);
        }else{
            if(preRoster.getVideoDimension().width!=currentRoster.getVideoDimension().width
               ||preRoster.getVideoDimension().height!=currentRoster.getVideoDimension().height){
                this.onVideoSizeChanged(currentRoster.getVideoDimension().width, currentRoster.getVideoDimension().height);
            }
        }
    }
    
    @Override
    public void onLayout(boolean changed, int left, int top, int right,
            int bottom) {

        layoutChildren();

    }
    public void showProgressingBar(boolean bShow) {
        if (frameView != null && frameView.getSurfaceContainer() != null) {
            frameView.getSurfaceContainer().showProgressingBar(bShow);
        }
    }
    public boolean isSameRoster(MXVideoRoster roster){
        // True when both are null and false when only the active roster is null. In every other
        // case the result comes from the active roster's equals, including when the argument is
        // null.
        return  activeRoster==null&&roster==null?true: activeRoster==null?false:this.activeRoster.equals(roster);
    }

    public void setSwitchBackToActiveSpeakerListener(OnSwitchBackToActiveSpeaker listener){
        this.switchListener=listener;
    }
    /**
     * The old roster is unmarked and its size is compared before the field is overwritten. roster
     * must be non-null, since setActiveUser and getName are called on it. The border returns to
     * dark grey until onRenderViewAttached turns it white.
     */
    public void setActivRoster(MXVideoRoster roster) {
        if (activeRoster != null) {
            activeRoster.setActiveUser(false);
        }
        checkVideoSizeChanged(this.activeRoster,roster);
        activeRoster = roster;
        activeRoster.setActiveUser(true);
        if (frameView != null) {
            frameView.setSurfaceFrameColor(0xff444444);
        }
        if (nameView != null) {
            nameView.setName(roster.getName(),roster.isPresenter());
        }
    }

    public void lockActiveVideoBySelf(){
        if(!lockedBySelf){
            Log.d(TAG,"lockActiveVideo");
            lockedBySelf = true;
            switchBackView.setVisibility(View.VISIBLE);
        }      
    }
    
    public void unlockActiveVideoBySelf(){
        if(lockedBySelf){
            Log.d(TAG,"unlockActiveVideo");
            lockedBySelf = false;
            switchBackView.setVisibility(View.GONE); 
        }
    }
    
    public void lockActiveVideoByPresenter(){
        if(!lockedByPresenter){
            lockedByPresenter = true;
            this.lockIcon.setVisibility(View.VISIBLE);
        }
    }
    
    public void unlockActiveVideoByPresenter(){
        if(lockedByPresenter){
            lockedByPresenter = false;
            this.lockIcon.setVisibility(View.GONE);
        }
    }
    
    private void onSwitchBackClicked(){
        // The lock is cleared first, so the bar hides even when no listener is set.
        unlockActiveVideoBySelf();
        if(this.switchListener!=null){
            switchListener.onSwitchBackToActiveSpeaker();
        }
    }
    public MXVideoRoster getActiveRoster() {
        return activeRoster;
    }
    public MXVideoSurfaceContainerView getSurfaceContainer(){
        return frameView.getSurfaceContainer();
    }
    /**
     * Fits the video inside the view using the smaller of the two scale ratios. Example: a
     * 1080x720 view showing 640x480 video gives wRatio 1.6875 and hRatio 1.5. Scaling by 1.5 gives
     * a 960x720 box at l=60, t=0. The name row covers the bottom 50 pixels of that box and is
     * always 400 pixels wide. The overlays take their measured sizes at the box's top-left corner.
     */
    private void layoutChildren() {
        // Until a nonzero size arrives, no child is laid out at all.
        if (videoWidth != 0 && videoHeight != 0) {
            int width = getWidth();
            int height = getHeight();
            float wRatio = width * 1.0f / videoWidth;
            float hRatio = height * 1.0f / videoHeight;
            float finalRatio = wRatio;
            if (finalRatio > hRatio) {
                finalRatio = hRatio;
            }
            int targetVWidth = (int) (videoWidth * finalRatio);
            int targetVHeight = (int) (videoHeight * finalRatio);

            int l = (width - targetVWidth) / 2;
            int t = (height - targetVHeight) / 2;
            frameView.layout(l, t, l + targetVWidth, t + targetVHeight);
            nameView.layout(l, t + targetVHeight
                    - MXRosterNameView.getNameHeight(), l + 400, t
                    + targetVHeight);
            
            switchBackView.layout(l, t, l+switchBackView.getMeasuredWidth(), t+switchBackView.getMeasuredHeight());
            lockIcon.layout(l, t, l+lockIcon.getMeasuredWidth(), t+lockIcon.getMeasuredHeight());
        }
    }

    public void onVideoSizeChanged(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        Log.w(TAG, "onVideoSizeChanged width=" + width + " height=" + height);
        if(nameView!=null){
            int videoSize=0;
            // A size class is chosen when either dimension reaches the threshold. For example,
            // 640x360 gives 2 (green), 480x270 gives 1 (white) and 160x120 gives 0 (red).
            if(videoWidth>=640||videoHeight>=600){
                videoSize=2;
            }else if(videoWidth>=320||videoHeight>=300){
                videoSize=1;
            }
            nameView.updateNameColorForVideoSizie(videoSize);
        }
        // The layout pass reaches layoutChildren through onLayout using the new size.
        requestLayout();
    }

    @Override
    public void onRenderViewAttached(ViewGroup renderView) {
        Log.d(TAG, "onRenderViewAttached");
        // A white border marks a live renderer. setActivRoster sets it back to 0xff444444.
        this.frameView.setSurfaceFrameColor(0xffffffff);
    }

    @Override
    public void onRenderViewDeattched() {
        Log.d(TAG, "onRenderViewDeattched");
    }
    
    public interface OnSwitchBackToActiveSpeaker{
        void onSwitchBackToActiveSpeaker();
    }

}
