/*
 * Binder picker for Open In. It reuses SelectBinderFragment's list and creation flow, but instead
 * of opening a binder it closes its adaptive UI and returns the tapped or newly created binder to
 * the caller. The binder is copied into a UserBinderVO, wrapped with Parcels into the fragment's
 * own arguments, and those become the extras of the result intent.
 */
package com.belrazo.binder.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for display {@link OpenInFragment} that can choose binder to open.
 */
public class OpenInFragment extends SelectBinderFragment {

    private static Logger logger = LoggerFactory.getLogger(OpenInFragment.class);

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        AndroidUtils.hideSoftKeyboard(getActivity(), v);

        // A null list item ends the picker with RESULT_CANCELED and no intent.
        UserBinder binder = (UserBinder) getListAdapter().getItem(position);
        if (binder == null) {
            UIDevice.destroyAdaptiveUIForResult(getActivity(), Activity.RESULT_CANCELED, null);
        } else {
            sendResultBinder(binder);
        }
    }

    @Override
    protected boolean hasCurrentBinder() {
        return false;
    }

    @Override
    public void onNewBinderCreateSuccess(UserBinder newBinder) {
        logger.trace("onNewBoardCreated()");
        sendResultBinder(newBinder);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // The right text button clears the stored Open In URIs that OpenInHelper.selectBinder set;
        // the parent then handles the click as usual.
        if (viewId == R.id.btn_right_text) {
            ApplicationDelegate.getInstance().setOpenInUris(null);
        }

        super.onClick(view);
    }

    private void sendResultBinder(UserBinder binder) {
        Intent intent = new Intent();
        // getArguments returns the fragment's own bundle, so the binder is added into it and the
        // result also carries any original arguments.
        Bundle extras = getArguments();
        if(extras == null) {
            extras = new Bundle();
        }
        UserBinderVO binderVO = new UserBinderVO();
        binderVO.copyFrom(binder);
        extras.putParcelable("extra_open_in_binder", Parcels.wrap(binderVO));

        if (extras != null) {
            intent.putExtras(extras);
        }
        UIDevice.destroyAdaptiveUIForResult(getActivity(), Activity.RESULT_OK, intent);
    }
}
