/*
 * Lists the files attached to a message. It parses the message's files JSON array into maps with
 * type, url and name, and shows them through FileListAdapter. Tapping a row sets the message's URL
 * to that file's URL and opens MessageDetailActivity with the changed message and the current
 * title.
 */
package com.alritro.nest.message.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.message.activity.adapter.FileListAdapter;
import com.alritro.nest.message.model.MessageContentBean;
import com.alritro.nest.view.TitleView;
import com.alritro.park.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title: MessageDetailFileListActivity Description: 消息详情文件列表 ClassNmae:
 * MessageDetailFileListActivity
 */
public class MessageDetailFileListActivity extends BasicActivity {
	/** 消息标题控件 */
	private TextView mName;
	/** 文件列表控制 */
	private ListView mListview;
	/** 消息体封装对象 */
	private MessageContentBean message;
	/** 适配器对象 */
	private FileListAdapter mAdapter;
	/** 标题按钮控件 */
	private TitleView mTitleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail_file_list);
		// The "message" extra is required; initView reads it right away.
		message = (MessageContentBean) this.getIntent().getExtras().get("message");
		initView();
	}

	/**
	 * 初始化控件.
	 */
	private void initView() {
		mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
		// Uses the same module-to-title mapping as MessageDetailActivity.
		if(!TextUtils.isEmpty(message.getModule())){
			if("infoMsg".equals(message.getModule())){
				mTitleView.setTitle(R.string.module_infoMsg);
			}else if("noticeMsg".equals(message.getModule())){
				mTitleView.setTitle(R.string.module_noticeMsg);
			}else if("todoMsg".equals(message.getModule())){
				mTitleView.setTitle(R.string.module_todoMsg);
			}else if("sysMsg".equals(message.getModule())){
				mTitleView.setTitle(R.string.module_sysMsg);
			}
		}else{
			mTitleView.setTitle(message.getModule());
		}
		mTitleView.setLeftIcon(R.drawable.back);
		mTitleView.setLeftText();
		mTitleView.setLeftClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity();
			}
		});
		mName = (TextView) findViewById(R.id.content);
		mName.setText(message.getTitle());
		mListview = (ListView) findViewById(R.id.listview);
		// Final, so the click listener reads the same list that backs the adapter, and a row's
		// position indexes it directly.
		final List<HashMap<String, String>> maps = new ArrayList<HashMap<String, String>>();
		if (message != null) {
			String jsonStr = message.getFiles();
			if (!TextUtils.isEmpty(jsonStr)) {
				JSONArray jsonArrays;
				try {
					// Example: [{"type":"pdf","url":"u","name":"a"}] gives one row. If an element
					// lacks one of the three keys, parsing stops there; earlier rows are kept and
					// shown.
					jsonArrays = new JSONArray(jsonStr);
					for (int i = 0; i < jsonArrays.length(); i++) {
						JSONObject jObject = jsonArrays.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("type", (String) jObject.get("type"));
						map.put("url", (String) jObject.get("url"));
						map.put("name", (String) jObject.get("name"));
						maps.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		mAdapter = new FileListAdapter(this, maps);
		mListview.setAdapter(mAdapter);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Changes the shared message object, so each tap replaces the URL left by the
				// previous one before it is sent on.
				message.setMsgUrl(maps.get(position).get("url"));
				Intent intent = new Intent();
				intent.putExtra("message", message);
				intent.setClass(MessageDetailFileListActivity.this, MessageDetailActivity.class);
				// The current screen title is passed to AppManager along with the intent.
				AppManager.getAppManager().startActivity(MessageDetailFileListActivity.this, intent, mTitleView.getTitle());
			}
		});

	}
}
