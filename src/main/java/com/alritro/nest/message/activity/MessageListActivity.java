/*
 * Lists the messages of one module page by page from the local message store, and keeps the list
 * in step with the server and with new-message broadcasts. Every reload goes through refreshData,
 * which reads page pageNum on a background thread and either replaces the list (page 1) or appends
 * to it; pull-refresh, load-more, deletion, the broadcast receiver and a successful server fetch
 * all set pageNum before calling it. takeMessage asks the server for the module's messages and
 * marks the module read. Tapping a row, or launching with a "message" extra, opens the detail
 * screen through MessageManager.
 */
package com.alritro.nest.message.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.message.activity.adapter.MessageListAdapter;
import com.alritro.nest.message.external.MessageManager;
import com.alritro.nest.message.external.OpenApiMessage;
import com.alritro.nest.message.model.MessageContentBean;
import com.alritro.nest.message.model.dao.MessageContentDao;
import com.alritro.nest.message.model.dao.MessageItemDao;
import com.alritro.nest.view.ConfirmDialog;
import com.alritro.nest.view.TitleView;
import com.alritro.nest.view.listview.PullToRefreshSwipeMenuListView;
import com.alritro.park.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表
 *
 */
public class MessageListActivity extends MessageBasicActivity {
    
    private NewNoticeReceiver newNoticeReceiver = new NewNoticeReceiver();
    /**
     * Both default to an empty string when the launching intent carries no such extra; module
     * selects the title, the stored messages and the server request.
     */
    private String topic = "";
    private String module = "";
    private MessageListAdapter adapter;
    private PullToRefreshSwipeMenuListView listview;
    /**
     * Backing list shared with the adapter; it is changed only on the UI thread in onPostExecute,
     * followed by notifyDataSetChanged.
     */
    private List<MessageContentBean> messageList = new ArrayList<MessageContentBean>();
    /**
     * One-based page index given to findAllMessageByModule; 1 means the list is rebuilt, and any
     * higher page is appended.
     */
    private int pageNum = 1;
    //每页加载的数目
    private final int nums = 10;
    //标识是否正在处理点击
    private boolean running;
    private TextView mNoMessage;
    private MessageContentDao mMessageDao;
    /**
     * Set only when the module is sysMsg.
     */
    private boolean needFeedBack = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        // getExtras() is read without a null check, so the activity must be started with an extras
        // bundle.
        if (getIntent().getExtras().getString("topic") != null) {
            topic = getIntent().getExtras().getString("topic");
        }
        if (getIntent().getExtras().getString("module") != null) {
            module = getIntent().getExtras().getString("module");
        }
        // Stays registered until onDestroy, and each matching broadcast reloads from page 1.
        registerReceiver(newNoticeReceiver, new IntentFilter("com_alritro_nest_message_MessageCommand_NEWS"));
        mMessageDao = MessageContentDao.getInstance(this);
        
        /** 初始化标题组合控件。 */
        TitleView mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
        if ("infoMsg".equals(module)) {
            mTitleView.setTitle(R.string.module_infoMsg);
        }else if ("noticeMsg".equals(module)) {
            mTitleView.setTitle(R.string.module_noticeMsg);
        }else if ("todoMsg".equals(module)) {
            mTitleView.setTitle(R.string.module_todoMsg);
        }else if ("sysMsg".equals(module)){
            mTitleView.setTitle(R.string.module_sysMsg);
            needFeedBack = true;
        }
        mTitleView.setLeftIcon(R.drawable.back);
        mTitleView.setLeftText();
        mTitleView.setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity();
            }

        });
        
        // The settings screen receives the same topic and module this list was opened with.
        mTitleView.setRightIcon(R.mipmap.icon_message_settings);
        mTitleView.setRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MessageListActivity.this, MessageSettingsActivity.class);
                intent.putExtra("topic", topic);
                intent.putExtra("module", module);
                AppManager.getAppManager().startActivity(MessageListActivity.this, intent, "");
            }
        });
        
        listview = (PullToRefreshSwipeMenuListView) findViewById(R.id.listview_message);
        mNoMessage = (TextView)findViewById(R.id.iv_no_notice);
        mNoMessage.setText(getString(R.string.no_result_now));
        adapter = new MessageListAdapter(context, messageList, mNoMessage);
        listview.setPullRefreshEnable(true);
        listview.setPullLoadEnable(true);
        listview.setAdapter(adapter); 
        // List positions are shifted by one relative to messageList: position 0 is not a message
        // row (onItemClick ignores it), so row i maps to index i - 1.
        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    final int i, long id) {
                final ConfirmDialog dialog = new ConfirmDialog(MessageListActivity.this, "", getString(R.string.delete_confirm));
                dialog.setConfirmText(getString(R.string.delete), new ConfirmDialog.ClickListenerInterface() {

                    @Override
                    public void doOperate() {
                        // A failed delete leaves the list untouched and shows a toast; any
                        // exception, such as an index outside messageList, is caught and printed.
                        // In both cases the dialog stays open.
                        try {
                            MessageContentBean message = messageList.get(i - 1);
                            if (mMessageDao.delete(message)) {
                                runOnUiThread(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                        // Reloads from page 1, so after deleting the list is
                                        // rebuilt, not appended to.
                                        pageNum = 1;
                                        refreshData();
                                    }
                                });
                            }else{
                                NSMeapToast.showToast(context, R.string.delete_message_error);
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                });
                dialog.setCancleText(getString(R.string.cancle), new ConfirmDialog.ClickListenerInterface(){
                    @Override
                    public void doOperate() {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                return true;
            }
        });
        listview.setXListViewListener("", new PullToRefreshSwipeMenuListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // A pull-refresh resets paging first and rebuilds the list from page 1; a
                // successful server fetch rebuilds it again.
                pageNum = 1;
                refreshData();
                takeMessage(context,"", module);
            }

            @Override
            public void onLoadMore() {
                // Moves to the next page and appends it; e.g. after page 1 with 10 rows, a page 2
                // with 4 rows leaves 14 rows.
                ++pageNum;
                refreshData();
            }

        });
        listview.setOnItemClickListener(this);
        refreshData();
        // Initial load: local data first, then a server fetch for this module; the topic argument
        // is passed as an empty string.
        takeMessage(context,"", module);

        // When launched with a message, its id is fetched from the server and the detail opens on
        // success; a failure is ignored and the list stays shown.
        if (getIntent().getExtras().get("message") != null) {
            final MessageContentBean bean = (MessageContentBean)getIntent().getExtras().get("message");
            if (bean != null) {
                OpenApiMessage.getInstance().takeOneMessage(context, new OpenApiMessage.Callback() {

                    @Override
                    public void onSuccess(Object object) {
                        MessageContentBean messageContentBean = (MessageContentBean) object;
                        goToDetail(messageContentBean);
                    }

                    @Override
                    public void onFailure(Message msg) {
                    }
                }, bean.getId());
            }
        }
    }
    
    /**
     * Ends both the pull-refresh and the load-more indicators, whichever one was active.
     */
    private void onLoad() {
        listview.stopRefresh();
        listview.stopLoadMore();
    }
    
    @Override
    protected void onResume(){
        super.onResume();
    }
    
    private void refreshData() {
        new AsyncTask<Void, Void, List<MessageContentBean>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showDialogLoading(MessageListActivity.this);
            }

            @Override
            protected List<MessageContentBean> doInBackground(Void... params) {
                // Runs off the UI thread. The module's summary is set to the first title of the
                // loaded page, or to an empty string when that page is null or empty; in that case
                // an empty list is returned, so onPostExecute never adds null.
                List<MessageContentBean> messages = mMessageDao.findAllMessageByModule(module, pageNum);
                if (messages == null || messages.size() == 0) {
                    MessageItemDao.getInstance(context).updateSummary("", module);
                    messages = new ArrayList<MessageContentBean>();
                }else{
                    MessageItemDao.getInstance(context).updateSummary(messages.get(0).getTitle(), module);
                }
                return messages;

            }

            @Override
            protected void onPostExecute(List<MessageContentBean> portMessages) {
                // Back on the UI thread, the list indicators and the loading dialog are closed
                // after every load, whether or not it returned rows.
                super.onPostExecute(portMessages);
                if (pageNum == 1) {
                    messageList.clear();
                }
                messageList.addAll(portMessages);
                adapter.notifyDataSetChanged();
                onLoad();
                dismissDialogLoading();
            }
        }.execute();



    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(newNoticeReceiver);
    }

    private class NewNoticeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            pageNum = 1;
            refreshData();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
        // running is set and cleared inside the same synchronized block around goToDetail;
        // position 0 is not a message and is ignored.
        synchronized (MessageListAdapter.class) {
            if (i != 0) {
                if (!running) {
                    running = true;
                    MessageContentBean message = (MessageContentBean) adapter.getItem(i - 1);
                    goToDetail(message);
                    running = false;
                }
            }
        }
    }

    private void takeMessage(Context context, String topic, final String module) {
        // The loading dialog is shown only when nothing is on screen yet, so a refresh over an
        // existing list shows no dialog.
        if (messageList.isEmpty()) {
            showDialogLoading(MessageListActivity.this);
        }
        OpenApiMessage.getInstance().takeMessage(context, new OpenApiMessage.Callback() {
            
            @Override
            public void onSuccess(Object object) {
                List<MessageContentBean> messageContentBeanList = (List<MessageContentBean>) object;
                // Any returned message triggers a reload from the local store at page 1; an empty
                // result keeps the current list.
                if(messageContentBeanList.size() > 0){
                    pageNum = 1;
                    refreshData();
                }
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        // Marking the module read runs on a background thread after every
                        // successful fetch, empty or not.
                        MessageItemDao.getInstance(context).setRead(module);
                        return null;
                    }
                }.execute();
                
                onLoad();
                dismissDialogLoading();
            }

            @Override
            public void onFailure(Message msg) {
                // On failure, the dialog and list indicators are closed and the error goes to the
                // inherited handleFailure.
                dismissDialogLoading();
                handleFailure(context, msg);
                onLoad();
            }
        }, topic, module);
    }
    
    private void goToDetail(MessageContentBean message){
        // Delegated to the object returned by MessageManager's getMessageCI; row taps and the
        // launch message both end here.
        MessageManager.getInstance().getMessageCI().openMessageDetail(context, message, "");
    }

}
