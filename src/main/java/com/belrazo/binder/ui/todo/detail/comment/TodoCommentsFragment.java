package com.belrazo.binder.ui.todo.detail.comment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.todo.detail.TodoDetailSubFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TodoCommentsFragment extends TodoDetailSubFragment<TodoCommentsPresenter> implements View.OnClickListener, SimpleBarConfigurationFactory, TodoCommentsView {

    private static Logger logger = LoggerFactory.getLogger(TodoCommentsFragment.class);
    private TodoActivitiesAdapter activitiesAdapter;
    private ListView listView;
    private EmojiconAutoMentionedTextView commentInput;
    private MentionedPeopleAdapter mentionedPeopleAdapter;
    private View sendCommentLayout;
    /**
     * Argument read by isOpenKeyboardRequested. When it is true, the comment input gets focus and
     * the soft keyboard is shown once the activity is created. A missing argument bundle counts as
     * false.
     */
    public static final String ARG_OPEN_KEYBOARD = "openKeyboard";


    @Override
    public void onCreate(Bundle saveInstance) {
        logger.debug("onCreate");
        super.onCreate(saveInstance);
        // Created empty here so commentInput can use it in onViewCreated; setMentionedMemberList
        // fills it later.
        mentionedPeopleAdapter = new MentionedPeopleAdapter(getActivity(), new ArrayList<>());
        mPresenter = new TodoCommentsPresenterImpl();
        // mBinderTodo must already be set, because the presenter keeps it and reads its binder id
        // in onViewCreate.
        mPresenter.initialize(mBinderTodo);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private boolean isOpenKeyboardRequested() {
        if (super.getArguments() != null) {
            return super.getArguments().getBoolean(ARG_OPEN_KEYBOARD, false);
        }
        return false;
    }

    @Override
    public void onDestroy() {
        logger.debug("onDestroy");
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_task_comments, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        logger.debug("onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(android.R.id.list);

        listView.setDivider(null);

        // The adapter starts empty; rows arrive when the presenter calls showActivities.
        List<BinderFeed> comments = new ArrayList<>();

        activitiesAdapter = new TodoActivitiesAdapter(comments, getActivity());
        listView.setAdapter(activitiesAdapter);

        final Button btnSend = (Button) view.findViewById(R.id.btn_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
        commentInput = (EmojiconAutoMentionedTextView) view.findViewById(R.id.edt_send_comment);
        commentInput.setAdapter(mentionedPeopleAdapter);
        // Each filtering pass from the input is forwarded to the mention adapter as its filter
        // string.
        commentInput.setOnAutoMentionedListener(new EmojiconAutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onPerformFiltering(CharSequence constraint) {
                if (mentionedPeopleAdapter != null) {
                    mentionedPeopleAdapter.setFilterString(constraint.toString());
                }
            }
        });
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Hides the send button whenever the input becomes empty and shows it as soon as
                // it holds text.
                if (btnSend != null) {
                    btnSend.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        sendCommentLayout = view.findViewById(R.id.layout_send_comment);
        // When mCanWrite is false, the whole composer is hidden.
        sendCommentLayout.setVisibility(mCanWrite ? View.VISIBLE : View.GONE);
        mPresenter.onViewCreate(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(isOpenKeyboardRequested()) {
            commentInput.requestFocus();
            AndroidUtils.showSoftKeyboard(getActivity());
        }
    }

    @Override
    public void onResume() {
        logger.debug("onResume");
        super.onResume();
        // Rotation is locked on resume and released in onPause, so it stays fixed only while this
        // fragment is in the foreground.
        AndroidUtils.lockScreenRotation(true, getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        AndroidUtils.lockScreenRotation(false, getActivity());
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        // The action bar shows no left button, a Close text button on the right and the Activities
        // title.
        return new SimpleBarConfiguration() {

            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.hideLeftButton();
                actionbar.showRightButtonAsNormal(R.string.Close);
                actionbar.setTitle(R.string.Activities);
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Only the btn_right_text id is handled, and it tears down the adaptive UI through
        // UIDevice; all other ids are ignored.
        int id = v.getId();
        if (id == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    private void sendComment() {
        if (commentInput != null) {
            String commentText = commentInput.getText().toString();
            if (!commentText.isEmpty()) {
                if (mBinderTodo != null) {
                    mPresenter.createComment(commentText);
                    commentInput.setText("");
                    UIDevice.hideSoftKeyboard(commentInput.getContext(), commentInput);
                }
            }
        }
    }

    @Override
    public void showActivities(List<BinderFeed> activities) {
        // The adapter copies and sorts the list, so the presenter's list keeps its own order.
        activitiesAdapter.resetWith(activities);
    }

    @Override
    public void setMentionedMemberList(List<BinderMember> userList) {
        // Edits the caller's list in place, dropping null entries and the current user, so the
        // current user is not among the suggestions. Change notification is off during clear and
        // addAll, and a single notifyDataSetChanged runs at the end. A null list leaves the
        // adapter empty.
        if (mentionedPeopleAdapter != null) {
            mentionedPeopleAdapter.setNotifyOnChange(false);
            mentionedPeopleAdapter.clear();
            if (userList != null) {
                Iterator<BinderMember> it = userList.iterator();
                while (it.hasNext()) {
                    BinderMember user = it.next();
                    if (user == null || user.isMyself()) {
                        it.remove();
                    }
                }

                if (!userList.isEmpty()) {
                    mentionedPeopleAdapter.addAll(userList);
                }
            }
            mentionedPeopleAdapter.notifyDataSetChanged();
        }
    }

}
