/*
 * Collects a visitor's details from a form, checks them, and posts them with a stored save_token
 * to create a visitor pass. The reply is shown in a reusable dialog with the pass code and QR
 * image. On submit, onClick copies the form into fields, then addVisitorPass sends the request,
 * and Futil.xutils delivers the reply to the handler as what -90. If the reply's state is 4,
 * getSave_Token asks for a new token with what -10000, and the handler stores it and calls
 * addVisitorPass again. The form fields are shared state, so onClick must fill them before
 * addVisitorPass or the handler read them.
 */
package com.ov.opendoor.meilin.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ov.opendoor.R;
import com.ov.opendoor.meilin.utils.DateTimePickDialogUtil3;
import com.ov.opendoor.meilin.utils.DialogUtils;
import com.ov.opendoor.meilin.utils.Encrypt;
import com.ov.opendoor.meilin.utils.Futil;
import com.ov.opendoor.meilin.utils.MyDialog;
import com.ov.opendoor.meilin.utils.SharedPreUtils;
import com.ov.opendoor.meilin.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

public class VisitorPasses extends Activity implements View.OnClickListener {
	private MyDialog dialog;
	private ImageView tu;
	private ImageView icon;
	private TextView name;
	private TextView address;
	private Activity context;
	private EditText person;
	private EditText Iphone;
	private EditText cishu;
	private EditText mCommunity_id,mCommunity_name,mRoom_id,mRoom_address;
	private String invite_people;
	private String phone;
	private String community_id;
	private String community_name;
	private String room_id;
	private String room_address;
	private String used_times;
	private String ex_date;
	private TextView time;
	private View view;
	private Dialog dialogs;
	private String initEndDateTimes;
	private TextView tvVillageName;
	private TextView tvInviteCode;
	private TextView date;
	private TextView xiaoqu;
	private TextView addr;
	private TextView per;
	private TextView number;
	private TextView ci;
	private TextView yanzhengma;
	private EditText mYouXiaoQi;
	private String mValidity;
	/**
	 * Formats only the starting value shown in time, a day-only string with no time of day.
	 */
	private SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, which is
	 * the main thread, so this code may update views directly.
	 */
	Handler handler=new Handler(){
		
		public void handleMessage(Message msg) {
			// Reply to getSave_Token. The int state becomes a string before comparing, so 1
			// becomes "1".
			if(msg.what==-10000){
		    	JSONObject json=(JSONObject) msg.obj;
				try {
					String state=json.getInt("state")+"";
					if(state.equals("1")){
						// The token is saved before addVisitorPass runs, because addVisitorPass
						// reads save_token back from SharedPreUtils rather than taking it as a
						// parameter.
						SharedPreUtils.putString("save_token", json.getJSONObject("return_data").getString("save_token"),context);
						addVisitorPass();
						}else{
						// When the token request fails, the loading dialog is closed and
						// return_data is shown as text. optString gives "" if the key is absent.
						if(dialog.isShowing()){
							dialog.dismiss();
						}
						Toast.makeText(context, json.optString("return_data"), Toast.LENGTH_SHORT).show();
						}
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    }else if(msg.what==-90){
		    	JSONObject json=(JSONObject) msg.obj;
		    	if(dialog.isShowing()){
		    		dialog.dismiss();	
		    	}
		    	try {
		    		String state=json.getInt("state")+"";
		    		if(state.equals("1")){
		    			// These views show the values captured when submit was clicked, not what
		    			// the form holds now.
		    			date.setText("(有效期至"+ex_date+")");
		    			xiaoqu.setText(community_name);
		    			tvVillageName.setText("-"+community_name+"-");
		    			addr.setText("房间："+room_address);
		    			per.setText(invite_people);
		    			number.setText(phone);
		    			String url = json.getJSONObject("return_data").getString("qrc_url");
		    			// The share text built in share() reads share_url. Before the first
		    			// successful pass, share_url is null.
		    			share_images=url;
		    			share_url=url;
		    			ci.setText(used_times+"次");
		    			tvInviteCode.setText("邀请码："+json.getJSONObject("return_data").getString("pass_code"));
		    			
		    			String qrcUrl = json.getJSONObject("return_data").getString("qrc_url");
		    			// xUtils loads the QR image into tu without blocking the main thread.
		    			x.image().bind(tu, qrcUrl);
					    yanzhengma.setText(json.getJSONObject("return_data").getString("pass_code"));
		    			
					    dialogs.show();
		    			
		    			// Only the visitor, phone and count inputs are cleared, so the community
		    			// and room inputs stay filled for the next pass. time is set to "", so the
		    			// next submit stops at the empty-date toast until a date is picked again.
		    			person.getText().clear();
					    Iphone.getText().clear();
					    cishu.getText().clear();
					    time.setText("");
					  
		    		}else if(state.equals("4")){
		    				// State 4 starts a token refresh. The retry itself happens in the
		    				// -10000 branch once the new token is stored.
		    				getSave_Token(handler);	
		    			}
		    		else{
		    			Toast.makeText(context, json.getString("return_data"), Toast.LENGTH_SHORT).show();
		    		}
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    }
			super.handleMessage(msg);
		}
	};
	private String share_title="示例访客通行证";
	private String share_content="示例访客通行证";
	private String share_images;
	private String share_url;
	private Dialog selectDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_visitor_passes);
		// The loading dialog must exist before any click, because addVisitorPass and the handler
		// call isShowing and dismiss on it.
		dialog=DialogUtils.GetDialog(this);
		initView();
		initListerner();
	}

	/**
	 * 注册控件监听事件
	 */
	private void initListerner() {
		findViewById(R.id.lishi).setOnClickListener(this);
		findViewById(R.id.shengcheng).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.select_cummon).setOnClickListener(this);
		// mYouXiaoQi is bound here rather than in initView. It is first read in onClick, after
		// onCreate has run both methods.
		mYouXiaoQi = (EditText) findViewById(R.id.youxiaotime);
		// time is assigned in initView, so initListerner must run after it or this line throws a
		// NullPointerException.
		time.setOnClickListener(this);

	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		context = this;
		// The stored ids are used by the history button. A submit overwrites them with the
		// EditText values.
		String room_id=SharedPreUtils.getString("room_id",context);
		if(!TextUtils.isEmpty(room_id)){
			this.room_id=room_id;
		}
		String community_id=SharedPreUtils.getString("community_id",context);
		if(!TextUtils.isEmpty(community_id)){
			this.community_id=community_id;
		}
		
		icon = (ImageView) findViewById(R.id.imageView1);
		// The avatar URL is a base plus a path, each defaulting to "". It is only stored as the
		// view's tag here.
		String url=SharedPreUtils.getString("app_avatar_url","",context)+SharedPreUtils.getString("avatar","",context);
		icon.setTag(url);
		name = (TextView) findViewById(R.id.name);
		address = (TextView) findViewById(R.id.address);
		person = (EditText) findViewById(R.id.person);
		Iphone = (EditText) findViewById(R.id.iphone);
		cishu = (EditText) findViewById(R.id.cishu);
		time = (TextView) findViewById(R.id.time);
		mCommunity_id=(EditText) findViewById(R.id.community_id);
		mCommunity_name=(EditText) findViewById(R.id.community_name);
		mRoom_id=(EditText) findViewById(R.id.room_id);
		mRoom_address=(EditText) findViewById(R.id.room_address);
		// initEndDateTimes is also passed to the date picker as its starting value.
		initEndDateTimes = sf.format(new Date(System.currentTimeMillis()));
		time.setText(initEndDateTimes);
		
		// The result dialog and its child views are built once and kept in fields, so each
		// successful reply only refills the text and image.
		dialogs = new Dialog(this, R.style.rectangleDialog);
		dialogs.setCancelable(true);
		
		view = LayoutInflater.from(this).inflate(R.layout.home_visitor_passes_dialog, null);
		view.findViewById(R.id.backs).setOnClickListener(this);
		view.findViewById(R.id.fenxiang).setOnClickListener(this);
		tvInviteCode = (TextView) view.findViewById(R.id.tv_invite_code);
		tvVillageName = (TextView) view.findViewById(R.id.tv_villageName);
		date = (TextView) view.findViewById(R.id.title_text2);
		xiaoqu = (TextView) view.findViewById(R.id.xiaoqu);
		addr = (TextView) view.findViewById(R.id.address);
		per = (TextView) view.findViewById(R.id.person);
		number = (TextView) view.findViewById(R.id.phone);
		ci = (TextView) view.findViewById(R.id.cishu);
		tu = (ImageView) view.findViewById(R.id.tu);
		yanzhengma = (TextView) view.findViewById(R.id.yanzhengma);
		
		dialogs.setContentView(view);
		WindowManager wm = context.getWindowManager();

	    Display d = wm.getDefaultDisplay();

	   
	        Window window = dialogs.getWindow();

	        WindowManager.LayoutParams p = window.getAttributes();

	        // The dialog takes 95 percent of the display width; for example, 1080 px gives (int)
	        // 1026.0 = 1026.
	        p.width = (int) (d.getWidth() * 0.95);

	       
	         p.height = WindowManager.LayoutParams.WRAP_CONTENT;// 对话框的高
	         

	        dialogs.getWindow().setAttributes(p);
	}

	/**
	 * 根据控件点击执行相应的操作
	 */
	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.fenxiang) {
			// A fresh share dialog is built on each tap. Since it cannot be cancelled, only quxiao
			// or the SMS button closes it.
			selectDialog = new Dialog(context, R.style.pn_dialog);
			selectDialog.setCanceledOnTouchOutside(false);
			selectDialog.setCancelable(false);
			selectDialog.setContentView(R.layout.my_integral_sharekaimen);
			TextView quxiao = (TextView) selectDialog.findViewById(R.id.quxiao);
			quxiao.setOnClickListener(new View.OnClickListener() {
		
				@Override
				public void onClick(View v) {
					selectDialog.dismiss();
				}
			});
		    // share() looks up app_duanxin inside selectDialog, so it must run after
		    // setContentView has inflated that layout.
		    share();
			selectDialog.show();
		} else if (i == R.id.backs) {
			dialogs.dismiss();
		} else if (i == R.id.back) {
			this.finish();
		} else if (i == R.id.lishi) {
			startActivity(new Intent(this,VisitorPasserHistory.class).putExtra("room_id",room_id ).putExtra("community_id", community_id));
		} else if (i == R.id.shengcheng) {
			
			// The form is copied into fields first, because addVisitorPass and the -90 branch read
			// these fields, not the views.
			invite_people=person.getText().toString();
			phone=Iphone.getText().toString();
			used_times=cishu.getText().toString();
			community_id=mCommunity_id.getText().toString().trim();
			community_name=mCommunity_name.getText().toString().trim();
			room_id=mRoom_id.getText().toString().trim();
			room_address=mRoom_address.getText().toString().trim();
			

		   
		    // An empty count defaults to "1". Because of this, the used_times check below always
		    // passes.
		    if (used_times.isEmpty()) {
		    	used_times="1";
			}
			ex_date=time.getText().toString().trim();


			mValidity = mYouXiaoQi.getText().toString().trim()+"";

			// An empty validity defaults to 4095, the largest value the check below accepts.
			if(TextUtils.isEmpty(mValidity)){
				mValidity="4095";
				
			}
			
			// The checks run in a fixed order, and only the first failing one shows its toast. The
			// phone format is checked last, after every field is known to be non-empty.
			if(!TextUtils.isEmpty(invite_people)){
				if(!TextUtils.isEmpty(phone)){
					
					if(!TextUtils.isEmpty(community_id)){
						
						if(!TextUtils.isEmpty(community_name)){
							if(!TextUtils.isEmpty(room_id)){
							if(!TextUtils.isEmpty(room_address)){
								
								if(!TextUtils.isEmpty(used_times)){
									
									if(!TextUtils.isEmpty(ex_date)){
										
										if(parseValidity(mValidity)<=4095){
											
										
											if(StringUtil.checkPhoneNum(phone)){
												
												
												// The loading dialog is shown only here. A token
												// retry reuses it, and the -90 branch dismisses it.
												dialog.show();
												addVisitorPass();
											}
											else{
												Toast.makeText(context, "手机号码不正确", Toast.LENGTH_SHORT).show();
											}
											
										}else{
											Toast.makeText(context, "有效时间不能大于4095", Toast.LENGTH_SHORT).show();
										}
										
										
									}else{
										Toast.makeText(context, "生效日期不能为空", Toast.LENGTH_SHORT).show();
									}
								}else{
									Toast.makeText(context, "可用次数不能为空", Toast.LENGTH_SHORT).show();	
								}
								
							}else{
								Toast.makeText(context, "房间地址不能为空", Toast.LENGTH_SHORT).show();
								}
							}
							else{
								Toast.makeText(context, "房间ID不能为空", Toast.LENGTH_SHORT).show();
							}
							}else{
								Toast.makeText(context, "小区名称不能为空", Toast.LENGTH_SHORT).show();
							}
						}else{
										Toast.makeText(context, "小区ID不能为空", Toast.LENGTH_SHORT).show();
									}
								
					}else{
						Toast.makeText(context, "手机号码不能为空", Toast.LENGTH_SHORT).show();
						
					}
								
			}else{
				Toast.makeText(context, "邀请人不能为空", Toast.LENGTH_SHORT).show();
			}
			
		} else if (i == R.id.time) {
			// The picker writes the chosen value back into time, which becomes ex_date on the next
			// submit.
			DateTimePickDialogUtil3 dateTimePicKDialog3 = new DateTimePickDialogUtil3(
					VisitorPasses.this, initEndDateTimes);
			dateTimePicKDialog3.dateTimePicKDialog(time);
		}
	}
	/**
	 * 添加访客通行证
	 */
	public void addVisitorPass(){
		// With no network, nothing is sent. The loading dialog is closed so it cannot stay on
		// screen.
		if (Futil.isNetworkConnected(context)) {
			HashMap<String,String> maps=new HashMap<String,String>();
			maps.put("user_id",SharedPreUtils.getString("member_id","",context));
			maps.put("session_key",SharedPreUtils.getString("session_key","",context));
			maps.put("save_token",SharedPreUtils.getString("save_token","",context));
			// The visitor fields go out under bracketed keys of the form visitor[name].
			maps.put("visitor[community_id]",community_id);
			maps.put("visitor[community_name]",community_name);
			maps.put("visitor[room_id]",room_id);
			maps.put("visitor[room_address]",room_address);
			maps.put("visitor[invite_people]",invite_people);
			maps.put("visitor[phone]",phone);
			// The field ex_date holds the picked date and is sent as visitor[startTime]. The
			// validity number from mValidity is sent as visitor[ex_date].
			maps.put("visitor[startTime]",ex_date);
			maps.put("visitor[used_times]",used_times);
			maps.put("visitor[ex_date]",mValidity);
			Encrypt.setMap(maps, "ml_api", "property", "visitor");
			maps.toString();
			// The reply comes back to the handler with what -90, which fills the result dialog or
			// triggers the token refresh.
			Futil.xutils("http://api.example/",maps,handler, -90);
		}else{
			if(dialog.isShowing()){
				dialog.dismiss();
			}
			Toast.makeText(context,"无网络",Toast.LENGTH_SHORT).show();
		}
	}

	private void share() {
		selectDialog.findViewById(R.id.app_duanxin).setOnClickListener(    //短信分享
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						selectDialog.dismiss();
						// An smsto: URI with no number opens a messaging app with an empty
						// recipient and the body set to share_title, a colon, then share_url.
						Uri uri = Uri.parse("smsto:");
						Intent it = new Intent(Intent.ACTION_SENDTO, uri);
						it.putExtra("sms_body", share_title+":"+share_url);
						context.startActivity(it);
					}
				});
	} 
	/**
	 * Non-numeric input returns Integer.MAX_VALUE, so it fails the 4095 limit. For example, "abc"
	 * gives 2147483647 and the limit toast, while "100" gives 100 and passes.
	 */
	private int parseValidity(String s){
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return Integer.MAX_VALUE;
		}
	}

	public void getSave_Token(Handler handler){
		// The reply is tagged -10000 so the handler can tell it apart from the pass reply, which
		// is tagged -90.
		Encrypt.GetSaveToken(SharedPreUtils.getString("member_id","",context),handler,-10000);
	}
}
