package com.alritro.nest.message.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alritro.meap.core.common.AsyncTask;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.device.DensityUtil;
import com.alritro.model.User;
import com.alritro.nest.AppManager;
import com.alritro.nest.BaseFragment;
import com.alritro.nest.NSIMService;
import com.alritro.nest.RmadApplication;
import com.alritro.nest.bind.net.SPBindTenant;
import com.alritro.nest.contacts.activity.SelectUserActivity;
import com.alritro.nest.message.activity.CreateChatActivity;
import com.alritro.nest.message.activity.MessageListActivity;
import com.alritro.nest.message.activity.adapter.MsgListAdapter;
import com.alritro.nest.message.external.OpenApiMessage;
import com.alritro.nest.message.im.ImUtils;
import com.alritro.nest.message.model.MessageItem;
import com.alritro.nest.message.model.dao.MessageContentDao;
import com.alritro.nest.message.model.dao.MessageItemDao;
import com.alritro.nest.search.activity.SearchActivity;
import com.alritro.nest.view.ConfirmDialog;
import com.alritro.nest.view.TitleView;
import com.alritro.nest.view.listview.PullToRefreshSwipeMenuListView;
import com.alritro.nest.view.listview.SwipeMenu;
import com.alritro.nest.view.listview.SwipeMenuCreator;
import com.alritro.nest.view.listview.SwipeMenuItem;
import com.alritro.park.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息
 */
public class MsgFragment extends BaseFragment {
    private TitleView mTitleView;
    private PullToRefreshSwipeMenuListView mListView;

    /**
     * This same instance is handed to MsgListAdapter. initMessage clears and refills it in place
     * and never reassigns the field, then notifies the adapter.
     */
    private List<MessageItem> mMessageItems = new ArrayList<>();
    private MsgListAdapter mAdapter;

    /**
     * Serves as the broadcast action RefreshReceiver listens for, so sending an intent with this
     * action reloads the list. It is also the key passed to setXListViewListener.
     */
    public static final String TAG = "com.alritro.nest.message.activity.fragment.MsgFragment";
    /**
     * Created once per fragment instance and reused across every onResume/onPause register and
     * unregister pair.
     */
    private RefreshReceiver receiver = new RefreshReceiver();
    private TextView mNoMessage;
    private ImLoginSuccessReceiver imLoginSuccessReceiver=new ImLoginSuccessReceiver();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mNoMessage is passed to MsgListAdapter in onActivityCreated together with the shared
        // list.
        View view = inflater.inflate(R.layout.fragment_message_msg_list, container, false);
        mTitleView = (TitleView) view.findViewById(R.id.title);
        mListView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.listview_message);
        mNoMessage = (TextView) view.findViewById(R.id.iv_no_notice);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mTitleView.setTitle(R.string.main_tab_message);
        mTitleView.setShowSearch(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a bound tenant id of exactly "000" diverts to showDialog. Any other value,
                // including null, opens SearchActivity.
                if ("000".equals(SPBindTenant.BindTenantSP.getInstance(context).getBindTenantId())) {
                    showDialog();
                } else {
                    Intent intent =
                            new Intent(context, SearchActivity.class);
                    // The "index" extra carries a string resource id, not a list position.
                    intent.putExtra("index", R.string.text_indicator_notice);
                    AppManager.getAppManager().startActivity(context, intent, "");
                }

            }
        });

        // The new-session button is configured only when the IM service is present. Its icon and
        // its enabled state both follow whether ImUtils holds a non-empty token. With no token it
        // shows new_session_enable and stays disabled until ImLoginSuccessReceiver switches it.
        if (NSIMService.getInstance(context).hasIm()) {
            if (!TextUtils.isEmpty(ImUtils.getInstance().getToken())) {
                mTitleView.setRightIcon(R.drawable.new_session);
            } else {
                mTitleView.setRightIcon(R.drawable.new_session_enable);
            }
            mTitleView.setRightEnable(!TextUtils.isEmpty(ImUtils.getInstance().getToken()));

            mTitleView.setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same tenant gate as the search button. Otherwise the plus popup opens
                    // anchored under the tapped view.
                    if ("000".equals(SPBindTenant.BindTenantSP.getInstance(context).getBindTenantId())) {
                        showDialog();
                    } else {
                        showPopupWindow(v);
                    }
                }
            });
        }


        //adapter
        mAdapter = new MsgListAdapter(context, mMessageItems, mNoMessage);
        mListView.setAdapter(mAdapter);


        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem item = new SwipeMenuItem(context);
                // Each swipeable row gets one red delete action, 90dp wide, converted to pixels
                // for the current screen density.
                item.setBackground(new ColorDrawable(Color.rgb(255, 83, 73)));
                item.setWidth(DensityUtil.dip2px(context, 90));
                item.setIcon(R.mipmap.icon_document_menu_delete);
                menu.addMenuItem(item);
            }
        };
        mListView.setMenuCreator(creator);
        mListView.setOnItemSwipe(new PullToRefreshSwipeMenuListView.OnItemSwipe() {
            @Override
            public boolean canSwipe(int position) {
                boolean b = false;
                // Position 0 is the list header, so the adapter index is position - 1: position 3
                // checks adapter item 2. The bound position <= getCount keeps that index in range.
                // Rows whose module is one of the four fixed summary modules refuse the swipe, so
                // summary rows cannot be deleted this way.
                if (position != 0 && position <= mAdapter.getCount()) {
                    MessageItem item = mAdapter.getItem(position - 1);
                    if (!"infoMsg".equals(item.getModule()) && !"noticeMsg".equals(item.getModule())
                            && !"todoMsg".equals(item.getModule()) && !"sysMsg".equals(item.getModule())) {
                        b = true;
                    }

                }
                return b;
            }
        });

        mListView.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Reads mMessageItems directly at the given position. An item with an id is first
                // removed through ImUtils.deleteLocalSession, and its DAO rows for topic and
                // module are deleted only when that call returns 50401. An item without an id is
                // deleted from both DAOs straight away. The list is reloaded in every case.
                MessageItem messageItem = mMessageItems.get(position);
                if (messageItem != null && !TextUtils.isEmpty(messageItem.getId())) {
                    int code = ImUtils.getInstance().deleteLocalSession(messageItem.getId());
                    if (50401 == code) {
                        MessageItemDao.getInstance(context).delete(messageItem);
                        MessageContentDao.getInstance(context).delete(messageItem.getTopic(), messageItem.getModule());
                    }
                } else {
                    MessageItemDao.getInstance(context).delete(messageItem);
                    MessageContentDao.getInstance(context).delete(messageItem.getTopic(), messageItem.getModule());
                }
                initData(context);
            }
        });

        mListView.setOnItemClickListener(this);
        mListView.setPullRefreshEnable(true);

        mListView.setXListViewListener(TAG, new PullToRefreshSwipeMenuListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Pull refresh asks OpenApiMessage for the latest messages. On success it reloads
                // from the local sources before stopping the indicator. On failure it only stops
                // the indicator, so the current list stays as it is.
                OpenApiMessage.getInstance().takeLastestMessage(context,
                        new OpenApiMessage.Callback() {
                            @Override
                            public void onSuccess(Object object) {
                                initData(context);
                                mListView.stopRefresh();
                            }

                            @Override
                            public void onFailure(Message message) {
                                mListView.stopRefresh();
                            }
                        });

            }

            @Override
            public void onLoadMore() {

            }
        });

        // Registers the IM session listener each time the activity is created, and every session
        // event triggers a full reload.
        setCallBack(context);
    }

    /**
     * Undoes exactly the two registrations made in onResume. Unregistering a receiver that is not
     * registered throws IllegalArgumentException, so both methods must stay in step.
     */
    @Override
    public void onPause() {
        super.onPause();
        // 注销广播
        context.unregisterReceiver(receiver);
        context.unregisterReceiver(imLoginSuccessReceiver);
    }

    /**
     * Registers the refresh receiver on the TAG action and the IM login receiver, then reloads.
     * This keeps the list current each time the fragment becomes visible, and broadcasts only
     * reach these receivers while the fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 刷新列表广播
        context.registerReceiver(receiver, new IntentFilter(TAG));
        // IM登录成功广播
        context.registerReceiver(imLoginSuccessReceiver, new IntentFilter("com.alritro.nest.login.activity.MainActivity.IM_LOGIN_SUCCESS"));
        initData(context);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header and is ignored; other positions map to adapter index position -
        // 1. Type 0 opens an IM chat by session id. Type 1 opens MessageListActivity for the
        // item's topic and module, which covers summary rows without an id because getMes forces
        // them to type 1. Other types do nothing.
        if (position != 0) {
            MessageItem messageItem = mAdapter.getItem(position - 1);
            NSMeapLogger.d("dddddddddddddddddddd:" + messageItem.getType());
            switch (messageItem.getType()) {
                case 0:
                    // IM消息进入聊天
                    ImUtils.getInstance().openChat(mMessageItems.get(position - 1).getId(), new ImUtils.OptionListener() {
                        @Override
                        public void onSuccess(String... msg) {
                            Log.e("~~open chat~", "success");
                        }

                        @Override
                        public void onFailure(String... msg) {


                            String msgInfo = "";
                            // The first failure argument chooses the text. "2" gives no_chat, "4"
                            // gives im_login_error, and anything else gives chat_create_faild. A
                            // single-button dialog then shows it and closes on confirm.
                            if (msg[0].equals("2")) {
                                msgInfo = getString(R.string.no_chat);
                            } else if (msg[0].equals("4")) {
                                msgInfo = getString(R.string.im_login_error);
                            } else {
                                msgInfo = getString(R.string.chat_create_faild);
                            }


                            final ConfirmDialog dialog = new ConfirmDialog(context, "", msgInfo);
                            dialog.setConfirmText(getString(R.string.confirm), new ConfirmDialog.ClickListenerInterface() {
                                @Override
                                public void doOperate() {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    });
                    break;
                case 1:
                    Intent intent = new Intent(context, MessageListActivity.class);
                    intent.putExtra("topic", messageItem.getTopic());
                    intent.putExtra("module", messageItem.getModule());
                    // The current title text is passed as the third argument of startActivity,
                    // while the other launches in this file pass an empty string.
                    AppManager.getAppManager().startActivity(context, intent, mTitleView.getTitle());
                    break;
            }
        }

    }

    /**
     * Reloads using the context given to the receiver. It fires for broadcasts whose action equals
     * TAG.
     */
    private class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            initData(context);
        }
    }

    /**
     * Handles the IM login success broadcast by switching the new-session button to the state
     * onActivityCreated gives it when a token already exists: active icon, enabled.
     */
    private class ImLoginSuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            mTitleView.setRightIcon(R.drawable.new_session);
            mTitleView.setRightEnable(true);
        }
    }

    /**
     * Single entry point for reloads. Each call starts a new background load, and each load clears
     * and refills the shared list when it finishes.
     */
    private void initData(final Context context) {
        //消息
        initMessage(context);
    }

    private void initMessage(final Context context) {
        new AsyncTask<Void, Void, List<MessageItem>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected List<MessageItem> doInBackground(Void... params) {
                // Runs off the UI thread. A null DAO result is treated as empty, so getMess can
                // still build its four summary rows. A null session list adds nothing. The result
                // holds the four summaries first, then the IM sessions.
                List<MessageItem> messageItemList = MessageItemDao.getInstance(context).getMessageItemList();
                List<MessageItem> messageItems = ImUtils.getInstance().getSessionList();
                List<MessageItem> allMessageItems = new ArrayList<>();
                if (messageItemList == null) {
                    messageItemList = new ArrayList<>();
                }
                allMessageItems.addAll(getMess(messageItemList));

                if (messageItems != null) {
                    allMessageItems.addAll(messageItems);
                }
                return allMessageItems;
            }

            @Override
            protected void onPostExecute(List<MessageItem> allMessageItems) {
                super.onPostExecute(allMessageItems);
                // 消息红点更新
                boolean b = false;
                // The dot flag becomes true at the first row, summary or session, with an unread
                // count above zero. It is broadcast on every reload, including false, which lets
                // the receiver clear the dot.
                for (MessageItem item : allMessageItems) {
                    if (item.getUnreadNum() > 0) {
                        b = true;
                        break;
                    }
                }

                Intent intent = new Intent("com.alritro.nest.login.activity.MainActivity.MSG_DOT_HANDLE");
                intent.putExtra("com.alritro.nest.login.activity.MainActivity.MSG_DOT_HANDLE", b);
                context.sendBroadcast(intent);

                // Replaces the list contents on the UI thread after the dot broadcast, then
                // refreshes the adapter.
                mMessageItems.clear();
                mMessageItems.addAll(allMessageItems);
                mAdapter.notifyDataSetChanged();

            }
        }.execute();
    }

    private List<MessageItem> getMess(List<MessageItem> messageItems) {
        List<MessageItem> messageItemList = new ArrayList<>();

        MessageItem info = getMes("infoMsg", messageItems);
        MessageItem notice = getMes("noticeMsg", messageItems);
        MessageItem todo = getMes("todoMsg", messageItems);
        MessageItem sys = getMes("sysMsg", messageItems);
        messageItemList.add(info);
        messageItemList.add(notice);
        messageItemList.add(todo);
        messageItemList.add(sys);

        return messageItemList;
    }

    /**
     * Builds a fresh item with the requested module and copies fields from the first DAO row with
     * the same module, ignoring later matches. If the result has no id, because nothing matched or
     * the match had an empty id, it becomes type 1 with topic "N/A". Example: with no sysMsg row,
     * the sys summary is type 1 with topic "N/A", so tapping it opens MessageListActivity for
     * module sysMsg.
     */
    private MessageItem getMes(String type, List<MessageItem> messageItems) {
        MessageItem messageItem = new MessageItem();
        messageItem.setModule(type);
        for (MessageItem source : messageItems) {
            if (type.equals(source.getModule())) {
                messageItem.setTopic(source.getTopic());
                messageItem.setAlert(source.isAlert());
                messageItem.setContent(source.getContent());
                messageItem.setHeadUrl(source.getHeadUrl());
                messageItem.setId(source.getId());
                messageItem.setTime(source.getTime());
                messageItem.setType(source.getType());
                messageItem.setUnreadNum(source.getUnreadNum());
                break;

            }
        }
        if (TextUtils.isEmpty(messageItem.getId())) {
            messageItem.setType(1);
            messageItem.setTopic("N/A");
        }


        return messageItem;
    }

    /**
     * Installs one listener through ImUtils.setOnSessionChangeListener. Each create, update or
     * delete callback logs the session id and rebuilds the whole list rather than patching a
     * single row.
     */
    private void setCallBack(final Context context) {
        // 设置会话监听
        ImUtils.getInstance().setOnSessionChangeListener
                (new ImUtils.SessionChangeListener() {
                    @Override
                    public void onCreate(MessageItem messageItem) {
                        Log.e("~~~~add session~~", messageItem.getId() + "");
                        initData(context);
                    }

                    @Override
                    public void onUpdate(MessageItem messageItem) {
                        Log.e("~~~~update session~~", messageItem.getId() + "");
                        initData(context);
                    }

                    @Override
                    public void onDelete(MessageItem messageItem) {
                        Log.e("~~~~delete session~~", messageItem.getId() + "");
                        initData(context);
                    }
                });
    }


    /**
     * 加号弹框
     */
    private void showPopupWindow(View v) {
        // Each of the three options dismisses the popup, assigns the static
        // RmadApplication.selectSuccess handler, then starts SelectUserActivity with select_im
        // set. Because the handler is assigned just before the picker starts, the handler in place
        // matches the option chosen. Each assignment replaces the previous one.
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_popup_create_chat, null);
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        TextView createGroup = (TextView) contentView.findViewById(R.id.popup_create_group);
        createGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                RmadApplication.selectSuccess = new RmadApplication.SelectSuccess() {
                    @Override
                    public void doNext(List<User> selectUserList) {
                        // A null or empty selection does nothing. Otherwise CreateChatActivity is
                        // opened, and the selection is not put into its intent.
                        if (selectUserList == null || selectUserList.isEmpty()) {
                            return;
                        }
                        Intent intent = new Intent(context, CreateChatActivity.class);
                        AppManager.getAppManager().startActivity(context, intent, "");
                    }
                };
                Intent intent = new Intent(context, SelectUserActivity.class);
                intent.putExtra("select_im", true);
                AppManager.getAppManager().startActivity(context, intent, "");
            }
        });


        TextView createmeeting = (TextView) contentView.findViewById(R.id.popup_create_meeting);
        createmeeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                RmadApplication.selectSuccess = new RmadApplication.SelectSuccess() {
                    @Override
                    public void doNext(List<User> selectUserList) {
                        // The selection goes to openMeeting as is, without the empty check the
                        // other two options make, and both results are ignored.
                        ImUtils.getInstance().openMeeting(selectUserList, new ImUtils.OptionListener() {
                            @Override
                            public void onSuccess(String... msg) {
                            }

                            @Override
                            public void onFailure(String... msg) {
                            }
                        });

                    }
                };
                Intent intent = new Intent(context, SelectUserActivity.class);
                intent.putExtra("select_im", true);
                AppManager.getAppManager().startActivity(context, intent, "");
            }
        });


        TextView createIndividual = (TextView) contentView.findViewById(R.id.popup_create_individual);
        createIndividual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                RmadApplication.selectSuccess = new RmadApplication.SelectSuccess() {
                    @Override
                    public void doNext(List<User> selectUserList) {
                        // A null or empty selection is ignored.
                        if (selectUserList == null || selectUserList.isEmpty()) {
                            return;
                        }
                        // The picker was started in single-select mode, so only the first user's
                        // NID is used. On success the picker activity is closed, and failures are
                        // ignored.
                        ImUtils.getInstance().createIndividualChat(selectUserList.get(0).getUserNID(), new ImUtils.OptionListener() {
                            @Override
                            public void onSuccess(String... msg) {
                                AppManager.getAppManager().finishActivity(SelectUserActivity.class);
                            }

                            @Override
                            public void onFailure(String... msg) {
                            }
                        });

                    }
                };
                Intent intent = new Intent(context, SelectUserActivity.class);
                intent.putExtra("select_im", true);
                intent.putExtra("isSingleSelectMode", true);
                AppManager.getAppManager().startActivity(context, intent, "");
            }
        });


        // Padding is in pixels: 20 on the left, top and right, none at the bottom. The popup was
        // built focusable through the fourth constructor argument. It gets its own background and
        // shows anchored below the tapped view.
        contentView.setPadding(20, 20, 20, 0);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_message_pop));
        popupWindow.showAsDropDown(v);
    }
}
