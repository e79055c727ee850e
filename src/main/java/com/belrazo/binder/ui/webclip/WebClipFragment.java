/*
 * Runs an in-app browser that either saves the current address or captures a screenshot of the
 * visible page. The screenshot can be the whole view or a rectangle the user drags out. show and
 * showForResult pack the arguments, and onCreate turns them back into a folder and a binder for
 * the presenter. onCreateView wires the toolbar and reopens the last address. The clip button adds
 * a RectDrawView overlay, whose onSelected opens a popup for snapping the area or the page, or
 * cancelling. saveClipBitmap then either returns the saved path to the caller or hands the image
 * to the presenter and closes the screen. selectedRect, clipPopup and rectDrawView are shared
 * between these steps and cleared by removeClipOverlay.
 */
package com.belrazo.binder.ui.webclip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BitmapHelper;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as the click handler for the toolbar, the clip popup and the action bar. It also listens
 * for keyboard visibility from MXClipWebView and for rectangle selection from RectDrawView.
 */
public class WebClipFragment extends MvpFragment<WebClipPresenter>
        implements View.OnClickListener, SimpleBarConfigurationFactory, MXClipWebView.OnKeyboardVisibilityListener,
        RectDrawView.OnRectSelectedListener {

    private static Logger logger = LoggerFactory.getLogger(WebClipFragment.class);

    public static final String FRAGMENT_TAG = "WebClipFragment";
    private MXClipWebView webView;
    private ImageView bookmarkButton;
    private ImageButton backButton, forwardButton, refreshButton;
    private EditText addressField;
    private ImageView clipButton;
    private RectDrawView rectDrawView;
    private FrameLayout clipFrameLayout;
    /**
     * Set in onSelected and read by the snap-area branch of onClick, in the overlay's coordinates
     * rather than the web view's.
     */
    private Rect selectedRect;
    /**
     * A new popup is built on every selection. It is dismissed on drag start, snap, cancel,
     * overlay removal and view destruction.
     */
    private PopupWindow clipPopup;
    private WebClipPresenter presenter;
    /**
     * Stays null when show received no folder, and is passed unchanged to the presenter as the
     * target folder.
     */
    private BinderFolder folder = null;

    /**
     * When the action_type argument equals this value, bookmark and snap results go back to the
     * caller as an Intent instead of being saved through the presenter.
     */
    public static final String ACTION_CREATE_WEB_CLIP_FOR_LIVE_MEET =
            "com.belrazo.action.CREATE_WEB_CLIP_FOR_LIVE_MEET";
    public static final String ARG_WEB_URL = "web_url";
    public static final String ARG_WEB_CLIP_PATH = "web_clip_path";

    /**
     * Null arguments are simply left out of the bundle, so onCreate then leaves folder and the
     * binder null.
     */
    public static void show(UserBinder userBinder, BinderFolder folder) {
        Bundle bundle = new Bundle();
        if (folder != null) {
            BinderFolderVO binderFolderVO = new BinderFolderVO();
            binderFolderVO.copyFrom(folder);
            bundle.putParcelable("BinderFolderVO", Parcels.wrap(binderFolderVO));
        }
        if (userBinder != null) {
            UserBinderVO userBinderVO = new UserBinderVO();
            userBinderVO.copyFrom(userBinder);
            bundle.putParcelable("UserBinderVO", Parcels.wrap(userBinderVO));
        }

        UIDevice.showAdaptiveUI(ApplicationDelegate.getContext(), Navigator.getActivity(Navigator.WEB_CLIP_ACTIVITY),
                WebClipFragment.class.getName(), bundle);
    }

    /**
     * Passes only action_type, so the presenter gets a null binder and its create calls only log
     * an error. In this mode results reach the caller through finishWithResult, when the action
     * matches.
     */
    public static void showForResult(Fragment fragment, int requestCode, String action) {
        Bundle bundle = new Bundle();
        bundle.putString("action_type", action);

        UIDevice.showAdaptiveUIForResult(ApplicationDelegate.getContext(), fragment, requestCode,
                Navigator.getActivity(Navigator.WEB_CLIP_ACTIVITY), WebClipFragment.class.getName(), bundle, FRAGMENT_TAG);
    }

    public WebClipFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Remains null without arguments, in which case presenter.initialize creates no import
        // interactor.
        UserBinder binder = null;
        if (getArguments() != null) {
            final BinderFolderVO binderFolderVO = (BinderFolderVO) Parcels.unwrap(getArguments().getParcelable(
                    "BinderFolderVO"));
            if (binderFolderVO != null) {
                folder = binderFolderVO.toBinderFolder();
            }
            final UserBinderVO binderVO = (UserBinderVO) Parcels.unwrap(getArguments().getParcelable(
                    "UserBinderVO"));
            if (binderVO != null) {
                binder = binderVO.toUserBinder();
            }
        }

        // The presenter is built here, before the view exists, so onClick and saveClipBitmap can
        // use it as soon as buttons are pressed.
        presenter = new WebClipPresenterImpl();
        presenter.initialize(binder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_webclip, container, false);

        webView = (MXClipWebView) rootView.findViewById(R.id.webview);
        clipButton = (ImageView) rootView.findViewById(R.id.btnClip);
        bookmarkButton = (ImageView) rootView.findViewById(R.id.btnBookmark);
        backButton = (ImageButton) rootView.findViewById(R.id.btnBack);
        forwardButton = (ImageButton) rootView.findViewById(R.id.btnForward);
        refreshButton = (ImageButton) rootView.findViewById(R.id.btnRefresh);
        addressField = (EditText) rootView.findViewById(R.id.txtAddress);
        clipFrameLayout = (FrameLayout) rootView.findViewById(R.id.clipFrameLayout);


        clipButton.setOnClickListener(this);
        bookmarkButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);

        webView.setListener(this);
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        // Both callbacks fill the address field from webView.getUrl() rather than the url
        // argument, so the field shows the web view's own current address.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                addressField.setText(webView.getUrl());
                AndroidUtils.hideSoftKeyboard(addressField.getContext(), addressField);
                // Remember the last page so it is reopened next time
                GlobalSettings.write("WEB_CLIP_LAST_URL", url);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                addressField.setText(webView.getUrl());
                super.onPageStarted(view, url, favicon);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Shows the HUD on the first progress value below 100 and dismisses it at 100. The
                // isShowing check keeps repeated progress events from opening it again.
                if (newProgress == 100) {
                    MXProgressHUD.dismiss();
                } else {
                    if (!MXProgressHUD.isShowing()) {
                        MXProgressHUD.show(getActivity());
                    }
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        // Uses the default cache mode, so cached content is revalidated, only on KitKat and later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }

        // With the empty default nothing is loaded on first use, and the page stays blank until an
        // address is entered.
        String lastUrl = GlobalSettings.read("WEB_CLIP_LAST_URL", "");
        if (!TextUtils.isEmpty(lastUrl)) {
            addressField.setText(lastUrl);
            webView.loadUrl(lastUrl);
        }

        addressField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String url = v.getText().toString();
                if (!url.toLowerCase().trim().startsWith("http")) {
                    url = "http://" + url;
                }
                webView.loadUrl(url);
                AndroidUtils.hideSoftKeyboard(v.getContext(), v);
                // Returning true consumes the editor action, so the keyboard's default handling
                // does not run as well.
                return true;
            }
        });
        addressField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Popup and action bar buttons route here too, because onSelected and the bar setup
        // register this fragment, so one id switch handles every button.
        int id = v.getId();
        if (id == R.id.btnBack) {
            if (webView.canGoBack()) {
                webView.goBack();
            }
        } else if (id == R.id.btnForward) {
            if (webView.canGoForward()) {
                webView.goForward();
            }
        } else if (id == R.id.btnRefresh) {
            // Refresh reloads the current address through loadUrl.
            webView.loadUrl(webView.getUrl());
        } else if (id == R.id.btnClip) {
            logger.debug("clip now");
            startClipping();
        } else if (id == R.id.btnBookmark) {
            logger.debug("bookmark: " + webView.getUrl());
            // In live-meet mode the current URL is returned as the result. Otherwise the presenter
            // is asked to store it as a URL file named with the Web_Page string, and the screen
            // closes at once without waiting for the callback.
            if (getActionType() != null && getActionType().equals(ACTION_CREATE_WEB_CLIP_FOR_LIVE_MEET)) {
                Intent intent = new Intent();
                intent.putExtra(ARG_WEB_URL, webView.getUrl());
                finishWithResult(intent);
            } else {
                if (presenter != null) {
                    presenter.createUrlFile(webView.getUrl(), folder,
                            ApplicationDelegate.getString(R.string.Web_Page));
                }
                UIDevice.destroyAdaptiveUI(getActivity());
            }
        } else if (id == R.id.btnSnapArea) {
            logger.debug("Snap Area");
            // Renders the web view at its current size into a full bitmap. The selection is then
            // cropped out after shifting it by the web view's left and top. For example, a web
            // view at top 120 with selection (40,200,240,400) gives a crop at x 40, y 80, 200 by
            // 200 pixels.
            Bitmap wholeBitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(wholeBitmap);
            webView.draw(canvas);
            Bitmap bitmap = Bitmap.createBitmap(wholeBitmap, selectedRect.left - webView.getLeft(),
                    selectedRect.top - webView.getTop(), selectedRect.width(), selectedRect.height());
            saveClipBitmap(bitmap);
            wholeBitmap.recycle();
            // Clears the overlay only after saveClipBitmap, because the crop needs selectedRect
            // and the overlay until the image is made.
            removeClipOverlay();
            clipPopup.dismiss();
        } else if (id == R.id.btnSnapPage) {
            logger.debug("Snap Page");
            // Captures only what is visible, a bitmap the size of the view, not the full
            // scrollable length of the page.
            Bitmap snapBitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas pageCanvas = new Canvas(snapBitmap);
            webView.draw(pageCanvas);
            saveClipBitmap(snapBitmap);
            removeClipOverlay();
            clipPopup.dismiss();
        } else if (id == R.id.btnCancel) {
            removeClipOverlay();
            clipPopup.dismiss();
        } else if (id == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public void onVisibilityChange(boolean isShown) {
        if (isShown) {
            clipButton.setVisibility(View.GONE);
            bookmarkButton.setVisibility(View.GONE);
        } else {
            clipButton.setVisibility(View.VISIBLE);
            bookmarkButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSelected(Rect rect) {
        logger.debug("Rect = " + rect);
        selectedRect = rect;
        clipPopup = new PopupWindow(getActivity());
        View clipControl = getActivity().getLayoutInflater().inflate(R.layout.popup_clip_control, null);
        clipPopup.setContentView(clipControl);
        clipPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        clipPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        clipPopup.setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        clipPopup.setOutsideTouchable(false);
        clipPopup.setFocusable(false);
        // The popup content is measured with unspecified sizes so its natural width and height are
        // known before its position is worked out.
        clipControl.measure(View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));

        // Center the popup horizontally over the selection, just above its top edge
        int xOff = (rect.right + rect.left - clipControl.getMeasuredWidth()) / 2;
        // Example: with the selection from left 100 to right 500 and a popup 200 wide, xOff is
        // (500+100-200)/2 = 200. With top 30 and ballHeight 20, yOff is 20 before the clamp below.
        int yOff = rect.top - rectDrawView.ballHeight / 2;

        // Keeps the popup from sliding off the top edge: with a measured height of 80, any yOff
        // under 40 is raised to 40.
        yOff = yOff < clipControl.getMeasuredHeight() / 2 ? clipControl.getMeasuredHeight() / 2 : yOff;

        // Offsets are measured from the window's top-left because of the TOP|LEFT gravity. The web
        // view is used here only to reach that window.
        clipPopup.showAtLocation(webView, Gravity.TOP | Gravity.LEFT, xOff, yOff);
        // The popup buttons send their clicks to onClick, where the btnSnapArea, btnSnapPage and
        // btnCancel branches handle them.
        clipControl.findViewById(R.id.btnSnapArea).setOnClickListener(this);
        clipControl.findViewById(R.id.btnSnapPage).setOnClickListener(this);
        clipControl.findViewById(R.id.btnCancel).setOnClickListener(this);

        ImageView arrow = (ImageView) clipControl.findViewById(R.id.arrow);
        arrow.setColorFilter(new LightingColorFilter(Color.BLACK, android.R.color.background_dark));
    }

    @Override
    public void onStartMove() {
        if (clipPopup != null && clipPopup.isShowing()) {
            clipPopup.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The popup belongs to the activity window, so it is dismissed here so it does not stay on
        // screen after the fragment's views are gone.
        if (clipPopup != null && clipPopup.isShowing()) {
            clipPopup.dismiss();
        }
    }

    /**
     * Removes any earlier overlay first, so at most one RectDrawView is attached. The overlay's
     * bounds are set to the web view's frame before initRect, so the starting rectangle lies
     * within them.
     */
    private void startClipping() {
        removeClipOverlay();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rectDrawView = new RectDrawView(getActivity());
        clipFrameLayout.addView(rectDrawView, lp);
        rectDrawView.setOnRectSelectedListener(this);
        Rect rect = new Rect(webView.getLeft(), webView.getTop(),
                webView.getRight(), webView.getBottom());
        rectDrawView.setBounds(rect);
        rectDrawView.initRect();
    }

    /**
     * Does nothing when no overlay is attached. Otherwise it closes the popup, detaches the
     * overlay and nulls the reference, so a later startClipping begins fresh.
     */
    private void removeClipOverlay() {
        if (rectDrawView != null) {
            if (clipPopup != null && clipPopup.isShowing()) {
                clipPopup.dismiss();
            }
            clipFrameLayout.removeView(rectDrawView);
            rectDrawView = null;
        }
    }

    /**
     * Writes both the full image and a thumbnail. If either path is empty, an error toast is
     * shown, the bitmap is kept and the screen stays open. On success the bitmap is recycled and
     * the screen closes, with the image either returned as a path or passed to the presenter.
     */
    private void saveClipBitmap(Bitmap bitmap) {
        String bitmapPath = BitmapHelper.saveImage(bitmap, false);
        String thumbnailPath = BitmapHelper.createThumbnailImage(bitmap);

        if (TextUtils.isEmpty(bitmapPath) || TextUtils.isEmpty(thumbnailPath)) {
            logger.error("Can't process the bitmap for webclip.");
            Toast.makeText(getActivity(), R.string.Error, Toast.LENGTH_LONG).show();
        } else {
            if (getActionType() != null && getActionType().equals(ACTION_CREATE_WEB_CLIP_FOR_LIVE_MEET)) {
                Intent intent = new Intent();
                intent.putExtra(WebClipFragment.ARG_WEB_CLIP_PATH, bitmapPath);
                bitmap.recycle();
                finishWithResult(intent);
            } else {
                if (presenter != null) {
                    // The width and height are read back from the saved file rather than taken
                    // from the bitmap. The name and originalPath are passed as null.
                    Pair<Integer, Integer> size = ImageUtil.getImageSize(bitmapPath);

                    presenter.createImageFile(folder, bitmapPath, null, size.first, size.second, thumbnailPath, null);
                }

                bitmap.recycle();
                UIDevice.destroyAdaptiveUI(getActivity());
            }
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        SimpleBarConfiguration sbc = new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                String title = getString(R.string.web);
                actionbar.showRightButtonAsBold(R.string.Cancel);
                actionbar.hideLeftButton();
                actionbar.setTitle(title);
            }
        };

        return sbc;
    }

    private String getActionType() {
        // Returns null when there are no arguments or no action_type key, as with every screen
        // opened through show.
        return getArguments() == null ? null : getArguments().getString("action_type");
    }

    private void finishWithResult(Intent data) {
        // A null Intent is reported as RESULT_CANCELED and anything else as RESULT_OK, and the
        // adaptive UI is torn down either way.
        UIDevice.destroyAdaptiveUIForResult(getActivity(), data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                data);
    }
}
