/*
 * Shows the locally stored messages for one topic and module as a paged list, and pulls new ones
 * from the server. refreshData reads page pageNum from MessageContentDao off the UI thread,
 * reverses it and inserts it at the top of messageList. Server results, confirmed deletes and NEWS
 * broadcasts all reset pageNum to 1 and rebuild the list, while pulling down asks for the next
 * page. The broadcast receiver registered in onCreate is unregistered in onDestroy, so the two
 * calls must stay paired.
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

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.message.activity.adapter.MessageListAdapterBackup;
import com.alritro.nest.message.external.MessageManager;
import com.alritro.nest.message.external.OpenApiMessage;
import com.alritro.nest.message.model.MessageContentBean;
import com.alritro.nest.message.model.dao.MessageContentDao;
import com.alritro.nest.message.model.dao.MessageItemDao;
import com.alritro.nest.message.net.json.MessageJson;
import com.alritro.nest.view.ConfirmDialog;
import com.alritro.nest.view.TitleView;
import com.alritro.nest.view.listview.PullToRefreshSwipeMenuListView;
import com.alritro.park.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 信息提醒
 */
public class MessageListActivityBackup extends MessageBasicActivity {

	private PullToRefreshSwipeMenuListView listview;
	private MessageListAdapterBackup adapter;
	private NewNoticeReceiver newNoticeReceiver = new NewNoticeReceiver();
	private MessageContentDao mMessageDao;

	private TextView mNoMessage;

	private boolean running;
	/**
	 * Handed to the adapter in onCreate and only ever changed in place (clear, addAll), never
	 * reassigned, with notifyDataSetChanged after each change.
	 */
	private List<MessageContentBean> messageList = new ArrayList<MessageContentBean>();
	/**
	 * 1-based page number passed to the DAO; onRefresh raises it by one and every full rebuild
	 * sets it back to 1.
	 */
	private int pageNum = 1;
	private final int nums = 10;
	private String topic = "";
	private String module = "";

	/**
	 * 标识消息列表是否为系统消息列表
	 */
	private boolean needFeedBack = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_list);
		context = this;

		// Extras are read with no null check, so the launching intent must carry a bundle; a
		// missing topic or module keeps its empty-string default.
		if (getIntent().getExtras().getString("topic") != null) {
			topic = getIntent().getExtras().getString("topic");
		}
		if (getIntent().getExtras().getString("module") != null) {
			module = getIntent().getExtras().getString("module");
		}

		// Any broadcast with this action rebuilds the list from page 1.
		registerReceiver(newNoticeReceiver, new IntentFilter("com_alritro_nest_message_MessageCommand_NEWS"));

		mMessageDao = MessageContentDao.getInstance(context);

		// 标题栏
		TitleView mTitleView = findViewById(com.cjj.R.id.title);
		// Only these four modules set a title, and only sysMsg sets needFeedBack; any other module
		// keeps the layout's title.
		if ("infoMsg".equals(module)) {
			mTitleView.setTitle(R.string.module_infoMsg);
		} else if ("noticeMsg".equals(module)) {
			mTitleView.setTitle(R.string.module_noticeMsg);
		} else if ("todoMsg".equals(module)) {
			mTitleView.setTitle(R.string.module_todoMsg);
		} else if ("sysMsg".equals(module)) {
			mTitleView.setTitle(R.string.module_sysMsg);
			needFeedBack = true;
		}
		mTitleView.setLeftIcon(R.drawable.back);
		mTitleView.setLeftText();
		mTitleView.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppManager.getAppManager().finishActivity();
			}
		});
		mTitleView.setRightIcon(R.mipmap.icon_message_settings);
		mTitleView.setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MessageSettingsActivity.class);
				intent.putExtra("topic", topic);
				intent.putExtra("module", module);
				AppManager.getAppManager().startActivity(MessageListActivityBackup.this, intent, "");
			}
		});

		listview = findViewById(R.id.listview_message);
		mNoMessage = findViewById(R.id.iv_no_notice);
		mNoMessage.setText(this.getString(R.string.no_result_now));
		adapter = new MessageListAdapterBackup(this, messageList, mNoMessage);
		listview.setPullRefreshEnable(true);
		listview.setPullLoadEnable(true);
		listview.changeFooterAndHeader();
		listview.setAdapter(adapter);
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
				final ConfirmDialog dialog = new ConfirmDialog(context, "", getString(R.string.delete_confirm));
				dialog.setConfirmText(getString(R.string.delete), new ConfirmDialog.ClickListenerInterface() {
					@Override
					public void doOperate() {
						try {
							final MessageContentBean message = messageList.get(i - 1);
							boolean flag = mMessageDao.delete(message);
							// The dialog is dismissed only after a successful delete; on failure
							// it stays open and a toast is shown.
							if (flag) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// refreshData starts an AsyncTask and dismiss touches the
										// dialog, so both are posted to the UI thread.
										pageNum = 1;
										refreshData();
										dialog.dismiss();
									}
								});
								
							} else {
								NSMeapToast.showToast(context, R.string.delete_message_error);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				dialog.setCancleText(getString(R.string.cancle), new ConfirmDialog.ClickListenerInterface() {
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
				// Pulling down asks the DAO for the next page number, e.g. from 1 to 2, and
				// refreshData inserts that page above the rows already shown.
				pageNum++;
				refreshData();
			}

			@Override
			public void onLoadMore() {
				// Loading at the bottom resets to page 1, rebuilds the list and fetches new messages
				// from the server. On success with any results, the list is rebuilt from page 1.
				pageNum = 1;
				refreshData();
				takeMessage(context, topic, module);
			}
		});
		listview.setOnItemClickListener(this);

		// 刷新加载前 置消息
		refreshData();
		// 获取新消息
		takeMessage(context, topic, module);

		// 获取某id的消息 进入详情
		if (getIntent().getExtras().get("message") != null) {
			// When launched with a message extra, that message is fetched again by its id and its
			// detail opened; a failed fetch does nothing.
			MessageContentBean bean = (MessageContentBean) getIntent().getExtras().get("message");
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
	 * Ends both the pull-down and load-more indicators; called after every local reload and every
	 * server result.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * An empty or null DAO result becomes an empty list, so the later addAll and size checks never
	 * see null.
	 */
	private void refreshData() {
		new AsyncTask<Void, Void, List<MessageContentBean>>() {
			@Override
			protected List<MessageContentBean> doInBackground(Void... params) {
				List<MessageContentBean> messages = mMessageDao.findAllMessageByTopicAndModule(topic, module, pageNum);
				if (messages == null || messages.size() == 0) {
					messages = new ArrayList<>();
				} else {
					Collections.reverse(messages);
				}
				return messages;
			}

			@Override
			protected void onPostExecute(List<MessageContentBean> portMessages) {
				super.onPostExecute(portMessages);
				// Page 1 replaces the whole list; any other page is added in front of what is
				// already shown.
				if (pageNum == 1) {
					messageList.clear();
				}
				messageList.addAll(0, portMessages);
				adapter.notifyDataSetChanged();
				/**
				 * 1、 第一次加载
				 * 2、onRefresh()加载
				 * 3、onLoadMore()加载
				 */
				if (1 == pageNum && portMessages.size() > 0) {
					// On a first page with rows, jumps to the last row, e.g. 10 rows selects
					// position 9.
					listview.setSelection(messageList.size() - 1);
				} else {
					// After a later page, selects the row just below the inserted block, e.g. 10
					// inserted rows selects position 11, so the rows seen before stay in view.
					listview.setSelection(portMessages.size() + 1);
				}
				onLoad();
			}
		}.execute();
	}

	/**
	 * New Notice Receiver
	 */
	private class NewNoticeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every new-message broadcast rebuilds from page 1, whatever page is on screen.
			pageNum = 1;
			refreshData();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(newNoticeReceiver);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Locking on the adapter class together with running drops a click that arrives while
		// another is handled; position 0 is ignored and other positions map to adapter index
		// position - 1.
		synchronized (MessageListAdapterBackup.class) {
			if (position == 0 || running) {
				return;
			}
			running = true;
			MessageContentBean message = adapter.getItem(position - 1);
			goToDetail(message);
			running = false;
		}
	}

	/**
	 * Asks the server for new messages of this topic and module; both outcomes end the refresh
	 * indicators.
	 */
	private void takeMessage(final Context context, final String topic, final String module) {
		OpenApiMessage.getInstance().takeMessage(context, new OpenApiMessage.Callback() {
			@Override
			public void onSuccess(Object object) {
				List<MessageContentBean> messageContentBeanList = (List<MessageContentBean>) object;
				// Only a non-empty result rebuilds the list from page 1, while the module is
				// marked read in the background on every success.
				if (messageContentBeanList.size() > 0) {
					pageNum = 1;
					refreshData();
				}

				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						MessageItemDao.getInstance(context).setReaded(topic, module);
						return null;
					}
				}.execute();

				onLoad();
			}

			@Override
			public void onFailure(Message msg) {
				// Failure handling is left to the base activity's handleFailure.
				MessageListActivityBackup.this.handleFailure(context, msg);
				onLoad();
			}
		}, topic, module);
	}

	private void goToDetail(MessageContentBean message) {
		MessageManager.getInstance().getMessageCI().openMessageDetail(context, message, "");
	}

	/**
	 * Follows the same steps as the success path of takeMessage, starting from a raw Message: obj
	 * must be an NSMeapHttpResponse whose body has a response bean, which MessageJson turns into
	 * message beans. Any other shape is only logged, and exceptions are printed, not thrown.
	 */
	private void handleSuccess(Message msg) {
		try {
			if (msg.obj != null) {
				if (msg.obj instanceof NSMeapHttpResponse) {
					NSMeapHttpResponse res = (NSMeapHttpResponse) msg.obj;
					DataBean dataBean = res.getBody().getResponseBean();
					if (dataBean != null) {
						List<MessageContentBean> messageContentBeanList = MessageJson.takeMessage(context, dataBean);
						NSMeapLogger.i("messageContentBeanList.size() :: " + messageContentBeanList.size());
						if (messageContentBeanList.size() > 0) {
							pageNum = 1;
							refreshData();
						}
						new AsyncTask<Void, Void, Void>() {
							@Override
							protected Void doInBackground(Void... params) {
								// Set all message tag read.
								MessageItemDao.getInstance(MessageListActivityBackup.this.context).setReaded(topic, module);
								return null;
							}
						}.execute();
					} else {
						NSMeapLogger.e("dataBean is null.");
					}
				} else {
					NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: " + msg.obj);
				}
			} else {
				NSMeapLogger.e("msg.obj is null.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
