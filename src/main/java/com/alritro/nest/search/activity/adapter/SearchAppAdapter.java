/*
 * Turns a list of AppBean search results into rows, each with an icon, a highlighted name, a type
 * label, a rating and a round progress button that drives download, install, update and open. The
 * constructor works out each app's download URL (mainXml for technology type "4", appUrl for the
 * others). It pairs the app with a stored or new NSMeapDownloadBean and indexes it in appBeans
 * under that URL. getView registers one shared NSMeapONStateChangeListener with the download
 * binder for each URL it shows, and the listener's callbacks change bean states in appBeans and
 * set needRefresh. A one-second Timer then redraws the list through mHandler while a download
 * runs, and onStop and onResume cancel and restart that timer.
 */
package com.alritro.nest.search.activity.adapter;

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
import com.alritro.nest.search.utils.KeywordUtil;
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

public class SearchAppAdapter extends ArrayAdapter<AppBean> {
    /**
     * Binder to the download service. It may be null: then no listeners are registered, and button
     * clicks only log an error instead of downloading.
     */
    private NSMeapDownLoadService.DownloadBinder downloadBinder = null;

    /**
     * Child views of one row, stored as the row view's tag so that a recycled row skips the
     * findViewById calls.
     */
    class ViewHolder {
        RoundProgressBar mPB;
        ImageView iv_icon;
        TextView name;
        TextView size;
        RatingBar ratingBar;
        TextView version;
    }

    private LayoutInflater inflater;
    private List<AppBean> mList;
    private Activity mContext;
    /**
     * Either MODE_MARKET or MODE_MYAPP. Only MODE_MARKET shows the rating bar; any other value
     * hides both the rating and the size text.
     */
    private int mMode;
    public static final int MODE_MARKET = 1;
    public static final int MODE_MYAPP = 2;

    /**
     * Maps a download URL to its app and is shared by getView, the click handler and the listener
     * callbacks. Apps whose URLs resolve to the same string, including "", overwrite each other,
     * and the one indexed last wins.
     */
    public HashMap<String, AppBean> appBeans = new HashMap<>();
    /**
     * A single listener instance serves every URL; each callback finds the app to update by
     * looking its URL up in appBeans.
     */
    private NSMeapONStateChangeListener listeners = new NSMeapONStateChangeListener();

    /**
     * Set by clicks and by listener callbacks, and cleared nowhere in this class, so once set it
     * stays true.
     */
    private boolean needRefresh = false;
    /**
     * False between onStop and onResume; while it is false the timer posts no redraws.
     */
    private boolean status = true;

    /**
     * Null after onStop until onResume creates a new one.
     */
    Timer timer;
    /**
     * Created on the constructing thread, so every posted redraw and toast runs on that thread's
     * looper.
     */
    private Handler mHandler;
    private DisplayImageOptions options;
    /**
     * The search term that KeywordUtil highlights inside each app name.
     */
    private String keyword = "";

    /**
     * Order matters here. mList and downloadBinder must be set before startTimer. getState must
     * also fill appBeans before any getView call, because getView reads appBeans.get(url) without
     * a null check.
     */
    public SearchAppAdapter(Activity context, int mode, NSMeapDownLoadService.DownloadBinder downloadBinder, List<AppBean> list, String keyword) {
        super(context, 0, list);
        this.keyword = keyword;
        mMode = mode;
        inflater = LayoutInflater.from(context);
        mContext = context;
        mList = list;
        this.downloadBinder = downloadBinder;
        mHandler = new Handler();
        // The store's default icon is shown for empty, failed and in-progress loads. RGB_565 uses
        // two bytes per pixel instead of four, images are cached in memory and on disk, and
        // corners are rounded by 14dp converted to pixels.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_appstore_def)
                .showImageOnFail(R.drawable.ic_appstore_def)
                .showImageOnLoading(R.drawable.ic_appstore_def)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(
                        new RoundedBitmapDisplayer(ScreanDPUtil.convertDpToPixel(context, 14.0F)))
                .build();

        startTimer();
        getState(context, mList);
    }

    /**
     * Schedules a task every 1000 ms with no initial delay. It runs on the Timer's own thread, so
     * it only reads flags and hands notifyDataSetChanged to mHandler, never touching views. It
     * stays idle unless a refresh was requested, the adapter is resumed, the binder exists and the
     * binder reports an active download.
     */
    private void startTimer() {
        timer = new Timer();
        // 每秒检查一次，下载进行中时刷新列表
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (needRefresh && status && downloadBinder != null && downloadBinder.isDowload()) {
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
     * Indexes every app of the initial list; a null or empty list leaves appBeans empty.
     */
    private void getState(Activity context, List<AppBean> list) {
        if (list != null && list.size() > 0) {
            for (AppBean info : list) {
                initDownloadBean(context, info);
            }
        }
    }

    /**
     * Resolves the URL with the same rule as getView and the click handler. Type "4" uses mainXml,
     * other types use appUrl, and null becomes "". It then looks up a stored download record for
     * that URL. A found record keeps its stored state and progress and only gets the app name and
     * URL refreshed. Otherwise a new bean in state 1 is made. The bean is attached to the app and
     * the app is indexed by the URL.
     */
    private void initDownloadBean(Activity context, AppBean info) {
        String url;
        if ("4".equals(info.getTechnologyType())) {
            if (info.getMainXml() == null) {
                url = "";
            } else {
                url = info.getMainXml();
            }
        } else if (info.getAppUrl() == null) {
            url = "";
        } else {
            url = info.getAppUrl();
        }
        NSMeapDownloadBean dbBean = NSMeapDownloadHelper.getInstance(context,
                FilePathUtil.getDefaultDataBasePath(context)).getDownLoadBeanByUrl(url);
        NSMeapDownloadBean downloadBean;
        if (dbBean != null) {
            downloadBean = dbBean;
            downloadBean.setFileName(info.getAppName());
            downloadBean.setUrl(url);
        } else {
            downloadBean = new NSMeapDownloadBean();
            downloadBean.setFileName(info.getAppName());
            downloadBean.setUrl(url);
            downloadBean.setState(1);
        }
        info.downLoadBean = downloadBean;
        appBeans.put(url, info);
    }

    /**
     * 添加mList数据
     */
    public void addData(AppBean appBean) {
        // The app is indexed before notifying, so getView finds its appBeans entry. A null list or
        // a null app is ignored.
        if (mList != null && appBean != null) {
            mList.add(appBean);
            initDownloadBean(mContext, appBean);
            notifyDataSetChanged();
        }
    }

    /**
     * Two row types: type 1 when isShow or enforce equals 1, type 0 otherwise. getView inflates
     * the same layout for both, so the split only stops the ListView from recycling rows between
     * the two groups.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return mList.get(position).getIsShow() == 1
                || mList.get(position).getEnforce() == 1 ? 1 : 0;
    }

    public List<AppBean> getData() {
        return mList;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final View view;
        AppBean info = mList.get(position);
        // A null entry gets a bare placeholder View with no ViewHolder tag.
        if (info == null) {
            return new View(mContext);
        }
        final String url;
        if ("4".equals(info.getTechnologyType())) {
            if (info.getMainXml() == null) {
                url = "";
            } else {
                url = info.getMainXml();
            }
        } else if (info.getAppUrl() == null) {
            url = "";
        } else {
            url = info.getAppUrl();
        }
        // Needs the app to have been indexed by the constructor or addData. If another app has the
        // same URL, this returns that other app's bean.
        final NSMeapDownloadBean downloadBean = appBeans.get(url).downLoadBean;
        if (downloadBinder != null) {
            // Registers the shared listener again on every bind; the binder decides how repeat
            // registrations of one URL are kept.
            downloadBinder.addAdapterNSMeapOnStateChangeListener(url, listeners);
        }
        ViewHolder viewHolder;
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        } else {
            // Inflated with a null parent; the ViewHolder is attached as the tag so later binds
            // can reuse it.
            view = inflater.inflate(R.layout.item_search_app, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_icon = (ImageView) view.findViewById(R.id.item_app_image);
            viewHolder.name = (TextView) view.findViewById(R.id.item_app_name);
            viewHolder.size = (TextView) view.findViewById(R.id.item_app_developer);
            viewHolder.ratingBar = (RatingBar) view.findViewById(R.id.app_rate);
            viewHolder.version = (TextView) view.findViewById(R.id.item_app_type);
            viewHolder.mPB = (RoundProgressBar) view.findViewById(R.id.round_progress_bar);
            view.setTag(viewHolder);
        }
        // Tags the button with its URL, so the bar shows which download it belongs to.
        viewHolder.mPB.setTag(url);
        // The score is parsed as a double and truncated: "3.7" gives progress 3, and a score that
        // is not a number throws NumberFormatException. An empty or null score leaves the rating
        // as it is.
        if (!TextUtils.isEmpty(info.getScore())) {
            viewHolder.ratingBar.setProgress((int) Double.parseDouble(info.getScore()));
        }
        // The download count is written and then hidden in both modes. This view only becomes
        // visible below, reused as the "needs update" label for installed apps with upgrade equal
        // to 1.
        viewHolder.size.setText(info.getDownloadCount() + "");

        if (mMode == MODE_MARKET) {
            viewHolder.ratingBar.setVisibility(View.VISIBLE);
            viewHolder.size.setVisibility(View.GONE);
        } else {
            viewHolder.ratingBar.setVisibility(View.GONE);
            viewHolder.size.setVisibility(View.GONE);
        }
        viewHolder.name.setText(KeywordUtil.matcherSearchTitle(mContext,R.color.color_A027B6,info.getAppName(),keyword));
        viewHolder.version.setText(info.getAppTypeName());
        ImageLoader.getInstance().displayImage(info.getAppLogoFileUrl(),
                viewHolder.iv_icon, options);
        // The installed flag is computed fresh on each bind and cached on info for the click
        // handler. Type "3" checks for main.xml under the app key. Type "4" counts as installed
        // when isReg is true. Other types check the installed package by app key.
        if ("3".equals(info.getTechnologyType())) {
            if (AppInstalledUtil
                    .isAppInstalled(mContext, info.getAppKey(), "main.xml")) {
                info.setInstalled(true);
            } else {
                info.setInstalled(false);
            }
        } else if ("4".equals(info.getTechnologyType())) {
            if (info.isReg()) {
                info.setInstalled(true);
            } else {
                info.setInstalled(false);
            }
        } else {
            if (AppInstalledUtil.isAppInstalled(mContext, info.getAppKey())) {
                info.setInstalled(true);
            } else {
                info.setInstalled(false);
            }
        }
        // Base button status. Not installed gives DOWN. Installed gives UPDATE when upgrade is 1,
        // otherwise OPEN when registered, otherwise DOWN for type "4" and REGISTER for the others.
        // The download-state block below can still replace this status.
        if (info.isInstalled() == false) {
            setButtonBackgroundAndTextColor(viewHolder.mPB,
                    RoundProgressBar.ProgressStatus.DOWN);
        } else {
            setButtonBackgroundAndTextColor(viewHolder.mPB,
                    RoundProgressBar.ProgressStatus.OPEN);
            if (info.getUpgrade() == 1) {
                viewHolder.size.setVisibility(View.VISIBLE);
                viewHolder.size.setText(R.string.app_need_update);
                setButtonBackgroundAndTextColor(viewHolder.mPB,
                        RoundProgressBar.ProgressStatus.UPDATE);
            } else if (info.isReg()) {
                setButtonBackgroundAndTextColor(viewHolder.mPB,
                        RoundProgressBar.ProgressStatus.OPEN);
            } else {
                if ("4".equals(info.getTechnologyType())) {
                    setButtonBackgroundAndTextColor(viewHolder.mPB,
                            RoundProgressBar.ProgressStatus.DOWN);
                } else {
                    setButtonBackgroundAndTextColor(viewHolder.mPB,
                            RoundProgressBar.ProgressStatus.REGISTER);
                }
            }
        }

        // The handler captures this bind's info and downloadBean, so it acts on the state as of
        // the last bind and the live bean object.
        viewHolder.mPB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 已安装且无更新时直接打开应用
                if (info.isInstalled()) {
                    // An installed app with upgrade equal to 1 falls through this empty branch to
                    // the download path below, so an update uses the same state switch as a fresh
                    // download.
                    if (info.getUpgrade() == 1) {
                    } else {
                        AppBeanOperate.openApp(mContext, info);
                        return;
                    }
                }
                // 需要下载、更新或安装的情况
                String url;
                if ("4".equals(info.getTechnologyType())) {
                    if (info.getMainXml() == null) {
                        url = "";
                    } else {
                        url = info.getMainXml();
                    }
                } else if (info.getAppUrl() == null) {
                    url = "";
                } else {
                    url = info.getAppUrl();
                }
                // An app with no resolvable URL only gets a toast; no download is tried.
                if (null == url || url.equals("")) {
                    NSMeapToast.showToast(mContext, "应用版本不存在");
                    return;
                }
                if (downloadBinder != null) {
                    // FastClick.isFast filters rapid repeat taps; a filtered tap skips the switch
                    // but still requests a refresh below.
                    if (FastClick.isFast() == false) {
                        // State 1 checks the network settings and then starts. Downloading stops
                        // the transfer, and onStop later marks it paused. A finished download
                        // installs, and a paused one resumes. Any other state value does nothing.
                        switch (downloadBean.getState()) {
                            case 1:
                                isContinue(mContext, url, info);
                                break;
                            case NSMeapDownLoadCommon.DOWNLOAD_STATE_DOWNLOADING:
                                downloadBinder.stopDownLoad(url);
                                break;
                            case NSMeapDownLoadCommon.DOWNLOAD_STATE_OK:
                                NSMeapLogger.i("info.getTechnologyType()" + info.getTechnologyType());
                                // Handling a finished download by file path. Any other extension,
                                // such as "/d/app.bin", shows a cannot-install toast. "/d/app.apk"
                                // goes to the system installer. An empty path or "/d/app.zip" runs
                                // startDownload again.
                                if (!TextUtils.isEmpty(info.getAppFilePath())
                                        && !info.getAppFilePath().endsWith(".apk")
                                        && !info.getAppFilePath().endsWith(".zip")) {
                                    NSMeapToast.showToast(mContext, R.string.toast_app_can_not_installed);
                                } else if (TextUtils.isEmpty(info.getAppFilePath()) || info.getAppFilePath().endsWith(".apk") || info.getAppFilePath().endsWith(".zip")) {
                                    if (!TextUtils.isEmpty(info.getAppFilePath()) && info.getAppFilePath().endsWith(".apk"))
                                        AppUtil.autoInstallApk(mContext, info.getAppFilePath());
                                    else
                                        startDownload(url, info);
                                }
                                break;
                            case NSMeapDownLoadCommon.DOWNLOAD_STATE_PAUSEING:
                                startDownload(url, info);
                                break;
                        }
                    }
                } else {
                    NSMeapLogger.e("downloadBinder is null.");
                }
                // Any click that does not open an app requests timer refreshes and redraws at
                // once.
                needRefresh = true;
                notifyDataSetChanged();
            }
        });
        // Type "4" rows ignore the download state. Their button comes only from registration and
        // the upgrade flag, through resumeButtonToDown.
        if (info != null && "4".equals(info.getTechnologyType())) {
            resumeButtonToDown(info, viewHolder.mPB);
        } else {

            // For other types the download state overrides the base status. State 1 recomputes it
            // with resumeButtonToDown. Downloading and paused show progress against allSize. A
            // finished download shows INSTALL, which resumeButton replaces when the app is already
            // installed.
            switch (downloadBean.getState()) {
                case 1:// 初始状态或者停止状态
                    setButtonBackgroundAndTextColor(viewHolder.mPB,
                            RoundProgressBar.ProgressStatus.DOWN);
                    resumeButtonToDown(info, viewHolder.mPB);
                    break;
                case NSMeapDownLoadCommon.DOWNLOAD_STATE_DOWNLOADING:// 下载中
                    viewHolder.mPB.setMax(downloadBean.getAllSize());
                    viewHolder.mPB.setProgress(downloadBean.getProgress());
                    setButtonBackgroundAndTextColor(viewHolder.mPB,
                            RoundProgressBar.ProgressStatus.DOWN_LOADING);
                    break;
                case NSMeapDownLoadCommon.DOWNLOAD_STATE_OK:
                    // 下载完成
                    setButtonBackgroundAndTextColor(viewHolder.mPB,
                            RoundProgressBar.ProgressStatus.INSTALL);
                    resumeButton(info, viewHolder.mPB);
                    break;
                case NSMeapDownLoadCommon.DOWNLOAD_STATE_PAUSEING:
                    viewHolder.mPB.setMax(downloadBean.getAllSize());
                    viewHolder.mPB.setProgress(downloadBean.getProgress());
                    setButtonBackgroundAndTextColor(viewHolder.mPB,
                            RoundProgressBar.ProgressStatus.DOWN_CONTINUE);
                    break;
            }
        }
        return view;
    }

    /**
     * 开启下载
     *
     * @param url
     * @param info
     */
    private void startDownload(String url, AppBean info) {
        // The listener is registered before the transfer starts so that no early callback is
        // missed. The file goes to the default download folder plus the app key as file name.
        // Callers reach this method only after checking that downloadBinder is not null.
        downloadBinder.addNSMeapOnStateChangeListener(url, listeners);// 安装监听
        downloadBinder
                .startDownLoadByUrl(
                        url,
                        FilePathUtil.getDefaultDownLoadPath(mContext)
                                + File.separator + info.getAppKey(), false, info);
    }

    /**
     * Restarts the timer only if onStop cancelled it. A cancelled java.util.Timer cannot schedule
     * again, hence a new one.
     */
    public void onResume() {
        status = true;
        if (timer == null) {
            startTimer();
        }
    }

    /**
     * Stops redraws and frees the timer thread. Until onResume, the listener still updates bean
     * states, but only onSuccess and onStop redraw.
     */
    public void onStop() {
        status = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 设置progressbar状态
     *
     * @param mApp
     * @param down
     */
    private void resumeButton(final AppBean mApp, RoundProgressBar down) {
        if (mApp == null)
            return;
        down.setVisibility(View.VISIBLE);
        if ("3".equals(mApp.getTechnologyType())) {
            if (AppInstalledUtil.isAppInstalled(mContext, mApp.getAppKey(),
                    "main.xml")) {
                mApp.setInstalled(true);
                if (mApp.isReg()) {
                    setButtonBackgroundAndTextColor(down,
                            RoundProgressBar.ProgressStatus.OPEN);
                } else {
                    setButtonBackgroundAndTextColor(down,
                            RoundProgressBar.ProgressStatus.REGISTER);
                }
                if (mApp.getUpgrade() == 1) {
                    setButtonBackgroundAndTextColor(down,
                            RoundProgressBar.ProgressStatus.UPDATE);
                }
            }
        } else if ("4".equals(mApp.getTechnologyType())) {
            if (mApp.isReg()) {
                if (mApp.getUpgrade() == 1) {
                    setButtonBackgroundAndTextColor(down,
                            RoundProgressBar.ProgressStatus.UPDATE);
                } else {
                    setButtonBackgroundAndTextColor(down,
                            RoundProgressBar.ProgressStatus.OPEN);
                }
            } else {
                setButtonBackgroundAndTextColor(down,
                        RoundProgressBar.ProgressStatus.DOWN);
            }
        } else {
            if (AppInstalledUtil.isAppInstalled(mContext, mApp.getAppKey())) {
                mApp.setInstalled(true);
                if (mApp.isReg()) {
                    setButtonBackgroundAndTextColor(down,
                            RoundProgressBar.ProgressStatus.OPEN);
                } else {
                    setButtonBackgroundAndTextColor(down,
                            RoundProgressBar.ProgressStatus.REGISTER);
                }

                if (mApp.getUpgrade() == 1) {
                    setButtonBackgroundAndTextColor(down,
                            RoundProgressBar.ProgressStatus.UPDATE);
                }
            } else {
                setButtonBackgroundAndTextColor(down,
                        RoundProgressBar.ProgressStatus.INSTALL);
            }
        }
    }

    /**
     * Same decision tree as resumeButton, except that a non-"3", non-"4" app that is not installed
     * falls back to DOWN instead of INSTALL. A type "3" app without main.xml keeps whatever status
     * the caller set before.
     */
    private void resumeButtonToDown(final AppBean mApp, RoundProgressBar down) {
        if (mApp == null)
            return;
        down.setVisibility(View.VISIBLE);
        if ("3".equals(mApp.getTechnologyType())) {
            if (AppInstalledUtil.isAppInstalled(mContext, mApp.getAppKey(),
                    "main.xml")) {
                mApp.setInstalled(true);
                if (mApp.isReg()) {
                    setButtonBackgroundAndTextColor(down,
                            RoundProgressBar.ProgressStatus.OPEN);
                } else {
                    setButtonBackgroundAndTextColor(down,
                            RoundProgressBar.ProgressStatus.REGISTER);
                }
                if (mApp.getUpgrade() == 1) {
                    setButtonBackgroundAndTextColor(down,
                            RoundProgressBar.ProgressStatus.UPDATE);
                }
            }
        } else if ("4".equals(mApp.getTechnologyType())) {
            if (mApp.isReg()) {
                if (mApp.getUpgrade() == 1) {
                    setButtonBackgroundAndTextColor(down,
                            RoundProgressBar.ProgressStatus.UPDATE);
                } else {
                    setButtonBackgroundAndTextColor(down,
                            RoundProgressBar.ProgressStatus.OPEN);
                }
            } else {
                setButtonBackgroundAndTextColor(down,
                        RoundProgressBar.ProgressStatus.DOWN);
            }
        } else {
            if (AppInstalledUtil.isAppInstalled(mContext, mApp.getAppKey())) {
                mApp.setInstalled(true);
                if (mApp.isReg()) {
                    setButtonBackgroundAndTextColor(down,
                            RoundProgressBar.ProgressStatus.OPEN);
                } else {
                    setButtonBackgroundAndTextColor(down,
                            RoundProgressBar.ProgressStatus.REGISTER);
                }

                if (mApp.getUpgrade() == 1) {
                    setButtonBackgroundAndTextColor(down,
                            RoundProgressBar.ProgressStatus.UPDATE);
                }
            } else {
                setButtonBackgroundAndTextColor(down,
                        RoundProgressBar.ProgressStatus.DOWN);
            }
        }
    }

    /**
     * 下载应用更新
     *
     * @param isHasUpdate
     * @return
     */
    private boolean downUpdateApps(boolean isHasUpdate) {
        for (AppBean app : mList) {
            final String url;
            if ("4".equals(app.getTechnologyType())) {
                if (app.getMainXml() == null) {
                    url = "";
                } else {
                    url = app.getMainXml();
                }
            } else if (app.getAppUrl() == null) {
                url = "";
            } else {
                url = app.getAppUrl();
            }
            if (app.getUpgrade() == 1 && !TextUtils.isEmpty(url)) {
                downloadBinder.addNSMeapOnStateChangeListener(url, listeners);
                isHasUpdate = true;
                downloadBinder.startDownLoadByUrl(
                        url,
                        FilePathUtil.getDefaultDownLoadPath(mContext)
                                + File.separator + app.getAppKey(), false, app);
            }

        }
        return isHasUpdate;
    }

    /**
     * Download callbacks keyed by URL. Each callback skips URLs missing from appBeans, updates the
     * matching bean and sets needRefresh. onSuccess and onStop also post an immediate redraw,
     * because the timer only redraws while the binder reports a running download.
     */
    public class NSMeapONStateChangeListener implements
            DataTransferThread.NSMeapOnStateChangeListener {
        @Override
        public void onStart(String url, String savePath) {
            NSMeapLogger.i("开始下载" + url);
            if (url != null && appBeans != null && appBeans.get(url) != null
                    && appBeans.get(url).downLoadBean != null) {
                appBeans.get(url).downLoadBean.setState(NSMeapDownLoadCommon.DOWNLOAD_STATE_DOWNLOADING);
            }
            needRefresh = true;
        }

        @Override
        public void onLoading(String url, int allSize, int progress, int rate) {
            if (url != null && appBeans != null && appBeans.get(url) != null
                    && appBeans.get(url).downLoadBean != null) {
                appBeans.get(url).downLoadBean.setProgress(progress);
                appBeans.get(url).downLoadBean.setRate(rate);
                appBeans.get(url).downLoadBean.setAllSize(allSize);
                appBeans.get(url).downLoadBean.setState(NSMeapDownLoadCommon.DOWNLOAD_STATE_DOWNLOADING);
            }
            needRefresh = true;
        }

        @Override
        public void onSuccess(String url, String savePath, String token) {
            if (url != null && appBeans != null && appBeans.get(url) != null
                    && appBeans.get(url).downLoadBean != null) {
                appBeans.get(url).setAppFilePath(savePath);
                appBeans.get(url).downLoadBean.setState(NSMeapDownLoadCommon.DOWNLOAD_STATE_OK);
                appBeans.get(url).downLoadBean.setSavePath(savePath);
            }
            needRefresh = true;
            postNotify();
        }

        @Override
        public void onFailure(String url, String msg) {
            NSMeapLogger.i("下载出错 :: " + msg);
            if (url != null && appBeans != null && appBeans.get(url) != null
                    && appBeans.get(url).downLoadBean != null) {
                appBeans.get(url).downLoadBean.setState(1);
            }
            needRefresh = true;
            postToast(msg);
        }

        @Override
        public void onStop(String url) {
            NSMeapLogger.i("下载暂停");
            if (url != null && appBeans != null && appBeans.get(url) != null
                    && appBeans.get(url).downLoadBean != null) {
                appBeans.get(url).downLoadBean.setState(NSMeapDownLoadCommon.DOWNLOAD_STATE_PAUSEING);
            }
            postNotify();
            needRefresh = true;
        }

        @Override
        public void onWaiting(String url) {
            if (url != null && appBeans != null && appBeans.get(url) != null
                    && appBeans.get(url).downLoadBean != null) {
                NSMeapLogger.e("---url---:" + appBeans.get(url).downLoadBean);
                appBeans.get(url).downLoadBean.setState(NSMeapDownLoadCommon.DOWNLOAD_STATE_DOWNLOADING);
            }
            needRefresh = true;
        }
    }

    /**
     * Shows the toast on the thread that created the adapter, whatever thread the callback came
     * from.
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
     * Runs notifyDataSetChanged on the thread that created the adapter, whatever thread the
     * callback came from.
     */
    private void postNotify() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    private void setButtonBackgroundAndTextColor(RoundProgressBar round,
                                                 RoundProgressBar.ProgressStatus down) {
        round.setStatus(down);
    }

    /**
     * Decides only from the stored preferences. If allowUnWifi is set, the download starts at
     * once. Otherwise, if allowOperationUnWifi is set, a confirmation dialog appears while
     * needDisplayDialog is true and the download starts directly once it is false. If neither is
     * set, a toast says the mobile network setting is off and nothing starts.
     */
    private void isContinue(final Context context, final String url, final AppBean appBean) {
        boolean allowUnWifi = SharePreferenceUtil.getInstance(context)
                .isAllowUnWifi();
        if (allowUnWifi) {
            startDownload(url, appBean);
        } else {
            boolean allowOperationUnWifi = SharePreferenceUtil.getInstance(
                    context).getAllowOperationUnWifi();
            if (allowOperationUnWifi) {
                boolean needDisplayDialog = SharePreferenceUtil.getInstance(
                        context).getNeedDisplayDialog();
                if (needDisplayDialog) {
                    showDialogUnWifi(context, url, appBean);
                } else {
                    startDownload(url, appBean);
                }
            } else {
                NSMeapToast.showToast(context, R.string.toast_mobile_network_config_close);
            }
        }
    }

    /**
     * Confirm dismisses the dialog, clears needDisplayDialog so later downloads skip it, and
     * starts the download. Cancel opens NetConfigActivity through AppManager. That path casts
     * context to Activity, so the context must be an Activity.
     */
    private void showDialogUnWifi(final Context context, final String url, final AppBean appBean) {
        final ConfirmDialog dialog = new ConfirmDialog(context,
                context.getString(R.string.dialog_mobile_network_title),
                context.getString(R.string.dialog_mobile_network_message));
        dialog.setConfirmText(context.getString(R.string.dialog_mobile_network_button_1),
                new ConfirmDialog.ClickListenerInterface() {
                    @Override
                    public void doOperate() {
                        dialog.dismiss();
                        SharePreferenceUtil.getInstance(context)
                                .setNeedDisplayDialog(false);
                        startDownload(url, appBean);
                    }
                });
        dialog.setCancleText(context.getString(R.string.dialog_mobile_network_button_2),
                new ConfirmDialog.ClickListenerInterface() {
                    @Override
                    public void doOperate() {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.setClass(context, NetConfigActivity.class);
                        AppManager.getAppManager().startActivity(
                                (Activity) context, intent, "");
                    }
                });
        dialog.show();
    }
}
