/*
 * Shows the asset balance screen as three tabbed pages (transaction, income, expenditure) held in
 * a ViewPager with a sliding tab strip, and requests the balance each time it resumes. onCreate
 * builds the fragment list and then calls initViewPager, which adds one tab label per string
 * resource and binds the adapter. The label array and the fragment list are in the same order, so
 * tab i shows fragment i. Replies come back through handler: success only checks and logs the
 * response body. Failure closes the loading dialog and then either toasts a server error code and
 * message or passes the message to the base class.
 */
package com.alritro.nest.mine.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.mine.activity.adapter.AssetsPageAdapter;
import com.alritro.nest.mine.activity.fragment.AssetsBaseFragment;
import com.alritro.nest.mine.activity.fragment.AssetsExpenditureFragment;
import com.alritro.nest.mine.activity.fragment.AssetsIncomeFragment;
import com.alritro.nest.mine.activity.fragment.AssetsTransactionFragment;
import com.alritro.nest.mine.net.MineAssetsRequest;
import com.alritro.nest.view.NSMeapPagerSlidingTabStrip;
import com.alritro.nest.view.TitleView;
import com.alritro.park.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 资产余额
 * 
 */
public class MineAssetsBalanceActivity extends BasicActivity {
    private LinearLayout mPagerSlidingLL;
    /**
     * Indexed by page position; its order must match the label array given to initViewPager.
     */
    private List<AssetsBaseFragment> fragments = new ArrayList<AssetsBaseFragment>();
    private NSMeapPagerSlidingTabStrip pagerTab;
    private ViewPager mPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_mine_assets_balance);
        /* 标题栏 */
        TitleView mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
        mTitleView.setTitle(R.string.mine_assets_balance);
        mTitleView.setLeftIcon(R.drawable.back); // 设置标题栏左侧图标
        mTitleView.setLeftText();
        mTitleView.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity(MineAssetsBalanceActivity.class);
            }
        });

        pagerTab = (NSMeapPagerSlidingTabStrip) findViewById(R.id.assets_slidingTabStrip);
        mPagerSlidingLL = (LinearLayout) findViewById(R.id.assets_pager_sliding_ll);
        mPager = (ViewPager) findViewById(R.id.assets_viewpager);
        pagerTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Tells the newly selected fragment it is now showing. The size check stops a
                // position past the list end, such as 3 with three fragments, from throwing.
                if (fragments != null && position < fragments.size()) {
                    fragments.get(position).onChanged(context);
                }
            }
        });

        // 添加fragment到集合中
        fragments.clear();
        // The order of these adds sets page order: 0 transaction, 1 income, 2 expenditure.
        fragments.add(AssetsTransactionFragment.newInstance(getString(R.string.text_assets_transaction)));
        fragments.add(AssetsIncomeFragment.newInstance(getString(R.string.text_assets_income)));
        fragments.add(AssetsExpenditureFragment.newInstance(getString(R.string.text_assets_expenditure)));

        initViewPager(new int[] { R.string.text_assets_transaction, R.string.text_assets_income, R.string.text_assets_expenditure });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen sends the balance request again; the
        // reply arrives at handler.
        MineAssetsRequest.getAssetsBalance(context, handler);
    }

    /** 初始化viewPager及pagerSlidingTabStrip */
    private void initViewPager(int[] nameRes) {
        LayoutInflater layoutInflater;
        // A null or empty array adds no labels, but the adapter is still bound below.
        if (nameRes != null && nameRes.length > 0) {
            for (int i = 0; i < nameRes.length; i++) {
                int res = nameRes[i];
                layoutInflater = LayoutInflater.from(context);
                // Each label is inflated with no parent and then inserted at index i, so labels
                // keep the array's order ahead of any children the layout already had.
                LinearLayout inflate = (LinearLayout) layoutInflater.inflate(R.layout.item_search_navigate, null);
                TextView textView = (TextView) inflate.findViewById(R.id.item_search_navigate);
                textView.setText(res);
                mPagerSlidingLL.addView(inflate, i);
            }
        }

        mPager.setAdapter(new AssetsPageAdapter(getSupportFragmentManager(), fragments));

        // The strip is bound after the adapter is set, so it can read the pager's pages.
        pagerTab.setViewPager(mPager);
    }

    /**
     * 处理请求成功
     * 
     * @param msg
     */
    private void handleSuccess(Message msg) {
        try {
            // Logs which check failed: no object, an object of the wrong type, or a body without a
            // response bean.
            if (msg.obj != null) {
                if (msg.obj instanceof NSMeapHttpResponse) {
                    NSMeapHttpResponse response = (NSMeapHttpResponse) msg.obj;
                    DataBean dataBean = response.getBody().getResponseBean();
                    if (dataBean == null) {
                        NSMeapLogger.e("dataBean is null.");
                    }
                } else {
                    NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: " + msg.obj);
                }
            } else {
                NSMeapLogger.e("msg.obj is null.");
            }
        } catch (Exception e) {
            // Any exception while reading the body, such as a null body, is printed and swallowed.
            e.printStackTrace();
        }
    }

    /**
     * 处理请求失败
     * 
     * @param msg
     */
    private void handleFailure(Message msg) {
        dismissDialogLoading();
        // 服务器异常
        if (msg.obj instanceof NSMeapHttpServerErrorException) {
            NSMeapLogger.i("NSMeapHttpServerErrorException");
            NSMeapHttpServerErrorException exception = (NSMeapHttpServerErrorException) msg.obj;
            int serverCode = exception.serverCode;
            String serverMsg = exception.message;
            // The code and message go on two lines; for example, code 500 with message "busy"
            // shows "500\nbusy".
            NSMeapToast.showToast(context, serverCode + "\n" + serverMsg);
        } else {
            // Other failures, including a null msg.obj (instanceof is false for null), go to
            // BasicActivity's handleException.
            handleException(context, msg);
        }
    }

    /**
     * 业务处理，创建handler来处理消息
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The what codes come from MineAssetsRequest; any other code is ignored.
            switch (msg.what) {
            case MineAssetsRequest.MSG_GET_ASSETS_BALANCE_SUCCESS:
                handleSuccess(msg);
                break;
            case MineAssetsRequest.MSG_GET_ASSETS_BALANCE_FAILURE:
                handleFailure(msg);
                break;
            default:
                break;
            }
            // Returning false lets the Handler also run its own handleMessage, which a plain
            // Handler leaves empty.
            return false;
        }
    });
}
