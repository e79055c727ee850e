/*
 * Binds a list of AppBean entries to RecyclerView rows. Each row shows an icon, name, type, rating
 * and a RoundProgressBar button, and the button's status reflects install, registration, upgrade
 * and download state. Download callbacks in NSMeapONStateChangeListener set needRefresh and post
 * view work to a main-looper Handler. That work finds the row in loadingMap by download URL and
 * checks the bar's tag before touching it. A one-second Timer also redraws every row while status
 * is true and the binder's isDowload() reports true, and the host toggles status through onResume
 * and onStop. A null or empty list yields one placeholder row.
 */
package com.alritro.nest.market.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.service.NSMeapDownLoadService;
import com.alritro.nest.market.service.NSMeapDownloadThreadManager;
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
 * @Description: 应用列表界面适配器
 */
public class RecycleAppAdapterState extends RecyclerView.Adapter<RecycleAppAdapterState.ViewHolder> {

    /**
     * View types from getItemViewType: the placeholder type is used only when the list is null or
     * empty, so the two types never appear together in one list state.
     */
    private static final int ITEM_TYPE_NOMAL = 1;
    private static final int ITEM_TYPE_EMPTY = 2;


    private LayoutInflater inflater;
    /**
     * Modes passed to the constructor: only MODE_MARKET shows the rating and download count in
     * bound rows, and any other value hides them.
     */
    public static final int MODE_MARKET = 1;
    public static final int MODE_MYAPP = 2;
    private int mMode;


    /**
     * The hosting Activity. It is used for images, toasts, settings and the download path, and the
     * timer polls its isDestroyed() to know when to cancel itself.
     */
    private Activity mContext;

    /**
     * May be null: the bind and click paths check it before use, and the timer refresh requires it
     * to be non-null.
     */
    private NSMeapDownLoadService.DownloadBinder downloadBinder = null;
    /**
     * Handler on the main looper. Download callbacks and the timer post through it so that view
     * updates run on the UI thread.
     */
    private Handler mHandler;
    private DisplayImageOptions options;


    public interface onItemClickLinstener {
        void onItemClick(AppBean appBean);
    }

    /**
     * Receives the bean of a tapped row; while it is null, row taps do nothing.
     */
    private onItemClickLinstener mOnItemClickLinstener;

    /**
     * The caller's list reference itself is stored, so the caller's later changes show up at the
     * next notify, and getData hands back this same reference.
     */
    private List<AppBean> mList;
    /**
     * One listener instance is shared by every download URL. It is registered at bind time and
     * again whenever a download starts.
     */
    private NSMeapONStateChangeListener listeners = new NSMeapONStateChangeListener();


    /**
     * All six download callbacks set this to true, and so does a click on a row with a URL. The
     * timer reads it as one of its refresh conditions.
     */
    private boolean needRefresh = false;

    /**
     * Cancelled by its own task once the Activity reports itself destroyed.
     */
    Timer timer;
    /**
     * False between onStop and onResume, which suppresses the timer's periodic redraw without
     * stopping the timer thread.
     */
    private boolean status = true;

    /**
     * Maps a download URL to the holder last bound for it. Holders are recycled, so a mapped
     * holder may now show another app; this is why the post methods compare mPB's tag with the URL
     * before updating.
     */
    public HashMap<String, ViewHolder> loadingMap = new HashMap<String, ViewHolder>();

    public onItemClickLinstener getmOnItemClickLinstener() {
        return mOnItemClickLinstener;
    }

    public void setmOnItemClickLinstener(onItemClickLinstener mOnItemClickLinstener) {
        this.mOnItemClickLinstener = mOnItemClickLinstener;
    }

    public void addData(AppBean bean) {
        if (mList != null && bean != null) {
            mList.add(bean);
            // The whole data set is refreshed, not only the inserted row; with a list that was
            // empty, the placeholder row turns into the first real item.
            notifyDataSetChanged();
        }
    }

    @Override
    public RecycleAppAdapterState.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The placeholder type inflates view_no_more, and its ViewHolder still runs assignViews,
        // so views absent from that layout stay null. onBindViewHolder returns early for this
        // type.
        if (viewType == ITEM_TYPE_EMPTY) {
            return new RecycleAppAdapterState.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_no_more, parent, false));
        }

        return new RecycleAppAdapterState.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_park_service_4, parent, false));
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {

        // This matches getItemCount: a list of 0 gives count 1 with position 0 as EMPTY, while a
        // list of 3 gives count 3 with every position NOMAL.
        if (mList == null || mList.size() == 0) {
            return ITEM_TYPE_EMPTY;
        }
        return ITEM_TYPE_NOMAL;
    }

    @Override
    public int getItemCount() {
        return (mList == null || mList.size() == 0) ? 1 : mList.size();
    }

    public List<AppBean> getData() {
        return mList;
    }

    /**
     * Callbacks for download events: each one marks needRefresh and routes its view work through
     * mHandler instead of touching views directly.
     */
    public class NSMeapONStateChangeListener implements DataTransferThread.NSMeapOnStateChangeListener {

        @Override
        public void onFailure(String url, String error) {
            // A failure is shown like a stop (DOWN_CONTINUE on the row), and the error text is
            // shown as a toast; both are posted to the main thread.
            NSMeapLogger.i("下载出错 :: " + error);
            needRefresh = true;
            postLoadStop(url);
            postToast(error);
        }

        @Override
        public void onLoading(String url, int total, int progress, int rate) {
            needRefresh = true;
            // Progress is passed before total. postLoading throttles these calls, so only an
            // update arriving more than 400 ms after the last accepted one is posted.
            postLoading(url, progress, total);
        }

        @Override
        public void onStart(String url, String arg1) {
            NSMeapLogger.i("开始下载" + url);
            needRefresh = true;
            // A progress of 0 out of 1 puts the row into DOWN_LOADING with an empty bar until real
            // sizes arrive; onWaiting uses the same values.
            postLoading(url, 0, 1);
        }

        @Override
        public void onStop(String url) {
            NSMeapLogger.i("下载暂停");
            postLoadStop(url);
            needRefresh = true;
        }

        @Override
        public void onSuccess(String url, String filePath, String token) {
            needRefresh = true;
            postLoadSuccess(url);
        }

        @Override
        public void onWaiting(String url) {
            needRefresh = true;
            postLoading(url, 0, 1);
        }

    }

    /**
     * Builds the image options and starts the refresh timer. The binder is stored as given and may
     * be null.
     */
    public RecycleAppAdapterState(Activity context, int mode, NSMeapDownLoadService.DownloadBinder downloadBinder,
                                  List<AppBean> list) {
        mMode = mode;
        this.inflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mList = list;
        this.downloadBinder = downloadBinder;
        mHandler = new Handler(Looper.getMainLooper());
        // Image options: a fallback icon for empty or failed URIs, RGB_565 and in-sample scaling
        // to cut memory, memory and disk caching, and corners rounded by 14 dp converted to pixels
        // for the current screen.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_appstore_def) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.ic_appstore_def) // 设置图片加载或解码过程中发生错误显示的图片
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(
                        ScreanDPUtil.convertDpToPixel(context, 14))).build();

        // The timer starts at once with no delay and repeats every 1000 ms until the screen is
        // destroyed; onStop only pauses it through status.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Checked on every tick, so the timer thread ends itself once the Activity is gone
                // instead of posting into a destroyed screen.
                if (mContext.isDestroyed()) {
                    timer.cancel();
                    return;
                }
                // All four conditions must hold: needRefresh is set, the screen is not stopped, a
                // binder exists, and it reports isDowload(). The redraw is posted because
                // java.util.Timer runs tasks on its own background thread.
                if (needRefresh && status && RecycleAppAdapterState.this.downloadBinder != null
                        && RecycleAppAdapterState.this.downloadBinder.isDowload()) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyItemRangeChanged(0, mList.size());
                        }
                    });
                }
            }
        }, 0, 1000);

    }

    // 开始下载
    private void startDownload(String downUrl, final AppBean mApp) {
        // The shared listener is registered before the start call so this URL's callbacks reach
        // the post methods. The file goes to the default download path joined with the app key,
        // for example <downloadPath>/<appKey>.
        downloadBinder.addNSMeapOnStateChangeListener(downUrl, listeners);
        downloadBinder.startDownLoadByUrl(downUrl,
                FilePathUtil.getDefaultDownLoadPath(mContext) + File.separator
                        + mApp.getAppKey(), false, mApp);
    }

    /**
     * Re-enables timer redraws and redraws every row once, so state that changed while stopped
     * becomes visible. A null or empty list skips the redraw.
     */
    public void onResume() {
        status = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mList != null && mList.size() > 0) {
                    notifyItemRangeChanged(0, mList.size());
                }
            }

        });
    }

    /**
     * Pauses only the timer-driven redraws; download callbacks still post row updates through
     * loadingMap.
     */
    public void onStop() {
        status = false;
    }


    /**
     * 恢复底部button文字状态
     */
    private void resumeButton(AppBean mApp, RoundProgressBar downBT) {
        // A null bean leaves the button untouched. An uninstalled app gets INSTALL; an installed
        // one gets OPEN or REGISTER by isReg, and an upgrade flag of 1 then overrides either with
        // UPDATE.
        if (mApp != null) {
            downBT.setVisibility(View.VISIBLE);
            if (mApp.isInstalled()) {
                if (mApp.isReg()) {
                    setButtonBackgroundAndTextColor(downBT, RoundProgressBar.ProgressStatus.OPEN);
                } else {
                    setButtonBackgroundAndTextColor(downBT, RoundProgressBar.ProgressStatus.REGISTER);
                }
                // 说明需要更新
                if (mApp.getUpgrade() == 1) {
                    setButtonBackgroundAndTextColor(downBT, RoundProgressBar.ProgressStatus.UPDATE);
                }
            } else {
                setButtonBackgroundAndTextColor(downBT, RoundProgressBar.ProgressStatus.INSTALL);
            }
        }
    }

    /**
     * 恢复底部点击下载按钮
     */
    private void resumeButtonToDown(AppBean mApp, RoundProgressBar downBT) {
        // Same decision as resumeButton, except that an uninstalled app gets DOWN instead of
        // INSTALL. For example, installed, unregistered, upgrade 1 ends as UPDATE.
        if (mApp != null) {
            downBT.setVisibility(View.VISIBLE);
            if (mApp.isInstalled()) {
                if (mApp.isReg()) {
                    setButtonBackgroundAndTextColor(downBT, RoundProgressBar.ProgressStatus.OPEN);
                } else {
                    setButtonBackgroundAndTextColor(downBT, RoundProgressBar.ProgressStatus.REGISTER);
                }
                // 说明需要更新
                if (mApp.getUpgrade() == 1) {
                    setButtonBackgroundAndTextColor(downBT, RoundProgressBar.ProgressStatus.UPDATE);
                }
            } else {
                setButtonBackgroundAndTextColor(downBT, RoundProgressBar.ProgressStatus.DOWN);
            }
        }
    }

    /**
     * @Description: 更新应用
     * @param isHasUpdate
     */
    private boolean downUpdateApps(boolean isHasUpdate) {
        // Walks the whole list and starts a download for each app with upgrade 1 and a non-empty
        // URL. Technology type "4" takes its URL from getMainXml and every other type from
        // getAppUrl. Returns true if any download started, otherwise the value passed in.
        String downUrl;
        for (AppBean app : mList) {
            if ("4".equals(app.getTechnologyType()))
                downUrl = app.getMainXml() == null ? "" : app.getMainXml();
            else
                downUrl = app.getAppUrl() == null ? "" : app.getAppUrl();
            if (app.getUpgrade() == 1 && !TextUtils.isEmpty(downUrl)) {
                downloadBinder.addNSMeapOnStateChangeListener(downUrl, listeners);
                isHasUpdate = true;
                downloadBinder.startDownLoadByUrl(downUrl,
                        FilePathUtil.getDefaultDownLoadPath(mContext) + File.separator
                                + app.getAppKey(), false, app);
            }
        }
        return isHasUpdate;
    }


    /**
     * Toasts must be shown from the main thread, so the message is posted through mHandler.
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
     * Redraws every row from the main thread; mList must be non-null when the runnable runs.
     */
    private void postNotify() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyItemRangeChanged(0, mList.size());
            }
        });
    }

    /**
     * Throttle state for postLoading. Starting from lastTime 0, calls at 1000, 1200 and 1450 ms
     * give: 1000 passes, 1200 is dropped (200 ms since 1000), and 1450 passes (450 ms).
     */
    private long lastTime = 0L;
    private final long updateTimme = 400L;

    private void postLoading(final String url, final int progress, final int total) {
        // The throttle window is shared by every URL, so an update for one download can be dropped
        // because another download's update was just accepted.
        long tempTime = System.currentTimeMillis();
        if (tempTime - lastTime > updateTimme) {
            lastTime = tempTime;
        } else {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The row is updated only if a holder is mapped for the URL and its bar still
                // carries that URL as its tag, so a recycled holder now showing another app is
                // left alone.
                if (!TextUtils.isEmpty(url)) {
                    if (loadingMap.get(url) != null) {
                        if (((String) loadingMap.get(url).mPB.getTag()).equals(url)) {
                            loadingMap.get(url).updateLoading(progress, total);
                        }
                    }
                }
            }
        });
    }

    /**
     * Moves the mapped row to DOWN_CONTINUE through updateStop. It uses the same tag check as
     * postLoading but no throttling, so stop and failure events are not dropped by the 400 ms
     * window.
     */
    private void postLoadStop(final String url) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(url)) {
                    if (loadingMap.get(url) != null) {
                        NSMeapLogger.d("postLoading url:" + url);
                        NSMeapLogger.d("postLoading (String)(loadingMap.get(url).mPB.getTag()):" + (String) loadingMap.get(url).mPB.getTag());
                        if (((String) loadingMap.get(url).mPB.getTag()).equals(url)) {
                            loadingMap.get(url).updateStop();
                        }
                    }
                }
            }
        });
    }
    private void postLoadSuccess(final String url) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(url)) {
                    if (loadingMap.get(url) != null) {
                        NSMeapLogger.d("postLoading url:" + url);
                        NSMeapLogger.d("postLoading (String)(loadingMap.get(url).mPB.getTag()):" + (String) loadingMap.get(url).mPB.getTag());
                        if (((String) loadingMap.get(url).mPB.getTag()).equals(url)) {
                        }
                    }
                }
            }
        });
    }


    /**
     * Holds one row's views. onBindViewHolder sets mPB's tag to the row's download URL, and the
     * post methods compare against that tag.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_icon;
        TextView name, size, version;
        RatingBar ratingBar;
        RoundProgressBar mPB;


        public ViewHolder(View itemView) {
            super(itemView);
            assignViews();
        }

        /**
         * Looks views up only inside this row's itemView.
         */
        private View findViewById(int id) {
            return itemView.findViewById(id);
        }

        private void assignViews() {
            iv_icon = (ImageView) findViewById(R.id.item_app_image);
            name = (TextView) findViewById(R.id.item_app_name);
            size = (TextView) findViewById(R.id.item_app_developer);
            ratingBar = (RatingBar) findViewById(R.id.app_rate);
            version = (TextView) findViewById(R.id.item_app_type);

            mPB = (RoundProgressBar) findViewById(R.id.round_progress_bar);


        }


        /**
         * Applies total as the bar maximum and progress as its value, then switches to
         * DOWN_LOADING; for example, 250 of 1000 is a quarter of the bar.
         */
        public void updateLoading(int progress, int total) {
            mPB.setMax(total);
            mPB.setProgress(progress);
            setButtonBackgroundAndTextColor(mPB, RoundProgressBar.ProgressStatus.DOWN_LOADING);
        }

        public void updateSuccess() {
            setButtonBackgroundAndTextColor(mPB, RoundProgressBar.ProgressStatus.INSTALL);
        }

        /**
         * Stop and failure both end here and look the same on the row: DOWN_CONTINUE.
         */
        public void updateStop() {
            setButtonBackgroundAndTextColor(mPB, RoundProgressBar.ProgressStatus.DOWN_CONTINUE);
        }
    }


    @Override
    public void onBindViewHolder(final RecycleAppAdapterState.ViewHolder holder, final int position) {
        // The placeholder row has no bean, so binding stops here before mList.get is reached.
        if (getItemViewType(position) == ITEM_TYPE_EMPTY) {
            return;
        }
        final AppBean info = mList.get(position);
        if (info != null) {
            // 获取统一下载路径
            String techType = info.getTechnologyType();
            // Technology type "4" downloads from getMainXml and every other type from getAppUrl. A
            // null source becomes an empty string, and that string is also the key for the state
            // lookup and loadingMap.
            final String downUrl;
            if ("4".equals(techType)) {
                downUrl = info.getMainXml() == null ? "" : info.getMainXml();
            } else {
                downUrl = info.getAppUrl() == null ? "" : info.getAppUrl();
            }

            // The click handler below reuses this bean object instead of looking the state up
            // again.
            final NSMeapDownloadBean downloadBean = NSMeapDownloadThreadManager.getState(mContext,
                    downUrl);

            if (downloadBinder != null) {
                // Registers the shared listener for this row's URL on every bind so that callbacks
                // for it reach the post methods.
                downloadBinder.addAdapterNSMeapOnStateChangeListener(downUrl, listeners);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickLinstener != null) {
                        onItemClickLinstener listener = mOnItemClickLinstener;
                        // Uses the position captured at bind time; the bean handed out is mList's
                        // entry at that index when the tap happens.
                        listener.onItemClick(mList.get(position));
                    }
                }
            });


            // The tag and map entry are written together, so the post methods can find this holder
            // by URL and confirm it still shows that URL.
            holder.mPB.setTag(downUrl);
            loadingMap.put(downUrl, holder);

            // 评分
            if (!TextUtils.isEmpty(info.getScore()))
                holder.ratingBar.setProgress((int) Double.parseDouble(info.getScore()));
            // The score string is parsed as a double and truncated for the bar, so "4.7" gives 4.
            // The size view shows the download count, and both it and the rating are visible only
            // in MODE_MARKET.
            holder.size.setText("" + info.getDownloadCount());
            if (mMode == MODE_MARKET) {
                holder.ratingBar.setVisibility(View.VISIBLE);
                holder.size.setVisibility(View.VISIBLE);
            } else {
                holder.ratingBar.setVisibility(View.GONE);
                holder.size.setVisibility(View.GONE);
            }
            // 应用名称
            holder.name.setText(info.getAppName());
            // 应用类型
            holder.version.setText(info.getAppTypeName());
            // 应用Logo
            ImageLoader.getInstance().displayImage(info.getAppLogoFileUrl(), holder.iv_icon,
                    options);

            // 检查是否安装
            info.setInstalled(AppInstalledUtil.checkAppInstalled(mContext, info.getAppKey(), info.getTechnologyType()));

            // Install state is rechecked on every bind and stored on the bean, which the click
            // handler later reads. DOWN is a default that the branches below replace for installed
            // apps: UPDATE plus the needs-update text when upgrade is 1, else OPEN when
            // registered, else DOWN for type "4" and REGISTER for the rest. The download-state
            // switch further down can override this again.
            setButtonBackgroundAndTextColor(holder.mPB, RoundProgressBar.ProgressStatus.DOWN);

            // 如果没有安装，显示下载
            if (!info.isInstalled()) {
                setButtonBackgroundAndTextColor(holder.mPB, RoundProgressBar.ProgressStatus.DOWN);
            } else { // 如果已经安装了，显示打开/更新
                setButtonBackgroundAndTextColor(holder.mPB, RoundProgressBar.ProgressStatus.OPEN);
                if (info.getUpgrade() == 1) {
                    holder.size.setText(R.string.app_need_update);
                    setButtonBackgroundAndTextColor(holder.mPB, RoundProgressBar.ProgressStatus.UPDATE);
                } else if (info.isReg()) {
                    setButtonBackgroundAndTextColor(holder.mPB, RoundProgressBar.ProgressStatus.OPEN);
                } else {
                    // 技术类型为 "4" 的应用不需要注册，显示下载
                    if ("4".equals(info.getTechnologyType())) {
                        setButtonBackgroundAndTextColor(holder.mPB, RoundProgressBar.ProgressStatus.DOWN);
                    } else {
                        setButtonBackgroundAndTextColor(holder.mPB, RoundProgressBar.ProgressStatus.REGISTER);
                    }
                }
            }

            // Installed apps without a pending upgrade open directly. Everything else takes the
            // download path, which recomputes the URL as above and shows a toast instead when that
            // URL is empty.
            holder.mPB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (info.isInstalled() && info.getUpgrade() != 1) {
                        AppBeanOperate.openApp(mContext, info);
                    } else {
                        String downUrl = "";
                        if ("4".equals(info.getTechnologyType())) {
                            downUrl = info.getMainXml() == null ? "" : info.getMainXml();
                        } else {
                            downUrl = info.getAppUrl() == null ? "" : info.getAppUrl();
                        }
                        if (downUrl != null && !downUrl.equals("")) {
                            if (downloadBinder != null) {
                                // 防快速点击逻辑
                                if (!FastClick.isFast()) {
                                    // After the fast-click guard, the bound state picks the
                                    // action: state 1 goes through the network-setting check
                                    // before starting, a running download is stopped, a paused one
                                    // restarts, and a finished one tries to install.
                                    int state = downloadBean.getState();
                                    switch (state) {
                                        case 1:
                                            // 检查移动网络下载设置
                                            isContinue(mContext, downUrl, info);
                                            break;
                                        case NSMeapDownLoadCommon.DOWNLOAD_STATE_DOWNLOADING:
                                            downloadBinder.stopDownLoad(downUrl);
                                            break;
                                        case NSMeapDownLoadCommon.DOWNLOAD_STATE_OK:
                                            NSMeapLogger.i("info.getTechnologyType()" + info.getTechnologyType());

                                            // A finished download with a non-empty path ending in
                                            // neither .apk nor .zip shows only a toast. An .apk
                                            // path goes to the installer, while a .zip path or an
                                            // empty path starts the download again.
                                            if (!TextUtils.isEmpty(info.getAppFilePath()) && !info.getAppFilePath().endsWith(".apk") && !info.getAppFilePath().endsWith(".zip")) {
                                                NSMeapToast.showToast(mContext, R.string.toast_app_can_not_installed);
                                                break;
                                            }


                                            if (!TextUtils.isEmpty(info.getAppFilePath()) && info.getAppFilePath().endsWith(".apk")) {
                                                AppUtil.autoInstallApk(mContext, info.getAppFilePath());
                                            } else {
                                                startDownload(downUrl, info);
                                            }
                                            break;
                                        case NSMeapDownLoadCommon.DOWNLOAD_STATE_PAUSEING:
                                            startDownload(downUrl, info);
                                            break;
                                        default:
                                            break;
                                    }

                                }
                            } else {
                                NSMeapLogger.e("downloadBinder is null.");
                            }
                            // Set after any click on a row with a URL, even when the binder is
                            // null or the fast-click guard skipped the action.
                            needRefresh = true;
                        }else{
                            NSMeapToast.showToast(mContext,"应用版本不存在");
                        }
                    }
                }
            });

            // Overrides the install-based status with the download state. State 1 falls back to
            // resumeButtonToDown. Running and paused downloads restore max and progress from the
            // bean. A finished one goes through resumeButton, which keeps INSTALL only while the
            // app is not installed. Other states keep the earlier status.
            switch (downloadBean.getState()) {
                case 1:
                    setButtonBackgroundAndTextColor(holder.mPB, RoundProgressBar.ProgressStatus.DOWN);
                    resumeButtonToDown(info, holder.mPB);
                    break;
                case NSMeapDownLoadCommon.DOWNLOAD_STATE_DOWNLOADING:
                    holder.mPB.setMax(downloadBean.getAllSize());
                    holder.mPB.setProgress(downloadBean.getProgress());
                    setButtonBackgroundAndTextColor(holder.mPB, RoundProgressBar.ProgressStatus.DOWN_LOADING);
                    break;
                case NSMeapDownLoadCommon.DOWNLOAD_STATE_OK:
                    setButtonBackgroundAndTextColor(holder.mPB, RoundProgressBar.ProgressStatus.INSTALL);
                    resumeButton(info, holder.mPB);
                    break;
                case NSMeapDownLoadCommon.DOWNLOAD_STATE_PAUSEING:
                    holder.mPB.setMax(downloadBean.getAllSize());
                    holder.mPB.setProgress(downloadBean.getProgress());
                    setButtonBackgroundAndTextColor(holder.mPB, RoundProgressBar.ProgressStatus.DOWN_CONTINUE);
                    break;
                default:
                    break;

            }

        }

    }

    /**
     * Every button status change in this adapter goes through here to setStatus, including the
     * holder's update methods.
     */
    private void setButtonBackgroundAndTextColor(RoundProgressBar bt, RoundProgressBar.ProgressStatus status) {
        bt.setStatus(status);
    }


    /**
     * Three outcomes from stored settings. If isAllowUnWifi is true, the download starts.
     * Otherwise, if getAllowOperationUnWifi is true, it starts directly or after the confirm
     * dialog depending on getNeedDisplayDialog. Otherwise only a toast appears.
     */
    private void isContinue(final Context mContext, final String downUrl,
                            final AppBean mApp) {
        boolean is = SharePreferenceUtil.getInstance(mContext).isAllowUnWifi();
        if (is) {
            startDownload(downUrl, mApp);
        } else if (SharePreferenceUtil.getInstance(mContext).getAllowOperationUnWifi()) {
            if (SharePreferenceUtil.getInstance(mContext).getNeedDisplayDialog()) {
                showDialogUnWifi(mContext, downUrl, mApp);
            } else {
                startDownload(downUrl, mApp);
            }
        } else {
            NSMeapToast.showToast(mContext, R.string.toast_mobile_network_config_close);
        }

    }

    /**
     * Confirm saves that the dialog need not show again and starts the download, so later clicks
     * skip the dialog. Cancel opens NetConfigActivity and leaves that setting unchanged. The
     * Context must be an Activity for the cast on the cancel path.
     */
    private void showDialogUnWifi(final Context mContext, final String downUrl,
                                  final AppBean mApp) {
        // 显示提示提示框如果勾选了不再提示以后那么就下载
        final ConfirmDialog dialog = new ConfirmDialog(mContext,
                mContext.getString(R.string.dialog_mobile_network_title),
                mContext.getString(R.string.dialog_mobile_network_message));
        dialog.setConfirmText(mContext.getString(R.string.dialog_mobile_network_button_1),
                new ConfirmDialog.ClickListenerInterface() {
                    @Override
                    public void doOperate() {
                        dialog.dismiss();
                        SharePreferenceUtil.getInstance(mContext).setNeedDisplayDialog(false);
                        startDownload(downUrl, mApp);
                    }
                });
        dialog.setCancleText(mContext.getString(R.string.dialog_mobile_network_button_2),
                new ConfirmDialog.ClickListenerInterface() {
                    @Override
                    public void doOperate() {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.setClass(mContext, NetConfigActivity.class);
                        AppManager.getAppManager().startActivity((Activity) mContext, intent, "");
                    }
                });
        dialog.show();
    }
}
