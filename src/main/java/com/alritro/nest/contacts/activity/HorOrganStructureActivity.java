/*
 * Shows one department at a time as a list of its users, grouped into leaders and members,
 * followed by its sub-departments, and lets the user drill down and back. Flags from the launching
 * Intent choose plain browsing, returning a vCard, single selection, multi-selection or
 * department-only browsing. Each department load reads the local database, renders it with
 * notifyUserDataChange, pushes the department id onto mHistory, then asks UcManager for fresh
 * data, whose reply reaches meetHandler and re-renders. Multi-selection state lives in
 * mSelectedUser and is mirrored in the application object through addUser/deleteUser. onResume
 * reloads the list from that object, and confirm hands it to RmadApplication.selectSuccess.
 */
package com.alritro.nest.contacts.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.alritro.UcManager;
import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.meap.core.common.Stack;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.model.Company;
import com.alritro.model.Department;
import com.alritro.model.User;
import com.alritro.model.UserDeparment;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.NSIMService;
import com.alritro.nest.RmadApplication;
import com.alritro.nest.bind.net.SPBindTenant;
import com.alritro.nest.contacts.adapter.CheckChangeListenerInterface;
import com.alritro.nest.contacts.adapter.ContactItem;
import com.alritro.nest.contacts.adapter.HorOrganStructureRecycleViewAdapter;
import com.alritro.nest.contacts.adapter.SearchUserGridViewAdapter;
import com.alritro.nest.contacts.adapter.SelectedLinkmanGridViewAdapter;
import com.alritro.nest.utils.DataUtil;
import com.alritro.nest.utils.Tools;
import com.alritro.nest.view.TitleView;
import com.alritro.park.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 组织结构Activity
 *
 */
public class HorOrganStructureActivity extends BasicActivity {

	/**
	 * List of the current department's rows, laid out vertically by a LinearLayoutManager.
	 */
	private RecyclerView mGirdView;

	private TextView noData;
	/**
	 * Created on the first non-empty render and built on mItems; later renders refill mItems in
	 * place and only notify it.
	 */
	private HorOrganStructureRecycleViewAdapter mAdapter;

	private LinearLayout searchLayout;
	/**
	 * Rows in display order: leader header and leaders, member header and members, then
	 * departments; adapter click positions index into this list.
	 */
	private List<ContactItem> mItems = new ArrayList<>();

	private LayoutInflater mInflater;

	private Context mContext;

	private TitleView mTitleView;
	/**
	 * When isSendVCard is set, tapping a user returns that User to the caller through setResult
	 * instead of opening a profile.
	 */
	private boolean isSelectMode, isSendVCard; // 是否为选择模式，该字段需要由外部Intent传递过来
	/**
	 * mCurrentUser is the logged-in user's nid, never added to the selection; companyId is the
	 * bound tenant id sent with the server query.
	 */
	private String mCurrentUser ,companyId;

	private LinearLayout mSelectResultLayout;
	/**
	 * Check toggle that switches gv_expand between 140dp (checked) and 70dp (unchecked).
	 */
	private CheckBox bt_puck_up;
	private GridView gv_expand;

	/**
	 * Read from the "select_im" extra; when true, users whose active status is not "1" are ignored
	 * on tap.
	 */
	boolean useActive = false; // 是否只允许选择激活状态为1的用户
	/**
	 * Zero or less means no limit; checkCount is only installed on the adapter when this is
	 * positive.
	 */
	private int maxSelectNum = 0; // 单次能选择的最大人数

	/**
	 * Also given to selectedLinkmanGridViewAdapter, so the bottom grid shows this list by
	 * position.
	 */
	private List<User> mSelectedUser = new ArrayList<>();

	/**
	 * Department ids visited, current one on top; more than one entry means back goes up a level
	 * instead of closing.
	 */
	private Stack<String> mHistory = new Stack<>();
	private EditText searchEditText;
	private GridView searchResult;
	/**
	 * Results of the latest keyword search, shared with searchGirdviewAdapter.
	 */
	private List<User> searchData = new ArrayList<>();
	private SearchUserGridViewAdapter searchGirdviewAdapter;

	private DisplayImageOptions options_dept; // 部门头像option

	/**
	 * Parsed from the "companyList" preference; the first entry's company id is the root
	 * department when no start department is given.
	 */
	private List<Company> companyList; // 租户信息

	private SharedPreferences sp;

	private boolean isSingleSelectMode = false; // 是否单选。true单选模式，false多选模式
	/**
	 * In this mode setDept_Data loads no users, only sub-departments.
	 */
	private boolean isDeptSingleSelectMode;
	private SelectedLinkmanGridViewAdapter selectedLinkmanGridViewAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_hor_contact_organ_structure);
		mContext = this;
		isSendVCard = getIntent().getBooleanExtra("send_vcard", false);
		isSelectMode = getIntent().getBooleanExtra("isSelectMode", false);
		isSingleSelectMode = getIntent().getBooleanExtra("isSingleSelectMode", false);
		maxSelectNum = getIntent().getIntExtra("maxSelectNum", 0);
		isDeptSingleSelectMode = getIntent().getBooleanExtra("isDeptSingleSelectMode", false);
		// The "imusername" preferences file holds the serialized tenant list read below.
		sp = mContext.getSharedPreferences("imusername", Context.MODE_PRIVATE);
		NSIMService simService = NSIMService.getInstance(mContext);
		mCurrentUser = simService.getNid();// 当前登录用户nid
		companyId = SPBindTenant.BindTenantSP.getInstance(mContext).getBindTenantId();
		options_dept = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.group_normal).showImageOnFail(R.drawable.group_normal)
				.showImageOnLoading(R.drawable.group_normal).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(20)).build();
		mInflater = LayoutInflater.from(this);
		// A missing or unparsable value falls back to an empty list, so initView then starts from
		// a null department id.
		try {
			companyList = DataUtil.String2SceneList(sp.getString("companyList", ""));// 租户信息
		} catch (Exception e) {
			companyList = new ArrayList<Company>();
		}
		if (getIntent() != null) {
			useActive = getIntent().getBooleanExtra("select_im", false);
		}

		// Must run after the flags above are read, since it branches on them.
		initView();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
		mTitleView.setLeftIcon(R.drawable.back);
		mTitleView.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In select mode the back action first closes an open search result grid and the
				// keyboard, then navigates.
				if (isSelectMode) {
					if (View.GONE != searchResult.getVisibility()) {
						searchResult.setVisibility(View.GONE);
						InputMethodManager imm = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
					}
				}

				// With more than one department on the stack this goes up one level; otherwise the
				// screen closes with its exit animation.
				if (mHistory.size() > 1) {
					goBack();
				} else {
					AppManager.getAppManager().finishActivity(HorOrganStructureActivity.this);
					overridePendingTransition(R.anim.activity_edit_in, R.anim.activity_edit_out);
				}
			}
		});

		searchLayout = (LinearLayout) findViewById(R.id.horcontact_search);
		mGirdView = (RecyclerView) findViewById(R.id.organ_structure_listview);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		mGirdView.setLayoutManager(layoutManager);

		mTitleView.setTitle(getResources().getString(R.string.organ_structure));
		noData = (TextView) findViewById(R.id.tv_load_failure);

		bt_puck_up = (CheckBox) findViewById(R.id.bt_puck_up);
		bt_puck_up.setVisibility(View.GONE);

		mSelectResultLayout = (LinearLayout) findViewById(R.id.l_bottom_layout);
		mSelectResultLayout.setVisibility(View.GONE);

		// Select mode adds the bottom bar of chosen people, a confirm button and the keyword
		// search.
		if (isSelectMode) {
			mTitleView.setLeftText(getString(R.string.back));
			mSelectResultLayout.setVisibility(View.VISIBLE);
			gv_expand = (GridView) findViewById(R.id.gv_selectedlinkman);
			bt_puck_up.setVisibility(View.VISIBLE);
			bt_puck_up.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
					ViewGroup.LayoutParams lp = gv_expand.getLayoutParams();
					if (b) {
						lp.height = Tools.dip2px(mContext, 140);
					} else {
						lp.height = Tools.dip2px(mContext, 70);
					}
					gv_expand.setLayoutParams(lp);
				}
			});
			// Confirm passes the whole mSelectedUser list to the global callback when one is set,
			// then closes this screen and SelectUserActivity in either case.
			mTitleView.setRightText(getResources().getString(R.string.confirm));
			mTitleView.setRightClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// 选择成功后,回调
					if (RmadApplication.selectSuccess != null)
						RmadApplication.selectSuccess.doNext(mSelectedUser);
					AppManager.getAppManager().finishActivity(
							HorOrganStructureActivity.this);
					AppManager.getAppManager().finishActivity(
							SelectUserActivity.class);
				}
			});
			selectedLinkmanGridViewAdapter = new SelectedLinkmanGridViewAdapter(mContext, mSelectedUser);
			gv_expand.setAdapter(selectedLinkmanGridViewAdapter);
			// Tapping a chosen person removes them by grid position from both the local and
			// application lists, unticks their row if listed in the current department, and
			// refreshes the grid.
			gv_expand.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
					User u = mSelectedUser.get(position);
					mSelectedUser.remove(position);
					((RmadApplication) ((Activity) mContext).getApplication())
							.deleteUser(u.getUserNID());
					// 改变CheckBox
					for (int index = 0; index < mItems.size(); index++) {
						if (u.getUserNID().equals(mItems.get(index).getId())) {
							mItems.get(index).setChecked(false);
							mAdapter.notifyItemChanged(index);
							break;
						}
					}
					selectedLinkmanGridViewAdapter.notifyDataSetChanged(bt_puck_up, gv_expand);
				}
			});
			// Initial refresh of the bottom grid, handing the toggle and grid to the adapter's
			// notify call.
			selectedLinkmanGridViewAdapter.notifyDataSetChanged(bt_puck_up, gv_expand);
			searchResult = (GridView) findViewById(R.id.search_result);
			searchGirdviewAdapter = new SearchUserGridViewAdapter(mContext, searchData, useActive);
			searchResult.setAdapter(searchGirdviewAdapter);
			searchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
					User u = searchData.get(position);
					// Inactive users are skipped only when useActive is set; otherwise they can be
					// chosen.
					if (!"1".equals(u.getActiveStatus())) {
						if (useActive) {
							return;
						}
					}

					// Single-select delivers a one-element list and closes at once, but only when
					// a callback is registered; without one the tap does nothing.
					if (isSingleSelectMode) {
						if (u != null) {
							// 选择成功后,回调
							if (RmadApplication.selectSuccess != null) {
								List<User> users = new ArrayList<User>();
								users.add(u);
								RmadApplication.selectSuccess.doNext(users);
								AppManager.getAppManager().finishActivity(HorOrganStructureActivity.this);
								AppManager.getAppManager().finishActivity(SelectUserActivity.class);
							}
						}
					} else {
						// 判断当前用户是否已选择，是的话不在添加，不是的话添加。
						if (!exist(mSelectedUser, u.getUserNID()) && !mCurrentUser.equals(u.getUserNID())) {

							((RmadApplication) ((Activity) mContext).getApplication())
									.addUser(u);
							mSelectedUser.add(searchData.get(position));
							searchResult.setVisibility(View.GONE);
							// 改变CheckBox
							for (int index = 0; index < mItems.size(); index++) {
								if (mItems.get(index).getId().equals(u.getUserNID())) {
									mItems.get(index).setChecked(true);
									mAdapter.notifyItemChanged(index);
									break;
								}
							}
							selectedLinkmanGridViewAdapter.notifyDataSetChanged(bt_puck_up, gv_expand);
						} else {
							searchResult.setVisibility(View.GONE);
						}
						// Clearing the text fires afterTextChanged with empty text, which the
						// watcher ignores, so no new search starts.
						searchEditText.setText("");
						InputMethodManager imm = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(view.getWindowToken(), 0); // 强制隐藏键盘
					}
				}
			});

			searchEditText = (EditText) findViewById(R.id.search);
			searchEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

				}

				@Override
				public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

				}

				@Override
				public void afterTextChanged(Editable editable) {
					// Each edit leaving non-empty text starts a new database search; emptying the
					// box keeps the previous results.
					if (!TextUtils.isEmpty(searchEditText.getText().toString())) {
						getDBData(searchEditText.getText().toString());
					}
				}
			});
		} else {
			// Outside select mode, department-only mode keeps a plain back label; normal browsing
			// adds the tree view and department property buttons and hides search.
			if (isDeptSingleSelectMode) {
				mTitleView.setLeftText(getString(R.string.back));
			} else {
				mTitleView.setLeftText(getString(R.string.button_back));
				mTitleView.setRightMenuIcon(R.mipmap.icon_contact_title_right_organ_structure);
				mTitleView.setRightMenuClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent intent = new Intent(mContext, StructureTreeActivity.class);
						AppManager.getAppManager().startActivity(HorOrganStructureActivity.this, intent,
								getResources().getString(R.string.own_depart));
					}

				});

				mTitleView.setRightIcon(R.mipmap.icon_contact_department_property);
				mTitleView.setRightClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						Intent intent = new Intent();
						intent.putExtra("userId", mCurrentUser);
						intent.putExtra("companyId", NSIMService.getInstance(mContext).getCompanyId());
						// Uses the department on top of the stack, or "" before the first load has
						// pushed one.
						intent.putExtra("deptId", mHistory.size() > 0 ? mHistory.peek() : "");
						intent.setClass(mContext, DepartmentPropertyActivity.class);
						AppManager.getAppManager().startActivity(HorOrganStructureActivity.this, intent,
								getResources().getString(R.string.own_depart));
					}

				});

				searchLayout.setVisibility(View.GONE);
			}
		}

		// Start department: the "to_department" extra, else the first tenant's company id, else
		// null.
		String deptId = getIntent().getStringExtra("to_department");
		if (TextUtils.isEmpty(deptId)) {
			if (companyList != null && !companyList.isEmpty()) {
				deptId = companyList.get(0).getCompanyId();
			} else {
				deptId = null;
			}
		}

		final String ID = deptId;
		// Looks up the start department off the main thread for its title and time value, then
		// loads its contents.
		new AsyncTask<Void, Void, Department>() {
			@Override
			protected Department doInBackground(Void... params) {
				Department department = null;
				try {
					department = UcLibrayDBUtils.getInstance(mContext).getDepartment(ID);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return department;
			}

			@Override
			protected void onPostExecute(Department dept) {
				super.onPostExecute(dept);
				// Skips the title update when the department is unknown or nameless or the screen
				// is closing.
				if (dept != null && !TextUtils.isEmpty(dept.getName()) && !isFinishing()) {
					mTitleView.setTitle(dept.getName());
				}
				// Runs even when no department was found, passing "" as the time and possibly a
				// null id.
				setDept_Data(ID, dept == null ? "" : dept.getTime());
			}
		}.execute();
	}


	@Override
	protected void onResume() {
		super.onResume();
		// The application-level list is the source of truth: the local list is replaced with its
		// content on every resume.
		if (isSelectMode) {
			mSelectedUser.clear();
			mSelectedUser.addAll(((RmadApplication) getApplication()).getUsers());
			selectedLinkmanGridViewAdapter.notifyDataSetChanged(bt_puck_up, gv_expand);
		}
	}

	/**
	 * Two-stage load: local database rows are shown first, then a server request for the same
	 * department is sent with the given time value.
	 */
	private void setDept_Data(final String departmentNID, final String time) {
		new AsyncTask<Void, Void, Void>() {
			// Filled by doInBackground and read by onPostExecute on the main thread.
			List<User> users = new ArrayList<User>();
			List<Department> departments = null;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showDialogLoading(HorOrganStructureActivity.this);
			}

			@Override
			protected Void doInBackground(Void... params) {
				if (!isDeptSingleSelectMode) {
					List<UserDeparment> userDeparments = null;
					try {
						// Membership rows for the department, ordered by position; each becomes a
						// User carrying department name, job and reserve "1" for an agency leader,
						// which notifyUserDataChange uses to group leaders.
						userDeparments = UcLibrayDBUtils.getInstance(mContext).getDbUtils().findAll(Selector.from(UserDeparment.class)
								.where("deptid", "=", departmentNID).orderBy("position", false));
					} catch (DbException e) {
						e.printStackTrace();
					}
					if (userDeparments != null && userDeparments.size() > 0) {
						for (int i = 0; i < userDeparments.size(); i++) {
							UserDeparment userDeparment = userDeparments.get(i);
							try {
								User user = UcLibrayDBUtils.getInstance(mContext).getUser(userDeparment.getUserId());
								user.setDeptName(userDeparment.getDeptName());
								user.setJob(userDeparment.getPositionName());
								user.setReserve(userDeparment.isAgencyLeader() ? "1" : "0");
								users.add(user);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				// Sub-departments are those whose pareNID equals this department's id.
				try {
					departments = UcLibrayDBUtils.getInstance(mContext).getDbUtils()
							.findAll(Selector.from(Department.class).where("pareNID", "=", departmentNID).orderBy("position", false));
				} catch (DbException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Pre-ticks users already chosen so their rows render checked.
				if (mSelectedUser.size() > 0 && isSelectMode) {
					for (User user : users) {
						if (user != null) {
							// 判断当前用户是否已选择，是的话设置成已选择。
							if (exist(mSelectedUser, user.getUserNID()))
								user.setChecked(true);
						}
					}
				}
				if (departments == null) {
					departments = new ArrayList<Department>();
				}

				// Nothing local for this department: show the empty view; the server reply may
				// still fill it.
				if (users.size() <= 0 && departments.size() <= 0) {
					mGirdView.setVisibility(View.GONE);
					noData.setVisibility(View.VISIBLE);
				} else {
					noData.setVisibility(View.GONE);
					mGirdView.setVisibility(View.VISIBLE);
					dismissDialogLoading();
				}

				if (!isFinishing()) {
					notifyUserDataChange(users, departments, true);
					// Pushes only when the id is not already on top; goBack relies on this push to
					// put the parent back after popping it.
					if (mHistory.size() == 0 || !departmentNID.equals(mHistory.peek())) {
						mHistory.push(departmentNID);
					}

					// Main-thread lookup used for the title.
					Department department = UcLibrayDBUtils.getInstance(mContext).getDepartment(departmentNID);

					mTitleView.setTitle(department == null ? "" : department.getName());
					showOrDismissCLose();
					// 查询部门下人员和部门
					UcManager.getInstance(mContext).findUserAndDeptByDeptId(companyId,
							NSIMService.getInstance(mContext).getSSoTicket(), departmentNID,
							meetHandler, time);
				}
			}
		}.execute();
	}

	/**
	 * 请求服务端获取用户数据,添加到列表
	 */
	private Handler meetHandler = new Handler(new Handler.Callback() {
		// 处理服务端回送的消息
		@Override
		public boolean handleMessage(Message msg) {
			// Only 100000 carries data, as a map with "user" and "department" lists; 100001 shows
			// an error toast and 1038 only closes the loading dialog.
			switch (msg.what) {
			case 100000: {
				Map<String, List> map = (Map<String, List>) msg.obj;
				List<User> users = map.get("user");
				List<Department> departments = map.get("department");

				if (users != null && users.size() > 0) {
					// 列表刷新后，如果用户之前已经选择好，那么写入当前List
					if (mSelectedUser.size() > 0 && isSelectMode) {
						for (User user : users) {
							if (user != null) {
								// 判断当前用户是否已选择，是的话设置成已选择。
								if (exist(mSelectedUser, user.getUserNID()))
									user.setChecked(true);
							}
						}
					}
				}
				Bundle data = msg.getData();
				String deptId = data.getString("deptId");
				// A reply for a department other than the one on top of the stack is dropped, so a
				// slow answer cannot overwrite a newer screen.
				if (deptId != null && mHistory.size() > 0 && !deptId.equals(mHistory.peek())) {
					break;
				}
				// Server data fully replaces the list built from the local database.
				notifyUserDataChange(users, departments, true);
				if (users.size() <= 0 && departments.size() <= 0) {
					noData.setVisibility(View.VISIBLE);
				} else {
					noData.setVisibility(View.GONE);
				}
				dismissDialogLoading();
				break;
			}

			case 100001:
				dismissDialogLoading();
				NSMeapToast.showToast(mContext, getResources().getString(R.string.get_data_error));
				break;

			case 1038:
				dismissDialogLoading();
				break;

			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});

	/**
	 * 通知数据列表改变
	 *
	 */
	private void notifyUserDataChange(List<User> users, List<Department> departments, boolean clear) {
		// Builds rows from both lists. Example: users A (reserve "1"), B, C and department D give
		// [leader header, A, member header, B, C, D]; headers have id "".
		List<ContactItem> items = new ArrayList<ContactItem>();
		List<ContactItem> leaders = new ArrayList<>();
		List<ContactItem> members = new ArrayList<>();

		for (User user : users) {
			ContactItem item = new ContactItem();
			item.setId(user.getUserNID());
			item.setName(user.getName());
			item.setIcon(user.getMinHeadURL());
			item.setTemp1(user.getActiveStatus());
			item.setType(HorOrganStructureRecycleViewAdapter.ITEM_VIEW_TYPE_USER);
			// Checked state is recomputed from mSelectedUser on every render, so it survives
			// reloads.
			if (isSelectMode) {
				if (mSelectedUser.size() > 0 && ((BasicActivity) getActivity()).exist(mSelectedUser, item.getId())) {
					item.setChecked(true);
				} else {
					item.setChecked(false);
				}
			}

			if ("1".equals(user.getReserve())) {

				if (leaders.isEmpty()) {
					ContactItem header = new ContactItem();
					header.setId("");
					header.setName(getString(R.string.contact_leader));
					header.setType(HorOrganStructureRecycleViewAdapter.ITEM_VIEW_TYPE_HEADER);

					leaders.add(header);
				}

				leaders.add(item);
			} else {
				if (members.isEmpty()) {
					ContactItem header = new ContactItem();
					header.setId("");
					header.setName(getString(R.string.contact_member));
					header.setType(HorOrganStructureRecycleViewAdapter.ITEM_VIEW_TYPE_HEADER);

					members.add(header);
				}
				members.add(item);
			}
		}

		items.addAll(leaders);
		items.addAll(members);

		for (Department dept : departments) {
			ContactItem item = new ContactItem();
			item.setType(HorOrganStructureRecycleViewAdapter.ITEM_VIEW_TYPE_DEPT);
			item.setId(dept.getDeptNID());
			item.setName(dept.getName());
			item.setTemp1(dept.getManager());
			item.setIcon(dept.getMinHeadURL());
			items.add(item);
		}

		// With no rows the empty view shows and mItems keeps its old content.
		if (items.size() > 0) {
			noData.setVisibility(View.GONE);
			mGirdView.setVisibility(View.VISIBLE);
			dismissDialogLoading();
			mItems.clear();
			mItems.addAll(items);
			if (mAdapter == null) {
				// The adapter's check flag is true only for multi-select (select mode without
				// single-select).
				mAdapter = new HorOrganStructureRecycleViewAdapter(mContext, mItems, mCurrentUser, isSelectMode && !isSingleSelectMode,
						useActive);
				mGirdView.setAdapter(mAdapter);
				if (isSingleSelectMode) {

					mAdapter.setOnDeptEnterClickListener(new HorOrganStructureRecycleViewAdapter.OnClick() {
						@Override
						public void onClick(int position) {
							ContactItem item = mItems.get(position);
						}
					});
				}
				// User rows return a vCard, deliver a single selection, toggle a multi-selection
				// or open the profile, in that priority; department rows drill down. Any exception
				// is printed and the tap ignored.
				mAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
						try {
							ContactItem user = mItems.get(position);
							if (HorOrganStructureRecycleViewAdapter.ITEM_VIEW_TYPE_USER == user.getType()) {
								if (isSendVCard) {
									Intent intent = new Intent();
									intent.putExtra("user", UcLibrayDBUtils.getInstance(mContext).getUser(user.getId()));
									getActivity().setResult(RESULT_OK, intent);
									AppManager.getAppManager().finishActivity(HorOrganStructureActivity.this);
									AppManager.getAppManager().finishActivity(SelectUserActivity.class);
								} else if (isSingleSelectMode) {
									User u = UcLibrayDBUtils.getInstance(context).getUser(user.getId());
									List<User> users = new ArrayList<User>();
									users.add(u);
									RmadApplication.selectSuccess.doNext(users);
									AppManager.getAppManager().finishActivity(HorOrganStructureActivity.this);
									AppManager.getAppManager().finishActivity(SelectUserActivity.class);
								} else if (isSelectMode) {
									if (!"1".equals(user.getTemp1())) {
										if (useActive) {
											return;
										}
									}

									if (!user.getId().equals(mCurrentUser)) {
										// A tick is allowed when unticking, when there is no
										// limit, or when room is left. Example: limit 3 with 3
										// chosen lets a checked row be unticked but not a new one
										// be added.
										if (user.isChecked() || maxSelectNum <= 0 || checkCount.canAdded()) {
											// 判断当前用户是否已选择，是的话不在添加，不是的话添加。
											if (user.isChecked()) {
												user.setChecked(false);
											    ((ImageView) view).setImageResource(R.drawable.transparent_bg);
											} else {
												user.setChecked(true);
                                                ((ImageView) view).setImageResource(R.mipmap.icon_contact_select_user_checked);
											}
											// Keeps mSelectedUser and the application list in step
											// with the new state.
											checkChangeListenerInterface.onChecked(user, user.isChecked());
										}
									}
								} else {
									startUserInfo(user.getId());
								}
							} else if (HorOrganStructureRecycleViewAdapter.ITEM_VIEW_TYPE_DEPT == user.getType()) {
								Department department = UcLibrayDBUtils.getInstance(mContext).getDepartment(user.getId());
								// Drilling down loads the department's contents, which then pushes
								// its id onto mHistory.
								setDept_Data(department.getDeptNID(), department.getTime());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				// In select mode the adapter reports checkbox changes to the same listener, the
				// limit hook is added only when a maximum exists, and the bottom grid resets to
				// 70dp.
				if (isSelectMode) {
					mAdapter.setOnCheckedChangeListener(checkChangeListenerInterface);
					if (maxSelectNum > 0) {
						mAdapter.setCheckCount(checkCount);
					}

					ViewGroup.LayoutParams lp =  gv_expand.getLayoutParams();
					lp.height = Tools.dip2px(mContext, 70);
					gv_expand.setLayoutParams(lp);
				}
			} else {
				mAdapter.notifyDataSetChanged();
			}
			// Each refresh starts at the top of the list.
			mGirdView.scrollToPosition(0);
		} else {
			mGirdView.setVisibility(View.GONE);
			noData.setVisibility(View.VISIBLE);
		}
	}

	private HorOrganStructureRecycleViewAdapter.CheckCount checkCount = new HorOrganStructureRecycleViewAdapter.CheckCount() {
		@Override
		public boolean canAdded() {
			// Example: maxSelectNum 5 with 4 chosen returns true; with 5 chosen, false.
			return mSelectedUser.size() < maxSelectNum;
		}
	};

	/**
	 * Keeps mSelectedUser and the application list in step; a ticked row is converted to a User
	 * before being added, and duplicates are skipped.
	 */
	private CheckChangeListenerInterface checkChangeListenerInterface = new CheckChangeListenerInterface() {
		@Override
		public void onChecked(ContactItem users, boolean isChecked) {
			if (isChecked) { // 已经被选中
				// 判断当前用户是否已选择，是的话不在添加，不是的话添加。
				if (!((BasicActivity) mContext).exist(mSelectedUser, users.getId())) {
					User u = ContactItem.convertFromItem(mContext, users);
					mSelectedUser.add(u);
					((RmadApplication) ((Activity) mContext).getApplication()).addUser(u);
				}
			} else {
				// 取消选中
				if (((BasicActivity) mContext).exist(mSelectedUser, users.getId())) {
					((BasicActivity) mContext).delete(mSelectedUser, users.getId());
					((RmadApplication) ((Activity) mContext).getApplication()).deleteUser(users.getId());
				}
			}

			// Confirm is disabled while nothing is chosen.
			if (mSelectedUser.isEmpty()) {
				mTitleView.setRightEnable(false);
			} else {
				mTitleView.setRightEnable(true);
			}
			selectedLinkmanGridViewAdapter.notifyDataSetChanged(bt_puck_up, gv_expand);
		}
	};

	/**
	 * 启动用户详情
	 *
	 * @param jid
	 */
	private void startUserInfo(String jid) {
		// Passes both the viewed user's nid and the logged-in user's nid.
		Intent intent = new Intent(mContext, IMUserInfoActivity.class);
		intent.putExtra("nid", jid);
		intent.putExtra("user", mCurrentUser);
		AppManager.getAppManager().startActivity((Activity) mContext, intent, getResources().getString(R.string.organ_structure));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hardware back goes up a level while more than one department is on the stack.
		if (keyCode == KeyEvent.KEYCODE_BACK && mHistory.size() > 1) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void goBack() {
		// 因为设置部门，会添加一条新的数据进去，所以回退要返回两个
		mHistory.pop();
		Department department = UcLibrayDBUtils.getInstance(mContext).getDepartment(mHistory.peek());
		mTitleView.setTitle(department == null ? "" : department.getName());
		setDept_Data(mHistory.pop(), department == null ? "" : department.getTime());
		// Runs with the stack already shortened by two, before the reload pushes the parent back.
		showOrDismissCLose();
		noData.setVisibility(View.GONE);
	}

	private void showOrDismissCLose() {
		// The extra left text shows only when more than two departments are stacked; in select
		// mode it is otherwise left as it is.
		if (mHistory.size() > 2) {
			mTitleView.setmSeLeftTextVisisbility(View.VISIBLE);
		} else if (!isSelectMode) {
			mTitleView.setmSeLeftTextVisisbility(View.GONE);
		}
	}

	/**
	 * Keyword search over local users off the main thread; a null or empty result becomes an empty
	 * list, and the results grid is shown even when empty.
	 */
	private void getDBData(final String keyword) {
		new AsyncTask<String, Void, List<User>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showDialogLoading(HorOrganStructureActivity.this);
			}

			@Override
			protected List<User> doInBackground(String... keyword) {
				List<User> users = UcLibrayDBUtils.getInstance(mContext).getUsersByKeyword(keyword[0]);
				if (users == null || users.size() == 0) {
					users = new ArrayList<User>();
				}
				return users;
			}

			@Override
			protected void onPostExecute(List<User> users) {
				super.onPostExecute(users);
				searchResult.setVisibility(View.VISIBLE);
				dismissDialogLoading();
				searchData.clear();
				searchData.addAll(users);
				searchGirdviewAdapter.notifyDataSetChanged();
			}
		}.execute(keyword);
	}
}
