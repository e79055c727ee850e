/*
 * Base fragment that implements the two-way pull-to-refresh listener with empty callbacks, logs
 * visibility changes and turns HTTP failure messages into toasts for the user. handleFailure
 * inspects the exception carried in msg.obj, testing specific types before general ones, and
 * closes the loading dialog before doing anything else. onBackPressed gives the child fragment
 * held in the field the first chance to consume a back press.
 */
package com.alritro.nest.mine.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.BaseFragment;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * 功能：基类
 */
public class MineBaseFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2{
    
	/**
	 * Optional child fragment that gets the back press first; when null, the press goes straight
	 * to BaseFragment.
	 */
	protected BaseFragment fragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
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
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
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
	 * Does nothing; a subclass that enables pulls must override both refresh callbacks.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		
	}
	
	/**
	 * Http请求异常处理
	 * @param msg
	 */
	protected void handleFailure(Context context, Message msg) {
		// The dialog is dismissed first, so it closes even when msg.obj is null or of an unknown
		// type.
		dismissDialogLoading();
		if (null != msg.obj) {
			// Order matters: HttpHostConnectException is a subclass of ConnectException, so it
			// must be tested first to get its own toast. The catch-all Exception branch comes
			// last, so it only sees causes that no earlier branch matched.
			if (msg.obj instanceof NSMeapHttpServerErrorException) {
				NSMeapLogger.i("NSMeapHttpServerErrorException");
				NSMeapHttpServerErrorException exception = (NSMeapHttpServerErrorException) msg.obj;
				int serverCode = exception.serverCode;
				String message = exception.message;
				String detail = exception.detail;
				// Code, message and detail are joined with no separators; for example, 500,
				// "error" and "x" give "500errorx".
				NSMeapToast.showToast(context, serverCode + message + detail);
			} else if (msg.obj instanceof HttpHostConnectException) {
				NSMeapLogger.i("HttpHostConnectException");
				NSMeapToast.showToast(context, "\u8bf7\u68c0\u67e5\u624b\u673a\u7f51\u7edc");
			} else if (msg.obj instanceof ConnectTimeoutException) {
				NSMeapLogger.i("ConnectTimeoutException");
				NSMeapToast.showToast(context, "\u8054\u7f51\u8d85\u65f6\uff0c\u8bf7\u91cd\u8bd5");
			} else if (msg.obj instanceof ConnectException) {
				NSMeapLogger.i("ConnectException");
				NSMeapToast.showToast(context, "\u8054\u7f51\u8d85\u65f6\uff0c\u8bf7\u91cd\u8bd5");
			} else if (msg.obj instanceof SocketTimeoutException) {
				NSMeapLogger.i("SocketTimeoutException");
				NSMeapToast.showToast(context, "\u7f51\u7edc\u8fde\u63a5\u8d85\u65f6\uff0c\u8bf7\u91cd\u8bd5");
			} else if (msg.obj instanceof UnknownHostException) {
				NSMeapLogger.i("UnknownHostException");
				NSMeapToast.showToast(context, "\u8bf7\u68c0\u67e5\u624b\u673a\u7f51\u7edc");
			} else if (msg.obj instanceof IllegalStateException) {
				NSMeapLogger.i("IllegalStateException");
				NSMeapToast.showToast(context, "\u4fe1\u606f\u8fd4\u56de\u5f02\u5e38");
			} else if (msg.obj instanceof java.lang.Exception) {
				NSMeapLogger.i("Exception");
				NSMeapLogger.i("msg.obj :: " + msg.obj);
			} else {
				
				NSMeapLogger.i("msg.obj :: " + msg.obj);
			}
		} else {
			NSMeapLogger.e("msg.obj is null.");
		}
	}
	
	@Override
	public boolean onBackPressed() {
		// Returns true as soon as the child consumes the press; otherwise it falls back to
		// BaseFragment's handling.
		if(fragment != null) {
			if(fragment.onBackPressed()) {
				return true;
			}
		}
		return super.onBackPressed();
	}
}
