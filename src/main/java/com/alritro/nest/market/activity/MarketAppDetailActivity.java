/*
 * Shows one market app's details, screenshots and comments, and drives one round progress button
 * that downloads, pauses, resumes, installs, updates or opens the app. onCreate either takes a
 * serialized AppBean from the intent or, with only an app key, runs a search whose reply reaches
 * mHandler; the handler swaps in the found bean and reruns updateView, replaceData and
 * handleInstalledAppState in that order. A bound download service supplies downloadBinder, and a
 * MyStateChangeListener built from mApp, mPB and downloadBean is registered per URL so progress
 * can reach the button. Registration, package and light-app broadcasts adjust mApp and
 * downloadBean, then recompute the button state.
 */
package com.alritro.nest.market.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.common.utils.StringUtil;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownLoadCommon;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadBean;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadHelper;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.market.MyStateChangeListener;
import com.alritro.nest.market.adapter.AppCommentsAdapter;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.bean.AppComment;
import com.alritro.nest.market.bean.AppCommentLevel;
import com.alritro.nest.market.net.AppCommentsRequest;
import com.alritro.nest.market.net.AppListSearchRequest;
import com.alritro.nest.market.net.NetRequestAsyncTask;
import com.alritro.nest.market.net.json.AppCommentListJson;
import com.alritro.nest.market.net.json.AppListJson;
import com.alritro.nest.market.service.NSMeapDownLoadService;
import com.alritro.nest.market.utils.AppBeanOperate;
import com.alritro.nest.market.utils.AppInstalledUtil;
import com.alritro.nest.market.utils.FastClick;
import com.alritro.nest.market.utils.FileSizeFormat;
import com.alritro.nest.market.utils.ImageOptions;
import com.alritro.nest.market.utils.StateChangeCache;
import com.alritro.nest.market.view.AppQRDialog;
import com.alritro.nest.market.view.RoundProgressBar;
import com.alritro.nest.market.view.RoundProgressBar.ProgressStatus;
import com.alritro.nest.setting.Utils.SharePreferenceUtil;
import com.alritro.nest.setting.activity.NetConfigActivity;
import com.alritro.nest.utils.MyAppUtil;
import com.alritro.nest.view.AppGradeView;
import com.alritro.nest.view.ConfirmDialog;
import com.alritro.nest.view.TitleView;
import com.alritro.park.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用的详细信息, 评论列表显示
 */
public class MarketAppDetailActivity extends BasicActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * Request code given to AddCommentActivity; onActivityResult reloads comments only when this
	 * code comes back.
	 */
	private static final int CODE_ADD_COMMENT = 10;
	private TitleView mTitleView;
	private Button mComment_editBT;
	private ImageView mImage;
	private TextView mNameTV, mDesTV, mAppVersion, tv_developer, app_type, tv_app_type,
			tv_down_count, tv_compatible, app_update_time, tv_update_time, tv_app_size;
	private RatingBar app_rate;
	private RoundProgressBar mPB;
	private RadioGroup detail_rg;
	private ListView mListView;
	private ScrollView layout_detail;
	private AppCommentsAdapter mAdapter;
	private List<AppComment> comments;
	private TextView tv_comment_count, tv_empty;
	private AppGradeView nsMeapBarChartBuilder;
	private AppBean mApp;
	private DisplayImageOptions options;
	private Activity context;
	/**
	 * Download record for the current app URL. It starts as a fresh bean, is replaced by the
	 * stored database row in replaceData when one exists, and is reset to state 1 by the
	 * receivers; its state picks the button status in every path.
	 */
	private NSMeapDownloadBean downloadBean = new NSMeapDownloadBean();
	/**
	 * Null until the service connection delivers it, which happens after onCreate returns; onClick
	 * logs an error and does nothing while it is still null.
	 */
	private NSMeapDownLoadService.DownloadBinder downloadBinder = null;
	private Intent serviceIntent;
	private DownLoadServiceConnection serviceConnection = new DownLoadServiceConnection();
	/**
	 * Rebuilt whenever the binder arrives or mApp changes; onClick also stores it in
	 * StateChangeCache.Detail_Cache under the download URL.
	 */
	private MyStateChangeListener mChangeListener;
	private LinearLayout listview_search_result;
	private TextView textview_search_result_0;
	/**
	 * Set only when no AppBean was passed; the retry text reuses it to repeat the search.
	 */
	private String appkey;
	private LinearLayout mScreenPicLL, ll_no_picture;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_market_app_detail);
		context = this;
		// Icon options: the default drawable for empty, failed and loading URIs, memory caching,
		// RGB_565 bitmaps to halve pixel memory, and corners rounded with radius 20.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_appstore_def)
				.showImageOnFail(R.drawable.ic_appstore_def)
				.showImageOnLoading(R.drawable.ic_appstore_def)
				.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true)
				.considerExifParams(true).displayer(new RoundedBitmapDisplayer(20))
				.build();
		// Views must exist before updateView and replaceData write into them.
		initView();
		// With a full AppBean the details show at once, and a search by its key still runs so
		// install and upgrade state can be refreshed from the server.
		mApp = (AppBean) getIntent().getSerializableExtra("AppInfo");
		if (mApp != null) {
			NSMeapLogger.d("AppBean :: " + mApp.toString());
			updateView();
			replaceData();
			// 判断是否需要更新， 获取下载状态
			AppListSearchRequest.getSearchResult(mHandler, context, mApp.getAppKey(), true);
		} else {
			// Key-only launch: the screen waits behind a loading dialog until mHandler receives
			// the search reply, which dismisses it.
			appkey = getIntent().getStringExtra("appkey");
			isFromQR = getIntent().getBooleanExtra("is_from_qr", false);
			// Without a key nothing can be searched; the service binding and receivers below are
			// still set up, and onDestroy releases them.
			if (TextUtils.isEmpty(appkey)) {
				NSMeapToast.showToast(context, R.string.appkey_is_null);
				AppManager.getAppManager().finishActivity();
			} else {
				showDialogLoading(this);
				if (isFromQR) {
					AppListSearchRequest.getSearchResult(mHandler, context, appkey,
							true);
				} else {
					AppListSearchRequest.getSearchResult(mHandler, context, appkey,
							true);
				}

			}
		}
		// The service is both started and bound, so it keeps running after this screen unbinds;
		// binding delivers the binder asynchronously, so the first search reply may arrive before
		// downloadBinder is set.
		serviceIntent = new Intent(context, NSMeapDownLoadService.class);
		context.startService(serviceIntent);
		context.bindService(serviceIntent, serviceConnection,
				Context.BIND_AUTO_CREATE);
		// Registration broadcasts mark mApp registered and refresh the button.
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_reg_add");
		context.registerReceiver(regReceiver, filter);

		// Package events carry the package name in the data URI, so the filter needs the "package"
		// scheme or these broadcasts never match.
		IntentFilter installFilter = new IntentFilter();
		installFilter.addAction("android.intent.action.PACKAGE_ADDED");
		installFilter.addAction("android.intent.action.PACKAGE_REMOVED");
		installFilter.addDataScheme("package");
		context.registerReceiver(installReceiver, installFilter);

		// Light-app and registration-removal actions; each resets downloadBean to state 1 before
		// the button is recomputed.
		IntentFilter lightFilter = new IntentFilter();
		lightFilter.addAction("action_light_add");
		lightFilter.addAction("action_reg_delete");
		lightFilter.addAction("action_reg_unlegal");
		context.registerReceiver(lightReceiver, lightFilter);
	}

	/**
	 * Copies mApp's fields into the detail views; null fields are skipped, so earlier text stays.
	 * Called from onCreate and again after each successful search.
	 */
	private void updateView() {
		if (mApp != null) {
			if (mApp.getAppName() != null) {
				mNameTV.setText(mApp.getAppName());
			}

			if (mApp.getAppVersion() != null) {
				mAppVersion.setText(mApp.getAppVersion());
			}

			if (mApp.getAppTypeName() != null) {
				app_type.setText(mApp.getAppTypeName());
			}

			if (mApp.getTechnologyType() != null) {
				// Technology types "3" and "4" get the 轻应用 label, "2" the 外部应用 label, and any
				// other non-null value the 企业应用 label.
				if ("4".equals(mApp.getTechnologyType()) || "3".equals(mApp.getTechnologyType()) ) {
					tv_app_type.setText("轻应用");
				} else if ("2".equals(mApp.getTechnologyType())) {
					tv_app_type.setText("外部应用");
				} else {
					tv_app_type.setText("企业应用");
				}
			}

			tv_down_count.setText(String.format(
					getResources().getString(R.string.tv_down_count),
					"" + mApp.getDownloadCount()));

			if (!TextUtils.isEmpty(mApp.getScore())) {
				// The score string is rounded half up by adding 0.5 and truncating: "3.6" gives 4,
				// "3.4" gives 3.
				app_rate.setProgress((int)(Double.parseDouble(mApp.getScore()) + 0.5));
			}
			tv_developer.setText(mApp.getAppCreateUserName());
			if (mApp.getUpdateTime() != null) {
				tv_update_time.setText(mApp.getUpdateTime());
				app_update_time.setText(mApp.getUpdateTime());
			}

			// Only a positive size is formatted, so zero leaves the view's previous text.
			if (mApp.getAppFileSize() > 0) {
				tv_app_size
						.setText(FileSizeFormat.FormetFileSize(mApp.getAppFileSize()));
			}

			if (mApp.getAppDesc() != null) {
				mDesTV.setText(mApp.getAppDesc());
			}

			if (mApp.getVersionSystem() != null) {
				tv_compatible.setText(mApp.getVersionSystem());
			}

			ImageLoader.getInstance().displayImage(mApp.getAppLogoFileUrl(),
					mImage, options);
			// Screenshots arrive as one comma-separated string, so "a.png,b.png" yields two
			// images; a null or empty string passes null, and addScreenPic then shows the
			// no-picture view.
			String[] imgs = null;
			if (!TextUtils.isEmpty(mApp.getPreviewAppVersionFile())) {
				imgs = mApp.getPreviewAppVersionFile().split(",");
			}
			addScreenPic(imgs);
		}
	}

	/**
	 * Loads the stored download record for mApp's URL, or marks the fresh bean state 1, then picks
	 * the button status from install, upgrade and download state.
	 */
	private void replaceData() {
		if (mApp != null) {
			NSMeapDownloadBean dbBean = NSMeapDownloadHelper.getInstance(context,
					FilePathUtil.getDefaultDataBasePath(context))
					.getDownLoadBeanByUrl(mApp.getAppUrl());
			if (dbBean != null) {
				downloadBean = dbBean;

				NSMeapLogger.i("downloadBean.getState():::::"
						+ downloadBean.getState());
			} else {
				downloadBean.setState(1);
			}
			// Name and URL are overwritten even on a stored record, so the bean always describes
			// the current mApp.
			downloadBean.setFileName(mApp.getAppName());
			downloadBean.setUrl(mApp.getAppUrl());

			// When the service is not yet bound, onServiceConnected registers the listener
			// instead.
			if (downloadBinder != null) {
				mChangeListener = new MyStateChangeListener(context, mHandler, mApp,
						mPB, downloadBean);
				downloadBinder.addNSMeapOnStateChangeListener(mApp.getAppUrl(),
						mChangeListener);
			}
			// Installed: an upgrade flag of 1 shows UPDATE, or DOWN_CONTINUE if that download is
			// paused; otherwise OPEN. Not installed: a finished download shows INSTALL, a paused
			// one DOWN_CONTINUE, anything else DOWN.
			if (mApp.isInstalled()) {
				if (mApp.getUpgrade() == 1) {
					if (downloadBean.getState() == NSMeapDownLoadCommon.DOWNLOAD_STATE_PAUSEING) {
						setButtonBackgroundAndTextColor(mPB,
								ProgressStatus.DOWN_CONTINUE);
					} else {
						setButtonBackgroundAndTextColor(mPB, ProgressStatus.UPDATE);
					}

				} else {
					setButtonBackgroundAndTextColor(mPB, ProgressStatus.OPEN);
				}
			} else {
				if (downloadBean.getState() == NSMeapDownLoadCommon.DOWNLOAD_STATE_OK) {
					setButtonBackgroundAndTextColor(mPB, ProgressStatus.INSTALL);
				} else if (downloadBean.getState() == NSMeapDownLoadCommon.DOWNLOAD_STATE_PAUSEING) {
					setButtonBackgroundAndTextColor(mPB, ProgressStatus.DOWN_CONTINUE);
				} else {
					setButtonBackgroundAndTextColor(mPB, ProgressStatus.DOWN);
				}
			}
		}
	}

	/**
	 * Read from the is_from_qr extra, and only on a key-only launch.
	 */
	private boolean isFromQR = false;

	private void initView() {
		mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
		mTitleView.setLeftIcon(R.drawable.back);
		mTitleView.setRightIcon(R.mipmap.icon_qr);
		mTitleView.setLeftText();
		mTitleView.setTitle("应用详情");
		mTitleView.setLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				AppManager.getAppManager().finishActivity();
			}
		});
		// The QR button does nothing until mApp is known; the dialog receives the whole AppBean
		// under the key "appkey".
		mTitleView.setRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (mApp != null) {
					AppQRDialog dialog = new AppQRDialog();
					Bundle bundle = new Bundle();
					bundle.putSerializable("appkey", mApp);
					dialog.setArguments(bundle);
					dialog.show(getFragmentManager(), "QRDialog");
				}
			}
		});

		mImage = (ImageView) findViewById(R.id.app_image);
		mNameTV = (TextView) findViewById(R.id.app_name);
		mDesTV = (TextView) findViewById(R.id.app_des);
		mAppVersion = (TextView) findViewById(R.id.app_version);
		tv_developer = (TextView) findViewById(R.id.tv_developer);
		app_type = (TextView) findViewById(R.id.app_type);
		tv_app_type = (TextView)findViewById(R.id.tv_app_type);
		app_rate = (RatingBar) findViewById(R.id.app_rate);
		tv_down_count = (TextView) findViewById(R.id.tv_down_count);
		tv_compatible = (TextView) findViewById(R.id.tv_compatible);
		tv_update_time = (TextView) findViewById(R.id.tv_update_time);
		app_update_time = (TextView) findViewById(R.id.app_update_time);
		tv_app_size = (TextView) findViewById(R.id.tv_app_size);
		mPB = (RoundProgressBar) findViewById(R.id.round_progress_bar);
		// The progress bar is the main action button; its taps go to onClick.
		mPB.setOnClickListener(this);
		detail_rg = (RadioGroup) findViewById(R.id.detail_rg);
		detail_rg.setOnCheckedChangeListener(this);
		layout_detail = (ScrollView) findViewById(R.id.layout_detail);
		mScreenPicLL = (LinearLayout) findViewById(R.id.ll_detail_screen_pic);
		mListView = (ListView) findViewById(R.id.comments);
		// The header is added before setAdapter, because older Android versions reject
		// addHeaderView once an adapter is set.
		initHeader();
		// Starts empty; handleAppCommentsList replaces the list and passes it to the adapter
		// through setData.
		comments = new ArrayList<AppComment>();
		mAdapter = new AppCommentsAdapter(context, comments);
		mListView.setAdapter(mAdapter);

		listview_search_result = (LinearLayout) findViewById(R.id.listview_search_result);
		textview_search_result_0 = (TextView) findViewById(R.id.textview_search_result_0);
		textview_search_result_0.setOnClickListener(this);
		ll_no_picture = (LinearLayout) findViewById(R.id.ll_no_picture);
	}

	/**
	 * Builds the comment header (score bars, count, empty text, write button) above the comment
	 * list. It starts with five zero bars and a count of "0" until comments load.
	 */
	private void initHeader() {
		View headerView = getLayoutInflater().inflate(R.layout.view_comment_header,
				null);
		nsMeapBarChartBuilder = (AppGradeView) headerView
				.findViewById(R.id.barchar);
		nsMeapBarChartBuilder.drawScore(new int[] { 0, 0, 0, 0, 0 });
		tv_comment_count = (TextView) headerView
				.findViewById(R.id.tv_comment_count);
		tv_empty = (TextView) headerView.findViewById(R.id.tv_empty);
		tv_comment_count.setText(getString(R.string.app_comment_count, "0"));
		mComment_editBT = (Button) headerView.findViewById(R.id.comment_edit);
		mComment_editBT.setOnClickListener(this);
		mListView.addHeaderView(headerView);
	}

	/**
	 * Rebuilds the screenshot strip from scratch on each call, so repeated updateView calls never
	 * duplicate images.
	 */
	private void addScreenPic(String[] imgs) {

		if (imgs == null || imgs.length < 1) {
			mScreenPicLL.removeAllViews();
			ll_no_picture.setVisibility(View.VISIBLE);
			return;
		} else {
			mScreenPicLL.removeAllViews();
			ll_no_picture.setVisibility(View.GONE);
			for (int i = 0; i < imgs.length; i++) {
				ImageView image = new ImageView(this);
				// Each screenshot is a fixed 480x800 pixel view with inner gaps of 10 per side and
				// 20 on the strip's outer edges. Three images get margins (20,10), (10,10),
				// (10,20); a single image takes only the first branch, giving (20,10).
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(480, 800);
				int left = 10, right = 10;
				if (i == 0) {
					left = 20;
				} else if (i == imgs.length - 1) {
					right = 20;
				}
				param.setMargins(left, 0, right, 0);
				image.setLayoutParams(param);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// An empty entry, such as the middle one in "a.png,,b.png", shows a fixed drawable
				// instead of loading.
				if (TextUtils.isEmpty(imgs[i])) {
					image.setBackgroundResource(R.drawable.app_recommand);
				} else {
					ImageLoader.getInstance().displayImage(imgs[i], image,
							ImageOptions.getScreenImageOP());
				}
				mScreenPicLL.addView(image);
			}
		}

	}

	/**
	 * Runs when the user returns from NetConfigActivity, opened by the mobile-network dialog. The
	 * static flag is cleared and the download retried through isContinue, which rereads the
	 * preferences the user may have just changed.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (NetConfigActivity.isNetConfigActivity && mApp != null && mApp.getAppUrl() != null) {
			NetConfigActivity.isNetConfigActivity = false;
			isContinue(mApp.getAppUrl());
		}
	}

	/**
	 * Install state is rechecked on every resume, because the app may have been installed or
	 * removed while this screen was hidden.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		NSMeapLogger.i("onResume......................");
		handleInstalledAppState();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * Releases the three receivers and the binding made in onCreate; the started service itself
	 * keeps running.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		context.unregisterReceiver(regReceiver);
		context.unbindService(serviceConnection);
		context.unregisterReceiver(installReceiver);
		context.unregisterReceiver(lightReceiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.round_progress_bar:

			// Installed with no pending upgrade means the tap opens the app; every other case goes
			// through the download state switch.
			if (mApp != null && mApp.isInstalled() && !(mApp.getUpgrade() == 1)) {
				AppBeanOperate.openApp(context, mApp);
			} else {
				// Light apps download from their main XML address and other apps from the app URL;
				// a missing value becomes "" and leads to the toast that the version does not
				// exist.
				String url = "";
				if (mApp != null) {
					if("4".equals(mApp.getTechnologyType())){//轻应用
						url = mApp.getMainXml() == null ? "" : mApp.getMainXml();
					}else{
						url = mApp.getAppUrl() == null ? "" : mApp.getAppUrl();
					}

					if (url != null && !url.equals("")) {
						if (downloadBinder != null) {
							// Taps that FastClick.isFast reports as too quick are ignored.
							if (!FastClick.isFast()) {
								int state = Integer.valueOf(downloadBean.getState());
								NSMeapLogger.i("downloadBean.getState()::::" + state);
								switch (state) {
								// State 1 is the value for a fresh bean, and the receivers set it
								// after install or registration events. The listener is cached for
								// the URL and the download starts through isContinue, which
								// applies the mobile-network preferences.
								case 1:
									if (!StateChangeCache.Detail_Cache.containsKey(url)) {
										StateChangeCache.Detail_Cache.put(url, mChangeListener);
									}
									isContinue(url);
									break;
								// Tapping during a download stops it.
								case NSMeapDownLoadCommon.DOWNLOAD_STATE_DOWNLOADING:
									downloadBinder.stopDownLoad(url);
									break;
								// After a finished download, a tap restarts startDownLoadByUrl
								// directly into the key's folder under the download path, without
								// isContinue's preference checks.
								case NSMeapDownLoadCommon.DOWNLOAD_STATE_OK:
									if (!StateChangeCache.Detail_Cache.containsKey(url)) {
										StateChangeCache.Detail_Cache.put(url, mChangeListener);
									}
									downloadBinder.startDownLoadByUrl(url,
											FilePathUtil.getDefaultDownLoadPath(context)
													+ File.separator + mApp.getAppKey(),
											false, mApp);
									break;
								case NSMeapDownLoadCommon.DOWNLOAD_STATE_PAUSEING:
									// Resumes through isContinue, as state 1 starts, so the
									// mobile-network rules apply.
									isContinue(url);
									if (!StateChangeCache.Detail_Cache.containsKey(url)) {
										StateChangeCache.Detail_Cache.put(url, mChangeListener);
									}
									break;
								default:
									break;
								}
							}

						} else {
							NSMeapLogger.e("downloadBinder is null.");
						}
					} else {
						NSMeapToast.showToast(context, "应用版本不存在");
					}
				} else {
					NSMeapToast.showToast(context, R.string.empty_app);
				}
			}
			break;
		case R.id.textview_search_result_0:
			// 没得到数据，重试请求
			AppListSearchRequest.getSearchResult(mHandler, context, appkey, true);
			break;
		// Writing a comment needs a known, installed app; otherwise a debug toast asks the user to
		// install first.
		case R.id.comment_edit:
			if (mApp == null || StringUtil.isEmpty(mApp.getAppKey())
					|| !mApp.isInstalled()) {
				NSMeapToast.showDebugToast(context, R.string.button_install_frist);
			} else {
				Intent intentAdd = new Intent(this, AddCommentActivity.class);
				intentAdd.putExtra("appkey", mApp.getAppKey());
				intentAdd.putExtra("appVersionId", mApp.getAppVersionId());
				AppManager.getAppManager().startActivityForResult(context, intentAdd,
						CODE_ADD_COMMENT, mTitleView.getTitle());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Decides from three preferences whether to start a download off Wi-Fi. If such downloads are
	 * allowed outright, it starts. Otherwise, if operation off Wi-Fi is allowed, it asks through
	 * showDialogUnWifi, or starts silently once the user has turned that dialog off. In every
	 * other case it only shows a toast.
	 */
	private void isContinue(final String url) {
		boolean isAllowUnWifi = SharePreferenceUtil.getInstance(context)
				.isAllowUnWifi();
		if (isAllowUnWifi) {
			startDownload(url);
		} else if (SharePreferenceUtil.getInstance(context).getAllowOperationUnWifi()) {
			if (SharePreferenceUtil.getInstance(context).getNeedDisplayDialog()) {
				showDialogUnWifi(url);
			} else {
				startDownload(url);
			}
		} else {
			NSMeapToast.showToast(context, R.string.toast_mobile_network_config_close);
		}
	}

	/**
	 * Re-registers the listener for this exact URL, which for light apps is the main XML address
	 * rather than the app URL, then downloads into the folder named after the app key inside the
	 * default download path.
	 */
	private void startDownload(String url) {
		if (mApp != null) {
			downloadBinder.addNSMeapOnStateChangeListener(url, mChangeListener);
			downloadBinder
					.startDownLoadByUrl(url, FilePathUtil
							.getDefaultDownLoadPath(context)
							+ File.separator + mApp.getAppKey(), false, mApp);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Comments reload only when AddCommentActivity returns result code 100 for
		// CODE_ADD_COMMENT.
		if (resultCode == 100
				&& requestCode == CODE_ADD_COMMENT && mApp != null) {
			getComments(mApp.getAppKey());
		}
	}

	/**
	 * Handles action_reg_add: when the intent_appkey extra matches the shown app, marks it
	 * registered so handleInstalledAppState can move the button from REGISTER to OPEN.
	 */
	public class RegBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String appkey = intent.getStringExtra("intent_appkey");
				if (!TextUtils.isEmpty(appkey)) {
					if (mApp != null && appkey.equals(mApp.getAppKey())) {
						mApp.setIsReg(true);
						handleInstalledAppState();
					}
				}
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int id) {
		switch (id) {
		case R.id.detail_detail_rb:
			layout_detail.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			break;

		case R.id.detail_comment_rb:
			if (mApp != null) {
				getComments(mApp.getAppKey());
			}
			layout_detail.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Builds a forced comments request for the key and runs it on NetRequestAsyncTask. On failure
	 * only the empty text is shown, and the previous list and counts stay.
	 */
	private void getComments(String appkey) {
		NSMeapHttpRequest request = new AppCommentsRequest(context, appkey);
		request.setForce(true);
		NetRequestAsyncTask task = new NetRequestAsyncTask(context, request,
				new NetRequestAsyncTask.AfterCallOperation() {

					@Override
					public void success(Object response) {
						handleAppCommentsList(response);
					}

					@Override
					public void failed(Exception e, String message) {
						tv_empty.setVisibility(View.VISIBLE);
					}
				});
		task.execute();
	}

	/**
	 * 评论列表展示
	 * 
	 * @param msg
	 */
	@SuppressWarnings("unchecked")
	private void handleAppCommentsList(Object msg) {
		try {
			// Only an NSMeapHttpResponse is parsed; any other object is cast to String for the
			// log, and a failed cast ends in the outer catch, which just prints the stack trace.
			if (msg != null && msg instanceof NSMeapHttpResponse) {
				NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg;
				DataBean dataBean = httpResponse.getBody().getResponseBean();
				if (dataBean != null) {
					AppCommentListJson json = new AppCommentListJson();
					comments = json.appListJson(dataBean);
					mAdapter.setData(comments);
					mAdapter.notifyDataSetChanged();
					NSMeapLogger.i("comments.size:::::::::::::" + comments.size());
					if (comments.size() < 1) {
						tv_empty.setVisibility(View.VISIBLE);
					} else {
						tv_empty.setVisibility(View.GONE);
					}
					List<AppCommentLevel> levels = new ArrayList<AppCommentLevel>();
					levels = json.appCommentLevelJson(dataBean);
					// Bars run from 5 stars down, so score[0] holds level "5" and score[4] holds
					// level "1". Levels 5→3, 4→1 and 1→2 give {3,1,0,0,2} and a total of 6. Levels
					// outside "1" to "5" are ignored; a repeated level overwrites its bar but adds
					// to the total twice.
					int[] score = new int[] { 0, 0, 0, 0, 0 };
					int commentcount = 0;
					if (levels != null && levels.size() > 0) {
						NSMeapLogger.i("levels.size:::::::::::::" + levels.size());
						for (AppCommentLevel level : levels) {
							if ("5".equals(level.getLevel())) {
								score[0] = level.getCount();
								commentcount = commentcount + (level.getCount());
							}
							if ("4".equals(level.getLevel())) {
								score[1] = level.getCount();
								commentcount = commentcount + (level.getCount());
							}
							if ("3".equals(level.getLevel())) {
								score[2] = level.getCount();
								commentcount = commentcount + (level.getCount());
							}
							if ("2".equals(level.getLevel())) {
								score[3] = level.getCount();
								commentcount = commentcount + (level.getCount());
							}
							if ("1".equals(level.getLevel())) {
								score[4] = level.getCount();
								commentcount = commentcount + (level.getCount());
							}
						}
					}

					// Chart and count are redrawn even when no levels arrived, which resets them
					// to zeros.
					nsMeapBarChartBuilder.drawScore(score);
					tv_comment_count.setText(getString(R.string.app_comment_count, ""
							+ commentcount));
				} else {
					tv_empty.setVisibility(View.VISIBLE);
				}

			} else {
				String response = (String) msg;
				NSMeapLogger.e("NSMeapHttpResponse不是msg.obj实例, msg.obj :: " + response);
				tv_empty.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 重写handleMessage
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		// Every search reply first dismisses the loading dialog, including replies to searches
		// started without one.
		public boolean handleMessage(Message msg) {
			dismissDialogLoading();
			switch (msg.what) {
			case AppListSearchRequest.MSG_SEARCH_SUCCESS:
				// handleAppList may replace mApp. The listener is then rebuilt for the new bean's
				// URL, and the three refresh methods run in order: view text, then download record
				// and button, then the device install check, which may override the button.
				handleAppList(msg);
				if (mApp != null) {
					if (downloadBinder != null && mApp != null
							&& mApp.getAppUrl() != null && !mApp.getAppUrl().equals("")) {
						String url = mApp.getAppUrl();

						mChangeListener = new MyStateChangeListener(context, mHandler,
								mApp, mPB, downloadBean);
						downloadBinder.addNSMeapOnStateChangeListener(url,
								mChangeListener);
					}

					updateView();
					replaceData();
					handleInstalledAppState();
				}
				break;
			case AppListSearchRequest.MSG_SEARCH_FAILURE: // 请求错误
				// Server codes 1001 and 1002 put the server's message on the retry text and make
				// it unclickable, so no retry can be tapped.
				if (msg.obj != null
						&& msg.obj instanceof NSMeapHttpServerErrorException) {
					if (((NSMeapHttpServerErrorException) msg.obj).serverCode == 1001) {
						textview_search_result_0
								.setText(((NSMeapHttpServerErrorException) msg.obj).message);
						textview_search_result_0.setClickable(false);
					} else if (((NSMeapHttpServerErrorException) msg.obj).serverCode == 1002) {
						textview_search_result_0
								.setText(((NSMeapHttpServerErrorException) msg.obj).message);
						textview_search_result_0.setClickable(false);
					}
				}
				// The retry view appears only when no app has been shown; with a passed AppBean, a
				// failed refresh leaves the details visible.
				if (mApp == null) {
					textview_search_result_0.setVisibility(View.VISIBLE);
					listview_search_result.setVisibility(View.GONE);
				}
				break;

			default:
				break;
			}
			return false;
		}
	});

	/**
	 * 得到应用列表
	 * 
	 * @param msg
	 */
	@SuppressWarnings("unchecked")
	private void handleAppList(Message msg) {
		// Parses the search reply. On a non-empty list, MyAppUtil merges local install and upgrade
		// info from the database and the first bean becomes mApp. An empty, error or unparseable
		// reply shows the retry text and hides the result area.
		try {
			if (msg != null && msg.obj != null
					&& msg.obj instanceof NSMeapHttpResponse) {
				NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
				DataBean dataBean = httpResponse.getBody().getResponseBean();
				if (dataBean != null) {
					AppListJson json = new AppListJson();
					List<AppBean> list = new ArrayList<AppBean>();
					list = json.appListJson(context, dataBean);
					NSMeapLogger.i("list.size() :: " + list.size());

					if (list.size() > 0) {
						// 根据appKey与本地应用列表比较，替换应用属性信息（是否已安装、是否更新）
						MyAppUtil.checkAndReplaceUpdate(list,
								MyAppUtil.getMyAppFromDB(context), context);
						mApp = list.get(0);
						// An upgradeable app causes the whole result list to be broadcast for
						// other screens to refresh.
						if (mApp != null && mApp.getUpgrade() == 1) { // 需要更新
							sendUndateBroadcast(list);
						}

						textview_search_result_0.setVisibility(View.GONE);
						listview_search_result.setVisibility(View.VISIBLE);
					} else {
						textview_search_result_0.setVisibility(View.VISIBLE);
						listview_search_result.setVisibility(View.GONE);
					}
				} else {
					DataBean errorBean = httpResponse.getBody().getErrorBean();
					NSMeapLogger.i("errorBean :: " + errorBean);
					if (errorBean != null) {
						String message = (String) errorBean
								.getEndpointValue("message");
						NSMeapLogger.e(message);
					}

					textview_search_result_0.setVisibility(View.VISIBLE);
					listview_search_result.setVisibility(View.GONE);
				}
			} else {
				NSMeapLogger.e("NSMeapHttpResponse不是msg.obj实例, msg.obj :: "
						+ msg.obj.toString());

				textview_search_result_0.setVisibility(View.VISIBLE);
				listview_search_result.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();

			textview_search_result_0.setVisibility(View.VISIBLE);
			listview_search_result.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends action_single_need_update with the list under key_update_list; nothing is sent for a
	 * null or empty list.
	 */
	private void sendUndateBroadcast(List<AppBean> mUpdateList) {
		if (mUpdateList != null && mUpdateList.size() > 0) {// 刷新数据
			Intent intent = new Intent();
			intent.setAction("action_single_need_update");
			intent.putExtra("key_update_list", (Serializable) mUpdateList);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * 处理已安装应用的场景
	 */
	private void handleInstalledAppState() {
		// Recomputes the installed flag and the button from the device rather than trusting mApp's
		// stored flag. Type "3" checks the key for an installed main.xml, type "4" treats
		// registration as installation, and other types ask AppInstalledUtil by key. Later calls
		// override earlier ones, so an upgrade flag of 1 replaces OPEN or REGISTER with UPDATE or
		// DOWN_CONTINUE.
		if (mApp != null) {
			if ("3".equals(mApp.getTechnologyType())) {
				if (AppInstalledUtil.isAppInstalled(this, mApp.getAppKey(),
						"main.xml")) {
					if (mApp.isReg()) {
						setButtonBackgroundAndTextColor(mPB, ProgressStatus.OPEN);
					} else {
						setButtonBackgroundAndTextColor(mPB, ProgressStatus.REGISTER);
					}
					mApp.setInstalled(true);
					if (mApp.getUpgrade() == 1) {
						if (downloadBean.getState() == NSMeapDownLoadCommon.DOWNLOAD_STATE_PAUSEING) {
							setButtonBackgroundAndTextColor(mPB,
									ProgressStatus.DOWN_CONTINUE);
						} else {
							setButtonBackgroundAndTextColor(mPB, ProgressStatus.UPDATE);
						}
					}
				} else {
					mApp.setInstalled(false);
					// Only this type-"3" branch also shows DOWN_LOADING while a download runs.
					if (downloadBean.getState() == NSMeapDownLoadCommon.DOWNLOAD_STATE_OK) {
						setButtonBackgroundAndTextColor(mPB, ProgressStatus.INSTALL);
					} else if (downloadBean.getState() == NSMeapDownLoadCommon.DOWNLOAD_STATE_PAUSEING) {
						setButtonBackgroundAndTextColor(mPB,
								ProgressStatus.DOWN_CONTINUE);
					} else if (downloadBean.getState() == NSMeapDownLoadCommon.DOWNLOAD_STATE_DOWNLOADING) {
						setButtonBackgroundAndTextColor(mPB,
								ProgressStatus.DOWN_LOADING);
					} else {
						setButtonBackgroundAndTextColor(mPB, ProgressStatus.DOWN);
					}
				}
			} else if ("4".equals(mApp.getTechnologyType())) {// 轻应用
				// For light apps, registration alone decides installation and the choice between
				// OPEN and DOWN; no file is checked.
				if (mApp.isReg()) {
					mApp.setInstalled(true);
				} else {
					mApp.setInstalled(false);
				}
				if (mApp.isReg()) {
					setButtonBackgroundAndTextColor(mPB, ProgressStatus.OPEN);
				} else {
					setButtonBackgroundAndTextColor(mPB, ProgressStatus.DOWN);
				}
				if (mApp.getUpgrade() == 1) {
					if (downloadBean.getState() == NSMeapDownLoadCommon.DOWNLOAD_STATE_PAUSEING) {
						setButtonBackgroundAndTextColor(mPB,
								ProgressStatus.DOWN_CONTINUE);
					} else {
						setButtonBackgroundAndTextColor(mPB, ProgressStatus.UPDATE);
					}
				}
			} else {
				// All other types check installation by app key alone.
				if (AppInstalledUtil.isAppInstalled(this, mApp.getAppKey())) {
					if (mApp.isReg()) {
						setButtonBackgroundAndTextColor(mPB, ProgressStatus.OPEN);
					} else {
						setButtonBackgroundAndTextColor(mPB, ProgressStatus.REGISTER);
					}
					mApp.setInstalled(true);
					if (mApp.getUpgrade() == 1) {
						if (downloadBean.getState() == NSMeapDownLoadCommon.DOWNLOAD_STATE_PAUSEING) {
							setButtonBackgroundAndTextColor(mPB,
									ProgressStatus.DOWN_CONTINUE);
						} else {
							setButtonBackgroundAndTextColor(mPB, ProgressStatus.UPDATE);
						}
					}
				} else {
					mApp.setInstalled(false);
					if (downloadBean.getState() == NSMeapDownLoadCommon.DOWNLOAD_STATE_OK) {
						setButtonBackgroundAndTextColor(mPB, ProgressStatus.INSTALL);
					} else if (downloadBean.getState() == NSMeapDownLoadCommon.DOWNLOAD_STATE_PAUSEING) {
						setButtonBackgroundAndTextColor(mPB,
								ProgressStatus.DOWN_CONTINUE);
					} else {
						setButtonBackgroundAndTextColor(mPB, ProgressStatus.DOWN);
					}
				}
			}

			// The comment button follows the installed flag just computed; for type "4" it also
			// requires registration.
			if (mApp.isInstalled()) {
				mComment_editBT.setVisibility(View.VISIBLE);
				if ("4".equals(mApp.getTechnologyType())) {
					if (mApp.isReg()) {
						mComment_editBT.setVisibility(View.VISIBLE);
					} else {
						mComment_editBT.setVisibility(View.GONE);
					}
				}
			} else {
				mComment_editBT.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 更新进度条的进度并设置状态
	 */
	private void setButtonBackgroundAndTextColor(RoundProgressBar progressBar,
			ProgressStatus status) {
		// Progress and maximum are copied from downloadBean into mPB only when its state is not 1,
		// so a fresh bean leaves the bar's numbers as they were; the status is always applied.
		if (downloadBean.getState() != 1) {
			mPB.setMax(downloadBean.getAllSize());
			mPB.setProgress(downloadBean.getProgress());
		}
		progressBar.setStatus(status);
	}
	/**
	 * Delivers the binder and, if mApp is already known with a URL, registers a listener for it;
	 * otherwise mHandler or replaceData register one after the search returns.
	 */
	private class DownLoadServiceConnection implements ServiceConnection {
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			NSMeapLogger.d("download service ------" + service);
			downloadBinder = (NSMeapDownLoadService.DownloadBinder) service;

			if (downloadBinder != null && mApp != null
					&& !TextUtils.isEmpty(mApp.getAppUrl())) {
				if (downloadBinder != null && mApp != null
						&& mApp.getAppUrl() != null && !mApp.getAppUrl().equals("")) {
					String url = mApp.getAppUrl();

					mChangeListener = new MyStateChangeListener(context, mHandler,
							mApp, mPB, downloadBean);
					downloadBinder.addNSMeapOnStateChangeListener(url, mChangeListener);
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Android calls this when the service connection is lost, not after unbindService in
			// onDestroy; downloadBinder keeps its old value afterwards.
			NSMeapLogger.e("意外停止，或者被杀线程时执行");
			NSMeapLogger.e("停止全部下载");
			if (downloadBinder != null) {
				// 意外停止，或者被杀线程时执行
				downloadBinder.stopAllDownLoad();
			}
		}

	}

	/**
	 * Registered in onCreate for package additions and removals.
	 */
	private InstallReceiver installReceiver = new InstallReceiver();

	public class InstallReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// The changed package's name, taken from the data URI, is compared with mApp's
				// key.
				String appkey = intent.getData().getSchemeSpecificPart();
				if (!TextUtils.isEmpty(appkey)) {
					if (mApp != null && appkey.equals(mApp.getAppKey())) {
						// A matching install clears the upgrade flag and resets the download
						// record to state 1; a removal changes nothing here.
						if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
							mApp.setUpgrade(0);
							if (downloadBean != null) {
								downloadBean.setState(1);
							}
						} else if (intent.getAction()
								.equals("android.intent.action.PACKAGE_REMOVED")) {
						}
					}
				}
				// The button is recomputed for every package event, matching or not, so removals
				// are picked up by the device check.
				handleInstalledAppState();
			}
		}

	}

	private RegBroadcastReceiver regReceiver = new RegBroadcastReceiver();

	private LightBroadcastReceiver lightReceiver = new LightBroadcastReceiver();

	/**
	 * Handles the light-app add, registration delete and unlegal actions, but only when the appkey
	 * extra matches the shown app.
	 */
	public class LightBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String key = intent.getStringExtra("appkey");
				if (mApp != null && !TextUtils.isEmpty(key)
						&& mApp.getAppKey().equals(key)) {

					// All three actions reset the download record to state 1, and light-app add
					// also clears the upgrade flag, before the button is recomputed.
					if (intent.getAction().equals("action_light_add")) {
						NSMeapLogger.i("ACTION_LIGHT_ADD........................");
						mApp.setUpgrade(0);
						if (downloadBean != null) {
							downloadBean.setState(1);
						}
					} else if ("action_reg_delete".equals(intent.getAction())) {
						if (downloadBean != null) {
							downloadBean.setState(1);
						}

					} else if ("action_reg_unlegal".equals(intent.getAction())) {
						if (downloadBean != null) {
							downloadBean.setState(1);
						}
					}
					handleInstalledAppState();
				}
			}
		}

	}

	/**
	 * The confirm button turns the dialog off for later and starts the download. The other button
	 * opens NetConfigActivity and sets the static flag that makes onRestart retry the download
	 * when the user comes back.
	 */
	private void showDialogUnWifi(final String url) {
		final ConfirmDialog dialog = new ConfirmDialog(context,
				getString(R.string.dialog_mobile_network_title),
				getString(R.string.dialog_mobile_network_message));
		dialog.setConfirmText(getString(R.string.dialog_mobile_network_button_1),
				new ConfirmDialog.ClickListenerInterface() {

					@Override
					public void doOperate() {
						dialog.dismiss();
						SharePreferenceUtil.getInstance(context).setNeedDisplayDialog(
								false);
						startDownload(url);
					}
				});
		dialog.setCancleText(getString(R.string.dialog_mobile_network_button_2),
				new ConfirmDialog.ClickListenerInterface() {
					@Override
					public void doOperate() {
						dialog.dismiss();
						// Set before the settings screen opens, so that onRestart sees it on
						// return.
						NetConfigActivity.isNetConfigActivity = true;
						Intent intent = new Intent();
						intent.setClass(context, NetConfigActivity.class);
						AppManager.getAppManager().startActivity(context, intent, "");
					}
				});
		dialog.show();
	}

}
