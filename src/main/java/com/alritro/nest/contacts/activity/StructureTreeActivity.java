/*
 * Shows the department tree as an expandable list. On the first load, or after a pull-to-refresh,
 * initData syncs the department data file over the network and mHandler receives the result.
 * Otherwise initData goes straight to show(). show() sorts all departments into mData on a
 * background task, and DepartmentUtil.getShowDepartments then turns mData into the visible rows in
 * mDataShow for the adapter. Clicking a row adds its children on first use and expands it. The tag
 * flag, true only between onStart and onStop, stops a sync result from redrawing a stopped screen.
 */
package com.alritro.nest.contacts.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.alritro.UcManager;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.NSIMService;
import com.alritro.nest.contacts.adapter.StructureTreeAdapter;
import com.alritro.nest.contacts.utils.DepartmentUtil;
import com.alritro.nest.utils.AppUtil;
import com.alritro.nest.view.TitleView;
import com.alritro.nest.view.listview.PullToRefreshSwipeMenuListView;
import com.alritro.park.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 部门结构树页面
 */
public class StructureTreeActivity extends BasicActivity {

  /**
   * Preference key in the "imusername" file. Once it is true, later visits skip the network sync
   * until a pull-to-refresh resets it.
   */
  private static final String LOADED = "has_load";
  private static final String TAG = "com.alritro.nest.contacts.activity.StructureTreeActivity";
  private TitleView mTitleView;
  private PullToRefreshSwipeMenuListView mListView;
  private StructureTreeAdapter mAdapter;
  /**
   * Full sorted department list. mDataShow below holds only the visible rows, and the adapter
   * positions and click positions index into it.
   */
  private List<HashMap<String, Object>> mData;
  private List<HashMap<String, Object>> mDataShow;
  private String mCurrentUser;
  private String mCompanyId;
  private SharedPreferences sp;
  private boolean tag = true;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_contact_structure_tree);
    sp = getSharedPreferences("imusername",Context.MODE_PRIVATE);
    mCurrentUser = sp.getString("nid", "");
    mCompanyId = sp.getString("companyName","");
    initView();
    initData();
  }

  /**
   * 初始化界面
   */
  private void initView() {
    mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
    mTitleView.setLeftIcon(R.drawable.back);
    mTitleView.setLeftText();
    mTitleView.setLeftClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        AppManager.getAppManager().finishActivity(StructureTreeActivity.this);
      }
    });
    mTitleView.setTitle(R.string.structure_tree);

    mTitleView.setRightIcon(R.mipmap.icon_contact_department_property);
    mTitleView.setRightClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Requires a selected row, which means a position of 0 or more. This activity's own intent
        // is reused, so any extras it was started with are forwarded as well.
        if(mAdapter != null && mAdapter.getmSelectPosition() >= 0){
          Intent intent = getIntent();
          intent.setClass(StructureTreeActivity.this, DepartmentPropertyActivity.class);
          intent.putExtra("userId", mCurrentUser);
          intent.putExtra("companyId",mCompanyId);
          intent.putExtra("deptId", (String)mDataShow.get(mAdapter.getmSelectPosition()).get("deptNID"));
          intent.putExtra("from", "tree");
          AppManager.getAppManager().startActivity(StructureTreeActivity.this, intent, mTitleView.getTitle());
        }else{
          NSMeapToast.showToast(context, R.string.please_select_the_dept);
        }
      }
    });

    mListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.structure_tree_list);
    mListView.setPullRefreshEnable(true);
    mListView.setXListViewListener(TAG, new PullToRefreshSwipeMenuListView.IXListViewListener() {
      @Override public void onRefresh() {
        //刷新
        sp.edit().putBoolean(LOADED, false).commit();
        initData();
      }

      @Override public void onLoadMore() {

      }
    });
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int positionAll, long id) {
        // Listener positions count header views, so they are shifted down, and clicks on a header
        // are ignored. For example, with one header, positionAll 3 maps to mDataShow index 2.
        int headNum = mListView.getHeaderViewsCount();
        if (positionAll >= headNum) {
          final HashMap<String, Object> map =
              mDataShow.get(positionAll - headNum);
          // Children are added to mData only for a collapsed row with no "list" yet, so repeat
          // clicks do not add them twice. The row map must hold an "isExpend" value for this cast.
          if (!(Boolean) map.get("isExpend") && map.get("list") == null) {
            //添加子部门
            DepartmentUtil.addChild(mData, mDataShow.get(positionAll - headNum), context);

          }
          try {
            //展开当前部门
            DepartmentUtil.getShowDepartments(mData, mDataShow.get(positionAll - headNum), new
                DepartmentUtil.OnGetResult() {
              @Override
              public void getResult(List<HashMap<String, Object>> departments, final int position) {
                // The callback replaces mDataShow with the recomputed rows, then selects the
                // returned position and scrolls to it.
                mDataShow = departments;
                mAdapter.notifyData(mDataShow);
                mAdapter.setSelectPosition(position);
                mListView.setSelection(position);
              }
            });
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    });
  }

  /**
   * 初始化数据
   */
  private void initData() {
    // The flag defaults to false, so the first run always syncs before showing anything.
    if(!sp.getBoolean(LOADED, false)) {
      //第一次加载时需要联网同步数据
          showDialogLoading();
      UcManager.getInstance(context)
          .syncDataFile(0, NSIMService.getInstance(context).getCompanyId(),
              NSIMService.getInstance(context).getSSoTicket(), AppUtil.getDeviceId(context),
              mHandler);
    }else{
      show();
    }
  }

  private Handler mHandler = new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(Message msg) {
      // The loading dialog is dismissed for every message, whatever its code.
      dismissDialogLoading();
      switch (msg.what){
        case 100:
          // While stopped, a 100 result does nothing. LOADED stays false, so the next initData
          // syncs again.
          if(tag) {
            //联网同步成功后重新显示数据
            show();
            sp.edit().putBoolean(LOADED, true).apply();
            mListView.stopRefresh();
          }
          break;
        case 200:
          NSMeapToast.showToast(context, R.string.get_department_list_error);
          mListView.stopRefresh();
          break;
      }
      // Returning false lets the Handler also run its own handleMessage after this callback.
      return false;
    }}) ;

  private void show() {
    //读取数据库数据分级排序存入集合
    AsyncTask<Void,Void,Void> task = new AsyncTask<Void, Void, Void>(){

      @Override
      protected void onPreExecute() {
        super.onPreExecute();
        showDialogLoading();
      }

      @Override
      protected Void doInBackground(Void... params) {
        // Runs off the main thread. mData is read again only after onPostExecute, on the main
        // thread.
        mData = DepartmentUtil.sortDepartments(1, context);
        return null;
      }

      @Override
      protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Passes null instead of a clicked department, unlike the item-click path.
        DepartmentUtil.getShowDepartments(mData, null, new DepartmentUtil.OnGetResult() {
          @Override
          public void getResult(List<HashMap<String, Object>> departments, int position) {
            // Created on first use, then cleared and refilled in place on every later show().
            if(mDataShow == null){
              mDataShow = new ArrayList<>();
            }
            mDataShow.clear();
            mDataShow.addAll(departments);
            if(mAdapter == null){
              mAdapter = new StructureTreeAdapter(context, departments);
              mListView.setAdapter(mAdapter);
            }else{
              // An existing adapter is handed the filtered mDataShow, matching what clicks index.
              mAdapter.notifyData(mDataShow);
            }
            // Closes the dialog opened in onPreExecute. The dialog stays open until the callback
            // fires.
            dismissDialogLoading();
          }
        });
      }
    };
    task.execute();
  }

  @Override
  protected void onStart() {
    super.onStart();
    tag = true;
  }

  @Override
  protected void onStop() {
    super.onStop();
    tag = false;
  }
}
