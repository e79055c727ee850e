/*
 * Restores a backup passed in the intent under "Backup" by downloading its archived parts through
 * a bound download service and unzipping each into place. onCreate binds the service only when a
 * backup is present; once the binder arrives, initData reads the message and application tokens
 * from the backup's JSON description and starts one download per token, hiding the rows of absent
 * parts. Download callbacks update a shared overall progress bar and per-part ring bars on the UI
 * thread, and the tokens list tracks which parts still need unpacking. recover then switches the
 * screen to its done or failed state.
 */
package com.alritro.nest.setting.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alritro.UcManager;
import com.alritro.meap.core.common.ZipUtil;
import com.alritro.meap.core.net.http.bigio.DataTransferThread;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownLoadService;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.market.utils.AppBeanOperate;
import com.alritro.nest.market.view.RoundProgressBar;
import com.alritro.nest.setting.bean.Backup;
import com.alritro.nest.view.TitleView;
import com.alritro.park.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

public class RecoverActivity extends BasicActivity {

	private Button mButton;
	private Backup mBackup;

	private TextView mDate;// 日期
	private TextView mSize;// 大小
	private TextView mPercent;// 百分比
	private TextView mTag;// 状态提示
	private ProgressBar mProgress;// 进度条
	private CheckBox mDocument;// 文档
	private CheckBox mApplication;// 应用
	private RoundProgressBar mDocumentBar;// 文档进度条
	private RoundProgressBar mApplicationBar;// 应用工作台进度条
	private NSMeapDownLoadService.DownloadBinder mDownLoadBinder;
	private TitleView mTitleView;

	/**
	 * Bytes received so far for each part; their sum divided by the backup size gives the overall
	 * percentage.
	 */
	private int progressSum_notice = 0;// 文档进度
	private int progressSum_app = 0;// 应用进度

	private String documentToken;
	private boolean hasMessage;// 是否包含即时通讯和文档

	private String applicationToken;
	private boolean hasApplication;// 是否包含应用

	/** 用来储存下载token **/
	private List<String> tokens = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_settings_recover);

		mBackup = (Backup) getIntent().getSerializableExtra("Backup");

		// Without a backup nothing is initialised and the service is never bound; onDestroy uses
		// the same null check to decide whether to unbind.
		if (null != mBackup) {

			initView();
			Intent service = new Intent(RecoverActivity.this,
					NSMeapDownLoadService.class);
			// initData is not called here, because download needs the binder that only arrives in
			// onServiceConnected.
			bindService(service, serviceConnection, BIND_AUTO_CREATE);
		}
	}

	private void initView() {
		mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
		mTitleView.setTitle(R.string.recover);
		mTitleView.setLeftIcon(R.drawable.back);
		mTitleView.setLeftText();
		mTitleView.setLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity();
			}
		});

		mDate = (TextView) findViewById(R.id.backup_info_layout_date);
		mSize = (TextView) findViewById(R.id.backup_info_layout_size);
		mPercent = (TextView) findViewById(R.id.backup_info_layout_percent);
		mTag = (TextView) findViewById(R.id.backup_info_layout_ing);
		mProgress = (ProgressBar) findViewById(R.id.backup_info_layout_progress);
		mDocument = (CheckBox) findViewById(R.id.backup_document_checkbox);
		mApplication = (CheckBox) findViewById(R.id.backup_application_checkbox);
		mDocumentBar = (RoundProgressBar) findViewById(R.id.backup_document_progress);
		mApplicationBar = (RoundProgressBar) findViewById(R.id.backup_application_progress);

		mButton = (Button) findViewById(R.id.new_backup_button);
		mButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击停止
				if (getString(R.string.cancel).equals(
						mButton.getText().toString())) {
					// The button text doubles as state: while it reads the cancel string a tap
					// stops all downloads, and once recover changes the text a tap closes the
					// screen.
					mDownLoadBinder.stopAllDownLoad();
				} else {// 点击完成，关闭页面
					AppManager.getAppManager().finishActivity();
				}

			}
		});
	}

	private void initData() {

		mDate.setText(mBackup.getTime());
		mSize.setText(FileUtils.byteCountToDisplaySize(mBackup.getSize()));

		// 解析描述字段
		try {
			// Each token is read in its own try, so a missing or empty key leaves only that part's
			// flag false and the other part can still be restored.
			JSONObject object = new JSONObject(mBackup.getDescrib());

			if (object == null) {
				return;
			}

			// 获取filetoken
			try {
				documentToken = object.getString("messageToken");
				hasMessage = TextUtils.isEmpty(documentToken) ? false : true;
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 获取filetoken
			try {
				applicationToken = object
						.getString("applicationToken");
				hasApplication = TextUtils.isEmpty(applicationToken) ? false : true;
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// 是否包含即时通讯和文档
		if (hasMessage) {
			// The message part is unpacked into the parent directory of the message database path;
			// tag 1 routes its progress into progressSum_notice.
			download(documentToken, new File(UcManager.getInstance(this)
					.getMessageDatabasePath()).getParent(), mDocument,
					mDocumentBar, 1);
			// The token is recorded after the download starts; onSuccess unpacks only while the
			// token is still in this list.
			tokens.add(documentToken);
		} else {
			findViewById(R.id.new_backup_document_layout).setVisibility(
					View.GONE);
			findViewById(R.id.new_backup_application_divider).setVisibility(
					View.GONE);
		}

		// 是否包含应用
		if (hasApplication) {
			// The application part goes into the parent directory of the light app path; tag 2
			// routes its progress into progressSum_app.
			download(applicationToken, new File(
					AppBeanOperate.getLightAppPath(this)).getParent(),
					mApplication, mApplicationBar, 2);
			tokens.add(applicationToken);
		} else {
			findViewById(R.id.new_backup_application_divider).setVisibility(
					View.GONE);
			findViewById(R.id.new_backup_application_layout).setVisibility(
					View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 只有绑定过服务时才解绑
		if (null != mBackup) {
			unbindService(serviceConnection);
		}
	}

	/**
	 * 后台下载服务的连接
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			// 赋值
			mDownLoadBinder = (NSMeapDownLoadService.DownloadBinder) service;

			// Loading starts only now, when mDownLoadBinder is set and download can use it.
			initData();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			NSMeapLogger.e("意外停止，或者被杀线程时执行");
			if (null != mDownLoadBinder) {
				mDownLoadBinder.stopAllDownLoad();
			}
		}
	};

	private void download(final String token, final String path,
			final CheckBox checkBox, final RoundProgressBar progressBar,
			final int tag) {

		// Each part is fetched by its file token from UcManager.DOWNLOAD_URL into the given
		// directory.
		mDownLoadBinder.startDownLoadByFileToken(token,
				UcManager.DOWNLOAD_URL, path, false,
				new DataTransferThread.NSMeapOnStateChangeListener() {

					@Override
					public void onWaiting(String url) {

					}

					@Override
					public void onStart(String url, String filetoken) {

					}

					@Override
					public void onLoading(final String url, final int total,
							final int progress, int rate) {
						// 更新工作必须在主线程 执行

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (1 == tag) {
									// Progress is stored as an absolute count for the part,
									// replacing the previous figure; for example, document 300 and
									// application 200 with a backup size of 1000 gives (300 + 200)
									// * 100 / 1000 = 50%.
									progressSum_notice = progress;

								} else if (2 == tag) {
									progressSum_app = progress;
								}

								// 更新百分比显示
								mPercent.setText((int) ((progressSum_notice + progressSum_app)
										* 100L / mBackup.getSize())
										+ "%");
								// 更新进度条
								mProgress.setProgress((int) ((progressSum_notice + progressSum_app)
										* 100L / mBackup.getSize()));

								// The ring bar uses this part's own total; the 100L multiplier
								// keeps the arithmetic in long so large byte counts do not
								// overflow int.
								progressBar.setProgress((int) (progress * 100L / total));
							}
						});

					}

					@Override
					public void onStop(String url) {
						// 更新工作必须在主线程 执行
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// A stop, including one caused by the cancel button, shows this
								// part as failed.
								recover(checkBox, mTag, progressBar, mPercent,
										mButton, false);
							}
						});
					}

					@Override
					public void onSuccess(final String url,
							final String filetoken, final String filePaths) {
						// The shared counters are cleared on every success, so the overall bar
						// restarts from the other part's next progress report.
						progressSum_notice = 0;
						progressSum_app = 0;
						// 更新工作必须在主线程 执行
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								checkBox.setVisibility(View.VISIBLE);
								checkBox.setChecked(true);
								progressBar.setVisibility(View.GONE);

								/**
								 * 解压ZIP文件，保存到当前目录
								 */
								if (tokens.contains(token)) {

									// The archive is expected at the directory plus the last
									// segment of the file token, including its leading slash, and
									// is unpacked into that same directory.
									if (ZipUtil.unZipResourcePackage(path
											+ filetoken.substring(filetoken
													.lastIndexOf("/")), path)) {
										Log.d("~~~~~~unzip~~~~", "success");
										// Success is declared only when the list becomes empty;
										// with both parts, the first unzip leaves one token and
										// the second empties the list and calls recover with true.
										tokens.remove(token);
										if (tokens.size() == 0) {
											recover(checkBox, mTag,
													progressBar, mPercent,
													mButton, true);
										}

									} else {
										// A failed unzip marks the screen as failed, and the token
										// stays in the list.
										recover(checkBox, mTag, progressBar,
												mPercent, mButton, false);
									}
								}
							}
						});

					}

					@Override
					public void onFailure(final String url, String paths) {
						// Stopping all downloads here means a failure in one part also halts the
						// other.
						mDownLoadBinder.stopAllDownLoad();
						progressSum_notice = 0;
						progressSum_app = 0;
						// 更新工作必须在主线程 执行
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								recover(checkBox, mTag, progressBar, mPercent,
										mButton, false);
							}
						});
					}
				}, null);
	}

	/**
	 * 恢复成功与否
	 */
	private void recover(CheckBox checkBox, TextView tag,
			RoundProgressBar progressBar, TextView mPercent, Button mButton,
			boolean success) {

		// On success only the shared widgets change, since onSuccess has already ticked and
		// revealed the part's checkbox.
		if (success) {
			mButton.setText(R.string.done);
			tag.setText(R.string.backup_done);
			mPercent.setText("100%");
			mProgress.setProgress(100);
			MainActivity.isRecover = true;
		} else {
			checkBox.setVisibility(View.VISIBLE);
			checkBox.setChecked(false);
			progressBar.setVisibility(View.GONE);
			tag.setText(R.string.recover_failed);
			tag.setTextColor(getResources().getColor(R.color.red));
			mPercent.setTextColor(getResources().getColor(R.color.red));
			// After this the button no longer shows the cancel text, so the next tap closes the
			// screen.
			mButton.setText(R.string.confirm);
		}

	}

}
