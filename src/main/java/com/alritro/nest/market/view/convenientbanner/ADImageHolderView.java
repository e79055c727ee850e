package com.alritro.nest.market.view.convenientbanner;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alritro.UcManager;
import com.alritro.nest.home.bean.NoticeBean;
import com.alritro.nest.home.util.HomeOpenApp;
import com.alritro.nest.market.utils.ImageOptions;
import com.alritro.park.R;

/**
 * A Home banner page: the ad's cover image (a file-centre token, or a URL when its source is
 * "network"); a tap opens the notice app at the ad, as the notice ticker does.
 */
public class ADImageHolderView implements CBPageAdapter.Holder<NoticeBean> {
    private static final String NOTICE_APP_KEY = "eEjGb8v7DxpQfbbESV36So4v";
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, final NoticeBean data) {
        imageView.setImageResource(R.drawable.app_recommand);
        if (data == null) {
            return;
        }
        if (!TextUtils.isEmpty(data.coverImageUrl)) {
            String url = "network".equals(data.source) ? data.coverImageUrl
                    : UcManager.getDownloadUrl(context, data.coverImageUrl);
            ImageLoader.getInstance().displayImage(url, imageView, ImageOptions.getRecommendImageOP());
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeOpenApp.openAppWithId((Activity) view.getContext(), NOTICE_APP_KEY, "notice", data.id);
            }
        });
    }
}
