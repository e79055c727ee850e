/*
 * Hosts a SignatureView where the user draws a signature, and lets a ColorPenPanel change the
 * stroke color and width. onCreateView wires up the reset button, the touch listener and the
 * panel. It pushes the starting width and color into both the panel and the view, then initializes
 * the view with the temp folder and the current user id. Touch events go by action to the view's
 * begin, move and end handlers. Saving records the image path and sets RESULT_OK only when the
 * file exists; both Done and Cancel then finish the host activity.
 */
package com.belrazo.binder.ui.pageview.annotation.signature;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.signature.SignatureView;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.io.File;

/**
 * SignatureFragment is a view for user to write and sign an E-signature
 */
public class SignatureFragment extends MXFragment implements View.OnClickListener,
        View.OnTouchListener, SimpleBarConfigurationFactory, ColorPenPanel.OnPanelListener {

    private View rootView;
    private SignatureView signatureView;
    private TextView signHereHint;
    private ColorPenPanel penPanel;

    /**
     * The first palette entry; it is applied to the view in onCreateView.
     */
    private int strokeColor = ColorPenPanel.MXCOLORS[0];
    /**
     * The starting width, given to both the panel and the view; onPenSizeChanged keeps it up to
     * date.
     */
    private int strokeWidth = 12;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_signature, container, false);
        rootView.findViewById(R.id.btn_reset).setOnClickListener(this);

        signHereHint = (TextView) rootView.findViewById(R.id.tv_sign_here);
        signatureView = (SignatureView) rootView.findViewById(R.id.mxv_draw);
        signatureView.setOnTouchListener(this);

        penPanel = (ColorPenPanel) rootView.findViewById(R.id.mx_colorpanel);
        penPanel.setOnPanelListener(this);
        penPanel.setStrokeWidth(strokeWidth);
        signatureView.setStrokeWidth(strokeWidth);
        signatureView.setStrokeColor(strokeColor);

        // Initialization follows the stroke setup; if the view already holds points afterwards,
        // the "sign here" hint is hidden at once.
        signatureView.init(ApplicationDelegate.getTempFolder(), SdkFactory.getBinderSdk().getUserId());
        if(!signatureView.getAllPoints().isEmpty()) {
            signHereHint.setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.btn_reset).setOnClickListener(this);

        return rootView;

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean bRet = false;

        // Only DOWN, MOVE and UP are routed; any other action value, such as cancel, returns
        // false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The first touch hides the hint; it comes back only when the reset button is
                // pressed.
                signHereHint.setVisibility(View.GONE);
                bRet = signatureView.onTouchBegin(event);
                break;
            case MotionEvent.ACTION_MOVE:
                bRet = signatureView.onTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                bRet = signatureView.onTouchEnd(event);
                break;
        }

        // Android stops delivering the rest of a gesture to this listener when ACTION_DOWN returns
        // false, so the view's onTouchBegin decides whether the stroke continues.
        return bRet;
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            dismiss();
        } else if (id == R.id.btn_right_text) {
            onSave();
        } else if (id == R.id.btn_reset) {
            // Reset clears the drawing and shows the hint again.
            if (signatureView != null) {
                signatureView.clear();
            }
            signHereHint.setVisibility(View.VISIBLE);
        }
    }

    protected void dismiss() {
        getActivity().finish();
    }

    /**
     * Saves the view's image first, then checks the resulting path. If the path is empty or no
     * regular file exists there, no result is set, and the activity finishes with Android's
     * default result.
     */
    protected void onSave() {
        signatureView.save();

        String filePath = signatureView.getSignatureImageFile();
        if(!TextUtils.isEmpty(filePath)) {
            File f = new File(filePath);
            if(f.isFile() && f.exists()) {
                // The saved image path is stored under this key for later readers of
                // GlobalSettings.
                GlobalSettings.write("KEY_SIGNATURE_PATH", filePath);
                getActivity().setResult(Activity.RESULT_OK);
            }
        }

        dismiss();
    }

    @Override
    public void onColorChanged(int newColor) {
        if (signatureView != null) {
            // Only the view's color changes; the strokeColor field keeps its starting value.
            signatureView.setStrokeColor(newColor);
        }
    }

    @Override
    public void onPenSizeChanged(int newSize) {
        strokeWidth = newSize;

        if (signatureView != null) {
            signatureView.setStrokeWidth(newSize);
        }
    }

    /**
     * The returned configuration calls setActionBar, which is protected, so a subclass can change
     * the bar.
     */
    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                setActionBar(actionbar);
            }
        };
    }

    protected void setActionBar(ActionBarView actionbar) {
        // Title plus Cancel on the left and bold Done on the right; onClick sends btn_left_text to
        // dismiss and btn_right_text to onSave.
        actionbar.setTitle(R.string.Signature);
        actionbar.showLeftButtonAsNormal(R.string.Cancel);
        actionbar.showRightButtonAsBold(R.string.Done);
    }
}
