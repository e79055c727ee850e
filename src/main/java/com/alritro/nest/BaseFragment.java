/*
 * A base support Fragment that sets up a shared loading dialog in onCreate and gives subclasses
 * helpers to show and hide it. It turns failure Messages into toasts by exception type, toggles
 * empty-list views and prompts for an enterprise login. Context and the loading dialog exist only
 * once onCreate has run, so every helper that uses them must be called after that. Before
 * onCreate, showDialogLoading and dismissDialogLoading do nothing because of their null checks.
 */
package com.alritro.nest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.contacts.activity.CompanyListActivity;
import com.alritro.nest.view.ConfirmDialog;
import com.alritro.nest.view.LoadingDialog;
import com.alritro.park.R;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * The empty listener bodies let subclasses pass this as an item or click listener and override
 * only the callback they need.
 */
public class BaseFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Null until onCreate. Every helper below uses it for strings, toasts and dialogs.
     */
    protected BasicActivity context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The cast that follows throws ClassCastException if the host activity doesn't extend
        // BasicActivity, so every host must.
        super.onCreate(savedInstanceState);
        // 获得context
        this.context = (BasicActivity) getActivity();
        // 初始化loading
        initDialogLoading(context);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * One shared instance; each initDialogLoading call replaces it without dismissing the previous
     * one.
     */
    private LoadingDialog dialog;

    /**
     * 加载dialog
     */
    private void initDialogLoading(Context context) {
        dialog = new LoadingDialog(context, context.getString(R.string.dialog_data_loading));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Call this only while no loading dialog is showing. dismissDialogLoading acts only on the
     * current instance, so an older dialog that is already on screen would be left open.
     */
    protected void initDialogLoading(Context context, String msg) {
        dialog = new LoadingDialog(context, msg);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * 显示dialog
     */
    protected void showDialogLoading() {
        // The isShowing check makes repeated calls harmless, so nested loads show a single dialog.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 关闭dialog
     */
    protected void dismissDialogLoading() {
        try {
            if (dialog != null && dialog.isShowing()) {
                // Skips dismissing while the activity is finishing, and any exception thrown by
                // dismiss is printed instead of reaching the caller.
                if (!context.isFinishing()) {
                    dialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理异常
     *
     * @param msg
     */
    protected void handleError(Message msg) {
        // Order matters: HttpHostConnectException extends ConnectException, so it is tested first.
        // For example, a refused connection to the host gets its own message instead of the
        // generic connect toast.
        if (msg.obj != null) {
            if (msg.obj instanceof NSMeapHttpServerErrorException) {
                NSMeapLogger.i("NSMeapHttpServerErrorException");
                NSMeapToast.showToast(context, R.string.exception_NSMeapHttpServerErrorException);
            } else if (msg.obj instanceof HttpHostConnectException) {
                NSMeapLogger.i("HttpHostConnectException");
                NSMeapToast.showToast(context, R.string.exception_HttpHostConnectException);
            } else if (msg.obj instanceof ConnectTimeoutException) {
                NSMeapLogger.i("ConnectTimeoutException");
                NSMeapToast.showToast(context, R.string.exception_ConnectTimeoutException);
            } else if (msg.obj instanceof ConnectException) {
                NSMeapLogger.i("ConnectException");
                NSMeapToast.showToast(context, R.string.exception_ConnectException);
            } else if (msg.obj instanceof SocketTimeoutException) {
                // response 超时在这里
                NSMeapLogger.i("SocketTimeoutException");
                NSMeapToast.showToast(context, R.string.exception_SocketTimeoutException);
            } else if (msg.obj instanceof UnknownHostException) {
                NSMeapLogger.i("UnknownHostException");
                NSMeapToast.showToast(context, R.string.exception_UnknownHostException);
            } else if (msg.obj instanceof IllegalStateException) {
                NSMeapLogger.i("IllegalStateException");
                NSMeapToast.showToast(context, R.string.exception_IllegalStateException);
            } else if (msg.obj instanceof Exception) {
                NSMeapLogger.e("\nException :: " + msg.obj.toString());
            } else {
                NSMeapLogger.i("msg.obj :: " + msg.obj);
            }
        } else {
            NSMeapLogger.e("msg.obj is null.");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 按下返回键的动作，如果子Fragment或者activity有需要返回键事件的在此添加
     *
     * @return 是否处理了点击事件
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * 是否显示列表的数据为空的提示信息
     *
     * @param emptyView
     * @param isShow
     */
    protected void showEmptyView(View emptyView, boolean isShow) {
        // A null view is ignored. GONE removes the view from the layout, so it takes no space
        // while hidden.
        if (emptyView != null) {
            emptyView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 显示提示企业登录的对话框
     */
    protected void showDialog() {
        // This local dialog shadows the loading-dialog field, so the dismiss calls in both
        // listeners close only this confirmation.
        final ConfirmDialog dialog = new ConfirmDialog(context, "", getString(R.string.dialog_enterprise_message));
        //前往企业账号
        dialog.setConfirmText(context.getString(R.string.dialog_enterprise_button_enter), new ConfirmDialog.ClickListenerInterface() {
            @Override
            public void doOperate() {
                // Dismissing before starting CompanyListActivity keeps the dialog from being left
                // attached to the fragment's activity.
                dialog.dismiss();
                Intent enterpriseIntent = new Intent(context, CompanyListActivity.class);
                AppManager.getAppManager().startActivity(context, enterpriseIntent, "");
            }
        });
        //取消
        dialog.setCancleText(context.getString(R.string.cancel), new ConfirmDialog.ClickListenerInterface() {
            @Override
            public void doOperate() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
