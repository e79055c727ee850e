/*
 * Shows the app market screen: a rotating banner of up to eight apps above a tab strip and pager
 * with one RecycleMarketCategoryFragment per app category. Loading runs in two passes.
 * onActivityCreated posts a made-up category-success message to mHandler, so cached categories
 * from AppTypeDao fill the pager at once, and it requests the app list on mHandler. Every mHandler
 * branch then sends the same request again, routed to mNetHandler, whose replies refresh the pager
 * and banner. Both handlers share mTypeList, fragments and the banner views, and a category name
 * left in MainActivity.typeName selects the matching tab once categories exist.
 */
package com.alritro.nest.market;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.AppManager;
import com.alritro.nest.BaseFragment;
import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.market.activity.MarketAppDetailActivity;
import com.alritro.nest.market.adapter.MarketPageAdapter;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.bean.AppTypeBean;
import com.alritro.nest.home.dao.AppTypeDao;
import com.alritro.nest.market.net.AppListRequest;
import com.alritro.nest.market.net.AppTypeListRequest;
import com.alritro.nest.market.net.json.AppListJson;
import com.alritro.nest.market.net.json.AppTypeListJson;
import com.alritro.nest.market.utils.AppInstalledUtil;
import com.alritro.nest.market.view.convenientbanner.CBViewHolderCreator;
import com.alritro.nest.market.view.convenientbanner.ConvenientBanner;
import com.alritro.nest.market.view.convenientbanner.ConvenientBanner.PageIndicatorAlign;
import com.alritro.nest.market.view.convenientbanner.ConvenientBanner.Transformer;
import com.alritro.nest.market.view.convenientbanner.NetworkImageHolderView;
import com.alritro.nest.search.activity.SearchActivity;
import com.alritro.nest.view.NSMeapPagerSlidingTabStrip;
import com.alritro.nest.view.TitleView;
import com.alritro.park.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 市场界面
 */
public class MarketFragment extends BaseFragment implements OnClickListener {

	/**
	 * Set by a cast in onCreate, so this fragment works only inside MainActivity; it also carries
	 * the pending typeName hand-off.
	 */
	private MainActivity context;
	private TextView mTypeLoadFailure;
	/**
	 * Retry text for the banner list; handleAppList shows it after a malformed reply or an
	 * exception, and its click re-requests through mNetHandler.
	 */
	private TextView tv_load_failure;
	private TitleView mTitleView;
	private ViewPager mPager;
	private View textView;
	private final String all = "all";
	public static final String typeCodeAll = "all";
	/**
	 * Pending category name taken from MainActivity; it is never cleared here, so every later
	 * initViewPager rebuild selects that tab again.
	 */
	private String typeName = ""; // 类型的名称
	private String typeNameAll = "全部类型";
	/**
	 * Banner data, replaced by each parsed app list and cut to at most eight entries.
	 */
	private List<AppBean> networkImages; // 轮播图数据
	private AppTypeDao mAppTypeDao; // 应用本地分类的操作
	/**
	 * Kept in the same order as fragments and the pager pages, so one index means the same
	 * category in all three; selectType relies on this.
	 */
	private List<AppTypeBean> mTypeList = new ArrayList<AppTypeBean>(); // 分类列表
	private LinearLayout mPagerSlidingLL;
	private NSMeapPagerSlidingTabStrip pagerTab;
	/**
	 * Set to page 0 on each rebuild and to the swiped-to page on selection.
	 */
	public RecycleMarketCategoryFragment mCurrentFragment; // 当前的Fragment
	private ConvenientBanner convenientBanner;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	public void onAttach(Context activity) {// 当此Fragment与Activity发生关联时调用
		super.onAttach(activity);
	}

	public MarketFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Throws ClassCastException if the host activity is anything other than MainActivity.
		context = (MainActivity) getActivity();
		NSMeapLogger.d("life:::::onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		NSMeapLogger.d("life:::::onCreateView");
		View v = inflater.inflate(R.layout.fragment_market, null);
		textView = inflater.inflate(R.layout.view_no_more, null);
		tv_load_failure = (TextView) v.findViewById(R.id.tv_load_failure);
		tv_load_failure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reply goes to mNetHandler, which has no app-list failure case, so a failed
				// retry leaves the failure text showing.
				AppListRequest.getAppListRequest(mNetHandler, context, 1, "", "1", 0, 1000, true);
			}
		});
		// Id taken from the com.cjj R class rather than this app's R.
		mTitleView = (TitleView) v.findViewById(com.cjj.R.id.title);
		mTitleView.setRightIcon(R.drawable.button_title_right_search);
		mTitleView.setRightClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, SearchActivity.class);
				intent.putExtra("index", 0);
				AppManager.getAppManager().startActivity(context, intent, "");
			}
		});
		mTitleView.setTitle("应用");
		mPager = (ViewPager) v.findViewById(R.id.viewpager);
		mPager.setOffscreenPageLimit(1);// 预加载页面的数量,默认是1,最小只能设置成1,如果不要预加载则可以不设置
		pagerTab = (NSMeapPagerSlidingTabStrip) v.findViewById(R.id.slidingTabStrip);
		mPagerSlidingLL = (LinearLayout) v.findViewById(R.id.pager_sliding_ll);
		convenientBanner = (ConvenientBanner) v.findViewById(R.id.banner);
		convenientBanner.setPageIndicatorAlign(PageIndicatorAlign.CENTER_HORIZONTAL);
		mTypeLoadFailure = (TextView) v.findViewById(R.id.tv_loadtype_failure);
		mTypeLoadFailure.setOnClickListener(this);
		// Listener is set on the tab strip, which forwards the pager's page events here.
		pagerTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i2) {

			}

			@Override
			public void onPageSelected(int pos) {
				// Bounds check covers an empty list or one that is being refilled.
				if (fragments != null && pos < fragments.size()) {
					// Calls onResume on the selected page on every selection, whatever lifecycle
					// state that page is already in.
					fragments.get(pos).onResume();
					mCurrentFragment = (RecycleMarketCategoryFragment) fragments.get(pos);
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		networkImages = new ArrayList<AppBean>();
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		NSMeapLogger.d("life::::onActivityCreated");
		// No request is sent here: the made-up success message makes mHandler read cached
		// categories and build the pager before fetching fresh ones.
		mHandler.sendEmptyMessage(AppTypeListRequest.MSG_GET_APPTYPELIST_SUCCESS);// 向handler发送消息
		// The first app-list reply lands on mHandler, which then repeats the request for
		// mNetHandler.
		AppListRequest.getAppListRequest(mHandler, context, 1, "", "1", 0, 1000, false);
		// Cleared in MainActivity so the name is acted on once; if categories are not loaded yet,
		// selectType returns and initViewPager applies it later.
		if (!TextUtils.isEmpty(context.typeName)) {
			typeName = context.typeName;
			context.typeName = "";
			selectType();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarted on every resume because onPause stops it; whether turning is allowed is set by
		// handleAppList.
		convenientBanner.startTurning(5000); // 开始自动翻页
	}

	// 停止翻页
	@Override
	public void onPause() {
		super.onPause();
		convenientBanner.stopTurning();
	}

	@Override
	public void onDestroy() {// fragment销毁的时候调用
		super.onDestroy();
	}

	/**
	 * 显示或隐藏fragment时回调：显示fragment时回调的是onHiddenChanged(false)；隐藏fragment时回调的是onHiddenChanged(true)。
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		NSMeapLogger.d("onHiddenChanged执行了");
		// Same hand-off as in onActivityCreated, for a name set while this fragment was hidden.
		if (!hidden && !TextUtils.isEmpty(context.typeName)) {
			typeName = context.typeName;
			context.typeName = "";
			selectType();
		}
	}

	private void selectType() {
		// Does nothing without categories or a name; nothing is queued, the retained typeName is
		// picked up by the next initViewPager.
		if ((mTypeList == null || mTypeList.size() <= 0) || TextUtils.isEmpty(typeName))
			return;
		for (int i = 0; i < mTypeList.size(); i++) {
			// Exact name match, first hit wins: with categories [A, B, C] and typeName "C" the
			// loop stops at i = 2 and shows the third page; an unknown name leaves the current
			// page.
			if (typeName.equals(mTypeList.get(i).getCategoryName())) {
				mPager.setCurrentItem(i);
				return;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_loadtype_failure:
			// Goes to mHandler, whose success branch ignores the reply body, rereads the cache and
			// fetches again through mNetHandler.
			AppTypeListRequest.getRequestAppTypes(mHandler, context, true);
			break;
		}
	}

	/**
	 * 填充ViewPager布局
	 */
	@SuppressLint("InflateParams")
	private void initViewPager(List<AppTypeBean> mTypeList) {
		// Both lists are emptied first so repeated calls rebuild rather than append.
		fragments.clear();
		mPagerSlidingLL.removeAllViews();
		if (mTypeList != null && mTypeList.size() > 0) {
			for (AppTypeBean item : mTypeList) {
				fragments.add(RecycleMarketCategoryFragment.newInstance(item, false));
				LinearLayout linearlayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_search_navigate, null);
				TextView textView = (TextView) linearlayout.findViewById(R.id.item_search_navigate);
				textView.setText(item.getCategoryName());
				mPagerSlidingLL.addView(linearlayout);
			}
			// Matches the adapter, which starts on page 0.
			mCurrentFragment = (RecycleMarketCategoryFragment) fragments.get(0);
		}
		// A new adapter is set even for an empty list, which leaves the pager with no pages.
		mPager.setAdapter(new MarketPageAdapter(getChildFragmentManager(), fragments, mTypeList));
		pagerTab.setViewPager(mPager);
		// Applies a pending typeName now that pages exist.
		selectType();
	}

	/**
	 * First-pass handler: shows cached or failure state, then always sends the follow-up request
	 * to mNetHandler.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case AppTypeListRequest.MSG_GET_APPTYPELIST_SUCCESS:// 分类信息请求成功
				mTypeLoadFailure.setVisibility(View.GONE);
				// Reads the cache, not msg.obj; a null or empty cache leaves the pager as it was.
				mTypeList = com.alritro.nest.home.dao.AppTypeDao.getAppTypeBean(context);
				if (mTypeList != null && mTypeList.size() > 0) {
					initViewPager(mTypeList);
				}
				AppTypeListRequest.getRequestAppTypes(mNetHandler, context, true);
				break;
			case AppTypeListRequest.MSG_GET_APPTYPELIST_FAILURE: // 应用分类列表请求失败 网络请求失败
				// 获取应用分类列表失败，显示加载失败按钮
				mTypeLoadFailure.setVisibility(View.VISIBLE);
				handleError(msg);
				// Even after a failure, one more attempt is made through mNetHandler.
				AppTypeListRequest.getRequestAppTypes(mNetHandler, context, true);
				dismissDialogLoading();
				break;
			case AppListRequest.MSG_APPLIST_SUCCESS:
				convenientBanner.setVisibility(View.VISIBLE);
				tv_load_failure.setVisibility(View.GONE);
				handleAppList(msg);
				AppListRequest.getAppListRequest(mNetHandler, context, 1, "", "1", 0, 1000, true);
				break;
			case AppListRequest.MSG_APPLIST_FAILURE:
				convenientBanner.setVisibility(View.GONE);
				tv_load_failure.setText("加载失败，点击重试");
				tv_load_failure.setVisibility(View.VISIBLE);
				AppListRequest.getAppListRequest(mNetHandler, context, 1, "", "1", 0, 1000, true);
				break;
			}
			// Returning false also lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});

	/**
	 * Parses a category reply, rebuilds the pager and caches the result; any exception is only
	 * printed.
	 */
	private void handleTypeList(Message msg) {
		try {
			if (msg.obj != null && msg.obj instanceof NSMeapHttpResponse) {
				NSMeapHttpResponse response = (NSMeapHttpResponse) msg.obj;
				DataBean responseBean = response.getBody().getResponseBean();
				if (responseBean != null) {
					// Cleared only when the reply has a body; if parsing yields nothing, mTypeList
					// stays empty while the pager keeps its old pages, and a later failure then
					// shows the retry text.
					mTypeList.clear();
					List<AppTypeBean> appTypeList = AppTypeListJson.getAppTypeList(responseBean);
					if (appTypeList != null && appTypeList.size() > 0) {
						mTypeList.addAll(appTypeList);
						initViewPager(mTypeList);
						// Saved after the rebuild, so the next onActivityCreated pass shows these
						// categories from the cache.
						com.alritro.nest.home.dao.AppTypeDao.saveAllData(context, appTypeList);
					}
				} else {
					DataBean errorBean = response.getBody().getErrorBean();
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
	 * 应用详情
	 * 
	 * @param context
	 * @param appBean
	 */
	public static void goAppDeailActivity(Activity context, AppBean appBean, String originWay) {
		// Technology type "3" apps are checked with the extra "main.xml" argument, all others by
		// app key alone; the result is written into the bean before it is sent.
		if ("3".equals(appBean.getTechnologyType())) {
			if (AppInstalledUtil.isAppInstalled(context, appBean.getAppKey(), "main.xml")) {
				appBean.setInstalled(true);
			} else {
				appBean.setInstalled(false);
			}
		} else {
			if (AppInstalledUtil.isAppInstalled(context, appBean.getAppKey())) {
				appBean.setInstalled(true);
			} else {
				appBean.setInstalled(false);
			}
		}
		Intent intent = new Intent(context, MarketAppDetailActivity.class);
		intent.putExtra("AppInfo", appBean);
		AppManager.getAppManager().startActivity(context, intent, originWay);
	}

	public static void goAppDeailActivity(Activity context, String appkey, String originWay) {
		Intent intent = new Intent(context, MarketAppDetailActivity.class);
		intent.putExtra("appkey", appkey);
		AppManager.getAppManager().startActivity(context, intent, originWay);
	}

	/**
	 * 扫描二维码
	 * 
	 * @param context
	 * @param appkey
	 */
	public static void goAppDeailActivityFromQR(Activity context, String appkey, String originWay) {
		Intent intent = new Intent(context, MarketAppDetailActivity.class);
		intent.putExtra("appkey", appkey);
		// Marks the launch as coming from a scanned code; otherwise the same as the app-key
		// overload.
		intent.putExtra("is_from_qr", true);
		AppManager.getAppManager().startActivity(context, intent, originWay);
	}

	/**
	 * Handles the network replies for 2001 and 103, and a 2002 category failure, which shows the
	 * retry button only when no categories are on hand; any other failure is ignored here, so a
	 * failed refresh leaves whatever the first pass showed.
	 */
	private Handler mNetHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Replies to the follow-up requests; an app-list failure has no case, so the banner
			// keeps whatever the first pass showed.
			switch (msg.what) {
			case AppTypeListRequest.MSG_GET_APPTYPELIST_SUCCESS:// 分类信息请求成功
				mTypeLoadFailure.setVisibility(View.GONE);
				handleTypeList(msg);
				break;
			case AppTypeListRequest.MSG_GET_APPTYPELIST_FAILURE: // 应用分类列表请求失败
				// Retry text appears only when there is nothing to show.
				if (mTypeList == null || mTypeList.size() <= 0) {
					mTypeLoadFailure.setVisibility(View.VISIBLE);
				}
				break;
			case AppListRequest.MSG_APPLIST_SUCCESS:
				convenientBanner.setVisibility(View.VISIBLE);
				tv_load_failure.setVisibility(View.GONE);
				handleAppList(msg);
				break;
			}
			return false;
		}
	});

	/**
	 * Parses the app list into the banner; a reply without a body is only logged and leaves the
	 * views unchanged.
	 */
	private void handleAppList(Message msg) {
		try {
			if (msg.obj != null && msg.obj instanceof NSMeapHttpResponse) {
				NSMeapHttpResponse response = (NSMeapHttpResponse) msg.obj;
				DataBean responseBean = response.getBody().getResponseBean();
				if (responseBean != null) {
					AppListJson appListJson = new AppListJson();
					List<AppBean> list = appListJson.appListJson(context, responseBean);
					NSMeapLogger.i("list.size() :: " + list.size());
					if (list.size() > 0) {
						// Two or more apps auto-turn every 5000 ms, while a single app stays
						// still.
						if (list.size() > 1) {
							convenientBanner.setCanTurn(true);
							convenientBanner.startTurning(5000);
						} else {
							convenientBanner.setCanTurn(false);
							convenientBanner.stopTurning();
						}
						convenientBanner.setVisibility(View.VISIBLE);
						tv_load_failure.setVisibility(View.GONE);
						// Empties the previous list object before the parsed list takes its place.
						networkImages.clear();
						networkImages = list;
						if (networkImages.size() > 1) {
							convenientBanner.setCanTurn(true);
							convenientBanner.startTurning(5000); // 开始自动翻页
						} else {
							convenientBanner.setCanTurn(false);
							convenientBanner.stopTurning();
						}
						// For example, 12 parsed apps leave the first 8 as a subList view over the
						// parsed list.
						if (networkImages.size() > 8) {
							networkImages = networkImages.subList(0, 8);
						}
						convenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
							@Override
							public NetworkImageHolderView createHolder() {
								return new NetworkImageHolderView();
							}
						}, networkImages).setPageIndicator(new int[] { R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused })
								.setPageTransformer(Transformer.DefaultTransformer); // 设置翻页的效果，不需要翻页效果可用不设
					} else {
						// An empty list hides both the banner and the retry text.
						convenientBanner.setVisibility(View.GONE);
						tv_load_failure.setVisibility(View.GONE);
					}
				} else {
					DataBean errorBean = response.getBody().getErrorBean();
					NSMeapLogger.i("errorBean :: " + errorBean);
				}
			} else {
				NSMeapLogger.e("NSMeapHttpResponse不是msg.obj实例, msg.obj :: " + msg.obj.toString());
				convenientBanner.setVisibility(View.GONE);
				tv_load_failure.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception while parsing or binding hides the banner and offers the retry text.
			convenientBanner.setVisibility(View.GONE);
			tv_load_failure.setVisibility(View.VISIBLE);
		}
	}
}
