/*
 * Shows one department's head image, name, description and member count, plus a list of its
 * leaders, for the department whose id arrives in the "deptId" extra. onCreate starts server
 * requests through UcManager that report back to mHandler, and meanwhile fills the screen from
 * local databases. Message 100 stores the server's Department and redraws it, and message 100000
 * reloads the member list. initData and initUserList each read a database in an AsyncTask and
 * update views in onPostExecute, sharing mDepartment and mDeptId. The "from" extra picks which
 * database holds the department and whether members are also requested from the server.
 */
package com.alritro.nest.contacts.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.alritro.UcManager;
import com.alritro.dao.DepartmentDBUtils;
import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.model.Department;
import com.alritro.model.User;
import com.alritro.model.UserDeparment;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.NSIMService;
import com.alritro.nest.contacts.adapter.AddressAdapter;
import com.alritro.nest.utils.UserUtils;
import com.alritro.nest.view.TitleView;
import com.alritro.park.R;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * <li>组属性界面</li>
 * </p>
 */
public class DepartmentPropertyActivity extends BasicActivity {
    // 当前用户的userId
    private String mCurrentUser;
    /**
     * Replaced with a new adapter on every non-empty member list, so it is never reused between
     * loads.
     */
    private AddressAdapter mAddressAdapter;
    /**
     * Set from server message 100, from a database in initData, or to an empty placeholder; once
     * non-null, initData skips its database lookup.
     */
    private Department mDepartment;
    // 所属公司的Id
    private String mCompanyId;
    // 部门Id
    private String mDeptId;
    /**
     * Any non-empty value makes initData read the department from DepartmentDBUtils and makes
     * initNetData also request the department's members.
     */
    private String from;
    private ImageView mDeptHead;
    private TextView mDeptUserCount;
    private TextView mDeptName;
    private TextView mDeptDesc;
    // 部门人员列表
    private ListView mListView;
    private TitleView mTitleView;
    private DisplayImageOptions options;
    private long count;
    /**
     * Cleared in onPause and set again in onResume; initUserList only dismisses the loading dialog
     * before its query while this is true.
     */
    private boolean isForeground = true;
    // 处理查询的返回
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 加载用户列表
                case 100000:
                    dismissDialogLoading();
                    initUserList();
                    break;
                // 获取信息出错
                case 100001:
                    dismissDialogLoading();
                    // Error messages carry their text as a String in msg.obj, shown as a toast.
                    String message = (String) msg.obj;
                    NSMeapToast.showToast(context, message);
                    break;
                // 拿到部門信息
                case 100:
                    dismissDialogLoading();
                    // Setting mDepartment before initData makes it skip the database and redraw
                    // straight from the server's object.
                    mDepartment = (Department) msg.obj;
                    initData();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_department_property);
        // 获取传递进来的用户ID
        mCurrentUser = getIntent().getStringExtra("userId");
        // 获取传递进来的公司Id
        mCompanyId = getIntent().getStringExtra("companyId");
        // 一个部門的ID
        mDeptId = getIntent().getStringExtra("deptId");
        from = getIntent().getStringExtra("from");
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.group_normal) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.group_normal) // 设置图片加载/解码过程中错误时候显示的图片
                .showImageOnLoading(R.drawable.group_normal) // 设置图片加载过程中显示的图片
                .bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)// 图片按2的整数倍缩小
                .cacheInMemory(false) // 不使用内存缓存
                .cacheOnDisk(true).considerExifParams(true)// 启用外存缓存
                .displayer(new RoundedBitmapDisplayer(20))// 设置显示风格这里是图片 圆角效果
                .build();
        // 获取内部ui
        initView();
        // 拿到网络数据
        initNetData();
        // 显示对应ui
        initData();
        // 加载成员列表
        initUserList();

    }

    /**
     * 获取内部空间ui
     */
    private void initView() {
        mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
        mTitleView.setLeftIcon(R.drawable.back);
        mTitleView.setLeftText();
        mTitleView.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title's back button closes this screen through AppManager instead of calling
                // finish directly.
                AppManager.getAppManager().finishActivity(DepartmentPropertyActivity.this);
            }
        });
        mDeptHead = (ImageView) this.findViewById(R.id.department_property_head);
        mDeptUserCount = (TextView) this.findViewById(R.id.department_property_count);
        mDeptName = (TextView) this.findViewById(R.id.department_property_name);
        mDeptDesc = (TextView) this.findViewById(R.id.department_property_describe);
        mListView = (ListView) this.findViewById(R.id.department_property_listview);
    }

    /**
     * 显示数据
     */
    private void initData() {
        // Runs once from onCreate and again for every message 100, so each call must redraw all
        // department views from scratch.
        new AsyncTask<Void, Void, Department>() {

            @Override
            protected Department doInBackground(Void... params) {
                if (mDepartment == null) {
                    // No "from" extra reads the department from UcLibrayDBUtils; otherwise it is
                    // found by id in DepartmentDBUtils, and a DbException there leaves mDepartment
                    // null.
                    if (TextUtils.isEmpty(from)) {
                        mDepartment = UcLibrayDBUtils.getInstance(context).getDepartment(mDeptId);
                    } else {
                        try {
                            mDepartment = DepartmentDBUtils.getInstance(context).getDbUtils().findById(Department.class, mDeptId);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return mDepartment;
            }

            @Override
            protected void onPostExecute(Department department) {
                super.onPostExecute(department);
                if (department != null) {
                    // The empty check comes first, so trim is never called on a null URL; a URL of
                    // only spaces also counts as missing.
                    if (TextUtils.isEmpty(department.getMinHeadURL()) || TextUtils.isEmpty(department.getMinHeadURL().trim())) {
                        // 设置默认头像
                        mDeptHead.setImageResource(R.drawable.group_normal);
                    } else {
                        // The stored head URL goes through UcManager.getDownloadUrl before
                        // ImageLoader loads it into mDeptHead with the rounded options.
                        ImageLoader.getInstance().displayImage(UcManager.getDownloadUrl(context, department.getMinHeadURL()), mDeptHead, options);
                    }
                    // 显示姓名
                    mDeptName.setText(department.getName());
                    // 显示描述
                    mDeptDesc.setText(TextUtils.isEmpty(department.getReserve()) ? getString(R.string.current_no_describe) : department.getReserve());
                    // 显示标题
                    mTitleView.setTitle(department.getName());
                    // 设置人数
                    mDeptUserCount.setText(department.getCount() + getString(R.string.people));
                } else {
                    // 保存
                    mDepartment = new Department();
                    // 显示正在加载旋转框
                    showDialogLoading(DepartmentPropertyActivity.this);
                }
            }
        }.execute();
    }

    /**
     * Runs from onCreate and again for every message 100000, always reading members from
     * UcLibrayDBUtils by mDeptId whatever "from" holds.
     */
    private void initUserList() {
        new AsyncTask<Void, Void, List<User>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (isForeground) {
                    dismissDialogLoading();
                }
            }

            @Override
            protected List<User> doInBackground(Void... params) {
                List<UserDeparment> mUserDepartments = null;
                List<User> mUsers = new ArrayList<User>();
                try {
                    // 从部门人员表中拿到人员列表
                    mUserDepartments = UcLibrayDBUtils.getInstance(context).getDbUtils()
                            .findAll(Selector.from(UserDeparment.class)
                                    .where("deptid", "=", mDeptId));
                } catch (DbException e) {
                    e.printStackTrace();
                }
                // A failed query leaves mUserDepartments null, so the task returns an empty list
                // instead of failing.
                if (mUserDepartments != null && mUserDepartments.size() > 0) {
                    // 如果存在
                    for (int i = 0; i < mUserDepartments.size(); i++) {
                        UserDeparment userDeparment = mUserDepartments.get(i);
                        // 则搜索对应用户
                        try {
                            // An exception while loading or filling one member skips only that
                            // member, and the loop goes on with the rest.
                            User mUser = UcLibrayDBUtils.getInstance(context).getUser(userDeparment.getUserId());
                            // 组名赋值
                            mUser.setDeptName(userDeparment.getDeptName());
                            // 职位
                            mUser.setJob(userDeparment.getPositionName());
                            // 是否为领导
                            mUser.setReserve(userDeparment.isAgencyLeader() ? "1" : "0");
                            mUsers.add(mUser);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return mUsers;
            }

            @Override
            protected void onPostExecute(List<User> result) {
                super.onPostExecute(result);
                // An empty result skips notifyUserDataChange, leaving the previous list and the
                // no-leader view as they were.
                if (result != null && result.size() > 0) {
                    // 将得到的集合返回
                    notifyUserDataChange(result);
                }
                // 结束加载
                dismissDialogLoading();
            }
        }.execute();
    }

    /**
     * <li>显示部门领导列表</li>
     *
     * @param mUsers ：用户列表
     */
    private void notifyUserDataChange(List<User> mUsers) {
        // If five members come in and two are flagged "1", users first holds those two, then is
        // cleared and refilled with what parseUserListToShowList returns for them.
        List<User> users = new ArrayList<User>();
        for (int i = 0; i < mUsers.size(); i++) {
            User user = mUsers.get(i);
            // 只保留领导
            if ("1".equals(user.getReserve())) {
                users.add(user);
            }
        }
        List<User> userList = UserUtils.parseUserListToShowList(users, context);
        // The same list object is reused so the adapter gets the parsed display list, and a null
        // or empty parse result leaves it empty.
        users.clear();
        if (userList != null && !userList.isEmpty()) {
            users.addAll(userList);
        }
        // Each call builds a new users list, so later calls give the list view a new adapter
        // holding this one.
        if (mAddressAdapter == null) {
            mAddressAdapter = new AddressAdapter(context, users, null, false);
            mListView.setAdapter(mAddressAdapter);
        } else {
            mAddressAdapter = new AddressAdapter(context, users, null, false);
            mListView.setAdapter(mAddressAdapter);
        }
        // With no leaders left, the list is hidden and the tv_no_header view shows in its place.
        if (users.isEmpty()) {
            findViewById(R.id.tv_no_header).setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            findViewById(R.id.tv_no_header).setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * <li>向服务器拿去网络数据</li>
     */
    private void initNetData() {
        // 查看部门属性
        UcManager.getInstance(context).findDepartmentByDeptId(mCompanyId, NSIMService.getInstance(context).getSSoTicket(),
                mDeptId, mHandler);
        // 如果传入了来源，则去拉取此部门下的人员
        if (!TextUtils.isEmpty(from)) {
            // 获取部门下人员列表
            UcManager.getInstance(context).findUserAndDeptByDeptId(mCompanyId, NSIMService.getInstance(context).getSSoTicket(),
                    mDeptId, mHandler, mDepartment == null ? "" : mDepartment.getTime());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // From here on, an initUserList started while paused leaves the loading dialog up before
        // its query; its onPostExecute still dismisses it.
        isForeground = false;
    }
}
