/*
 * Feeds a RecyclerView with app cards built from a list of AppBean, or with one placeholder row
 * when that list is null or empty. getItemCount and getItemViewType agree on that empty case.
 * onCreateViewHolder then inflates either the placeholder or a card layout, framed or plain as
 * fixed in the constructor. onBindViewHolder fills the name and icon, records the holder in
 * loadingMap under the app's URL and refreshes the bean's installed flag. The list given to the
 * constructor is kept by reference and shared by addData, getData and every bind, while onResume
 * queues a rebind of all rows on the main thread.
 */
package com.alritro.nest.market.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.utils.AppInstalledUtil;
import com.alritro.nest.utils.ScreanDPUtil;
import com.alritro.park.R;

import java.util.HashMap;
import java.util.List;

public class RecycleAppAdapterStateFour extends
        RecyclerView.Adapter<RecycleAppAdapterStateFour.ViewHolder> {
    /**
     * 应用市场
     */
    public static final int MODE_MARKET = 1;

    /**
     * 我的应用
     */
    public static final int MODE_MYAPP = 2;
    private int mMode;
    public static final int ITEM_TYPE_NOMAL = 1;

    public static final int ITEM_TYPE_EMPTY = 2;

    private boolean bo = false;
    private Activity mContext;
    private List<AppBean> mList;
    private LayoutInflater inflater;
    private boolean status = true;
    private DisplayImageOptions options;

    private Handler mHandler;
    /**
     * Maps the URL picked in onBindViewHolder to the holder most recently bound for it. A later
     * row with the same URL, including every row whose URL resolves to "", replaces the earlier
     * entry, and nothing in this class removes entries.
     */
    public HashMap<String, ViewHolder> loadingMap = new HashMap<String, ViewHolder>();

    private onItemClickLinstener mOnItemClickLinstener;

    public onItemClickLinstener getmOnItemClickLinstener() {
        return mOnItemClickLinstener;
    }

    public void setmOnItemClickLinstener(
            onItemClickLinstener mOnItemClickLinstener) {
        this.mOnItemClickLinstener = mOnItemClickLinstener;
    }

    public interface onItemClickLinstener {
        void onItemClick(AppBean data);
    }

    private boolean hasFrame = false;

    public RecycleAppAdapterStateFour(Activity context, int mode,
            List<AppBean> list, boolean hasFrame) {
        mMode = mode;
        inflater = LayoutInflater.from(context);
        mContext = context;
        mList = list;
        this.hasFrame = hasFrame;
        // Bound to the main looper so that onResume can post its refresh to the UI thread
        // whichever thread calls it.
        mHandler = new Handler(Looper.getMainLooper());
        // Shows the default store icon for empty or failed URIs, decodes to RGB_565 with an
        // integer sample size, caches in memory and on disk, honours EXIF orientation, and rounds
        // corners with a 14dp radius converted to pixels for this screen.
        this.options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_appstore_def)
                .showImageOnFail(R.drawable.ic_appstore_def)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(ScreanDPUtil.convertDpToPixel(context, 14.0F)))
                .build();
    }

    public void addData(AppBean appBean) {
        if (mList != null && appBean != null) {
            mList.add(appBean);
            // Rebinds every row rather than inserting one, so a grown count and the move from the
            // placeholder row to a real card (the same count of 1) both reach the list.
            notifyDataSetChanged();
        }
    }

    @Override
    public RecycleAppAdapterStateFour.ViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        RecycleAppAdapterStateFour.ViewHolder vh;
        // The placeholder type arises only for an empty list, so view_no_more is inflated for the
        // single row that getItemCount reports.
        if (viewType == ITEM_TYPE_EMPTY) {
            vh = new RecycleAppAdapterStateFour.ViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.view_no_more, parent, false));
        } else {
            if (hasFrame) {
                vh = new RecycleAppAdapterStateFour.ViewHolder(LayoutInflater
                        .from(parent.getContext()).inflate(
                                R.layout.item_more_with_frame, parent, false));
            } else {
                vh = new RecycleAppAdapterStateFour.ViewHolder(LayoutInflater
                        .from(parent.getContext()).inflate(R.layout.item_more,
                                parent, false));
            }
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(
            RecycleAppAdapterStateFour.ViewHolder viewHolder,
            final int position) {
        if (getItemViewType(position) == ITEM_TYPE_EMPTY) {
            // 空布局没有要处理的东西
        } else {
            AppBean info = mList.get(position);
            if (info != null) {
                String url = "";
                // Technology type "4" takes its URL from mainXml and every other type takes it
                // from appUrl. A null in the chosen field becomes "", so loadingMap never gets a
                // null key from here.
                if ("4".equals(info.getTechnologyType())) {
                    if (info.getMainXml() == null) {
                        url = "";
                    } else {
                        url = info.getMainXml();
                    }
                } else {
                    if (info.getAppUrl() == null) {
                        url = "";
                    } else {
                        url = info.getAppUrl();
                    }
                }
                // The listener is replaced on every bind. It looks the bean up by the bound
                // position only when clicked, so it passes on whatever mList holds at that index
                // at click time.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mOnItemClickLinstener != null) {
                            mOnItemClickLinstener.onItemClick(mList.get(position));
                        }
                    }
                });
                loadingMap.put(url, viewHolder);
                viewHolder.name.setText(info.getAppName());
                ImageLoader.getInstance().displayImage(info.getAppLogoFileUrl(),
                        viewHolder.iv_icon);
                // Installed state is recomputed on every bind and written into the shared bean, so
                // each bean reflects the device as of the last time its row was shown.
                info.setInstalled(AppInstalledUtil.checkAppInstalled(mContext, info.getAppKey(), info.getTechnologyType()));
            }
        }
    }

    @Override
    public long getItemId(int i) {
        return super.getItemId(i);
    }

    @Override
    public int getItemViewType(int position) {
        // Any position gets the placeholder type when the list is null or empty. For example, an
        // empty list gives a count of 1 with ITEM_TYPE_EMPTY, and a list of 3 gives a count of 3
        // with ITEM_TYPE_NOMAL for each row.
        if (mList == null || mList.size() == 0) {
            return ITEM_TYPE_EMPTY;
        }
        return ITEM_TYPE_NOMAL;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (mList != null && mList.size() != 0) {
            count = mList.size();
        } else {
            count = 1;
        }
        return count;
    }

    /**
     * Returns the same list object the adapter binds from, so changes made through it appear only
     * after a notify call.
     */
    public List<AppBean> getData() {
        return mList;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        ImageView iv_icon;

        public ViewHolder(View v) {
            super(v);
            assignViews();
        }

        private View findViewById(int id) {
            return itemView.findViewById(id);
        }

        private void assignViews() {
            iv_icon = (ImageView) findViewById(R.id.iv_icon);
            name = (TextView) findViewById(R.id.item_app_name);
        }

        public void updateLoading(int downloadSize, int totalSize) {

        }

        public void updateSuccess() {

        }

        public void updateStop() {

        }

    }

    /**
     * Posted rather than called directly so the notify runs on the main thread. It covers rows 0
     * to size-1 and is skipped when the list is null or empty, which leaves the placeholder row
     * untouched.
     */
    public void onResume() {
        this.status = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mList != null && mList.size() > 0) {
                    notifyItemRangeChanged(0, mList.size());
                }
            }
        });
    }

    public void onStop() {
        this.status = false;
    }

}
