/*
 * Collects the topic for a new binder and leaves the decisions to a presenter. Clicks on
 * btn_left_text and btn_right_text become onPrev and onNext calls, and this fragment supplies the
 * back() and showPreview() view methods. The presenter is created and bound in onViewCreated, so
 * clicks must not arrive before then. showPreview adds the typed topic to this fragment's
 * arguments and opens ReviewFragment with them.
 */
package com.belrazo.binder.ui.timeline.create;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;

/**
 * Binder Creation: Topic
 */
public class CreateBinderFragment extends MvpFragment<CreateBinderPresenter> implements View.OnClickListener, SimpleBarConfigurationFactory, CreateBinderView {
    public static String TAG = "create_binder_fragment";

    private EditText topicEditText;
    private ImageButton coverPlaceholderButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_create_binder, container, false);
        return mRootView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btn_left_text == id) {
            mPresenter.onPrev();
        } else if (R.id.btn_right_text == id) {
            mPresenter.onNext();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new presenter is built each time the view is created. initialize gets null, matching
        // its Void parameter type, and onViewCreate(this) attaches this fragment as its view.
        mPresenter = new CreateBinderPresenterImpl();
        mPresenter.initialize(null);
        mPresenter.onViewCreate(this);

        topicEditText = (EditText) view.findViewById(R.id.et_topic);
        // Posting defers the keyboard request until after the current layout pass, when the field
        // can take focus.
        topicEditText.post(new Runnable() {
            @Override
            public void run() {
                if (topicEditText != null) {
                    AndroidUtils.showSoftKeyboard(getActivity(), topicEditText);
                }
            }
        });

        coverPlaceholderButton = (ImageButton) view.findViewById(R.id.btn_cover_placeholder);

    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Binder_Topic);
                actionbar.showDefaultBackButton(R.string.Back);
                actionbar.showRightButtonAsBold(R.string.Next);
            }
        };

    }

    @Override
    public void back() {
        getActivity().onBackPressed();
    }

    @Override
    public void showPreview() {
        Bundle args = getArguments();
        // Writes into this fragment's own arguments, so ReviewFragment receives every original
        // argument plus initial_topic. The topic is the text as typed, untrimmed and possibly
        // empty.
        args.putString("initial_topic",topicEditText.getText().toString());
        UIDevice.showAdaptiveUI(getActivity(),
                Navigator.getActivity(Navigator.STACK_ACTIVITY),
                ReviewFragment.class, args);
    }
}
