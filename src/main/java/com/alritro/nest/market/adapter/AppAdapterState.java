/*
 * Backs a list of market apps with rows that show an icon, name, rating and a round progress
 * button whose status follows install and download state. At construction each app gets a download
 * record keyed by its URL in appBeans, read from the download database when one exists. getView
 * binds rows, registers the shared listener with the download binder, and stores each row's holder
 * in loadingMap under the same URL. The listener updates the records and posts row changes through
 * mHandler, while a one-second timer posts a full refresh during active downloads. The hosting
 * screen must call onStop to cancel the timer and onResume to restart it.
 */
package com.alritro.nest.market.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.net.http.bigio.DataTransferThread;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownLoadCommon;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadBean;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadHelper;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.service.NSMeapDownLoadService;
import com.alritro.nest.market.utils.AppBeanOperate;
import com.alritro.nest.market.utils.AppInstalledUtil;
import com.alritro.nest.market.utils.FastClick;
import com.alritro.nest.market.view.RoundProgressBar;
import com.alritro.nest.setting.Utils.SharePreferenceUtil;
import com.alritro.nest.setting.activity.NetConfigActivity;
import com.alritro.nest.utils.ScreanDPUtil;
import com.alritro.nest.view.ConfirmDialog;
import com.alritro.park.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 应用Adapter
 */
public class AppAdapterState extends ArrayAdapter<AppBean> {

	/**
	 * Mode values compared with mMode in getView: only MODE_MARKET shows the rating bar and
	 * download count, and any other value hides them.
	 */
	public final static int MODE_MARKET = 1;
	public final static int MODE_MYAPP = 2;
	private LayoutInflater inflater;
	private Activity mContext;
	private List<AppBean> mList;
	private DisplayImageOptions options;
	private int mMode;
	/**
	 * Null after onStop, so onResume knows to create a new one, since a cancelled Timer cannot be
	 * scheduled again.
	 */
	Timer timer;
	/**
	 * Created in the constructor with no Looper argument, so posted runnables run on the thread
	 * that built the adapter; all view updates from the timer and the listener go through it.
	 */
	private Handler mHandler;
	// 下载管理
	private NSMeapDownLoadService.DownloadBinder downloadBinder = null;
	/**
	 * Maps each download URL to its app; filled by initDownloadBean and read by getView and every
	 * listener callback. Apps sharing a URL, including several whose URL is missing and so share
	 * the same empty key, keep only the last one added.
	 */
	public HashMap<String, AppBean> appBeans = new HashMap<String, AppBean>();

	/**
	 * One listener instance is registered for every URL, so callbacks find their row only through
	 * the URL they receive.
	 */
	private NSMeapONStateChangeListener listeners = new NSMeapONStateChangeListener();

	public AppAdapterState(Activity context, int mode,
			NSMeapDownLoadService.DownloadBinder downloadBinder, List<AppBean> list) {
		// The same list is passed to ArrayAdapter and kept in mList, so the adapter's count and
		// getView read one list.
		super(context, 0, list);
		this.mMode = mode;
		this.inflater = LayoutInflater.from(context);
		this.mContext = context;
		this.mList = list;
		this.downloadBinder = downloadBinder;
		this.mHandler = new Handler();
		// Missing or failed icons fall back to the default store icon; images are decoded as
		// RGB_565 with power-of-two subsampling, cached in memory and on disk, and drawn with
		// corners rounded by 14dp converted to pixels.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(
				R.drawable.ic_appstore_def)
				.showImageOnFail(R.drawable.ic_appstore_def).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(ScreanDPUtil.convertDpToPixel(context, 14.0F))).build();
		// The timer starts immediately but only refreshes once needRefresh is set and the binder
		// reports a download in progress.
		startTimer();
		getState(context, list);
	}

	/**
	 * Starts the 1-second refresh timer.
	 */
	private void startTimer() {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// All four must hold: needRefresh, status (cleared by onStop), a binder, and an
				// active download; otherwise this tick does nothing.
				if (needRefresh && status && downloadBinder != null && downloadBinder.isDowload()) {
					// TimerTask runs on the timer's own thread, so the refresh is posted to
					// mHandler, where views may be touched.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							notifyDataSetChanged();
						}
					});
				}
			}
		}, 0, 1000);
	}

	/**
	 * 初始化下载状态
	 * 
	 * @param context
	 * @param list
	 */
	private void getState(Activity context, List<AppBean> list) {
		// A null or empty list leaves appBeans empty.
		if (list != null && list.size() > 0) {
			for (AppBean info : list) {
				initDownloadBean(context, info);
			}
		}
	}

	/**
	 * 初始化下载状态
	 * 
	 * @param context
	 * @param info
	 */
	public void initDownloadBean(Activity context, AppBean info) {
		// The same URL choice appears in getView, the click handler and downUpdateApps: type "4"
		// uses getMainXml, all others getAppUrl, and null becomes an empty string so it can still
		// act as a map key.
		String url = "";
		if ("4".equals(info.getTechnologyType())) {
			url = info.getMainXml() == null ? "" : info.getMainXml();
		} else {
			url = info.getAppUrl() == null ? "" : info.getAppUrl();
		}
		// Looks up a persisted download record for this URL in the default database, so a download
		// started earlier shows its saved state.
		NSMeapDownloadBean dbBean = NSMeapDownloadHelper.getInstance(context,
				FilePathUtil.getDefaultDataBasePath(context))
				.getDownLoadBeanByUrl(url);
		NSMeapDownloadBean downloadBean;
		// A stored record is reused, but its name and URL are overwritten from the current app.
		if (dbBean != null) {
			downloadBean = dbBean;
			downloadBean.setFileName(info.getAppName());
			downloadBean.setUrl(url);
		} else {
			downloadBean = new NSMeapDownloadBean();
			downloadBean.setFileName(info.getAppName());
			downloadBean.setUrl(url);
			// A new record starts in state 1, the same state onFailure resets to and the click
			// handler treats as ready to start a download.
			downloadBean.setState(1);
		}
		// The record is stored on the app and the app in appBeans, so listener callbacks reach the
		// record through the URL alone.
		info.downLoadBean = downloadBean;
		appBeans.put(url, info);
	}

	/**
	 * A null list or null app is ignored; otherwise the app is appended, given a download record,
	 * and the list redrawn.
	 */
	public void addData(AppBean appBean) {
		if (mList != null && appBean != null) {
			mList.add(appBean);
			initDownloadBean(mContext, appBean);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// Three row types matching getViewTypeCount: enforce 1 gives 2, else isShow 1 gives 1,
		// else 0; for example enforce 0 and isShow 1 yields type 1. Every type inflates the same
		// layout.
		return mList.get(position).getEnforce() == 1 ? 2 : mList.get(position)
				.getIsShow() == 1 ? 1 : 0;
	}

	/**
	 * Returns the same list the adapter reads, so changes made to it show after the next
	 * notifyDataSetChanged.
	 */
	public List<AppBean> getData() {
		return mList;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null entry gets a blank View instead of a bound row.
		final AppBean info = mList.get(position);
		if (info == null) {
			return new View(mContext);
		}
		String url = "";
		if ("4".equals(info.getTechnologyType())) {
			url = info.getMainXml() == null ? "" : info.getMainXml();
		} else {
			url = info.getAppUrl() == null ? "" : info.getAppUrl();
		}
		// The record must already exist from initDownloadBean or addData for this URL.
		final NSMeapDownloadBean downloadBean = appBeans.get(url).downLoadBean;
		// Registering on each bind sends download callbacks for this URL to the shared listener.
		if (downloadBinder != null) {
			downloadBinder.addAdapterNSMeapOnStateChangeListener(url,
					listeners);
		}

		ViewHolder viewHolder = null;
		// Recycled rows reuse the holder kept in their tag; new rows inflate item_app and cache
		// the looked-up views.
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.item_app, null);
			viewHolder = new ViewHolder();

			viewHolder.iv_icon = (ImageView) convertView
					.findViewById(R.id.item_app_image);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.item_app_name);
			viewHolder.size = (TextView) convertView
					.findViewById(R.id.item_app_developer);
			viewHolder.ratingBar = (RatingBar) convertView
					.findViewById(R.id.app_rate);
			viewHolder.version = (TextView) convertView
					.findViewById(R.id.item_app_type);
			viewHolder.mPB = (RoundProgressBar) convertView.findViewById(R.id.round_progress_bar);
			convertView.setTag(viewHolder);
		}

		// The button carries its URL, and loadingMap points the URL at this holder, so posted
		// progress, stop and success updates reach the row last bound to it.
		viewHolder.mPB.setTag(url);
		loadingMap.put(url, viewHolder);

		if (!TextUtils.isEmpty(info.getScore())) {
			// The score is parsed as a double and truncated: "4.5" becomes progress 4.
			viewHolder.ratingBar.setProgress((int)Double.parseDouble(info.getScore()));
		}
		viewHolder.size.setText(info.getDownloadCount() + "");
		if (mMode == MODE_MARKET) {
			viewHolder.ratingBar.setVisibility(View.VISIBLE);
			viewHolder.size.setVisibility(View.VISIBLE);
		} else {
			viewHolder.ratingBar.setVisibility(View.GONE);
			viewHolder.size.setVisibility(View.GONE);
		}
		viewHolder.name.setText(info.getAppName());
		viewHolder.version.setText(info.getAppTypeName());
		ImageLoader.getInstance().displayImage(info.getAppLogoFileUrl(),
				viewHolder.iv_icon, options);

		// Install state is rechecked on every bind and saved on the app, where the click handler
		// reads it.
		info.setInstalled(AppInstalledUtil.checkAppInstalled(mContext,
				info.getAppKey(), info.getTechnologyType()));
		// Initial button status from install and upgrade state; the download-state handling below
		// may override it, since the last setStatus call wins.
		if (!info.isInstalled()) {
			setButtonBackgroundAndTextColor(viewHolder.mPB, RoundProgressBar.ProgressStatus.DOWN);
		} else {
			setButtonBackgroundAndTextColor(viewHolder.mPB, RoundProgressBar.ProgressStatus.OPEN);
			// Order matters: an upgrade outranks registration, and an installed type "4" app
			// without registration shows DOWN.
			if (info.getUpgrade() == 1) {
				viewHolder.size.setText(R.string.app_need_update);
				setButtonBackgroundAndTextColor(viewHolder.mPB, RoundProgressBar.ProgressStatus.UPDATE);
			} else if (info.isReg()) {
				setButtonBackgroundAndTextColor(viewHolder.mPB, RoundProgressBar.ProgressStatus.OPEN);
			} else if ("4".equals(info.getTechnologyType())) {
				setButtonBackgroundAndTextColor(viewHolder.mPB, RoundProgressBar.ProgressStatus.DOWN);
			} else {
				setButtonBackgroundAndTextColor(viewHolder.mPB, RoundProgressBar.ProgressStatus.REGISTER);
			}
		}

		viewHolder.mPB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An installed app without a pending upgrade opens directly; anything else goes
				// through the download flow.
				if (info.isInstalled() && info.getUpgrade() != 1) {
					AppBeanOperate.openApp(mContext, info);
				} else {
					String url = "";
					if ("4".equals(info.getTechnologyType())) {
						url = info.getMainXml() == null ? "" : info
								.getMainXml();
					} else {
						url = info.getAppUrl() == null ? "" : info.getAppUrl();
					}
					// An empty URL shows a toast and stops before any download call.
					if (url == null || url.equals("")) {
						NSMeapToast.showToast(mContext, "应用版本不存在");
						return;
					}
					if (downloadBinder != null) {
						// FastClick.isFast() drops repeated taps; the action then depends on the
						// stored download state.
						if (!FastClick.isFast()) {
							int state = downloadBean.getState();
							switch (state) {
							 // State 1 means no download has started, so the network checks in
							 // isContinue decide whether to start one.
							 case 1:
								 isContinue(mContext, url, info);
								break;
							 case NSMeapDownLoadCommon.DOWNLOAD_STATE_DOWNLOADING:
								downloadBinder.stopDownLoad(url);
								break;
							 case NSMeapDownLoadCommon.DOWNLOAD_STATE_OK:
								// 安装
								NSMeapLogger.i("info.getTechnologyType()"
										+ info.getTechnologyType());
								// For a finished file, a non-empty path ending in neither .apk nor
								// .zip is rejected with a toast, an .apk goes to the installer,
								// and an empty path or a .zip path is downloaded again; for
								// example "x.zip" reaches startDownload.
								if (!TextUtils.isEmpty(info.getAppFilePath())
										&& !info.getAppFilePath().endsWith(".apk")
										&& !info.getAppFilePath().endsWith(".zip")) {
									NSMeapToast.showToast(
											mContext,
											R.string.toast_app_can_not_installed);
								} else if (!TextUtils.isEmpty(info.getAppFilePath())
										&& info.getAppFilePath().endsWith(".apk")) {
									AppUtil.autoInstallApk(
											mContext,
											info.getAppFilePath());
								} else {
									startDownload(url, info);// 下载进程
								}
								break;
							 case NSMeapDownLoadCommon.DOWNLOAD_STATE_PAUSEING:
								startDownload(url, info);// 下载进程
								break;
							default:
								break;
							}
						}
					} else {
						NSMeapLogger.e("downloadBinder is null.");
					}
					// Set after any tap on the download path so the timer's refresh can run; the
					// row is also redrawn at once.
					needRefresh = true;
					notifyDataSetChanged();
				}
			}
		});

		// 安装判断
		if (info != null && "4".equals(info.getTechnologyType())) {
			resumeButtonToDown(info, viewHolder.mPB);
		} else {
			// 判断下载状态
			switch (downloadBean.getState()) {
			case 1:
				setButtonBackgroundAndTextColor(viewHolder.mPB, RoundProgressBar.ProgressStatus.DOWN);
				resumeButtonToDown(info, viewHolder.mPB);
				break;
			case NSMeapDownLoadCommon.DOWNLOAD_STATE_OK:
				setButtonBackgroundAndTextColor(viewHolder.mPB, RoundProgressBar.ProgressStatus.INSTALL);
				resumeButton(info, viewHolder.mPB);
				break;
			case NSMeapDownLoadCommon.DOWNLOAD_STATE_DOWNLOADING:
				// Downloading and paused rows draw their saved progress against the saved total
				// size.
				viewHolder.mPB.setMax(downloadBean.getAllSize());
				viewHolder.mPB.setProgress(downloadBean.getProgress());
				setButtonBackgroundAndTextColor(viewHolder.mPB, RoundProgressBar.ProgressStatus.DOWN_LOADING);
				
				break;
			case NSMeapDownLoadCommon.DOWNLOAD_STATE_PAUSEING:
				viewHolder.mPB.setMax(downloadBean.getAllSize());
				viewHolder.mPB.setProgress(downloadBean.getProgress());
				setButtonBackgroundAndTextColor(viewHolder.mPB, RoundProgressBar.ProgressStatus.DOWN_CONTINUE);
				break;
			default:
				break;
			}
		}
		return convertView;
	}

	private boolean status = true;

	private boolean needRefresh = false;

	/**
	 * Views of one row, kept as its tag and in loadingMap so posted listener updates can change
	 * the button without a full redraw.
	 */
	class ViewHolder {
		ImageView iv_icon;
		TextView name;
		RoundProgressBar mPB;
		TextView size;
		RatingBar ratingBar;
		TextView version;

		/**
		 * mPB显示进度大小
		 * @param progress 进度
		 * @param total 总进度
		 */
		public void updateLoading(int progress, int total) {
			// Max is set before progress so the fraction uses the new total; for example 0 of 1
			// from onStart draws no progress.
			mPB.setMax(total);
			mPB.setProgress(progress);
			setButtonBackgroundAndTextColor(mPB,
					RoundProgressBar.ProgressStatus.DOWN_LOADING);
		}

		/**
		 * mPB显示为点击安装
		 */
		public void updateSuccess() {
			setButtonBackgroundAndTextColor(mPB, RoundProgressBar.ProgressStatus.INSTALL);
		}

		
		/**
		 * mPB显示为点击继续下载
		 */
		public void updateStop() {
			setButtonBackgroundAndTextColor(mPB,
					RoundProgressBar.ProgressStatus.DOWN_CONTINUE);
		}
	}

	/**
	 * 设置为已启动
	 * 
	 * @param mApp
	 * @param downBT
	 */
	private void resumeButton(AppBean mApp, RoundProgressBar downBT) {
		if (mApp != null) {
			downBT.setVisibility(View.VISIBLE);
			if ("3".equals(mApp.getTechnologyType())) {
				if (AppInstalledUtil.isAppInstalled(mContext,
						mApp.getAppKey(), "main.xml")) {
					mApp.setInstalled(true);
					if (mApp.isReg()) {
						setButtonBackgroundAndTextColor(downBT, RoundProgressBar.ProgressStatus.OPEN);
					} else {
						setButtonBackgroundAndTextColor(downBT, RoundProgressBar.ProgressStatus.REGISTER);
					}

					if (mApp.getUpgrade() == 1) {
						setButtonBackgroundAndTextColor(downBT, RoundProgressBar.ProgressStatus.UPDATE);
					}
				}
			} else if ("4".equals(mApp
					.getTechnologyType())) {
				if (mApp.isReg()) {
					if (mApp.getUpgrade() == 1) {
						setButtonBackgroundAndTextColor(downBT, RoundProgressBar.ProgressStatus.UPDATE);
					} else {
						setButtonBackgroundAndTextColor(downBT, RoundProgressBar.ProgressStatus.OPEN);
					}
				} else {
					setButtonBackgroundAndTextColor(downBT, RoundProgressBar.ProgressStatus.DOWN);
				}
			} else {
				if (AppInstalledUtil.isAppInstalled(mContext, mApp.getAppKey())) {
					mApp.setInstalled(true);
					if (mApp.isReg()) {
						setButtonBackgroundAndTextColor(downBT, RoundProgressBar.ProgressStatus.OPEN);
					} else {
						setButtonBackgroundAndTextColor(downBT, RoundProgressBar.ProgressStatus.REGISTER);
					}
					if (mApp.getUpgrade() == 1) {
						setButtonBackgroundAndTextColor(downBT, RoundProgressBar.ProgressStatus.UPDATE);
					}
				} else {
					setButtonBackgroundAndTextColor(downBT, RoundProgressBar.ProgressStatus.INSTALL);
				}
			}
		}
	}

	/**
	 * 设置为下载
	 * 
	 * @param mApp
	 * @param downBT
	 */
	private void resumeButtonToDown(AppBean mApp, RoundProgressBar downBT) {
		if (mApp != null) {
			downBT.setVisibility(View.VISIBLE);
			if ("3".equals(mApp.getTechnologyType())) {
				if (AppInstalledUtil.isAppInstalled(mContext,
						mApp.getAppKey(), "main.xml")) {
					mApp.setInstalled(true);
					if (mApp.isReg()) {
						setButtonBackgroundAndTextColor(downBT, RoundProgressBar.ProgressStatus.OPEN);
					} else {
						setButtonBackgroundAndTextColor(downBT, RoundProgressBar.ProgressStatus.REGISTER);
					}
					if (mApp.getUpgrade() == 1) {
						setButtonBackgroundAndTextColor(downBT, RoundProgressBar.ProgressStatus.UPDATE);
					}
				}
			} else if ("4".equals(mApp
					.getTechnologyType())) {
				if (mApp.isReg()) {
					if (mApp.getUpgrade() == 1) {
						setButtonBackgroundAndTextColor(downBT, RoundProgressBar.ProgressStatus.UPDATE);
					} else {
						setButtonBackgroundAndTextColor(downBT, RoundProgressBar.ProgressStatus.OPEN);
					}
				} else {
					setButtonBackgroundAndTextColor(downBT, RoundProgressBar.ProgressStatus.DOWN);
				}
			} else {
				if (AppInstalledUtil.isAppInstalled(mContext, mApp.getAppKey())) {
					mApp.setInstalled(true);
					if (mApp.isReg()) {
						setButtonBackgroundAndTextColor(downBT, RoundProgressBar.ProgressStatus.OPEN);
					} else {
						setButtonBackgroundAndTextColor(downBT, RoundProgressBar.ProgressStatus.REGISTER);
					}
					if (mApp.getUpgrade() == 1) {
						setButtonBackgroundAndTextColor(downBT, RoundProgressBar.ProgressStatus.UPDATE);
					}
				} else {
					setButtonBackgroundAndTextColor(downBT, RoundProgressBar.ProgressStatus.DOWN);
				}
			}
		}
	}

	/**
	 * 循环下载需要升级的应用
	 * 
	 * @return true 有需要升级的应用，false 无需要升级的应用
	 */
	private boolean downUpdateApps(boolean isHasUpdate) {
		for (AppBean app : mList) {
			String url = "";
			if ("4".equals(app.getTechnologyType())) {
				url = app.getMainXml() == null ? "" : app.getMainXml();
			} else {
				url = app.getAppUrl() == null ? "" : app.getAppUrl();
			}
			if (app.getUpgrade() == 1 && !TextUtils.isEmpty(url)) {
				downloadBinder.addNSMeapOnStateChangeListener(url, listeners);
				isHasUpdate = true;
				downloadBinder.startDownLoadByUrl(url,
						FilePathUtil.getDefaultDownLoadPath(mContext)
								+ File.separator + app.getAppKey(), false, app);// 下载进程
			}
		}
		return isHasUpdate;
	}

	/**
	 * Re-enables timer refreshes and creates a new timer only when onStop has cleared the old one.
	 */
	public void onResume() {
		status = true;
		if (timer == null) {
			startTimer();
		}
	}

	/**
	 * Clearing status stops refreshes even from a tick already running; the timer is cancelled and
	 * nulled so onResume can build a new one.
	 */
	public void onStop() {
		status = false;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public class NSMeapONStateChangeListener implements
			DataTransferThread.NSMeapOnStateChangeListener {
		public NSMeapONStateChangeListener() {
		}

		@Override
		public void onFailure(String url, String error) {
			// 下载状态为未下载
			NSMeapLogger.i("下载出错 :: " + error);
			// On failure the record returns to state 1, so the next tap starts a fresh download;
			// the row shows the continue status, then the error is toasted.
			if (url != null && appBeans.get(url) != null
					&& appBeans.get(url).downLoadBean != null) {
				appBeans.get(url).downLoadBean
						.setState(1);
			}
			needRefresh = true;
			postLoadStop(url);
			// 提示下载错误
			postToast(error);
		}

		@Override
		public void onLoading(String url, int total, int progress, int rate) {
			// Progress, rate and total are saved so a later getView can redraw them, while
			// postLoading updates the bound row at once.
			if (url != null && appBeans.get(url) != null
					&& appBeans.get(url).downLoadBean != null) {
				// 下载状态为下载中
				appBeans.get(url).downLoadBean.setProgress(progress);
				appBeans.get(url).downLoadBean.setRate(rate);
				appBeans.get(url).downLoadBean.setAllSize(total);
				appBeans.get(url).downLoadBean
						.setState(NSMeapDownLoadCommon.DOWNLOAD_STATE_DOWNLOADING);
			}
			needRefresh = true;
			// 显示进度
			postLoading(url, progress, total);
		}

		@Override
		public void onStart(String url, String arg1) {
			NSMeapLogger.i("开始下载" + url);
			if (url != null && appBeans != null && appBeans.get(url) != null
					&& appBeans.get(url).downLoadBean != null) {
				appBeans.get(url).downLoadBean
						.setState(NSMeapDownLoadCommon.DOWNLOAD_STATE_DOWNLOADING);
			}
			needRefresh = true;
			// Start and waiting both mark the record as downloading and draw 0 of 1 until real
			// sizes arrive in onLoading.
			postLoading(url, 0, 1);
		}

		@Override
		public void onStop(String url) {
			NSMeapLogger.i("下载暂停");
			if (url != null && appBeans != null && appBeans.get(url) != null
					&& appBeans.get(url).downLoadBean != null) {
				appBeans.get(url).downLoadBean
						.setState(NSMeapDownLoadCommon.DOWNLOAD_STATE_PAUSEING);
			}
			// Pause updates the bound row and also posts a full redraw.
			postLoadStop(url);
			postNotify();
			needRefresh = true;
		}

		@Override
		public void onSuccess(String url, String filePath, String token) {
			if (url != null && appBeans != null && appBeans.get(url) != null
					&& appBeans.get(url).downLoadBean != null) {
				// The saved file path is what the click handler checks for .apk or .zip once the
				// state is DOWNLOAD_STATE_OK.
				appBeans.get(url).setAppFilePath(filePath);
				appBeans.get(url).downLoadBean
						.setState(NSMeapDownLoadCommon.DOWNLOAD_STATE_OK);
				appBeans.get(url).downLoadBean.setSavePath(filePath);
			}
			needRefresh = true;
			// 显示成功
			postLoadSuccess(url);
			postNotify();
		}

		@Override
		public void onWaiting(String url) {
			if (url != null && appBeans != null && appBeans.get(url) != null
					&& appBeans.get(url).downLoadBean != null) {
				// 下载状态为下载中
				NSMeapLogger.e("---url---:"+appBeans.get(url).downLoadBean);
				appBeans.get(url).downLoadBean
						.setState(NSMeapDownLoadCommon.DOWNLOAD_STATE_DOWNLOADING);
			}
			needRefresh = true;
			postLoading(url, 0, 1);
		}

	}

	/**
	 * 异步提示消息
	 * 
	 * @param msg
	 */
	private void postToast(final String msg) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				NSMeapToast.showToast(mContext, msg);
			}
		});
	}

	/**
	 * 异步刷新
	 */
	private void postNotify() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * 异步设置进度
	 * 
	 * @param url
	 * @param progress
	 * @param total
	 */
	private void postLoading(final String url, final int progress, final int total) {
		// Empty URLs are skipped; the holder found is whichever one getView stored last for this
		// URL.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if(!TextUtils.isEmpty(url)) {
					if (loadingMap.get(url) != null) {
						loadingMap.get(url).updateLoading(progress, total);
					}
				}
			}
		});
	}

	/**
	 * Shows the continue status on the row bound to the URL; used by both pause and failure.
	 */
	private void postLoadStop(final String url) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (loadingMap.get(url) != null) {
					loadingMap.get(url).updateStop();
				}
			}
		});
	}

	/**
	 * 异步设置安装
	 */
	private void postLoadSuccess(final String url) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (loadingMap.get(url) != null) {
					loadingMap.get(url).updateSuccess();
				}
			}
		});
	}

	/**
	 * URL to the row holder last bound for it; filled in getView and read only in runnables posted
	 * to mHandler.
	 */
	public HashMap<String, ViewHolder> loadingMap = new HashMap<String, ViewHolder>();

	/**
	 * Every button status in this class goes through this one call.
	 */
	private void setButtonBackgroundAndTextColor(RoundProgressBar button,
			RoundProgressBar.ProgressStatus status) {
		button.setStatus(status);
	}

	/**
	 * 是否允许移动网络情况下操作
	 * 
	 * @param context
	 * @param url
	 * @param mApp
	 */
	private void isContinue(final Context context, final String url,
			final AppBean mApp) {

		// Decision order: isAllowUnWifi true starts at once; otherwise getAllowOperationUnWifi
		// must be true, after which the dialog appears while getNeedDisplayDialog is true and the
		// download starts directly when it is false; with both flags false a toast is shown and
		// nothing starts.
		boolean is = SharePreferenceUtil.getInstance(context)
				.isAllowUnWifi();

		if (is) {
			startDownload(url, mApp);
		} else {
			boolean status = SharePreferenceUtil.getInstance(
					context).getAllowOperationUnWifi();
			if (status) {
				if (SharePreferenceUtil.getInstance(context)
						.getNeedDisplayDialog()) {
					// 弹出对话框
					showDialogUnWifi(context, url, mApp);
				} else {
					// 开始下载
					startDownload(url, mApp);
				}
			} else {
				// 提示移动网络下未开启网络配置
				NSMeapToast.showToast(context,
						R.string.toast_mobile_network_config_close);
			}
		}
	}

	/**
	 * 下载
	 * 
	 * @param url
	 * @param mApp
	 */
	private void startDownload(String url, AppBean mApp) {
		// The listener is registered before the start call; the file is saved under the default
		// download path joined with the app key.
		downloadBinder.addNSMeapOnStateChangeListener(url, listeners);
		downloadBinder.startDownLoadByUrl(url,
				FilePathUtil.getDefaultDownLoadPath(mContext)
						+ File.separator + mApp.getAppKey(), false, mApp);// 下载进程
	}

	/**
	 * 显示非wifi连接对话框
	 * 
	 * @param context
	 * @param url
	 *            : 下载地址
	 * @param mApp
	 *            : 当前实体
	 */
	private void showDialogUnWifi(final Context context, final String url,
			final AppBean mApp) {
		// Built from string resources; one button confirms the download and the other opens
		// network settings.
		final ConfirmDialog dialog = new ConfirmDialog(context,
				context.getString(R.string.dialog_mobile_network_title),
				context.getString(R.string.dialog_mobile_network_message));
		dialog.setConfirmText(
				context.getString(R.string.dialog_mobile_network_button_1),
				new ConfirmDialog.ClickListenerInterface() {

					@Override
					public void doOperate() {
						dialog.dismiss();
						// 不再显示
						SharePreferenceUtil.getInstance(context)
								.setNeedDisplayDialog(false);
						startDownload(url, mApp);
					}
				});
		dialog.setCancleText(
				context.getString(R.string.dialog_mobile_network_button_2),
				new ConfirmDialog.ClickListenerInterface() {

					@Override
					public void doOperate() {
						dialog.dismiss();
						Intent intent = new Intent();
						intent.setClass(context, NetConfigActivity.class);
						// The cast needs context to be an Activity; within this adapter it is
						// always mContext, passed down through isContinue.
						AppManager.getAppManager().startActivity(
								(Activity) context, intent, "");
					}
				});
		dialog.show();
	}

}
