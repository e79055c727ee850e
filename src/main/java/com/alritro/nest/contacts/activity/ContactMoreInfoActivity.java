/*
 * Shows a contact's extra profile: name and sex taken from the intent, five standard fields read
 * from the local database using the "nid" extra, and a variable number of extension key-value
 * rows. initData starts two independent AsyncTasks. Each reads in the background and fills its own
 * views in onPostExecute on the main thread, so they may finish in either order. Empty standard
 * fields show the not-filled string. Extension rows are inflated one per record and appended to
 * the extra container in the order the DAO returns them.
 */
package com.alritro.nest.contacts.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.DbException;
import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.model.UserExpand;
import com.alritro.model.UserExtra;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.contacts.model.dao.UserExtraDao;
import com.alritro.nest.view.TitleView;
import com.alritro.park.R;

import java.util.List;

/**
 * 
 * 人员关系链更多信息
 */
public class ContactMoreInfoActivity extends BasicActivity {
    private TitleView mTitleView;
    private String mCurrentUser;
    private TextView mName, mSex, mEntryTime, mNativePlace, mDegree, mSchool, mFavourite;
    private LinearLayout mExtraContainer;
    /**
     * Set from intent extras in onCreate before initData runs; userNID is the key for both
     * database reads.
     */
    private String sex,name,userNID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_more_info);
        mCurrentUser = getIntent().getStringExtra("userId");
        userNID = getIntent().getStringExtra("nid");
        name = getIntent().getStringExtra("name");
        sex = getIntent().getStringExtra("sex");
        initView();
        // Must follow initView, since both tasks write their results into the views found there.
        initData();
    }

    private void initView() {
        mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
        mTitleView.setLeftIcon(R.drawable.back);
        mTitleView.setLeftText();
        mTitleView.setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity(ContactMoreInfoActivity.this);
            }
        });

        mTitleView.setTitle(R.string.more_info);
        mName = (TextView) findViewById(R.id.contact_more_info_name);
        mSex = (TextView) findViewById(R.id.contact_more_info_sex);
        mEntryTime = (TextView) findViewById(R.id.contact_more_info_entry_time);
        mNativePlace = (TextView) findViewById(R.id.contact_more_info_native_place);
        mDegree = (TextView) findViewById(R.id.contact_more_info_degree);
        mSchool = (TextView) findViewById(R.id.contact_more_info_school);
        mFavourite = (TextView) findViewById(R.id.contact_more_info_favourite);
        mExtraContainer = (LinearLayout) findViewById(R.id.contact_more_extra_info_container);
    }

    private void initData() {
        
        AsyncTask<Void, Void, UserExpand> task = new AsyncTask<Void, Void, UserExpand>() {
            @Override
            protected UserExpand doInBackground(Void... params) {
                // Stays null when findById throws DbException or finds no row; both cases are
                // handled in onPostExecute.
                UserExpand userExpand = null;
                try {
                    // Looks up the UserExpand whose id equals the "nid" extra.
                    userExpand =  UcLibrayDBUtils.getInstance(ContactMoreInfoActivity.this).getDbUtils()
                                            .findById(UserExpand.class, userNID);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                return userExpand;
            }

            @Override
            protected void onPostExecute(UserExpand userExpand) {
                super.onPostExecute(userExpand);
                mName.setText(name);
                mSex.setText(sex);

                // A missing row becomes an empty bean, so every field below falls back to the
                // not-filled text; a row with only school set shows the school and four not-filled
                // labels.
                if (userExpand == null) {
                    userExpand = new UserExpand();
                }
                // TextUtils.isEmpty treats both null and "" as empty, so either case shows the
                // not-filled string.
                mEntryTime.setText(TextUtils.isEmpty(userExpand.getEntryTime()) ? getString(R.string.info_not_fill)
                        : userExpand.getEntryTime());
                mNativePlace.setText(TextUtils.isEmpty(userExpand.getNativePlace()) ? getString(R.string.info_not_fill)
                        : userExpand.getNativePlace());
                mDegree.setText(TextUtils.isEmpty(userExpand.getDegree()) ? getString(R.string.info_not_fill)
                        : userExpand.getDegree());
                mSchool.setText(TextUtils.isEmpty(userExpand.getSchool()) ? getString(R.string.info_not_fill)
                        : userExpand.getSchool());
                mFavourite.setText(TextUtils.isEmpty(userExpand.getFavourite()) ? getString(R.string.info_not_fill)
                        : userExpand.getFavourite());
            }
        };
        task.execute();

        AsyncTask<Void, Void, List<UserExtra>> extrasTask = new AsyncTask<Void, Void, List<UserExtra>>() {

            // Reads the extension rows for the same userNID from local storage; a null or empty
            // result adds nothing to the container.
            @Override
            protected List<UserExtra> doInBackground(Void... params) {
                // 从本地读取扩展信息
                return UserExtraDao.getUserExpandByUserId(ContactMoreInfoActivity.this, userNID);
            }

            @Override
            protected void onPostExecute(List<UserExtra> userExtras) {
                super.onPostExecute(userExtras);
                if (userExtras != null && !userExtras.isEmpty()) {
                    for (int i = 0; i < userExtras.size(); i++) {
                        UserExtra userExtra = userExtras.get(i);
                        View view = LayoutInflater.from(ContactMoreInfoActivity.this).inflate(
                                R.layout.item_keyvalue2, null);
                        TextView key = (TextView) view.findViewById(R.id.item_keyvalue_key);
                        key.setText(userExtra.getExtensionNameCh());
                        EditText value = (EditText) view.findViewById(R.id.item_keyvalue_value);
                        // Each row pairs the extension's label with the user's value; the value is
                        // placed in an EditText from the row layout.
                        value.setText(userExtra.getExtensionUserValue());

                        // 隐藏末尾的分割线
                        if (i == userExtras.size() - 1) {
                            // Only the last row hides its divider, so rows are separated without a
                            // trailing line; with three extras, rows 0 and 1 keep it and row 2
                            // hides it.
                            view.findViewById(R.id.item_keyvalue_line).setVisibility(View.GONE);
                        }
                        // Rows are appended in list order, so the on-screen order follows the
                        // order the DAO returns.
                        mExtraContainer.addView(view);
                    }
                }
            }
        };
        // Started right after the first task; the two write to different views, so the order in
        // which they finish does not matter.
        extrasTask.execute();
    }
}
