/*
 * Shows the user's name, photo, job positions and a QR code built from the company id and the
 * "personal_id" intent extra. onCreate only finds the views and builds the image options. Each
 * onResume runs loadUserDepartments, which reads the user's departments in the background and then
 * calls setData on the main thread; setData fills the views and finally calls setQRImage. If the
 * QR ImageView has no width yet, setQRImage waits for a one-shot layout callback, so the bitmap is
 * always sized from the laid-out view.
 */
package com.alritro.nest.personalinfo;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatBitmap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alritro.UcManager;
import com.alritro.model.UserDeparment;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.NSIMService;
import com.alritro.nest.contacts.model.dao.UserDepartmentDao;
import com.alritro.nest.utils.RoundBitmapDisplayer;
import com.alritro.nest.view.TitleView;
import com.alritro.park.R;
import com.alritro.util.OwnShareUtil;

import java.util.List;

public class QRCodeActivity extends BasicActivity {

	private TitleView mTitleView;
	private ImageView mHeadImg;
	private TextView mName;
	private TextView mPosition;
	private ImageView mQRView;

	private DisplayImageOptions options;

	private String mCurrentUserId;
	private OwnShareUtil ownShareUtil;
	private List<UserDeparment> mUserDepartments;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);
		mCurrentUserId = getIntent().getStringExtra("personal_id");
		// The placeholder head image is used for an empty URI, a failed load and while loading;
		// results are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.nopeopleheadimage)
				.showImageOnFail(R.drawable.nopeopleheadimage)
				.showImageOnLoading(R.drawable.nopeopleheadimage)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new RoundBitmapDisplayer(0)).build();
		// The name and photo come from OwnShareUtil, while the departments and the QR content use
		// mCurrentUserId.
		ownShareUtil = OwnShareUtil.getInstance(context);
		mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
		mName = (TextView) findViewById(R.id.qrcode_name);
		mPosition = (TextView) findViewById(R.id.qrcode_post);
		mHeadImg = (ImageView) findViewById(R.id.qrcode_head);
		mQRView = (ImageView) findViewById(R.id.qrcode_code);
	}

	private void setData() {
		mTitleView.setTitle(getResources().getString(R.string.m_qrcode));
		mTitleView.setLeftIcon(R.drawable.back);
		mTitleView.setLeftText();
		mTitleView.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity();
			}
		});
		mName.setText(ownShareUtil.getUserName());
		// A null list, which is what a failed load leaves on the first run, also shows the no_job
		// text.
		if (mUserDepartments == null || mUserDepartments.size() <= 0) {
			mPosition.setText(getString(R.string.no_job));
		} else {
			// Non-empty position names are joined with commas and the last comma is cut off, so
			// "Manager" and "Lead" become "Manager,Lead"; if every name is empty, the text stays
			// blank.
			String position = "";
			for (UserDeparment department : mUserDepartments) {
				if (!TextUtils.isEmpty(department.getPositionName()))
					position = position + department.getPositionName() + ",";
			}
			if (!TextUtils.isEmpty(position))
				position = position.substring(0, position.lastIndexOf(","));
			mPosition.setText(position);
		}
		if (!TextUtils.isEmpty(ownShareUtil.getUserPhoto())) {
			ImageLoader.getInstance().displayImage(
					UcManager.getDownloadUrl(context, ownShareUtil.getUserPhoto()), mHeadImg,
					options);
		} else {
			// Without a stored photo, the placeholder is set as the background instead of going
			// through ImageLoader.
			mHeadImg.setBackgroundResource(R.drawable.nopeopleheadimage);
		}
		setQRImage();
	}

	private void setQRImage() {
		// Without a user id, no QR code is drawn at all.
		if (mCurrentUserId==null||"".equals(mCurrentUserId)) {
			return;
		}
		if (mQRView.getWidth() == 0) {
			// not laid out yet (the departments can come first): drawn once the view has its size
			mQRView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
					// The listener removes itself first so it fires once, and setQRImage checks
					// the width again.
					v.removeOnLayoutChangeListener(this);
					setQRImage();
				}
			});
			return;
		}
		try {
			// The bitmap is 100 pixels narrower and 150 pixels shorter than the view, so a 600×700
			// view gives a 500×550 code; the content is a fixed prefix followed by the company id,
			// a colon and the user id.
			Bitmap QRBitmap = MultiFormatBitmap.Create2DCode(
					"http://qr.example/c/"
							+ NSIMService.getInstance(context).getCompanyId()
							+ ":" + mCurrentUserId, BarcodeFormat.QR_CODE,
					mQRView.getWidth() - 100, mQRView.getHeight() - 150);
			mQRView.setImageBitmap(QRBitmap);
		} catch (Exception e) {
			// When encoding fails, the view simply keeps no image.
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This reloads on every resume, so the positions and photo refresh after returning to the
		// screen.
		loadUserDepartments();
	}

	private void loadUserDepartments() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// This runs off the main thread; if it throws, mUserDepartments keeps its
					// previous value.
					mUserDepartments = UserDepartmentDao
							.getDepartmentListByUserId(QRCodeActivity.this, mCurrentUserId);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// setData touches views, so it is called here on the main thread after the load.
				setData();
			}
		}.execute();
	}
	
	
}
