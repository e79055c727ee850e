/*
 * Supplies the view for each banner page. createView builds one stretched ImageView per holder and
 * keeps it in a field. UpdateUI later fills that same view with a recommended app's image and
 * makes a tap open that app's detail screen.
 */
package com.alritro.nest.market.view.convenientbanner;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alritro.nest.market.MarketFragment;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.utils.ImageOptions;
import com.alritro.park.R;

public class NetworkImageHolderView implements CBPageAdapter.Holder<AppBean> {
    /**
     * This field is set by createView and read by UpdateUI, so createView has to run first.
     */
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        // 你可以通过layout文件来创建，也可以像我一样用代码创建，不一定是Image，任何控件都可以进行翻页
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, final AppBean data) {
        // The default drawable goes in first. The view shows it when data is null, when the image
        // file is empty, and until the loader delivers the image.
        imageView.setImageResource(R.drawable.app_recommand);
        if (data != null) {
            if (!TextUtils.isEmpty(data.getRecommandAppFile())) {
                ImageLoader.getInstance().displayImage(data.getRecommandAppFile(),
                        imageView,
                        ImageOptions.getRecommendImageOP());
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener keeps this call's data and context, so a tap opens the app
                    // bound in the latest UpdateUI. It casts the clicked view's context to
                    // Activity.
                    MarketFragment.goAppDeailActivity((Activity) view.getContext(), data, context.getString(R.string.title_app_market));
                }
            });
        }
    }
}
