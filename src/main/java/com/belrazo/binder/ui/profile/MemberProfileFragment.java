/*
 * Shows a member's profile on an expandable list screen: avatar, name, status, email, phone,
 * presence and contact-type icon from the root layout, plus a list of binders shared with the
 * member. For other users it also adds a separate header view with message and voice call buttons.
 * It is the passive side of a presenter. onCreate builds MemberProfilePresenterImpl from the "vo"
 * argument, and onViewCreated binds the views and hands this fragment to the presenter, which then
 * calls showMemberProfile, initListView, the email lookup callbacks and showSharedBinders.
 * Message, voice call and remove actions go through the presenter and come back as
 * startConversation, startMeet or onRemoveSuccess. Phone taps are handled here with a CALL_PHONE
 * runtime permission check and a confirm dialog. onDestroyView detaches the fragment from the
 * presenter and onDestroy releases it, so calls into the presenter are null-checked.
 */
package com.belrazo.binder.ui.profile;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.util.List;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Fragment to display the profile of a member.
 *
 */
public abstract class MemberProfileFragment extends MXListFragment implements View.OnClickListener,
        SimpleBarConfigurationFactory, MemberProfileView {
    public final static String TAG = "member_profile_fragment";
    private static final Logger logger = LoggerFactory.getLogger(MemberProfileFragment.class);

    /**
     * Bound in onViewCreated. The setters below skip any that are null, so they do nothing before
     * binding.
     */
    private MXAvatarImageView avatarView;
    private TextView nameView;
    private TextView emailView;
    private TextView statusView;
    private TextView phoneView;
    /**
     * Bound only in initHeaderButtons, which runs only for other users' profiles. On one's own
     * profile these stay null and setVoiceCallVisible does nothing.
     */
    private Button messageButton;
    private Button voiceCallButton;
    private ImageView contactTypeIcon;

    /**
     * Built in onCreate with the subclass's remove-from-contacts choice. It receives the shared
     * binders, and the scroll listener in initListView toggles its scrolling flag.
     */
    protected SharedBinderListAdapter mSharedListAdapter;

    /**
     * Inflated in onCreateView without a parent and added as a list header only by
     * initHeaderButtons.
     */
    private View headerView;

    /**
     * Created in onCreate and set to null in onDestroy.
     */
    protected MemberProfilePresenter mPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EntityVO entityVO = null;
        // The member to show arrives as a Parcels-wrapped EntityVO under the "vo" key.
        if (super.getArguments() != null) {
            entityVO = (EntityVO) Parcels.unwrap(super.getArguments().getParcelable("vo"));
        }

        mPresenter = new MemberProfilePresenterImpl();
        mPresenter.initialize(entityVO);

        // This virtual call runs during onCreate, so an override must give its answer before the
        // subclass's own onCreate body runs.
        mSharedListAdapter = new SharedBinderListAdapter(isRemoveFromContactsVisible());
    }

    /**
     * By default the remove-from-contacts option is hidden. ContactProfileFragment turns it on.
     */
    protected boolean isRemoveFromContactsVisible() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root so it can later be passed to addHeaderView on its own.
        headerView = inflater.inflate(R.layout.member_profile_header, null);
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_member_profile, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        avatarView = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
        nameView = (TextView) view.findViewById(R.id.tv_name);
        statusView = (TextView) view.findViewById(R.id.tv_status);
        emailView = (TextView) view.findViewById(R.id.tv_email);
        // Enable email address hyperlinks in the view.
        final Intent emailIntent = new Intent(Intent.ACTION_VIEW);
        // A sample mailto intent checks whether any installed app can open email links. Only then
        // is the email text autolinked and made clickable.
        emailIntent.setData(Uri.parse("mailto:xxxxxxxxxx@xxxxxxx.xxx"));
        if (UIDevice.isIntentAvailable(getActivity(), emailIntent)) {
            emailView.setLinksClickable(true);
            emailView.setAutoLinkMask(Linkify.EMAIL_ADDRESSES);
            emailView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            emailView.setLinksClickable(false);
        }

        contactTypeIcon = (ImageView) view.findViewById(R.id.iv_indicator);
        phoneView = (TextView) view.findViewById(R.id.tv_phone);
        // Taps on the phone row reach callPhone through onClick.
        phoneView.setOnClickListener(this);
        // The presenter gets the view only after every field above is bound. It then pushes the
        // profile right away and starts the asynchronous lookups.
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Detaching first means presenter callbacks that arrive later find no view and are
        // dropped.
        if (mPresenter != null) {
            mPresenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Releases the interactor. After this the presenter's interactor-using methods would
        // throw, which is why the reference is dropped.
        if (mPresenter != null) {
            mPresenter.cleanup();
            mPresenter = null;
        }
        super.onDestroy();
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        // The same bar is used whether or not this is the root view: a Profile title, a default
        // back button and no right button.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Profile);

                actionbar.showDefaultBackButton(R.string.Back);

                actionbar.hideRightButton();
            }
        };
    }

    @Override
    public void onClick(View v) {
        // The three bar button ids all close the screen. Message and voice call go to the
        // presenter, and the phone row starts the call flow.
        final int id = v.getId();
        if (R.id.btn_left_image == id) {
            onClose();
        } else if (R.id.btn_right_text == id) {
            onClose();
        } else if (R.id.btn_left_text == id) {
            onClose();
        } else if (R.id.btn_message == id) {
            if (mPresenter != null) {
                mPresenter.startChat();
            }
        } else if (R.id.btn_voice_call == id) {
            if (mPresenter != null) {
                mPresenter.startMeet();
            }
        } else if (R.id.tv_phone == id) {
            callPhone();
        }

    }

    @Override
    public void showMemberProfile(@NonNull UserObject subject) {
        showAvatar(subject);
        setName(UserNameUtil.getDisplayName(subject));

        // Builds the status line. An unverified email gives the Not_Verified string in
        // parentheses. A verified type-3 member gets "(division/department)" when both are set,
        // just the one that is set when only one is (e.g. division "Sales" with no department
        // gives "(Sales)"), or the Business label when neither is. Any other verified member gets
        // an empty status, which setStatus hides.
        StringBuffer sb = new StringBuffer();
        // add pending prefix
        if (!subject.isEmailVerified()) {
            sb.append(String.format("(%s)", ApplicationDelegate.getString(R.string.Not_Verified)));
        } else {
            if (subject.getType() == 3) {
                if (!TextUtils.isEmpty(subject.getDivision())
                        && !TextUtils.isEmpty(subject.getDepartment())) {
                    sb.append(String.format("(%s/%s)", subject.getDivision(),
                            subject.getDepartment()));
                } else if (TextUtils.isEmpty(subject.getDivision())
                        && TextUtils.isEmpty(subject.getDepartment())) {
                    sb.append(String.format("(%s)", ApplicationDelegate
                            .getString(R.string.Business)));
                } else {
                    sb.append(String.format("(%s)",
                            TextUtils.isEmpty(subject.getDivision()) ? subject.getDepartment()
                                    : subject.getDivision()));
                }
            }
        }

        setStatus(sb.toString());
        showEmail(subject.getEmail());
        setPhone(subject.getPhoneNum());
        setPresence(subject.isUserOnline());
        setContactTypeIcon(subject.getType());
    }

    @Override
    public void initListView(@NonNull UserObject subject) {
        //not myself
        if (!subject.isMyself()) {
            initHeaderButtons();
        }

        ((ExpandableListView) super.getListView()).setAdapter(mSharedListAdapter);
        if (getListView() instanceof ExpandableListView) {
            ((ExpandableListView)getListView()).setChildDivider(getResources().getDrawable(android.R.drawable.divider_horizontal_bright));
        }
        ((ExpandableListView) super.getListView()).setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                    int childPosition, long id) {

                // The adaptive UI is torn down on every child click, before the item is examined.
                // Only a UserBinder child with a registered open-chat listener then opens that
                // binder. It passes the value 1 under the target-view key and a parceled
                // UserBinderVO copy of the binder.
                UIDevice.destroyAdaptiveUI(getActivity(), MemberProfileFragment.this);

                if (mSharedListAdapter != null) {
                    Object object = mSharedListAdapter.getChild(groupPosition,childPosition);
                    if (object instanceof UserBinder && MXUICustomizer.getOpenChatEventListener() != null) {
                        Bundle extras = new Bundle();
                        extras.putInt("@BELRAZO_BINDER_TARGET_VIEW@", 1);

                        UserBinderVO userBinderVO = new UserBinderVO();
                        userBinderVO.copyFrom((UserBinder)object);
                        extras.putParcelable("UserBinderVO", Parcels.wrap(userBinderVO));
                        MXUICustomizer.getOpenChatEventListener().intentToOpenBinder(((UserBinder)object).getBinderId(), extras);
                        UIDevice.destroyAdaptiveUI(getActivity());
                    }
                }

                // Returning true marks every child click as handled, including clicks on
                // non-binder children.
                return true;
            }
        });
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

            private int lastScrollState;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Going idle clears the adapter's scrolling flag and refreshes it, so rows drawn
                // during the scroll are redrawn. Any other state only sets the flag.
                lastScrollState = scrollState;
                if (lastScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    mSharedListAdapter.setScrolling(false);
                    mSharedListAdapter.notifyDataSetChanged();
                } else {
                    mSharedListAdapter.setScrolling(true);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public void onLookupEmailSuccess(boolean verified) {
        // The voice call button shows only when the presenter reports the email as verified.
        setVoiceCallVisible(verified);
    }

    @Override
    public void onLookupEmailFailed(int errorCode) {
        // If the lookup fails, the voice call button is shown anyway.
        setVoiceCallVisible(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        // 114 is the request code that callPhone uses. On a grant, callPhone runs again and, with
        // the permission now held, shows the call dialog. Any other result does nothing.
        switch (requestCode) {
            case 114: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone();
                }
                break;
            }
        }
    }

    private void initHeaderButtons() {
        // These buttons live in headerView, not the fragment root, and both send their clicks to
        // this fragment's onClick.
        messageButton = (Button) headerView.findViewById(R.id.btn_message);
        messageButton.setOnClickListener(this);
        voiceCallButton = (Button) headerView.findViewById(R.id.btn_voice_call);
        voiceCallButton.setOnClickListener(this);
        getListView().addHeaderView(headerView);
    }

    // check if the phone call permission has been granted
    private void callPhone() {
        // In the rationale branch a log entry is
        // written and the permission is requested again.
        boolean shouldRequest = AndroidUtils
                .isPermissionMissing(getContext(), Manifest.permission.CALL_PHONE);
        // Both branches make the same request with code 114 and then return, so no call is placed
        // on this pass. The answer comes back in onRequestPermissionsResult.
        if (shouldRequest) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.CALL_PHONE)) {
                // Provide an additional rationale to the user. This would happen if the user denied the
                // request previously, but didn't check the "Don't ask again" checkbox.
                logger.info("Request <CALL_PHONE> permission");
                super.requestPermissions(
                        new String[] {
                                Manifest.permission.CALL_PHONE
                        },
                        114);
            } else {
                // Request permission. It's possible this can be auto answered if device policy
                // sets the permission in a given state or the user denied the request
                // previously and checked "Never ask again".

                super.requestPermissions(
                        new String[] {
                                Manifest.permission.CALL_PHONE
                        },
                        114);
            }
        } else {
            // With the permission held, an empty phone field stops here. A device without
            // telephony gets no dialog either.
            if (TextUtils.isEmpty(phoneView.getText())) {
                return;
            }
            if (AndroidUtils.hasTelephony(getActivity())) {
                // The number is shown as a centred custom title. The positive button dials it with
                // ACTION_CALL, which needs the CALL_PHONE permission checked above.
                TextView tvPhoneNumber = new TextView(getActivity());
                tvPhoneNumber.setText(phoneView.getText());
                tvPhoneNumber.setGravity(Gravity.CENTER);
                tvPhoneNumber.setHeight(100);

                new AlertDialog.Builder(getActivity(),
                        AlertDialog.THEME_HOLO_LIGHT)
                        .setCustomTitle(tvPhoneNumber)
                        .setNegativeButton(R.string.Cancel, null)
                        .setPositiveButton(R.string.Call, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // phoneView is read when the button is clicked, so the number
                                // dialled is whatever the field holds at that moment.
                                Intent intent = new Intent(
                                        Intent.ACTION_CALL,
                                        Uri.parse("tel:" + phoneView.getText()));
                                startActivity(intent);
                            }

                        }).create().show();
            }
        }
    }

    /**
     * Used by the bar buttons and after a successful removal. It is protected so subclasses can
     * change how the screen closes.
     */
    protected void onClose() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    private void showAvatar(UserObject profile) {
        if (avatarView == null) {
            return;
        }
        // A null profile clears both the picture and the initials.
        if (profile == null) {
            avatarView.setAvatarPicture2x(null, null);
            return;
        }

        String picture4x = profile.getPicture4x();
        // Without a 4x picture only the initials are shown. When one exists, its URL goes to the
        // 2x setter together with the initials.
        if (TextUtils.isEmpty(picture4x)) {
            avatarView.setAvatarPicture2x(null, UserNameUtil.getInitials(profile));
        } else {
            // update default avatar with initials.
            avatarView.setAvatarPicture2x(picture4x, UserNameUtil.getInitials(profile));
        }
    }

    private void setName(String name) {
        if (nameView != null) {
            nameView.setText(name);
        }
    }

    private void setStatus(String status) {
        if (statusView != null) {
            statusView.setText(status);
            // An empty status, as for verified members who are not type 3, hides the row.
            if (TextUtils.isEmpty(status)) {
                statusView.setVisibility(View.GONE);
            } else {
                statusView.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void showEmail(String email) {
        if (emailView != null) {
            // An empty email only hides the row. The text is replaced only when a new email is
            // present.
            if (TextUtils.isEmpty(email)) {
                emailView.setVisibility(View.GONE);
            } else {
                emailView.setVisibility(View.VISIBLE);
                emailView.setText(email);
            }
        }
    }

    private void setPhone(String phone_num) {
        if (phoneView != null) {
            // callPhone reads this view's text, so the number set here is the one the dialog shows
            // and dials.
            if (TextUtils.isEmpty(phone_num)) {
                phoneView.setVisibility(View.GONE);
            } else {
                phoneView.setVisibility(View.VISIBLE);
                phoneView.setText(phone_num);
            }
        }
    }

    private void setPresence(boolean isOnline) {
        if (avatarView != null) {
            avatarView.showPresence(isOnline);
        }
    }

    /**
     * Types 1, 2 and 3 map to local, Google and Belrazo contact icons; any other value hides the
     * icon. The icon is never made visible again here.
     */
    private void setContactTypeIcon(int contactType) {
        if (contactTypeIcon != null) {
            switch (contactType) {
                case 1:
                    contactTypeIcon.setImageResource(R.drawable.section_local_contacts);
                    break;
                case 2:
                    contactTypeIcon.setImageResource(R.drawable.section_google_contacts);
                    break;
                case 3:
                    contactTypeIcon.setImageResource(R.drawable.section_belrazo_contacts);
                    break;
                default:
                    contactTypeIcon.setVisibility(View.GONE);
                    break;
            }
        }
    }

    private void setVoiceCallVisible(boolean bShow) {
        if (voiceCallButton != null) {
            voiceCallButton.setVisibility(bShow ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showSharedBinders(List<UserBinder> binders) {
        // A null or empty list leaves the adapter as it was, so any earlier binders stay listed.
        if (binders != null && !binders.isEmpty()) {
            if (mSharedListAdapter != null) {
                mSharedListAdapter.setSharedBinders(binders);
                mSharedListAdapter.notifyDataSetChanged();
                if (getListView() == null) {
                    return;
                }

                final ListView listView = getListView();
                // The expansion is posted to run after the pending adapter change is applied, and
                // it opens group 0.
                getListView().post(new Runnable() {
                    @Override
                    public void run() {
                        if (listView == null) {
                            return;
                        }
                        ((ExpandableListView) listView).expandGroup(0);
                    }
                });
            }
        }
    }

    @Override
    public void startConversation(InviteesVO invite, UserObject user) {
        // The presenter's invitee list goes straight to the navigator. The user argument is not
        // used here.
        Navigator.navigateToNewPrivateChat(getActivity(), invite);
    }

    @Override
    public void startMeet(InviteesVO invite, UserObject user) {
        Navigator.navigateToNewVoiceCall(getActivity(), invite);
    }

    @Override
    public void onRemoveSuccess() {
        // After a successful removal the screen closes through the overridable onClose.
        onClose();
    }
}
