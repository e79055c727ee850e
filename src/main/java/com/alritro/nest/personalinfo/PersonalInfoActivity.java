/*
 * Shows the signed-in user's profile and lets the user edit it, with data coming from the
 * OwnShareUtil preference store, the local department and extension tables and the company list.
 * The title's right button switches between a read-only mode and an edit mode; saving validates
 * the multi-row phone, landline and email fields, writes every field back to OwnShareUtil and then
 * sends it, with the extension values, through PersonalInfoRequest. Server replies come back as
 * messages on the handler, which returns the screen to read-only mode on success. A new avatar
 * comes back from SettingHeadImgActivity as a file path; it is scaled and uploaded, and upload
 * code 200 triggers the same save. The mode, editTexts, mExtensionsMap, imgFileName and the
 * changed flag are shared between the click handlers, the async tasks and the handler.
 */
package com.alritro.nest.personalinfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alritro.UcManager;
import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.model.Company;
import com.alritro.model.User;
import com.alritro.model.UserDeparment;
import com.alritro.model.UserExtra;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.NSIMService;
import com.alritro.nest.bind.net.SPBindTenant;
import com.alritro.nest.contacts.activity.PicShowActivity;
import com.alritro.nest.contacts.model.dao.UserDepartmentDao;
import com.alritro.nest.contacts.model.dao.UserExtraDao;
import com.alritro.nest.market.utils.FastClick;
import com.alritro.nest.personalinfo.net.PersonalInfoRequest;
import com.alritro.nest.utils.ImageUtils;
import com.alritro.nest.utils.RoundBitmapDisplayer;
import com.alritro.nest.utils.Tools;
import com.alritro.nest.view.PersonalInfoEditText;
import com.alritro.nest.view.TitleView;
import com.alritro.park.R;
import com.alritro.util.OwnShareUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 个人信息展示或编辑
 */
public class PersonalInfoActivity extends BasicActivity {

	/**
	 * Id from NSIMService; when it is null or empty, setUserInfo returns at once and no profile
	 * data is loaded.
	 */
	private String mCurrentUser;
	private Context mContext;
	// 模式：编辑 / 普通
	private static final int MODE_EDIT = 1;
	/**
	 * The mode starts as MODE_NORMAL; the right title button moves it to MODE_EDIT, and only a
	 * successful save moves it back.
	 */
	private static final int MODE_NORMAL = 2;
	// 设置头像
	private static final int SETTING_HEAD_IMG = 300;
	/**
	 * Type codes for getLayoutText, choosing the mobile, email or landline validator for a row
	 * group.
	 */
	private static final int TYPE_MOBILE = 1;
	private static final int TYPE_EMAIL = 2;
	private static final int TYPE_LINE = 3;
	private LayoutInflater mInflater;
	/**
	 * Only keys 1 to 10 are filled by initDigitalMap; they give the numeral appended to department
	 * and post labels when the user has more than one department.
	 */
	private Map<Integer, String> digitalMap = new HashMap<Integer, String>();
	// 当前模式
	private int mode = MODE_NORMAL;
	// 是否修改过头像
	private boolean changed = false;
	// 是否已打开头像设置界面
	private boolean tag = false;
	/**
	 * Value fields of the extension rows; each is tagged with its extension agency id as a String,
	 * which the save paths read back as the key.
	 */
	private List<EditText> editTexts = new ArrayList<EditText>();

	// 标题栏
	private TitleView mTitleView;
	// 头像
	private ImageView mHeadImg;
	/**
	 * Path from the avatar screen; modifyPhoto swaps it for the scaled copy's path, and every
	 * saveUserInfo call passes it on.
	 */
	private String imgFileName;
	// 姓名
	private PersonalInfoEditText mName;
	// 性别
	private TextView mSex;
	// 公司关系
	private LinearLayout layout_company;
	private TextView mCompany;
	// 所属部门
	private LinearLayout mDepartmentLayout;
	// 岗位
	private LinearLayout mPostLayout;
	// 入职时间
	private TextView mEntryTime;
	// 电话
	private LinearLayout mTelePhone;
	// 座机
	private LinearLayout mLandPhone;
	// 邮箱
	private LinearLayout mEmail;
	// 籍贯
	private PersonalInfoEditText mNativePlace;
	// 学位
	private TextView mDegree;
	// 学校
	private PersonalInfoEditText mSchool;
	// 兴趣
	private PersonalInfoEditText mInterest;
	// 扩展属性
	private LinearLayout mExtraContainer;
	/**
	 * Image-loader settings that show the default avatar when the URI is empty, while loading, and
	 * on failure, with memory and disk caching.
	 */
	private DisplayImageOptions options;
	private OwnShareUtil ownShareUtil;
	// 用户多部门对象
	private List<UserDeparment> userDepartments;
	// 公司ID
	private String companyId;
	/**
	 * Extension id to value snapshot taken when save is pressed; it is reused when upload code 200
	 * triggers a second save.
	 */
	private Map<String, String> mExtensionsMap = new HashMap<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initDigitalMap and initView must run before setUserInfo, because its callbacks fill the
		// views found in initView and label departments with digitalMap.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);
		mContext = this;
		ownShareUtil = OwnShareUtil.getInstance(context);
		mCurrentUser = NSIMService.getInstance(this).getNid();
		companyId = NSIMService.getInstance(this).getCompanyId();
		// 设置值
		options = new DisplayImageOptions.Builder()
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.mipmap.icon_mine_photo_default)
				// 设置图片加载或解码过程中发生错误显示的图片
				.showImageOnFail(R.mipmap.icon_mine_photo_default)
				// 设置图片在下载期间显示的图片
				.showImageOnLoading(R.mipmap.icon_mine_photo_default)// 加载时设置默认图片
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisk(true)
				// 设置图片实例中是否包含exif信息
				.considerExifParams(true)
				// 设置图片为圆角图片
				.displayer(new RoundBitmapDisplayer(0)).build();
		mInflater = LayoutInflater.from(mContext);
		initDigitalMap();
		initView();
		setUserInfo();
	}

	/**
	 * Starts two independent AsyncTasks: one loads the departments and then fills all the fixed
	 * fields, the other builds the extension rows. Either may finish first.
	 */
	private void setUserInfo() {
		if (mCurrentUser == null || "".equals(mCurrentUser))
			return;
		new AsyncTask<Void, Void, User>() {
			@Override
			protected User doInBackground(Void... params) {
				try {
					// A failed query is only logged, so userDepartments stays null and setInfo
					// hides the department dividers.
					userDepartments = UserDepartmentDao
							.getDepartmentListByUserId(mContext, mCurrentUser);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The result is unused; setInfo reads the userDepartments field instead.
				return null;
			}

			@Override
			protected void onPostExecute(User result) {
				// All profile fields are filled only after the department query returns, on the UI
				// thread.
				setInfo();
				super.onPostExecute(result);
			}
		}.execute();
		
		new AsyncTask<Void, Void, List<UserExtra>>() {
			@Override
			protected List<UserExtra> doInBackground(Void... params) {
				return UserExtraDao.getUserExpandByUserId(mContext, mCurrentUser);
			}

			@Override
			protected void onPostExecute(List<UserExtra> userExtras) {
				super.onPostExecute(userExtras);
				// A null or empty list leaves the extension container empty, and editTexts gains
				// nothing.
				if(userExtras != null && !userExtras.isEmpty()) {
					for(int i = 0; i < userExtras.size(); i++) {
						UserExtra userExtra = userExtras.get(i);
						// Each extra becomes one key/value row with grey text; the value field
						// joins editTexts, so setExtensionViewEnable and the save paths reach it.
						View view = LayoutInflater.from(mContext).inflate(R.layout.item_keyvalue2, null);
						TextView key = (TextView) view.findViewById(R.id.item_keyvalue_key);
						key.setText(userExtra.getExtensionNameCh());

						EditText value = (EditText) view.findViewById(R.id.item_keyvalue_value);
						value.setTextColor(getResources().getColor(R.color.color_999999));
						value.setTag(userExtra.getExtensionAgencyId());
						value.setText(userExtra.getExtensionUserValue());
						editTexts.add(value);
						// Only the last row hides its divider; with three extras the row at index
						// 2 loses its line.
						if(i == userExtras.size() - 1)
							view.findViewById(R.id.item_keyvalue_line).setVisibility(View.GONE);
						mExtraContainer.addView(view);
					}
				}
			}
		}.execute();
	}

	/**
	 * Turns editing of the extension value fields on or off.
	 */
	private void setExtensionViewEnable(boolean enable) {
		for(EditText editText : editTexts) {
			editText.setEnabled(enable);
		}
	}

	/**
	 * Starts one background task per field; the id and text are read on the UI thread first, and
	 * each task loads the stored extra by that id, sets the new value and saves it. The tasks do
	 * not wait for each other.
	 */
	private void saveExtensionValue(final Context context, final List<EditText> editTexts) {
		for(final EditText editText : editTexts) {
			final String id = (String) editText.getTag();
			final String value = editText.getText().toString();
			new AsyncTask<Void, Void, Void>(){
				@Override
				protected Void doInBackground(Void... params) {
					UserExtra userExtra = UserExtraDao.getUserExtraByExtraId(context, id);
					userExtra.setExtensionUserValue(value);
					UserExtraDao.save(context, userExtra);
					return null;
				}
			}.execute();
		}
	}

	/**
	 * Fills every view from OwnShareUtil; blank values show the info_not_fill placeholder, which
	 * the save click turns back into an empty string.
	 */
	private void setInfo() {
		// 头像
		if (!TextUtils.isEmpty(ownShareUtil.getUserPhoto()))
			ImageLoader.getInstance().displayImage(
					UcManager.getDownloadUrl(mContext,
							ownShareUtil.getUserPhoto()), mHeadImg, options);
		else
			mHeadImg.setImageResource(R.mipmap.icon_mine_photo_default);
		mName.setText(ownShareUtil.getUserName());
		// 性别
		mSex.setText("0".equals(ownShareUtil.getUserSex()) ? getString(R.string.male)
				: "1".equals(ownShareUtil.getUserSex()) ? getString(R.string.female)
						: getString(R.string.secret));
		// The company row is shown only when the bound tenant id differs from "000"; otherwise it
		// keeps its layout visibility.
		if (!"000".equals(SPBindTenant.BindTenantSP.getInstance(mContext).getBindTenantId())) {
			layout_company.setVisibility(View.VISIBLE);
		}
		List<Company> companies = NSIMService.getInstance(mContext)
				.getCompanyInfo();
		if (companies != null && companies.size() > 0) {
			for (Company company : companies) {
				// companyId is matched against each company's alias; if several match, the last
				// one's name stays.
				if (companyId.equals(company.getCompanyAlias())) {
					mCompany.setText(company.getCompanyName());
				}
			}
		}
		// 部门布局生成
		if (userDepartments != null && userDepartments.size() > 0) {
			// Numbering starts at 1 to match the digitalMap keys; each department adds one
			// department row and one post row.
			for (int i = 0; i < userDepartments.size(); i++) {
				addDeptLayout(userDepartments.get(i), i + 1);
				addPostLayout(userDepartments.get(i), i + 1);
			}

		} else {
			// With no departments, both dividers are hidden and no rows are added.
			findViewById(R.id.personal_info_divider1).setVisibility(View.GONE);
			findViewById(R.id.personal_info_divider2).setVisibility(View.GONE);
		}
		mEntryTime
				.setText(TextUtils.isEmpty(ownShareUtil.getUseEntryTime()) ? getString(R.string.info_not_fill)
						: ownShareUtil.getUseEntryTime());
		// 座机布局生成
		if (ownShareUtil.getUserLandLinePhone() != null) {
			addAbleLayout(mLandPhone, ownShareUtil.getUserLandLinePhone());
		}
		// 电话布局生成
		if (ownShareUtil.getUserPhone() != null) {
			addAbleLayout(mTelePhone, ownShareUtil.getUserPhone());
		}
		// 邮箱布局生成
		if (ownShareUtil.getUserEmail() != null) {
			addAbleLayout(mEmail, ownShareUtil.getUserEmail());
		}
		mNativePlace
				.setText(TextUtils.isEmpty(ownShareUtil.getUserNativePlace()) ? getString(R.string.info_not_fill)
						: ownShareUtil.getUserNativePlace());
		mDegree.setText(TextUtils.isEmpty(ownShareUtil.getUserDegree()) ? getString(R.string.info_not_fill)
				: ownShareUtil.getUserDegree());
		mSchool.setText(TextUtils.isEmpty(ownShareUtil.getUserSchool()) ? getString(R.string.info_not_fill)
				: ownShareUtil.getUserSchool());
		mInterest
				.setText(TextUtils.isEmpty(ownShareUtil.getUserInterest()) ? getString(R.string.info_not_fill)
						: ownShareUtil.getUserInterest());
	}

	@SuppressLint("ResourceAsColor")
	private void initView() {
		// 解决键盘弹出，不能正确上推问题
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			final ScrollView sv = (ScrollView) this
					.findViewById(R.id.scrollview);
			final View decorView = getWindow().getDecorView();
			decorView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							Rect r = new Rect();
							// r will be populated with the coordinates of your
							// view that area still visible.
							decorView.getWindowVisibleDisplayFrame(r);

							int screenHeight = decorView.getRootView()
									.getHeight();
							int height = screenHeight - r.bottom;
							// The cast requires the scroll view's parent to be a LinearLayout.
							LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) sv
									.getLayoutParams();
							// Laid out again only when the covered height changes; an
							// unconditional requestLayout here lays the screen out without end.
							if (lp.bottomMargin != height) {
								lp.setMargins(0, 0, 0, height);
								sv.requestLayout();
							}
						}
					});
		}
		// 标题栏
		mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
		mTitleView.setTitle(getResources().getString(R.string.personal_info));
		mTitleView.setLeftIcon(R.drawable.back);
		mTitleView.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity();
			}
		});
		mTitleView.setRightText(R.string.edit);
		mTitleView.setRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// In edit mode the button saves; in normal mode it turns on editing.
				switch (mode) {
				case MODE_EDIT:
					// Focus moves to a tag view and the keyboard is hidden before any field is
					// read.
					findViewById(R.id.personal_info_tag).requestFocus();
					// 关闭键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					// getLayoutText returns null and marks the bad row when a row is invalid; then
					// nothing is saved and the screen stays in edit mode.
					String landPhone = getLayoutText(mLandPhone, TYPE_LINE); // 座机
					String telePhone = getLayoutText(mTelePhone, TYPE_MOBILE); // 手机号
					String email = getLayoutText(mEmail, TYPE_EMAIL); // 邮箱
					if (landPhone != null && telePhone != null && email != null) {
						// 上传到服务器，保存。。。
						String sex = "";
						// Reverses the display mapping: secret becomes "", male "0", female "1";
						// text matching none of these also leaves "".
						if (getString(R.string.secret).equals(
								mSex.getText().toString().trim())) {
							sex = "";
						} else if (getString(R.string.male).equals(
								mSex.getText().toString().trim())) {
							sex = "0";
						} else if (getString(R.string.female).equals(
								mSex.getText().toString().trim())) {
							sex = "1";
						}
						ownShareUtil.setUserSex(sex);
						// Placeholder text in any field is stored as an empty string, not as the
						// placeholder.
						ownShareUtil.setUserName(getString(R.string.info_not_fill).equals(mName.getText())?"":mName.getText());
						ownShareUtil.setUserPhone(telePhone);
						ownShareUtil.setUserLandLinePhone(landPhone);
						ownShareUtil.setUserEmail(email);
						ownShareUtil.setUserEntryTime(mEntryTime.getText()
								.toString().trim());
						ownShareUtil.setUserNativePlace(getString(R.string.info_not_fill).equals(
								mNativePlace.getText().toString().trim()) ? "" : mNativePlace
								.getText().toString().trim());
						ownShareUtil.setUserDegree(getString(R.string.info_not_fill).equals(
								mDegree.getText().toString().trim()) ? "" : mDegree
								.getText().toString().trim());
						ownShareUtil.setUserSchool(getString(R.string.info_not_fill).equals(
								mSchool.getText().toString().trim()) ? "" : mSchool
								.getText().toString().trim());
						ownShareUtil.setUserInterest(getString(R.string.info_not_fill).equals(
								mInterest.getText().toString().trim()) ? "" : mInterest
								.getText().toString().trim());
						// Snapshots each extension field under its tag id; the handler's code-200
						// branch sends this same map again.
						for (EditText editText : editTexts) {
							mExtensionsMap.put((String) editText.getTag(), editText.getText().toString());
						}
						// Every message the handler receives dismisses this dialog.
						showDialogLoading(PersonalInfoActivity.this);

						// The request is sent only when the token arrives. OwnShareUtil has
						// already been updated at this point, before the server answers.
						NSIMService.getInstance(context).getBelrazoToken(new NSIMService.GetToken() {
							@Override
							public void onSuccess(String token) {
								PersonalInfoRequest.saveUserInfo(context, handler, ownShareUtil, imgFileName, mExtensionsMap, token);
							}
						});
					}
					break;
				case MODE_NORMAL:

					// Entering edit mode enables the fixed fields and the extension fields, and
					// relabels the button as save.
					setEnableOrNot(true);
					setExtensionViewEnable(true);
					mTitleView.setRightText(R.string.save);
					mode = MODE_EDIT;
					break;
				}
			}
		});
		// 头像布局
		findViewById(R.id.personal_info_headimg_layout).setOnClickListener(
				this);
		// 头像
		mHeadImg = (ImageView) findViewById(R.id.personal_info_headimg);
		mHeadImg.setOnClickListener(this);
		// 姓名
		mName = (PersonalInfoEditText) findViewById(R.id.personal_info_name);
		// 性别
		mSex = (TextView) findViewById(R.id.personal_info_sex);
		// 二维码
		findViewById(R.id.personal_info_qr).setOnClickListener(this);
		// 公司关系
		layout_company = (LinearLayout) findViewById(R.id.layout_company);
		// 公司
		mCompany = (TextView) findViewById(R.id.personal_info_company);
		// 部门布局
		mDepartmentLayout = (LinearLayout) findViewById(R.id.personal_info_department_layout);
		// 岗位布局
		mPostLayout = (LinearLayout) findViewById(R.id.personal_info_post_layout);
		// 入职时间
		mEntryTime = (TextView) findViewById(R.id.personal_info_entry_time);
		// 电话布局
		mTelePhone = (LinearLayout) findViewById(R.id.personal_info_telephone_layout);
		// 座机布局
		mLandPhone = (LinearLayout) findViewById(R.id.personal_info_landphone_layout);
		// 电话邮箱布局
		mEmail = (LinearLayout) findViewById(R.id.personal_info_email_layout);
		// 籍贯
		mNativePlace = (PersonalInfoEditText) findViewById(R.id.personal_info_native_place);
		// 学位
		mDegree = (TextView) findViewById(R.id.personal_info_degree2);
		// 学校
		mSchool = (PersonalInfoEditText) findViewById(R.id.personal_info_school);
		// 兴趣
		mInterest = (PersonalInfoEditText) findViewById(R.id.personal_info_interest);
		mExtraContainer = (LinearLayout) findViewById(R.id.personal_info_extensions);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the flag so the avatar picker can be opened again after returning from it.
		tag = false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only SETTING_HEAD_IMG results are handled; a result with no Intent is ignored.
		if (data == null)
			return;
		switch (requestCode) {
		case SETTING_HEAD_IMG:
			imgFileName = data.getStringExtra("fileName");
			modifyPhoto();
			break;
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 头像布局
		case R.id.personal_info_headimg_layout:
			// The picker opens only in edit mode, and at most once until onResume clears tag.
			if (mode == MODE_EDIT && !tag) {
				Intent intent = new Intent(mContext, SettingHeadImgActivity.class);
				intent.putExtra("user", mCurrentUser);
				startActivityForResult(intent, SETTING_HEAD_IMG);
				((Activity) mContext).overridePendingTransition(R.anim.activity_up_in, R.anim.activity_up_in);
				tag = true;
			}
			break;
		// 头像
		case R.id.personal_info_headimg:

			// FastClick drops rapid repeat taps; the full-size picture opens only when a photo
			// token is stored, and the token is passed as the extra.
			if (!FastClick.isFast() && !TextUtils.isEmpty(ownShareUtil.getUserPhoto())) {
				Intent picShowIntent = new Intent(mContext, PicShowActivity.class);
				picShowIntent.putExtra("token", ownShareUtil.getUserPhoto());
				startActivity(picShowIntent);
			}

			break;
		// 性别
		case R.id.personal_info_sex:
			// 弹出选择性别
			String[] items = getResources().getStringArray(R.array.sex);
			for (int i = 0; i < items.length; i++) {
				if (items[i].equals(mSex.getText().toString().trim())) {
					showDialogSex(i, items);
					break;
				}
			}
			break;
		// 二维码
		case R.id.personal_info_qr:
			Intent intent = new Intent(mContext, QRCodeActivity.class);
			intent.putExtra("personal_id", mCurrentUser);
			AppManager.getAppManager()
					.startActivity(this, intent, R.string.button_back);
			break;
		// 学位
		case R.id.personal_info_degree2:
			// Picks the dialog's start index from the stored degree, not the shown text: an empty
			// stored value matches at index 0, and a value missing from the list reaches the last
			// index and opens at 0.
			String[] mItems = getResources().getStringArray(R.array.degree);
			for (int i = 0; i < mItems.length; i++) {
				if (TextUtils.isEmpty(ownShareUtil.getUserDegree())
						|| mItems[i].equals(ownShareUtil.getUserDegree())) {
					showDialogDegree(i, mItems);
					break;
				}
				if (i == mItems.length - 1) {
					showDialogDegree(0, mItems);
				}
			}
			break;
		}
	}

	// 性别选择
	private void showDialogSex(final int selectedIndex, String[] items) {
		// Reuses DegreeDialog, passing the sex items under the "degree" key; the choice only
		// updates the text, and it is stored when save is pressed.
		DegreeDialog dialog = new DegreeDialog();
		Bundle bundle = new Bundle();
		bundle.putInt("selectedIndex", selectedIndex);
		bundle.putStringArray("degree", items);
		dialog.setArguments(bundle);
		dialog.show(getFragmentManager(), "SexDialog");
		dialog.setDegreeDialogListener(new DegreeDialog.DegreeDialogListener() {

			@Override
			public void finish(String selectedSex) {
				mSex.setText(selectedSex);
			}
		});
	}

	// 学位选择
	private void showDialogDegree(final int selectedIndex, String[] items) {
		// The chosen degree only updates the text; the save click writes it to OwnShareUtil.
		DegreeDialog dialog = new DegreeDialog();
		Bundle bundle = new Bundle();
		bundle.putInt("selectedIndex", selectedIndex);
		bundle.putStringArray("degree", items);
		dialog.setArguments(bundle);
		dialog.show(getFragmentManager(), "DegreeDialog");
		dialog.setDegreeDialogListener(new DegreeDialog.DegreeDialogListener() {

			@Override
			public void finish(String selectedDegree) {
				mDegree.setText(selectedDegree);
			}
		});
	}

	/**
	 * Receives upload and save results; the loading dialog is dismissed before any branch runs,
	 * and returning false also lets the Handler's own handleMessage run.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			dismissDialogLoading();
			switch (msg.what) {
			// msg.obj carries the uploaded photo's token. It is stored, a full save is sent with
			// it, and changed is set so the success branch refreshes the avatar.
			case 200: // 修改头像成功
				NSMeapLogger.e("修改头像成功");
				String token = (String) msg.obj;
				// 把body中的token放入sp中
				ownShareUtil.setUserPhoto(token);
				NSIMService.getInstance(context).getBelrazoToken(new NSIMService.GetToken() {
					@Override
					public void onSuccess(String token) {
						PersonalInfoRequest.saveUserInfo(context, handler, ownShareUtil, imgFileName, mExtensionsMap, token);
					}
				});
				changed = true;
				break;
			// On success the screen returns to read-only, the extension values are written
			// locally, and the user's name is updated in the library database.
			case PersonalInfoRequest.MSG_SAVE_USER_INFO_SUCCESS: // 保存个人信息成功
				dismissDialogLoading();
				NSMeapLogger.e("修改个人信息保存成功");
				// 提示用户信息修改成功
				NSMeapToast.showToast(mContext,
						R.string.modify_user_info_success);
				mTitleView.setRightText(R.string.edit);
				setEnableOrNot(false);
				setExtensionViewEnable(false);
				mode = MODE_NORMAL;
				// Extension values reach the local table only after the server accepts the save.
				saveExtensionValue(context, editTexts);
				try {
					// A failure in the name update is only logged and does not undo the save.
					User user = UcLibrayDBUtils.getInstance(
							context).getUser(mCurrentUser);
					if (user != null) {
						user.setName(ownShareUtil.getUserName());
						UcLibrayDBUtils.getInstance(context)
								.saveOrUpdateUser(user);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (changed) {
					if(!TextUtils.isEmpty(ownShareUtil.getUserPhoto())) {
						ImageLoader.getInstance().displayImage(UcManager.getDownloadUrl(mContext, ownShareUtil.getUserPhoto()), mHeadImg, options);
					}else {
						mHeadImg.setBackgroundResource(R.mipmap.icon_mine_photo_default);
					}
					// Sends a broadcast with the head_change_action action; clearing changed keeps
					// later saves from sending it again.
					Intent intent = new Intent();
					intent.setAction("head_change_action");
					mContext.sendBroadcast(intent);
					changed = false;
				}
				break;
			// On failure the mode stays MODE_EDIT, so the user can correct the fields and press
			// save again.
			case PersonalInfoRequest.MSG_SAVE_USER_INFO_FAILURE: // 保存个人信息失败
				dismissDialogLoading();
				NSMeapLogger.e("修改个人信息保存失败");
				// 提示用户修改个人信息保存失败
				NSMeapToast.showToast(mContext, R.string.modify_userinfo_failed);
				break;

			// Code 10003 only shows the upload-failed toast; the earlier dismissal already closed
			// the dialog.
			case 10003:
				// 上传头像失败
				NSMeapToast.showToast(mContext,
						R.string.modify_upload_head_failed);
				dismissDialogLoading();
				break;
			default:
				break;
			}
			return false;
		}
	});

	// 修改头像
	private void modifyPhoto() {
		// Needs a network connection and a non-empty path. The background step scales the image,
		// replaces imgFileName with the scaled path and uploads it, and the result comes back on
		// the handler.
		NSMeapLogger.e("imgFileName--->" + imgFileName);
		if (!Tools.isConnect(mContext))
			NSMeapToast.showToast(mContext,
					getString(R.string.no_useable_network));
		else {
			if (TextUtils.isEmpty(imgFileName))
				NSMeapToast.showToast(mContext, R.string.picture_format_error);
			else {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected void onPreExecute() {
						showDialogLoading(PersonalInfoActivity.this);
					};

					@Override
					protected Void doInBackground(Void... params) {
						String destPath = ImageUtils.getScaledImage(mContext, imgFileName);
						// Written from the background thread; the later saveUserInfo calls send
						// this scaled path.
						imgFileName = destPath;
						// The upload is skipped when scaling returns an empty path.
						if (!TextUtils.isEmpty(imgFileName)) {
							UcManager.getInstance(mContext).upLoadUserFile("minHeadURL",
									imgFileName, handler, companyId);

						}
						return null;
					}
				}.execute();
			}
		}
	}

	/**
	 * Maps 1 to 10 to localized numerals; a department index beyond 10 has no entry.
	 */
	private void initDigitalMap() {
		digitalMap.put(1, getString(R.string.one));
		digitalMap.put(2, getString(R.string.two));
		digitalMap.put(3, getString(R.string.three));
		digitalMap.put(4, getString(R.string.four));
		digitalMap.put(5, getString(R.string.five));
		digitalMap.put(6, getString(R.string.six));
		digitalMap.put(7, getString(R.string.seven));
		digitalMap.put(8, getString(R.string.eight));
		digitalMap.put(9, getString(R.string.nine));
		digitalMap.put(10, getString(R.string.ten));
	}

	/**
	 * Splits a comma-joined value into one row per part; "a,,b" gives three rows with a
	 * placeholder in the middle. The plus button inserts an empty editable row after the row
	 * pressed, and minus removes a row while more than one remains.
	 */
	private void addAbleLayout(final LinearLayout layout, String content) {
		if (content == null)
			content = "";
		String[] strings = content.split(",");
		for (String string : strings) {
			if (TextUtils.isEmpty(string)) {
				string = getString(R.string.info_not_fill);
			}
			final PersonalInfoEditText edittext = new PersonalInfoEditText(
					mContext, string);

			edittext.setOnPlusListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final PersonalInfoEditText et = new PersonalInfoEditText(
							mContext, "");
					et.setEditable(true);
					// The new row reuses this same plus listener, so it can add further rows.
					et.setOnPlusListener(this);
					et.setOnMinusListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The count check keeps at least one row; once one row is left, its
							// minus is hidden.
							if (layout.getChildCount() > 1)
								layout.removeView(et);
							if (layout.getChildCount() == 1)
								((PersonalInfoEditText) layout.getChildAt(0))
										.setmMinusHidden(true);
							else if (((PersonalInfoEditText) layout
									.getChildAt(0)).getFocus())
								((PersonalInfoEditText) layout.getChildAt(0))
										.setmMinusHidden(false);
						}
					});
					// The row is v's grandparent, so the new row goes just after the row whose
					// plus was pressed.
					layout.addView(et,
							layout.indexOfChild((View) v.getParent()
									.getParent()) + 1);
					// With more than one row, the first row's minus is shown again if that row has
					// focus.
					if (layout.getChildCount() > 1
							&& ((PersonalInfoEditText) layout.getChildAt(0))
									.getFocus())
						((PersonalInfoEditText) layout.getChildAt(0))
								.setmMinusHidden(false);
					et.requestFocus();
				}
			});
			edittext.setOnMinusListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (layout.getChildCount() > 1)
						layout.removeView(edittext);
					if (layout.getChildCount() == 1)
						((PersonalInfoEditText) layout.getChildAt(0))
								.setmMinusHidden(true);
					else if (((PersonalInfoEditText) layout.getChildAt(0))
							.getFocus())
						((PersonalInfoEditText) layout.getChildAt(0))
								.setmMinusHidden(false);
				}
			});
			layout.addView(edittext);
		}
		// A lone row cannot be removed, so its minus is hidden from the start.
		if (layout.getChildCount() == 1)
			((PersonalInfoEditText) layout.getChildAt(0)).setmMinusHidden(true);
	}

	/**
	 * Adds a numeral only when there is more than one department; with two, the labels read
	 * department plus the numerals for 1 and 2.
	 */
	private void addDeptLayout(UserDeparment userDeparment, int num) {
		View view = mInflater.inflate(R.layout.item_keyvalue, null);
		TextView key = (TextView) view.findViewById(R.id.item_keyvalue_key);
		TextView value = (TextView) view.findViewById(R.id.item_keyvalue_value);
		if (userDepartments.size() > 1)
			key.setText(getString(R.string.department)
					+ digitalMap.get(num));
		else
			key.setText(getString(R.string.department));
		value.setText(TextUtils.isEmpty(userDeparment.getDeptName()) ? getString(R.string.info_not_fill)
				: userDeparment.getDeptName());
		mDepartmentLayout.addView(view);
	}

	/**
	 * Uses the same labelling rule as addDeptLayout, for the position name.
	 */
	private void addPostLayout(UserDeparment userDeparment, int num) {
		View view = mInflater.inflate(R.layout.item_keyvalue, null);
		TextView key = (TextView) view.findViewById(R.id.item_keyvalue_key);
		TextView value = (TextView) view.findViewById(R.id.item_keyvalue_value);
		if (userDepartments.size() > 1)
			key.setText(getString(R.string.post) + digitalMap.get(num));
		else
			key.setText(getString(R.string.post));
		value.setText(TextUtils.isEmpty(userDeparment.getPositionName()) ? getString(R.string.info_not_fill)
				: userDeparment.getPositionName());
		mPostLayout.addView(view);
	}

	/**
	 * Joins the valid, non-empty rows with commas, so rows "a" and "b" give "a,b". It returns null
	 * after marking the row when a later row is empty, when the first row is empty but others
	 * exist, or when a value fails validation. A single empty row gives "".
	 */
	private String getLayoutText(LinearLayout layout, int type) {
		String text = "";
		int num = layout.getChildCount();
		if (num <= 0)
			return text;
		for (int i = 0; i < num; i++) {
			PersonalInfoEditText et = ((PersonalInfoEditText) layout
					.getChildAt(i));
			String content;
			// The placeholder counts as empty.
			if (getString(R.string.info_not_fill).equals(
					et.getText()))
				content = "";
			else
				content = et.getText();
			if (i > 0 && TextUtils.isEmpty(content)) {
				((PersonalInfoEditText) layout.getChildAt(i))
						.setContentError(true);
				return null;
			} else if (i == 0 && TextUtils.isEmpty(content) && num > 1) {
				((PersonalInfoEditText) layout.getChildAt(i))
						.setContentError(true);
				return null;
			} else if (!TextUtils.isEmpty(content)) {
				// This local flag hides the tag field; an unknown type leaves it false, so the row
				// fails.
				boolean tag = false;
				if (TYPE_MOBILE == type)
					tag = Tools.checkMobileNumberValid(content);
				else if (TYPE_EMAIL == type)
					tag = checkEmailValid(content);
				else if (TYPE_LINE == type)
					tag = Tools.checkPhoneNumberValid(content);
				if (!tag) {
					((PersonalInfoEditText) layout.getChildAt(i))
							.setContentError(true);
					return null;
				}

				((PersonalInfoEditText) layout.getChildAt(i))
						.setContentError(false);
				text += content + ",";
			}
		}
		// Cuts the trailing comma; when text is empty, lastIndexOf returns -1 and nothing changes.
		if (text.lastIndexOf(",") > 0)
			text = text.substring(0, text.lastIndexOf(","));
		return text;
	}

	/**
	 * Listeners are attached only when enabling; disabling relies on setEnabled(false), since a
	 * disabled view does not deliver clicks.
	 */
	private void setEnableOrNot(boolean enable) {
		mName.setEditable(enable);
		mSex.setEnabled(enable);
		if (enable)
			mSex.setOnClickListener(this);
		int i = 0;
		while (i < mLandPhone.getChildCount()) {
			((PersonalInfoEditText) mLandPhone.getChildAt(i))
					.setEditable(enable);
			i++;
		}
		i = 0;
		while (i < mTelePhone.getChildCount()) {
			((PersonalInfoEditText) mTelePhone.getChildAt(i)).setEditable(enable);
			i++;
		}
		i = 0;
		while (i < mEmail.getChildCount()) {
			((PersonalInfoEditText) mEmail.getChildAt(i)).setEditable(enable);
			i++;
		}
		mNativePlace.setEditable(enable);
		mDegree.setEnabled(enable);
		if (enable)
			mDegree.setOnClickListener(this);
		mSchool.setEditable(enable);
		mInterest.setEditable(enable);
	}

	private static boolean checkEmailValid(String strEmail) {
		if (strEmail == null)
			return false;

		String check = "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
		Pattern regex = Pattern.compile(check);
		Matcher matcher = regex.matcher(strEmail);

		return matcher.matches();
	}
}
