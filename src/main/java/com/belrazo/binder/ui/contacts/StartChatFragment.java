/*
 * Asks the user whether to start a private chat with one person and opens that chat on
 * confirmation. The person comes from an EntityVO unwrapped from the "vo" argument, which supplies
 * the ids for a local UserObject used in the action bar title and is passed to
 * StartChatPresenterImpl on creation. The presenter gets this fragment as its view in
 * onViewCreated, and initViews and startConversation are the view callbacks that fill the avatar
 * and prompt and open the new chat.
 */
package com.belrazo.binder.ui.contacts;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import org.parceler.Parcels;

public class StartChatFragment extends MvpFragment<StartChatPresenter> implements View.OnClickListener,
        SimpleBarConfigurationFactory, StartChatView {

    public static final String TAG = "start_chat_fragment";
    private MXAvatarImageView avatarView;
    private TextView infoView;
    /**
     * Built from the argument's object and item ids only to title the action bar; stays null when
     * no "vo" argument was given.
     */
    private UserObject userObject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments or a "vo" entry, vo stays null and is still handed to the presenter.
        EntityVO vo = null;
        if (getArguments() != null) {
            vo = Parcels.unwrap(getArguments().getParcelable("vo"));
        }

        if (vo != null) {
            userObject = new UserObject(vo.getObjectId(), vo.getItemId());
        }

        // The presenter exists before the view does; onViewCreated attaches the view later.
        mPresenter = new StartChatPresenterImpl();
        mPresenter.initialize(vo);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_start_chat, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        avatarView = (MXAvatarImageView) view.findViewById(R.id.user_avatar);
        infoView = (TextView) view.findViewById(R.id.info_tv);
        view.findViewById(R.id.start_chat_btn).setOnClickListener(this);

        // The views are looked up before this call, because the presenter receives this fragment
        // as its view here.
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean rootView) {
        // The title is set only when the person is known; the right button reads Cancel and the
        // left is the default Back button.
        return new SimpleBarConfiguration() {

            @Override
            public void configure(ActionBarView actionbar) {
                if (userObject != null) {
                    actionbar.setTitle(UserNameUtil.getDisplayName(userObject));
                }

                actionbar.showRightButtonAsNormal(R.string.Cancel);
                actionbar.showDefaultBackButton(R.string.Back);
            }

        };
    }

    @Override
    public void startConversation(InviteesVO vo, UserObject me) {
        // Only the invitees are used; the me argument is ignored here.
        Navigator.navigateToNewPrivateChat(getActivity(), vo);
    }

    @Override
    public void initViews(UserObject user) {
        // With no user, the avatar is cleared and the prompt text is left as it was.
        if (user == null) {
            avatarView.setAvatarPicture2x(null, null);
        } else {
            // The 4x picture is used, and when it is empty the avatar falls back to initials
            // alone.
            String picture2x = user.getPicture4x();
            if (TextUtils.isEmpty(picture2x)) {
                avatarView.setAvatarPicture2x(null, UserNameUtil.getInitials(user));
            } else {
                avatarView.setAvatarPicture2x(picture2x, UserNameUtil.getInitials(user));
            }

            String name = UserNameUtil.getDisplayName(user);
            infoView.setText(getString(R.string.do_you_want_to_start_chatting_with_x_now, name));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // start_chat_btn asks the presenter to start the chat, btn_right_text closes the adaptive
        // UI, and btn_left_text pops this fragment.
        if (id == R.id.start_chat_btn) {
            if (mPresenter != null) {
                mPresenter.startChat();
            }
        } else if (id == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        } else if (id == R.id.btn_left_text) {
            UIDevice.popFragment(getActivity());
        }
    }
}
