/*
 * Builds the organization-creation screen from a preference XML and stores the typed name in a
 * private shared-preferences file. Picked contacts come back from the presenter through
 * setListItems, which rebuilds the members category and shows the Create button only when invitees
 * plus the creator reach three. Tapping Create reads the stored name and passes it, with the
 * invitees, to the presenter, which reports progress and closing through the CreateOrgView
 * methods. The presenter is created in onCreate, attached between onViewCreated and onDestroyView,
 * and cleaned up in onDestroy.
 */
package com.belrazo.binder.ui.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.SharedPreferencesCompat;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.GoogleContact;
import com.belrazo.binder.ui.vo.LocalContact;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateOrgFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener, View.OnClickListener, SimpleBarConfigurationFactory, CreateOrgView {

    private static final Logger logger = LoggerFactory.getLogger(CreateOrgFragment.class);

    /**
     * Created and initialized in onCreate and set to null in onDestroy; every call site checks it
     * for null.
     */
    private CreateOrgPresenter presenter;
    /**
     * Holds this screen's preference keys; its "org_name" entry is blanked on destroy so the next
     * visit starts with an empty name.
     */
    private SharedPreferences preferences;

    /**
     * Set when the bar configuration runs and null until then, so setListItems checks it before
     * each use.
     */
    private ActionBarView actionBar;
    /**
     * Kept as a field because setListItems removes every child of the members category and must
     * add this row back first.
     */
    private IconTextPreference inviteMembersPref;

    /**
     * The last list passed to setListItems; null means nothing has been picked yet, which the bar
     * configuration treats as below the three-member minimum.
     */
    private List<ContactInfo<?>> invitees = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The name and mode are set before getSharedPreferences is read, so the store used below
        // is this named private file.
        super.getPreferenceManager().setSharedPreferencesName("new_org_preferences");
        super.getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
        preferences = super.getPreferenceManager().getSharedPreferences();
        // The listener lets the name row's summary follow each saved edit.
        preferences.registerOnSharedPreferenceChangeListener(this);

        presenter = new CreateOrgPresenterImpl();
        // Registers the presenter on the event bus so it can receive picked contacts; the
        // parameter type is Void, so null is the only possible argument.
        presenter.initialize(null);
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {

        super.addPreferencesFromResource(R.xml.pref_create_org);

        // The cast relies on the XML declaring this key as an IconTextPreference; the accessory is
        // shown and clicks come here to open the contact picker.
        inviteMembersPref = (IconTextPreference)super.findPreference("invite_members");
        inviteMembersPref.setAccessory(true);
        inviteMembersPref.setOnPreferenceClickListener(this);

        //init members category title
        PreferenceCategory membersCategory = (PreferenceCategory)super.findPreference("members_category");
        // The count starts at 1, the creator alone, before any invitees are picked.
        if (membersCategory != null) {
            membersCategory.setTitle(ApplicationDelegate.getString(R.string.members_x, 1));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setBackgroundColor(0xFFFFFFFF);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (presenter != null) {
            // Attaching after the view exists lets later setListItems calls find the preference
            // rows.
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            // Detaching before super.onDestroyView stops presenter callbacks from reaching views
            // that are being torn down.
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {

        // Blanks the stored name with an asynchronous apply; the listener is still registered
        // here, so the name row's summary is cleared as well.
        SharedPreferences.Editor edit = preferences.edit().putString("org_name", "");
        SharedPreferencesCompat.EditorCompat.getInstance().apply(edit);

        preferences.unregisterOnSharedPreferenceChangeListener(this);

        if (presenter != null) {
            // cleanup unregisters the presenter from the event bus; setting the field to null
            // makes later clicks do nothing.
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the name key is mirrored; the summary shows the saved text, or "" if the key has
        // been removed.
        if ("org_name".equals(key)) {
            Preference pref = super.findPreference(key);
            if (pref  != null) {
                pref.setSummary(sharedPreferences.getString(key, ""));
            }
        }
    }

    /**
     * For the invite row, opens the picker with the current invitees marked as selected.
     * UserObject sources are sent as EntityVO objects carrying their item and object ids,
     * LocalContact and GoogleContact sources are sent as they are, and any other source is
     * dropped. Returns false so the preference's default click handling still runs.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        if ("invite_members".equals(preference.getKey())) {
            Bundle bundle = new Bundle();
            bundle.putInt("invite_type", 15);
            List<Object> preSelectedList = new ArrayList<>();
            if (invitees != null) {
                for (ContactInfo<?> cinfo : invitees) {
                    if (cinfo.getUserObject() instanceof UserObject) {
                        UserObject user = (UserObject)cinfo.getUserObject();
                        EntityVO entityVO = new EntityVO();
                        entityVO.setItemId(user.getId());
                        entityVO.setObjectId(user.getObjectId());
                        preSelectedList.add(entityVO);
                    } else if (cinfo.getUserObject() instanceof LocalContact ||
                            cinfo.getUserObject() instanceof GoogleContact) {
                        preSelectedList.add(cinfo.getUserObject());
                    }
                }
            }
            // Parcels.wrap lets the mixed list travel in the Bundle; an empty list is sent when
            // nothing has been picked.
            bundle.putParcelable("extra_invited_members", Parcels.wrap(preSelectedList));
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(3), bundle);
        }
        return false;
    }

    /**
     * Handles the action bar's text buttons: the left one pops this fragment and the right one
     * submits; any other id is ignored.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.btn_left_text) {
            UIDevice.popFragment(getActivity());
        } else if (id == R.id.btn_right_text) {
            submitOrgCreation();
        }
    }

    @Override
    public void onClose() {
        // The presenter calls this only after the invitations succeed, so the screen closes only
        // when both requests have succeeded.
        UIDevice.popFragment(getActivity());
    }

    /*****************************************  SimpleBarConfigurationFactory  ******************************************/
    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        // Stores the ActionBarView so setListItems can toggle Create later. With one invitee, 1 +
        // 1 = 2 < 3, so the right button stays hidden.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBar = actionBarView;

                actionBar.setTitle(R.string.create_org);
                actionBar.showDefaultBackButton(R.string.Back);
                // at least 3 members including the creator
                if (invitees == null || invitees.size() + 1 < 3) {
                    actionBar.hideRightButton();
                }
            }
        };
    }

    /******************************************  CreateOrgView  *********************************************************/
    @Override
    public void showError(String errorMsg) {
    }

    /**
     * Rebuilds the members category: the invite row first, then one MemberPreference per invitee.
     * Below three members a minimum notice is shown and Create is hidden; at three or more the
     * notice is cleared and Create appears. A null list leaves only the invite row and keeps the
     * previous title.
     */
    @Override
    public void setListItems(List<ContactInfo<?>> invitees) {
        this.invitees = invitees;

        PreferenceCategory membersCategory = (PreferenceCategory)super.findPreference("members_category");
        if (membersCategory == null) {
            return;
        }
        // Clearing first stops repeated deliveries from stacking duplicate rows.
        membersCategory.removeAll();

        //invite members pref
        membersCategory.addPreference(inviteMembersPref);

        //create members pref
        if (invitees != null) {
            if (membersCategory != null) {
                // The count includes the creator: two invitees give 3, which enables Create; one
                // invitee gives 2, which is still below the minimum.
                int memberCount = invitees.size() + 1;

                membersCategory.setTitle(ApplicationDelegate.getString(R.string.members_x, memberCount));
                if (memberCount < 3) {
                    membersCategory.setSummary(R.string.minimal_3_members);
                    if (actionBar != null) {
                        actionBar.hideRightButton();
                    }
                } else {
                    membersCategory.setSummary(null);
                    if (actionBar != null) {
                        actionBar.showRightButtonAsNormal(R.string.Create);
                    }
                }
            }
            for (ContactInfo<?> cinfo : invitees) {
                Preference pref = createMemberPreference(cinfo);
                membersCategory.addPreference(pref);
            }
        }

    }

    /**
     * Fills a member row according to the contact's type code. Types 3 and 4 use the converted
     * user's display name, the email and an avatar with initials. Types 1 and 2 show the email as
     * both title and summary. Any other type, a null contact or a null source produces a blank
     * row, which is still added.
     */
    private Preference createMemberPreference(ContactInfo cinfo) {
        MemberPreference pref = new MemberPreference(getContext());
        if (cinfo != null) {
            if ((cinfo.getType() == 3) || (cinfo.getType() == 4)) {
                UserObject object = cinfo.toUserObject();
                if (object != null) {
                    pref.setTitle(UserNameUtil.getDisplayName(object));
                    pref.setSummary(cinfo.getEmail());
                    pref.setAvatarPath(object.getPicture2x(), UserNameUtil.getInitials(object));
                }
            } else if (cinfo.getType() == 1) {
                LocalContact lc = (LocalContact) cinfo.getUserObject();
                if (lc != null) {
                    pref.setTitle(cinfo.getEmail());
                    pref.setSummary(cinfo.getEmail());
                }
            } else if (cinfo.getType() == 2) {
                GoogleContact gc = (GoogleContact)cinfo.getUserObject();
                if (gc != null) {
                    pref.setTitle(cinfo.getEmail());
                    pref.setSummary(cinfo.getEmail());
                }
            }
        }
        return pref;
    }

    /**
     * Reads the name from the stored preferences, so it reflects the last saved edit. Nothing is
     * sent and no message is shown when the name is null or empty.
     */
    private void submitOrgCreation() {
        String name = null;
        if (preferences != null) {
            Map<String, ?> values = preferences.getAll();
            if (values != null) {
                name = (String)values.get("org_name");
            }
        }
        if (presenter != null && !TextUtils.isEmpty(name)) {
            presenter.createOrg(name, invitees);
        }
    }

    @Override
    public void showProgress() {
        // Shows a progress overlay on the host activity; the presenter follows each show with
        // hideProgress on both success and error.
        MXProgressHUD.show(getActivity());
    }

    @Override
    public void hideProgress() {
        MXProgressHUD.dismiss();
    }
}
