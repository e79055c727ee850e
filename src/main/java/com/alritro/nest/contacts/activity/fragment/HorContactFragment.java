/*
 * Shows the contacts tab as a list of starred contacts, and in select mode lets the user pick one
 * or several people and hand them back through a shared callback. The starred ids come from a
 * local star table: getStarContacter resolves each id against the local user store, asks the
 * server for any it cannot find, and notifyUserDataChange turns the result into list rows. The
 * handler given to the common-contact request rewrites or trims the star table by message code and
 * then triggers the same reload. In multi-select mode the chosen people are kept both in
 * mSelectedUser and in the application's user list, and every add or remove path updates both
 * lists and the bottom avatar grid.
 */
package com.alritro.nest.contacts.activity.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;
import com.alritro.UcManager;
import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.model.User;
import com.alritro.model.UserDeparment;
import com.alritro.nest.AppManager;
import com.alritro.nest.BaseFragment;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.NSIMService;
import com.alritro.nest.RmadApplication;
import com.alritro.nest.bind.net.SPBindTenant;
import com.alritro.nest.contacts.activity.CompanyListActivity;
import com.alritro.nest.contacts.activity.HorOrganStructureActivity;
import com.alritro.nest.contacts.activity.IMUserInfoActivity;
import com.alritro.nest.contacts.activity.SelectUserActivity;
import com.alritro.nest.contacts.activity.ToOwnDepartmentActivity;
import com.alritro.nest.contacts.adapter.CheckChangeListenerInterface;
import com.alritro.nest.contacts.adapter.ContactItem;
import com.alritro.nest.contacts.adapter.HorOrganStructureRecycleViewAdapter;
import com.alritro.nest.contacts.adapter.SearchUserGridViewAdapter;
import com.alritro.nest.contacts.adapter.SelectedLinkmanGridViewAdapter;
import com.alritro.nest.contacts.model.dao.StarUserDao;
import com.alritro.nest.contacts.model.dao.UserDepartmentDao;
import com.alritro.nest.contacts.utils.UserTools;
import com.alritro.nest.search.activity.SearchActivity;
import com.alritro.nest.utils.Tools;
import com.alritro.nest.view.SideBar;
import com.alritro.nest.view.TitleView;
import com.alritro.park.R;
import com.alritro.util.OwnShareUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 水平岗位切换通讯录
 */
public class HorContactFragment extends BaseFragment {
	private View mView;// 整个视图布局
	private TextView mOrganStructure;// 组织结构
	private TextView mDepartment;// 所属部门

	private TitleView mTitleView;

	private RecyclerView mListView;

	private Context mContext;
	private HorOrganStructureRecycleViewAdapter mAdapter;
	/**
	 * The adapter is given this same list instance, so it is only ever cleared and refilled in
	 * place, never reassigned.
	 */
	private List<ContactItem> mItems = new ArrayList<ContactItem>();
	private String mCurrentUser;
	private String mCompanyId;
	/**
	 * Department ids of the current user, refreshed by setHeaderVisible. The department button
	 * opens one screen for exactly one id, a chooser for several, and a toast when the array is
	 * null or empty.
	 */
	private String[] ids = null;
	private boolean move = false;
	private int mIndex = -1;
	private SideBar mSideBar;
	private LinearLayoutManager layoutManager = null;
	/**
	 * Starred users from the last completed star load; every list row built in
	 * notifyUserDataChange comes from here.
	 */
	private List<User> mStarContacterList = new ArrayList<User>();

	// 无公司的View
	private TextView mNoCompany;
	// 有公司的View
	private LinearLayout header;
	// 没有公司的View
	private LinearLayout headerNoCompany;
	private TextView mCompany;
	// 无用户头像
	private TextView mNoUserImage;
	// 提示框
	private ProgressDialog nsMeapProgressDialog;

	// 已选人员控件
	private LinearLayout mSelectResultLayout;

	// 收缩与下拉控件
	private CheckBox bt_puck_up;

	// 已选人员头像列表
	private GridView gv_expand;

	private EditText searchEditText;

	private GridView searchResult;

	private SearchUserGridViewAdapter searchGirdviewAdapter;
	private SelectedLinkmanGridViewAdapter selectedLinkmanGridViewAdapter;
	private LinearLayout searchLayout;

	/**
	 * Backing list of the search grid adapter, refilled in place after each keyword query.
	 */
	private List<User> searchData = new ArrayList<>();

	/**
	 * Registered while the fragment is shown and resumed, and null otherwise, so that register and
	 * unregister each happen once.
	 */
	private UserStatusChangeReceiver receiver;

	//是否选择人员模式
	private boolean isSelectMode = false;
	//是否单选人员模式
	private boolean isSingleSelectMode = false;
	//最大选择数
	private int maxSelectNum = 0;

	//已选人员集合
	private List<User> mSelectedUser = new ArrayList<User>();
	/**
	 * Taken from the select_im argument. When true, a person whose active status is not "1" is
	 * skipped on tap in the search results, and the flag is also passed to both adapters.
	 */
	boolean useActive = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Preferences are read first because the click listeners set up in initView send
		// mCurrentUser and mCompanyId; mCompanyId comes from the companyName key.
		mContext = getActivity();
		sp = mContext.getSharedPreferences("imusername", Context.MODE_PRIVATE);
		mCurrentUser = sp.getString("nid", "");
		mCompanyId = sp.getString("companyName", "");
		Bundle bundle = getArguments();
		if (null != bundle) {
			isSelectMode = bundle.getBoolean("isSelectMode");
			maxSelectNum = bundle.getInt("maxSelectNum");
			isSingleSelectMode = bundle.getBoolean("isSingleSelectMode");
		}
		mView = inflater.inflate(R.layout.fragment_contact_horcontact, null);
		if(getArguments()!=null){
			useActive = getArguments().getBoolean("select_im");
		}
		// The views must exist before the star loads run, since their completion builds rows into
		// mListView and toggles mNoUserImage.
		initView();
		// The local star table is shown first; the network request then refreshes that table
		// through handler.
		getStarContacter();
		getNetStarContacter();
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mTitleView = (TitleView) mView.findViewById(com.cjj.R.id.title);
		searchLayout = (LinearLayout) mView.findViewById(R.id.horcontact_search);
		header = (LinearLayout) mView.findViewById(R.id.horcontact_header);
		headerNoCompany = (LinearLayout) mView.findViewById(R.id.horcontact_header_no_company);
		setHeaderVisible();
		mListView = (RecyclerView) mView.findViewById(R.id.main_contact_tab_listview);
		layoutManager = new LinearLayoutManager(getActivity());
		mListView.setLayoutManager(layoutManager);
		mDepartment = (TextView) mView.findViewById(R.id.contact_own_department);
		mDepartment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With one department the app goes straight to its structure screen with
				// to_department set; with several it opens ToOwnDepartmentActivity so the user can
				// choose among them.
				if (null != ids && ids.length == 1) {
					Intent intent = new Intent(mContext,
							HorOrganStructureActivity.class);
					intent.putExtra("userId", mCurrentUser);
					intent.putExtra("companyId", mCompanyId);
					intent.putExtra("to_department", ids[0]);
					intent.putExtra("isSelectMode", isSelectMode);
					intent.putExtra("maxSelectNum", maxSelectNum);
					intent.putExtra("isSingleSelectMode", isSingleSelectMode);
					intent.putExtra("select_im",getArguments() == null ? false : getArguments().getBoolean("select_im"));
					// In select mode the next screen's back label is the back-button string,
					// otherwise the current title.
					AppManager.getAppManager().startActivity((Activity) mContext,
							intent, isSelectMode ?
							getString(R.string.button_back):
							mTitleView.getTitle());
				} else if (null != ids && ids.length > 1) {
					Intent intent = new Intent(mContext,
							ToOwnDepartmentActivity.class);
					intent.putExtra("userId", mCurrentUser);
					intent.putExtra("companyId", mCompanyId);
					intent.putExtra("isSelectMode", isSelectMode);
					intent.putExtra("maxSelectNum", maxSelectNum);
					intent.putExtra("isSingleSelectMode", isSingleSelectMode);
					intent.putExtra("select_im",getArguments() == null ? false : getArguments().getBoolean("select_im"));
					AppManager.getAppManager().startActivity((Activity) mContext,
							intent, isSelectMode ? getString(R.string.button_back) : mTitleView.getTitle());
				} else {
					NSMeapToast.showToast(mContext,
							R.string.no_dept);
				}
			}
		});
		mOrganStructure = (TextView) mView.findViewById(R.id.contact_organ_structure);
		// Opens the structure screen with no user, company or department extras, carrying only the
		// selection settings.
		mOrganStructure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						HorOrganStructureActivity.class);
				intent.putExtra("isSelectMode", isSelectMode);
				intent.putExtra("maxSelectNum", maxSelectNum);
				intent.putExtra("select_im",getArguments() == null ? false : getArguments().getBoolean("select_im"));
				intent.putExtra("isSingleSelectMode", isSingleSelectMode);
				AppManager.getAppManager().startActivity((Activity) mContext,
						intent, isSelectMode ?
						getString(R.string.back):
						mTitleView.getTitle());
			}
		});
		// 无公司的View
		mNoCompany = (TextView) mView.findViewById(R.id.contact_park_no_company);
		// Both company labels open the company list with an empty back title.
		mNoCompany.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext,
						CompanyListActivity.class);
				AppManager.getAppManager()
						.startActivity(getActivity(), intent, "");
			}
		});
		// 有公司的View
		mCompany = (TextView) mView.findViewById(R.id.contact_park_company);
		mCompany.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(
						mContext, CompanyListActivity.class);
				AppManager.getAppManager()
						.startActivity(getActivity(), intent, "");
			}
		});
		mNoUserImage = (TextView) mView.findViewById(R.id.iv_no_common_contact);
		bt_puck_up = (CheckBox) mView.findViewById(R.id.bt_puck_up);
		bt_puck_up.setVisibility(View.GONE);
		// Select mode builds the bottom selection panel, the confirm button, the back handling and
		// the inline search; otherwise only a search shortcut is shown.
		if (isSelectMode) {
			mTitleView.setTitle(R.string.menu_left_contact);
			((RmadApplication) ((Activity) mContext).getApplication()).getUsers().clear();
			// Confirm stays disabled until at least one person is chosen; each add or remove path
			// below enables it only for a non-empty selection.
			mTitleView.setRightEnable(false);
			mSelectResultLayout = (LinearLayout) mView.findViewById(R.id.l_bottom_layout);
			mSelectResultLayout.setVisibility(View.VISIBLE);
			gv_expand = (GridView) mView.findViewById(R.id.gv_selectedlinkman);
			bt_puck_up.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
					ViewGroup.LayoutParams lp = gv_expand.getLayoutParams();
					// When checked, the avatar grid expands to 140dp; when unchecked, it collapses
					// to 70dp. Both sizes are converted to pixels for the device density.
					if (b) {
						lp.height = Tools.dip2px(mContext,140);
					} else {
						lp.height = Tools.dip2px(mContext,70);
					}
					gv_expand.setLayoutParams(lp);
				}

			});
			// mSelectedUser mirrors the application's shared list, and every later add or remove
			// changes both.
			mSelectedUser.addAll(((RmadApplication) ((Activity) mContext).getApplication()).getUsers());
			selectedLinkmanGridViewAdapter = new SelectedLinkmanGridViewAdapter(mContext, mSelectedUser);
			gv_expand.setAdapter(selectedLinkmanGridViewAdapter);
			selectedLinkmanGridViewAdapter.notifyDataSetChanged(bt_puck_up, gv_expand);
			gv_expand.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					// Removing avatar i also unchecks the list row with the same id. Only the
					// first match is updated, and only that row is redrawn.
					User u = mSelectedUser.get(i);
					mSelectedUser.remove(i);
					((RmadApplication) ((Activity) mContext).getApplication()).deleteUser(u.getUserNID());
					for(int index = 0 ; index < mItems.size(); index++){
						if(u.getUserNID().equals(mItems.get(index).getId())){
							mItems.get(index).setChecked(false);
							mAdapter.notifyItemChanged(index);
							break;
						}
					}
					selectedLinkmanGridViewAdapter.notifyDataSetChanged(bt_puck_up, gv_expand);
					if(mSelectedUser.isEmpty()){
						mTitleView.setRightEnable(false);
					}else{
						mTitleView.setRightEnable(true);
					}
				}
			});
			mTitleView.setLeftIcon(R.drawable.back);
				mTitleView.setLeftText(R.string.back);
				mTitleView.setLeftClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Back first closes open search results and the keyboard, and leaves the
						// selection screen only when the results are already hidden. searchResult
						// is assigned further down, but this code runs only on click, after
						// initView has finished.
						if (View.GONE == searchResult.getVisibility()) {
							AppManager.getAppManager().finishActivity(SelectUserActivity.class);
						} else {
							searchResult.setVisibility(View.GONE);
							InputMethodManager imm = (InputMethodManager)mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
						}

					}
				});

				mTitleView.setRightText(getResources().getString(R.string.confirm));
				mTitleView.setRightClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The shared callback may be null; in that case the screen still closes
						// without returning anyone.
						if (RmadApplication.selectSuccess != null) {
							RmadApplication.selectSuccess.doNext(mSelectedUser);
						}
						AppManager.getAppManager().finishActivity(SelectUserActivity.class);
					}
				});
			searchResult = (GridView) mView.findViewById(R.id.search_result);
			searchGirdviewAdapter = new SearchUserGridViewAdapter(mContext, searchData,useActive);
			searchResult.setAdapter(searchGirdviewAdapter);
			searchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					User u = searchData.get(position);
					// With useActive set, a person whose active status is not "1" cannot be
					// picked, and the tap leaves everything as it is.
					if(!"1".equals(u.getActiveStatus())&&useActive){
					}
					else{
						// Single select returns just the tapped person at once and closes the
						// screen.
						if(isSingleSelectMode){
							if(null != u && RmadApplication.selectSuccess != null){
								List<User> users = new ArrayList<User>();
								users.add(u);
								RmadApplication.selectSuccess.doNext(users);
								AppManager.getAppManager().finishActivity(SelectUserActivity.class);
							}
						} else {
							// A person is added only when not already selected, not the current
							// user, and within the limit; a maxSelectNum of zero or less means no
							// limit here. Example: with a limit of 3 and 3 already chosen,
							// canAdded is false, so the tap only closes the results.
							if (!((SelectUserActivity) getActivity()).exist(mSelectedUser, u.getUserNID()) && !mCurrentUser.equals(u.getUserNID()) && (maxSelectNum <= 0 || checkCount.canAdded())) {
								((RmadApplication) ((Activity) mContext).getApplication()).addUser(u);
								mSelectedUser.add(searchData.get(position));
								notifyUserDataChange();
								searchResult.setVisibility(View.GONE);
							} else {
								searchResult.setVisibility(View.GONE);
							}
							// Clearing the field fires afterTextChanged with empty text, which the
							// guard there ignores, so no new query runs.
							searchEditText.setText("");
							InputMethodManager imm = (InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
							if(mSelectedUser.isEmpty()){
								mTitleView.setRightEnable(false);
							}else{
								mTitleView.setRightEnable(true);
							}
						}
					}

				}
			});

			searchEditText = (EditText) mView.findViewById(R.id.search);
			searchEditText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2,
										  int arg3) {

				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

				}

				@Override
				public void afterTextChanged(Editable arg0) {
					// Each non-empty edit starts its own query. Typing "ab" runs one query for "a"
					// and one for "ab", and whichever finishes last fills the grid.
					if (!TextUtils.isEmpty(searchEditText.getText().toString())) {
						getDBData(searchEditText.getText().toString());
					}
				}
			});
		} else {
			mTitleView.setTitle(R.string.main_tab_contact);
			mTitleView.setShowSearch(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A bound tenant id of "000" shows a dialog instead of opening search;
					// setHeaderVisible uses the same test to show the no-company header.
					if("000".equals(SPBindTenant.BindTenantSP.getInstance(mContext).getBindTenantId())){
						showDialog();
						return;
					}
					Intent intent = new Intent(mContext,
							SearchActivity.class);
					intent.putExtra("index", R.string.text_indicator_contact);
					AppManager.getAppManager().startActivity(((BasicActivity) mContext), intent, "");
				}
			});

			searchLayout.setVisibility(View.GONE);
		}
		mSideBar = (SideBar) mView.findViewById(R.id.sideBar);
		mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// The side bar letter is mapped to an adapter position, and the list then scrolls
				// so that row sits at the top where possible.
				moveToPosition(mAdapter.getPosition(s));
			}
		});

	}
	/**
	 * 控制标题的显示
	 */
	private void setHeaderVisible() {
		// With the "000" tenant id the company header is made INVISIBLE, so it keeps its space,
		// while the no-company header is shown.
		if("000".equals(SPBindTenant.BindTenantSP.getInstance(mContext).getBindTenantId())){
			headerNoCompany.setVisibility(View.VISIBLE);
			header.setVisibility(View.INVISIBLE);
		} else {
			headerNoCompany.setVisibility(View.GONE);
			header.setVisibility(View.VISIBLE);
		}
		// The ids are re-read on every call, including from the broadcast receiver and when the
		// fragment is shown again, so the department button always uses the current ids.
		ids = OwnShareUtil.getInstance(context).getDepartmentIds();
	}

	/**
	 * 从数据库里获取搜索的结果数据
	 * @param keyword
	 */
	private void getDBData(String keyword) {
		new AsyncTask<String, Void, List<User>>() {
			@Override
			protected void onPreExecute() {
				// One dialog is created lazily and reused by every later search.
				if (nsMeapProgressDialog == null) {
					nsMeapProgressDialog = new ProgressDialog(mContext);
				}
				nsMeapProgressDialog.setMessage(mContext.getString(R.string.loading));
				nsMeapProgressDialog.setCancelable(true);
				nsMeapProgressDialog.show();
				super.onPreExecute();
			}

			@Override
			protected List<User> doInBackground(String... params) {
				List<User> users = UcLibrayDBUtils.getInstance(mContext).getUsersByKeyword(params[0]);
				// A non-null list always reaches onPostExecute, so an empty result simply clears
				// the grid.
				if(users == null || users.size() == 0) {
					users = new ArrayList<User>();
				}
				return users;
			}

			@Override
			protected void onPostExecute(List<User> users) {
				super.onPostExecute(users);
				searchResult.setVisibility(View.VISIBLE);
				if (nsMeapProgressDialog != null && nsMeapProgressDialog.isShowing()) {
					nsMeapProgressDialog.dismiss();
				}
				// Refilled in place because the grid adapter holds this same list.
				searchData.clear();
				searchData.addAll(users);
				searchGirdviewAdapter.notifyDataSetChanged();
			}
		}.execute(keyword);
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// A message with what 1000 replaces the whole star table, 100 deletes the listed users
			// from it, and 200 shows msg.obj as a toast; any other code is ignored.
			switch (msg.what) {
				case 1000:
					final List<User> userList = (List<User>) msg.obj;
					try {
						// The table is emptied on this handler's thread before the background save
						// starts, so the reload after saving sees only the new list.
						StarUserDao.getInstance(mContext).getDbUtils().deleteAll(User.class);
					} catch (DbException e) {
						e.printStackTrace();
					}
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							try {
								// A failed save is only logged; the reload then shows whatever
								// rows are left in the table.
								StarUserDao.getInstance(mContext).getDbUtils().saveAll(userList);
							} catch (DbException e) {
								e.printStackTrace();
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void aVoid) {
							super.onPostExecute(aVoid);
							getStarContacter();
						}
					}.execute();
					break;
				case 100:
					final List<User> users = (List<User>) msg.obj;
					for(User user : users) {
						try {
							// Each deletion is tried separately, so one failure does not stop the
							// rest, and a single reload follows.
							StarUserDao.getInstance(mContext).getDbUtils().deleteById(User.class, user.getUserNID());
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
					getStarContacter();
					break;
				case 200:
					NSMeapToast.showToast(mContext,(String)msg.obj);
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}

	};
	/**
	 * Rebuilds mItems from mStarContacterList. It does nothing while the fragment is detached,
	 * hidden or not resumed, so background results are shown only on a later call, such as the
	 * reload run when the fragment is shown again.
	 */
	private void notifyUserDataChange() {
		if (isDetached() || isHidden() || !isResumed()) {
			return;
		}
		List<ContactItem> items = new ArrayList<>();
		if (mStarContacterList != null && !mStarContacterList.isEmpty()) {
			for (User user : mStarContacterList) {
				// In select mode each starred user's checked flag is recomputed from mSelectedUser
				// on every rebuild, so the rows match the current selection.
				if (isSelectMode) {
					if (user != null && ((BasicActivity) mContext).exist(mSelectedUser, user.getUserNID())) {
						user.setChecked(true);
					} else {
						user.setChecked(false);
					}
				}
				ContactItem item = new ContactItem();
				// A user id of "-100" becomes a header row with an empty id and only the name. Any
				// other id becomes a user row carrying the avatar, the active status in temp1 and
				// the checked state.
				if ("-100".equals(user.getUserNID())) {
					item.setType(HorOrganStructureRecycleViewAdapter.ITEM_VIEW_TYPE_HEADER);
					item.setId("");
					item.setName(user.getName());
				} else {
					item.setType(HorOrganStructureRecycleViewAdapter.ITEM_VIEW_TYPE_USER);
					item.setId(user.getUserNID());
					item.setName(user.getName());
					item.setIcon(user.getMinHeadURL());
					item.setTemp1(user.getActiveStatus());
					item.setChecked(user.isChecked());
				}
				items.add(item);
			}
		}
		mItems.clear();
		mItems.addAll(items);
		// The empty-state view shows whenever no rows were built, including when the star list is
		// empty.
		if (mItems.isEmpty()) {
			mNoUserImage.setVisibility(View.VISIBLE);
		} else {
			mNoUserImage.setVisibility(View.GONE);
		}

		if (mAdapter == null) {
			// The adapter is created on the first rebuild only, and later rebuilds just notify it.
			// Its fourth argument is true only for multi-select, that is, select mode without
			// single select.
			mAdapter = new HorOrganStructureRecycleViewAdapter(mContext, mItems, mCurrentUser, !isSelectMode || isSingleSelectMode ? false : true,useActive);
			mListView.setAdapter(mAdapter);
			if(isSingleSelectMode){
				mAdapter.setOnDeptEnterClickListener(new HorOrganStructureRecycleViewAdapter.OnClick() {
					@Override
					public void onClick(int position) {
						ContactItem item = mItems.get(position);
					}
				});
			}
			// The limit is passed to the adapter only when it is positive; with no limit the
			// adapter is given no count check.
			if (maxSelectNum > 0) {
				mAdapter.setCheckCount(checkCount);
			}

			if (isSelectMode && !isSingleSelectMode) {
				((RmadApplication) ((Activity) mContext).getApplication()).getUsers().clear();
				mAdapter.setOnCheckedChangeListener(checkChangeListenerInterface);
				ViewGroup.LayoutParams lp = gv_expand.getLayoutParams();
				// The avatar grid starts collapsed at 70dp.
				lp.height = Tools.dip2px(mContext, 70);
				gv_expand.setLayoutParams(lp);
			} else {
				// In single select and on the normal contacts tab, row taps are handled here
				// instead.
				mAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						ContactItem user = mItems.get(position);
						if (isSingleSelectMode) {
							User u = null;
							try {
								// The tapped row is reloaded from the local user store by its id.
								// If that throws or finds nothing, no one is returned, but the
								// screen still closes.
								u = UcLibrayDBUtils.getInstance(context).getUser(user.getId());
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (null != u && RmadApplication.selectSuccess != null) {
								List<User> users = new ArrayList<User>();
								users.add(u);
								RmadApplication.selectSuccess.doNext(users);
							}
							AppManager.getAppManager().finishActivity(SelectUserActivity.class);
						} else {
							if (isSelectMode) {
								//选择人员
								if(!"1".equals(user.getTemp1())&&useActive){
								} else if (user.getId().equals(mCurrentUser)) {

								} else {
									if (checkCount.canAdded()) {
										if (user.isChecked()) {
											user.setChecked(false);
											((ImageView) view).setImageResource(R.drawable.transparent_bg);
										} else {
											user.setChecked(true);
											((ImageView) view).setImageResource(R.mipmap.icon_contact_select_user_checked);
										}
										checkChangeListenerInterface.onChecked(user, user.isChecked());
									}

								}

							} else {
								//点击跳转人员详情
								try {
									// Only user rows open the detail screen; header rows do
									// nothing when tapped.
									if (HorOrganStructureRecycleViewAdapter.ITEM_VIEW_TYPE_USER == user.getType()) {
										Intent infoIntent = new Intent(mContext, IMUserInfoActivity.class);
										infoIntent.putExtra("nid", user.getId());
										infoIntent.putExtra("user", mCurrentUser);
										AppManager.getAppManager().startActivity((Activity) mContext, infoIntent, mTitleView.getTitle());
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				});
			}
		} else {
			// The rows are already refilled in place, so notifying the adapter is enough; in
			// select mode the avatar grid is refreshed as well.
			mAdapter.notifyDataSetChanged();
			if (isSelectMode) {
				selectedLinkmanGridViewAdapter.notifyDataSetChanged(bt_puck_up, gv_expand);
			}
		}
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		NSMeapLogger.i("hidden :: " + hidden);
		// Showing the fragment again resyncs mSelectedUser with the shared list, reloads the stars
		// and the header, and registers the receiver; hiding it unregisters the receiver.
		if (!hidden) {
			if (isSelectMode) {
				mSelectedUser.clear();
				mSelectedUser.addAll(((RmadApplication) ((Activity) mContext).getApplication()).getUsers());
				mTitleView.refreshView();
			}
			getStarContacter();
			setHeaderVisible();
			// The null check avoids a second registration when onResume has already registered the
			// receiver.
			if (receiver == null) {
				receiver = new UserStatusChangeReceiver();
				mContext.registerReceiver(receiver, new IntentFilter("USER_STATUS_CHANGE_ACTION"));
			}
		} else {
			if (receiver != null) {
				mContext.unregisterReceiver(receiver);
				receiver = null;
			}
		}
	}

	public void onResume() {
		super.onResume();
		// Pairs with onPause. onHiddenChanged uses the same null checks, so either path may
		// register or unregister first without doubling.
		if (receiver == null) {
			receiver = new UserStatusChangeReceiver();
			mContext.registerReceiver(receiver, new IntentFilter("USER_STATUS_CHANGE_ACTION"));
		}
	}

	public void onPause() {
		super.onPause();
		if (receiver != null) {
			mContext.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	/**
	 * Listens for USER_STATUS_CHANGE_ACTION and re-evaluates which header to show and the
	 * department ids.
	 */
	class UserStatusChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			setHeaderVisible();
		}
	}

	/**
	 * 设置岗位最大可选数量
	 */
	private HorOrganStructureRecycleViewAdapter.CheckCount checkCount = new HorOrganStructureRecycleViewAdapter.CheckCount() {
		@Override
		public boolean canAdded() {
			// Checks whether one more person may be added. Example: with maxSelectNum 3 it returns
			// true when 0 to 2 are chosen and false at 3; with maxSelectNum 0 it is always false.
			if (mSelectedUser.size() < maxSelectNum) {
				return true;
			}
			return false;
		}
	};


	/**
	 * 人员头像筛选下方数据更新
	 */
	private CheckChangeListenerInterface checkChangeListenerInterface = new CheckChangeListenerInterface() {
		@Override
		public void onChecked(ContactItem users, boolean isChecked) {

			// Checking adds the person once, converted from the row to a User, to both
			// mSelectedUser and the shared list; the exist test prevents duplicates. Unchecking
			// removes the person from both lists by id.
			if (isChecked) {
				if (!((BasicActivity) mContext).exist(mSelectedUser, users.getId())){
					User u = ContactItem.convertFromItem(mContext, users);
					mSelectedUser.add(u);
					((RmadApplication) ((Activity) mContext).getApplication()).addUser(u);
				}
			} else {
				if (((BasicActivity) mContext).exist(mSelectedUser, users.getId())) {
					((BasicActivity) mContext).delete(mSelectedUser, users.getId());
					((RmadApplication) ((Activity) mContext).getApplication()).deleteUser(users.getId());
				}
			}
			if (mSelectedUser.isEmpty()) {
				mTitleView.setRightEnable(false);
			} else {
				mTitleView.setRightEnable(true);
			}
			selectedLinkmanGridViewAdapter.notifyDataSetChanged(bt_puck_up, gv_expand);
		}
	};

	/**
	 * Ids of starred users not found locally whose server lookup is still pending; the list reload
	 * waits until this set is empty.
	 */
	private HashSet<String> hashSet = new HashSet<>();
	/**
	 * Users returned by those lookups; cleared at the start of each star load.
	 */
	private ArrayList<User> users = new ArrayList<>();

	private SharedPreferences sp;

	/**
	 * True while the star load runs in the background, so lookups that finish meanwhile do not
	 * start a second load.
	 */
	private boolean isSync = false;

	/**
	 * 监听获取岗位人员信息的回调方法
	 */
	class UserListener implements UcManager.GetUserListener {
		private String id;
		public UserListener(String nid){
			this.id = nid;
		}
		@Override
		public void onSuccess(User user) {
			hashSet.remove(id);
			List<UserDeparment> userDeparment = UserDepartmentDao.getDepartmentListByUserId(mContext, id);
			// Positions are joined with "、" and the trailing separator is cut off: positions "A"
			// and "B" give "A、B、", then "A、B".
			String job = "";
			if(userDeparment != null) {
				for(int i = 0; i<userDeparment.size(); i++) {
					job = job + userDeparment.get(i).getPositionName()+"、";
				}
			}
			if(job.length()>0) {
				job = job.substring(0, job.length()-1);
			}
			user.setJob(job);
			users.add(user);
			isnotifyUserDataChange();
		}
		@Override
		public void onFailed(NSMeapHttpServerErrorException e) {
			hashSet.remove(id);
			isnotifyUserDataChange();
		}

		@Override
		public void onFailed(String message) {
			hashSet.remove(id);
			isnotifyUserDataChange();
		}
	}

	private boolean isnotifyUserDataChange() {
		// Reloads only when no lookup is pending, at least one lookup succeeded, no load is
		// running and the fragment is visible. The return value is always true.
		if(hashSet.isEmpty() && !users.isEmpty() && !isSync && isVisible()) {
			getStarContacter();
		}
		return true;
	}

	private AsyncTask mAsyncTask;
	private void getStarContacter() {
		// A new load starts only if no earlier one is running; a call made during a run is
		// dropped, not queued.
		if (null == mAsyncTask || !AsyncTask.Status.RUNNING.name().equals(mAsyncTask.getStatus().name())) {
			mAsyncTask = new AsyncTask<Void, Void, List<User>>() {
				@Override
				protected void onPreExecute() {

				}

				@Override
				protected List<User> doInBackground(Void... params) {
					isSync = true;
					users.clear();
					List<User> starUsers = new ArrayList<>();
					try {
						if (StarUserDao.getInstance(mContext).getDbUtils() == null) {
							starUsers = new ArrayList<>();
						} else {
							SqlInfo sqlInfo = new SqlInfo();
							// Only the starred ids are read from the star table; the user details
							// come from the local user store.
							sqlInfo.setSql("select userId from USER");
							List<DbModel> users = StarUserDao.getInstance(mContext).getDbUtils().findDbModelAll(sqlInfo);
							if (users != null) {
								User user = null;
								for (DbModel model : users) {
									String id = model.getString("userId");
									try {
										user = UcLibrayDBUtils.getInstance(mContext).getUser(id);
									} catch (Exception e) {
										e.printStackTrace();
									}
									// An id missing locally is recorded in hashSet and fetched
									// from the server, and its UserListener later decides whether
									// to reload.
									if (user == null) {
										hashSet.add(id);
										UcManager.getInstance(mContext).findUserByNid(NSIMService.getInstance(mContext).getSSoTicket(), id, mCompanyId, new UserListener(id));
									} else {
										hashSet.remove(id);
										List<UserDeparment> userDeparments = UserDepartmentDao.getDepartmentListByUserId(mContext, id);
										String job = "";
										if (userDeparments != null) {
											for (int i = 0; i < userDeparments.size(); i++) {
												// Blank position names are skipped here, so a user
												// with positions "" and "B" gets the job "B".
												if (!TextUtils.isEmpty(userDeparments.get(i).getPositionName())) {
													job = job + userDeparments.get(i).getPositionName() + "、";
												}
											}

										}
										if (job.length() > 0) {
											job = job.substring(0, job.length() - 1);
										}
										user.setJob(job);
										starUsers.add(user);
									}
								}
								// Starred users are also written to the device contacts, but only
								// when both contact permissions are granted and the setting is
								// enabled.
								if (Tools.checkPermission(Manifest.permission.READ_CONTACTS, mContext) && Tools.checkPermission(Manifest.permission.WRITE_CONTACTS, mContext) && NSIMService.getInstance(mContext).isAddUserToContact()) {
									UserTools.addUserToContact(mContext, starUsers, true);
								}
							}
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
					// A database error is logged, and whatever was collected so far is returned.
					return starUsers;
				}

				@Override
				protected void onPostExecute(List<User> result) {
					isSync = false;
					// An empty or null result clears the list, so the empty-state view appears in
					// the rebuild.
					if (null != result && result.size() > 0) {
						mStarContacterList.clear();
						mStarContacterList.addAll(result);
					} else {
						mStarContacterList.clear();
					}
					notifyUserDataChange();
				}
			}.execute();
		}
	}

	private void getNetStarContacter() {
		// The handler passed here is the one whose message codes 1000 and 100 update the star
		// table and reload the list.
		UcManager.getInstance(mContext).findCommonContact(mCompanyId,
				NSIMService.getInstance(mContext).getSSoTicket(), handler);

	}

	/**
	 * Scrolls so that the given position sits at the top when possible.
	 */
	private void moveToPosition(int position) {
		int firstPos = layoutManager.findFirstVisibleItemPosition(); // 屏幕中第一个item的序号
		int lastPos = layoutManager.findLastVisibleItemPosition();   // 屏幕中最后一个item的序号
		if (position <= firstPos) {
			mListView.scrollToPosition(position);	// item在屏幕第一个以上，滑动至item最顶端
		} else if (position <= lastPos) {
			// Example: with rows 10 to 20 visible and a target of 15, child 5 is on screen, and
			// scrolling by its top offset lifts it to the top.
			int top = mListView.getChildAt(position - firstPos).getTop();
			mListView.scrollBy(0, top);				// item在第一个和最后一个之间，滑动到item最顶端
		} else {
			mListView.scrollToPosition(position);	// item在最后一个以下，将滑动到此item，但实际效果是将此item至于屏幕最下端（剩余空间不够，无法顶到最顶端）
			mIndex = position;						// 记录item序号
			move = true;							// 移动标志
		}
	}
}
