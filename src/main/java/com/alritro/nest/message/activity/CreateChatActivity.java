/*
 * Confirms a new chat for users already selected elsewhere. The member list comes from the
 * application, and the title is pre-filled with their names joined by commas. The screen shows the
 * member count and a grid of members that cannot be deleted. Create opens a one-to-one chat when
 * there is exactly one member and the title is unchanged, and a group chat otherwise. On success
 * it closes the selection screens and itself; on failure it shows a dialog.
 */
package com.alritro.nest.message.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritro.model.User;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.RmadApplication;
import com.alritro.nest.contacts.activity.HorOrganStructureActivity;
import com.alritro.nest.contacts.activity.SelectUserActivity;
import com.alritro.nest.contacts.adapter.SelectedLinkmanGridViewAdapter;
import com.alritro.nest.message.im.ImUtils;
import com.alritro.nest.view.ConfirmDialog;
import com.alritro.nest.view.TitleView;
import com.alritro.park.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建新的群聊。
 * 
 */
public class CreateChatActivity extends BasicActivity {
	private TitleView mTitleView;

	private EditText mChatTitle;
	private ImageView mClear;//清除按钮

	private TextView mMemberCount;//参与者个数

	private GridView mGridView;
	private SelectedLinkmanGridViewAdapter mAdapter;

	/**
	 * A copy of the application's user list, filled in onCreate before initView runs.
	 */
	private List<User> mSelectedUser = new ArrayList<User>();
	/**
	 * Built in initView in the same order as mSelectedUser, so ids.get(0) belongs to the first
	 * name.
	 */
	private String names = "";
	private List<String> ids = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_chat);
		RmadApplication app = (RmadApplication) getApplication();
		List<User> appUsers = app.getUsers();
		if (appUsers != null) {
			// A null list leaves the selection empty, giving an empty title and a count of 0.
			mSelectedUser.addAll(appUsers);
		}
		initView();
	}

	private void initView() {
		mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
		mTitleView.setLeftText(R.string.button_title_cancel);
		mTitleView.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity(CreateChatActivity.this);
			}
		});
		mTitleView.setTitle(getString(R.string.parade));
		mTitleView.setRightText(R.string.create);
		mTitleView.setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: with one member "Ann" and the title still "Ann", an individual chat
				// with her id is created. Editing the title or having two or more members leads to
				// createChat instead. Zero members also goes to createChat, with an empty id list.
				if(1 == ids.size() && mChatTitle.getText().toString().equals(names)){
					ImUtils.getInstance().createIndividualChat(ids.get(0), new ImUtils.OptionListener() {
						@Override
						public void onSuccess(String... objs) {
							//创建成功结束其他界面
							AppManager.getAppManager().finishActivity(HorOrganStructureActivity.class);
							AppManager.getAppManager().finishActivity(SelectUserActivity.class);
							AppManager.getAppManager().finishActivity(CreateChatActivity.this);
						}
						
						@Override
						public void onFailure(String... objs) {
							final ConfirmDialog dialog = new ConfirmDialog(CreateChatActivity.this, "", getString(R.string.chat_create_faild));
							dialog.setConfirmText(getString(R.string.confirm), new ConfirmDialog.ClickListenerInterface() {
								@Override
								public void doOperate() {
									dialog.dismiss();
								}
							});
							dialog.show();
						}
					});
				}else{
					// Uses the title text as it is at click time, along with every selected id.
					ImUtils.getInstance().createChat(mChatTitle.getText().toString(), ids, new ImUtils.OptionListener() {
						@Override
						public void onSuccess(String... objs) {
							//创建成功结束其他界面
							AppManager.getAppManager().finishActivity(HorOrganStructureActivity.class);
							AppManager.getAppManager().finishActivity(SelectUserActivity.class);
							AppManager.getAppManager().finishActivity(CreateChatActivity.this);
						}
						
						@Override
						public void onFailure(String... objs) {
							final ConfirmDialog dialog = new ConfirmDialog(CreateChatActivity.this, "", getString(R.string.chat_create_faild));
							dialog.setConfirmText(getString(R.string.confirm), new ConfirmDialog.ClickListenerInterface() {
								
								@Override
								public void doOperate() {
									dialog.dismiss();
								}
							});
							dialog.show();
						}
					});
				}
			}
		});

		// Example: users Ann (a) and Bo (b) give ids [a, b] and names "Ann,Bo,"; the trailing
		// comma is cut below.
		for (User user : mSelectedUser) {
			ids.add(user.getUserNID());
			names += user.getName() + ",";
		}

		// The guard is needed because on an empty string, length()-1 would be -1 and substring
		// would throw.
		if (names.length() > 0) {
			names = names.substring(0, names.length() - 1);
		}

		mChatTitle = (EditText) findViewById(R.id.create_chat_title);
		mChatTitle.setText(names);
		mClear = (ImageView) findViewById(R.id.create_chat_clear);
		mClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Emptying the text would also hide the button through the watcher; hiding it here
				// takes effect at once.
				mChatTitle.setText("");
				mClear.setVisibility(View.INVISIBLE);
			}
		});

		mChatTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only GO and DONE hide the keyboard and consume the event; other actions return
				// false and get default handling.
				if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
					// 隐藏虚拟键盘
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					handled = true;
				}
				return handled;
			}
		});

		mChatTitle.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// The clear button is visible only while the title has text.
				if (s.length() > 0) {
					mClear.setVisibility(View.VISIBLE);
				} else {
					mClear.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mMemberCount = (TextView) findViewById(R.id.create_chat_count);
		// The count is placed before the string resource, for example 3 followed by the members
		// text.
		mMemberCount.setText(mSelectedUser.size() + getString(R.string.members));

		mGridView = (GridView) findViewById(R.id.create_chat_gridview);
		// 初始化适配器
		mAdapter = new SelectedLinkmanGridViewAdapter(CreateChatActivity.this, mSelectedUser);
		// Delete icons are hidden because the member list is fixed on this screen.
		mAdapter.setShowDelete(false);

		mGridView.setAdapter(mAdapter);
	}
}
