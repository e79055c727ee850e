/*
 * Base fragment for the document screens: it registers as list-item, click and pull-to-refresh
 * listener, and its lifecycle overrides only call through to BaseFragment apart from logging
 * visibility changes. handleFailure closes the loading dialog and then turns the object carried by
 * a failed request's Message into a toast or a log entry. onBackPressed lets the child fragment
 * held in the fragment field consume a back press before falling back to BaseFragment.
 */
package com.alritro.nest.document.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.BaseFragment;
import com.alritro.nest.document.net.DocumentRequest;
import com.alritro.park.R;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * Description : 文件fragment父类<br>
 */
public class DocumentFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener,PullToRefreshBase.OnRefreshListener2{

    /**
     * Child fragment that gets the first chance at a back press; nothing here assigns it, so it
     * stays null unless a subclass sets it.
     */
    protected BaseFragment fragment;  //存放当前显示的 Fragment

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    //重写该方法可以监听  Fragment 是否可见
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only logs the flag; no loading or refreshing is tied to visibility here.
        NSMeapLogger.i("isVisibleToUser :: " + isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        NSMeapLogger.i("isVisibleToUser :: " + hidden);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Does nothing here, as do onClick and the two pull-to-refresh callbacks; subclasses override
     * the ones whose listeners they register.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 处理请求失败
     * @param msg
     */
    protected void handleFailure(final Context context, Message msg) {
        // The loading dialog is closed first, so it disappears on every outcome, including a null
        // msg.obj.
        dismissDialogLoading();
        if (msg.obj != null) {
            // Server-side errors are told apart by their numeric serverCode; message and detail
            // come from the same exception object.
            if (msg.obj instanceof NSMeapHttpServerErrorException) {
                NSMeapLogger.i("NSMeapHttpServerErrorException");
                NSMeapHttpServerErrorException exception = (NSMeapHttpServerErrorException) msg.obj;
                int serverCode = exception.serverCode; //服务器端错误码
                String message = exception.message;
                String detail = exception.detail;

                // Codes 1201, 1202 and 1205 show the server's own message, and 1203 and 1204 show
                // local string resources. Any other code shows code, message and detail joined
                // with no separator, e.g. 1300, "Fail" and "x" give "1300Failx".
                if (serverCode == DocumentRequest.ERROR_CODE_1201) {
                    NSMeapToast.showToast(context, message);
                } else if (serverCode == DocumentRequest.ERROR_CODE_1202) {
                    NSMeapToast.showToast(context, message);
                // This continues the 1201/1202 check as one chain, so only unknown codes reach the
                // else branch below and its combined toast.
                } else if (serverCode == DocumentRequest.ERROR_CODE_1203) {
                    //同名文件
                    NSMeapToast.showToast(context, R.string.toast_same_name_1203);
                } else if (serverCode == DocumentRequest.ERROR_CODE_1204) {
                    //同名文件夹
                    NSMeapToast.showToast(context, R.string.toast_same_name_1204);
                } else if (serverCode == DocumentRequest.ERROR_CODE_1205) {
                    NSMeapToast.showToast(context, message);
                } else {
                    NSMeapToast.showToast(context, serverCode + message + detail);
                }
            } else {
                // Order matters: in Apache HttpClient HttpHostConnectException extends
                // ConnectException, so it has to be tested before the ConnectException branch or
                // it would get the timeout text instead of the check-network text.
                if (msg.obj instanceof HttpHostConnectException) {
                    NSMeapLogger.i("HttpHostConnectException");
                    NSMeapToast.showToast(context, "请检查手机网络");
                } else if (msg.obj instanceof ConnectTimeoutException) {
                    NSMeapLogger.i("ConnectTimeoutException");
                    NSMeapToast.showToast(context, "联网超时，请重试");
                } else if (msg.obj instanceof ConnectException) {
                    NSMeapLogger.i("ConnectException");
                    NSMeapToast.showToast(context, "联网超时，请重试");
                } else if (msg.obj instanceof SocketTimeoutException) {
                    NSMeapLogger.i("SocketTimeoutException");
                    NSMeapToast.showToast(context, "网络连接超时，请重试");
                } else if(msg.obj instanceof UnknownHostException){
                    NSMeapLogger.i("UnknownHostException");
                    NSMeapToast.showToast(context, "请检查手机网络");
                } else if(msg.obj instanceof IllegalStateException){
                    NSMeapLogger.i("IllegalStateException");
                    NSMeapToast.showToast(context, "信息返回异常");
                } else if (msg.obj instanceof Exception) {
                    // Any other exception is only logged, so the user sees no toast for it.
                    NSMeapLogger.i("Exception");
                    NSMeapLogger.i("msg.obj :: " + msg.obj);
                } else {
                    NSMeapLogger.i("msg.obj :: " + msg.obj);
                }
            }

        } else {
            // With no payload there is nothing to report, so only an error is logged.
            NSMeapLogger.e("msg.obj is null.");
        }
    }


    @Override
    public boolean onBackPressed() {
        // A child that returns true consumes the press; otherwise BaseFragment decides.
        if (fragment != null && fragment.onBackPressed()) {
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }
}
