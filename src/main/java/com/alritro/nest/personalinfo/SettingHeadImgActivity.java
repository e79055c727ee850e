/*
 * Lets the user get a head image from the camera or the gallery, and returns its path to the
 * caller as the "fileName" extra with RESULT_OK. A camera shot is written to a timestamped file
 * under UcManager's target image path and, except on one device brand, sent to the system crop
 * action; the crop result (request 10000) returns the rebuilt path. A gallery pick (request 2)
 * looks up the file path, compresses it in a background task with a scaling fallback, and returns
 * the outcome. A cancelled result, the cancel button or a touch reaching the activity finishes it
 * without data.
 */
package com.alritro.nest.personalinfo;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alritro.UcManager;
import com.alritro.meap.core.common.AsyncTask;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.utils.ImageUtils;
import com.alritro.park.R;
import com.alritro.util.FileUtil;

import java.io.File;

import net.bither.util.NativeUtil;

/**
 * 选择图片
 * 
 *
 */
public class SettingHeadImgActivity extends BasicActivity {
	/** 拍照requestcode*/
	private static final int REQUEST_CAMERA = 10;
	/** 拍照或图片文件名 */
	private String imgFileName;
	private TextView tv_take_photo, tv_photo, tv_cancel;
	/** 当前登陆用户id*/
	private String mCurrentUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_head_img);
		mCurrentUser = this.getIntent().getStringExtra("user");
		tv_take_photo = (TextView) findViewById(R.id.tv_take_photo);
		tv_photo = (TextView) findViewById(R.id.tv_photo);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_take_photo.setOnClickListener(this);
		tv_photo.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		// imgFileName is restored because the camera and crop results derive their paths from it,
		// and the activity may be recreated while the camera runs.
		if (savedInstanceState != null) {
			imgFileName = savedInstanceState.getString("fileName");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// This saves the pending camera file name so onCreate can restore it.
		outState.putString("fileName", imgFileName);
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch not consumed by a child view finishes the activity, so it acts as a dismiss.
		AppManager.getAppManager().finishActivity(this);
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_cancel) {
			AppManager.getAppManager().finishActivity();
		} else if (v.getId() == R.id.tv_take_photo) {
			// This gives "<target path>/<current millis>.jpg"; the camera writes its photo to this
			// file through EXTRA_OUTPUT.
			imgFileName = UcManager.getInstance(this).getTargetImagePath()
					+ File.separator + System.currentTimeMillis() + ".jpg";
			File imgFile = new File(imgFileName);
			Uri uri = Uri.fromFile(imgFile);
			Intent imgIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			imgIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			this.startActivityForResult(imgIntent, REQUEST_CAMERA);
		} else if (v.getId() == R.id.tv_photo) {
			Intent picIntent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// Request code 2 is the literal matched by the gallery case in onActivityResult.
			this.startActivityForResult(picIntent, 2);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,final Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CAMERA:
				String fileName = FileUtil.getFileName(imgFileName);
				// destPath is rebuilt in the target directory from the file name that FileUtil
				// extracts from the camera path.
				String destPath = UcManager.getInstance(
						SettingHeadImgActivity.this).getTargetImagePath()
						+ File.separator + fileName;
				// 联想机型不裁剪，直接返回拍照路径
				if (Build.BRAND.contains("LENOVO")) {
					Log.e("~~~~~~build.model",Build.MODEL);
					Intent photoData = new Intent();
					photoData.putExtra("fileName", destPath);
					setResult(Activity.RESULT_OK, photoData);
					AppManager.getAppManager().finishActivity();
				} else {
					// The crop writes to destPath, the same path the 10000 case rebuilds later.
					clipPhoto(Uri.fromFile(new File(imgFileName)), destPath);
				}
				break;
			case 2:
				new AsyncTask<Void, Void, String>() {

					@Override
					protected String doInBackground(Void... params) {
						String path = null;
						try {
							// The first row's DATA column gives the picked file's path, which
							// replaces imgFileName.
							Uri selectedImage = data.getData();
							String[] filePathColumns = { MediaStore.Images.Media.DATA };
							Cursor c = SettingHeadImgActivity.this.getContentResolver()
									.query(selectedImage, filePathColumns, null,
											null, null);
							c.moveToFirst();
							int columnIndex = c.getColumnIndex(filePathColumns[0]);
							imgFileName = c.getString(columnIndex);
							c.close();
							File file = new File(UcManager.getInstance(
									SettingHeadImgActivity.this).getTargetImagePath());
							// This compresses into the target directory; an empty returned path
							// triggers the ImageUtils scaling fallback.
							path = NativeUtil.autoCompressBitmap(imgFileName,
									FileUtil.getFileName(imgFileName), file,
									50);
							if (TextUtils.isEmpty(path)) {
								path = ImageUtils.getScaledImage(SettingHeadImgActivity.this,
										imgFileName);
							}
						} catch (Exception e) {
							NSMeapToast.showToast(getApplicationContext(),
									R.string.picture_format_error);
							e.printStackTrace();
							// On failure the result is null, and onPostExecute still reports
							// RESULT_OK with a null fileName.
							path = null;
						}
						return path;
					}

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						Intent photoData = new Intent();
						photoData.putExtra("fileName", result);
						setResult(Activity.RESULT_OK, photoData);
						AppManager.getAppManager().finishActivity();
					}
				}.execute();

				break;
			case 10000:
				// imgFileName still holds the camera file name here, so this path matches the
				// destPath given to clipPhoto.
				String cropFileName = FileUtil.getFileName(imgFileName);
				String cropDestPath = UcManager.getInstance(
						SettingHeadImgActivity.this).getTargetImagePath()
						+ File.separator + cropFileName;
				Intent photoData = new Intent();
				photoData.putExtra("fileName", cropDestPath);
				setResult(Activity.RESULT_OK, photoData);
				AppManager.getAppManager().finishActivity();
				break;
			default:
				break;
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			// Other result codes leave the activity open.
			AppManager.getAppManager().finishActivity();
		}
	}

	/**
	 * 截取图片
	 * 
	 * @param uri
	 */
	private void clipPhoto(Uri uri, String destPath) {
		// Requests a square crop at a 1:1 aspect ratio, 300×300 pixels, saved to destPath, with
		// the result arriving as request code 10000.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(destPath)));
		this.startActivityForResult(intent, 10000);
	}
}
