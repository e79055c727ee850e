/*
 * Lets the user type a name for a new category and then go on to pick binders for it.
 * getBarConfiguration puts Cancel and Next on the action bar, and onClick sends their ids to
 * onCancel, which closes the adaptive UI, or to onNext, which pushes CategoryAddBindersFragment
 * with the typed text under "initial_topic".
 */
package com.belrazo.binder.ui.shelf;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;

public class CreateCategoryFragment extends MXFragment implements View.OnClickListener, SimpleBarConfigurationFactory {

    /**
     * Used by ShelfFragment as the tag when it opens this fragment.
     */
    public static String TAG = "create_category_fragment";

    private EditText topicInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_create_category, container, false);
        return mRootView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btn_left_text == id) {
            onCancel();
        } else if (R.id.btn_right_text == id) {
            onNext();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        topicInput = (EditText) view.findViewById(R.id.et_topic);
        // Asks for the keyboard again once the posted runnable runs after the current layout pass,
        // in addition to the direct request at the end of this method.
        topicInput.post(new Runnable() {
            @Override
            public void run() {
                if (topicInput != null) {
                    AndroidUtils.showSoftKeyboard(getActivity(), topicInput);
                }
            }
        });
        TextView requiredTv = (TextView) view.findViewById(R.id.tv_required);
        // Builds the label as the Required string wrapped in parentheses.
        requiredTv.setText(String.format("%s%s%s", "(", getResources().getString(R.string.Required), ")"));

        AndroidUtils.showSoftKeyboard(getActivity(), topicInput);
    }


    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.create_category);
                actionbar.showLeftButtonAsNormal(R.string.Cancel);
                actionbar.showRightButtonAsBold(R.string.Next);
            }
        };
    }

    public void onCancel() {
        // Cancel drops the typed topic and closes the adaptive UI through UIDevice.
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    public void onNext() {
        String topic = topicInput.getText().toString();
        // With an empty topic, Next does nothing: the keyboard stays open and no screen is pushed.
        if (!TextUtils.isEmpty(topic)) {
            // The keyboard is hidden before the push so it does not stay open over the next
            // screen.
            AndroidUtils.hideSoftKeyboard(getActivity(), topicInput);
            CategoryAddBindersFragment f = new CategoryAddBindersFragment();
            Bundle args = new Bundle();
            args.putString("initial_topic", topic);
            UIDevice.pushFragment(getActivity(), f, args, true, "category_add_binders_fragment");
        }
    }
}
