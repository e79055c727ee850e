/*
 * Drives a draggable home grid of apps: each row shows an app's icon, name and a progress widget
 * that reflects whether the app is downloading, paused, downloaded, installed, upgradable or
 * unregistered, and clicking a row starts, pauses, resumes, installs or opens the app. Binding a
 * row registers one shared state listener with the download binder under the app's URL and records
 * the row's holder in loadingMap under that URL. Download callbacks post their UI work through
 * mHandler, look the holder up by URL and, for progress and success, first check that the progress
 * view's tag still equals that URL. setDownloadBinder must be called before anything can download:
 * startClick and downAllApp skip downloading while the binder is null.
 */
package com.alritro.nest.home.activity.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jeson.cj.view.adapter.RecyclerListAdapter;
import com.jeson.cj.view.helper.OnStartDragListener;
import com.jeson.cj.view.model.ItemBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.net.http.bigio.DataTransferThread;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownLoadCommon;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadBean;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.home.activity.view.HomeProgressView;
import com.alritro.nest.market.activity.MarketAppSettingsActivity;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.service.NSMeapDownLoadService;
import com.alritro.nest.market.service.NSMeapDownloadThreadManager;
import com.alritro.nest.market.utils.AppBeanOperate;
import com.alritro.nest.market.utils.QROpenAppUtil;
import com.alritro.nest.market.view.RoundProgressBar.ProgressStatus;
import com.alritro.nest.setting.Utils.SharePreferenceUtil;
import com.alritro.nest.utils.AppUtil;
import com.alritro.nest.utils.ScreanDPUtil;
import com.alritro.nest.utils.UserUtils;
import com.alritro.nest.view.UninstallDialog;
import com.alritro.park.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 带拖拽功能的Adapter,模拟app 管理界面效果
 */
public abstract class HomeRecycleAdapter extends RecyclerListAdapter {
	public static final int MODE_MARKET = 1;
	public static final int MODE_MYAPP = 2;
	final private String s_more = "更多";
	/**
	 * Null until setDownloadBinder is called; startDownload dereferences it without a check, so
	 * each caller tests it first.
	 */
	private NSMeapDownLoadService.DownloadBinder downloadBinder = null; // 后台下载服务

	public NSMeapDownLoadService.DownloadBinder getDownloadBinder() {
		return downloadBinder;
	}

	public void setDownloadBinder(NSMeapDownLoadService.DownloadBinder downloadBinder) {
		this.downloadBinder = downloadBinder;
	}

	/**
	 * Holds whichever view was inflated last; both create methods overwrite it.
	 */
	View view;
	/**
	 * The id is written into AppItemViewHolder.id to tell the "more" placeholder row (1) from a
	 * real app row (2).
	 */
	enum Type {
		MOREITEM(1), DEFITEM(2);

		private Type(int id) {
			this.id = id;
		}

		private int id;
	}

	public Activity getmContext() {
		return mContext;
	}

	private LayoutInflater inflater;
	private int mMode;
	private Activity mContext;
	/**
	 * Maps an app URL to the holder most recently bound for it; a later bind of the same URL
	 * replaces the earlier entry, and rows with an empty URL are never added.
	 */
	public HashMap<String, AppItemViewHolder> loadingMap = new HashMap<String, AppItemViewHolder>();
	/**
	 * A single listener instance serves every URL; callbacks tell rows apart only by the url
	 * argument.
	 */
	private NSMeapONStateChangeListener listeners = new NSMeapONStateChangeListener();
	private DisplayImageOptions options;
	private boolean downloadStarted = false; // 是否已经开始下载
	private boolean status = true; // 当前activity的状态
	/**
	 * Minimum gap in milliseconds between progress posts. lastTime is shared by all URLs, so the
	 * throttle is global: callbacks at t, t+300 and t+450 post only at t and t+450.
	 */
	private final long updateTimme = 400; // 进度条更新间隔
	private long lastTime = 0; // 进度条上次更新时间
	private boolean isShow = false; // 是否为编辑模式
	/**
	 * Created with no looper argument, so it runs posted work on the thread that constructed the
	 * adapter.
	 */
	private Handler mHandler = new Handler();

	/**
	 * The view type picks which fields are looked up: 0 is a header with text, 1 is an app tile, 2
	 * is a web view with a retry link. Fields for the other types stay null.
	 */
	public class AppItemViewHolder extends ItemViewHolder {
		public TextView textView;
		public TextView name;
		public ImageView iv_icon;
		public int id;
		public HomeProgressView mPB;
		public TextView tv_red_circle;
		public ImageView iv_delete;
		public ImageView iv_new;
		public WebView webview;
		public LinearLayout webviewFail;
		public TextView mRetry;
		public View bg_view;

		public AppItemViewHolder(View itemView, int type) {
			super(itemView, type);
			if (type == 0) {
				this.textView = (TextView) itemView.findViewById(com.cjj.R.id.text);
			} else if (type == 1) {
				// The icon is the base holder's handleView rather than a separate lookup.
				this.iv_icon = handleView;
				this.name = (TextView) itemView.findViewById(R.id.item_app_name);
				this.tv_red_circle = (TextView) itemView.findViewById(R.id.tv_red_circle);
				this.iv_delete = (ImageView) itemView.findViewById(R.id.iv_delete);
				this.bg_view = itemView.findViewById(R.id.bg_view);
				this.iv_new = (ImageView) itemView.findViewById(R.id.iv_new);
				// Builds a translucent rounded overlay for the icon. Its 14dp radius matches the
				// rounding that the constructor's image options apply to icons.
				int roundRadius = ScreanDPUtil.convertDpToPixel(mContext, 14.0F); 
				int strokeColor = Color.parseColor("#4f000000");
				int fillColor = Color.parseColor("#4f000000");
				GradientDrawable gd = new GradientDrawable();
				gd.setColor(fillColor);
				gd.setCornerRadius(roundRadius);
				gd.setStroke(1, strokeColor);
				// View.setBackground exists only from API 16 (Jelly Bean), so older devices use
				// the deprecated setBackgroundDrawable.
				if (Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN) {
					bg_view.setBackgroundDrawable(gd);
				}else {
					bg_view.setBackground(gd);
				}
				mPB = (HomeProgressView) itemView.findViewById(R.id.round_progress_bar);
			} else if (type == 2) {
				this.webview = (WebView) itemView.findViewById(R.id.main_webview);
				this.webviewFail = (LinearLayout) itemView.findViewById(R.id.web_fail);
				this.mRetry = (TextView) itemView.findViewById(R.id.bt_try);
				mRetry.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			}
		}

		/**
		 * Sets the max before the progress. onWaiting calls this with 0 of 1, which shows an empty
		 * bar in the downloading state.
		 */
		public void updateLoading(int progress, int total) {
			mPB.setMax(total);
			mPB.setProgress(progress);
			setButtonBackgroundAndTextColor(mPB, ProgressStatus.DOWN_LOADING, bg_view);
		}

		public void updateSuccess() {
			setButtonBackgroundAndTextColor(mPB, ProgressStatus.INSTALL, bg_view);
		}

		public void updateStop() {
			setButtonBackgroundAndTextColor(mPB, ProgressStatus.DOWN_CONTINUE, bg_view);
		}
	}

	Timer timer;

	/**
	 * The image options show the default store icon when the logo URL is empty or the load fails,
	 * cache icons in memory and on disk, and decode as RGB_565, which uses two bytes per pixel
	 * instead of four.
	 */
	public HomeRecycleAdapter(Activity context, OnStartDragListener dragStartListener) {
		super(context, dragStartListener);
		mContext = context;
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_appstore_def)
				.showImageOnFail(R.drawable.ic_appstore_def).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)// 设置图片的解码类型
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.displayer(new RoundedBitmapDisplayer(ScreanDPUtil.convertDpToPixel(context, 14.0F)))
				.build();
	}

	@Override
	public void addItem(String classID, ItemBean item) throws NullPointerException {
		super.addItem(classID, item);
	}

	/**
	 * Appends beans and gives each one a sec equal to its index in mItems: with 3 items already
	 * present, the new beans get 3, 4, 5 and so on. Type-1 beans are also grouped in mMap under
	 * their pID. Network loads redraw everything; otherwise only rows from position 1 onward are
	 * redrawn.
	 */
	public void addItems(List<ItemBean> cats, boolean isNet) {
		int size = mItems.size();
		mItems.addAll(cats);
		for (ItemBean bean : cats) {
			bean.setSec(size++);
			if (bean.getType() == 1) {
				List<ItemBean> items = mMap.get(bean.getpID());
				if (items == null) {
					items = new ArrayList<ItemBean>();
				}
				items.add(bean);
				mMap.put(bean.getpID(), items);
			}
		}
		if (isNet) {
			notifyDataSetChanged();
		} else {
			notifyChanged();
		}
	}

	/**
	 * Keeps only element 0, treated as the header, and empties mMap. It sends no notify, so the
	 * caller must refresh the list.
	 */
	public void clearWithoutHeader() {
		if (mItems == null || mItems.size() <= 0) {
			return;
		}
		ItemBean titem = mItems.get(0);
		mItems.clear();
		mMap.clear();
		mItems.add(titem);
	}

	// 创建item view并初始化自定义ViewHolder
	@Override
	public ItemViewHolder onCreatViewItemVHoleder(ViewGroup parent, int viewType) {
		// Inflating with a null parent means the root's layout params from XML are not applied;
		// the header below inflates against the parent without attaching.
		view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home, null, false);
		return new AppItemViewHolder(view, viewType);
	}

	@Override
	public ItemViewHolder onCreatViewHeaderVHoleder(ViewGroup parent, int viewType) {
		view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header, parent, false);
		return new AppItemViewHolder(view, viewType);
	}

	@Override
	public void onBindViewItemHolder(ItemViewHolder viewholder, final int position) {
		if (viewholder instanceof AppItemViewHolder) {
			String url = "";
			final AppBean info = (AppBean) mItems.get(position).getObject();
			if (null == info) {
				((AppItemViewHolder) viewholder).tv_red_circle.setVisibility(View.GONE);
				((AppItemViewHolder) viewholder).iv_delete.setVisibility(View.GONE);
				((AppItemViewHolder) viewholder).name.setText(s_more);
				((AppItemViewHolder) viewholder).iv_icon.setImageResource(R.drawable.home_add);
				((AppItemViewHolder) viewholder).bg_view.setVisibility(View.GONE);
				((AppItemViewHolder) viewholder).mPB.setVisibility(View.GONE);
				((AppItemViewHolder) viewholder).iv_new.setVisibility(View.GONE);
				((AppItemViewHolder) viewholder).id = Type.MOREITEM.id;
				((AppItemViewHolder) viewholder).mPB.setTag("");
			} else {
				((AppItemViewHolder) viewholder).id = Type.DEFITEM.id;
				// Apps of technology type "4" are keyed by their main XML; all others by their app
				// URL. A null becomes "", so an app with no address gets the empty key.
				url = "4".equals(info.getTechnologyType()) ? (info.getMainXml() == null ? "" : info.getMainXml())
						: (info.getAppUrl() == null ? "" : info.getAppUrl());
				// Without a binder no callbacks are registered, and the row shows only the state
				// read during binding.
				if (downloadBinder != null) {
					downloadBinder.addAdapterNSMeapOnStateChangeListener(url, listeners);
				}
				if (!TextUtils.isEmpty(url)) {
					loadingMap.put(url, (AppItemViewHolder) viewholder);
				}
				((AppItemViewHolder) viewholder).iv_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final UninstallDialog uninstallDialog = new UninstallDialog(mContext);
						uninstallDialog.setMulClick(new UninstallDialog.MulClick() {
							@Override
							public void toast() {
								MarketAppSettingsActivity.unInstallApp(mContext, info);
								uninstallDialog.cancel();
							}

							@Override
							public void cancle() {
							}
						});
						uninstallDialog.show();
					}
				});
				// Installed state is re-checked on every bind, so rows follow installs and
				// removals made outside the app.
				info.setInstalled(AppBeanOperate.checkInstalled(mContext, info));
				if (info.getEnforce() == 1 && (!info.isInstalled() || info.getUpgrade() == 1)) {
					((AppItemViewHolder) viewholder).tv_red_circle.setVisibility(View.GONE);
				} else {
					((AppItemViewHolder) viewholder).tv_red_circle.setVisibility(View.GONE);
				}
				// The delete button appears only in edit mode, and never for apps with enforce 1.
				if (isShow && info.getEnforce() != 1) {
					((AppItemViewHolder) viewholder).iv_delete.setVisibility(View.VISIBLE);
				} else {
					((AppItemViewHolder) viewholder).iv_delete.setVisibility(View.GONE);
				}
				// The "new" badge is shown only when the status string is exactly "1".
				if (!TextUtils.isEmpty(info.getStatus()) && "1".equals(info.getStatus())) {
					((AppItemViewHolder) viewholder).iv_new.setVisibility(View.VISIBLE);
				} else {
					((AppItemViewHolder) viewholder).iv_new.setVisibility(View.GONE);
				}
				((AppItemViewHolder) viewholder).mPB.setTag(url);
				((AppItemViewHolder) viewholder).name.setText(info.getAppName());
				// The icon loads asynchronously, using the rounded options built in the
				// constructor.
				ImageLoader.getInstance().displayImage(info.getAppLogoFileUrl(),
						((AppItemViewHolder) viewholder).iv_icon, options);
				// Picks the progress status. If the app is not installed, it shows progress when
				// the download state is DOWNLOADING and DOWN otherwise. If it is installed,
				// upgrade 1 gives UPDATE, otherwise isReg gives OPEN and anything else gives
				// REGISTER.
				NSMeapDownloadBean downloadBean = NSMeapDownloadThreadManager.getState(mContext, url);
				if (!info.isInstalled()) {
					// 2: 下载中
					if (downloadBean.getState() == NSMeapDownLoadCommon.DOWNLOAD_STATE_DOWNLOADING) {
						((AppItemViewHolder) viewholder).updateLoading(downloadBean.getProgress(), downloadBean.getAllSize());
					} else {
						HomeRecycleAdapter.setButtonBackgroundAndTextColor(((AppItemViewHolder) viewholder).mPB,
								ProgressStatus.DOWN, ((AppItemViewHolder) viewholder).bg_view);
					}
				} else {
					// OPEN is applied first and then overwritten by the branch below, so an
					// installed row always ends on UPDATE, OPEN or REGISTER.
					HomeRecycleAdapter.setButtonBackgroundAndTextColor(((AppItemViewHolder) viewholder).mPB,
							ProgressStatus.OPEN, ((AppItemViewHolder) viewholder).bg_view);
					if (info.getUpgrade() == 1) {
						HomeRecycleAdapter.setButtonBackgroundAndTextColor(((AppItemViewHolder) viewholder).mPB,
								ProgressStatus.UPDATE, ((AppItemViewHolder) viewholder).bg_view);
					} else {
						if (info.isReg()) {
							HomeRecycleAdapter.setButtonBackgroundAndTextColor(((AppItemViewHolder) viewholder).mPB,
									ProgressStatus.OPEN, ((AppItemViewHolder) viewholder).bg_view);
						} else {
							if ("4".equals(info.getTechnologyType())) {
								HomeRecycleAdapter.setButtonBackgroundAndTextColor(((AppItemViewHolder) viewholder).mPB,
										ProgressStatus.REGISTER, ((AppItemViewHolder) viewholder).bg_view);
							} else {
								HomeRecycleAdapter.setButtonBackgroundAndTextColor(((AppItemViewHolder) viewholder).mPB,
										ProgressStatus.REGISTER, ((AppItemViewHolder) viewholder).bg_view);
							}
						}
					}
				}
			}

		}
	}

	@Override
	public void onBindViewHeaderHolder(ItemViewHolder viewhoder, int position) {
		// The header text is spread out by changeText, for example "AB" shows as "A B ".
		if (viewhoder instanceof AppItemViewHolder) {
			((AppItemViewHolder) viewhoder).textView.setText(changeText(mItems.get(position).getText()));
		}
	}

	public void changeHeader() {

	}

	/**
	 * Redraws from position 1 to the end and skips the header at 0. With 5 items this notifies
	 * range (1, 4); with 1 item the count is 0.
	 */
	public void notifyChanged() {
		NSMeapLogger.d("加载数据耗时::mItems.size():::" + mItems.size());
		if (mItems.size() >= 1) {
			notifyItemRangeChanged(1, mItems.size() - 1);
		}
	}

	/**
	 * Same range as notifyChanged, but reported as an insertion so that RecyclerView animates the
	 * rows in.
	 */
	public void notifyChangedInserted() {
		NSMeapLogger.d("加载数据耗时::mItems.size():::" + mItems.size());
		if (mItems.size() >= 1) {
			notifyItemRangeInserted(1, mItems.size() - 1);
		}
	}

	/**
	 * Registers the listener through addNSMeapOnStateChangeListener, not the adapter variant used
	 * while binding. The file is saved as the app key inside the default download directory.
	 */
	private void startDownload(String url, AppBean info) {
		downloadBinder.addNSMeapOnStateChangeListener(url, listeners);
		String file = FilePathUtil.getDefaultDownLoadPath(mContext) + File.separator + info.getAppKey();
		downloadBinder.startDownLoadByUrl(url, file, false, info);
	}

	/**
	 * Every callback sets downloadStarted and hands its UI work to mHandler through the post
	 * methods below.
	 */
	public class NSMeapONStateChangeListener implements DataTransferThread.NSMeapOnStateChangeListener {

		@Override
		public void onStart(String url, String savePath) {
			NSMeapLogger.i("开始下载" + url);
			downloadStarted = true;
		}

		@Override
		public void onSuccess(String url, String savePath, String version) {
			downloadStarted = true;
			postLoadSuccess(url);
		}

		@Override
		public void onFailure(String url, String error) {
			NSMeapLogger.i("下载出错 :: " + error);
			downloadStarted = true;
			postLoadStop(url);
			postToast(error);
		}

		@Override
		public void onStop(String url) {
			NSMeapLogger.i("下载暂停");
			downloadStarted = true;
			postLoadStop(url);
		}

		@Override
		public void onLoading(final String url, int total, final int progress, final int rate) {
			downloadStarted = true;
			postLoading(url, progress, total);
		}

		@Override
		public void onWaiting(String url) {
			NSMeapLogger.e("onWaiting........." + url);
			downloadStarted = true;
			postLoading(url, 0, 1);
		}
	}

	/**
	 * Posts the toast to mHandler's thread, because failure callbacks may not run where UI calls
	 * are allowed.
	 */
	private void postToast(final String msg) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				NSMeapToast.showToast(mContext, msg);
			}
		});
	}

	private void postNotify() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				notifyChanged();
			}
		});
	}

	private void postNotify(final int position) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				notifyItemChanged(position);
			}
		});
	}

	/**
	 * Progress calls that arrive within updateTimme of the last accepted one are dropped and never
	 * replayed. The map and tag are checked inside the Runnable, because the row may have been
	 * rebound before it runs.
	 */
	private void postLoading(final String url, final int progress, final int total) {
		long tempTime = System.currentTimeMillis();
		if (tempTime - lastTime > updateTimme) {
			lastTime = tempTime;
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (!TextUtils.isEmpty(url) && loadingMap.get(url) != null
							&& loadingMap.get(url).mPB.getTag().equals(url)) {
						loadingMap.get(url).updateLoading(progress, total);
					}
				}
			});
		}
	}

	/**
	 * Puts the mapped row in the DOWN_CONTINUE state so that the next click resumes the download.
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
	 * Updates only when the mapped holder's tag still equals the URL, which keeps a recycled row
	 * now showing another app from being marked INSTALL.
	 */
	private void postLoadSuccess(final String url) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (loadingMap.get(url) != null && loadingMap.get(url).mPB.getTag().equals(url)) {
					loadingMap.get(url).updateSuccess();
				}
			}
		});
	}

	public void onResume() {
		status = true;
	}

	public void onStop() {
		status = false;
	}

	/**
	 * Sets the widget's status; the dark overlay is visible only in DOWN_LOADING and
	 * UPDATE_LOADING, and every other status hides it.
	 */
	private static void setButtonBackgroundAndTextColor(HomeProgressView pb, ProgressStatus status, View bgView) {
		pb.setStatus(status);
		switch (status) {
		case REGISTER:
			bgView.setVisibility(View.GONE);
			break;
		case UPDATE:
			bgView.setVisibility(View.GONE);
			break;
		case OPEN:
			bgView.setVisibility(View.GONE);
			break;
		case DOWN:
			bgView.setVisibility(View.GONE);
			break;
		case INSTALL:
			bgView.setVisibility(View.GONE);
			break;
		case DOWN_CONTINUE:
			bgView.setVisibility(View.GONE);
			break;
		case DOWN_LOADING:
			bgView.setVisibility(View.VISIBLE);
			break;
		case UPDATE_LOADING:
			bgView.setVisibility(View.VISIBLE);
			break;
		default:
			bgView.setVisibility(View.GONE);
			break;
		}
	}

	public boolean isShow() {
		return isShow;
	}

	/**
	 * Redraws all rows after the header so that delete buttons appear or disappear at once.
	 */
	public void setIsShow(boolean isShow) {
		this.isShow = isShow;
		notifyChanged();
	}	

	/**
	 * Handles a tap on an app tile. An installed app with no pending upgrade is opened. Otherwise,
	 * with a non-empty URL and a binder, the saved download state decides the action: state 1 or
	 * PAUSEING starts or resumes the download, DOWNLOADING stops it, and OK installs or
	 * re-downloads.
	 */
	public void startClick(AppBean info){
		if(null ==   info )return;
		String url = "4".equals(info.getTechnologyType()) ? (info.getMainXml() == null ? "" : info.getMainXml())
				: (info.getAppUrl() == null ? "" : info.getAppUrl());
		info.setInstalled(AppBeanOperate.checkInstalled(mContext, info));
		NSMeapDownloadBean downloadBean = NSMeapDownloadThreadManager.getState(mContext, url);
		// A null bean returns early above, so a tap on the "more" placeholder does nothing here.
		if (info.isInstalled() && info.getUpgrade() != 1) {
			QROpenAppUtil.openApp(mContext, info.getAppKey(), mContext.getString(R.string.menu_left_home));
		} else {
			NSMeapLogger.e("url------------------------" + url);
			if (url != null && !url.equals("")) {
				NSMeapLogger.e("downloadBinder-------------------------------" + downloadBinder);
				if (downloadBinder != null) {
					int state = downloadBean.getState();
					NSMeapLogger.e("state------------------------" + state);
					switch (state) {
					case 1:// 直接下载
						startDownload(url, info);
						break;
					case NSMeapDownLoadCommon.DOWNLOAD_STATE_DOWNLOADING:// 暂停
						downloadBinder.stopDownLoad(url);
						break;
					case NSMeapDownLoadCommon.DOWNLOAD_STATE_PAUSEING:// 下载
						startDownload(url, info);
						break;
					case NSMeapDownLoadCommon.DOWNLOAD_STATE_OK:// 安装
						NSMeapLogger.i("info.getTechnologyType()" + info.getTechnologyType());
						// After a finished download, a non-empty file path ending in neither .apk
						// nor .zip gets a "cannot install" toast. A .apk path is installed
						// directly. An empty path or a .zip path goes through startDownload again,
						// for example "a.zip" takes that branch.
						if (!TextUtils.isEmpty(info.getAppFilePath()) && !info.getAppFilePath().endsWith(".apk")&& !info.getAppFilePath().endsWith(".zip") ) {
							NSMeapToast.showToast(mContext, R.string.toast_app_can_not_installed);
						} else {
							if (!TextUtils.isEmpty(info.getAppFilePath()) && info.getAppFilePath().endsWith(".apk") ) {
								AppUtil.autoInstallApk(mContext, info.getAppFilePath());
							} else {
								startDownload(url, info);
							}
						}
						break;
					default:
						break;
					}
				} else {
					NSMeapLogger.e("downloadBinder is null.");
				}
				// The rows are refreshed even when the binder was null and nothing started.
				downloadStarted = true;
				notifyChanged();
			} else {
				NSMeapToast.showToast(mContext, "应用版本不存在");
			}
		}
	}
	/**
	 * Returns at once when no user id is stored. When the preference check returns true it shows a
	 * mobile-network toast and then calls setIsDownloadToast. Only apps with enforce 1, a
	 * non-empty URL and technology type "3" or "4" are downloaded: always when upgrade is 1,
	 * otherwise only if the app is not installed.
	 */
	public void downAllApp() {
		if (TextUtils.isEmpty(UserUtils.getUserID(mContext))) {
			return;
		}
		NSMeapLogger.e("downAllApp...................");
		boolean is = SharePreferenceUtil.getInstance(mContext).g3downloadToast();
		if (is) {
			NSMeapToast.showToast(mContext,"当前是移动网络");
			SharePreferenceUtil.getInstance(mContext).setIsDownloadToast();
		}
		if (mItems != null && mItems.size() > 0 && downloadBinder != null) {
			for (ItemBean bean : mItems) {
				AppBean info = (AppBean) bean.getObject();
				if (null != info) {
					String url = "4".equals(info.getTechnologyType()) ? (info.getMainXml() == null ? "" : info
							.getMainXml()) : (info.getAppUrl() == null ? "" : info.getAppUrl());
					if (info.getUpgrade() == 1) {
						if (!TextUtils.isEmpty(url) && info.getEnforce() == 1) { // 执行强制更新流程
							if ("4".equals(info.getTechnologyType()) || "3".equals(info.getTechnologyType())) {
								startDownload(url, info);
							}
						}
					} else {
						if (!TextUtils.isEmpty(url) && info.getEnforce() == 1) { // 执行强制安装流程
							if ("4".equals(info.getTechnologyType()) || "3".equals(info.getTechnologyType())) {
								if (!AppBeanOperate.checkInstalled(mContext, info)) { // 当前版本未安装
									startDownload(url, info);
								}
							}
						}
					}
				}
			}
		}
		// Runs even when the binder is null or nothing was queued, so the rows always reflect the
		// current states.
		notifyChanged();
	}

	/**
	 * Adds a space after every character, so "首页" becomes "首 页 " with a trailing space and ""
	 * stays "". A null argument throws at ss.length().
	 */
	private String changeText(String ss) {
		String result = "";
		for (int i = 0; i < ss.length(); i++) {
			result = result + ss.charAt(i);
			result = result + " ";
		}
		return result;
	}

}
