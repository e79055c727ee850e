/*
 * Collects a name for a new team and passes it to the invite screen. The fragment stays registered
 * on the event bus from onCreate to onDestroy, so an ActionEvent with id 143 closes the adaptive
 * UI. The action bar reference is captured only when getBarConfiguration's configuration runs.
 * Until then, the text watcher and onResume leave the Next button alone. The left button cancels
 * or pops depending on whether the hosting MXActivity is the root view, and the right button
 * forwards the typed name with invite type 13.
 */
package com.belrazo.binder.ui.teams;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.squareup.otto.Subscribe;

public class CreateTeamFragment extends MXFragment implements View.OnClickListener, SimpleBarConfigurationFactory {
    private EditText topicInput;
    private ActionBarView actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pairing this with the unregister in onDestroy keeps the subscription tied to the
        // fragment rather than its view, so processEvent can still run while the view is gone.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        BusProvider.getInstance().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_create_team, container, false);
        return mRootView;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (R.id.btn_left_text == viewId) {
            handleLeftClick();
        } else if (R.id.btn_right_text == viewId) {
            handleRightClick();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        topicInput = (EditText) view.findViewById(R.id.et_topic);
        // Requests the soft keyboard for the topic field half a second after the view is created.
        topicInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != topicInput) {
                    AndroidUtils.showSoftKeyboard(getActivity(), topicInput);
                }
            }
        }, 500);

        topicInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // actionBar stays null until the bar configuration has run, so edits made before
                // then change no button. Next is shown only while the field holds at least one
                // character; deleting the last letter hides it again.
                if (actionBar != null) {
                    if (TextUtils.isEmpty(s)) {
                        actionBar.hideRightButton();
                    } else {
                        actionBar.showRightButtonAsBold(R.string.Next);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onResume() {
        // configure always ends by hiding the right button, so text already in the field brings
        // Next back here.
        if (null != actionBar && !TextUtils.isEmpty(topicInput.getText().toString())) {
            actionBar.showRightButtonAsBold(R.string.Next);
        }
        super.onResume();
    }

    public static void show(Context context) {
        // Navigator.getActivity(Navigator.STACK_ACTIVITY) is the same value openTeamProfile passes for the team profile
        // screen.
        UIDevice.showAdaptiveUI(context, Navigator.getActivity(Navigator.STACK_ACTIVITY), CreateTeamFragment.class.getName(), null);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(final boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                // Storing the bar here is what lets the text watcher and onResume toggle the Next
                // button later.
                actionBar = actionbar;
                actionbar.setTitle(R.string.Create_Team);
                // A root screen offers Cancel, while a pushed one gets the default Back button.
                if (isRootView) {
                    actionbar.showLeftButtonAsNormal(R.string.Cancel);
                } else {
                    actionbar.showDefaultBackButton(R.string.Back);
                }
                actionbar.hideRightButton();
            }
        };
    }

    /**
     * Does nothing unless the host is an MXActivity. The keyboard is hidden first; then a root
     * view closes the whole adaptive UI, while a stacked one only pops this fragment.
     */
    private void handleLeftClick() {
        Activity parent = getActivity();
        if (parent instanceof MXActivity) {
            UIDevice.hideSoftKeyboard(ApplicationDelegate.getContext(), topicInput);
            boolean bRootView = ((MXActivity) parent).isRootView();
            if (bRootView) {
                UIDevice.destroyAdaptiveUI(getActivity());
            } else {
                UIDevice.popFragment(parent);
            }
        }
    }

    private void handleRightClick() {
        if (topicInput != null) {
            String topic = topicInput.getText().toString();
            // An empty name only returns focus to the field, since nothing can be sent yet.
            if (TextUtils.isEmpty(topic)) {
                topicInput.requestFocus();
            } else {
                UIDevice.hideSoftKeyboard(ApplicationDelegate.getContext(), topicInput);
                Bundle args = new Bundle();
                // The invite screen receives invite type 13 and the raw typed name under
                // team_name, with no fragment class name, unlike show().
                args.putInt("invite_type", 13);
                args.putString("team_name", topic);
                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.INVITE_ACTIVITY),
                        null, args, true);
            }
        }
    }

    @Subscribe
    public void processEvent(ActionEvent e) {
        int id = e.getId();
        switch (id) {
            // Event id 143 closes the adaptive UI, and every other id is ignored.
            case 143:
                UIDevice.destroyAdaptiveUI(getActivity());
                break;
            default:
                break;
        }
    }
}
