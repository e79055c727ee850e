/*
 * Shows the phone's email contacts in a searchable list, either for plain browsing (invite type 0)
 * or as a multi-select invite picker (any other type). onCreate builds the presenter,
 * onViewCreated hands this fragment to it as the view, and then either asks for READ_CONTACTS or
 * has the presenter read contacts at once. The presenter answers through setListItems, the
 * add-contact callbacks and onInviteeStateChanged. Typing filters the adapter and, when the header
 * row was inflated, shows the typed text as an extra first row that can invite or add that email
 * once it looks like an address. Selections are posted as events through the presenter rather than
 * stored here, and state-change events coming back are copied onto the matching rows.
 */
package com.belrazo.binder.ui.contacts;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.common.StackFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.invitation.InviteMembersFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.LocalContact;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as its own text watcher, click handler, item click handler, action bar source, presenter
 * view and adapter event listener, so each of those callbacks lands in a method of this class.
 */
public class LocalContactsFragment extends MXFragment implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener,
        SimpleBarConfigurationFactory, LocalContactsView, OtherContactsListAdapter.OnEventListener, Observer {

    private static final Logger sLogger = LoggerFactory.getLogger(LocalContactsFragment.class);
    private EditText etSearchInput;
    private ListView mListView;
    private View header;
    private OtherContactsListAdapter mAdapter;
    /**
     * True while the typed-email header is attached to mListView; onTextChanged uses it to add the
     * header only once and to remove it only when it is present.
     */
    private boolean headerAdded;
    private LocalContactsPresenter presenter;
    /**
     * Filled only when inviteType is 15; markInvited compares each loaded contact against it by
     * email.
     */
    private List<Object> invitedUsers = null;
    /**
     * Read once in onCreate; 0 means plain mode, any other value turns on invite mode, and 11 and
     * 15 get extra handling.
     */
    private int inviteType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inviteType = getInviteType();
        if (inviteType == 15) {
            // getArguments is non-null here, because getInviteType only returns 15 when arguments
            // exist.
            invitedUsers = (List<Object>) Parcels.unwrap(super.getArguments().getParcelable("extra_invited_members"));
        }
        // The presenter must be created and initialized here, before onViewCreated calls
        // onViewCreate and readContacts on it.
        presenter = new LocalContactsPresenterImpl(ApplicationDelegate.getContext());
        presenter.initialize(getLoaderManager());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the header state under "type_email_view_added".
        outState.putBoolean("type_email_view_added", headerAdded);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdapter != null) {
            // Images held by the adapter's rows are recycled before the adapter is dropped.
            ImageRecycler.recycleAdapterView(mAdapter);
            mAdapter = null;
        }
        // The presenter lets go of this fragment and leaves the event bus it joined in onCreate.
        presenter.onViewDestroy();
        // cleanup releases the interactor and unregisters the presenter from the bus.
        presenter.cleanup();
    }

    @Override
    public void update(Observable observable, Object data) {
    }

    /**
     * Returns 0 when there are no arguments or no "invite_type" key, which puts the fragment in
     * plain mode.
     */
    protected int getInviteType() {
        return getArguments() != null ? getArguments().getInt("invite_type", 0) : 0;
    }

    /**
     * Only redraws the current rows; does nothing before onViewCreated or after onDestroy.
     */
    public void refresh() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_people_list, container, false);

        // Add to people view header
        if (Flaggr.getInstance().isEnabled(R.bool.enable_add_contact)) {
            // The header is inflated with no parent because it is attached later with
            // addHeaderView. Invite mode gets the checkbox row, plain mode the row with an invite
            // button. When the flag is off, header stays null and every header path below checks
            // for that.
            if (isInviteMode()) {
                header = inflater.inflate(R.layout.row_type_email_selectable, null);
            } else {
                header = inflater.inflate(R.layout.row_type_email, null);
            }
        }

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        etSearchInput = (EditText) view.findViewById(R.id.search_query);

        if (!Flaggr.getInstance().isEnabled(R.bool.enable_add_contact)) {
            etSearchInput.setHint(R.string.Search);
        } else {
            etSearchInput.setHint(R.string.Search_or_type_email_to_invite);
        }
        etSearchInput.addTextChangedListener(this);

        mAdapter = new OtherContactsListAdapter(getActivity());
        mAdapter.setOnEventListener(this);
        // Rows show selection controls only in invite mode.
        mAdapter.setItemSelectable(isInviteMode());

        mListView = (ListView) view.findViewById(android.R.id.list);
        mListView.setAdapter(mAdapter);
        mListView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
            }
        });
        // Multiple choice only in invite mode, matching the checkboxes shown by the adapter.
        if (isInviteMode()) {
            mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        } else {
            mListView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        }
        mListView.setItemsCanFocus(true);
        mListView.setOnItemClickListener(this);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastScrollState;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                lastScrollState = scrollState;
                // A fling marks the adapter as scrolling; once the list goes idle or back to
                // finger scrolling the flag is cleared and the list redrawn. Example: fling sets
                // true, then the list settling to idle sets false and calls notifyDataSetChanged.
                if (lastScrollState == SCROLL_STATE_IDLE || lastScrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    mAdapter.setScrolling(false);
                    mAdapter.notifyDataSetChanged();
                } else {
                    mAdapter.setScrolling(true);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // The view must be attached before readContacts, which calls showProgress on it without a
        // null check and later receives setListItems.
        presenter.onViewCreate(this);

        final String permission = Manifest.permission.READ_CONTACTS;
        // The READ_CONTACTS branch decides between requesting the permission and reading now. When
        // a rationale should be shown, the permission is still requested on this pass.
        if (AndroidUtils.isPermissionMissing(getActivity(), permission)) {
            // Permission is not granted
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {
                sLogger.info("Request <READ_CONTACTS> permission");
                // Both branches send request code 108, which onRequestPermissionsResult matches.
                super.requestPermissions(new String[]{permission}, 108);
            } else {
                // No explanation needed, we can request the permission.
                super.requestPermissions(new String[]{permission}, 108);
            }
        } else {
            // Permission already held, so contacts are read without asking.
            presenter.readContacts();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // If the permission is denied nothing is read, and the list stays empty.
            case 108: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    if (presenter != null) {
                        presenter.readContacts();
                    }
                }
                return;
            }
        }
    }

    @Override
    public void setListItems(List<ContactInfo<LocalContact>> items) {
        // A null or empty list is ignored, so the adapter keeps the rows it had instead of being
        // cleared.
        if (null == items || items.isEmpty()) {
            return;
        }

        for (final ContactInfo<LocalContact> item : items) {
            // Rows are marked before they reach the adapter, so invited members show up already
            // checked.
            markInvited(item);
        }

        // Replaces the whole adapter contents, then sorts them.
        mAdapter.clear();
        mAdapter.addAll(items);
        mAdapter.sort();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_left_text) {
            // Type 11 shows Skip on the left button (see getBarConfiguration), and it closes the
            // adaptive UI instead of going back.
            if (inviteType == 11) {
                UIDevice.destroyAdaptiveUI(getActivity());
            } else {
                onBack();
            }
        } else if (id == R.id.btn_right_text) {
            AndroidUtils.hideSoftKeyboard(ApplicationDelegate.getContext(), view);
            // The right button is Next; it is forwarded to the activity with this fragment's
            // arguments only when the activity implements the listener, otherwise it does nothing.
            if (getActivity() instanceof InviteMembersFragment.OnInviteListener) {
                ((InviteMembersFragment.OnInviteListener) getActivity()).onNextButtonClick(getArguments());
            }
        }

    }

    /**
     * Pops from the parent stack fragment when there is one, otherwise from the activity.
     */
    protected void onBack() {
        Fragment parent = getParentFragment();
        if (parent instanceof StackFragment) {
            ((StackFragment) parent).pop();
        } else {
            UIDevice.popFragment(getActivity());
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean root) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                // Unlisted types such as 6 or 9 leave the title empty. Example: type 7 maps to
                // Invite_to_Meet, and type 15 to Invite.
                String title = "";
                // Reads the type afresh from the arguments instead of using the field.
                int inviteType = getInviteType();
                switch (inviteType) {
                    case 0:
                        title = getString(R.string.Add_Contacts);
                        break;
                    case 1:
                    case 2:
                    case 12:
                    case 14:
                        title = getString(R.string.Invite);
                        break;
                    case 3:
                    case 5:
                    case 7:
                    case 8:
                        title = getString(R.string.Invite_to_Meet);
                        break;
                    case 4:
                        title = getString(R.string.Invite_to_Binder);
                        break;
                    case 10:
                        title = getString(R.string.Invite_to_Chat);
                        break;
                    case 11:
                        title = getString(R.string.Invite_Contact);
                        break;
                    case 13:
                        title = getString(R.string.Add_Team_Members);
                        break;
                    case 15:
                        title = getString(R.string.Invite);
                        break;
                    default:
                        break;
                }
                actionbar.setTitle(title);
                if (inviteType == 11) {
                    actionbar.showLeftButtonAsNormal(R.string.Skip);
                } else {
                    actionbar.showDefaultBackButton(R.string.Back);
                }
                // Plain mode has no Next action, so the right button is hidden.
                if (!isInviteMode()) {
                    actionbar.hideRightButton();
                }
            }
        };
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (mListView != null) {
            // Clearing the box removes the header; it is added again on the next non-empty text.
            if (TextUtils.isEmpty(s)) {
                if (header != null && headerAdded) {
                    mListView.removeHeaderView(header);
                    headerAdded = false;
                }
            } else {
                if (header != null) {
                    TextView tvTitle = (TextView) header.findViewById(R.id.tv_title);
                    // The header title mirrors the typed text on every keystroke.
                    tvTitle.setText(s);
                    if (isInviteMode()) {
                        CheckBox cb = (CheckBox) header.findViewById(R.id.checkbox);
                        // Each keystroke unchecks the box and enables it only for text matching
                        // Patterns.EMAIL_ADDRESS; text with an @ but no dot after it stays
                        // disabled. The tag holds the current text for addEmailInvitee.
                        cb.setChecked(false);
                        cb.setEnabled(Patterns.EMAIL_ADDRESS.matcher(s).matches());
                        cb.setTag(s);
                        // The listener is set only before the first attach; it reads the tag when
                        // clicked, so it always sees the latest text.
                        if (!headerAdded) {
                            cb.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    addEmailInvitee(v);
                                }
                            });
                        }
                    } else {
                        Button btn = (Button) header.findViewById(R.id.btn_invite);
                        // Same rule as the checkbox: the invite button works only for a
                        // valid-looking email, and its tag carries the text to
                        // inviteEmailDirectly.
                        btn.setEnabled(Patterns.EMAIL_ADDRESS.matcher(s).matches());
                        btn.setTag(s);
                        if (!headerAdded) {
                            btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    inviteEmailDirectly(v);
                                }
                            });
                        }
                    }

                    if (!headerAdded) {
                        // If the ListView refuses a header while an adapter is set, the adapter is
                        // detached, the header added and the adapter set again.
                        try {
                            mListView.addHeaderView(header);
                            headerAdded = true;
                        } catch (IllegalStateException ex) {
                            ex.printStackTrace();
                            mListView.setAdapter(null);
                            mListView.addHeaderView(header);
                            mListView.setAdapter(mAdapter);
                            headerAdded = true;
                        }
                    }
                }
            }
        }

        if (mAdapter != null) {
            // Filtering runs on every change, including the empty string after the box is cleared.
            mAdapter.setFilterString(s.toString());
            mAdapter.filter();
        }

        if (isInviteMode()) {
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Builds a LocalContact that uses the email as its name, posts it as an added invitee, then
     * clears the box. Clearing the box fires onTextChanged with empty text, which removes the
     * header.
     */
    private void addEmailInvitee(View v) {
        CharSequence email = (CharSequence) v.getTag();
        if (!TextUtils.isEmpty(email)) {
            if (presenter != null) {
                LocalContact contact = new LocalContact();
                contact.setName(email.toString());
                contact.setEmail(email.toString());
                ContactInfo<LocalContact> wrapper = ContactInfo.wrap(contact);
                presenter.notifyInviteeAdded(wrapper);
            }

            // Clears the text
            etSearchInput.setText("");
        }
    }

    /**
     * Plain-mode path: opens a new private chat addressed to the one typed email.
     */
    private void inviteEmailDirectly(View v) {
        CharSequence email = (CharSequence) v.getTag();
        if (!TextUtils.isEmpty(email)) {
            InviteesVO invitees = new InviteesVO();
            List<String> emails = new ArrayList<>();
            emails.add(email.toString());
            invitees.setEmails(emails);
            Navigator.navigateToNewPrivateChat(getActivity(), invitees);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        AndroidUtils.hideSoftKeyboard(getActivity(), view);

        Object userObject;
        if (mAdapter != null) {
            // With the header attached, position 0 is the header row, so its trimmed title text is
            // checked and, if valid, tagged and passed to addEmailInvitee.
            if (position == 0 && header != null && headerAdded) {
                final TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
                String email = tvTitle.getText().toString().trim();
                if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    tvTitle.setTag(email);
                    addEmailInvitee(tvTitle);
                }
            } else {
                // Uses adapterView.getAdapter(), which includes the header, rather than mAdapter,
                // so the position lines up with the header counted in.
                userObject = adapterView.getAdapter().getItem(position);
                if (userObject instanceof ContactInfo) {
                    ContactInfo<?> item = (ContactInfo<?>) userObject;
                    if (isInviteMode()) {
                        handleContactToggle(item);
                    } else {
                        onContactClick(item);
                    }
                }
            }
        }
    }

    @Override
    public void onInvite(ContactInfo item) {
        if (item != null) {
            final String email = item.getEmail();
            if (!TextUtils.isEmpty(email) && presenter != null) {
                presenter.addContact(email, item.getDisplayName(), null);
            }
        }
    }

    private void onContactClick(ContactInfo<?> item) {
    }

    /**
     * Flips the row's check first, then posts add or remove according to the new state.
     */
    private void handleContactToggle(ContactInfo item) {
        toggleChecked(item);
        if (null != presenter) {
            boolean checked = item.isChecked();
            if (checked) {
                presenter.notifyInviteeAdded(item);
            } else {
                presenter.notifyInviteeRemoved(item);
            }
        }
    }

    private boolean isInviteMode() {
        // Any non-zero type counts as invite mode.
        return (inviteType != 0);
    }

    private void toggleChecked(ContactInfo contact) {
        if (mAdapter == null || contact == null) {
            return;
        }

        boolean checked = contact.isChecked();
        contact.setChecked(!checked);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * After a successful add, opens a private chat with the new contact's email, then shows the
     * root view.
     */
    @Override
    public void onAddContactSuccess(UserContact contact) {
        final String email = contact.getEmail();

        InviteesVO invitees = new InviteesVO();
        List<String> emails = new ArrayList<>();
        emails.add(email.toString());
        invitees.setEmails(emails);
        Navigator.navigateToNewPrivateChat(getActivity(), invitees);

        UIDevice.showRootView(getActivity());
    }

    @Override
    public void onAddContactFailed(int errorCode) {
        // A failure also returns to the root view.
        UIDevice.showRootView(getActivity());
    }

    @Override
    public void onInviteeStateChanged(ContactInfo item) {
        // Plain mode has no checkboxes, so state-change events are ignored.
        if (inviteType == 0 || mAdapter == null) {
            return;
        }

        // Synchronize the invitee state with current ListView
        final int count = mAdapter.getCount();
        int i = 0;
        // Copies the checked state onto the first row whose LocalContact email equals the item's,
        // then stops. Rows holding other object types are skipped. The list is redrawn even when
        // no row matched.
        for (; i < count; i++) {
            final Object userObject1 = item.getUserObject();
            final Object userObject2 = mAdapter.getItem(i).getUserObject();
            if (userObject1 instanceof LocalContact &&
                    userObject2 instanceof LocalContact) {
                final LocalContact mobileContact1 = (LocalContact) userObject1;
                final LocalContact mobileContact2 = (LocalContact) userObject2;
                if (mobileContact1.getEmail().equals(mobileContact2.getEmail())) {
                    final ContactInfo contactInfo = mAdapter.getItem(i);
                    contactInfo.setChecked(item.isChecked());
                    break;
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Checks the contact against every invited member by email. It only ever sets checked to true,
     * so a match anywhere in the list wins.
     */
    private void markInvited(ContactInfo<?> contactInfo) {
        // This case is to check if this contact (while read it from local phone)
        // is an invited member one.

        if (null != invitedUsers) {
            for (Object invitedUser : invitedUsers) {
                if (invitedUser instanceof LocalContact) {
                    final LocalContact mobileContact1 = (LocalContact) contactInfo.getUserObject();
                    final LocalContact mobileContact2 = (LocalContact) invitedUser;
                    if (mobileContact1.getEmail().equals(mobileContact2.getEmail())) {
                        contactInfo.setChecked(true);
                    }
                }
            }
        }
    }

    public interface OnMobileContactsListener {
        void onBack();
    }
}
