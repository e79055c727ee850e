/*
 * Shows the host and port of an app server and a file server in read-only fields, and checks
 * whether each one is reachable by opening a Telnet connection to it. onCreate fills each pair of
 * fields from a saved user value or, when none is saved, from a manifest meta-data URL, then gives
 * each server a test button. Each press starts two threads: a timer thread that counts six seconds
 * on the button and progress bar, and a connect thread that sets a volatile flag once the
 * connection succeeds. When the timer ends, it reads that flag on the UI thread and shows the
 * result. onResume binds a switch to stored preferences about operating off Wi-Fi.
 */
package com.alritro.nest.setting.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.model.SPKey;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.setting.Utils.SharePreferenceUtil;
import com.alritro.nest.view.TitleView;
import com.alritro.park.R;

import java.net.InetAddress;

import org.apache.commons.net.telnet.TelnetClient;

/**
 * 网络设置
 */
public class NetConfigActivity extends BasicActivity {
	/**
	 * The button is disabled while a test runs and shows the countdown text in the meantime.
	 */
	private Button button_test_app;
    private TextView mResult_app;
	private EditText net_config_ip_app;
	private EditText net_config_port_app;
	private ProgressBar mProgressBar_app;
	/**
	 * Written by the connect thread and read on the UI thread when the timer ends, so volatile
	 * makes the write visible across threads; each press resets it to false.
	 */
	private volatile boolean isConnect_app = false;// 是否连通app服务器
	/**
	 * Incremented on the timer thread and read by the posted UI runnables, so the label shows the
	 * value current when each runnable actually runs.
	 */
	private int appTestSeconds = 0;
	private String app_ip = "";// app服务器的IP:PORT
	private String ip_app = "";// app服务器的IP
	private String port_app = "";// app服务器的PORT
	/**
	 * Holds only the latest connect thread; each new press replaces the reference without touching
	 * an earlier thread.
	 */
	private Thread appConnectThread;

	private Button button_test_file;
	private TextView mResult_file;
	private EditText net_config_ip_file;
	private EditText net_config_port_file;
	private ProgressBar mProgressBar_file;
	private volatile boolean isConnect_file = false;// 是否连通文件服务器
	private int fileTestSeconds = 0;
	private String file_ip = "";// 文件服务器的IP:PORT
	private String ip_file = "";// 文件服务器的IP
	private String port_file = "";// 文件服务器的PORT
	private Thread fileConnectThread;

	private Switch mSwitch;
	private Context context;
	public static boolean isNetConfigActivity = false;

	/**
	 * Builds both server panels in the same order: resolve host and port, fill the fields, then
	 * attach a button that starts the timer and connect threads.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_net_config);
		context = this;
		// 头部
        TitleView mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
        mTitleView.setLeftIcon(R.drawable.back);
        mTitleView.setLeftText();
        mTitleView.setLeftClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity(NetConfigActivity.this);
				NetConfigActivity.this.overridePendingTransition(R.anim.activity_edit_in,  
		        		R.anim.activity_edit_out);
			}
		});
        mTitleView.setTitle(getResources().getString(R.string.net_configure));
        mSwitch = (Switch)findViewById(R.id.button_switch_delete_offline);
        
        String[] app_ip_port = null;
        String appIp = null;
        String appPort = null;
        if(TextUtils.isEmpty(SPKey.UserSP.getInstance(context).getUserIP())){
        	app_ip_port = ((String) AppUtil.getAppMetaData(context, "MEAP_SERVER_HOST")).
       			    split("://")[1].split("/");
        	if(app_ip_port[0].split(":").length == 2){
        		app_ip_port = app_ip_port[0].split(":");
        		appPort = app_ip_port[1];
        	} else{
        		appPort = "80";
        	}
        	appIp = app_ip_port[0];
   		}else {
   			// The saved value is read as "host:port"; "host" and "host:" both end up with port 80.
   			app_ip_port = SPKey.UserSP.getInstance(context).getUserIP().split(":");
   			appIp = app_ip_port[0];
   			// split会丢弃末尾的空串，没有端口时按空处理
   			appPort = app_ip_port.length > 1 ? app_ip_port[1] : "";
   			if(appPort.equals("")){
   				appPort = "80";
   			}
   		}
        NSMeapLogger.i("appIp :: " + appIp);
        NSMeapLogger.i("appPort :: " + appPort);
        // app服务器IP
        net_config_ip_app = (EditText) findViewById(R.id.net_config_ip_app);
        // The fields can't be edited, but the button still re-reads them, so the test always uses
        // what is shown here.
        net_config_ip_app.setFocusable(false);
        net_config_ip_app.setEnabled(false);
        // app服务器PORT
        net_config_port_app = (EditText) findViewById(R.id.net_config_port_app);
        net_config_port_app.setFocusable(false);
        net_config_port_app.setEnabled(false);
        // app服务器IP赋值
        net_config_ip_app.setText(appIp);
		// Places the cursor at the end of the text; appIp is non-null here because both branches
		// above assign it.
		net_config_ip_app.setSelection(appIp.length());
        // app服务器PORT赋值
        net_config_port_app.setText(appPort);
        net_config_port_app.setSelection(appPort.length());
        // 滚动条
        mProgressBar_app = (ProgressBar)findViewById(R.id.net_config_progress_app);
        // A maximum of 100 matches the timer's last step, 5 times 20.
        mProgressBar_app.setMax(100);
        // 展示连通情况
        mResult_app = (TextView) findViewById(R.id.net_config_result_app);
        // 读取现在输入框的数据
        ip_app = net_config_ip_app.getText().toString().trim();
		port_app = net_config_port_app.getText().toString().trim();
		if(!TextUtils.isEmpty(ip_app) && !TextUtils.isEmpty(port_app)){
			app_ip = ip_app + ":" + port_app;
		}
		
		// 开始按钮
		button_test_app = (Button) findViewById(R.id.net_config_begin_test_app);
		button_test_app.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	// Hides the previous result so it isn't mistaken for the outcome of the new test.
            	mResult_app.setVisibility(View.INVISIBLE);
            	// 读取输入框的数据
            	ip_app = net_config_ip_app.getText().toString().trim();
    			port_app = net_config_port_app.getText().toString().trim();
    			if(!TextUtils.isEmpty(ip_app) && !TextUtils.isEmpty(port_app)){
    				app_ip = ip_app + ":" + port_app;
    			}
    			// 判断有没有内容
            	if("".equals(ip_app) || "".equals(port_app)){
					NSMeapToast.showToast(context, R.string.toast_no_ip_port);
				} else {
					// 禁用按钮
					button_test_app.setEnabled(false);
					// Cleared before either thread starts, so a success from the previous run
					// can't be reported for this one.
					isConnect_app = false;
					// 滚动条
					Thread thread = new Thread(new Runnable() {  
					    @Override  
					    public void run() {  
					    	// The loop ticks six times, showing 0s to 5s with progress appTestSeconds*20, which
					    	// runs from 0 to 100. The result is shown about six seconds after the
					    	// start.
					    	appTestSeconds = 0;
					    	while (appTestSeconds < 6) {
					    		// Views may only be touched on the UI thread, so each tick posts
					    		// its update instead of setting the views directly.
					    		runOnUiThread(new Runnable() {
	                                public void run() {
	                                	button_test_app.setText(getString(R.string.button_start_test) + "("+appTestSeconds+"s)");
	            	            		mProgressBar_app.setProgress(appTestSeconds*20);
	                                }
	                            });
					    		// An interrupt is only logged; the loop still advances, so the
					    		// countdown always completes six ticks.
					    		try {
					    			Thread.sleep(1000);
					    		} catch (InterruptedException e) {
					    			e.printStackTrace();
					    		}
					    		appTestSeconds++;
					    	}
					    	runOnUiThread(new Runnable() {
					    		public void run() {
					    			button_test_app.setEnabled(true);
                                	button_test_app.setText(getString(R.string.button_start_test));
                                	// The result shows whatever the flag holds when the timer
                                	// ends, not when the connect thread finishes. A connect that
                                	// is still pending then reads as not connected.
                                	if(isConnect_app){
                                		mResult_app.setText(getString(R.string.net_normal));
                                		mResult_app.setVisibility(View.VISIBLE);
	            	            	} else {
	            	            		mResult_app.setText(getString(R.string.net_error));
	            	            		mResult_app.setVisibility(View.VISIBLE);
	            	            	}
                                	// Resets the counter and bar so the next press starts from
                                	// zero.
                                	appTestSeconds = 0;
	            	            	mProgressBar_app.setProgress(0);
                                }
                            });
					    }  
					});  
					thread.start();  
					// 通讯
					appConnectThread = new Thread(new Runnable() {
						public void run() {
							TelnetClient telnet = new TelnetClient();
				    			try {
				    				// Reads ip_app when the thread runs; the hostname lookup may
				    				// block, and an unknown host throws and is caught below as not
				    				// connected.
				    				InetAddress inetAddress = InetAddress.getByName(ip_app);
				    				// A non-numeric port makes Integer.valueOf throw
				    				// NumberFormatException, which the catch turns into a failed
				    				// test.
				    				telnet.connect(inetAddress, Integer.valueOf(port_app).intValue());
				    				// Set as soon as connect returns. If the disconnect below
				    				// throws, the catch resets it to false, so success needs both
				    				// calls to complete.
				    				isConnect_app = true;
				    				telnet.getOutputStream();
				    				telnet.disconnect();
				    			} catch (Exception e) {
				    				isConnect_app = false;
				    				e.printStackTrace();
				    			}
						}
					});
					appConnectThread.start();
				}
            }
        });
		
		
		// The file server's host and port are resolved the same way, from the saved file IP or
		// else from the HTTP_FILE_CENTRE meta-data URL.
		String fileIp;
        String filePort;
        if(TextUtils.isEmpty(SPKey.UserSP.getInstance(context).getFileIP())){
   			String[] file_ip_port = ((String) AppUtil.getAppMetaData(context, "HTTP_FILE_CENTRE")).
       			    split("://")[1].split("/");
       		// Same rule as the app server: two colon-separated parts give an explicit port,
       		// otherwise the port is 80.
       		if(file_ip_port[0].split(":").length == 2){
       			file_ip_port = file_ip_port[0].split(":");
       			filePort = file_ip_port[1];
       		} else {
       			filePort = "80";
       		}
       		fileIp = file_ip_port[0];
   		}else {
   			// A saved value without a port, such as "host", falls back to port 80 below.
   			String[] file_ip_port = SPKey.UserSP.getInstance(context).getFileIP().split(":");
   			fileIp = file_ip_port[0];
   			// split会丢弃末尾的空串，没有端口时按空处理
   			filePort = file_ip_port.length > 1 ? file_ip_port[1] : "";
   			if(filePort.equals("")){
   				filePort = "80";
   			}
   		}
       NSMeapLogger.i("fileIp :: " + fileIp);
       NSMeapLogger.i("filePort :: " + filePort);
       // 文件服务器IP
	    net_config_ip_file = (EditText) findViewById(R.id.net_config_ip_file);
	    // Like the app fields, these are display-only, and the test button re-reads them on each
	    // press.
	    net_config_ip_file.setFocusable(false);
	    net_config_ip_file.setEnabled(false);
	    // 文件服务器PORT
	    net_config_port_file = (EditText) findViewById(R.id.net_config_port_file);
	    net_config_port_file.setFocusable(false);
	    net_config_port_file.setEnabled(false);
	    // 文件服务器IP赋值
	    net_config_ip_file.setText(fileIp);
	    net_config_ip_file.setSelection(fileIp.length());
	    // 文件服务器PORT赋值
	    net_config_port_file.setText(filePort);
	    net_config_port_file.setSelection(filePort.length());
	    // 滚动条
	    mProgressBar_file = (ProgressBar)findViewById(R.id.net_config_progress_file);
	    mProgressBar_file.setMax(100);
	    // 展示连通情况
	    mResult_file = (TextView) findViewById(R.id.net_config_result_file);
	    // 读取现在输入框的数据
	    ip_file = net_config_ip_file.getText().toString().trim();
		port_file = net_config_port_file.getText().toString().trim();
		if(!TextUtils.isEmpty(ip_file) && !TextUtils.isEmpty(port_file)){
			file_ip = ip_file + ":" + port_file;
		}
		
		// 开始按钮
		button_test_file = (Button) findViewById(R.id.net_config_begin_test_file);
		// Same flow as the app button, but with its own fields, flag, counter and threads, so the
		// two tests don't share state.
		button_test_file.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mResult_file.setVisibility(View.INVISIBLE);
				// 读取输入框的数据
            	ip_file = net_config_ip_file.getText().toString().trim();
    			port_file = net_config_port_file.getText().toString().trim();
    			if(!TextUtils.isEmpty(ip_file) && !TextUtils.isEmpty(port_file)){
    				file_ip = ip_file + ":" + port_file;
    			}
    			// 判断有没有内容
            	if("".equals(ip_file) || "".equals(port_file)){
					NSMeapToast.showToast(context, R.string.toast_no_ip_port);
				} else {
					// 禁用按钮
					button_test_file.setEnabled(false);
					// Reset before starting, so only this run's connect thread can set it to true.
					isConnect_file = false;
					// 滚动条
					Thread thread = new Thread(new Runnable() {  
					    @Override  
					    public void run() {  
					    	// This uses the same six-second countdown as the app server test, with
					    	// its own counter fileTestSeconds, so both tests can run at once.
					    	fileTestSeconds = 0;
					    	while (fileTestSeconds < 6) {
					    		runOnUiThread(new Runnable() {
	                                public void run() {
	                                	button_test_file.setText(getString(R.string.button_start_test) + "("+fileTestSeconds+"s)");
	            	            		mProgressBar_file.setProgress(fileTestSeconds*20);
	                                }
	                            });
					    		try {
					    			Thread.sleep(1000);
					    		} catch (InterruptedException e) {
					    			e.printStackTrace();
					    		}
					    		fileTestSeconds++;
					    	}
					    	runOnUiThread(new Runnable() {
					    		public void run() {
					    			button_test_file.setEnabled(true);
					    			button_test_file.setText(getString(R.string.button_start_test));
                                	// As with the app server, a connect still pending when the six
                                	// seconds end is reported as an error.
                                	if(isConnect_file){
                                		mResult_file.setText(getString(R.string.net_normal));
                                		mResult_file.setVisibility(View.VISIBLE);
	            	            	} else {
	            	            		mResult_file.setText(getString(R.string.net_error));
	            	            		mResult_file.setVisibility(View.VISIBLE);
	            	            	}
                                	fileTestSeconds = 0;
	            	            	mProgressBar_file.setProgress(0);
                                }
                            });
					    }  
					});  
					thread.start();  
					// 通讯
					fileConnectThread = new Thread(new Runnable() {
						public void run() {
							TelnetClient telnet = new TelnetClient();
				    			try {
				    				InetAddress inetAddress = InetAddress.getByName(ip_file);
				    				// A port that isn't a valid integer throws here and is
				    				// reported as not connected.
				    				telnet.connect(inetAddress, Integer.valueOf(port_file).intValue());
				    				isConnect_file = true;
				    				telnet.getOutputStream();
				    				telnet.disconnect();
				    			} catch (Exception e) {
				    				isConnect_file = false;
				    				e.printStackTrace();
				    			}
						}
					});
					fileConnectThread.start();
				}
			}
		});
		
	}
	
	/**
	 * The checked state is loaded before the listener is set on the first resume. On later resumes
	 * the earlier listener is already attached, so any change it sees only writes back the value
	 * just read.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 添加监听
		mSwitch.setChecked(SharePreferenceUtil.getInstance(context).getAllowOperationUnWifi());
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each toggle stores the same value in both preferences, keeping the dialog flag
				// equal to the off-Wi-Fi permission.
				SharePreferenceUtil.getInstance(context).setAllowOperationUnWifi(isChecked);
				SharePreferenceUtil.getInstance(context).setNeedDisplayDialog(isChecked);
			}
		});
	}
	
	/**
	 * Only calls super; a running test thread keeps going after the activity pauses.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}
	
}
