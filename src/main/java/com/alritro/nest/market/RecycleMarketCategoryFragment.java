/*
 * Shows one app-market category as a four-column grid of apps, loaded in pages of PAGE_COUNT
 * through AppListRequest. The first view creation sends a request answered on mHandler, whose
 * success or first-page failure then sends a second request answered on mNetHandler;
 * pull-to-refresh and retry go to mNetHandler, and load-more goes to mHandler. Both handlers feed
 * handleAppList, which merges each page into mAppInfoList, advances page and rebuilds the adapter.
 * Three broadcast receivers, registered on the hosting activity in onCreate and unregistered in
 * onDestroy, patch single entries in the adapter's data when app state changes elsewhere.
 */
package com.alritro.nest.market;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.meap.core.util.netstate.NSMeapNetWorkUtil;
import com.alritro.nest.market.adapter.RecycleAppAdapterStateFour;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.bean.AppTypeBean;
import com.alritro.nest.market.net.AppListRequest;
import com.alritro.nest.market.net.json.AppListJson;
import com.alritro.nest.market.utils.AppBeanOperate;
import com.alritro.nest.market.view.SpaceItemDecoration;
import com.alritro.nest.utils.MyAppUtil;
import com.alritro.park.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用市场分类界面
 */
public class RecycleMarketCategoryFragment extends Fragment implements View.OnClickListener {

  /**
   * Bundle key for the serialized AppTypeBean; written by newInstance and read back in
   * onCreateView.
   */
  private static final String CATEGORYKEY = "category_key";

  public static final String HASFRAME = "hasframe_key";

  private AppTypeBean mCategory;

  /**
   * Passed unchanged to every RecycleAppAdapterStateFour this fragment builds.
   */
  private boolean has_frame = false;

  private RecyclerView listview_category;

  /** 每页显示app数量 */
  private final int PAGE_COUNT = 100;

  private MaterialRefreshLayout swipeRefreshLayout;

  /** "没有更多提示" 底部view */
  private View noMoreView;
  /** "没有更多提示"textview */
  private TextView noMoreTextView;

  /** 应用列表 adapter */
  public RecycleAppAdapterStateFour adapter_category;

  private TextView tv_load_failure;

  private TextView tv_load_empty;

  /**
   * Lets only the first onCreateView send the initial request; when the view is recreated for the
   * same instance, the grid is rebuilt from the already loaded mAppInfoList.
   */
  private boolean isFrist = true;

  /**
   * Accumulated apps across all loaded pages; cleared only when a page-0 response with at least
   * one app arrives.
   */
  private List<AppBean> mAppInfoList = new ArrayList<AppBean>();

  /**
   * Apps read from the local database, reloaded in handleAppList before each merge and passed to
   * MyAppUtil.checkAndReplaceUpdate together with mAppInfoList.
   */
  private List<AppBean> myApps;

  /**
   * Number of pages merged so far, so the next request offset is page * PAGE_COUNT; for example,
   * after two full pages page is 2 and load-more asks for offset 200.
   */
  private int page = 0;

  /**
   * Becomes true once mNetHandler has handled a successful response, and from then on load-more
   * passes true as the request's last argument instead of false.
   */
  private boolean isNet = false;
  /**
   * False once a page returns fewer than PAGE_COUNT apps or none at all; it stops load-more until
   * a pull-to-refresh resets it.
   */
  private boolean hasMore = true;
  private boolean isEmpty = false;
  /**
   * Remembered so a recreated view shows the failure text again when nothing was ever loaded.
   */
  private boolean isFailure = false;

  private RegBroadcastReceiver regReceiver = new RegBroadcastReceiver();

  private LightBroadcastReceiver lightReceiver = new LightBroadcastReceiver();

  private NeedUpadtetBroadcastReceiver updateReceiver = new NeedUpadtetBroadcastReceiver();

  /**
   * Set in onCreate and used both to register the receivers and as the context for every request,
   * so regReceiver must run after this assignment.
   */
  private Activity context;

  /**
   * Stores the arguments in a Bundle rather than in fields, because the fragment reads them only
   * later, in onCreateView.
   */
  public static RecycleMarketCategoryFragment newInstance(AppTypeBean category, boolean hasFrame) {
    Bundle args = new Bundle();
    args.putSerializable(CATEGORYKEY, category);
    args.putBoolean(HASFRAME, hasFrame);
    RecycleMarketCategoryFragment fragment = new RecycleMarketCategoryFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = getActivity();
    regReceiver();
    // Loaded now so the list is already available before the first response is merged.
    myApps = MyAppUtil.getMyAppFromDB(context);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Bundle args = getArguments();
    if (args != null) {
      mCategory = (AppTypeBean) args.getSerializable(CATEGORYKEY);
      has_frame = args.getBoolean(HASFRAME);
    }
    View v = inflater.inflate(R.layout.fragment_market_category_recycle, null);
    noMoreView = inflater.inflate(R.layout.view_no_more, null);
    noMoreTextView = (TextView) noMoreView.findViewById(R.id.textViewMessage);
    tv_load_failure = (TextView) v.findViewById(R.id.tv_load_failure);
    tv_load_empty = (TextView) v.findViewById(R.id.tv_load_empty);
    listview_category = (RecyclerView) v.findViewById(R.id.listview_category);
    listview_category.setHasFixedSize(true);
    listview_category.addItemDecoration(new SpaceItemDecoration(4, 25, true));
    GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
    listview_category.setLayoutManager(layoutManager);
    // The lookup reads the adapter_category field on each call, so it always uses whichever
    // adapter handleAppList installed most recently; empty-state items take all 4 columns, and
    // other items take one cell.
    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        switch (adapter_category.getItemViewType(position)) {
          case RecycleAppAdapterStateFour.ITEM_TYPE_EMPTY:
            return 4;
          default:
            return 1;
        }
      }
    });
    tv_load_failure.setOnClickListener(this);
    ((SimpleItemAnimator) listview_category.getItemAnimator()).setSupportsChangeAnimations(false);
    if (mCategory != null) {

    }
    initRefreshLayout(v);
    NSMeapLogger.d("life::::" + mCategory.getCategoryId() + ",isFrist:" + isFrist);
    if (isFrist) {
      // Offset 0 with the last argument false; the answer arrives on mHandler, which then sends
      // the follow-up request to mNetHandler.
      AppListRequest.getAppListRequest(mHandler, context, 0, mCategory.getCategoryId(), "", 0, PAGE_COUNT,
              false);
    }
    isFrist = false;
    if (mAppInfoList != null && mAppInfoList.size() > 0) {

    } else {
      if (isEmpty) {

      }
      if (isFailure) {
        tv_load_failure.setVisibility(View.VISIBLE);
      }
    }
    // The adapter is created after the request is sent; a response is handled later on the main
    // thread, so handleAppList still finds this adapter and list in place.
    adapter_category = new RecycleAppAdapterStateFour(context, 1,
            mAppInfoList, has_frame);
    listview_category.setAdapter(adapter_category);
    initListListener();
    // With no more pages and nothing shown, the footer text is switched to the empty message.
    if (!hasMore && adapter_category.getItemCount() <= 0) {
      noMoreTextView.setText(R.string.type_load_empty);
    }
    return v;
  }

  @Override
  public void setMenuVisibility(boolean menuVisible) {
    super.setMenuVisibility(menuVisible);
    // Hides or shows the whole root view along with the menu visibility.
    if (this.getView() != null)
      this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // On becoming visible again the adapter is resumed and fully redrawn, so changes made while
    // hidden appear.
    if (isVisibleToUser && adapter_category != null) {
      adapter_category.onResume();
      adapter_category.notifyDataSetChanged();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onStop() {
    super.onStop();
    if (adapter_category != null) {
      adapter_category.onStop();
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Pairs with regReceiver in onCreate; both use the same activity, so each receiver is
    // unregistered from the context it was registered on.
    unregReceiver();
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.tv_load_failure:
        // Retry always restarts from offset 0 and answers on mNetHandler, whose success path
        // clears and reloads the list.
        AppListRequest.getAppListRequest(mNetHandler, context, 0, mCategory.getCategoryId(), "", 0, PAGE_COUNT, true);
        break;
      default:
        break;
    }
  }

  /**
   * listview item事件
   */
  private void initListListener() {
    if (adapter_category != null) {
      adapter_category.setmOnItemClickLinstener(new RecycleAppAdapterStateFour.onItemClickLinstener() {
        @Override
        public void onItemClick(AppBean appBean) {
          if (appBean != null) {
            // An installed app with no pending upgrade (upgrade != 1) is opened directly; every
            // other case goes to the detail screen.
            if (appBean.isInstalled() && appBean.getUpgrade() != 1) {
              AppBeanOperate.openApp(context, appBean);
            } else {
              MarketFragment.goAppDeailActivity(context, appBean,
                      getString(R.string.title_app_market));
            }
          }
        }
      });
    }
  }

  private void regReceiver() {
    IntentFilter filter = new IntentFilter();
    filter.addAction("action_reg_add");
    context.registerReceiver(regReceiver, filter);
    IntentFilter lightFilter = new IntentFilter();
    lightFilter.addAction("action_light_add");
    lightFilter.addAction("action_reg_delete");
    lightFilter.addAction("action_reg_unlegal");
    context.registerReceiver(lightReceiver, lightFilter);
    IntentFilter updateFilter = new IntentFilter();
    updateFilter.addAction("action_need_update");
    context.registerReceiver(updateReceiver, updateFilter);
  }

  private void unregReceiver() {
    context.unregisterReceiver(regReceiver);
    context.unregisterReceiver(lightReceiver);
    context.unregisterReceiver(updateReceiver);
  }

  /**
   * Handles first-page requests from the initial chain, retry and pull-to-refresh. A success is
   * merged only while page is 0 or 1; it forces page back to 0 so handleAppList replaces the list
   * instead of appending, leaving page at 1. A failure shows the retry text only when nothing has
   * been loaded yet.
   */
  private Handler mNetHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case AppListRequest.MSG_APPLIST_SUCCESS:
          swipeRefreshLayout.finishRefresh();
          swipeRefreshLayout.finishRefreshLoadMore();
          tv_load_failure.setVisibility(View.GONE);
          if (page <= 1) {
            isNet = true;
            page = 0;
            handleAppList(msg);
          }
          break;
        case AppListRequest.MSG_APPLIST_FAILURE:
          swipeRefreshLayout.finishRefresh();
          swipeRefreshLayout.finishRefreshLoadMore();
          if (page == 0 && mAppInfoList != null && mAppInfoList.size() < 1) {
            tv_load_failure.setVisibility(View.VISIBLE);
            isFailure = true;
          }
          break;
        default:
          break;
      }
    }
  };

  /**
   * Handles the initial request and load-more. On a page-0 success it first sends the follow-up
   * request to mNetHandler at offset 0, which is computed before handleAppList increments page,
   * and then merges this response. A page-0 failure still sends that follow-up request.
   */
  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case AppListRequest.MSG_APPLIST_SUCCESS:
          swipeRefreshLayout.finishRefresh();
          swipeRefreshLayout.finishRefreshLoadMore();
          tv_load_failure.setVisibility(View.GONE);
          if (page == 0) {
            AppListRequest.getAppListRequest(mNetHandler, context, 0, mCategory.getCategoryId(), "", page * PAGE_COUNT, PAGE_COUNT, true);
          }
          handleAppList(msg);
          break;
        case AppListRequest.MSG_APPLIST_FAILURE:
          swipeRefreshLayout.finishRefresh();
          swipeRefreshLayout.finishRefreshLoadMore();
          // The text is set before the visibility check, so it is updated even when the failure
          // view stays hidden.
          tv_load_failure.setText("加载失败，点击重试");
          if (page == 0) {
            if (mAppInfoList != null && mAppInfoList.size() < 1) {
              tv_load_failure.setVisibility(View.VISIBLE);
              isFailure = true;
            }
            AppListRequest.getAppListRequest(mNetHandler, context, 0, mCategory.getCategoryId(), "", page * PAGE_COUNT, PAGE_COUNT, true);
          }
          break;
        default:
          break;
      }
    }
  };

  /**
   * 处理应用列表数据
   */
  private void handleAppList(Message msg) {
    try {
      // Anything other than an NSMeapHttpResponse is only logged, and any exception thrown while
      // parsing or merging is caught and printed, so a bad response leaves the list as it was.
      if (msg.obj != null && msg.obj instanceof NSMeapHttpResponse) {
        NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
        DataBean dataBean = httpResponse.getBody().getResponseBean();
        if (dataBean != null) {
          AppListJson json = new AppListJson();
          List<AppBean> list = json.appListJson(context, dataBean);
          NSMeapLogger.i("list.size() :: " + list.size());
          // An empty page leaves page unchanged and marks the category as exhausted and empty.
          if (list.size() > 0) {
            myApps = MyAppUtil.getMyAppFromDB(context);
            if (page == 0) {
              mAppInfoList.clear();
            }
            for (AppBean ab : list) {
              // contains relies on AppBean equality, so entries already present from an earlier
              // page are not added twice.
              if (!mAppInfoList.contains(ab)) {
                mAppInfoList.add(ab);
              }
            }
            // A short page ends paging; with PAGE_COUNT 100, a page of 37 apps sets hasMore false
            // and disables load-more, while exactly 100 keeps it on.
            if (list.size() < PAGE_COUNT) {
              hasMore = false;
              swipeRefreshLayout.setLoadMore(false);
            } else {
              hasMore = true;
            }
            // Captured before the adapter is swapped and restored afterwards, if it is still in
            // range, so the user stays near the same row after a merge.
            int selection = ((GridLayoutManager) listview_category.getLayoutManager()).findFirstVisibleItemPosition();
            // A new adapter is built on every merge, so the click listener must be attached again
            // before it is shown.
            adapter_category = new RecycleAppAdapterStateFour(context, 1,
                    MyAppUtil.checkAndReplaceUpdate(mAppInfoList, myApps, context), has_frame);
            initListListener();
            listview_category.setAdapter(adapter_category);
            adapter_category.notifyDataSetChanged();
            if (selection < adapter_category.getItemCount()) {
              ((GridLayoutManager) listview_category.getLayoutManager()).scrollToPosition(selection);
            }
            page++;
          } else {
            hasMore = false;
            isEmpty = true;
            swipeRefreshLayout.setLoadMore(false);
          }
          if (adapter_category.getItemCount() <= 0) {
            noMoreTextView.setText(R.string.type_load_empty);
          }
        } else {
          DataBean errorBean = httpResponse.getBody().getErrorBean();
          NSMeapLogger.i("errorBean :: " + errorBean);
        }
      } else {
        NSMeapLogger.e("NSMeapHttpResponse不是msg.obj实例, msg.obj :: " + msg.obj.toString());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * action_light_add marks the matching app with status "1"; action_reg_delete and
   * action_reg_unlegal mark it with status "2". Intents without an appkey extra are ignored.
   */
  public class LightBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent != null) {
        String key = intent.getStringExtra("appkey");
        if (intent.getAction().equals("action_light_add")) {
          NSMeapLogger.i("ACTION_LIGHT_ADD........................");
          if (!TextUtils.isEmpty(key)) {
            updateData(context, key, true);
          }
        }
        if (intent.getAction().equals("action_reg_delete")) {
          NSMeapLogger.i("ACTION_LIGHT_DELETE........................");
          if (!TextUtils.isEmpty(key)) {
            updateData(context, key, false);
          }
        }
        if (intent.getAction().equals("action_reg_unlegal")) {
          if (!TextUtils.isEmpty(key)) {
            updateData(context, key, false);
          }
        }
      }
    }
  }

  /**
   * Finds the first adapter entry whose app key matches, clears its upgrade flag, sets its status
   * and, if it has a download bean, that bean's state to 1, then redraws only that one item; i
   * counts along the adapter data and serves as the item position.
   */
  private void updateData(Context context, String appkey, boolean isNew) {
    if (adapter_category != null && adapter_category.getData() != null && adapter_category.getData().size() > 0) {
      int i = 0;
      for (AppBean appBean : adapter_category.getData()) {
        if (appkey.equals(appBean.getAppKey())) {
          appBean.setUpgrade(0);
          if (isNew) {
            appBean.setStatus("1");
          } else {
            appBean.setStatus("2");
          }
          if (appBean.downLoadBean != null) {
            appBean.downLoadBean.setState(1);
          }
          if (i < adapter_category.getData().size()) {
            adapter_category.notifyItemRangeChanged(i, 1);
          }
          break;
        }
        i++;
      }
    }
  }

  /**
   * On action_reg_add, flags the first entry with a matching intent_appkey as registered and
   * redraws that item only.
   */
  public class RegBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent != null) {
        String appkey = intent.getStringExtra("intent_appkey");
        NSMeapLogger.d("appkey:::" + appkey);
        if (!TextUtils.isEmpty(appkey) && adapter_category != null && adapter_category.getData() != null && adapter_category.getData().size() > 0) {
          int i = 0;
          for (AppBean appBean : adapter_category.getData()) {
            if (appkey.equals(appBean.getAppKey())) {
              appBean.setIsReg(true);
              if (i < adapter_category.getData().size()) {
                adapter_category.notifyItemRangeChanged(i, 1);
              }
              break;
            }
            i++;
          }
        }
      }
    }
  }

  /**
   * Replaces every adapter entry whose app key matches one in key_update_list with the broadcast
   * bean, comparing each entry with each bean, and then redraws the whole grid once.
   */
  public class NeedUpadtetBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent != null && intent.getAction().equals("action_need_update")) {
        List<AppBean> needUpdateBeans = (List<AppBean>) intent.getSerializableExtra("key_update_list");
        if (needUpdateBeans != null && needUpdateBeans.size() > 0) {
          if (adapter_category != null && adapter_category.getData() != null && adapter_category.getData().size() > 0) {
            for (int i = 0; i < adapter_category.getData().size(); i++) {
              for (int j = 0; j < needUpdateBeans.size(); j++) {
                if (needUpdateBeans.get(j).getAppKey().equals(
                        adapter_category.getData().get(i).getAppKey())) {
                  adapter_category.getData().set(i,
                          needUpdateBeans.get(j));
                }
              }
            }
            adapter_category.notifyDataSetChanged();
          }
        }
      }
    }
  }

  private void initRefreshLayout(View view) {
    swipeRefreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
    swipeRefreshLayout.setWaveColor(0x55ffffff);
    swipeRefreshLayout.setIsOverLay(true);
    swipeRefreshLayout.setWaveShow(true);
    // Load-more starts enabled; handleAppList and the listeners below turn it off when paging
    // ends.
    swipeRefreshLayout.setLoadMore(true);
    swipeRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
      @Override
      public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
        // Without a network connection the spinners are stopped and a toast is shown, and paging
        // state stays as it was.
        if (NSMeapNetWorkUtil.isNetworkConnected(context)) {
          page = 0;
          hasMore = true;
          noMoreTextView.setText(R.string.message_has_nomore);
          swipeRefreshLayout.setLoadMore(true);
          if (hasMore) {
            // Restarts at offset 0 through mNetHandler, whose success resets page and replaces the
            // list.
            AppListRequest.getAppListRequest(mNetHandler, context, 1, mCategory.getCategoryId(), "", page * PAGE_COUNT, PAGE_COUNT, true);
          } else {
            swipeRefreshLayout.finishRefresh();
            swipeRefreshLayout.finishRefreshLoadMore();
            swipeRefreshLayout.setLoadMore(false);
          }
        } else {
          swipeRefreshLayout.finishRefresh();
          swipeRefreshLayout.finishRefreshLoadMore();
          NSMeapToast.showToast(context, R.string.check_net_frist);
        }
      }

      @Override
      public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
        super.onRefreshLoadMore(materialRefreshLayout);
        // The same offset is used on both paths; only the last request argument changes, depending
        // on whether a mNetHandler response has already succeeded.
        if (isNet) {
          if (hasMore) {
            AppListRequest.getAppListRequest(mHandler, context, 1, mCategory.getCategoryId(), "", page * PAGE_COUNT, PAGE_COUNT, true);
          } else {
            swipeRefreshLayout.finishRefresh();
            swipeRefreshLayout.finishRefreshLoadMore();
            swipeRefreshLayout.setLoadMore(false);
          }
        } else {
          if (hasMore) {
            AppListRequest.getAppListRequest(mHandler, context, 1, mCategory.getCategoryId(), "", page * PAGE_COUNT, PAGE_COUNT, false);
          } else {
            swipeRefreshLayout.finishRefresh();
            swipeRefreshLayout.finishRefreshLoadMore();
            swipeRefreshLayout.setLoadMore(false);
          }
        }
      }
    });
  }

}
