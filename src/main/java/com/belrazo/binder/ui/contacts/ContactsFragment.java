/*
 * Shows a searchable contacts list with optional header rows above it (organization directory,
 * teams, device contacts, Google contacts), and on a tap opens a contact's profile, starts a
 * direct message or toggles the contact as an invitee, depending on the fragment arguments.
 * onCreate reads those arguments and builds the presenter and the two contact providers.
 * onCreateViewLazy inflates the header rows, and initViews wires them, the search box and the
 * adapter before handing the fragment to the presenter, which then calls back through the
 * ContactsView methods to fill, add, update and delete rows. Typing in the search box swaps the
 * header block for one invite row that echoes the typed text, and filters the adapter. In invite
 * type 15, checked contacts are mirrored into an invitee list that is written back into the
 * arguments under "extra_invited_members".
 */
package com.belrazo.binder.ui.contacts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PartnerServiceFactory;
import com.belrazo.binder.ui.base.LazyFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.profile.ContactProfileFragment;
import com.belrazo.binder.ui.provider.ContactServiceProvider;
import com.belrazo.binder.ui.teams.TeamsFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.GoogleContact;
import com.belrazo.binder.ui.vo.LocalContact;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.ClearableEditText;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves as the presenter's view, the list item click handler and the action bar click handler.
 * When an OnContactsListener is set, it takes over navigation from the fragment's own push
 * methods.
 */
public class ContactsFragment extends LazyFragment implements View.OnClickListener, AdapterView.OnItemClickListener, SimpleBarConfigurationFactory,
        ContactsView {
    private static final Logger logger = LoggerFactory.getLogger(ContactsFragment.class);

    private LinearLayout headerLayout;

    private ContactsPresenter presenter;

    private View mobileView;
    private View googleContactsView;
    private View teamsView;
    private View orgView;
    private View inviteRow;
    /**
     * True while inviteRow is attached as a list header. filterContacts uses it to attach the row
     * only once, and onItemClick treats position 0 as the invite row only while it is true.
     */
    private boolean inviteRowAdded;

    /**
     * True while headerLayout is attached as a list header. initViews sets it, and filterContacts
     * clears and restores it so the block is never added twice.
     */
    private boolean headerAdded;
    private OnContactsListener contactsListener;

    private ClearableEditText searchEditText;
    private ListView listView;

    private ContactServiceProvider deviceContactsProvider;
    private ContactServiceProvider googleContactsProvider;

    private ContactsListAdapter listAdapter;
    /**
     * Stays null unless the invite type is 15, which turns markPreselected and updateExistingList
     * into no-ops. Otherwise it holds EntityVO entries for server users, plus LocalContact or
     * GoogleContact objects.
     */
    private List<Object> invitees = null;
    private boolean orgMember;
    /**
     * Read from "invite_type" and 0 when absent; isInviteMode treats any non-zero value as invite
     * mode.
     */
    private int inviteType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inviteType = getInviteType();

        // getInviteType returns 15 only when arguments exist, so getArguments() is non-null here.
        if (inviteType == 15) {
            invitees = Parcels.unwrap(super.getArguments().getParcelable("extra_invited_members"));
        }
        orgMember = isOrgMember();
        presenter = new ContactsPresenterImpl();
        // The presenter lives until onDestroy, which cleans it up and nulls it.
        presenter.initialize(null);

        PartnerServiceFactory factory = ApplicationDelegate.getInstance().getPartnerServiceFactory();
        // Without a factory both providers stay null, so neither the device row nor the Google row
        // is created.
        if (factory != null) {
            googleContactsProvider = factory.getGoogleContactsProvider();
            deviceContactsProvider = factory.getDeviceContactsProvider();
        }

    }

    /**
     * The listener is read at click time, so it may be set before or after the views exist.
     */
    public void setOnContactsListener(OnContactsListener contactsListener) {
        this.contactsListener = contactsListener;
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        super.setContentView(R.layout.fragment_people_list);

        // All fixed rows go into one vertical container, which becomes a single list header so
        // search can remove and restore them as one unit.
        headerLayout = new LinearLayout(getActivity());
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        if (deviceContactsProvider != null) {
            // add local contact row
            mobileView = deviceContactsProvider.onCreateView(this, mInflater);
        }

        // add google contact row
        if (googleContactsProvider != null) {
            googleContactsView = googleContactsProvider.onCreateView(this, mInflater);
        }

        // prepare invite row
        if (isInviteMode()) {
            inviteRow = mInflater.inflate(R.layout.row_type_email_selectable, null);
        } else {
            inviteRow = mInflater.inflate(R.layout.row_type_email, null);
        }

        // The teams row is skipped for invite types 13, 14 and 15, and also when the teams flag is
        // off.
        if (inviteType != 13
                && inviteType != 14
                && inviteType != 15
                && Flaggr.getInstance().isEnabled(R.bool.enable_teams)) {
            // add teams view
            teamsView = mInflater.inflate(R.layout.item_other_contact_list, null);
        }

        // The org row needs both the "is_org_member" argument and the org flag. Its title falls
        // back to the Business_Directory string when the org name is missing or empty.
        if (orgMember && Flaggr.getInstance().isEnabled(R.bool.enable_org)) {
            // add org view
            orgView = mInflater.inflate(R.layout.item_other_contact_list, null);
            ImageView ivLogo = (ImageView)orgView.findViewById(R.id.iv_logo);
            ivLogo.setImageResource(R.drawable.contacts_cell_business);
            TextView tvTitle = (TextView)orgView.findViewById(R.id.tv_title);
            String orgName = getOrgName();
            if (!TextUtils.isEmpty(orgName)) {
                tvTitle.setText(orgName);
            } else {
                tvTitle.setText(R.string.Business_Directory);
            }
        }

        // initViews attaches the views created above, so it must run after them.
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the presenter makes addInviteeFromRow, inviteEmailFromRow and toggleInvitee skip
        // their presenter calls after destroy.
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
    }

    /**
     * The providers' onViewCreated hooks run first. The order of addView calls below fixes the
     * header order: org, teams, device contacts, then Google contacts.
     */
    private void initViews() {
        if (deviceContactsProvider != null) {
            deviceContactsProvider.onViewCreated();
        }
        if (googleContactsProvider != null) {
            googleContactsProvider.onViewCreated();
        }

        searchEditText = (ClearableEditText)super.findViewById(R.id.search_query);
        // With the add-contact flag on, the search box also works as an email entry field for the
        // invite row.
        if (Flaggr.getInstance().isEnabled(R.bool.enable_add_contact)) {
            searchEditText.setHint(getString(R.string.Search_or_type_email_to_invite));
        } else {
            searchEditText.setHint(getString(R.string.Search));
        }
        searchEditText.setOnEventListener(new ClearableEditText.OnEventListener() {

            @Override
            public void onTextChanged(String joinId) {
                // Every change, including one down to empty text, goes through filterContacts,
                // which also restores the header block; onTextCleared needs no extra work.
                filterContacts(joinId);
            }

            @Override
            public void onTextCleared() {
            }
        });

        listView = (ListView)super.findViewById(android.R.id.list);

        // Lets focusable children such as the invite button or checkbox take their own clicks
        // inside list rows.
        listView.setItemsCanFocus(true);
        listView.setOnItemClickListener(this);
        // The org row hides the keyboard, then delegates to the listener or pushes
        // BizDirectoryFragment, passing this fragment's own arguments along.
        if (orgView != null) {
            orgView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AndroidUtils.hideSoftKeyboard(ApplicationDelegate.getContext(), v);
                    if (contactsListener != null) {
                        contactsListener.navigateToBizView(getArguments());
                    } else {
                        navigateToBizView(getArguments());
                    }
                }
            });
            // should be first
            headerLayout.addView(orgView);
        }

        if (teamsView != null) {
            // The teams row reuses the generic item layout, so its icon and title are set here.
            ImageView ivLogo = (ImageView)teamsView.findViewById(R.id.iv_logo);
            ivLogo.setImageResource(R.drawable.contacts_cell_team);
            TextView tvTitle = (TextView)teamsView.findViewById(R.id.tv_title);
            tvTitle.setText(R.string.Teams);

            teamsView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AndroidUtils.hideSoftKeyboard(ApplicationDelegate.getContext(), v);
                    if (contactsListener != null) {
                        contactsListener.navigateToTeams(getArguments());
                    } else {
                        navigateToTeamView(getArguments());
                    }


                }
            });

            headerLayout.addView(teamsView);
        }

        // The device contacts row goes to the listener or to LocalContactsFragment.
        if (mobileView != null) {
            mobileView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (contactsListener != null) {
                        contactsListener.navigateToMobile(getArguments());
                    } else {
                        navigateToMobileView(getArguments());
                    }
                }
            });

            headerLayout.addView(mobileView);
        }
        if (googleContactsView != null) {
            headerLayout.addView(googleContactsView);
        }
        // The header block is attached once here; after this, only filterContacts removes and
        // re-adds it.
        listView.addHeaderView(headerLayout);
        headerAdded = true;

        // create contact list adapter
        listAdapter = new ContactsListAdapter(getActivity());
        // Rows show selection state only in invite mode.
        listAdapter.setItemSelectable(isInviteMode());
        listView.setAdapter(listAdapter);

        // Runs last so the list and adapter exist before the presenter starts pushing items
        // through setListItems and the notify methods.
        presenter.onViewCreate(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        AndroidUtils.hideSoftKeyboard(getActivity(), view);
        if (this.listAdapter != null) {
            if (position == 0 && inviteRow != null && inviteRowAdded) {
                TextView tvTitle = (TextView)view.findViewById(R.id.tv_title);
                String text = tvTitle.getText().toString().trim();
                // A tap on the invite row adds an invitee only when the whole trimmed text is an
                // email. The text goes into the tag because addInviteeFromRow reads the tag, not
                // the title.
                if (Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
                    tvTitle.setTag(text);
                    addInviteeFromRow(tvTitle);
                }
            } else {
                Object item = parent.getAdapter().getItem(position);
                if (item instanceof ContactInfo) {
                    // Precedence: invite mode first, then "start_direct_message", then the profile
                    // view.
                    if (isInviteMode()) {
                        // toggle state on invite mode
                        toggleInvitee((ContactInfo<?>)item);
                    } else if (isStartDirectMessage()) {
                        // start direct message
                        startChat((ContactInfo<?>)item);
                    } else {
                        // show the contact profile.
                        showContactProfile((ContactInfo<?>)item);
                    }
                }
            }
        }
    }

    /**
     * Contacts with no UserObject do nothing. Otherwise the user's object id and id go into an
     * EntityVO under "vo" for StartChatFragment.
     */
    private void startChat(ContactInfo<?> contact) {
        UserObject user = contact.toUserObject();
        if (user != null) {
            Bundle args = new Bundle();
            EntityVO value = new EntityVO();
            value.setObjectId(user.getObjectId());
            value.setItemId(user.getId());
            args.putParcelable("vo", Parcels.wrap(value));
            UIDevice.pushFragment(getActivity(), StartChatFragment.class, args, false, "start_chat_fragment");
        }
    }

    /**
     * Appends to whatever the adapter already holds, with change notification paused so the list
     * refreshes once after sorting. Each row is pre-checked if the invitee list names its user.
     */
    @Override
    public void setListItems(final List<UserContact> values) {
        listAdapter.setNotifyOnChange(false);
        if (values != null) {
            for (UserContact item : values) {
                ContactInfo<UserObject> wrapper = ContactInfo.wrap(item);
                markPreselected(item, wrapper);
                listAdapter.add(wrapper);
            }
            listAdapter.sort();
        }
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Unlike setListItems, this skips pre-checking. If a search is active, filter() reapplies it
     * so new rows follow the current query; otherwise the list just refreshes.
     */
    @Override
    public void notifyItemsAdded(final List<UserContact> values) {
        listAdapter.setNotifyOnChange(false);
        if (values != null) {
            for (UserContact val : values) {
                listAdapter.add(ContactInfo.wrap(val));
            }
            listAdapter.sort();
        }
        if (!TextUtils.isEmpty(listAdapter.getFilterString())) {
            listAdapter.filter();
        } else {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The rows already hold the updated objects, so only a refresh or re-filter is needed; a null
     * list changes nothing.
     */
    @Override
    public void notifyItemsUpdated(final List<UserContact> values) {
        if (values != null && listAdapter != null) {
            if (!TextUtils.isEmpty(listAdapter.getFilterString())) {
                listAdapter.filter();
            } else {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Removes each given contact, re-sorts and refreshes. The listener is told even when values is
     * null, as long as the adapter exists.
     */
    @Override
    public void notifyItemsDeleted(final List<UserContact> values) {
        if (listAdapter != null) {
            if (values != null) {
                for (UserContact val : values) {
                    listAdapter.remove(val);
                }
                listAdapter.sort();
            }
            if (!TextUtils.isEmpty(listAdapter.getFilterString())) {
                listAdapter.filter();
            } else {
                listAdapter.notifyDataSetChanged();
            }

            if (contactsListener != null) {
                contactsListener.onContactsDeleted(values);
            }
        }

    }

    /**
     * Reached after presenter.addContact from the invite button; it opens a new private chat whose
     * only invitee is the added contact's email.
     */
    @Override
    public void onAddContactSuccess(UserContact contact) {
        String email = contact.getEmail();
        InviteesVO inviteesVO = new InviteesVO();
        List<String> emails = new ArrayList<>();
        emails.add(email);
        inviteesVO.setEmails(emails);
        Navigator.navigateToNewPrivateChat(getActivity(), inviteesVO);
    }

    @Override
    public void onAddContactFailed(int errorCode) {

    }

    /**
     * For invite type 15, copies the new checked state onto every adapter row whose UserObject id
     * matches. Any invite mode then refreshes the list, and the invitee list is synced last.
     */
    @Override
    public void onInviteeStateChanged(ContactInfo contactInfo) {
        if (inviteType != 0 && listAdapter != null) {
            if (inviteType == 15) {
                int count = listAdapter.getCount();
                for (int i = 0; i < count; i++) {
                    Object changedObject = contactInfo.getUserObject();
                    Object itemObject = ((ContactInfo) listAdapter.getItem(i)).getUserObject();
                    if ((changedObject instanceof UserObject) && (itemObject instanceof UserObject)) {
                        if (((UserObject) changedObject).getId().equals(((UserObject) itemObject).getId())) {
                            ((ContactInfo) listAdapter.getItem(i)).setChecked(contactInfo.isChecked());
                        }
                    }
                }
            }
            listAdapter.notifyDataSetChanged();
        }
        if (contactInfo != null) {
            updateExistingList(contactInfo.isChecked(), contactInfo);
        }
    }

    /**
     * The action bar shows the Contacts title with both side buttons hidden.
     */
    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean inMyRoot) {
        return new SimpleBarConfiguration() {

            @Override
            public void configure(ActionBarView actionbar) {

                actionbar.setTitle(R.string.Contacts);
                actionbar.hideLeftButton();
                actionbar.hideRightButton();
            }
        };
    }

    /**
     * Only btn_right_text is handled, by tearing down the adaptive UI; clicks from other views are
     * ignored.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    /**
     * Default navigation, used when no listener is set; these are protected so a subclass can
     * replace them.
     */
    protected void navigateToMobileView(Bundle parms) {
        UIDevice.pushFragment(getActivity(), LocalContactsFragment.class, parms, true);
    }

    protected void navigateToTeamView(Bundle parms) {
        Fragment teamsFragment = Fragment.instantiate(getActivity(), TeamsFragment.class.getName());
        UIDevice.pushFragment(getActivity(), teamsFragment, parms, true);
    }

    protected void navigateToBizView(Bundle parms) {
        Fragment bizFragment = Fragment.instantiate(getActivity(), BizDirectoryFragment.class.getName());
        UIDevice.pushFragment(getActivity(), bizFragment, parms, true);
    }

    /**
     * Builds the same "vo" bundle as startChat. The listener gets it if set; otherwise the profile
     * opens through the stack activity under the "member_profile_fragment" tag.
     */
    private void showContactProfile(ContactInfo<?> contact) {
        UserObject user = contact.toUserObject();
        if (user != null) {
            Bundle args = new Bundle();
            EntityVO vo = new EntityVO();
            vo.setObjectId(user.getObjectId());
            vo.setItemId(user.getId());
            args.putParcelable("vo", Parcels.wrap(vo));

            if (contactsListener != null) {
                contactsListener.showContactProfile(args);
            } else {
                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                        ContactProfileFragment.class.getName(), args, "member_profile_fragment");
            }
        }
    }

    /**
     * Each argument reader falls back to 0, false or null when there are no arguments.
     */
    private int getInviteType() {
        return getArguments() != null ? getArguments().getInt("invite_type", 0) : 0;
    }

    private boolean isStartDirectMessage() {
        return getArguments() != null ? getArguments().getBoolean("start_direct_message", false) : false;
    }

    private boolean isOrgMember() {
        return getArguments() != null ? getArguments().getBoolean("is_org_member", false) : false;
    }

    private String getOrgName() {
        return getArguments() == null ? null : getArguments().getString("org_name");
    }

    // //////////////////////////////////////////////////////////
    //
    // Import/Filter Mode
    //
    // //////////////////////////////////////////////////////////
    private void filterContacts(String text) {
        // Guards text events that arrive before initViews has found the list.
        if (listView == null) {
            logger.info("mListView is destroyed");
            return;
        }
        // Empty text restores the browse state. The invite row is removed before the header block
        // is re-added, so the block becomes the only header again.
        if (TextUtils.isEmpty(text)) {
            if (inviteRow != null && inviteRowAdded) {
                listView.removeHeaderView(inviteRow);
                inviteRowAdded = false;
            }

            if (headerLayout != null && !headerAdded) {
                listView.addHeaderView(headerLayout);
                headerAdded = true;
            }
        } else {
            // remove header while searching
            if (headerLayout != null && headerAdded) {
                listView.removeHeaderView(headerLayout);
                headerAdded = false;
            }

            // Without the add-contact flag, search only filters and no invite row appears.
            if (inviteRow != null && Flaggr.getInstance().isEnabled(R.bool.enable_add_contact)) {
                TextView tvTitle = (TextView)inviteRow.findViewById(R.id.tv_title);
                tvTitle.setText(text);

                if (isInviteMode()) {
                    CheckBox checkBox = (CheckBox)inviteRow.findViewById(R.id.checkbox);
                    // Each keystroke unchecks the box and enables it only once the full text is a
                    // valid email. Partial input such as a name followed by "@" leaves it
                    // disabled.
                    checkBox.setChecked(false);
                    checkBox.setEnabled(Patterns.EMAIL_ADDRESS.matcher(text).matches());
                    // The tag holds the latest text, and the click listener reads it at click
                    // time.
                    checkBox.setTag(text);
                    // The row view is reused across keystrokes, so the listener is set only when
                    // the row is about to be attached, not on every change.
                    if (!inviteRowAdded) {
                        checkBox.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                addInviteeFromRow(v);
                            }
                        });
                    }
                } else {
                    Button btnInvite = (Button)inviteRow.findViewById(R.id.btn_invite);
                    btnInvite.setEnabled(Patterns.EMAIL_ADDRESS.matcher(text).matches());
                    btnInvite.setTag(text);
                    if (!inviteRowAdded) {
                        btnInvite.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                inviteEmailFromRow(v);
                            }
                        });
                    }
                }
                if (!inviteRowAdded) {
                    listView.addHeaderView(inviteRow);
                    inviteRowAdded = true;
                }
            }
        }
        // An empty string is also set, which clears the adapter's filter.
        if (listAdapter != null) {
            listAdapter.setFilterString(text.toString());
            listAdapter.filter();
        }

        if (isInviteMode()) {
        }

    }

    private boolean isInviteMode() {
        return inviteType != 0;
    }

    /**
     * Clearing the search box fires filterContacts with empty text, which detaches the invite row
     * and restores the header. The typed email then becomes both name and email of a LocalContact
     * passed to the presenter as a new invitee.
     */
    private void addInviteeFromRow(View v) {
        CharSequence email = (CharSequence)v.getTag();
        if (!TextUtils.isEmpty(email)) {
            // clean-up the text
            searchEditText.setText("");
        }

        if (presenter != null) {
            LocalContact contact = new LocalContact();
            contact.setName(email.toString());
            contact.setEmail(email.toString());

            ContactInfo<LocalContact> wrapper = ContactInfo.wrap(contact);
            presenter.notifyInviteeAdded(wrapper);
        }
    }

    /**
     * Outside invite mode the button asks the presenter to add the email as a contact; on success
     * onAddContactSuccess opens the chat.
     */
    private void inviteEmailFromRow(View v) {
        CharSequence email = (CharSequence)v.getTag();
        if (!TextUtils.isEmpty(email) && presenter != null) {
            presenter.addContact(email.toString());
        }
    }

    /**
     * Flips the row first, then reports to the presenter according to the new state: checked means
     * added, unchecked means removed.
     */
    private void toggleInvitee(final ContactInfo<?> info) {
        toggleChecked(info);
        if (presenter != null) {
            boolean checked = info.isChecked();
            if (checked) {
                presenter.notifyInviteeAdded(info);
            } else {
                presenter.notifyInviteeRemoved(info);
            }
        }
    }

    private void toggleChecked(ContactInfo<?> child) {
        if (listAdapter != null && child != null) {
            boolean checked = child.isChecked();
            child.setChecked(!checked);
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only EntityVO invitees are compared, by the contact's id against the entry's itemId, so
     * local or Google invitees never pre-check server rows.
     */
    private void markPreselected(UserContact u, ContactInfo<?> contact) {
        if (invitees != null) {
            for (Object invitee : invitees) {
                if (invitee instanceof EntityVO && u.getId().equals(((EntityVO)invitee).getItemId())) {
                    contact.setChecked(true);
                }
            }
        }
    }

    @Override
    public void updateExistingList(boolean checked, ContactInfo<?> contact) {
        if (invitees != null) {
            if (!checked) {
                for (Object invitee : invitees) {
                    Object object = contact.getUserObject();
                    if ((invitee instanceof EntityVO) && (object instanceof UserObject)) {
                        String id = ((UserObject) object).getId();
                        String itemId = ((EntityVO) invitee).getItemId();
                        if (id.equals(itemId)) {
                            // found it and remove
                            invitees.remove(invitee);
                            // Leaving the loop right after removing also avoids the
                            // ConcurrentModificationException the for-each iterator would throw on
                            // its next step.
                            break;
                        }
                    } else if ((invitee instanceof LocalContact) && (object instanceof LocalContact)) {
                        String email1 = ((LocalContact) object).getEmail();
                        String email2 = ((LocalContact) invitee).getEmail();
                        if (email1.equals(email2)) {
                            // found it and remove
                            invitees.remove(invitee);
                            break;
                        }
                    } else if ((invitee instanceof GoogleContact) && (object instanceof GoogleContact)) {
                        String email1 = ((GoogleContact) object).getEmail();
                        String email2 = ((GoogleContact) invitee).getEmail();
                        if (email1.equals(email2)) {
                            // found it and remove
                            invitees.remove(invitee);
                            break;
                        }
                    }
                }
            } else {
                Object object = contact.getUserObject();
                if (object instanceof UserObject) {
                    EntityVO invitee = new EntityVO();
                    invitee.setObjectId(((UserObject)object).getObjectId());
                    invitee.setItemId(((UserObject)object).getId());
                    invitees.add(invitee);
                } else if (object instanceof LocalContact || object instanceof GoogleContact) {
                    invitees.add(object);
                }
            }
            //put new invites in the arguments 
            getArguments().remove("extra_invited_members");
            getArguments().putParcelable("extra_invited_members", Parcels.wrap(invitees));
        }
    }

    // Invite viewer interface
    public interface OnContactsListener {
        /**
         * The three navigation methods receive this fragment's arguments; showContactProfile gets
         * the "vo" bundle built in showContactProfile.
         */
        void navigateToTeams(Bundle parms);
        void navigateToMobile(Bundle parms);
        void navigateToBizView(Bundle parms);
        void showContactProfile(Bundle parms);
        /**
         * Called after rows are removed, with the same list passed to notifyItemsDeleted, which
         * may be null.
         */
        void onContactsDeleted(List<UserContact> contacts);
    }

    @Override
    public void onUserOrgUpdated(boolean orgMember, String orgName) {
        if (orgMember && Flaggr.getInstance().isEnabled(R.bool.enable_org)) {
            // add org view
            if (orgView == null && mInflater != null) {
                orgView = mInflater.inflate(R.layout.item_other_contact_list, null);
                if (headerLayout != null && orgView != null) {
                    orgView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            AndroidUtils.hideSoftKeyboard(ApplicationDelegate.getContext(), v);
                            if (contactsListener != null) {
                                contactsListener.navigateToBizView(getArguments());
                            } else {
                                navigateToBizView(getArguments());
                            }
                        }
                    });
                    headerLayout.addView(orgView, 0);
                }
            }
            if (orgView != null) {
                ImageView ivLogo = (ImageView)orgView.findViewById(R.id.iv_logo);
                ivLogo.setImageResource(R.drawable.contacts_cell_business);
                TextView tvTitle = (TextView)orgView.findViewById(R.id.tv_title);
                if (!TextUtils.isEmpty(orgName)) {
                    tvTitle.setText(orgName);
                } else {
                    tvTitle.setText(R.string.Business_Directory);
                }
            }
        } else {
            // remove org view
            if (headerLayout != null && orgView != null) {
                headerLayout.removeView(orgView);
            }
            orgView = null;
        }
    }
}
