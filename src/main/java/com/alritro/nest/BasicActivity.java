/*
 * Base screen for the app. onCreate tints the status bar on KitKat and later, registers the screen
 * with AppManager and builds a loading dialog. Between onResume and onStop two non-exported
 * broadcast receivers are registered: one opens an update prompt and the other forwards config
 * updates to the single ReceiverListener, which is also invoked on every resume. getResources
 * reapplies the stored text-size and language preferences on each call. The back key asks the
 * fragment first and otherwise finishes the screen through AppManager.
 */
package com.alritro.nest;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.alritro.meap.core.NSMeapActivity;
import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.model.User;
import com.alritro.nest.contacts.activity.CompanyListActivity;
import com.alritro.nest.market.service.ServiceUIGuard;
import com.alritro.nest.setting.Utils.SharePreferenceUtil;
import com.alritro.nest.utils.SystemBarTintManager;
import com.alritro.nest.view.ConfirmDialog;
import com.alritro.nest.view.LoadingDialog;
import com.alritro.park.R;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Locale;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * Subclasses override the empty onClick and onItemClick defaults, which are inherited as click
 * handlers.
 */
public class BasicActivity extends NSMeapActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Only one listener is held; setReceiverListener replaces it. It runs on each onResume and on
	 * each config-update broadcast.
	 */
	private ReceiverListener listener;

	public interface ReceiverListener {
		public void onReceive();
	}

	public static final String tag = "BasicActivity";

	/**
	 * initDialogLoading(Context, String) replaces this reference, so later show and dismiss calls
	 * act on the newest dialog.
	 */
	private LoadingDialog dialog;

	/**
	 * Assigned in onCreate, so it is null before super.onCreate returns.
	 */
	protected BasicActivity context;

	/**
	 * Consulted by onKeyDown before the screen finishes; null means the back key always finishes.
	 */
	protected BaseFragment fragment;

	/**
	 * Null whenever unregistered. The null check in onResume prevents registering twice, and
	 * onStop resets it so the next resume registers again.
	 */
	protected ShowDialogReceiver showDialogReceiver = null;
	private UpdateConfigReceiver uCReceiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_TRANSLUCENT_STATUS was added in API 19, so older devices skip the tint entirely.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			// The colour string is ARGB, giving black at partial alpha over the translucent status
			// bar.
			tintManager.setStatusBarTintColor(Color.parseColor("#22000000"));
		}
		AppManager.getAppManager().addActivity(this);
		context = this;
		// Runs after context is set; the default message comes from resources, so it follows the
		// language chosen in getResources.
		initDialogLoading(this);
	}

	/**
	 * Sets or clears only the translucent-status bit and leaves other window flags as they were.
	 * setAttributes is needed for the change to take effect.
	 */
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_show_dialog");
		if (showDialogReceiver == null) {
			showDialogReceiver = new ShowDialogReceiver();
			// RECEIVER_NOT_EXPORTED means only broadcasts from this app reach the receiver.
			this.registerReceiver(showDialogReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		}
		if (uCReceiver == null) {
			uCReceiver = new UpdateConfigReceiver();
			registerReceiver(uCReceiver, new IntentFilter(
					"com_alritro_nest_message_MessageCommand_update_config"), Context.RECEIVER_NOT_EXPORTED);
		}
		// The receivers are unregistered while stopped, so this call lets the listener catch up on
		// updates it missed.
		if (listener != null) {
			listener.onReceive();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with the registration in onResume. No broadcasts are delivered between onStop and
		// the next onResume.
		if (showDialogReceiver != null) {
			unregisterReceiver(showDialogReceiver);
			showDialogReceiver = null;
		}

		if (uCReceiver != null) {
			unregisterReceiver(uCReceiver);
			uCReceiver = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		dismissDialogLoading();
	}

	private void initDialogLoading(Context context) {
		dialog = new LoadingDialog(context,
				context.getString(R.string.dialog_data_loading));
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Replaces the current dialog with one showing a custom message.
	 */
	protected void initDialogLoading(Context context, String msg) {
		dialog = new LoadingDialog(context, msg);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
	}

	protected void showDialogLoading() {
		// The isShowing check keeps repeated calls from showing the dialog again.
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

	protected void showDialogLoading(Activity curActivity) {
		// Also requires AppManager to report the given activity as foreground, so a background
		// screen shows nothing.
		if (dialog != null && !dialog.isShowing()
				&& AppManager.getAppManager().isForeground(curActivity)) {
			dialog.show();
		}
	}

	protected void dismissDialogLoading() {
		try {
			// Exceptions thrown here are printed and swallowed, so callers never see a failure
			// from dismissing.
			if (dialog != null && dialog.isShowing() && !isFinishing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Picks a toast from the runtime type of msg.obj, and branch order matters.
	 * HttpHostConnectException is a subclass of ConnectException, so checking it first gives it
	 * its own message. Any other Exception is only logged, with no toast; a non-exception object
	 * is logged at info level.
	 */
	protected void handleException(Context context, Message msg) {
		if (msg.obj == null) {
			NSMeapLogger.e("msg.obj is null.");
		} else {
			if (msg.obj instanceof NSMeapHttpServerErrorException) {
				NSMeapLogger.i("NSMeapHttpServerErrorException");
				NSMeapToast.showToast(context,
						R.string.exception_NSMeapHttpServerErrorException);
			} else if (msg.obj instanceof HttpHostConnectException) {
				NSMeapLogger.i("HttpHostConnectException");
				NSMeapToast.showToast(context,
						R.string.exception_HttpHostConnectException);
			} else if (msg.obj instanceof ConnectTimeoutException) {
				NSMeapLogger.i("ConnectTimeoutException");
				NSMeapToast.showToast(context,
						R.string.exception_ConnectTimeoutException);
			} else if (msg.obj instanceof ConnectException) {
				NSMeapLogger.i("ConnectException");
				NSMeapToast.showToast(context,
						R.string.exception_ConnectException);
			} else if (msg.obj instanceof SocketTimeoutException) {
				NSMeapLogger.i("SocketTimeoutException");
				NSMeapToast.showToast(context,
						R.string.exception_SocketTimeoutException);
			} else if (msg.obj instanceof UnknownHostException) {
				NSMeapLogger.i("UnknownHostException");
				NSMeapToast.showToast(context,
						R.string.exception_UnknownHostException);
			} else if (msg.obj instanceof IllegalStateException) {
				NSMeapLogger.i("IllegalStateException");
				NSMeapToast.showToast(context,
						R.string.exception_IllegalStateException);
			} else if (msg.obj instanceof Exception) {
				NSMeapLogger.i("Exception");
				NSMeapLogger.e("Exception :: " + msg.obj.toString());
			} else {
				NSMeapLogger.i("msg.obj :: " + msg.obj);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means a held key acts only once. The key is consumed whether the
		// fragment or the activity handled it.
		if (KeyEvent.KEYCODE_BACK == keyCode && 0 == event.getRepeatCount()) {
			// A true result from the fragment means it handled the back press and the screen stays
			// open.
			if (fragment == null || !fragment.onBackPressed()) {
				AppManager.getAppManager().finishActivity(this);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 当前Activity, for inner classes that need it as the dialog or screen owner. */
	public Activity getActivity() {
		return this;
	}

	public void onClick_back(View v) {
		// Finishes through AppManager, then applies the edit slide animation.
		AppManager.getAppManager().finishActivity(this);
		overridePendingTransition(R.anim.activity_edit_in,
				R.anim.activity_edit_out);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public Resources getResources() {
		// 获取配置信息
		int sizeMode = SharePreferenceUtil.getInstance(this).getTextSizeMode();
		Resources resources = super.getResources();
		Configuration configuration = new Configuration();
		// 设置默认配置
		configuration.setToDefaults();

		// For example, mode 3 sets fontScale to 1.2. Any value other than 1, 2 or 3 keeps the
		// default scale from setToDefaults.
		switch (sizeMode) {
		case 1:
			configuration.fontScale = 0.8f;
			break;
		case 2:
			configuration.fontScale = 1.0f;
			break;
		case 3:
			configuration.fontScale = 1.2f;
			break;
		default:
			break;
		}

		String languageMode = SharePreferenceUtil.getInstance(this)
				.getLanguageMode();
		// An unknown language mode leaves the locale as setToDefaults left it.
		if (languageMode.equals("language_zh_rCN")) {
			configuration.locale = Locale.CHINA;
		} else if (languageMode.equals("language_zh_rTW")) {

			configuration.locale = Locale.TAIWAN;
		} else if (languageMode.equals("language_en")) {
			configuration.locale = Locale.ENGLISH;
		}
		resources.updateConfiguration(configuration, resources
				.getDisplayMetrics());
		return resources;

	}

	/**
	 * Linear scan matching user against each getUserNID. A null user always gives false.
	 */
	public boolean exist(List<User> contactList, String user) {
		boolean exist = false;
		for (User u : contactList) {
			if (user != null && user.equals(u.getUserNID())) {
				exist = true;
				break;
			}
		}
		return exist;
	}

	/**
	 * Removes only the first matching user. The break is required, because continuing the for-each
	 * loop after remove would throw ConcurrentModificationException.
	 */
	public void delete(List<User> contactList, String user) {
		for (User u : contactList) {
			if (u.getUserNID().equals(user)) {
				contactList.remove(u);
				break;
			}
		}
	}

	/**
	 * Reads title, message, url and the enforce flag (default false). It opens the update prompt
	 * only for action_show_dialog.
	 */
	public class ShowDialogReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String updateTitle = intent.getStringExtra("updateTitle");
				String updateMessage = intent.getStringExtra("updateMessage");
				String url = intent.getStringExtra("url");
				boolean isEnforce = intent.getBooleanExtra("enforce", false);
				if (intent.getAction().equals("action_show_dialog")) {
					updateApp(updateTitle, updateMessage, url, isEnforce);
				}
			}
		}
	}

	/**
	 * Empty title or message falls back to string resources.
	 */
	private void updateApp(String title, String message, final String url,
			boolean enforce) {
		if (TextUtils.isEmpty(title)) {
			title = getString(R.string.update_def_title);
		}
		if (TextUtils.isEmpty(message)) {
			message = getString(R.string.update_def_message);
		}
		// A forced update is never downgraded. A false extra can still become forced when
		// NSIMService reports isForceUpdateApp.
		if (!enforce) {
			enforce = NSIMService.getInstance(this).isForceUpdateApp();
		}
		final boolean isEnforce = enforce;
		final ConfirmDialog dialog = new ConfirmDialog(this, title, message);
		dialog.setConfirmText(getString(R.string.update_now),
				new ConfirmDialog.ClickListenerInterface() {

					@Override
					public void doOperate() {
						startDownload(url);
						// In forced mode the prompt stays up after the download starts, and
						// setConfirmText(false) is called instead of dismiss.
						if (isEnforce) {
							dialog.setConfirmText(false);
						} else {
							dialog.dismiss();
						}

					}
				});
		// A forced prompt cannot be cancelled and gets no "later" button, so confirming is its
		// only action.
		if (enforce) {
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
		} else {
			dialog.setCancleText(getString(R.string.update_later),
					new ConfirmDialog.ClickListenerInterface() {

						@Override
						public void doOperate() {
							dialog.dismiss();
						}
					});
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	private void startDownload(String url) {
		// Hands the url and the default download path from FilePathUtil to ServiceUIGuard's
		// implementation.
		ServiceUIGuard.getImpl().startDownLoadAPKByUrl(this, url,
				FilePathUtil.getDefaultDownLoadPath(this));
	}

	private class UpdateConfigReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts with no listener set are ignored.
			if (listener != null) {
				listener.onReceive();
			}
		}
	}

	/**
	 * Passing null stops both the resume and broadcast callbacks.
	 */
	public void setReceiverListener(ReceiverListener l) {
		listener = l;
	}

	protected void showDialog() {
		// The confirm button dismisses the prompt, then opens CompanyListActivity through
		// AppManager with an empty third argument. Cancel only dismisses.
		final ConfirmDialog dialog = new ConfirmDialog(context, "",
				getString(R.string.dialog_enterprise_message));
		dialog.setConfirmText(context
				.getString(R.string.dialog_enterprise_button_enter),
				new ConfirmDialog.ClickListenerInterface() {

					@Override
					public void doOperate() {
						dialog.dismiss();
						Intent companyListIntent = new Intent(context,
								CompanyListActivity.class);
						AppManager.getAppManager().startActivity(context,
								companyListIntent, "");

					}
				});
		dialog.setCancleText(context.getString(R.string.cancel),
				new ConfirmDialog.ClickListenerInterface() {

					@Override
					public void doOperate() {
						dialog.dismiss();

					}
				});
		dialog.show();
	}
}
