/*
 * Lets the user write a text comment with a star rating for one app version and post it to the
 * server. The bottom button and the title bar's right text both call commitComments, so both paths
 * share the same checks. commitComments validates the form with check, then builds an AppComment
 * from the inputs, the intent extras and the user name and id in preferences. addComments sends it
 * through an AddAppCommentsRequest on a NetRequestAsyncTask. The success callback passes the
 * response to handleAddComments, which clears the form, sets result code 100 and closes the screen
 * only when the server answers "true".
 */
package com.alritro.nest.market.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.alritro.meap.core.common.utils.StringUtil;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.market.bean.AppComment;
import com.alritro.nest.market.net.AddAppCommentsRequest;
import com.alritro.nest.market.net.NetRequestAsyncTask;
import com.alritro.nest.view.TitleView;
import com.alritro.park.R;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Date;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * <p>
 * 功能描述:添加评论页面
 * </p>
 */

public class AddCommentActivity extends BasicActivity implements
        View.OnClickListener {
    /**
     * Holds the activity so the anonymous network callback can show toasts without a qualified
     * this.
     */
    private Context context;
    /** 发布按钮 */
    private Button mAddCommentBT;
    /** 评论内容 */
    private EditText mContentET;
    /** 星星 */
    private RatingBar mStarRB;
    /**
     * Both values come from the launching intent's extras and are copied unchanged into every
     * AppComment; they are null if the caller did not put them.
     */
    private String appkey;
    private String appVersionId;
    private TitleView mTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_add_comment);
        context = this;
        initView();
        initTitle();

        appkey = getIntent().getStringExtra("appkey");
        appVersionId = getIntent().getStringExtra("appVersionId");
    }

    private void initView() {
        /** 按钮 */
        mAddCommentBT = (Button) findViewById(R.id.add_comment);
        mContentET = (EditText) findViewById(R.id.et_comment_content);
        mStarRB = (RatingBar) findViewById(R.id.app_rate);
        mAddCommentBT.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_comment:
                commitComments();
                break;
            default:
                break;
        }
    }

    /**
     * Applies two rules in order and toasts only the first that fails: the trimmed content must
     * not be empty, so input of only spaces is rejected, and the rating progress must be above
     * zero. Returns true only when both pass.
     */
    private boolean check() {
        boolean validate = false;
        if (StringUtil.isEmpty(mContentET.getText().toString().trim())) {
            NSMeapToast.showToast(this, "请输入评论内容");
        } else if (mStarRB.getProgress() <= 0) {
            NSMeapToast.showToast(this, "请选择评分");
        } else {
            validate = true;
        }
        return validate;
    }

    private void addComments(AppComment app) {
        NSMeapHttpRequest request = new AddAppCommentsRequest(this, app);
        // The request runs asynchronously once execute is called. Its AfterCallOperation sends the
        // outcome to success, which hands the raw result to handleAddComments, or to failed, which
        // reports it.
        new NetRequestAsyncTask(this, request,
                new NetRequestAsyncTask.AfterCallOperation() {

                    @Override
                    public void success(Object result) {
                        handleAddComments(result);
                    }

                    @Override
                    public void failed(Exception e, String result) {
                        // Each listed server, network and client exception type logs its own name
                        // and shows the same failure toast. Any other exception is only logged, so
                        // the user sees no message. A null exception is logged at error level.
                        if (null != e) {
                            //服务器错误
                            if (e instanceof NSMeapHttpServerErrorException) {
                                NSMeapLogger
                                        .i("NSMeapHttpServerErrorException");
                                NSMeapToast.showToast(context, "应用评论失败");
                            } else if (e instanceof ConnectTimeoutException) {
                                NSMeapLogger.i("ConnectTimeoutException");
                                NSMeapToast.showToast(context, "应用评论失败");
                            } else if (e instanceof ConnectException) {
                                NSMeapLogger.i("ConnectException");
                                NSMeapToast.showToast(context, "应用评论失败");
                            } else if (e instanceof SocketTimeoutException) {
                                NSMeapLogger.i("SocketTimeoutException");
                                NSMeapToast.showToast(context, "应用评论失败");
                            } else if (e instanceof HttpHostConnectException) {
                                NSMeapLogger.i("HttpHostConnectException");
                                NSMeapToast.showToast(context, "应用评论失败");
                            } else if (e instanceof UnknownHostException) {
                                NSMeapLogger.i("UnknownHostException");
                                NSMeapToast.showToast(context, "应用评论失败");
                            }
                            //客户端错误 IllegalStateException
                            else if (e instanceof IllegalStateException) {
                                NSMeapLogger.i("IllegalStateException");
                                NSMeapToast.showToast(context, "应用评论失败");
                            }
                            //其它捕获的错误
                            else if (e instanceof Exception) {
                                NSMeapLogger.i("Exception");
                            } else {
                                NSMeapLogger.i("e :: " + e);
                            }
                        } else {
                            NSMeapLogger.e("e :: " + e);
                        }
                    }
                }).execute();
    }

    /**
     * Accepts only an NSMeapHttpResponse whose response bean has the endpoint value exactly
     * "true". Any other value, such as "false" or null, leaves the form filled and the screen
     * open. Exceptions thrown here, including a failed cast, are caught and printed, so a bad
     * response never reaches the caller.
     */
    private void handleAddComments(Object msg) {

        try {
            if (null != msg && msg instanceof NSMeapHttpResponse) {
                NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg;
                DataBean dataBean = httpResponse.getBody().getResponseBean();
                if (null != dataBean) {
                    // The cast expects a String; any other type throws and is caught by the catch
                    // block below.
                    String value = (String) dataBean.getEndpointValue("value");
                    if ("true".equals(value)) {
                        NSMeapToast.showToast(this, "评论添加成功");
                        // Clearing the form before finishing leaves nothing to resubmit if the
                        // screen stays visible for a moment.
                        mContentET.setText("");
                        mStarRB.setProgress(0);
                        // Result code 100 lets a caller that started this screen for a result tell
                        // that a comment was added.
                        setResult(100);
                        AppManager.getAppManager().finishActivity();
                    }
                } else {
                    httpResponse.getBody().getErrorBean();
                }
            } else {
                NSMeapLogger.e("NSMeapHttpResponse不是msg.obj实例, msg.obj :: "
                        + (String) msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the title bar. The left icon closes the screen. The right text "发布" submits through
     * the same commitComments as the bottom button, so validation cannot be skipped.
     */
    private void initTitle() {
        mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
        mTitleView.setLeftIcon(R.drawable.back);
        mTitleView.setLeftText();
        mTitleView.setTitle("撰写评论");
        mTitleView.setRightText("发布");
        mTitleView.setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity();
            }
        });
        mTitleView.setRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 点击发布提交评论
                commitComments();
            }
        });
    }

    /**
     * Does nothing unless check passes. Then it fills the comment from the trimmed text, the
     * rating progress, the intent extras, the stored user and the current client time, and posts
     * it.
     */
    private void commitComments() {
        if (check()) {
            AppComment app = new AppComment();
            app.setAppKey(appkey);
            app.setAppVersionId(appVersionId);
            app.setCommentContent(mContentET.getText().toString().trim());
            app.setCommentLevel(mStarRB.getProgress());
            app.setCommentType(1);
            // User name and id are read from the private preferences file "imusername" under the
            // keys "username" and "nid". Each defaults to an empty string if never stored, so the
            // comment is still sent, just with a blank user.
            SharedPreferences mSharePreferences = getSharedPreferences(
                    "imusername", Context.MODE_PRIVATE);
            String username = mSharePreferences.getString("username", "");
            String userId = mSharePreferences.getString("nid", "");
            app.setCommentUser(username);
            app.setCommentUserId(userId);
            app.setCommentLevel(mStarRB.getProgress());
            app.setCreateTime(new Date());
            addComments(app);
        }
    }
}
