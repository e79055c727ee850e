/*
 * Lists the departments a user belongs to so one can be chosen. It reads the userId extra and
 * loads that user's departments through UserDepartmentDao, and the count is added to the title. A
 * row click forwards this activity's intent to HorOrganStructureActivity with to_department set to
 * the chosen department id.
 */
package com.alritro.nest.contacts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alritro.model.UserDeparment;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.contacts.adapter.OwnDepartmentAdapter;
import com.alritro.nest.contacts.model.dao.UserDepartmentDao;
import com.alritro.park.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 当用户有多个部门时，进入该界面选择进入哪个部门
 */
public class ToOwnDepartmentActivity extends BasicActivity {

  private ListView mListView;

  private TextView mTitle;

  private OwnDepartmentAdapter mAdapter;

  private List<UserDeparment> mUserDepartments;

  private String mCurrentUser;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_contact_to_own_department);
    mCurrentUser = getIntent().getStringExtra("userId");

    //取出用户拥有部门信息
    mUserDepartments = UserDepartmentDao.getDepartmentListByUserId(this, mCurrentUser);
    // A null result becomes an empty list, so size() and the adapter still work and the title
    // shows "(0)".
    if (mUserDepartments == null) {
      mUserDepartments = new ArrayList<UserDeparment>();
    }

    mTitle = (TextView) findViewById(R.id.to_own_department_title);
    // Adds the count to the layout's title text. For example, a title "X" with 3 departments
    // becomes "X(3)".
    mTitle.setText(mTitle.getText().toString() + "(" + mUserDepartments.size() + ")");

    mListView = (ListView) findViewById(R.id.to_own_department_listview);
    mAdapter = new OwnDepartmentAdapter(this, mUserDepartments);
    mListView.setAdapter(mAdapter);
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          // Reusing the incoming intent carries userId and any other received extras along to the
          // next screen.
          Intent intent = getIntent();
          intent.setClass(ToOwnDepartmentActivity.this,HorOrganStructureActivity.class);
          // No header views are added to this ListView here, so position indexes mUserDepartments
          // directly.
          intent.putExtra("to_department",mUserDepartments.get(position).getDeptId());
          AppManager.getAppManager().startActivity(ToOwnDepartmentActivity.this,intent,getString(R.string.menu_left_contact));
        AppManager.getAppManager().finishActivity();
      }
    });
  }
}
