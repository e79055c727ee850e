/*
 * Builds a home screen as a four-column grid: the first row is a web page header whose height
 * comes from a stored percentage, and below it app tiles are grouped under category rows, each
 * group ending with a "more" tile. When the view is created, app categories are read from the
 * local cache and then requested from the network through mHandler and mNetHandler. At the same
 * time, the server-configured app list is fetched, stored as MenuItem rows and merged by
 * initConfigableAppList with the user's own apps on a background task, and addDataToRecycle then
 * rebuilds the adapter. Broadcast receivers registered in onCreate and removed in onDestroy update
 * single tiles. The drag order is saved in onStop and reapplied on the next load.
 */
package com.alritro.nest.home.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Paint;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jeson.cj.view.adapter.RecyclerListAdapter;
import com.jeson.cj.view.helper.CJTouchHelperCallback;
import com.jeson.cj.view.helper.OnStartDragListener;
import com.jeson.cj.view.model.ItemBean;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.alritro.UcManager;
import com.alritro.meap.core.common.AsyncTask;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.dmo.URL;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.AppManager;
import com.alritro.nest.BaseFragment;
import com.alritro.nest.NSIMService;
import com.alritro.nest.bind.net.SPBindTenant;
import com.alritro.nest.home.activity.adapter.HomeRecycleAdapter;
import com.alritro.nest.home.bean.HomeIndexBean;
import com.alritro.nest.home.dao.AppTypeDao;
import com.alritro.nest.home.dao.HomeIndexDao;
import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.login.model.MenuItem;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.bean.AppTypeBean;
import com.alritro.nest.market.dao.AppBeanDao;
import com.alritro.nest.market.dao.SingleDB;
import com.alritro.nest.market.net.AppTypeListRequest;
import com.alritro.nest.market.net.json.AppTypeListJson;
import com.alritro.nest.market.utils.QROpenAppUtil;
import com.alritro.nest.qrcode.IERCodeManager;
import com.alritro.nest.qrcode.view.ScanExpenUtils;
import com.alritro.nest.search.activity.SearchActivity;
import com.alritro.nest.utils.MyAppUtil;
import com.alritro.nest.utils.PerfileUtil;
import com.alritro.nest.utils.Tools;
import com.alritro.nest.utils.UUIDUtils;
import com.alritro.nest.view.TitleView;
import com.alritro.park.R;
import com.alritro.util.HttpResponseHandler;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;

/**
 * Implements OnStartDragListener so the adapter can hand a view holder to mItemTouchHelper when a
 * drag should begin.
 */
public class RecyclerGridFragment extends BaseFragment implements OnStartDragListener {
    public static final String PORTALNAME = "portalName";
    public static final String MAIN_AREA_PERCENT = "main_area_percent";
    private static final String MAIN_URL = "main_url";
    /**
     * 页面描述
     */
    public static final String PORTALDESC = "portalDesc";
    /**
     * 首页logo
     */
    public static final String LOGO = "logo";

    /**
     * Replaced by a new instance every time initRecycleView runs, for example after the header
     * percentage or the profile changes. Position 0 always holds the web header row.
     */
    private HomeRecycleAdapter adapter;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Set in onCreate by casting the host activity, so the fragment must be attached to a
     * MainActivity. Its isRecover, downloadBinder, typeName and mMarketButton members are read or
     * written here.
     */
    private MainActivity context;
    /**
     * Kept so that later rebuilds (on a percentage change or a stored profile) can call
     * initRecycleView on the same inflated layout.
     */
    private View layoutView;

    private SwipeRefreshLayout swipeRefreshLayout;

    private TitleView mTitleView;
    private WebView webview;
    /**
     * Pixel height available for the list, computed by getCenterHeight. changeHeader multiplies it
     * by the stored percentage to size the web header.
     */
    private int centerHeight = 0;
    /**
     * When true, the next URL intercepted by the header WebView loads in place instead of opening
     * a new activity. It is cleared after that one use. It is set before the configured page is
     * loaded and when a configuration-update broadcast arrives.
     */
    private boolean tag = false;
    private List<ItemBean> mList = new ArrayList<ItemBean>();
    /**
     * Merged app list from the most recent initConfigableAppList run. It is replaced as a whole in
     * onPostExecute and read by addDataToRecycle.
     */
    private List<AppBean> mInstalledList = new ArrayList<AppBean>();
    /**
     * Goes down by one when a background list load starts and up by one when it finishes, so a
     * negative value means a load is still pending. For example, two overlapping loads give -2,
     * and after one finishes the value is -1, so taps on app tiles are still ignored.
     */
    private int count = 0;

    private LightBroadcastReceiver lightReceiver = new LightBroadcastReceiver();
    private UpdateConfigReceiver updateConfigReceiver = new UpdateConfigReceiver();
    private RegBroadcastReceiver regReceiver = new RegBroadcastReceiver();
    private AppIsOpenedBroadcastReceiver openReceiver = new AppIsOpenedBroadcastReceiver();


    /**
     * Category order used to group tiles. addTestType puts the debug category at index 0.
     */
    private List<AppTypeBean> mTypeList = new ArrayList<AppTypeBean>();

    /**
     * Built by changeHeader and wrapped as the view holder for the first row.
     */
    private View headerView;

    private SharedPreferences sp;

    /**
     * 先用本地缓存的应用类型刷新，再联网获取应用类型
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        // Uses the cached categories only when the cache is non-empty, then always asks the
        // network with mNetHandler as the reply target. Returning false lets the Handler's own
        // handleMessage run as well.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 2001: {
                    List<AppTypeBean> tempList = AppTypeDao.getAppTypeBean(context);
                    if (tempList != null && tempList.size() > 0) {
                        mTypeList = tempList;
                        initConfigableAppList(false, true);
                    }
                    AppTypeListRequest.getRequestAppTypes(mNetHandler, context, true);
                    break;
                }
                // After the error is handled, the category request is sent again with the same
                // reply handler.
                case 2002:
                    handleError(msg);
                    AppTypeListRequest.getRequestAppTypes(mNetHandler, context, true);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * 处理联网获取的应用类型
     */
    private Handler mNetHandler = new Handler(new Handler.Callback() {
        // Receives replies to AppTypeListRequest. Only what 2001 is processed, and it is passed on
        // with isNet true so the categories are also saved to AppTypeDao. Other codes are ignored.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 2001:
                    handleTypeList(msg, true);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = (MainActivity) getActivity();

        //广播的注册
        IntentFilter filter = new IntentFilter();
        // The four receivers registered here are unregistered in onDestroy, so each registration
        // has a matching removal on the same activity.
        filter.addAction("action_reg_add");
        context.registerReceiver(regReceiver, filter);
        IntentFilter filterOpen = new IntentFilter();
        filterOpen.addAction("action_app_is_opened");
        context.registerReceiver(openReceiver, filterOpen);
        IntentFilter lightFilter = new IntentFilter();
        lightFilter.addAction("action_light_add");
        lightFilter.addAction("action_reg_delete");
        lightFilter.addAction("action_reg_unlegal");
        // One receiver handles three actions and branches on the action name inside onReceive.
        context.registerReceiver(lightReceiver, lightFilter);
        IntentFilter updateConfigFilter = new IntentFilter("com_alritro_nest_message_MessageCommand_update_config");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this receiver. The
        // other three are registered without a flag.
        context.registerReceiver(updateConfigReceiver, updateConfigFilter, Context.RECEIVER_NOT_EXPORTED);

        sp = context.getSharedPreferences("imusername", Context.MODE_PRIVATE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_refalout, container, false);
        layoutView = view;
        // initView must run first because it creates the adapter and the header row. The two loads
        // that follow run independently, and both end in initConfigableAppList, so the grid can be
        // rebuilt twice.
        initView(view);
        mHandler.sendEmptyMessage(2001);
        getConfigAppList(true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The activity flag asks for one category reload after the activity is recovered. It is
        // cleared so the reload happens only once.
        if (context.isRecover) {
            context.isRecover = false;
            mHandler.sendEmptyMessage(2001);
        }
        if (adapter != null) {
            adapter.onResume();
            adapter.notifyChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaves the mode entered by a long press, in which delete buttons are shown, so the
        // fragment does not come back still in that mode.
        if (adapter != null && adapter.isShow()) {
            adapter.setIsShow(false);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        if (adapter != null) {
            adapter.onStop();
            // Persists the current tile order whenever the fragment stops and an adapter exists.
            saveIndex();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registrations made in onCreate, using the same activity context.
        context.unregisterReceiver(regReceiver);
        context.unregisterReceiver(openReceiver);
        context.unregisterReceiver(lightReceiver);
        context.unregisterReceiver(updateConfigReceiver);
    }

    /**
     * 初始化标题、列表、webview头部和下拉刷新
     *
     * @param view
     */
    private void initView(View view) {
        // getCenterHeight runs before the adapter is built because changeHeader reads centerHeight
        // to size the header. addWebViewToRecycle needs the adapter that initRecycleView creates.
        getCenterHeight();
        initTitle(view);
        initRecycleView(view);
        addWebViewToRecycle();
        initRefreshLayout(view);
    }

    /**
     * 向recycleview中添加webview
     */
    private void addWebViewToRecycle() {
        // Passes the activity's download binder to the adapter before items are added, so app
        // tiles can drive downloads.
        NSMeapLogger.e("downloadBinder::::::::::::" + context.downloadBinder);
        adapter.setDownloadBinder(context.downloadBinder);
        List<ItemBean> list = new ArrayList<ItemBean>();
        // Item type 2 is the header row, which the span lookup gives all four columns. It is
        // placed at index 0 so that clearWithoutHeader can keep it.
        ItemBean bean = new ItemBean();
        bean.setText("标题");
        bean.setType(2);
        bean.setId(String.valueOf(10));
        list.add(0, bean);
        adapter.addItems(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds every row below the header from mTypeList and mInstalledList. If either list is
     * empty, only the header stays.
     */
    private void addDataToRecycle(boolean isNet, boolean isFirstAdded) {
        NSMeapLogger.e("downloadBinder::::::::::::" + context.downloadBinder);
        adapter.setDownloadBinder(context.downloadBinder);
        // Removes the previous category and app rows but keeps the header row, so the WebView is
        // not recreated on every refresh.
        adapter.clearWithoutHeader();
        List<ItemBean> list = new ArrayList<ItemBean>();
        List<AppTypeBean> typeBeans = new ArrayList<AppTypeBean>();
        String typeName = "";
        addTestType();
        if (mInstalledList != null && mInstalledList.size() > 0 && mTypeList != null && mTypeList.size() > 0) {
            // Loops category first: for each category in mTypeList order it scans every installed
            // app. A category row (type 0) is added when an app's category differs from the last
            // one added. With categories [A, B] and apps [a1(A), b1(B), a2(A)], the result is A,
            // a1, a2, B, b1.
            for (AppTypeBean typeBean : mTypeList) {
                for (AppBean appBean : mInstalledList) {
                    if (typeBean.getCategoryName().equals(appBean.getAppTypeName())) {
                        ItemBean bean = new ItemBean();
                        // typeName holds the category of the last app appended, so later apps of
                        // the same category do not add a second category row.
                        if (!typeName.equals(appBean.getAppTypeName())) {
                            bean.setText(appBean.getAppTypeName());
                            bean.setType(0);
                            bean.setId(appBean.getAppTypeName());
                            // Category rows are marked not movable, which keeps drags limited to
                            // app tiles.
                            bean.setMove(false);
                            list.add(bean);
                            typeBeans.add(typeBean);
                        }
                        ItemBean appItem = new ItemBean();
                        appItem.setText(appBean.getAppName());
                        appItem.setType(1);
                        appItem.setpID(appBean.getAppTypeName());
                        appItem.setObjects(appBean);
                        // The sort value comes from the saved drag index applied in
                        // initConfigableAppList.
                        appItem.setSec(appBean.getAppIndex());
                        list.add(appItem);
                        typeName = appBean.getAppTypeName();
                    }
                }
            }
        }
        adapter.addItems(list, isFirstAdded);
        //每个分类末尾添加“更多”
        for (AppTypeBean typeBean : typeBeans) {
            ItemBean itemBean = new ItemBean();
            itemBean.setText("更多");
            itemBean.setType(1);
            itemBean.setpID(typeBean.getCategoryName());
            itemBean.setMove(false);
            adapter.addItem(typeBean.getCategoryName(), itemBean);
        }
        // A full download pass over the apps is started only for a first add. Refreshes that pass
        // false skip it.
        if (isFirstAdded) {
            adapter.downAllApp();
        }
    }

    /**
     * 添加调试类型
     */
    private void addTestType() {
        // A null list is replaced with an empty one so the debug category can still be inserted.
        if (mTypeList == null) {
            mTypeList = new ArrayList<AppTypeBean>();
        }
        AppTypeBean tBean = new AppTypeBean();
        tBean.categoryName = "调试应用";
        // The insert at the front is guarded by contains, which compares with AppTypeBean.equals.
        if (!mTypeList.contains(tBean)) {
            mTypeList.add(0, tBean);
        }
    }

    /**
     * 初始化头部
     *
     * @param view
     */
    private void initTitle(View view) {
        // The title view id comes from the com.cjj R class, not the app's own R.
        mTitleView = (TitleView) view.findViewById(com.cjj.R.id.title);
        mTitleView.setLeftIcon(R.drawable.main_qrcode_icon);
        // The left icon opens the code scanner with an empty second argument. The right icon opens
        // the search screen with index 0.
        mTitleView.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转扫一扫界面
                IERCodeManager.getIntance().getIERCodeCI().
                        startERcodeScanActivity(getActivity(), "");
            }
        });
        mTitleView.setTitle(R.string.menu_left_home);
        mTitleView.setRightIcon(R.drawable.button_title_right_search);
        mTitleView.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SearchActivity.class);
                intent.putExtra("index", 0);
                AppManager.getAppManager().startActivity(context, intent, "");
            }
        });
    }

    /**
     * 初始化首页数据，并且添加数据变化的时候的改变监听
     *
     * @param view
     */
    private void initRecycleView(View view) {
        // An anonymous subclass supplies the header row. Each call creates a new adapter and
        // attaches it to the same RecyclerView, which replaces the previous one.
        adapter = new HomeRecycleAdapter(getActivity(), this) {


            // The title holder hooks return null and do nothing, so this adapter supplies no title
            // rows.
            public RecyclerListAdapter.ItemViewHolder onCreateViewTitleVHolder(ViewGroup parent, int viewType) {
                return null;
            }

            public void onBindViewTitleHolder(RecyclerListAdapter.ItemViewHolder holder, int position) {

            }

            // The header is inflated without a parent, so its layout params are set here
            // explicitly from the computed height.
            @Override
            public void changeHeader() {
                headerView = LayoutInflater.from(getmContext()).inflate(R.layout.home_webview, null, false);
                webview = (WebView) headerView.findViewById(R.id.main_webview);
                final LinearLayout webviewFail = (LinearLayout) headerView.findViewById(R.id.web_fail);
                final TextView mRetry = (TextView) headerView.findViewById(R.id.bt_try);
                mRetry.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                // The percentage is stored as text such as "40%". The part before the percent sign
                // is divided by 100. With centerHeight 1500 this gives 0.4 and a header of 600 px.
                // An empty value gives 0 px, and values above 100% are limited to the full height.
                String percent = (String) PerfileUtil.getInstance(context).get(
                        "percentArea", "", null);
                float h = 0;
                if (!TextUtils.isEmpty(percent)) {
                    h = new Float(percent.substring(0,percent.indexOf("%"))) / 100;
                }
                if (h > 1.0) h = 1;
                final int webHeight = (int) (centerHeight * h);
                GridLayoutManager.LayoutParams params = new GridLayoutManager.LayoutParams(
                        GridLayoutManager.LayoutParams.MATCH_PARENT, webHeight);
                headerView.setLayoutParams(params);
                // Reads the page URL and registers a listener on the percentArea key. When that
                // value changes, the list is rebuilt on the UI thread so the new header height
                // takes effect.
                final String url = (String) PerfileUtil.getInstance(context).get(
                        "pageUrl", "http://www.portal.example/",
                        new PerfileUtil.OnChangeListener() {

                            @Override
                            public String getKey() {
                                return "percentArea";
                            }

                            @Override
                            public void onChange(Object arg) {
                                // 首页上部分区域比例变化
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The order of the rebuild matters: new adapter, then
                                        // header row, then the app rows loaded in the background.
                                        initRecycleView(layoutView);
                                        addWebViewToRecycle();
                                        initConfigableAppList(false, true);
                                    }
                                });

                            }
                        });
                webview.setVerticalScrollBarEnabled(false);
                // The retry link reloads the same configured URL in the header WebView.
                mRetry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        webview.loadUrl(url);
                    }
                });
                // The settings must be applied before the first loadUrl below.
                initWebView(webview);
                LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, webHeight);
                webview.setLayoutParams(webParams);
                webview.setWebViewClient(new WebViewClient() {

                    // Returns true on every path, so the WebView never loads a URL by itself. Scan
                    // URLs (code other than -1 and 1000) go to the scan handler. Otherwise a
                    // pending tag, or a WebView with no back history, loads the URL in place, and
                    // any other case opens MainWebViewActivity.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        NSMeapLogger.e("--------shouldOverrideUrlLoading_______" + url);
                        ScanExpenUtils.ScanResponse response = ScanExpenUtils.isRMADScanURL(url);
                        if (-1 != response.code && 1000 != response.code) {

                            ScanExpenUtils.startActivityByScanResponse(context, response, context.getString(R.string.button_back));
                        } else {

                            if (tag) {
                                view.loadUrl(url);
                                tag = false;
                            } else {
                                if (!view.canGoBack()) {
                                    view.loadUrl(url);
                                } else {
                                    Intent intent = new Intent(context, MainWebViewActivity.class);
                                    intent.putExtra("url", url);
                                    AppManager.getAppManager().startActivity(getActivity(), intent, "");
                                }
                            }

                        }
                        return true;
                    }

                    // 针对特定错误页进行处理
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void onReceivedError(final WebView view, WebResourceRequest request, WebResourceError error) {
                        super.onReceivedError(view, request, error);
                        // Reacts only when the failing request's path matches the configured
                        // page's path, so failed subresources do not hide the header. The fail
                        // panel then replaces the WebView, and tapping it reloads the page and
                        // swaps the two back.
                        if (!TextUtils.isEmpty(url) && request.getUrl().getPath().equals(Uri.parse(url).getPath())) {
                            webviewFail.setVisibility(View.VISIBLE);
                            webviewFail.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (view != null) {
                                        view.reload();
                                        webview.setVisibility(View.VISIBLE);
                                        webviewFail.setVisibility(View.GONE);
                                    }
                                }
                            });
                            webview.setVisibility(View.GONE);
                        }

                    }

                    // The page is not loaded when a certificate error occurs. The error is only
                    // logged.
                    @Override
                    public void onReceivedSslError(WebView view,
                                                   SslErrorHandler handler, SslError error) {
                        NSMeapLogger.e("https加载");
                        handler.cancel(); // 证书错误时不继续加载
                    }
                });
                // With an empty URL nothing is loaded. Otherwise tag is set first so the first
                // intercepted navigation stays inside the header.
                if (!"".equals(url)) {
                    tag = true;
                    webview.loadUrl(url);
                    webviewFail.setVisibility(View.GONE);
                    webview.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public RecyclerListAdapter.ItemViewHolder onCreatViewFristVHoleder(ViewGroup parent, int viewType) {
                changeHeader();
                return new HomeRecycleAdapter.AppItemViewHolder(headerView, viewType);
            }

            @Override
            public void onBindViewFristHolder(RecyclerListAdapter.ItemViewHolder holder, int position) {
                // Binding recreates the header only when none exists yet, so rebinding keeps the
                // loaded page.
                if (headerView == null) {
                    changeHeader();
                }
            }
        };
        RecyclerView recyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // Change animations are turned off on this animator, so notifyItemChanged on a single tile
        // redraws it without a cross-fade.
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // 关闭item变化动画
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // A tap on empty list space leaves the delete-button mode.
        recyclerView.setOnClickListener(new View.OnClickListener() {
            //点击列表时退出编辑状态


            @Override
            public void onClick(View view) {
                if (adapter != null && adapter.isShow()) {
                    adapter.setIsShow(false);
                }
            }
        });

        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);

        recyclerView.setLayoutManager(layoutManager
        );
        layoutManager.setSpanSizeLookup(
                new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Type 1 (app and "more" tiles) takes one of the four columns. Types 0 and
                        // 2 (category and header rows) take the full row, as does any unknown
                        // type.
                        int spanSize = 4;
                        switch (adapter.getItemViewType(position)) {
                            case 1:
                                spanSize = 1;
                                break;
                            case 0:
                                spanSize = 4;
                                break;
                            case 2:
                                spanSize = 4;
                                break;
                        }
                        return spanSize;
                    }
                });
        // The touch helper callback wraps the adapter to handle moves. onStartDrag starts the drag
        // through mItemTouchHelper.
        ItemTouchHelper.Callback callback = new CJTouchHelperCallback(adapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);
        adapter.setOnLongClickListener(new View.OnLongClickListener() {
            //长按事件，让删除按钮显示出来
            @Override
            public boolean onLongClick(View v) {
                // Enters delete-button mode. Returning false leaves the long press unconsumed.
                if (!adapter.isShow()) {
                    adapter.setIsShow(true);
                }
                return false;
            }
        });
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // App tiles are ignored while count is negative. In delete mode a tap only leaves that
            // mode. Category rows also leave delete mode.
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                //如果是应用
                if (adapter.getItemViewType(position) == 1) {
                    //数据加载中不响应点击
                    if (count < 0) {
                        return;
                    }

                    // A tile with no attached AppBean is a "more" tile added by addDataToRecycle.
                    AppBean mApp = (AppBean) adapter.getItemBean(position).getObject();
                    //如果正在编辑，则取消编辑
                    if (adapter.isShow()) {
                        adapter.setIsShow(false);
                        return;
                    } else {
                        // For "more", the category stored in the tile's pID is handed to the
                        // activity and its market button is checked.
                        if (mApp == null) {
                            //点击“更多”
                            context.typeName = adapter.getItemBean(position).getpID();
                            context.mMarketButton.setChecked(true);
                            return;
                        }
                        // Technology types "3" and "4", the values set in getConfigAppList, are
                        // started through the adapter. All other types are opened by app key.
                        if ("3".equals(mApp.getTechnologyType()) || "4".equals(mApp.getTechnologyType())) {
                            adapter.startClick(mApp);
                        } else {
                            QROpenAppUtil.openApp(context, mApp.getAppKey(), context.getString(R.string.menu_left_home));
                        }

                    }
                } else if (adapter.getItemViewType(position) == 0) {
                    if (adapter.isShow()) {
                        adapter.setIsShow(false);
                    }
                }
            }


        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Called by the adapter when a tile should start moving.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the fragment leaves delete mode. Showing it again refreshes the adapter.
        if (hidden) {
            if (adapter != null && adapter.isShow()) {
                adapter.setIsShow(false);
            }
        } else {
            if (adapter != null) {
                adapter.notifyChanged();
            }
        }
    }

    /**
     * 初始化下拉刷新
     *
     * @param view
     */
    private void initRefreshLayout(View view) {
        // A pull always refetches the configured list. The spinner is stopped in both the success
        // and failure callbacks.
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getConfigAppList(true);
            }
        });
    }

    /**
     * 联网获取首页配置的应用列表
     *
     * @param isNet 是否在刷新时更新强制安装标记
     */
    private void getConfigAppList(final boolean isNet) {
        // The request is forced and posted to the UcManager endpoint with the service interface,
        // the method name, the SSO ticket and a fixed JSON filter.
        NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
        httpRequest.setForce(true);
        httpRequest.setUrl(UcManager.getInstance(context).getRequestUrl());
        NSMeapHttpRequest.RequestHead head = httpRequest.getHead();
        head.setInteface(StringEndpoint.get("com.alritro.meap.api.app.service.IAppApiService"));
        head.setMethod(StringEndpoint.get("findAppList"));
        NSMeapHttpRequest.RequestBody body = httpRequest.getBody();
        body.putParameter("ssoTicket", StringEndpoint.get(NSIMService.getInstance(context).getSSoTicket()));
        body.putParameter("paramMap", StringEndpoint.get("{\"LI_platformType\":\"2\",\"isEnforce\":1}"));
        NSMeapHttpClient client = new NSMeapHttpClient(context);
        try {
            client.post(httpRequest, new HttpResponseHandler(httpRequest, context) {
                // Items are built only when the head code is 0 and a response bean exists. The
                // spinner is stopped whatever the result.
                @Override
                public void onSuccess(int responseKind, Header[] headers, Object object) {
                    super.onSuccess(responseKind, headers, object);
                    NSMeapHttpResponse response = (NSMeapHttpResponse) object;
                    NSMeapHttpResponse.ResponseHead head = response.getHead();
                    int code = head.getCode().getValue();
                    if (code == 0 &&
                            response.getBody() != null && response.getBody().getResponseBean() != null) {
                        List<DataBean> dataBeanList = response.getBody().getResponseBean().getListDataBean("List.App");
                        if (dataBeanList != null) {
                            List<MenuItem> items = new ArrayList<MenuItem>();
                            for (int i = 0; i < dataBeanList.size(); i++) {
                                DataBean dataBean = dataBeanList.get(i);
                                MenuItem menuItem = new MenuItem();
                                // Each download gets new ids, so stored rows are replaced rather
                                // than matched.
                                menuItem.setId(UUIDUtils.getIqId());
                                menuItem.setKey((String) (dataBean.getEndpointValue("appKey")));
                                // The belong value "main" marks home-configured rows. The same
                                // value is used to delete old rows, save new ones and query them
                                // in initConfigableAppList.
                                menuItem.setBelong("main");
                                menuItem.setIconurl((String) dataBean.getEndpointValue("logoAppFile"));
                                menuItem.setName((String) dataBean.getEndpointValue("appName"));
                                menuItem.setAppVersion((String) dataBean.getEndpointValue("versionNumber"));
                                menuItem.setAppTypeName((String) dataBean.getEndpointValue("categoryName"));
                                // Optional fields default to empty strings, so later equals checks
                                // never see null here.
                                String mainXml = "";
                                if (dataBean.getEndpointValue("mainXml") != null) {
                                    mainXml = (String) dataBean.getEndpointValue("mainXml");
                                }
                                menuItem.setMainXml(mainXml);
                                String  appType = "";
                                if (dataBean.getEndpointValue("appType") != null) {
                                    appType =  (String) dataBean.getEndpointValue("appType");
                                }
                                String appUrl = "";
                                if (dataBean.getEndpointValue("downloadAppVersionFile") != null) {
                                    appUrl = (String) dataBean.getEndpointValue("downloadAppVersionFile");
                                }
                                String  url = "";
                                if (dataBean.getEndpointValue("appUrl") != null) {
                                    url = (String) dataBean.getEndpointValue("appUrl");
                                }
                                // Normalises the type. For appType "3", technologyType "1" keeps
                                // "3" and the download file. Any other technologyType becomes "4"
                                // and prefers appUrl when it is non-empty. Without technologyType
                                // the value stays "3". For appType "2", appUrl also replaces the
                                // download file. Example: appType "3", technologyType "2",
                                // non-empty appUrl gives technologyType "4" with that appUrl.
                                if ("3".equals(appType)) {
                                    if (dataBean.getEndpointValue("technologyType") != null) {
                                        String technologyType = (String) dataBean.getEndpointValue("technologyType");
                                        if ("3".equals(technologyType)) {
                                            appType = "4";
                                            if(!TextUtils.isEmpty(url)){
                                                appUrl = url;
                                            }
                                        } else if ("2".equals(technologyType)) {
                                            appType = "4";
                                            if(!TextUtils.isEmpty(url)){
                                                appUrl = url;
                                            }
                                        }  else if ("1".equals(technologyType)) {
                                            appType = "3";
                                        }  else {
                                            appType = "4";
                                            if(!TextUtils.isEmpty(url)){
                                                appUrl = url;
                                            }
                                        }
                                    }
                                } else if ("2".equals(appType)) {
                                    if(!TextUtils.isEmpty(url)){
                                        appUrl = url;
                                    }
                                }
                                menuItem.setUrl(appUrl);
                                menuItem.setTechnologyType(appType);
                                items.add(menuItem);
                            }
                            // Deletes the old home rows and then saves the new ones. A database
                            // error is only logged, and the list is still rebuilt from whatever is
                            // stored.
                            try {
                                SingleDB.getInstance(context).delete(MenuItem.class, WhereBuilder.b("belong", "=", "main"));

                                SingleDB.getInstance(context).saveAll(items);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            //重新刷新
                            initConfigableAppList(isNet, true);
                        }
                    }
                    swipeRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onFailure(Exception error, String content) {
                    super.onFailure(error, content);
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param isFirstAdded 是否是第一次添加，第一次添加时下载全部应用
     * @param isNet        true表示已联网获取成功，需要更新强制安装标记
     */
    private void initConfigableAppList(final boolean isNet, final boolean isFirstAdded) {
        // Decremented on the calling thread before the task starts, so taps are blocked until
        // onPostExecute increments it again.
        count--;
        new AsyncTask<Void, Void, List<AppBean>>() {
            @Override
            protected List<AppBean> doInBackground(Void... params) {
                System.currentTimeMillis();
                List<AppBean> tempList = new ArrayList<AppBean>();
                List<MenuItem> items = null;
                try {
                    // A query failure leaves items null, which yields an empty configured list.
                    items = SingleDB.getInstance(context)
                            .findAll(Selector.from(MenuItem.class).where("belong", "=", "main"));
                } catch (DbException e) {
                    e.printStackTrace();
                }
                if (items != null && items.size() > 0) {
                    for (MenuItem item : items) {
                        // Every configured app is marked enforced with value 1.
                        AppBean bean = new AppBean();
                        bean.setAppKey(item.getKey());
                        bean.setAppName(item.getName());
                        bean.setAppUrl(item.getUrl());
                        bean.setEnforce(1);
                        bean.setAppLogoFileUrl(item.getIconurl());
                        bean.setTechnologyType(item.getTechnologyType());
                        bean.setAppVersion(item.getAppVersion());
                        bean.setMainXml(item.getMainXml());
                        bean.setAppTypeName(item.getAppTypeName());
                        tempList.add(bean);
                    }
                }
                //已经进行网络访问并成功
                if (isNet) {
                    // Runs only after a successful network fetch. It receives the raw MenuItem
                    // list, which may be null if the query failed.
                    AppBeanDao.changeEnforce(context, items);
                }

                List<AppBean> list;
                try {
                    // The user's own apps. A failure or a null result is treated as an empty list.
                    list = MyAppUtil.getMyAppFromDB(context);
                } catch (Exception e) {
                    list = new ArrayList<AppBean>();
                    e.printStackTrace();
                }
                if (list == null) list = new ArrayList<AppBean>();
                List<AppBean> myAppsNotInMenu = new ArrayList<AppBean>();
                // Merges the two lists using AppBean.equals. A configured app that is also local
                // takes its status from the local copy, and it is flagged for upgrade when
                // compareVersion of the configured version against the local one is positive.
                // Local apps that are not configured are appended after the configured ones.
                for (AppBean appBean : list) {

                    if (!tempList.contains(appBean)) {
                        myAppsNotInMenu.add(appBean);
                    } else {
                        AppBean tempApp = tempList.get(tempList.indexOf(appBean));
                        tempApp.setStatus(appBean.getStatus());
                        try {
                            String appNumber = tempList.get(tempList.indexOf(appBean)).getAppVersion();
                            if (!appNumber.equals(appBean.getAppVersion())) {
                                if (appNumber != null && appBean.getAppVersion() != null)
                                    if (MyAppUtil.compareVersion(appNumber, appBean.getAppVersion()) > 0) {
                                        tempApp.setUpgrade(1);
                                    }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                tempList.addAll(myAppsNotInMenu);
                // Saved drag positions are matched by app key and copied into appIndex. The list
                // is re-sorted by AppBean's natural order only when saved positions exist.
                List<HomeIndexBean> beans = HomeIndexDao.getAllHomeIndexBean(context);
                if (beans != null && beans.size() > 0) {
                    for (HomeIndexBean homeIndexBean : beans) {
                        for (AppBean appBean : tempList) {
                            if (homeIndexBean.getAppkey().equals(appBean.getAppKey())) {
                                appBean.setAppIndex(homeIndexBean.getAppIndex());
                            }
                        }
                    }
                    Collections.sort(tempList);
                }
                return tempList;
            }

            @Override
            protected void onPostExecute(List<AppBean> appBeans) {
                super.onPostExecute(appBeans);
                // Runs on the UI thread, so the count update, the list swap and the adapter
                // rebuild happen together.
                count++;
                mInstalledList = appBeans;
                addDataToRecycle(isNet, isFirstAdded);
            }
        }.execute();
    }

    /**
     * 解析第三方应用类型
     */
    private void handleTypeList(Message msg, boolean isNet) {
        // All exceptions are caught and logged, so a malformed reply leaves the current categories
        // and grid as they are.
        try {
            if (msg.obj != null && msg.obj instanceof NSMeapHttpResponse) {
                NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
                DataBean dataBean = httpResponse.getBody().getResponseBean();
                if (dataBean != null) {
                    List<AppTypeBean> list = AppTypeListJson.getAppTypeList(dataBean);
                    // The contents are replaced only when the server returns categories, so an
                    // empty reply keeps the cached ones. They are persisted only when isNet is
                    // true.
                    if (list != null && list.size() > 0) {
                        mTypeList.clear();
                        mTypeList.addAll(list);
                    }
                    if (isNet && list != null && list.size() > 0) {
                        AppTypeDao.saveAllData(context, list);
                    }
                    // Rebuilds even when the list was empty, with isFirstAdded true.
                    initConfigableAppList(false, true);
                } else {
                    // With no response bean, only the error bean's message is logged.
                    DataBean errorBean = httpResponse.getBody().getErrorBean();
                    if (errorBean != null) {
                        NSMeapLogger.e("errorBean::  " + errorBean.toJson());
                        String message = (String) errorBean.getEndpointValue("message");
                        NSMeapLogger.e("errorBean message :: " + message);
                    }
                }
            } else {
                NSMeapLogger.e("NSMeapHttpResponse不是msg.obj实例, msg.obj :: " + msg.obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 应用开启后刷新对应的item，列表中没有则添加
     *
     * @param appkey
     */
    private void updateData(Context context, String appkey) {
        // Scans every row and keeps the last match. A found tile gets status "1" and is redrawn on
        // its own.
        if (adapter != null && !TextUtils.isEmpty(appkey)) {
            int isHas = -1;
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (adapter.mItems.get(i).getObject() != null && appkey.equals(((AppBean) adapter.mItems.get(i).getObject()).getAppKey())) {
                    isHas = i;
                }
            }
            NSMeapLogger.d("isHas:::::::" + isHas);
            if (isHas > 0) {
                ((AppBean) adapter.mItems.get(isHas).getObject()).setStatus("1");
                adapter.notifyItemChanged(isHas);
            } else {
                // Not in the grid: the app is loaded from AppBeanDao and added only if it has a
                // category name. It is keyed by its technology type in addItem.
                AppBean appBean = AppBeanDao.getAppBean(context, appkey);
                if (appBean != null && appBean.getAppTypeName() != null) {
                    ItemBean bean = new ItemBean();
                    bean.setText(appBean.getAppName());
                    bean.setType(1);
                    bean.setpID(appBean.getAppTypeName());
                    bean.setObjects(appBean);
                    bean.setSec(appBean.getAppIndex());
                    try {
                        adapter.addItem(appBean.getTechnologyType(), bean);
                    } catch (Exception e) {
                        // A NullPointerException from addItem triggers a full rebuild from the
                        // database without downAllApp. Other exceptions are dropped.
                        if (e instanceof NullPointerException) {
                            initConfigableAppList(false, false);
                        }
                    }
                } else {
                    NSMeapLogger.e("未找到对应的应用" + appkey);
                }
            }
        }
    }


    /**
     * 保持拖动后的位置
     */
    private void saveIndex() {
        // Runs in the background and stores position plus one for each row with an attached app,
        // skipping header, category and "more" rows. An app at list position 2 is saved with index
        // 3.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                List<HomeIndexBean> homeIndexBeans = new ArrayList<HomeIndexBean>();
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    //只保存应用项
                    if (adapter.getItemBean(i).getObject() != null) {
                        HomeIndexBean homeIndexBean = new HomeIndexBean();
                        homeIndexBean.setAppkey(((AppBean) adapter.getItemBean(i).getObject()).getAppKey());
                        homeIndexBean.setAppIndex(i + 1);
                        homeIndexBeans.add(homeIndexBean);
                    }
                }
                HomeIndexDao.saveAllData(context, homeIndexBeans);
                return null;
            }
        }.execute();
    }


    /**
     * Turns on JavaScript, DOM and database storage and the app cache, all stored under the
     * UcManager target path.
     */
    private void initWebView(WebView mWebview) {
        mWebview.getSettings().setJavaScriptEnabled(true); // 设置支持javascript脚本
        mWebview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // LOAD_CACHE_ELSE_NETWORK serves a cached copy whenever one exists, even an expired one,
        // and uses the network only when there is none.
        mWebview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebview.getSettings().setDomStorageEnabled(true);
        mWebview.getSettings().setDatabaseEnabled(true);
        String cacheDirPath = UcManager.getInstance(context).getTargetFilePath();
        mWebview.getSettings().setDatabasePath(cacheDirPath);
        mWebview.getSettings().setAppCachePath(cacheDirPath);
        mWebview.getSettings().setAppCacheEnabled(true);
        mWebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebview.getSettings().setDefaultTextEncodingName("UTF-8");// 设置字符编码
    }

    /**
     * 获取recyclerView的高度
     */
    private void getCenterHeight() {
        // Screen height minus the navigation bar, the status bar and two fixed 50dp strips. With a
        // 1920 px screen, a 72 px status bar, no navigation bar and 150 px for each 50dp, the
        // result is 1548.
        centerHeight = getScreenHeight(context) - getNavigationBarHeight() - getStatusBarHeight()
                - Tools.dip2px(context, 50.0F) - Tools.dip2px(context, 50.0F);
    }

    /**
     * 获取状态栏高度
     *
     * @return
     */
    private int getStatusBarHeight() {
        Resources resources = context.getResources();
        // Looks up the platform's own status_bar_height dimension by name and returns its pixel
        // size.
        int resourceId = resources.getIdentifier("status_bar_height",
                "dimen", "android");
        int height = resources.getDimensionPixelSize(resourceId);
        NSMeapLogger.v("dbw", "Status height:" + height);
        return height;
    }

    /**
     * 获取底部虚拟导航栏高度
     *
     * @return
     */
    private int getNavigationBarHeight() {
        Resources resources = context.getResources();
        int height;
        // The platform navigation_bar_height is used only when the key check reports a navigation
        // bar. Otherwise 0 is subtracted.
        if (checkDeviceHasNavigationBar(context)) {
            int resourceId = resources.getIdentifier("navigation_bar_height",
                    "dimen", "android");
            height = resources.getDimensionPixelSize(resourceId);
            NSMeapLogger.v("dbw", "Navi height:" + height);
        } else {
            height = 0;
        }
        return height;
    }

    /**
     * 获取屏幕高度
     *
     * @param context
     * @return
     */
    public static int getScreenHeight(Context context) {
        // Display.getHeight returns the default display height in pixels.
        WindowManager manager = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        NSMeapLogger.v("dbw", "display.getHeight():" + display.getHeight());
        return display.getHeight();
    }

    /**
     * 检查设备是否存在虚拟导航栏
     *
     * @param activity
     * @return true|存在; false|不存在;
     */
    @SuppressLint("NewApi")
    public static boolean checkDeviceHasNavigationBar(Context activity) {

        // 通过判断设备是否有返回键、菜单键(不是虚拟键,是手机屏幕外的按键)来确定是否有navigation bar
        boolean haveNav = false;
        // Assumes a navigation bar only when the device has neither a permanent menu key nor a
        // hardware back key.
        boolean haveMenuKey = ViewConfiguration.get(activity)
                .hasPermanentMenuKey();
        boolean haveBackKey = KeyCharacterMap
                .deviceHasKey(KeyEvent.KEYCODE_BACK);

        if (!haveMenuKey && !haveBackKey) {
            haveNav = true;
        }

        return haveNav;
    }

    /**
     * 获取首页上部分门户配置信息
     */
    private void getNetProfileInfo() {
        // Requests the portal profile for the bound tenant and platform ids. When it is stored,
        // the returned URL goes to storeProfileInfo.
        UcManager ucManager = UcManager.getInstance(context);
        // 获取门户配置信息
        ucManager.getProfileInfo("1", SPBindTenant.BindTenantSP.getInstance(context).getBindTenantId(),
                SPBindTenant.BindTenantSP.getInstance(context).getBindTenantplatformId(),
                new UcManager.GetProfileListener() {
                    @Override
                    public void onStore(URL url, String content) {
                        storeProfileInfo(url);
                    }
                });

    }

    /**
     * Stores each query parameter of the returned URL, URL-decoded as UTF-8, under its own key. A
     * parameter that fails is logged and skipped.
     */
    private void storeProfileInfo(URL url) {
        // 配置信息保存至Perfile
        PerfileUtil.getInstance(context).deleteProfile("");
        String charSetName = "utf-8";
        Map<String, String> map = url.toMap();
        Set<String> keys = map.keySet();
        for (String key : keys) {
            try {
                String value = URLDecoder.decode(url.getParameter(key,
                        charSetName));
                PerfileUtil.getInstance(context).setProtalInfo(key, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Rebuilds the adapter, the header and the app rows so the new URL and percentage take
        // effect.
        initRecycleView(layoutView);
        addWebViewToRecycle();
        initConfigableAppList(false, true);
    }


    private class UpdateConfigReceiver extends BroadcastReceiver {

        /**
         * Sets tag so the reloaded header page opens in place, then refetches the profile and the
         * app list as two independent requests.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            tag = true;
            NSMeapLogger.e("首页配置文件更新---------------------------");
            getNetProfileInfo();
            getConfigAppList(true);
        }

    }

    public class RegBroadcastReceiver extends BroadcastReceiver {
        /**
         * Marks the first tile with a matching app key as registered and redraws only that tile.
         * The loop stops at the first match.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String appkey = intent.getStringExtra("intent_appkey");
                NSMeapLogger.d("appkey::::::::::" + appkey);
                if (TextUtils.isEmpty(appkey) || adapter == null || adapter.mItems == null || adapter.getItemCount() <= 0)
                    return;
                for (int i = 0; i < adapter.mItems.size(); i++) {
                    if (adapter.mItems.get(i).getObject() != null && appkey.equals(((AppBean) adapter.mItems.get(i).getObject()).getAppKey())) {
                        ((AppBean) adapter.mItems.get(i).getObject()).setIsReg(true);
                        NSMeapLogger.d("i:::::::::::::" + i);
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        }
    }

    public class AppIsOpenedBroadcastReceiver extends BroadcastReceiver {
        /**
         * Exits unless the action matches and the key is non-empty. The last matching tile gets
         * status "2" and is redrawn on its own.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String key = intent.getStringExtra("appkey");
                if (!intent.getAction().equals("action_app_is_opened")
                        || TextUtils.isEmpty(key) || adapter == null || TextUtils.isEmpty(key)) {
                    return;
                }
                int isHas = -1;
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    if (adapter.mItems.get(i).getObject() != null && key.equals(((AppBean) adapter.mItems.get(i).getObject()).getAppKey())) {
                        isHas = i;
                    }
                }
                if (isHas > 0) {
                    ((AppBean) adapter.mItems.get(isHas).getObject()).setStatus("2");
                    //只刷新打开的那个
                    adapter.notifyItemChanged(isHas);
                }
            }
        }
    }

    public class LightBroadcastReceiver extends BroadcastReceiver {

        /**
         * Reads the appkey extra once and checks each of the three actions in turn.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String key = intent.getStringExtra("appkey");
                // Adding an app updates or inserts its tile through updateData.
                if (intent.getAction().equals("action_light_add")) {
                    NSMeapLogger.i("ACTION_LIGHT_ADD........................");
                    if (!TextUtils.isEmpty(key)) {
                        updateData(context, key);
                    }
                }
                if (intent.getAction().equals("action_reg_delete")) {//取消激活
                    //adapter删除数据
                    if (adapter != null && !TextUtils.isEmpty(key)) {
                        // Deactivation removes every tile whose attached app has the matching key.
                        for (int i = 0; i < adapter.getItemCount(); i++) {
                            if (adapter.mItems.get(i).getObject() != null && key.equals(((AppBean) adapter.mItems.get(i).getObject()).getAppKey())) {
                                adapter.delItem(i);
                            }
                        }
                    }
                }
                // An invalid app is only logged, and the grid is left unchanged.
                if (intent.getAction().equals("action_reg_unlegal")) {//不合法
                    NSMeapLogger.i("ACTION_LIGHT_unlegal......................."+key);
                }
            }
        }
    }

}
