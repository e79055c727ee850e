/*
 * Overlay frame that inflates a layout and exposes its progress bar; every constructor runs
 * initView, so the bar reference is set before any show, hide or setProgress call.
 */
package com.belrazo.binder.ui.page.layer;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.belrazo.binder.R;

public class ActionLayer extends FrameLayout {
    private ProgressBar progressBar;

    public ActionLayer(Context context) {
        super(context);
        initView();
    }

    public ActionLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ActionLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(21)
    public ActionLayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    public void showProgress() {
        progressBar.setVisibility(VISIBLE);
    }

    public void hideProgress() {
        // GONE rather than INVISIBLE, so the hidden bar takes no layout space.
        progressBar.setVisibility(GONE);
    }

    /**
     * The max is set before the progress, which ProgressBar clamps to max: with an old max of 100,
     * setProgress(150, 200) keeps 150, while the reverse order would clamp it to 100.
     */
    public void setProgress(int progress, int total) {
        progressBar.setMax(total);
        progressBar.setProgress(progress);
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_top_layer, this);
        // Only works after inflate has attached the layout's children, and the layout must contain
        // R.id.progress.
        progressBar = (ProgressBar) super.findViewById(R.id.progress);
    }
}
