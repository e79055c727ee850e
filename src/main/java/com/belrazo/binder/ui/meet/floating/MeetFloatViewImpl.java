/*
 * Shows a small square overlay for a live meeting that stays on screen above other apps. It shows
 * a topic line, a peer's avatar, or a shared page or screen, with chat, audio and recording
 * indicators on top. The view adds itself to and removes itself from the WindowManager through
 * setVisibility, and tracks this in the attached flag, which the attach and detach callbacks also
 * set. A presenter created in each constructor pushes meeting state through the MeetFloatingView
 * methods, once when inflation finishes and again on bus events. Touches on the mask layer drag
 * the window: after a real drag it snaps to an edge or corner, while a tap opens the full-screen
 * meeting.
 */
package com.belrazo.binder.ui.meet.floating;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.page.PageContainer;
import com.belrazo.binder.ui.page.PageContainerProvider;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.Size;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.Indicator;
import com.belrazo.meetsdk.MeetClient;
import com.belrazo.meetsdk.RecordingProvider;
import com.belrazo.meetsdk.screenshare.MxScreenShareProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements IPageControl so that page views built in createPageView can report back to it; every
 * annotation callback here does nothing, so those views get no editing UI on the floating window.
 */
public class MeetFloatViewImpl extends FrameLayout implements View.OnClickListener, IPageControl, MeetFloatingView {
    private static final Logger logger = LoggerFactory.getLogger(MeetFloatViewImpl.class);
    private MeetFloatingPresenter presenter;

    private TextView topicView;

    private ViewGroup briefView; //such as page view or shared screen view
    private FrameLayout pageContainer; //parent container of the nested view

    private ImageView avatarView; //shown when it is 1-on-1 meeting
    /**
     * A square sized by calcViewWidth with 2 px margins, used for both the avatar and the page or
     * screen view.
     */
    private FrameLayout.LayoutParams avatarParams; //layout params of the nested view

    private Indicator chatBadge;
    private ImageView audioStateView;

    private View recordingIndicator;
    private Animation recAnimation;

    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;
    private WindowManager.LayoutParams maskParams;
    /**
     * True while this view is added to the window manager; both places that call updateViewLayout
     * check it first, because that call needs an added view.
     */
    private boolean attached = false;

    /**
     * Whether the window is widened by 37 dp for the SDK bubble; the flag is kept while detached
     * so that onAttachedToWindow can apply it later.
     */
    private boolean sdkBubbleShown = false;

    public static final int FLOATING_ORIENTATION_NE = 0;
    public static final int FLOATING_ORIENTATION_NW = 1;
    public static final int FLOATING_ORIENTATION_W = 2;
    public static final int FLOATING_ORIENTATION_SW = 3;
    public static final int FLOATING_ORIENTATION_SE = 4;
    public static final int FLOATING_ORIENTATION_E = 5;
    public static final int FLOATING_ORIENTATION_S = 6;
    public static final int FLOATING_ORIENTATION_N = 7;
    /**
     * Static, so the edge or corner where the last window was dropped is shared by all instances;
     * a newly inflated float view opens there.
     */
    private static int floatingOrientation = FLOATING_ORIENTATION_NE;

    /**
     * Raw screen point of the last ACTION_DOWN; it is reset to zero after a drag ends.
     */
    private int downRawX = 0;
    private int downRawY = 0;
    /**
     * Offset from the window's top-left corner to the finger at ACTION_DOWN, so the same point of
     * the window stays under the finger while dragging.
     */
    int touchOffsetX = 0;
    int touchOffsetY = 0;

    public MeetFloatViewImpl(Context context) {
        super(context);
        initPresenter();
    }

    public MeetFloatViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPresenter();
    }

    public MeetFloatViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPresenter();
    }

    public int getOrientation() {
        return floatingOrientation;
    }

    /**
     * Takes a third of the shorter screen side, or a quarter on tablets; for example, a 1080x1920
     * phone gives 1080 / 3 = 360 px.
     */
    private int calcViewWidth() {
        Size screenSize = UIDevice.getScreenSize(this.getContext());
        logger.debug("calcMyViewWidthByScreenSize screenSize=" + screenSize);
        int div = 3;
        if (AndroidUtils.isTablet(getContext())) {
            div = 4;
        }
        return screenSize.width > screenSize.height ? (int) screenSize.height / div : (int) screenSize.width / div;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();

        windowManager = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
        // Calls super directly so the view starts hidden without running the overridden
        // setVisibility, which would add or remove the window.
        super.setVisibility(GONE);

        // Overlay window that is drawn over other apps and positioned by gravity plus x/y offsets.
        windowParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, 4);
        windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        windowParams.format = PixelFormat.RGBA_8888;
        // Not focusable and not touch-modal, so key input and touches outside the square go to the
        // windows below.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        int width = calcViewWidth();
        windowParams.width = width;
        // Applies a bubble that was requested before inflation finished; only the width grows.
        if (sdkBubbleShown) {
            windowParams.width += UIDevice.dip2px(this.getContext(), 37);
        }
        // The height stays at the base width, so the window is square unless it is widened for the
        // bubble.
        windowParams.height = width;
        windowParams.x = 0;
        windowParams.y = 0;
        // Opens at the stored edge or corner with zero offsets, flush against the screen edges.
        windowParams.gravity = gravityForOrientation(floatingOrientation);

        avatarParams = new FrameLayout.LayoutParams(width, width);
        avatarParams.setMargins(2, 2, 2, 2);

        maskParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, 4);
        maskParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        maskParams.format = PixelFormat.RGBA_8888;
        maskParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        maskParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        maskParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        showSdkBubble(false);

        // Runs after bindViews so that the presenter's first calls find the child views already
        // bound.
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showError(String s) {

    }

    @Override
    public void setRecordingState(RecordingProvider.RecordingStatus state) {
        logger.info("setRecordingState(), state={}", state);
        // Hides the dot first, so any status other than STARTED or RESUMED, null included, leaves
        // it hidden.
        if (recordingIndicator != null) {
            recordingIndicator.setVisibility(View.GONE);
            if (state == RecordingProvider.RecordingStatus.STARTED || state == RecordingProvider.RecordingStatus.RESUMED) {
                recordingIndicator.setVisibility(View.VISIBLE);
            } else if (state == RecordingProvider.RecordingStatus.PAUSED) {
                recordingIndicator.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showPeerAvatar(SessionRoster peer) {
        if (peer == null) {
            logger.warn("showPeerAvatar(), <peer> cannot be null");
            return;
        }

        // Clears any shared page and the topic so the avatar becomes the content; a new ImageView
        // is made on each call.
        removeBriefView();
        topicView.setVisibility(GONE);

        avatarView = new ImageView(getContext());
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        String path = peer.getAvatar2x();
        MXImageLoader.loadRosterAvatar(avatarView, path);

        // pageContainer is null until bindViews has run.
        if (pageContainer != null) {
            pageContainer.addView(avatarView, avatarParams);
        }
    }

    @Override
    public void showMeetId(String sessionKey) {
        // The page and avatar are removed even when the key is empty or null, as the presenter
        // sends when inviting is off; in that case the topic's text and visibility stay as they
        // were.
        removeBriefView();
        removeAvatarView();

        if (topicView != null && !TextUtils.isEmpty(sessionKey)) {
            topicView.setText(BinderUtil.formatSessionNumber(sessionKey));
            topicView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void showFrameBorder(boolean withBorder) {

    }

    @Override
    public void showSharingPage(BinderPage page) {
        logger.debug("showSharingPage()");
        if (page == null || pageContainer == null) {
            return;
        }

        topicView.setVisibility(GONE);
        removeAvatarView();
        // createPageView sets briefView itself in its page branch, and its result is then stored
        // here again.
        briefView = null;

        briefView = createPageView(this.getContext(), page);
        // Clears the container completely, avatar or old page included, so at most one content
        // view shows; if creation returned null, the container stays empty.
        pageContainer.removeAllViews();
        if (briefView != null) {
            pageContainer.addView(briefView, avatarParams);
        }
    }

    @Override
    public void showAudioStatus(SessionRoster roster) {
        // A null roster shows audio off. VoIP takes precedence over telephony; inside VoIP, the
        // muted state picks the muted or on icon.
        if (roster == null) {
            audioStateView.setImageResource(R.drawable.liveshare_float_audio_off_indicator);
        } else {
            if (roster.isInVoipChannel()) {
                if (roster.isVoipMuted()) {
                    audioStateView.setImageResource(R.drawable.liveshare_float_audio_muted_indicator);
                } else {
                    audioStateView.setImageResource(R.drawable.liveshare_float_audio_on_indicator);
                }
            } else if (roster.isInTelephonyChannel()) {
                audioStateView.setImageResource(R.drawable.liveshare_float_phone_on_indicator);
            } else {
                audioStateView.setImageResource(R.drawable.liveshare_float_audio_off_indicator);
            }
        }
    }

    @Override
    public void setChatBadge(int unreadMessageCount) {
        if (chatBadge != null) {
            chatBadge.setNumber(unreadMessageCount);
        }
    }

    @Override
    public void showSharingMessage(int messageId) {
        // Shown to the person who is sharing, in place of their own page or screen; messageId is a
        // string resource.
        removeBriefView();
        removeAvatarView();

        if (topicView != null) {
            topicView.setText(messageId);
            topicView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onMeetEnd() {
        // Tears down the floating views only while the manager is in float mode.
        if (MeetFloatingViewMgr.getInstance().isFloatMode()) {
            MeetFloatingViewMgr.getInstance().removeViews();
        }
    }

    @Override
    public void showSelectContextMenu(RectF rect, ShapeDrawStyle style, boolean isEditText) {

    }

    @Override
    public void hideSelectContextMenu() {

    }

    @Override
    public void setUndoEnabled(boolean enabled) {

    }

    @Override
    public void setRedoEnabled(boolean enabled) {

    }

    @Override
    public void pickImage() {

    }

    @Override
    public void setShapeDrawTool(ShapeDrawStyle shapeDrawStyle) {

    }

    @Override
    public void showStrokeSettingButton(Integer color, float strokeWidth) {

    }

    @Override
    public void editSignature() {

    }

    @Override
    public String getSignaturePath() {
        return null;
    }

    @Override
    public void createAudioBubble(BubbleTagData bubbleTagData) {

    }

    @Override
    public void editAudioBubble(BubbleTagData bubbleTagData) {

    }

    @Override
    public void showBubblePlayIndicator(boolean show, RectF mediaRect) {

    }

    @Override
    public void showBubbleText(String text, float leftPadding, float rightPadding, Integer bgColor, float alpha, Integer textColor, float textSize, Typeface typeface) {

    }

    @Override
    public void showTextStyleSelectView(TextTagData textTagData, float midY, float triangleX) {

    }

    @Override
    public void hideTextStyleSelectView() {

    }

    @Override
    public void onLaserPointerMoved(String annotationID, long fractionX, long fractionY) {

    }

    @Override
    public void onLaserPointerCleared(String pageId) {

    }

    private void bindViews() {
        // Expects every id to exist in the inflated layout; the bubble, chat badge and mask view
        // are used without null checks.
        topicView = (TextView) findViewById(R.id.tv_meet_topic);
        pageContainer = (FrameLayout) this.findViewById(R.id.fl_page_container);
        this.findViewById(R.id.fl_meet_bubble).setOnClickListener(this);
        chatBadge = (Indicator) findViewById(R.id.iv_chat_state);
        chatBadge.setIndicatorIcon(R.drawable.liveshare_float_chat_indicator);

        audioStateView = (ImageView) findViewById(R.id.iv_audio_state);

        recAnimation = AnimationUtils.loadAnimation(ApplicationDelegate.getContext(),
                R.anim.rec_indication_anim);
        recordingIndicator = this.findViewById(R.id.iv_rec_indication);

        View maskView = findViewById(R.id.layout_mask);
        // Passes raw screen coordinates, not view-local ones, because the drag arithmetic works in
        // screen space.
        maskView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return handleTouch(event.getAction(), event.getRawX(), event.getRawY());
            }
        });
        // The click only fires when handleTouch returned false on ACTION_UP, which means a tap
        // within touch slop.
        maskView.setOnClickListener(this);
    }

    /**
     * Makes the presenter re-attach this view and push the full meeting state again.
     */
    public void updateView() {
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    /**
     * Adds or removes 37 dp relative to calcViewWidth, and the width check keeps repeated calls
     * from stacking: with a base of 360 px, a second show call sees a width above 360 and leaves
     * it alone. While detached, only the flag is stored.
     */
    public void showSdkBubble(boolean bShow) {
        sdkBubbleShown = bShow;
        if (attached) {
            int width = calcViewWidth();
            if (sdkBubbleShown) {
                if (windowParams.width <= width)
                    windowParams.width += UIDevice.dip2px(this.getContext(), 37);
            } else {
                if (windowParams.width > width)
                    windowParams.width -= UIDevice.dip2px(this.getContext(), 37);
            }

            // Pushes the new width to the window manager; this only happens while attached.
            windowManager.updateViewLayout(this, windowParams);
        }
    }

    /**
     * Sets the badge count and picks the audio icon with the same rules as showAudioStatus; unlike
     * that method, it uses chatBadge without a null check.
     */
    public void updateIndicator(SessionRoster myRoster, int msgCnt) {
        chatBadge.setNumber(msgCnt);

        if (myRoster == null) {
            audioStateView.setImageResource(R.drawable.liveshare_float_audio_off_indicator);
        } else {
            if (myRoster.isInVoipChannel()) {
                if (myRoster.isVoipMuted()) {
                    audioStateView.setImageResource(R.drawable.liveshare_float_audio_muted_indicator);
                } else {
                    audioStateView.setImageResource(R.drawable.liveshare_float_audio_on_indicator);
                }
            } else if (myRoster.isInTelephonyChannel()) {
                audioStateView.setImageResource(R.drawable.liveshare_float_phone_on_indicator);
            } else {
                audioStateView.setImageResource(R.drawable.liveshare_float_audio_off_indicator);
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {

        // VISIBLE adds the window once; the attached flag prevents adding it twice.
        if (visibility == VISIBLE) {
            if (!attached) {
                windowManager.addView(this, windowParams);
                attached = true;
            }
        } else {
            if (null != briefView) {
                if (briefView instanceof PageContainer) {
                }
            }
            // Removes the window only when it is currently visible, so repeated GONE or INVISIBLE
            // calls remove it once.
            if (getVisibility() == VISIBLE) {
                if (attached) {
                    windowManager.removeView(this);
                    attached = false;
                }
                showFrameBorder(false);
            }
        }

        // Called last, so the getVisibility checks above still see the previous value.
        super.setVisibility(visibility);

    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

    }

    @Override
    public void onAttachedToWindow() {
        // Re-applies a bubble width chosen while detached, now that updateViewLayout is possible.
        attached = true;
        if (getVisibility() == VISIBLE) {
            showSdkBubble(sdkBubbleShown);
        }

        super.onAttachedToWindow();

    }

    @Override
    protected void onDetachedFromWindow() {
        logger.debug("onDetachedFromWindow()");
        attached = false;

        // Detaches the presenter and unregisters it from the event bus, so meeting events stop
        // reaching this view.
        if (presenter != null) {
            presenter.onViewDestroy();
            presenter.cleanup();
        }

        super.onDetachedFromWindow();

    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onSizeChanged(int currentWidth, int currentHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(currentWidth, currentHeight, oldWidth, oldHeight);

        logger.debug("onSizeChanged height={}", getHeight());

        if (getVisibility() == VISIBLE && currentWidth != 0) {
        }
    }


    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // A tap on the mask layer, not a drag, switches the meeting to full screen; other ids do
        // nothing here.
        if (vId == R.id.layout_mask) {
            MeetFloatingViewMgr.getInstance().switchToFullScreen();
        }
    }

    private void saveTouchOffset(int x, int y) {
        // For example, in NE on a 1080 px wide screen with a 360 px view, the origin is (720, 0);
        // a touch at (800, 50) gives an offset of (80, 50).
        Point startP = getOriginPoint();
        touchOffsetX = x - startP.x;
        touchOffsetY = y - startP.y;
    }

    /**
     * Returns false for ACTION_DOWN and for a tap's ACTION_UP, so the view's normal click handling
     * still runs; returns true for moves and for the release that ends a drag.
     */
    private boolean handleTouch(int action, float x, float y) {
        boolean consumed = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                saveTouchOffset((int) x, (int) y);
                logger.debug("myLps=" + this.getLayoutParams());
                // Switches to top-left gravity so that x and y are the window's screen position
                // during the drag; the window is not moved until the first ACTION_MOVE.
                windowParams.gravity = Gravity.LEFT | Gravity.TOP;

                // Each press keeps its own down point, which the release measures the movement from.
                downRawX = (int) x;
                downRawY = (int) y;

                break;

            case MotionEvent.ACTION_MOVE:
                // Continuing the example, a move to (600, 400) puts the window's top-left corner
                // at (520, 350).
                windowParams.x = (int) x - touchOffsetX;
                windowParams.y = (int) y - touchOffsetY;

                if (attached && getVisibility() == VISIBLE) {
                    windowManager.updateViewLayout(this, windowParams);
                }

                consumed = true;
                break;

            case MotionEvent.ACTION_UP: {
                final ViewConfiguration configuration = ViewConfiguration.get(this.getContext());
                int mTouchSlop = configuration.getScaledTouchSlop();
                int diffX = Math.abs((int) x - downRawX);
                int diffY = Math.abs((int) y - downRawY);
                // Inside touch slop on both axes counts as a tap: this break leaves the switch
                // with consumed still false and the window unmoved.
                if (diffX < mTouchSlop && diffY < mTouchSlop) {
                    break;
                }

                // Classifies the dropped top-left corner, then snaps to that edge or corner with
                // zero offsets, so the window always rests against the screen edges.
                floatingOrientation = orientationAt(windowParams.x, windowParams.y);
                windowParams.gravity = gravityForOrientation(floatingOrientation);
                windowParams.y = windowParams.x = 0;

                if (attached && getVisibility() == VISIBLE) {
                    windowManager.updateViewLayout(this, windowParams);
                }

                downRawX = downRawY = 0;
            }
            // Only reached on ACTION_UP after a real drag, which consumes the release so that no
            // click follows.
            consumed = true;
            break;
        }
        return consumed;
    }


    /**
     * Maps each of the eight positions to window gravity; any other value falls back to top-left.
     */
    private int gravityForOrientation(int orientation) {
        int gravity = Gravity.LEFT | Gravity.TOP;
        switch (orientation) {
            case FLOATING_ORIENTATION_NE:
                gravity = Gravity.RIGHT | Gravity.TOP;
                break;
            case FLOATING_ORIENTATION_NW:
                gravity = Gravity.LEFT | Gravity.TOP;
                break;
            case FLOATING_ORIENTATION_W:
                gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                break;
            case FLOATING_ORIENTATION_SW:
                gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case FLOATING_ORIENTATION_SE:
                gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
            case FLOATING_ORIENTATION_E:
                gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                break;
            case FLOATING_ORIENTATION_S:
                gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                break;
            case FLOATING_ORIENTATION_N:
                gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                break;
        }

        return gravity;
    }

    /**
     * Portrait splits by the left or right half of absX, then into three vertical bands. On a
     * 1080x1920 screen with h = 360, the bands split at 960 - 180 - 90 = 690 and at 960 + 180 + 90
     * = 1230, so (520, 350) becomes NW.
     */
    private int orientationAt(int absX, int absY) {
        Size screenSize = UIDevice.getScreenSize(this.getContext());
        boolean isLandscape = screenSize.width > screenSize.height;

        int orientation = FLOATING_ORIENTATION_NE;
        long w = getWidth();
        long h = getHeight();

        if (!isLandscape) {
            if (absX < screenSize.width / 2) {
                if (absY < screenSize.height / 2 - h / 2 - h / 4) {
                    orientation = FLOATING_ORIENTATION_NW;
                } else if (absY > screenSize.height / 2 + h / 2 + h / 4) {
                    orientation = FLOATING_ORIENTATION_SW;
                } else {
                    orientation = FLOATING_ORIENTATION_W;
                }
            } else {
                if (absY < screenSize.height / 2 - h / 2 - h / 4) {
                    orientation = FLOATING_ORIENTATION_NE;
                } else if (absY > screenSize.height / 2 + h / 2 + h / 4) {
                    orientation = FLOATING_ORIENTATION_SE;
                } else {
                    orientation = FLOATING_ORIENTATION_E;
                }
            }
        } else {
            // Landscape does the reverse: it splits by the top or bottom half of absY, then into
            // three horizontal bands of width w, giving corners or N and S but never E or W.
            if (absY < screenSize.height / 2) {
                if (absX < screenSize.width / 2 - w / 2 - w / 4) {
                    orientation = FLOATING_ORIENTATION_NW;
                } else if (absX > screenSize.width / 2 + w / 2 + w / 4) {
                    orientation = FLOATING_ORIENTATION_NE;
                } else {
                    orientation = FLOATING_ORIENTATION_N;
                }
            } else {
                if (absX < screenSize.width / 2 - w / 2 - w / 4) {
                    orientation = FLOATING_ORIENTATION_SW;
                } else if (absX > screenSize.width / 2 + w / 2 + w / 4) {
                    orientation = FLOATING_ORIENTATION_SE;
                } else {
                    orientation = FLOATING_ORIENTATION_S;
                }
            }
        }

        return orientation;
    }

    /**
     * Returns the window's current top-left corner in screen pixels for the stored position; for
     * example, E on a 1080x1920 screen with a 360 px square gives (720, 780).
     */
    private Point getOriginPoint() {
        int w = getWidth();
        int h = getHeight();
        Size screenSize = UIDevice.getScreenSize(this.getContext());
        Point orgP = new Point(0, 0);
        switch (floatingOrientation) {
            case MeetFloatViewImpl.FLOATING_ORIENTATION_E:
                orgP.y = (int) screenSize.height / 2 - h / 2;
                orgP.x = (int) screenSize.width - w;
                break;
            case MeetFloatViewImpl.FLOATING_ORIENTATION_S:
                orgP.x = (int) screenSize.width / 2 - w / 2;
                orgP.y = (int) screenSize.height - h;
                break;
            case MeetFloatViewImpl.FLOATING_ORIENTATION_SE:
                orgP.x = (int) screenSize.width - w;
                orgP.y = (int) screenSize.height - h;
                break;
            case MeetFloatViewImpl.FLOATING_ORIENTATION_SW:
                orgP.y = (int) screenSize.height - h;
                break;
            case MeetFloatViewImpl.FLOATING_ORIENTATION_N:
                orgP.x = (int) screenSize.width / 2 - w / 2;
                break;
            case MeetFloatViewImpl.FLOATING_ORIENTATION_NE:
                orgP.x = (int) screenSize.width - w;
                break;
            case MeetFloatViewImpl.FLOATING_ORIENTATION_NW:
                break;
            case MeetFloatViewImpl.FLOATING_ORIENTATION_W:
                orgP.y = (int) screenSize.height / 2 - h / 2;
                break;
        }

        return orgP;
    }

    /**
     * MVP Implementations
     */
    private void initPresenter() {
        // Each instance gets its own presenter, which registers on the bus at construction, before
        // any child view is bound.
        presenter = new MeetFloatingPresenterImpl();
        presenter.initialize(null);
    }

    public void removeBriefView() {
        if (pageContainer != null) {
            pageContainer.removeView(briefView);
        }
        briefView = null;
    }

    public void removeAvatarView() {
        if (pageContainer != null) {
            pageContainer.removeView(avatarView);
        }
        avatarView = null;
    }

    /**
     * Builds a screen-share view when the page is of the screen type and a screen share is
     * running; otherwise it builds a page container chosen by file type.
     */
    private ViewGroup createPageView(Context context, BinderPage page) {
        int fileType = page.getType();
        ViewGroup result = null;
        // 80: page type of a shared screen
        if (fileType == 80
                && MeetClient.getClient().getSessionProvider() != null
                && MeetClient.getClient().getSessionProvider().isScreenSharing()) {
            // Asks the SDK's screen-share provider for the view that renders the remote screen.
            MxScreenShareProvider screenShareProvider = (MxScreenShareProvider) LiveMeetManager.getInst().getScreenShareProvider();
            result = screenShareProvider.createScreenShareView(this.getContext());
        } else {
            // The factory result is cast to PageContainer and gets this view as its page control;
            // it may be null for an unhandled type.
            briefView = PageContainerProvider.getPageContainerFactory().create(getContext(), fileType);
            if (briefView != null) {
                ((PageContainer) briefView).setPageControl(this);
                // The page is stored as the view's tag.
                briefView.setTag(page);
            }
            result = briefView;
        }
        return result;
    }
}
