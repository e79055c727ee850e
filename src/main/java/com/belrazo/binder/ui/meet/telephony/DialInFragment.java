/*
 * Shows the dial-in screen of a live meet: a list of phone numbers to call, plus the meet id and
 * participant number to key in. The fragment is the passive view of a presenter that it creates in
 * onCreate and releases in onDestroy. Between those calls, onViewCreated binds the presenter to
 * the inflated views and onDestroyView unbinds it, so the presenter outlives any view recreation.
 * The presenter pushes data in through the DialInView setters. When a number is tapped and
 * confirmed, the fragment hands it back to the presenter, which asks this fragment for the
 * CALL_PHONE permission before dialing.
 */
package com.belrazo.binder.ui.meet.telephony;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.TelephonyProvider;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DialInFragment extends MXFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        SimpleBarConfigurationFactory, DialInView {
    private static final Logger log = LoggerFactory.getLogger(DialInFragment.class);

    private DialInListAdapter adapter;
    private DialInPresenter presenter;

    private ListView listView;
    private TextView meetIdView;
    private TextView participantNumberView;

    /**
     * Pending callback kept while the system permission dialog is open; onRequestPermissionsResult
     * completes and then clears it.
     */
    private ApiCallback<Void> callPermissionCallback;

    /**
     * The action bar shows the Dial_in title, hides the left button and shows a Close button on
     * the right.
     */
    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean hasPortraitFullscreenLayout) {
        SimpleBarConfiguration config = new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Dial_in);
                actionbar.hideLeftButton();
                actionbar.showRightButtonAsNormal(R.string.Close);
            }
        };
        return config;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, not with the view, so it lives for the whole fragment; initialize fetches
        // the session provider and takes no data.
        presenter = new DialInPresenterImpl();
        presenter.initialize(null);
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_dial_in, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are looked up before presenter.onViewCreate so the presenter's setter calls find
        // them; each setter skips its work while its view or the adapter is still null.
        listView = (ListView) mRootView.findViewById(android.R.id.list);
        meetIdView = (TextView) mRootView.findViewById(R.id.tv_meet_id);
        participantNumberView = (TextView) mRootView.findViewById(R.id.tv_participant_number);

        adapter = new DialInListAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void setListItems(List<TelephonyProvider.PhoneNumberInfo> numbers) {
        if (adapter != null) {
            adapter.addAll(numbers);
        }
    }

    /**
     * Inserts a space after every full group of three characters, then appends '#'; e.g.
     * "123456789" becomes "123 456 789 #" and "12345678" becomes "123 456 78#". An empty or null
     * key leaves the text unchanged.
     */
    @Override
    public void setMeetId(String sessionKey) {
        if (meetIdView != null && !TextUtils.isEmpty(sessionKey)) {
            meetIdView.setText(sessionKey.replaceAll("(.{3})", "$1 ") + "#");
        }
    }

    @Override
    public void setParticipantNumber(String participantNum) {
        if (participantNumberView != null && !StringUtils.isEmpty(participantNum)) {
            // E.g. "42" is shown as "42 #"; an empty value leaves the text unchanged.
            participantNumberView.setText(String.format("%s #", participantNum));
        }
    }

    @Override
    public void requestCallPermission(ApiCallback<Void> callback) {
        // Calls back at once when CALL_PHONE is already granted and a callback was given.
        // Otherwise it stores the callback and opens the system request, whose answer comes back
        // in onRequestPermissionsResult under the same request code.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED && callback != null) {
            callback.onCompleted(null);
        } else {
            callPermissionCallback = callback;
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, AppDefs.REQUEST_CODE_READ_CALL_PHONE_PERMISSION);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the view with id btn_right_text is handled; all other clicks are ignored.
        if (id == R.id.btn_right_text) {
            destroyAdaptiveUi();
        }
    }

    private void destroyAdaptiveUi() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Final so the confirm listener can pass this same item to the presenter after the dialog
        // closes.
        final TelephonyProvider.PhoneNumberInfo number = adapter.getItem(position);

        PackageManager pm = ApplicationDelegate.getContext().getPackageManager();
        // The app's own label is formatted into the Dial_return string of the confirmation
        // message.
        String appName = pm.getApplicationLabel(ApplicationDelegate.getContext().getApplicationInfo()).toString();

        String msg = getString(R.string.Dial_confirm) + "\n" + String.format(getString(R.string.Dial_return), appName);
        MXAlertDialog.showConfirmDialog(getActivity(), null, msg, R.string.Dial,
                new MXAlertDialog.OnConfirmDialogListener() {
                    @Override
                    public void onConfirmed() {
                        // The presenter can already be null if the fragment was destroyed while
                        // the dialog was showing.
                        if (presenter != null) {
                            presenter.onSelectPhoneNumber(number);
                        }
                    }

                    @Override
                    public void onCancelled() {
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case AppDefs.REQUEST_CODE_READ_CALL_PHONE_PERMISSION: {
                // Clearing after the call makes each stored callback fire at most once; other
                // request codes are ignored.
                if (callPermissionCallback != null) {
                    callPermissionCallback.onCompleted(null);
                }
                callPermissionCallback = null;
                break;
            }
        }
    }
}
