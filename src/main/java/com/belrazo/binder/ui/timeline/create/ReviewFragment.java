/*
 * Shows the review step before a new binder or private chat is created: the invitees from the
 * arguments, an editable topic, a cover image, a category and an org-only switch.
 * ReviewPresenterImpl fetches similar binders and the default category and reports back through
 * the ReviewView callbacks. Edits arrive from the topic dialog, the cover chooser result and
 * category events. The changed-topic and changed-cover flags feed isPrivateChat. That check
 * decides how the cover is drawn and whether Create opens a private chat or starts MainActivity
 * with a create-binder intent. Turning on the org-only switch asks the presenter to look for
 * external members and flags those it reports, which the user may then delete.
 */
package com.belrazo.binder.ui.timeline.create;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.linearlistview.LinearListView;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.branding.widget.BrandingSwitch;
import com.belrazo.binder.ui.category.SelectCategoryFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.common.Scheme;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.GalleryUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.Invitee;
import com.belrazo.binder.ui.vo.UserCategoryVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.BinderCoverContainer;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReviewFragment extends MvpFragment<ReviewPresenter> implements View.OnClickListener, SimpleBarConfigurationFactory, ReviewView {
    private final static Logger log = LoggerFactory.getLogger(ReviewFragment.class);

    private TextView                mTvCategory;
    private LinearListView          mMembersListView;
    private MembersOfReviewAdapter  mMembersAdapter;
    /**
     * Set by setTopic once the edited text differs from the shown text and never cleared
     * afterwards; when true it rules out a private chat.
     */
    private boolean mIsTopicChanged;
    /**
     * Set by onActivityResult once a picked cover path differs from the current one and never
     * cleared; when true it rules out a private chat.
     */
    private boolean mIsCoverImgChanged;
    private boolean mIsCategoryChanged;
    private BinderCoverContainer    mLayoutCover;
    private View                    similarBindersContainer;
    /**
     * Null until the presenter delivers the default category or a category selection arrives
     * through setUserCategory.
     */
    private UserCategory            mCategory;
    private BrandingSwitch          mOrgOnlyCheck;
    private TextView tvTopic;
    private LinearListView mListView;
    private TextView tvMemberCount;
    /**
     * Local file path of the cover; when empty or null, initCover draws a cover from the invitees
     * instead of a thumbnail.
     */
    private String                  mCoverImgPath;
    /**
     * Taken from the "initial_topic" argument; when set it always rules out a private chat and is
     * the fallback topic on create.
     */
    private String                  mInitialTopic;
    /**
     * Invitees given to the member adapter and scanned directly by createButtonPressed,
     * checkIfOrgOnly and hasTeamInvitee.
     */
    private List<Invitee>           mInviteeList;
    /**
     * Invitees in request form: given to the presenter, forwarded with the create intents, and
     * trimmed when a flagged invitee is deleted.
     */
    private InviteesVO mInviteesVO;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restore the cover path when recreated (such as from screen rotate),
        // otherwise start with the branding default cover.
        if (savedInstanceState == null) {
            mCoverImgPath = Branding.getInstance().getDefaultBrandingCoverPath();
        } else {
            mCoverImgPath = savedInstanceState.getString("cover_image_path", null);
        }
        // Read before the view exists so onViewCreated and isPrivateChat can rely on it.
        mInitialTopic = getInitialTopic();

        // Requires arguments holding both "invitees" and "invitee_vo"; the invitees arrive as a
        // Parceler-wrapped list that is converted into Invitee items.
        @SuppressWarnings("all")
        final List<Object> args = (List<Object>)Parcels.unwrap(getArguments().getParcelable("invitees"));
        mInviteeList = Invitee.convert(args);
        mInviteesVO = getArguments().getParcelable("invitee_vo");
        // The presenter is built and given the VO here, before onViewCreated calls its
        // onViewCreate.
        mPresenter = new ReviewPresenterImpl();
        mPresenter.initialize(mInviteesVO);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save the member variables value
        outState.putString("cover_image_path", mCoverImgPath);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_review, container, false);

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLayoutCover = (BinderCoverContainer) view.findViewById(R.id.layout_cover);

        tvTopic = (TextView)view.findViewById(R.id.tv_topic);
        String strTopic = mInitialTopic;
        // default topic
        if (TextUtils.isEmpty(strTopic)) {
            strTopic = getDefaultTopic();
        }
        tvTopic.setText(strTopic);
        View rowTopic = view.findViewById(R.id.row_topic);
        rowTopic.setOnClickListener(this);
        View rowCoverImg = view.findViewById(R.id.row_cover_image);
        rowCoverImg.setOnClickListener(this);
        View rowCategory = view.findViewById(R.id.row_category);
        rowCategory.setOnClickListener(this);

        View rowOrgOnly = view.findViewById(R.id.row_org_only);
        String orgId = MyProfileInteractorImpl.getInstance().getOrgId();
        // The org-only row is shown only when the profile reports a non-empty org id.
        rowOrgOnly.setVisibility(TextUtils.isEmpty(orgId) ? View.GONE : View.VISIBLE);
        mOrgOnlyCheck = (BrandingSwitch) view.findViewById(R.id.switch_org_only);
        mOrgOnlyCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkIfOrgOnly();
            }
        });

        mTvCategory = (TextView)view.findViewById(R.id.tv_category);
        tvMemberCount = (TextView)view.findViewById(R.id.tv_member_count);
        mMembersListView = (LinearListView) view.findViewById(R.id.member_list);
        similarBindersContainer = view.findViewById(R.id.similar_binders_container);
        // Stays hidden until showSimilarBinders receives a non-empty list.
        similarBindersContainer.setVisibility(View.GONE);
        mListView = (LinearListView)view.findViewById(R.id.binder_list);

        // The adapter must exist before initCover, because isPrivateChat counts its items; without
        // it the count is 0 and the private-chat cover is never chosen.
        mMembersAdapter = new MembersOfReviewAdapter(getActivity(), mInviteeList);
        initCover();

        mMembersListView.setAdapter(mMembersAdapter);
        // Tapping a member only acts on invitees flagged by markRestrictedMembers;
        // deleteExternalInvitee ignores taps on the rest.
        mMembersListView.setOnItemClickListener(new LinearListView.OnItemClickListener() {
            @Override
            public void onItemClick(LinearListView parent, View view, int position, long id) {
                if (mMembersAdapter != null) {
                    Invitee invitee = mMembersAdapter.getItem(position);
                    deleteExternalInvitee(invitee);
                }
            }
        });

        int count = mMembersAdapter.getCount();
        tvMemberCount.setText(ApplicationDelegate.getQuantityString(R.plurals.members, count, count));
        // Called last because the presenter's callbacks write into the views bound above.
        mPresenter.onViewCreate(this);
    }

    @Override
    public void showSimilarBinders(List<UserBinder> userBinders) {
        // A null or empty result leaves the container hidden.
        if (userBinders != null && !userBinders.isEmpty()) {
            similarBindersContainer.setVisibility(View.VISIBLE);

            SimilarBindersAdapter adapter = new SimilarBindersAdapter(getActivity());
            adapter.addAll(userBinders);

            mListView.setAdapter(adapter);
        }
    }

    private void initCover(){
        // A cover path takes precedence over the generated cover. On first creation the path is
        // the branding default, so the generated cover appears only when that default is empty or
        // a restore saved no path.
        if(!TextUtils.isEmpty(mCoverImgPath)){
            Uri thumbUri = Uri.parse(Scheme.FILE.wrap(mCoverImgPath));
            mLayoutCover.showThumbnail(thumbUri);
        }else {
            boolean isPrivateChat = isPrivateChat();
            mLayoutCover.showCover(mInviteeList, isPrivateChat);
        }
    }
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // The left text button tears down the adaptive UI, the right one runs the create flow, and
        // the rows open their editors.
        if(id == R.id.btn_left_text){
            UIDevice.destroyAdaptiveUI(getActivity());
        } else if (id == R.id.btn_right_text) {
            createButtonPressed();
        } else if(id == R.id.row_topic){
            topicRowPressed(v);
        } else if(id == R.id.row_cover_image){
            coverImageRowPressed(v);
        } else if (id == R.id.row_category) {
            categoryRowPressed(v);
        }
    }

    private boolean isPrivateChat(){
        // Example: no initial topic, an adapter with 2 invitees (yourself and one other), and
        // topic and cover never changed gives true. A third invitee, an edited topic, a different
        // picked cover or any initial topic gives false.
        int members = 0;
        // Without an adapter the count stays 0, so the result is false.
        if(mMembersAdapter != null){
            members = mMembersAdapter.getCount();
        }

        if(!TextUtils.isEmpty(mInitialTopic)){
            return false;
        }else if(members == 2&&!mIsTopicChanged && !mIsCoverImgChanged){
            // specific two user, no custom topic and cover
            return true;
        }

        return false;
    }
    private void createButtonPressed() {
        // The shown topic may be the default, an edited one, or empty if the dialog was confirmed
        // with blank text.
        String topic = tvTopic.getText().toString();
        int membersCount = 0;
        if(mMembersAdapter != null){
            membersCount = mMembersAdapter.getCount();
        }
        // otherUser ends as the last non-team, non-self invitee holding a UserObject; it is used
        // only to gate the private-chat path.
        UserObject otherUser = null;
        if (mInviteeList != null) {
            for (Invitee invitee : mInviteeList) {
                if (invitee != null && !invitee.isTeam() && !invitee.isMyself()) {
                    Object obj = invitee.getObject();
                    if (obj instanceof UserObject) {
                        otherUser = (UserObject) obj;
                    }
                }
            }
        }
        log.debug("createButtonPressed(), count={}", membersCount);
        log.debug("createButtonPressed(), mIsTopicChanged={}", mIsTopicChanged);
        log.debug("createButtonPressed(), mIsCoverImgChanged={}", mIsCoverImgChanged);
        log.debug("createButtonPressed(), mIsCategoryChanged={}", mIsCategoryChanged);

        // Both conditions must hold: two members where the other is a team, or lacks a UserObject,
        // still fall through to binder creation.
        if (this.isPrivateChat() && otherUser != null) {
            // create a private chat with the single other user
            Navigator.navigateToNewPrivateChat(getActivity(), mInviteesVO);
        } else {
            // otherwise create a binder
            if(!mIsTopicChanged && membersCount>1 || TextUtils.isEmpty(topic)){
                // Reached when the topic was not edited and there are more than one member (&&
                // binds before ||), or when the topic is empty. Example: 3 members, no edit and
                // initial topic "Plan" gives "Plan"; an empty edited topic with no initial topic
                // gives the default topic.
                if(TextUtils.isEmpty(mInitialTopic)) {
                    topic = getDefaultTopic();
                }else {
                    topic = mInitialTopic;
                }
            }
            // Creation is handed to MainActivity through this action and the extras below;
            // CLEAR_TOP brings an existing instance forward and removes activities above it rather
            // than stacking a new one.
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.setAction("com.belrazo.action.CREATE_BINDER");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle args = new Bundle();
            args.putString("topic_for_create_binder", topic);
            args.putString("cover_path_create_binder", mCoverImgPath);
            // True only if the switch exists and is on; the external-member checks may already
            // have turned it off.
            args.putBoolean("org_member_only", mOrgOnlyCheck != null && mOrgOnlyCheck.isChecked());
            UserCategoryVO userCategoryVO = new UserCategoryVO();
            // mCategory may still be null here if categories have not loaded yet (or failed to);
            // the category's ids are then left empty.
            if (mCategory != null) {
                userCategoryVO.copyFrom(mCategory);
            }
            args.putParcelable("UserCategoryVO", Parcels.wrap(userCategoryVO));
            args.putParcelable("invitee_vo", mInviteesVO);
            intent.putExtras(args);
            super.startActivity(intent);
        }
    }

    private void categoryRowPressed(View v) {
        // The current category is passed along only when known; a choice comes back as an
        // ACTION_CATEGORY_SELECTED bus event, which the presenter forwards to setUserCategory.
        SelectCategoryFragment fragment = new SelectCategoryFragment();
        Bundle args = new Bundle();
        if (mCategory != null) {
            UserCategoryVO userCategoryVO = new UserCategoryVO();
            userCategoryVO.copyFrom(mCategory);
            args.putParcelable("UserCategoryVO", Parcels.wrap(userCategoryVO));
        }
        UIDevice.pushFragment(getActivity(), fragment, args, true, "select_category_fragment");
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        // The same bar configuration is returned whether or not this is the root view.
        SimpleBarConfiguration config = new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Review);
                actionBarView.showDefaultBackButton(R.string.Back);
                actionBarView.showRightButtonAsBold(R.string.Create);
            }
        };
        return config;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // 103 is the request code given to the cover chooser in coverImageRowPressed; the
            // other two codes are handled the same way.
            if (requestCode == 101
                    || requestCode == 102
                    || requestCode == 103) {
                UIDevice.popFragment(getActivity());
                // data is dereferenced without a check, so an OK result must carry an intent.
                Uri imageUri = data.getData();
                log.debug("onActivityResult(), path = " + imageUri);

                if (imageUri != null) {
                    String imagePath = null;
                    String scheme = imageUri.getScheme();
                    if (scheme != null) {
                        if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                            imagePath = GalleryUtil.getFilePathFromContent(ApplicationDelegate.getContext(), imageUri);
                        } else {
                            imagePath = imageUri.getPath();
                        }
                    } else {
                        imagePath = imageUri.getPath();
                    }
                    // Picking the path already set leaves the flag as it was, so a first pick of
                    // that path leaves the private-chat check unaffected.
                    mIsCoverImgChanged = mIsCoverImgChanged || !TextUtils.equals(mCoverImgPath, imagePath);
                    mCoverImgPath = imagePath;

                    // The thumbnail is redrawn only for a non-empty resolved path.
                    if (!TextUtils.isEmpty(mCoverImgPath)) {
                        Uri thumbUri = Uri.parse(Scheme.FILE.wrap(mCoverImgPath));
                        mLayoutCover.showThumbnail(thumbUri);
                    }
                }
            }
        }
    }

    /**
     * Called from the topic dialog. The changed flag is set once the text differs from the one
     * shown, and stays set, so confirming a custom topic unedited keeps it. The cover is redrawn
     * because the private-chat state may have flipped.
     */
    private void setTopic(String topic){
        if(tvTopic != null){
            CharSequence oldTopic = tvTopic.getText();
            mIsTopicChanged = mIsTopicChanged || !TextUtils.equals(oldTopic, topic);
            tvTopic.setText(topic);
        }
        initCover();
    }
    private void topicRowPressed(View v){
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Any dialog still registered under the tag is removed in the same transaction, so only
        // one editor exists at a time.
        Fragment prev = fm.findFragmentByTag("topic_editor");
        if (prev != null) {
            ft.remove(prev);
        }
        // Putting the transaction on the back stack lets Back dismiss the dialog and reverse the
        // removal.
        ft.addToBackStack(null);

        // Create and show the dialog.
        TopicEditorFragment newFragment = new TopicEditorFragment();
        // The target lets the dialog's Done button call setTopic on this fragment.
        newFragment.setTargetFragment(this, 0);
        Bundle args = new Bundle();
        CharSequence oldTopic = tvTopic.getText();
        // The dialog starts with whatever is shown, including a default topic.
        args.putString("topic", oldTopic.toString());
        newFragment.setArguments(args);
        newFragment.show(ft, "topic_editor");
    }

    /**
     * Dialog that edits the topic. It is a public static nested class so the fragment framework
     * can recreate it with its no-argument constructor. Done passes the text, even if empty, to
     * the target ReviewFragment's setTopic, and both buttons hide the soft keyboard.
     */
    public static class TopicEditorFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.Edit);

            // Get the layout inflater
            LayoutInflater inflater = getActivity().getLayoutInflater();

            // Inflate and set the layout for the dialog
            // Pass null as the parent view because its going in the dialog layout
            final View dialogView = inflater.inflate(R.layout.dialog_with_edit, null);
            final EditText editView = (EditText) dialogView.findViewById(R.id.editText);
            Bundle extras = TopicEditorFragment.super.getArguments();
            // Falls back to an empty string when the key is missing; selecting all lets typing
            // replace the whole topic.
            String topic = extras.getString("topic","");
            editView.setText(topic);
            editView.selectAll();
            builder.setView(dialogView);
            // Add action buttons
            builder.setPositiveButton(R.string.Done, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // The cast relies on the target set in topicRowPressed; a null target skips
                    // the update.
                    ReviewFragment targetFragment = (ReviewFragment) getTargetFragment();
                    if (targetFragment != null) {
                        targetFragment.setTopic(editView.getText().toString());
                    }
                    UIDevice.hideSoftKeyboard(getActivity(), editView);
                }
            });
            builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    UIDevice.hideSoftKeyboard(getActivity(),editView);
                }
            });

            return builder.create();
        }
    }

    private void coverImageRowPressed(View v){
        // Displays the select cover activity
        Fragment fragment = Fragment.instantiate(getActivity(),ChooseCoverFragment.class.getName(), null);
        fragment.setTargetFragment(this, 103);
        UIDevice.pushFragment(getActivity(), fragment, null, false);
    }

    private String getDefaultTopic()
    {
        // Requires mInviteeList to be non-null. Two or more invitees build the topic from the
        // list; one or none uses a generated topic.
        boolean multiple = (mInviteeList.size()>1)?true:false;
        if (multiple) {
            return BinderUtil.getDefaultTopic(mInviteeList);
        }

        return BinderUtil.generateDefaultTopic();
    }

    private String getInitialTopic()
    {
        // Returns null when there are no arguments or no "initial_topic" key.
        if(super.getArguments() != null)
        {
            return super.getArguments().getString("initial_topic", null);
        }

        return null;
    }

    @Override
    public void openBinder(UserBinder binder) {
        Navigator.navigateToBinder(getActivity(), binder);
    }

    @Override
    public void setUserCategory(UserCategory category) {
        // Called for the default category on load and for bus selections; the latest call wins and
        // is what createButtonPressed sends.
        mCategory = category;
        mTvCategory.setText(BinderUtil.getCategoryDisplayTitle(mCategory));
    }

    @Override
    public void onRestrictRequestSuccess(boolean isInSameOrg, InviteesVO inviteesVO) {
        // Example: when every invitee is in your org and none is a team, it returns with nothing
        // changed and the switch stays on. Being in the same org with a team invitee, or having
        // any external member, flags members from the reply, shows the alert and turns the switch
        // off.
        if (isInSameOrg) {
            if (!hasTeamInvitee()) {
                // If all members belong to my org, we don't need to prompt user if toggle org-only button
                return;
            }
        }

        markRestrictedMembers(inviteesVO);
        showExternalMembersAlert();

        if (mOrgOnlyCheck != null) {
            mOrgOnlyCheck.setChecked(false);
        }
    }

    private void checkIfOrgOnly() {
        // Team invitees only set a flag. Each other non-self UserObject adds its email, or its
        // user id when the email is empty. The lists only choose the branch below; the presenter
        // sends its own VO.
        boolean hasTeamMember = false;
        List<String> emails = new ArrayList<>();
        List<String> userIds = new ArrayList<>();
        if (mInviteeList != null) {
            for (Invitee invitee : mInviteeList) {
                if (invitee != null) {
                    if (invitee.isTeam()) {
                        hasTeamMember = true;
                        continue;
                    }

                    if (!invitee.isMyself()) {
                        Object obj = invitee.getObject();
                        if (obj instanceof UserObject) {
                            UserObject user = (UserObject) obj;
                            if (TextUtils.isEmpty(user.getEmail())) {
                                if (!TextUtils.isEmpty(user.getUserId())) {
                                    userIds.add(user.getUserId());
                                }
                                continue;
                            }
                            emails.add(user.getEmail());
                        }
                    }
                }
            }
        }

        // With no individual addresses, a team invitee is treated as external here: the alert
        // shows and the switch goes off without a server check. With no invitees at all, nothing
        // happens.
        if (emails.size() <= 0 && userIds.size() <= 0) {
            if (hasTeamMember) {
                markRestrictedMembers(null);
                showExternalMembersAlert();
                if (mOrgOnlyCheck != null) {
                    mOrgOnlyCheck.setChecked(false);
                }
            }
        } else if (mOrgOnlyCheck != null && mOrgOnlyCheck.isChecked() && mPresenter != null) {
            // The server check runs only while the switch reads as checked, so turning it off
            // sends nothing.
            mPresenter.checkIfExistExternalMember();
        }
    }

    private boolean hasTeamInvitee() {
        // Returns true if any invitee is a team.
        boolean hasMyself = false;
        boolean hasTeamMember = false;
        if (mInviteeList != null) {
            for (Invitee invitee : mInviteeList) {
                if (invitee != null) {
                    if (invitee.isTeam()) {
                        hasTeamMember = true;
                        continue;
                    }

                    hasMyself = invitee.isMyself();
                }
            }
        }

        return hasTeamMember;
    }

    private void showExternalMembersAlert() {
        // A plain alert whose only button, OK, just dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.oops_external_members_in_the_invitee_list);
        builder.setPositiveButton(R.string.OK, null);
        builder.show();
    }

    private void markRestrictedMembers(final InviteesVO restrictedMembers) {
        if (mMembersAdapter != null) {
            // With a reply, each non-self invitee is flagged if its email is in the reply's
            // emails, or, when it has no email, if its user id is in the reply's user ids.
            // Yourself is always cleared, and an invitee with neither keeps its previous flag.
            if (restrictedMembers != null) {
                List<String> emails = restrictedMembers.getEmails();
                List<String> userIds = restrictedMembers.getUserIds();
                int count = mMembersAdapter.getCount();
                for (int i = 0; i < count; ++i) {
                    Invitee invitee = mMembersAdapter.getItem(i);
                    if (invitee != null) {
                        if (invitee.isMyself()) {
                            invitee.setErrorIndication(false);
                            continue;
                        }

                        String email = invitee.getEmail();
                        String userId = invitee.getUserId();
                        if (!TextUtils.isEmpty(email)) {
                            invitee.setErrorIndication(emails != null && emails.contains(email));
                        } else if (!TextUtils.isEmpty(userId)) {
                            invitee.setErrorIndication(userIds != null && userIds.contains(userId));
                        }
                    }
                }
            } else {
                // With null, only team invitees are cleared; others keep their flags.
                int count = mMembersAdapter.getCount();
                for (int i = 0; i < count; ++i) {
                    Invitee invitee = mMembersAdapter.getItem(i);
                    if (invitee != null && invitee.isTeam()) {
                        invitee.setErrorIndication(false);
                    }
                }
            }

            // Redraws the rows so flag changes become visible.
            mMembersAdapter.notifyDataSetChanged();
        }
    }

    private void deleteExternalInvitee(final Invitee invitee) {
        // Only flagged invitees can be deleted; taps on other invitees do nothing.
        if (invitee != null && invitee.hasErrorIndication()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.Confirm);
            builder.setMessage(R.string.do_you_want_to_delete_this_invitee);
            builder.setPositiveButton(R.string.Delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Removes the invitee's email and user id from the lists the VO returns, then
                    // removes the invitee from the adapter; List.remove drops one matching entry
                    // and does nothing when none matches.
                    if (mInviteesVO != null) {
                        List<String> invitees = mInviteesVO.getEmails();
                        if (invitees != null) {
                            invitees.remove(invitee.getEmail());
                        }

                        invitees = mInviteesVO.getUserIds();
                        if (invitees != null) {
                            invitees.remove(invitee.getUserId());
                        }
                    }

                    if (mMembersAdapter != null) {
                        mMembersAdapter.remove(invitee);
                    }
                }
            });
            builder.setNegativeButton(R.string.Cancel, null);
            builder.show();
        }
    }
}
