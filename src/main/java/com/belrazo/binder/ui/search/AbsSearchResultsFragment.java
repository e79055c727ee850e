/*
 * Base list fragment for search results. It inflates fragment_searchresult_list, exposes the
 * layout's loading ProgressBar to subclasses and offers a case-insensitive substring test.
 * OnSearchListener lets a result list read the current keyword and report how many results it
 * found.
 */
package com.belrazo.binder.ui.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXListFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbsSearchResultsFragment extends MXListFragment {
    private static Logger logger = LoggerFactory.getLogger(AbsSearchResultsFragment.class);
    protected ProgressBar mPbLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_searchresult_list, container,
                false);
        mPbLoading = (ProgressBar) mRootView.findViewById(R.id.pb_loading);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);
    }

    /**
     * True only when both strings are non-empty and the lowered source contains the lowered
     * keyword, using the default locale; e.g. "Weekly Plan" with "PLAN" matches, while a null or
     * empty keyword never does.
     */
    protected boolean isMatched(String srcString, String keyword) {
        boolean bMatched = false;
        if (!TextUtils.isEmpty(srcString) && !TextUtils.isEmpty(keyword)) {
            String strLowCaseTitle = srcString.toLowerCase();
            if (strLowCaseTitle.indexOf(keyword.toLowerCase()) != -1) {
                bMatched = true;
            }
        }

        return bMatched;
    }

    public static interface OnSearchListener {
        public void updateResultCount(Object source, int count);
        public String getKeyword();
    }
}
