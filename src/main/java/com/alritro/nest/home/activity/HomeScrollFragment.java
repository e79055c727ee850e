/*
 * Builds the scrolling home screen: a top ad banner, a notice marquee, several icon grids of
 * service shortcuts and an embedded web page, all under pull-to-refresh. onCreateView binds the
 * views, fills the grids with fixed local entries, attaches adapters and starts the marquee, then
 * getNetData sends five requests. Their replies arrive as messages on mHandler, which swaps in
 * server lists, caches the portal profile and reloads the page. Many taps first check the stored
 * bind tenant id: when it equals "000" showDialog runs, and otherwise an app list, app key or
 * activity opens. callback refreshes the location label and all data after an address change.
 */
package com.alritro.nest.home.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alritro.UcManager;
import com.alritro.meap.core.dmo.URL;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.AppManager;
import com.alritro.nest.BaseFragment;
import com.alritro.nest.bind.net.SPBindTenant;
import com.alritro.nest.home.activity.adapter.ActivityAdapter;
import com.alritro.nest.home.activity.adapter.ParkOfficeAdapter;
import com.alritro.nest.home.activity.adapter.ParkServiceTopAdapter;
import com.alritro.nest.home.activity.adapter.PropertyServiceAdapter;
import com.alritro.nest.home.bean.ActivityBean;
import com.alritro.nest.home.bean.NoticeBean;
import com.alritro.nest.home.bean.ParkOfficeBean;
import com.alritro.nest.home.bean.ParkServiceTopBean;
import com.alritro.nest.home.net.ActivityRequest;
import com.alritro.nest.home.net.NoticeRequest;
import com.alritro.nest.home.net.PortalProfileRequest;
import com.alritro.nest.home.net.PropertyRequest;
import com.alritro.nest.home.util.HomeOpenApp;
import com.alritro.nest.home.view.AutoScrollTextView;
import com.alritro.nest.market.activity.AppListActivity;
import com.alritro.nest.market.utils.QROpenAppUtil;
import com.alritro.nest.market.view.convenientbanner.ADImageHolderView;
import com.alritro.nest.market.view.convenientbanner.CBViewHolderCreator;
import com.alritro.nest.market.view.convenientbanner.ConvenientBanner;
import com.alritro.nest.qrcode.IERCodeManager;
import com.alritro.nest.qrcode.view.ScanExpenUtils;
import com.alritro.nest.search.activity.SearchActivity;
import com.alritro.nest.utils.PerfileUtil;
import com.alritro.nest.view.ConfirmDialog;
import com.alritro.nest.view.HomeGridView;
import com.alritro.park.R;
import com.alritro.util.OwnShareUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 新首页 ScrollView
 *
 */
public class HomeScrollFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request code sent with the AddressSelectedActivity launch in onClick; the public callback
     * method is the entry that handles a returned Intent.
     */
    public static final int ADDRESS_REQ_CODE = 300;
    /**
     * Host activity, cached in onCreate and used as the Context for every request, adapter,
     * preference lookup, dialog and launch below.
     */
    private Activity context;
    /**
     * Grids built in initView; updateView gives most of them adapters, while park_activity_gv1
     * gets one only when the activity reply arrives.
     */
    private HomeGridView park_service_gv1, park_service_gv2, wuye_service_gv1,personal_service_gv1;
    private HomeGridView park_office_gv1, park_activity_gv1, home_nearby_gv2;
    /**
     * "More" links; onClick routes each one by its view id.
     */
    private TextView park_office_tv_more, home_nearby_tv_more, park_activity_tv_more, personal_service_tv_more, wuye_service_tv_more;

    private TextView mParkServiceMore;
    private LinearLayout ll_search, ll_wuye_service, ll_personal_service;
    private LinearLayout ll_home_hatch, ll_home_entrepreneurship, ll_home_open, ll_home_angel;
    /**
     * Error panel that initWebView's client shows in place of mWebView when the main page fails;
     * tapping it reloads the page.
     */
    private LinearLayout webviewFail;
    private WebView mWebView;
    /**
     * Home page URL read from cached profile values. shouldOverrideUrlLoading keeps only this
     * exact URL inline, and the profile success message overwrites it.
     */
    private String webUrl;
    private TextView tv_saoyisao, tv_location;
    private ConvenientBanner convenientBanner;
    private SwipeRefreshLayout swipeRefreshLayout;//swipe刷新控件

    private AutoScrollTextView mAutoScrollView;//跑马灯

    /**
     * Backing lists for the grids. The handler reassigns the office and activity fields to server
     * lists and then builds a fresh adapter for the new list.
     */
    private List<ParkServiceTopBean> park_service_gv1_list = new ArrayList<ParkServiceTopBean>();
    private List<ParkServiceTopBean> park_service_gv2_list = new ArrayList<ParkServiceTopBean>();
    /**
     * Holds the same entries as personal_service_gv1_list; initView shows only one of the two
     * sections, based on isManager.
     */
    List<ParkServiceTopBean> wuye_service_gv1_list = new ArrayList<>();
    private List<ParkServiceTopBean> personal_service_gv1_list = new ArrayList<>();
    private List<ParkOfficeBean> park_office_gv1_list = new ArrayList<ParkOfficeBean>();
    private List<ActivityBean> park_activity_gv1_list = new ArrayList<ActivityBean>();
    private List<ParkServiceTopBean> home_nearby_gv2_list = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before onCreateView, because initView and getData use it immediately.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_refalout_scrollview, container, false);
        // Order matters: initView binds every view and starts the web page, getData fills the
        // fixed lists and sends the requests, and updateView then attaches adapters over the
        // filled lists.
        initView(view);
        getData();
        updateView();
        // The marquee starts with no items; initNotice supplies them once the notice reply
        // arrives.
        mAutoScrollView.startAutoScroll();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops the marquee and banner timers together with the view, so they stop running against
        // the layout being destroyed.
        mAutoScrollView.stopAutoScroll();
        convenientBanner.stopTurning();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // BaseFragment sees the click first; the switch then routes it by view id, and unknown ids
        // do nothing.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_location:
                // Launched for a result with ADDRESS_REQ_CODE.
                Intent intentLocation = new Intent(context, AddressSelectedActivity.class);
                AppManager.getAppManager().startActivityForResult(context, intentLocation, ADDRESS_REQ_CODE, "");
                break;
            case R.id.rl_visit_application:
                // Opens a fixed app key through QROpenAppUtil, passing the home menu title string
                // as the last argument, as the other openApp cases below do.
                QROpenAppUtil.openApp(context, "lhln6wcwxiA6ltv5k4eSYLsB", context.getString(R.string.menu_left_home));
                break;
            case R.id.pack_service_tv_more:
                // The only startAppList call here that passes the extra true argument.
                AppListActivity.startAppList(context, "ff808081593915f101593918dcd3001b", R.string.park_service, true);
                break;
            case R.id.ll_home_hatch:
                AppListActivity.startAppList(context, "ff8080815c8b69ca015ca5ab948a465f", R.string.batch_service);
                break;
            case R.id.ll_home_open:
                AppListActivity.startAppList(context, "ff8080815bd7e575015c7c050dc32793", R.string.open_service);
                break;
            case R.id.ll_home_angel:
                QROpenAppUtil.openApp(context, "Z5oGhAq5IJOdVqRYCgGe0RMY", context.getString(R.string.menu_left_home));
                break;
            case R.id.ll_home_entrepreneurship:
                QROpenAppUtil.openApp(context, "3ZyVzktUvaIa0bgHsMnX7trW", context.getString(R.string.menu_left_home));
                break;
            case R.id.wuye_service_tv_more:
                // Guarded case: a bound tenant id of "000" shows the dialog instead of opening the
                // list. The personal service link below opens the same list id and title.
                if ("000".equals(SPBindTenant.BindTenantSP.getInstance(context).getBindTenantId())) {
                    showDialog();
                } else {
                    AppListActivity.startAppList(context, "ff80808159392bb8015939b07fd301f8", R.string.wuye_service);
                }
                break;
            case R.id.personal_service_tv_more:
                if ("000".equals(SPBindTenant.BindTenantSP.getInstance(context).getBindTenantId())) {
                    showDialog();
                } else {
                    AppListActivity.startAppList(context, "ff80808159392bb8015939b07fd301f8", R.string.wuye_service);
                }
                break;
            case R.id.park_office_tv_more:
                // The office link opens the same fixed app key that the office grid items use in
                // initItemLinsenter.
                if ("000".equals(SPBindTenant.BindTenantSP.getInstance(context).getBindTenantId())) {
                    showDialog();
                } else {
                    QROpenAppUtil.openApp(context, "0RZ2SsdgnHvKuJvJHtYY329B", context.getString(R.string.menu_left_home));
                }
                break;
            case R.id.park_activity_tv_more:
                QROpenAppUtil.openApp(context, "mk1mfdoupbcvKYh73tMX36yr", context.getString(R.string.menu_left_home));
                break;
            case R.id.home_nearby_tv_more:
                AppListActivity.startAppList(context, "ff808081593915f10159391ac2240020", R.string.nearby_service);
                break;
            case R.id.ll_search:
                // Search opens at index 0, and only for a tenant id other than "000".
                if ("000".equals(SPBindTenant.BindTenantSP.getInstance(context).getBindTenantId())) {
                    showDialog();
                } else {
                    Intent intent = new Intent(context, SearchActivity.class);
                    intent.putExtra("index", 0);
                    AppManager.getAppManager().startActivity(context, intent, "");
                }
                break;
            case R.id.tv_saoyisao:
                // The scanner is started through the IERCodeManager singleton, with the host
                // activity and an empty second argument.
                IERCodeManager.getIntance().getIERCodeCI().startERcodeScanActivity(HomeScrollFragment.this.getActivity(), "");
                break;
            default:
                break;
        }
    }

    /**
     * Looks up every view and sets this fragment as their click listener. It then chooses which
     * service section is visible and sets up the web page, marquee, refresh control and grid item
     * listeners. Runs once per onCreateView, before any data is loaded.
     */
    private void initView(View view) {
        tv_saoyisao = (TextView) view.findViewById(R.id.tv_saoyisao);
        tv_saoyisao.setOnClickListener(this);
        tv_location = (TextView) view.findViewById(R.id.tv_location);
        // Shows the platform name from the stored tenant info; callback sets it again after an
        // address change.
        tv_location.setText(SPBindTenant.BindTenantSP.getInstance(context).getPlatformInfo().platformName);
        tv_location.setOnClickListener(this);
        ll_search = (LinearLayout) view.findViewById(R.id.ll_search);
        ll_search.setOnClickListener(this);
        view.findViewById(R.id.ll_home_angel).setOnClickListener(this);
        view.findViewById(R.id.ll_home_entrepreneurship).setOnClickListener(this);
        view.findViewById(R.id.ll_home_hatch).setOnClickListener(this);
        view.findViewById(R.id.ll_home_open).setOnClickListener(this);
        view.findViewById(R.id.rl_visit_application).setOnClickListener(this);
        convenientBanner = (ConvenientBanner) view.findViewById(R.id.banner);
        convenientBanner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
        mParkServiceMore = (TextView) view.findViewById(R.id.pack_service_tv_more);
        mParkServiceMore.setOnClickListener(this);
        wuye_service_tv_more = (TextView) view.findViewById(R.id.wuye_service_tv_more);
        wuye_service_tv_more.setOnClickListener(this);
        personal_service_tv_more = (TextView) view.findViewById(R.id.personal_service_tv_more);
        personal_service_tv_more.setOnClickListener(this);
        park_office_tv_more = (TextView) view.findViewById(R.id.park_office_tv_more);
        park_office_tv_more.setOnClickListener(this);
        park_activity_tv_more = (TextView) view.findViewById(R.id.park_activity_tv_more);
        park_activity_tv_more.setOnClickListener(this);
        home_nearby_tv_more = (TextView) view.findViewById(R.id.home_nearby_tv_more);
        home_nearby_tv_more.setOnClickListener(this);
        park_service_gv1 = (HomeGridView) view.findViewById(R.id.park_service_gv1);
        park_service_gv2 = (HomeGridView) view.findViewById(R.id.park_service_gv2);
        wuye_service_gv1 = (HomeGridView) view.findViewById(R.id.wuye_service_gv1);
        personal_service_gv1 = (HomeGridView) view.findViewById(R.id.personal_service_gv1);
        park_office_gv1 = (HomeGridView) view.findViewById(R.id.park_office_gv1);
        park_activity_gv1 = (HomeGridView) view.findViewById(R.id.park_activity_gv1);
        home_nearby_gv2 = (HomeGridView) view.findViewById(R.id.home_nearby_gv2);
        ll_wuye_service = (LinearLayout) view.findViewById(R.id.ll_wuye_service);
        ll_personal_service = (LinearLayout) view.findViewById(R.id.ll_personal_service);
        // Managers see the property service section and everyone else sees the personal one;
        // getData fills both grids with identical entries, so only visibility differs.
        if (OwnShareUtil.getInstance(context).isManager()) {
            ll_wuye_service.setVisibility(View.VISIBLE);
            ll_personal_service.setVisibility(View.GONE);

        } else {
            ll_wuye_service.setVisibility(View.GONE);
            ll_personal_service.setVisibility(View.VISIBLE);
        }

        mWebView = (WebView) view.findViewById(R.id.webview);
        webviewFail = (LinearLayout) view.findViewById(R.id.web_fail);
        // Reads the page URL cached by storeProfileInfo and falls back to the built-in default
        // when none is stored, so the page can show before the profile request replies.
        webUrl = (String) PerfileUtil.getInstance(context).get("pageUrl", "http://www.homepage.example/", null);
        initWebView(webUrl);
        // Assigned here because onCreateView calls startAutoScroll right after initView returns.
        mAutoScrollView = (AutoScrollTextView) view.findViewById(R.id.home_tv_gonggao);
        initRefreshLayout(view);
        // Item listeners go last, since each one reads a grid field bound above.
        initItemLinsenter();
    }

    /**
     * Attaches item taps for the office grid and both service grids, each starting with the same
     * "000" tenant check as onClick. The two park service grids and the nearby grid get no item
     * listener here.
     */
    private void initItemLinsenter() {
        park_office_gv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if ("000".equals(SPBindTenant.BindTenantSP.getInstance(context).getBindTenantId())) {
                    showDialog();
                } else {
                    // position indexes park_office_gv1_list, which may by now be the server list;
                    // the item's id goes out with the fixed app key and the "flow" type.
                    HomeOpenApp.openAppWithId(context, "0RZ2SsdgnHvKuJvJHtYY329B", "flow", park_office_gv1_list.get(position).id);
                }
            }
        });
        wuye_service_gv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if ("000".equals(SPBindTenant.BindTenantSP.getInstance(context).getBindTenantId())) {
                    showDialog();
                } else {
                    ParkServiceTopBean bean = wuye_service_gv1_list.get(position);
                    // Type 1 marks the call entry from getData and opens the phone dialog; any
                    // other type opens the item's appKey. Example: position 0 of the list from
                    // getData reaches showTel, and position 1 opens the repair entry's key.
                    if (bean.type == 1) {//呼叫物业
                        showTel();
                    } else {//跳转AppKey
                        QROpenAppUtil.openApp(context, bean.appKey, context.getString(R.string.menu_left_home));
                    }
                }
            }
        });
        personal_service_gv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if ("000".equals(SPBindTenant.BindTenantSP.getInstance(context).getBindTenantId())) {
                    showDialog();
                } else {
                    ParkServiceTopBean bean = personal_service_gv1_list.get(position);
                    // Same type rule as the property grid, applied to the personal list.
                    if (bean.type == 1) {//呼叫物业
                        showTel();
                    } else {//跳转AppKey
                        QROpenAppUtil.openApp(context, bean.appKey, context.getString(R.string.menu_left_home));
                    }
                }
            }
        });
    }

    /**
     * Creates adapters over the lists getData just filled; the activity grid is left out and is
     * first filled when the activity reply arrives.
     */
    private void updateView() {
        park_service_gv1.setAdapter(new ParkServiceTopAdapter(context, R.layout.item_home_park_service_4, park_service_gv1_list));
        park_service_gv2.setAdapter(new ParkServiceTopAdapter(context, R.layout.item_home_park_service_2, park_service_gv2_list));
        wuye_service_gv1.setAdapter(new PropertyServiceAdapter(context, R.layout.item_home_wuye_service_4, wuye_service_gv1_list));
        personal_service_gv1.setAdapter(new PropertyServiceAdapter(context, R.layout.item_home_wuye_service_4, personal_service_gv1_list));
        park_office_gv1.setAdapter(new ParkOfficeAdapter(context, R.layout.item_home_park_office_4, park_office_gv1_list));
        home_nearby_gv2.setAdapter(new ParkServiceTopAdapter(context, R.layout.item_home_nearby_2, home_nearby_gv2_list));
    }

    /**
     * 初始化刷新控件
     */
    private void initRefreshLayout(View view) {
        // Pulling to refresh sends all five requests again; only a profile success or failure
        // message stops the spinner, so other replies may land after it stops.
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                getNetData();
            }
        });
    }

    /**
     * Clears and refills the fixed grid lists, then sends the requests. Clearing first keeps
     * repeated calls from duplicating entries; the activity list is left alone because only the
     * server fills it.
     */
    private void getData() {//初始发现列表数据
        park_service_gv1_list.clear();
        park_service_gv2_list.clear();
        wuye_service_gv1_list.clear();
        personal_service_gv1_list.clear();
        park_office_gv1_list.clear();
        home_nearby_gv2_list.clear();
        // Each entry is a title, a fixed app key and an icon, for the eight-item top grid.
        park_service_gv1_list.add(new ParkServiceTopBean("政策引导", "eY7KbiG66qte4N4SlwOFPgiw", R.mipmap.shouye_yuanqufuwu_zhengce));
        park_service_gv1_list.add(new ParkServiceTopBean("产业服务", "We1937XVtpDmYEAtPTavgRcK", R.mipmap.shouye_yuanqufuwu_chanye));
        park_service_gv1_list.add(new ParkServiceTopBean("教学导向", "GYGz0m2TGyIXHsXBmBUCUxRW", R.mipmap.shouye_shequfuwu_xueshu));
        park_service_gv1_list.add(new ParkServiceTopBean("科研成果", "iotnhyrvF0PCmFqJx83g82op", R.mipmap.shouye_yuanqufuwu_keyan));
        park_service_gv1_list.add(new ParkServiceTopBean("金融服务", "m14keFR1Q9o424Ql8Yi6Xwf3", R.mipmap.shouye_shequfuwu_jinrong));
        park_service_gv1_list.add(new ParkServiceTopBean("中介服务", "7YX5fN5kjSUTG9MNpwHeHBvr", R.mipmap.shouye_shequfuwu_zhongjie));
        park_service_gv1_list.add(new ParkServiceTopBean("贸易服务", "vCBOxBXZrrVdhAODvwwWXqsG", R.mipmap.shouye_shequfuwu_maoyi));
        park_service_gv1_list.add(new ParkServiceTopBean("媒体服务", "H5Rn63YJFoUYfE83Ha3uJEU6", R.mipmap.shouye_shequfuwu_meiti));
        park_service_gv2_list.add(new ParkServiceTopBean("入园申请", "dM8LDvsLAYKsfdLgnRfXl4J9", R.mipmap.shouye_yuanqufuwu_ruyuan));
        park_service_gv2_list.add(new ParkServiceTopBean("会议室预订", "kNENttinkxIeixLeaznZFDQi", R.mipmap.sheouye_yuanqufuwu_huiyi));
        park_service_gv2_list.add(new ParkServiceTopBean("共享空间", "F3KfYP6Cb99uRnUZ9xRS4VYz", R.mipmap.shouye_yuanqufuwu_gongxiang));
        // Built with the four-argument constructor and type 2, with no app key, unlike the entries
        // above.
        park_service_gv2_list.add(new ParkServiceTopBean("在线服务", R.mipmap.shouye_yuanqufuwu_zaixian,"",2));


        // The call entry uses type 1, which the item listeners turn into showTel; the other three
        // entries carry app keys.
        wuye_service_gv1_list.add(new ParkServiceTopBean("呼叫物业", R.mipmap.shouye_wuye_hujiao,"",1));
        wuye_service_gv1_list.add(new ParkServiceTopBean("在线报修", "ryR52Y7VSeSTNUNYBjOlYWq4", R.mipmap.shouye_wuye_baoxiu));
        wuye_service_gv1_list.add(new ParkServiceTopBean("物业账单", "xmS8x0zhYp4D0hD1qfxw8fdT", R.mipmap.shouye_wuye_jiaofei));
        wuye_service_gv1_list.add(new ParkServiceTopBean("投诉建议", "26XoYpeEH33z1h76klYfgA9L", R.mipmap.shouye_wuye_tousu));
        personal_service_gv1_list.add(new ParkServiceTopBean("呼叫物业", R.mipmap.shouye_wuye_hujiao,"",1));
        personal_service_gv1_list.add(new ParkServiceTopBean("在线报修", "ryR52Y7VSeSTNUNYBjOlYWq4", R.mipmap.shouye_wuye_baoxiu));
        personal_service_gv1_list.add(new ParkServiceTopBean("物业账单", "xmS8x0zhYp4D0hD1qfxw8fdT", R.mipmap.shouye_wuye_jiaofei));
        personal_service_gv1_list.add(new ParkServiceTopBean("投诉建议", "26XoYpeEH33z1h76klYfgA9L", R.mipmap.shouye_wuye_tousu));
        // Office placeholders set only name and icon, so the grid has content before the property
        // reply replaces this list.
        ParkOfficeBean officeBean_jiaban = new ParkOfficeBean();
        officeBean_jiaban.name = "加班";
        officeBean_jiaban.resId = R.mipmap.shouye_bangong_jiaban;
        park_office_gv1_list.add(officeBean_jiaban);

        ParkOfficeBean officeBean_chuchai = new ParkOfficeBean();
        officeBean_chuchai.name = "出差";
        officeBean_chuchai.resId = R.mipmap.shouye_bangong_chuchai;
        park_office_gv1_list.add(officeBean_chuchai);

        ParkOfficeBean officeBean_qingjia = new ParkOfficeBean();
        officeBean_qingjia.name = "请假";
        officeBean_qingjia.resId = R.mipmap.shouye_bangong_qingjia;
        park_office_gv1_list.add(officeBean_qingjia);

        ParkOfficeBean officeBean_kaoqin = new ParkOfficeBean();
        officeBean_kaoqin.name = "考勤";
        officeBean_kaoqin.resId = R.mipmap.shouye_bangong_kaoqin;
        park_office_gv1_list.add(officeBean_kaoqin);

        // Nearby entries pass readable names in the key position rather than generated keys.
        home_nearby_gv2_list.add(new ParkServiceTopBean("订餐服务", "OrderingService", R.mipmap.shouye_zhoubian_dingcan));
        home_nearby_gv2_list.add(new ParkServiceTopBean("酒店预订", "HotelReservation", R.mipmap.shouye_zhoubian_jiudian));
        home_nearby_gv2_list.add(new ParkServiceTopBean("票务预订", "TicketBooking", R.mipmap.shouye_zhoubian_piaowu));
        home_nearby_gv2_list.add(new ParkServiceTopBean("打车服务", "TaxiService", R.mipmap.shouye_zhoubian_dache));
        // Requests go out after the lists are filled, so a reply replacing a list never races with
        // the refill.
        getNetData();
    }

    /**
     * Sends five independent requests with no order between them; mHandler tells the replies apart
     * by message code. Runs from getData, from a swipe refresh and from callback.
     */
    private void getNetData() {//调接口
        // 获取服务器端首页url
        getPortalProfile();
        // 获取公告列表
        getNotice();
        // 获取活动
        getActivityList();
        // 获取办公首页
        getParkOffice();

        getAD();//获取滚动广告
    }

    private void getPortalProfile() {//获取服务器端首页缓存文件等
        // Reply arrives as MSG_GET_PROFILE_SUCCESS or MSG_GET_PROFILE_FAILURE, and both stop the
        // refresh spinner.
        PortalProfileRequest.getPortalProfile(mHandler, context);
    }

    /**
     * 获取公告列表
     * */
    private void getNotice() {
        // Same request as getAD but with a different fixed key and 5 instead of 100 as the last
        // argument; the handler expects notice replies as MSG_GET_NOTICE_SUCCESS.
        NoticeRequest.getNoticeList(mHandler, context, "eEjGb8v7DxpQfbbESV36So4v", 0, 5);
    }

    /**
     * 滚动广告
     */
    private void getAD() {
        // The handler expects banner replies as MSG_GET_AD_SUCCESS and feeds them to initAD.
        NoticeRequest.getNoticeList(mHandler, context, "uSHVaymfDTKKalWAfro5r2Nv", 0, 100);
    }
    /**
     * 获取园区
     * */
    private void getParkOffice() {
        // Passes 0 and 4; the handler still trims a longer reply to four items.
        PropertyRequest.getPropertyList(mHandler, context, 0, 4);
    }

    private void getActivityList() {
        ActivityRequest.getActivityList(mHandler, context, 0, 4);
    }
    /**
     * 接收address materials传来的结果
     * */
    public void callback(Intent intent) {
        // A null Intent changes nothing; otherwise the location label is re-read from the tenant
        // store and every request runs again.
        if (intent != null) {
            tv_location.setText(SPBindTenant.BindTenantSP.getInstance(context).getPlatformInfo().platformName);
            getNetData();
        }
    }

    /**
     * Clears the profile store through deleteProfile, then decodes each parameter of the given URL
     * and stores it under its own key. A null url leaves the store untouched. The handler reads
     * pageUrl back right after this returns.
     */
    private void storeProfileInfo(URL url) {
        if (null != url) {
            PerfileUtil.getInstance(context).deleteProfile("");
            String charSetName = "utf-8";
            Map<String, String> map = url.toMap();
            Set<String> keys = map.keySet();
            for (String key : keys) {
                try {
                    // url解码
                    String value = URLDecoder.decode(url.getParameter(key, charSetName));
                    PerfileUtil.getInstance(context).set(key, value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Turns on JavaScript, DOM and database storage and cache-first loading, and keeps web data
     * under the UcManager target path. It then installs a client that handles every navigation and
     * finally loads url.
     */
    private void initWebView(final String url) {
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // LOAD_CACHE_ELSE_NETWORK serves cached content even when it is stale, and the handler's
        // later loadUrl calls follow the same rule.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebView.getSettings().setDomStorageEnabled(true); //开启DOM storage API功能
        mWebView.getSettings().setDatabaseEnabled(true); //开启database storage API功能

        String cacheDirPath = UcManager.getInstance(context).getTargetFilePath();
        mWebView.getSettings().setDatabasePath(cacheDirPath);
        mWebView.getSettings().setAppCachePath(cacheDirPath);
        mWebView.getSettings().setAppCacheEnabled(true);

        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                NSMeapLogger.e("--------shouldOverrideUrlLoading_______" + url);

                ScanExpenUtils.ScanResponse response = ScanExpenUtils.isRMADScanURL(url);
                // Codes -1 and 1000 from isRMADScanURL are treated as plain pages: the exact home
                // URL reloads inline and any other link opens MainWebViewActivity. All other codes
                // go to startActivityByScanResponse with the back button label.
                if (-1 == response.code||1000 == response.code) {
                    if (!TextUtils.isEmpty(webUrl) && webUrl.equals(url)) {
                        view.loadUrl(url);
                    } else {
                        Intent intent = new Intent(context, MainWebViewActivity.class);
                        intent.putExtra("url", url);
                        AppManager.getAppManager().startActivity(getActivity(), intent, "");
                    }
                }else{
                    ScanExpenUtils.startActivityByScanResponse(context,response,
                            context.getString(R.string.button_back));
                }
                return true;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                NSMeapLogger.e("首页网页加载错误" + request.getUrl());
                // url is the parameter captured when the client was installed, not a newer webUrl
                // that the handler loads later.
                if (!TextUtils.isEmpty(url)) {
                    String urlPath = Uri.parse(url).getPath();
                    if (request.getUrl().getPath().equals(urlPath)) {
                        webviewFail.setVisibility(View.VISIBLE);
                        webviewFail.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Retry reloads the page that failed and swaps the panels back.
                                if (view != null) {
                                    view.reload();
                                    mWebView.setVisibility(View.VISIBLE);
                                    webviewFail.setVisibility(View.GONE);
                                }

                            }
                        });
                        mWebView.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                NSMeapLogger.e("https加载");
                // Any certificate error cancels the load.
                handler.cancel();
            }
        });
        mWebView.loadUrl(url);
    }

    /** 子线程的异步消息处理类  公告 常规活动*/
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PortalProfileRequest.MSG_GET_PROFILE_SUCCESS:// 首页配置获取成功，缓存后加载首页
                    // The profile reply is the only one that stops the refresh spinner.
                    swipeRefreshLayout.setRefreshing(false);//刷新控件停止转动

                    // Caches the profile parameters, then reads pageUrl back through the same
                    // preference store and loads it. The read falls back to the default URL when
                    // no pageUrl is stored.
                    URL url = (URL)msg.obj;
                    storeProfileInfo(url);//缓存Url
                    webUrl = (String) PerfileUtil.getInstance(context).get("pageUrl", "http://www.homepage.example/",null);
                    mWebView.loadUrl(webUrl);
                    break;
                case PortalProfileRequest.MSG_GET_PROFILE_FAILURE:
                    swipeRefreshLayout.setRefreshing(false);
                    break;
                case ActivityRequest.MSG_GET_ACTIVITY_SUCCESS:// 活动列表
                    // The server list replaces the field and gets a new adapter; unlike the office
                    // list, it is not trimmed here.
                    park_activity_gv1_list = (List<ActivityBean>) msg.obj;
                    park_activity_gv1.setAdapter(new ActivityAdapter(context, R.layout.item_home_park_activity_2, park_activity_gv1_list));
                    break;
                case NoticeRequest.MSG_GET_NOTICE_SUCCESS:// 公告列表
                    ArrayList<NoticeBean> noticeBeanList = (ArrayList<NoticeBean>) msg.obj;
                    // A null or empty reply leaves the marquee showing its earlier items.
                    if (noticeBeanList != null && noticeBeanList.size() > 0) {
                        initNotice(noticeBeanList);
                    }
                    break;
                case PropertyRequest.MSG_GET_PROPERTY_SUCCESS:// 办公列表
                    List<ParkOfficeBean> list = (List<ParkOfficeBean>) msg.obj;
                    if (list != null && list.size() > 0) {
                        // Caps the grid at four. Example: a seven-item reply becomes subList(0,
                        // 4), items 0 to 3. A null or empty reply keeps the current list.
                        if (list.size() > 4) {
                            park_office_gv1_list = list.subList(0, 4);
                        } else {
                            park_office_gv1_list = list;
                        }
                        park_office_gv1.setAdapter(new ParkOfficeAdapter(context, R.layout.item_home_park_office_4, park_office_gv1_list));
                    }
                    break;
                case NoticeRequest.MSG_GET_AD_SUCCESS:// 滚动广告
                    ArrayList<NoticeBean> adBeanList = (ArrayList<NoticeBean>) msg.obj;
                    if (adBeanList != null && adBeanList.size() > 0) {
                        // Auto-turning every 2000 ms only when there are two or more ads; a single
                        // ad stays still. Turning is set up before initAD sets the pages.
                        if (adBeanList.size() > 1) {
                            convenientBanner.setCanTurn(true);
                            convenientBanner.startTurning(2000);
                        } else {
                            convenientBanner.setCanTurn(false);
                        }
                        initAD(adBeanList);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 初始化公告滚动栏
     *
     * @param list
     */
    private void initNotice(final ArrayList<NoticeBean> list) {
        // Guards against null or empty input, since the handler is not its only possible caller.
        if (list == null || list.size() == 0) {
            return;
        }
        mAutoScrollView.setTextList(list);
        mAutoScrollView
                .setOnItemClickListener(new AutoScrollTextView.OnItemClickListener() {

                    @Override
                    public void onItemClick(int position) {
                        // Opens the tapped notice by its id, using the same fixed key as the
                        // notice request and the "notice" type; list is the one captured when the
                        // listener was set.
                        HomeOpenApp.openAppWithId(context, "eEjGb8v7DxpQfbbESV36So4v", "notice",  list.get(position).id);
                    }
                });
    }

    /**
     * 初始化顶部轮播广告栏
     * */
    private void initAD(final ArrayList<NoticeBean> list) {
        // Null or empty leaves the current banner pages in place.
        if (list == null || list.size() == 0) {
            return;
        }

        convenientBanner.setPages(
                new CBViewHolderCreator<ADImageHolderView>() {
                    @Override
                    public ADImageHolderView createHolder() {
                        // A new holder for each page the banner asks for.
                        return new ADImageHolderView();
                    }
                }, list)
                //设置两个点图片作为翻页指示器，不设置则没有指示器，可以根据自己需求自行配合
                .setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused})
                .setPageTransformer(ConvenientBanner.Transformer.DefaultTransformer);    //设置翻页的效果，不需要翻页效果可用不设
    }

    /**
     * Shows a confirm dialog with the tenant platform phone. Confirming dismisses it and starts
     * ACTION_CALL with a tel: URI built from that number, which dials directly and so needs the
     * CALL_PHONE permission.
     */
    private void showTel(){
        final String tel = SPBindTenant.BindTenantSP.getInstance(context).getPlatformInfo().platformPhone;
        final ConfirmDialog dialog = new ConfirmDialog(context,"联系物业",tel);
        dialog.setCancleText("取消", new ConfirmDialog.ClickListenerInterface() {
            @Override
            public void doOperate() {

                dialog.dismiss();
            }
        });
        dialog.setConfirmText("拨打", new ConfirmDialog.ClickListenerInterface() {
            @Override
            public void doOperate() {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_CALL);
                Uri data = Uri.parse("tel:" + tel);
                intent.setData(data);
                context.startActivity(intent);
            }
        });
        dialog.show();
    }
}
