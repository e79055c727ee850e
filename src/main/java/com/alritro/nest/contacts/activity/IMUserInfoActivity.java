/*
 * Shows a profile screen for the user whose id arrives in the nid extra, as seen by the user whose
 * id arrives in the user extra: name, sex, positions, departments, phones, email and avatar. Every
 * field is rendered by setUserInfo from the local user database. The server lookup in getNetInfo
 * never uses the user it returns; it only triggers another local render on success, or shows an
 * error text on failure. The star in the title flips the in-memory frequent-contact flag and sends
 * an add or delete request, and friendHandler then syncs the local star table and either confirms
 * the change through updateUI or flips the flag back. An IM-login broadcast, registered in
 * onResume and removed in onStop, enables the IM button.
 */
package com.alritro.nest.contacts.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.alritro.UcManager;
import com.alritro.UcManager.GetUserListener;
import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.model.User;
import com.alritro.model.UserDeparment;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.NSIMService;
import com.alritro.nest.contacts.ContactManage;
import com.alritro.nest.contacts.model.dao.StarUserDao;
import com.alritro.nest.contacts.model.dao.UserDepartmentDao;
import com.alritro.nest.contacts.utils.UserTools;
import com.alritro.nest.market.utils.FastClick;
import com.alritro.nest.message.im.ImUtils;
import com.alritro.nest.utils.Tools;
import com.alritro.nest.view.ConfirmDialog;
import com.alritro.nest.view.ConfirmDialog.ClickListenerInterface;
import com.alritro.nest.view.TitleView;
import com.alritro.park.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description : 用户信息界面
 */
public class IMUserInfoActivity extends BasicActivity implements OnClickListener {

    /**
     * The viewing user, read from the local database by mCurrentUser; setUserInfo renders nothing
     * while it is null.
     */
    private User mUser;
    /**
     * The displayed user, read from the local database by nid; its isBuddy flag is changed in
     * memory before each star request and changed back if the request fails.
     */
    private User concreteUser;
    private TextView userName;
    private TextView userSex;
    private ImageView head_img;

    private TextView mLandPhone, mTelePhone, mEmail;
    private LinearLayout mDepartmentLayout;

    /**
     * nid is the displayed user's id and mCurrentUser the viewer's id, both from the launching
     * intent; initView calls mCurrentUser.equals, so the user extra must be present.
     */
    private String nid, mCurrentUser;
    private RelativeLayout mMoreInfo;
    private ImageView phone_img, email_img, session_img, im_img;
    private TextView post_tv;
    /**
     * Raw numbers and email copied from concreteUser in setUserInfo, so the dial action can test
     * for empty values without parsing the masked or placeholder text in the views.
     */
    private String mobile, phone, email;
    private LayoutInflater mInflater;
    private ScrollView infoLayout;
    private TextView noData;
    // 部门属性
    private List<UserDeparment> userDeparments;
    /**
     * Positions joined with "、" across departments; setUserInfo appends to it, so callers reset it
     * to empty before each new render.
     */
    private String job = "";
    /**
     * Read from preferences under the key companyName; it is matched against the first three
     * characters of each agency code and sent with every server call.
     */
    private String companyId;
    // 对于多部门数字的处理
    private Map<Integer, String> digitalMap = new HashMap<Integer, String>();
    private SharedPreferences mSharePreferences;

    private TitleView mTitleView;

    /**
     * Shared by every avatar load: the placeholder shows while loading, on failure and for an
     * empty URL, and the bitmap is drawn with rounded corners and cached in memory and on disk.
     */
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before setUserInfo, because setUserInfo writes into the views that
        // initView looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_userinfo);

        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.nopeopleheadimage)
                .showImageOnFail(R.drawable.nopeopleheadimage).showImageOnLoading(R.drawable.nopeopleheadimage)
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(10)) // 设置成圆角图
                .build();
        mSharePreferences = getSharedPreferences("imusername", MODE_PRIVATE);
        // An empty string is the fallback, and with it no agency-code prefix can match, so no
        // department rows are added.
        companyId = mSharePreferences.getString("companyName", "");
        // 获取传递的userId
        nid = getIntent().getStringExtra("nid");
        mCurrentUser = getIntent().getStringExtra("user");
        mInflater = LayoutInflater.from(this);
        initView();
        setUserInfo();

        // The local render runs first so cached data appears at once; the network result then
        // re-renders from the database or only updates the error text.
        getNetInfo();
    }

    /**
     * 从服务器获取用户信息
     */
    private void getNetInfo() {
        // The ticket, target id and company id go to the user lookup; its callbacks may run off
        // the main thread, so each one moves its work onto the UI thread.
        UcManager.getInstance(this).findUserByNid(NSIMService.getInstance(this).getSSoTicket(), nid, companyId,
                new GetUserListener() {

                    @Override
                    public void onSuccess(User user) {

                        IMUserInfoActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Rows and positions are cleared first because setUserInfo appends
                                // to both; without this a second render would list every
                                // department and position twice.
                                clearDeptLayout();
                                job = "";
                                setUserInfo();
                                dismissDialogLoading();
                                infoLayout.setVisibility(View.VISIBLE);
                                noData.setVisibility(View.GONE);
                            }
                        });

                    }

                    @Override
                    public void onFailed(NSMeapHttpServerErrorException e) {
                        IMUserInfoActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                dismissDialogLoading();
                                // Server code 1047 always shows the no-permission text. Code 1004
                                // shows the generic error only when tag is true, which setUserInfo
                                // sets when the displayed user was not in the local database. Any
                                // other failure just hides the loading dialog.
                                if (e != null && e.serverCode == 1047) {
                                    noData.setText(getString(R.string.user_info_getinfo_no_permission));
                                    noData.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_no_data, 0, 0);

                                } else if (e != null && e.serverCode == 1004 && tag) {
                                    noData.setText(getString(R.string.user_info_getinfo_error));
                                    noData.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_no_data, 0, 0);
                                }
                            }
                        });

                    }


                    @Override
                    public void onFailed(String message) {
                        IMUserInfoActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                dismissDialogLoading();
                                // This string form of the failure only checks whether the message
                                // contains 1047 and then shows the same no-permission text.
                                if (message != null && message.contains("1047")) {
                                    noData.setText(getString(R.string.user_info_getinfo_no_permission));
                                    noData.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_no_data, 0, 0);
                                }
                            }
                        });
                    }
                });
    }

    @Override
    protected void onResume() {
        // The receiver is registered here and unregistered in onStop; while it is registered, an
        // IM login broadcast enables the IM button.
        super.onResume();
        // 监听IM登录成功
        registerReceiver(imLoginSuccessReceiver, new IntentFilter("com.alritro.nest.login.activity.MainActivity.IM_LOGIN_SUCCESS"));
    }

    /**
     * 设置个人信息
     */
    private void setUserInfo() {

        try {
            concreteUser = UcLibrayDBUtils.getInstance(this).getUser(nid);
            mUser = UcLibrayDBUtils.getInstance(this).getUser(mCurrentUser);
            // If the viewer is not stored locally, the method returns with no fields filled and no
            // loading dialog shown.
            if (mUser == null) {
                return;
            }
            if (concreteUser == null) {
                // When the displayed user is not stored locally, the loading dialog stays up until
                // a getNetInfo callback dismisses it. tag marks this case so a 1004 failure shows
                // an error text.
                showDialogLoading();
                tag = true;
                return;
            } else {
                try {
                    if (concreteUser != null) {
                        // 判断是否是星标
                        User user = StarUserDao.getInstance(this).getDbUtils()
                                .findFirst(Selector.from(User.class).where("userId", "=", nid));
                        if (user != null) {
                            concreteUser.setIsBuddy(1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                userDeparments = UserDepartmentDao.getDepartmentListByUserId(this, concreteUser.getUserNID());

                NSMeapLogger.e("个人详情的deptId" + concreteUser.getDeptNID());
                if (concreteUser != null) {
                    // The map is filled again on each render; put overwrites existing keys, so
                    // repeated calls keep exactly ten entries.
                    initDigitalMap();
                    userName.setText(concreteUser.getName());
                    // Sex "0" shows male, "1" shows female, and any other value, including null,
                    // shows the not-filled text.
                    userSex.setText(
                            "0".equals(concreteUser.getSex()) ? getString(R.string.male) : (
                                    "1".equals(concreteUser.getSex()) ? getString(R.string.female) : getString(R.string.info_not_fill)
                            )
                    );

                    if (userDeparments != null && userDeparments.size() > 0) {
                        for (int i = 0; i < userDeparments.size(); i++) {

                            // Example: positions "A", empty and "B" build "A、B、", and the trailing
                            // separator is cut below to give "A、B".
                            if (!TextUtils.isEmpty(userDeparments.get(i).getPositionName())) {
                                job += userDeparments.get(i).getPositionName() + "、";
                            }
                            // Only departments whose agency code begins with the three characters
                            // of companyId get a row; the code must be at least three characters
                            // long for substring. The ordinal i + 1 counts every department, not
                            // just the matched ones, so if the second of three is skipped the rows
                            // read one and three.
                            if (companyId.equals(userDeparments.get(i).getAgencyCode().substring(0, 3))) {
                                addDeptLayout(userDeparments.get(i), i + 1, i != userDeparments.size() - 1);
                            }
                        }
                    }
                    if (job.length() > 0) {
                        // 去除最后一个“、”
                        job = job.substring(0, job.length() - 1);
                    }
                    post_tv.setText("".equals(job) ? getString(R.string.no_job) : job);
                    // When the viewer's labels value is "0" and the target's is "1", both numbers
                    // are masked and the call and SMS buttons are disabled; every other pair shows
                    // the stored numbers or the not-filled text.
                    if ("0".equals(mUser.getLabels()) && "1".equals(concreteUser.getLabels())) {
                        mLandPhone.setText("******");
                        mTelePhone.setText("******");
                        phone_img.setEnabled(false);
                        session_img.setEnabled(false);
                    } else {
                        mLandPhone.setText(TextUtils.isEmpty(concreteUser.getLandlinePhone()) ? getString(R.string.info_not_fill) : concreteUser.getLandlinePhone());
                        mTelePhone.setText(TextUtils.isEmpty(concreteUser.getMobilePhone()) ? getString(R.string.info_not_fill) : concreteUser.getMobilePhone());

                        phone_img.setEnabled(true);
                        session_img.setEnabled(true);
                    }
                    // IM is enabled only for someone other than the viewer, with a non-empty IM
                    // token, and when the target's active status is "1".
                    im_img.setEnabled(!nid.equals(mCurrentUser) && !TextUtils.isEmpty(ImUtils.getInstance().getToken()) && "1".equals(concreteUser.getActiveStatus()));
                    mEmail.setText(TextUtils.isEmpty(concreteUser.getEmail()) ? getString(R.string.info_not_fill) : concreteUser.getEmail());

                    mobile = concreteUser.getMobilePhone();
                    phone = concreteUser.getLandlinePhone();
                    email = concreteUser.getEmail();
                    // 从服务器下载用户头像
                    if (!TextUtils.isEmpty(concreteUser.getMinHeadURL())) {
                        ImageLoader.getInstance().displayImage(
                                UcManager.getDownloadUrl(this, concreteUser.getMinHeadURL()), head_img, options);
                    } else {
                        head_img.setBackgroundResource(R.drawable.nopeopleheadimage);
                    }

                    // The star icon is only shown for another user; on one's own profile initView
                    // hides it with setRightIcon(-1).
                    if (!mCurrentUser.equals(nid)) {
                        if (concreteUser.getIsBuddy() == 1) {
                            mTitleView.setRightIcon(R.drawable.star_pressed);
                        } else {
                            mTitleView.setRightIcon(R.drawable.star_normal);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initView() {
        mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
        mTitleView.setLeftIcon(R.drawable.back);
        mTitleView.setLeftText();
        mTitleView.setLeftClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity(IMUserInfoActivity.this);
            }
        });

        mTitleView.setTitle(R.string.employee_info);
        mDepartmentLayout = (LinearLayout) findViewById(R.id.personal_info_department_layout);
        // The star toggle is only wired for another user. It flips isBuddy first, and alterFriend
        // picks add or delete from the new value.
        if (!mCurrentUser.equals(nid)) {
            mTitleView.setRightClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (concreteUser != null) {

                        if (concreteUser.getIsBuddy() == 1) {
                            concreteUser.setIsBuddy(0);
                        } else {
                            concreteUser.setIsBuddy(1);
                        }
                        alterFriend(concreteUser);
                    } else {
                        NSMeapToast.showToast(getApplication(), "未获取到本地该用户信息");

                    }
                }
            });

        } else {
            mTitleView.setRightIcon(-1);
        }

        userName = (TextView) findViewById(R.id.userinfo_name);
        userSex = (TextView) findViewById(R.id.userinfo_sex);
        head_img = (ImageView) findViewById(R.id.userinfo_head_img);
        head_img.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // FastClick.isFast() drops rapid repeat taps, so the picture viewer is not opened
                // twice.
                if (FastClick.isFast()) {
                    return;
                }
                if (concreteUser == null || TextUtils.isEmpty(concreteUser.getMinHeadURL())) {
                    return;
                }

                Intent intent = new Intent(IMUserInfoActivity.this, PicShowActivity.class);
                // The viewer receives the stored head URL under the key token.
                intent.putExtra("token", concreteUser.getMinHeadURL());
                startActivity(intent);
            }
        });
        phone_img = (ImageView) findViewById(R.id.phone_img);
        email_img = (ImageView) findViewById(R.id.email_img);
        session_img = (ImageView) findViewById(R.id.session_img);
        im_img = (ImageView) findViewById(R.id.im_img);
        // The IM button is shown only when the IM service reports IM is available; whether it is
        // enabled is decided later in setUserInfo.
        if (NSIMService.getInstance(this).hasIm()) {
            im_img.setVisibility(View.VISIBLE);
        } else {
            im_img.setVisibility(View.GONE);
        }
        post_tv = (TextView) findViewById(R.id.userinfo_despost);
        phone_img.setOnClickListener(this);
        email_img.setOnClickListener(this);
        session_img.setOnClickListener(this);
        im_img.setOnClickListener(this);

        mLandPhone = (TextView) findViewById(R.id.personal_info_landphone);
        mTelePhone = (TextView) findViewById(R.id.personal_info_telephone);
        mEmail = (TextView) findViewById(R.id.personal_info_email);
        mMoreInfo = (RelativeLayout) findViewById(R.id.userinfo_more_info);
        mMoreInfo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (concreteUser != null) {
                    // The activity's own intent is reused, so its nid and user extras carry over
                    // to the detail screen. Name and sex are added, and sex is empty rather than
                    // the not-filled text for unknown values.
                    Intent intent = getIntent();
                    intent.putExtra("name", concreteUser.getName());
                    intent.putExtra("sex", "0".equals(concreteUser.getSex()) ? getString(R.string.male) : ("1".equals(concreteUser.getSex()) ? getString(R.string.female) : ""));
                    intent.setClass(IMUserInfoActivity.this, ContactMoreInfoActivity.class);
                    AppManager.getAppManager().startActivity(IMUserInfoActivity.this, intent, mTitleView.getTitle());
                }
            }
        });
        infoLayout = (ScrollView) findViewById(R.id.info_layout);
        noData = (TextView) findViewById(R.id.no_data);
    }

    /**
     * 刷新常用联系人
     */
    private void alterFriend(User user) {
        // The loading dialog is dismissed in friendHandler when the add or delete result arrives.
        showDialogLoading();
        if (user != null) {
            // The request uses the flag value already flipped by the star click: 1 asks to add the
            // user as a frequent contact, and any other value asks to delete it.
            if (user.getIsBuddy() == 1) {
                List<User> users = new ArrayList<User>();
                users.add(user);
                UcManager.getInstance(this).addCommonFriendInfo(users,
                        NSIMService.getInstance(this).getSSoTicket(), companyId, friendHandler);
            } else {
                List<User> users = new ArrayList<User>();
                users.add(user);
                UcManager.getInstance(this).deleteCommonFriendInfo(users,
                        NSIMService.getInstance(this).getSSoTicket(), companyId, friendHandler);
            }
        }
    }

    /**
     * Set by setUserInfo when the displayed user is missing locally and read by getNetInfo's 1004
     * branch; the local tag inside friendHandler is a separate variable and never changes this
     * field.
     */
    private boolean tag = false;
    private Handler friendHandler = new Handler() {

        public void handleMessage(Message msg) {
            dismissDialogLoading();
            boolean tag;
            // Result codes: 300 is a successful add, 100 a successful delete, 400 a failed add and
            // 200 a failed delete, each failure carrying a message in obj. Any other code counts
            // as a failure with no toast.
            if (msg.what == 300) {
                tag = true;

                // The insert is skipped when a row with this userId already exists, so repeated
                // adds leave a single row in the star table.
                SqlInfo sqlInfo = new SqlInfo();
                sqlInfo.setSql("select userId from USER where userId=?");
                sqlInfo.addBindArg(concreteUser.getUserNID());
                try {
                    DbModel dbModel = StarUserDao.getInstance(IMUserInfoActivity.this).getDbUtils().findDbModelFirst(sqlInfo);
                    if (dbModel == null || TextUtils.isEmpty(dbModel.getString("userId"))) {
                        StarUserDao.getInstance(IMUserInfoActivity.this).getDbUtils().execNonQuery(
                                new SqlInfo("insert into USER(userId) values(?) ", concreteUser.getUserNID()));
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }

                // The user is copied into the system address book only when contact-write
                // permission is granted and either the IM service's add-to-contacts setting is on
                // or the user's active status is "1".
                if (Tools.checkPermission("android.permission.WRITE_CONTACTS", context)) {
                    if (NSIMService.getInstance(IMUserInfoActivity.this).isAddUserToContact() || "1".equals(concreteUser.getActiveStatus())) {
                        // 满足条件时添加到系统通讯录
                        UserTools.addUserToContact(IMUserInfoActivity.this, concreteUser);
                    }
                }
            } else if (msg.what == 100) {
                tag = true;
                try {
                    // A successful delete removes the user's row from the star table, so the next
                    // setUserInfo no longer marks them as a buddy.
                    StarUserDao.getInstance(IMUserInfoActivity.this).getDbUtils().execNonQuery(
                            new SqlInfo("DELETE FROM USER WHERE userId=?", concreteUser.getUserNID()));
                } catch (DbException e) {
                    e.printStackTrace();
                }
            } else {
                tag = false;

                if (400 == msg.what) {
                    NSMeapToast.showToast(IMUserInfoActivity.this, getString(R.string.add_frequent_contact_faile)
                            + ":" + (String) msg.obj);
                } else if (200 == msg.what) {
                    NSMeapToast.showToast(IMUserInfoActivity.this, getString(R.string.delete_frequent_contact_faile)
                            + ":" + (String) msg.obj);
                }
            }
            // Runs after every result, success or failure, either to confirm the new flag or to
            // flip it back.
            updateUI(tag);
        }

        ;
    };

    /**
     * 更新UI信息
     */
    private void updateUI(boolean tag) {
        if (tag) {
            // On success the flag already holds the new state: 0 means the user was removed, so
            // the plain star is shown and listeners get a delete notice, and otherwise the filled
            // star and an add notice.
            if (concreteUser.getIsBuddy() == 0) {
                NSMeapToast.showToast(this, R.string.delete_frequent_contact_success);
                mTitleView.setRightIcon(R.drawable.star_normal);

                ContactManage.notifyDeleteContact(concreteUser);
            } else {
                NSMeapToast.showToast(this, R.string.add_frequent_contact_success);
                mTitleView.setRightIcon(R.drawable.star_pressed);

                // 添加常用联系人成功通知
                ContactManage.notifyAddContact(concreteUser);
            }
        } else {
            // On failure the flag is flipped back to its state before the click; the icon needs no
            // change because it was not updated before the request.
            if (concreteUser.getIsBuddy() == 1) {
                concreteUser.setIsBuddy(0);
            } else {
                concreteUser.setIsBuddy(1);
            }

        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.email_img:
                // Sends a plain/text send intent with no recipient, subject or body filled in.
                Intent sendEmailIntent = new Intent(Intent.ACTION_SEND);
                sendEmailIntent.setType("plain/text"); // 邮件格式
                startActivity(sendEmailIntent);
                break;

            case R.id.phone_img:
                TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                // Dialing needs at least one of the cached numbers and an inserted SIM; each
                // failed check shows its own toast and nothing is started.
                if (TextUtils.isEmpty(mobile) && TextUtils.isEmpty(phone)) {

                    NSMeapToast.showToast(this, R.string.no_phone_number_can_be_connected);
                } else if (mTelephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
                    NSMeapToast.showToast(this, R.string.no_phone_sim_card);
                } else {
                    intent = new Intent(this, DailActivity.class);
                    intent.putExtra("mobile", mobile); // 手机号码
                    intent.putExtra("phone", phone); // 固定电话
                    startActivity(intent);
                    // The same up-in animation is given for both entering and leaving.
                    overridePendingTransition(R.anim.activity_up_in, R.anim.activity_up_in);
                }
                break;

            case R.id.session_img:
                // The SMS number comes from the displayed mobile text, not the cached mobile
                // field; the button is disabled when that text is masked.
                Uri uri = Uri.parse("smsto:" + mTelePhone.getText().toString());
                intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.putExtra("sms_body", "");
                startActivity(intent);
                break;
            case R.id.im_img:
                // Without a local record for the target, a dialog is shown and confirming it
                // closes this screen.
                if (concreteUser == null) {
                    final ConfirmDialog dialog = new ConfirmDialog(getActivity(),
                            getResources().getString(R.string.prompt), getResources().getString(R.string.get_user_error));
                    dialog.setConfirmText("确定", new ClickListenerInterface() {
                        @Override
                        public void doOperate() {
                            dialog.dismiss();
                            AppManager.getAppManager().finishActivity(IMUserInfoActivity.this);
                        }
                    });
                    dialog.show();
                    break;
                }
                if (mUser != null) {
                    // Success needs no handling here. A failure shows a dialog whose confirm
                    // button closes this screen.
                    ImUtils.getInstance().createIndividualChat(concreteUser.getUserNID(), new ImUtils.OptionListener() {
                        @Override
                        public void onSuccess(String... info) {

                        }

                        @Override
                        public void onFailure(String... info) {
                            final ConfirmDialog dialog = new ConfirmDialog(getActivity(),
                                    getResources().getString(R.string.prompt), getResources().getString(R.string.chat_create_faild));
                            dialog.setConfirmText("确定", new ClickListenerInterface() {
                                @Override
                                public void doOperate() {
                                    dialog.dismiss();
                                    AppManager.getAppManager().finishActivity(IMUserInfoActivity.this);
                                }
                            });
                            dialog.show();
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * 动态加入部门信息
     *
     * @param num  部门序号
     * @param show 是否显示分隔线
     */
    private void addDeptLayout(final UserDeparment userDeparment, int num, boolean show) {
        // The row is inflated without a parent and then appended to the department container.
        View view = mInflater.inflate(R.layout.item_keyvalue1, null);
        TextView key = (TextView) view.findViewById(R.id.item_keyvalue_key);
        TextView value = (TextView) view.findViewById(R.id.item_keyvalue_value);
        // With more than one department the label gets an ordinal from digitalMap, e.g. num 2 adds
        // the text for two. The map holds keys 1 to 10 only, and for any other num get returns
        // null, which the concatenation adds as the text null.
        if (userDeparments.size() > 1) {
            key.setText(getString(R.string.department) + digitalMap.get(num));
        } else {
            key.setText(getString(R.string.department));
        }

        value.setText(userDeparment.getDeptName());
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IMUserInfoActivity.this,
                        HorOrganStructureActivity.class);
                // The organisation screen gets the viewer's id, the company id and the id of the
                // tapped department to open.
                intent.putExtra("userId", mCurrentUser);
                intent.putExtra("companyId", companyId);
                // 切换部门
                intent.putExtra("to_department", userDeparment.getDeptId());
                AppManager.getAppManager().startActivity(IMUserInfoActivity.this, intent, mTitleView.getTitle());
            }
        });
        // show is false only for the last department in the list, so its divider line is hidden.
        if (!show) {
            view.findViewById(R.id.item_keyvalue_line).setVisibility(View.GONE);
        }
        mDepartmentLayout.addView(view);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // 注销IM登录成功的监听
        unregisterReceiver(imLoginSuccessReceiver);
    }

    private class ImLoginSuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any matching broadcast enables the IM button, without re-checking the target or the
            // token as setUserInfo does.
            im_img.setEnabled(true);
        }
    }

    private ImLoginSuccessReceiver imLoginSuccessReceiver = new ImLoginSuccessReceiver();

    // 清理部门相关的布局
    private void clearDeptLayout() {
        // Removes all department rows so that a re-render can add them again without duplicates.
        mDepartmentLayout.removeAllViews();
    }

    // 给数字部门做出数字到汉子的转变
    private void initDigitalMap() {
        // Keys 1 to 10 map to the ordinal strings used in department labels when a user has
        // several departments.
        digitalMap.put(1, getString(R.string.one));
        digitalMap.put(2, getString(R.string.two));
        digitalMap.put(3, getString(R.string.three));
        digitalMap.put(4, getString(R.string.four));
        digitalMap.put(5, getString(R.string.five));
        digitalMap.put(6, getString(R.string.six));
        digitalMap.put(7, getString(R.string.seven));
        digitalMap.put(8, getString(R.string.eight));
        digitalMap.put(9, getString(R.string.nine));
        digitalMap.put(10, getString(R.string.ten));
    }

}
