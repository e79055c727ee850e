/*
 * Shows a paged, pull-to-refresh list of asset records loaded by MineAssetsRequest.getExpenditure
 * and drawn by AssetsAdapter over the shared assetsList. A load starts from onChanged or a pull
 * gesture, and each one goes through sendRequest, which records the page, shows the loading dialog
 * and enables pulling. The reply comes back as a Message to handler. On success, the stored page
 * picks the path: page 0 replaces the list through handleSuccess, while any other page is appended
 * through handlePageSuccess, and both set hasMore from the batch size. sendRequest uses listView
 * directly, so the view must be created before onChanged is called.
 */
package com.alritro.nest.mine.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.mine.activity.MineAssetsBalanceDetailActivity;
import com.alritro.nest.mine.activity.adapter.AssetsAdapter;
import com.alritro.nest.mine.bean.AssetsBean;
import com.alritro.nest.mine.net.MineAssetsRequest;
import com.alritro.nest.mine.net.json.MineAssetsJson;
import com.alritro.park.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 资产明细Fragment类
 */
public class AssetsExpenditureFragment extends AssetsBaseFragment {

    private AssetsAdapter adapter;  // 适配器
    private List<AssetsBean> assetsList = new ArrayList<>();
    private PullToRefreshListView listView;
    /**
     * Page the pending or last reply belongs to; 0 means the reply replaces the list, and a higher
     * value means it is appended.
     */
    private int page = 0;  // 页码
    /**
     * Set from the size of the last batch; when false, a pull-up ends at once without a request.
     */
    private boolean hasMore = false; // 判断还有下一页数据
    private LinearLayout noData;  // 无数据

    public AssetsExpenditureFragment() {

    }

    /**
     * 实例化对象
     * @param type  调用哪一个页签
     * @return AssetsExpenditureFragment
     */
    public static AssetsExpenditureFragment newInstance(String type) {
        Bundle args = new Bundle();
        args.putSerializable("type", type);
        AssetsExpenditureFragment mainFragment = new AssetsExpenditureFragment();
        mainFragment.setArguments(args);
        return mainFragment;
    }

    /**
     * 第一次创建执行的方法
     * @param savedInstanceState 保存的状态
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 活动执行前的一些界面加载
     * @param inflater 填充指定的适配器或指定的布局
     * @param container  容器
     * @param savedInstanceState 保存的状态
     * @return View 加载的布局
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View   view   = inflater.inflate(R.layout.fragment_main_mine_assets, container, false);
        noData = (LinearLayout) view.findViewById(R.id.noData);
        listView = (PullToRefreshListView) view.findViewById(R.id.listView_assets);
        return view;
    }

    /**
     * 当活动被执行，需要加载指定的适配器或指定的数据源的一些方法
     * @param savedInstanceState 保存的状态
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter wraps assetsList itself, so the rows show whatever the later clear and
        // addAll calls leave in that list.
        adapter = new AssetsAdapter(context, assetsList);
        listView.setAdapter(adapter);

        //点击事件
        listView.setOnItemClickListener(this);
        // Pulling stays off until the first sendRequest, which switches the mode to BOTH and
        // registers the refresh listener.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    /**
     * 重新获取焦点的一些操作
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 重写改变方法
     * @param context 应用上下文
     */
    @Override
    public void onChanged(Context context) {
        super.onChanged(context);

        // Reloads from page 0, so the reply replaces the list instead of being appended to it.
        sendRequest(context, 0);
    }

    /**
     * 点击事件
     * @param parent 获取适配器数据源或指定改变它的数据
     * @param view 获取点击的控件所在的布局位置
     * @param position 获取点击的控件在所在布局里面哪一行
     * @param id 获取表格中的第几行
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is ignored and the item is read at position - 1, so row positions run one
        // ahead of adapter indices; with 5 items, positions 1 to 5 map to items 0 to 4, and
        // position 6 is rejected by the next check.
        if(position == 0) return ;
        if(position > adapter.getCount()) return ;

        AssetsBean bean = adapter.getItem(position - 1);
        Intent intent = new Intent();
        intent.setClass(context, MineAssetsBalanceDetailActivity.class);
        intent.putExtra("", "");
        AppManager.getAppManager().startActivity(context, intent, "");
    }

    /**
     * 下拉列表刷新
     * @param refreshView PullToRefreshBase对象
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // hasMore is set true for now; handleSuccess later sets it from the size of the reply.
        page = 0;
        hasMore = true;
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        sendRequest(context, page);
    }

    /**
     * 上拉列表刷新
     * @param refreshView PullToRefreshBase对象
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The page is advanced before the check, and the decrement below restores it when there is
        // nothing more, so from page 2 a refused pull-up goes to 3 and back to 2.
        page++;
        NSMeapLogger.i("page :: " + page);
        if(hasMore) {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            sendRequest(context, page);
        } else {
            hasMore = false;
            page--;
            // No request will end this pull, so onRefreshComplete hides its indicator here, and
            // PULL_FROM_START turns off further pull-ups.
            listView.onRefreshComplete();
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    private void sendRequest(Context context, int page) {
        // Re-registers this fragment as refresh listener on every request, which also lifts the
        // DISABLED mode set in onActivityCreated.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);

        showDialogLoading();

        // The argument shadows the field. Storing it tells the handler which path to take when the
        // reply arrives, so a second call made before that reply changes how the first reply is
        // applied.
        this.page = page;
        MineAssetsRequest.getExpenditure(context, handler);
    }

    // 3: 请求成功, 4: 请求失败
    private Handler handler  = new Handler(new Handler.Callback() {
        // The Handler was built without a Looper, so it runs on the thread that constructed the
        // fragment, and this code can update the views directly.
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case MineAssetsRequest.MSG_GET_ASSETS_EXPENDITURE_SUCCESS:
                    dismissDialogLoading();
                    listView.onRefreshComplete();
                    // Success dismisses the dialog and ends the refresh indicator first, then the
                    // page stored by sendRequest chooses between replace and append.
                    if(page == 0) {
                        handleSuccess(context, msg);
                    } else {
                        handlePageSuccess(context, msg);
                    }

                    break;
                case MineAssetsRequest.MSG_GET_ASSETS_EXPENDITURE_FAILURE:
                    handleFailure(msg);
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // for a plain Handler.
            return false;
        }
    });

    private void handleSuccess(Context context, Message msg) {
        // Cleared before the response is checked, so page 0 always starts from an empty list.
        assetsList.clear();

        try {
            if(msg.obj != null) {
                if(msg.obj instanceof NSMeapHttpResponse) {
                    NSMeapHttpResponse response = (NSMeapHttpResponse) msg.obj;
                    DataBean dataBean = response.getBody().getResponseBean();
                    if(dataBean != null) {
                        List<AssetsBean> list = MineAssetsJson.getList(context, dataBean);

                        NSMeapLogger.i("list.size() :: " + list.size());

                        // A batch shorter than 10 is taken as the last page. A batch of 7 sets
                        // hasMore false and allows only pull-down, while a batch of exactly 10
                        // keeps pull-up on for one more request.
                        if(list.size() > 0) {
                            showEmptyView(noData, false);
                            assetsList.addAll(list);
                            adapter.notifyDataSetChanged();

                            if(list.size() < 10) {
                                hasMore = false;
                                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                hasMore = true;
                                listView.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                        } else {
                            // An empty first page shows noData and still notifies the adapter, so
                            // the rows cleared above disappear.
                            showEmptyView(noData, true);
                            adapter.notifyDataSetChanged();
                            hasMore = false;
                        }
                    } else {
                        NSMeapLogger.e("dataBean is null.");
                    }
                } else {
                    NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: " + msg.obj);
                }
            } else {
                NSMeapLogger.e("msg.obj is null.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Appends a later page without clearing the list and never touches noData, since earlier rows
     * are already on screen.
     */
    private void handlePageSuccess(Context context, Message msg) {
        try {
            if(msg.obj != null) {
                if(msg.obj instanceof NSMeapHttpResponse) {
                    NSMeapHttpResponse response = (NSMeapHttpResponse) msg.obj;
                    DataBean dataBean = response.getBody().getResponseBean();
                    if(dataBean != null) {
                        List<AssetsBean> list = MineAssetsJson.getList(context, dataBean);

                        NSMeapLogger.i("list.size() :: " + list.size());

                        if(list.size() > 0) {
                            assetsList.addAll(list);
                            adapter.notifyDataSetChanged();

                            if(list.size() < 10) {
                                hasMore = false;
                                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                hasMore = true;
                                listView.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                        } else {
                            // An empty later page ends paging with a toast. The BOTH mode set by
                            // sendRequest is left as it is, so the next pull-up is refused through
                            // hasMore instead.
                            hasMore = false;
                            NSMeapToast.showToast(context, R.string.text_no_data_more);
                        }
                    } else {
                        NSMeapLogger.e("dataBean is null.");
                    }
                } else {
                    NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: " + msg.obj);
                }
            } else {
                NSMeapLogger.e("msg.obj is null.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the loading dialog, then passes the message to the handleFailure overload that
     * takes a context.
     */
    private void handleFailure(Message msg) {
        dismissDialogLoading();
        handleFailure(context, msg);
    }
}
