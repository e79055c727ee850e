/*
 * Shows a media page made of a background image layer, a progress layer and a play button, driven
 * by one MediaPagePresenterImpl created with the container. On attach, the BinderPage stored in
 * the view tag goes to the presenter. The presenter then loads the background and reports download
 * progress back through the MediaPageView methods. Tapping play asks the presenter to start
 * playback. The playVideo or playAudio call that follows becomes a CoreEvent posted on the shared
 * bus, and nothing is played here.
 */
package com.belrazo.binder.ui.page.media;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.eventbus.CoreBusProvider;
import com.belrazo.binder.ui.eventbus.CoreEvent;
import com.belrazo.binder.ui.page.PageContainer;
import com.belrazo.binder.ui.page.layer.ActionLayer;
import com.belrazo.binder.ui.page.layer.BackgroundLayer;

import java.util.HashMap;
import java.util.Map;

public class MediaPageContainer extends PageContainer implements View.OnClickListener, MediaPageView {

    private BackgroundLayer backgroundLayer;
    private ActionLayer actionLayer;

    private ImageButton playButton;

    /**
     * Created in init and kept for the container's whole life, so the background path it caches
     * survives a detach and re-attach.
     */
    private MediaPagePresenter presenter;

    public MediaPageContainer(Context context) {
        super(context);
        init();
    }

    public MediaPageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MediaPageContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View#onAttachedToWindow()
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The tag must hold a BinderPage before attach; otherwise the presenter is never
        // initialized and its onViewCreate throws IllegalStateException.
        Object obj = super.getTag();
        if (obj instanceof BinderPage) {
            presenter.initialize((BinderPage) obj);
        }

        // Must come after initialize, because onViewCreate requires the page to be set.
        presenter.onViewCreate(this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View#onDetachedFromWindow()
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        switch (id) {
        // Only the play button is handled; clicks from any other view reach the default case and
        // do nothing.
        case R.id.btn_play:
            if (presenter != null)
                presenter.playOnline();
            break;
        default:
            break;
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_media_page;
    }

    @Override
    public void showBackground(String filePath) {
        // Each view method checks its layer first, so it does nothing when init found no such
        // child.
        if (backgroundLayer != null) {
            backgroundLayer.setImageURI(Uri.parse(filePath));
        }
    }

    @Override
    public void showProgress() {
        if (actionLayer != null) {
            actionLayer.showProgress();
        }
    }

    @Override
    public void hideProgress() {
        if (actionLayer != null) {
            actionLayer.hideProgress();
        }
    }

    @Override
    public void setProgress(int loaded, int total) {
        if (actionLayer != null) {
            actionLayer.setProgress(loaded, total);
        }
    }

    @Override
    public void playVideo(String url, String vectorName) {
        // Playback is left to whatever bus subscriber handles the event; the map carries the
        // stream URL and the vector name, with this container as the event source.
        Map<String, String> extras = new HashMap<String, String>();
        extras.put("url", url);
        extras.put("fileName", vectorName);
        CoreEvent event = CoreEvent.obtain(this, 502, extras);
        CoreBusProvider.getInstance().post(event);
    }

    @Override
    public void playAudio(String url) {
        // Audio sends the bare URL as the payload instead of a map.
        CoreEvent event = CoreEvent.obtain(this, 503, url);
        CoreBusProvider.getInstance().post(event);
    }

    /**
     * Runs from every constructor after the superclass constructor, looking up the two layers and
     * the play button among this container's children by id.
     */
    protected void init() {
        backgroundLayer = (BackgroundLayer) super.findViewById(R.id.background);
        actionLayer = (ActionLayer) super.findViewById(R.id.top);

        playButton = (ImageButton) super.findViewById(R.id.btn_play);
        playButton.setOnClickListener(this);

        presenter = new MediaPagePresenterImpl();
    }
}
