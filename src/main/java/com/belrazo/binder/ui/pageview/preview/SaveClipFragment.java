package com.belrazo.binder.ui.pageview.preview;

import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.R;

/**
 * The clip preview opened when a screen clip has been recorded from the pager: Save (the action
 * bar's right button or the second button) saves the clip into the binder, the third button saves
 * and shares it.
 */
public class SaveClipFragment extends AbsClipPreviewFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The second button saves, just as the action bar's right button does.
        setButton2Text(R.string.Save);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both buttons save. Without a presenter, a tap does nothing.
        if (id == R.id.btn_right_text || id == R.id.clip_preview_button2) {
            if (mPresenter != null) {
                mPresenter.save(mClipInfo);
            }
        } else if (id == R.id.clip_preview_button3) {
            if (mPresenter != null) {
                mPresenter.share(mClipInfo);
            }
        } else {
            // Clicks on any other view go to the base preview's handling.
            super.onClick(v);
        }
    }
}
