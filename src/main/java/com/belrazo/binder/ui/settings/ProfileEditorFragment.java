/*
 * Edits the user's first name, last name, email and phone and hands them to an
 * EditProfilePresenterImpl. The presenter is created in onCreate and bound once onViewCreated has
 * looked up the edit fields. showCurrentUserInfo fills those fields, and onResume locks the email
 * field for organization members. Saving, from the Done action-bar button or the keyboard's Done
 * action on the phone field, builds a UserProfileVO, calls presenter.save and closes the screen.
 */
package com.belrazo.binder.ui.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserProfileVO;
import com.belrazo.binder.ui.widget.ActionBarView;

public class ProfileEditorFragment extends MXFragment implements
        View.OnClickListener,
        TextView.OnEditorActionListener,
        SimpleBarConfigurationFactory,
        EditProfileView {

    private EditText firstNameEdit = null;

    private EditText lastNameEdit = null;

    private EditText emailEdit = null;

    private EditText phoneEdit = null;

    private EditProfilePresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Create presenter implement
        presenter = new EditProfilePresenterImpl();
        presenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_profile_editor, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        firstNameEdit = (EditText) view.findViewById(R.id.edt_first_name);

        lastNameEdit = (EditText) view.findViewById(R.id.edt_last_name);

        // Email address
        emailEdit = (EditText) view.findViewById(R.id.edit_profile_email);

        // Phone Number
        phoneEdit = (EditText) view.findViewById(R.id.edit_profile_phone);
        // Only the phone field reports editor actions, so the keyboard Done action saves only when
        // it is typed there.
        phoneEdit.setOnEditorActionListener(this);

        //bind view and presenter
        if (presenter != null) {
            // Binding comes after all four fields are looked up, so a showCurrentUserInfo call
            // made during binding finds them set.
            presenter.onViewCreate(this);
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume so the email field follows the current membership; members get a
        // greyed, disabled field.
        if (presenter != null && emailEdit != null) {
            if (presenter.isOrgMember()) {
                emailEdit.setEnabled(false);
                emailEdit.setTextColor(Color.GRAY);
            } else {
                emailEdit.setEnabled(true);
                emailEdit.setTextColor(Color.BLACK);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            // The presenter is unbound from this view only when the fragment itself is destroyed.
            presenter.onViewDestroy();
        }
        super.onDestroy();
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Change);
                actionbar.showDefaultBackButton(R.string.Back);
                actionbar.showRightButtonAsNormal(R.string.Done);
            }
        };
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // save profile, then close the page
            saveProfile();
            // Returning true consumes the Done action; other actions return false and get the
            // default handling.
            return true;
        }
        return false;
    }

    /**
     * Show the UserInfo on the text EditText
     *
     * @param user
     */
    @Override
    public void showCurrentUserInfo(UserObject user) {
        emailEdit.setText(user.getEmail());
        String phoneNumber = user.getPhoneNum();
        // An empty phone number leaves whatever the phone field already held rather than clearing
        // it.
        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneEdit.setText(phoneNumber);
        }
        firstNameEdit.setText(user.getFirstName());
        lastNameEdit.setText(user.getLastName());
    }

    @Override
    public void onClick(View viewClicked) {
        int viewClickedId = viewClicked.getId();
        // These ids are the Back and Done buttons set up in getBarConfiguration.
        if (viewClickedId == R.id.btn_left_text) {
            closeEditor();
        } else if (viewClickedId == R.id.btn_right_text) {
            saveProfile();
        }
    }

    private void closeEditor() {
        // In two-pane mode the editor is popped as a fragment; otherwise the adaptive UI hosting
        // it is destroyed.
        if (AndroidUtils.isTwoPaneMode(getContext())) {
            UIDevice.popFragment(getActivity());
        } else {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    private void saveProfile() {
        AndroidUtils.hideSoftKeyboard(getActivity(), getView());

        UserProfileVO profile = new UserProfileVO();
        // first name
        String firstName = firstNameEdit.getText().toString();
        // last name
        String lastName = lastNameEdit.getText().toString();
        profile.setFirstName(firstName);
        profile.setLastName(lastName);
        // phone number
        String newPhoneNumber = phoneEdit.getText().toString().trim();
        profile.setPhoneNum(newPhoneNumber);
        // email address
        String newEmail = emailEdit.getText().toString();
        profile.setEmail(newEmail);
        if (presenter != null) {
            presenter.save(profile);
        }

        // The editor closes right after save returns, whether or not a presenter was there to
        // save.
        closeEditor();
    }
}
