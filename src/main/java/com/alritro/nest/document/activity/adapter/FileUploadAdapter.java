/*
 * Shows one list that mixes stored files (FileBean) and pending uploads (NSMeapUploadBean), with a
 * separate row layout and view holder for each. Tapping an upload row's round progress bar pauses
 * it through MainActivity.mUploadBinder.stopUpload or resumes it through startUpload with a new
 * OnStateChangeListener. getView also triggers that click itself for some states. The listener
 * writes state codes into the bean and posts view changes through mHandler, checking holder.bean
 * first so that a recycled row showing another upload is left alone. On success it also asks
 * DocumentRequest to save the file relation. mList is the caller's list, held by reference.
 */
package com.alritro.nest.document.activity.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritro.UcManager;
import com.alritro.meap.core.net.http.bigio.DataTransferThread;
import com.alritro.meap.core.net.http.bigio.upload.NSMeapUploadBean;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.document.activity.DocumentBaseActivity;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.document.net.DocumentRequest;
import com.alritro.nest.document.utils.DocumentUtils;
import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.market.view.RoundProgressBarForUpload;
import com.alritro.park.R;

import java.util.Date;
import java.util.List;

public class FileUploadAdapter extends BaseAdapter {

	/**
	 * Type values must stay within 0 to getViewTypeCount() - 1.
	 */
	private final int ITEM_FILE = 0;
	private final int ITEM_UPLOAD = 1;

	private Context context;
	private List<Object> mList;
	private LayoutInflater inflater;
	private Handler mHandler;

	public FileUploadAdapter(Context context, Handler handler, List<Object> list) {
		super();
		this.context = context;
		mHandler = handler;
		inflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getViewTypeCount() {
		// With two types, ListView keeps a separate recycle pool for each, so a convertView handed
		// back always has the layout and holder of its item's type.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		Object item = getItem(position);
		if (item instanceof FileBean) {
			return ITEM_FILE;
		} else if (item instanceof NSMeapUploadBean) {
			return ITEM_UPLOAD;
		} else {
			// Any other class gets BaseAdapter's default of 0, the same value as ITEM_FILE.
			return super.getItemViewType(position);
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids shift whenever mList changes.
		return position;
	}

	// Upload states: 0 waiting, 2 uploading, 4 finished, 5 paused
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderFile holderFile = null;
		ViewHolderUpload holderUpload = null;
		Object item = getItem(position);
		int type = getItemViewType(position);

		// A null convertView means the row must be inflated and given a new holder. Otherwise the
		// holder is taken from the tag and only the data is bound again.
		if (convertView == null) {
			switch (type) {
			case ITEM_FILE:
				FileBean bean = (FileBean) item;
				holderFile = new ViewHolderFile();
				convertView = inflater.inflate(R.layout.item_document, parent,
						false);

				holderFile.icon = (ImageView) convertView
						.findViewById(R.id.item_document_image);
				holderFile.name = (TextView) convertView
						.findViewById(R.id.item_document_name);
				holderFile.time = (TextView) convertView
						.findViewById(R.id.item_document_modified_time);
				holderFile.size = (TextView) convertView
						.findViewById(R.id.item_document_size);
				holderFile.arrow = (ImageView) convertView
						.findViewById(R.id.item_document_right_arrow);
				holderFile.checkBox = (CheckBox) convertView
						.findViewById(R.id.item_document_checkbox);

				// An icon of 0 means the bean carries no resource, so the generic type icon is
				// used.
				if (bean.getIcon() != 0) {
					holderFile.icon.setBackgroundResource(bean.getIcon());
				} else {
					holderFile.icon
							.setBackgroundResource(R.mipmap.icon_document_type_other);
				}
				holderFile.name.setText(bean.getName());
				holderFile.time.setText(bean.getTime());
				// Any exception from convertStorage leaves the size text as "0".
				try {
					holderFile.size.setText(DocumentUtils.convertStorage(bean
							.getSize()));
				} catch (Exception e) {
					holderFile.size.setText("0");
				}
				// This list never offers selection or navigation, so the arrow and checkbox are
				// always hidden.
				holderFile.arrow.setVisibility(View.GONE);
				holderFile.checkBox.setVisibility(View.GONE);

				convertView.setTag(holderFile);
				break;

			case ITEM_UPLOAD:
				final NSMeapUploadBean uploadBean = (NSMeapUploadBean) item;
				holderUpload = new ViewHolderUpload();
				convertView = inflater.inflate(R.layout.item_document_uploading,
						parent, false);

				holderUpload.image_upload = (ImageView) convertView
						.findViewById(R.id.item_document_uploading_image);
				holderUpload.name_upload = (TextView) convertView
						.findViewById(R.id.item_document_uploading_name);
				holderUpload.time_upload = (TextView) convertView
						.findViewById(R.id.item_document_uploading_time);
				holderUpload.size_upload = (TextView) convertView
						.findViewById(R.id.item_document_uploading_size);
				holderUpload.bar_upload = (RoundProgressBarForUpload) convertView
						.findViewById(R.id.item_document_uploading_progress_bar);

				holderUpload.image_upload.setBackgroundResource(
						DocumentUtils.getFileIcon(context,
								uploadBean.getFileName()));
				holderUpload.name_upload.setText(uploadBean.getFileName());
				// new Date takes the bean's time as milliseconds since the epoch.
				String time = DocumentUtils.getDuringTime2(context,
						new Date(uploadBean.getTime()));
				holderUpload.time_upload.setText(time);
				try {
					holderUpload.size_upload.setText(DocumentUtils
							.convertStorage(uploadBean.getFileSize()));
				} catch (Exception e) {
					holderUpload.size_upload.setText("0");
                }
                // A final copy lets the click listener and OnStateChangeListener capture the
                // holder. Storing the bean in it is what later callbacks compare against.
                final ViewHolderUpload uploadHolder = holderUpload;
                uploadHolder.bean = uploadBean;
                uploadHolder.bar_upload.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Clicks do nothing when no upload binder exists or the upload has
						// finished (state 4).
						if (MainActivity.mUploadBinder == null
								|| 4 == uploadBean.getState()) {
							return;
						}

						switch (uploadBean.getState()) {
						case 2:
							NSMeapLogger.w("clickDownloadBtn >>> UPLOAD_STATE_UPLOADING");
							MainActivity.mUploadBinder
									.stopUpload(uploadBean.getFilePath());
							// The state becomes 5 right after stopUpload, without waiting for
							// onStop, so the next click takes the resume branch.
							uploadBean.setState(5);
							break;

						case 5:
							NSMeapLogger.i("clickDownloadBtn >>> UPLOAD_STATE_PAUSE");
							DocumentBaseActivity activity = (DocumentBaseActivity) context;
							// The upload URL is looked up again on each resume click.
							String http_file_centre = DocumentBaseActivity
									.getFileUploadUrl(context);
							// Each resume registers a new listener bound to the holder as it is at
							// the time of the click. Progress goes to that holder only while it
							// still shows this upload.
							MainActivity.mUploadBinder.startUpload(
									uploadBean.getFilePath(), http_file_centre,
									UcManager.getInstance(context)
											.getDatabasePath(),
									new OnStateChangeListener(uploadBean, uploadHolder));
							break;

						default:
							break;
						}
					}
				});

                // On first inflation, a row whose server host is empty is clicked at once unless
                // it is uploading (state 2), which it leaves running; for state 5 the click starts
                // the upload through the upload binder.
                if (2 != uploadBean.getState()
						&& TextUtils.isEmpty(uploadBean.getServerHost())) {
                    uploadHolder.bar_upload.performClick();
                }

				// A finished row gets status UPLOAD and an invisible bar, though the view still
				// takes up space.
				if (4 == uploadBean.getState()) {
                    uploadHolder.bar_upload
							.setStatus(RoundProgressBarForUpload.ProgressStatus.UPLOAD);
                    uploadHolder.bar_upload.setVisibility(View.INVISIBLE);
				}

				// The holder is stored as the tag so the else branch below can reuse it.
				convertView.setTag(uploadHolder);
				break;
			}
		} else {
			switch (type) {
			// Cases 0 and 1 are ITEM_FILE and ITEM_UPLOAD.
			case 0:
				FileBean bean = (FileBean) item;
				holderFile = (ViewHolderFile) convertView.getTag();

				if (bean.getIcon() != 0) {
					holderFile.icon.setBackgroundResource(bean.getIcon());
				} else {
					holderFile.icon
							.setBackgroundResource(R.mipmap.icon_document_type_other);
				}
				holderFile.name.setText(bean.getName());
				holderFile.time.setText(bean.getTime());
				try {
					holderFile.size.setText(DocumentUtils.convertStorage(bean
							.getSize()));
				} catch (Exception e) {
					holderFile.size.setText("0");
				}
				holderFile.arrow.setVisibility(View.GONE);
				holderFile.checkBox.setVisibility(View.GONE);
				break;

			case 1:

				final NSMeapUploadBean uploadBean = (NSMeapUploadBean) item;
				holderUpload = (ViewHolderUpload) convertView.getTag();
				holderUpload.image_upload.setBackgroundResource(
						DocumentUtils.getFileIcon(context,
								uploadBean.getFileName()));
				holderUpload.name_upload.setText(uploadBean.getFileName());
				String duringTime = DocumentUtils.getDuringTime2(context,
						new Date(uploadBean.getTime()));
				holderUpload.time_upload.setText(duringTime);
				try {
					holderUpload.size_upload.setText(DocumentUtils
							.convertStorage(uploadBean.getFileSize()));
				} catch (Exception e) {
					holderUpload.size_upload.setText("0");
                }
                final ViewHolderUpload uploadHolder = holderUpload;
                // Pointing the holder at the new bean makes pending callbacks for the upload it
                // showed before fail their check and leave this row alone.
                uploadHolder.bean = uploadBean;
                // This replaces the listener left by the previous bean, so taps now act on the
                // upload this row shows.
                uploadHolder.bar_upload.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (MainActivity.mUploadBinder == null
								|| 4 == uploadBean.getState()) {
							return;
						}

						switch (uploadBean.getState()) {
						case 2:
							NSMeapLogger.w("clickDownloadBtn >>> UPLOAD_STATE_UPLOADING");
							MainActivity.mUploadBinder
									.stopUpload(uploadBean.getFilePath());
							uploadBean.setState(5);
							break;

						case 5:
							NSMeapLogger.i("clickDownloadBtn >>> UPLOAD_STATE_PAUSE");
							DocumentBaseActivity activity = (DocumentBaseActivity) context;
							String http_file_centre = DocumentBaseActivity
									.getFileUploadUrl(context);
							MainActivity.mUploadBinder.startUpload(
									uploadBean.getFilePath(), http_file_centre,
									UcManager.getInstance(context)
											.getDatabasePath(),
									new OnStateChangeListener(uploadBean, uploadHolder));
							break;

						default:
							break;
						}

					}
				});

				// On reuse, rows in state 0 or 5 are clicked. For state 0 the click reaches the
				// default case and does nothing. For state 5 it calls startUpload with a new
				// listener for this holder. A recycled row that scrolls back in while paused
				// therefore resumes.
				if (0 == uploadBean.getState()
						|| 5 == uploadBean.getState()) {
                    uploadHolder.bar_upload.performClick();
                }

				if (4 == uploadBean.getState()) {
                    uploadHolder.bar_upload
							.setStatus(RoundProgressBarForUpload.ProgressStatus.UPLOAD);
                    uploadHolder.bar_upload.setVisibility(View.INVISIBLE);
				} else {
                    // The bar is shown again because the recycled view may have been hidden while
                    // it showed a finished upload.
                    uploadHolder.bar_upload.setVisibility(View.VISIBLE);
				}

				break;
			}
		}

		return convertView;
	}

	class ViewHolderFile {
		ImageView icon;
		TextView name;
		TextView time;
		TextView size;
		ImageView arrow;
		CheckBox checkBox;
	}

	class ViewHolderUpload {

		ImageView image_upload;
		TextView name_upload;
		TextView time_upload;
		TextView size_upload;
		RoundProgressBarForUpload bar_upload;
		/**
		 * The upload this holder currently shows. Every listener callback compares it by identity
		 * before touching the views.
		 */
		NSMeapUploadBean bean;
	}

	/**
	 * Binds one upload bean to the holder that showed it when startUpload was called. State
	 * changes always reach the bean, but view changes reach the holder only while holder.bean is
	 * still that bean.
	 */
	class OnStateChangeListener implements DataTransferThread.NSMeapOnStateChangeListener {

		private NSMeapUploadBean uploadBean;
		private ViewHolderUpload holderUpload;

		public OnStateChangeListener(NSMeapUploadBean uploadBean,
				ViewHolderUpload holderUpload) {
			super();
			this.uploadBean = uploadBean;
			this.holderUpload = holderUpload;
		}

		@Override
		public void onWaiting(String url) {
			// Only the state changes, and the row's views are left as they are.
			uploadBean.setState(0);
		}

		@Override
		public void onSuccess(String url, String filePath, String fileToken) {
			NSMeapLogger.i("\nurl :: " + url + "\nfilePath :: " + filePath
					+ "\nfileToken :: " + fileToken);
			// State 4 is set before anything is posted, so any click from now on is ignored.
			uploadBean.setState(4);

			// 调用保存服务文件接口
			FileBean mFileBean = new FileBean();
			mFileBean.setName(uploadBean.getFileName());
			mFileBean.setSize(uploadBean.getFileSize());
			mFileBean.setFileToken(fileToken);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (holderUpload.bean != uploadBean) return;
					// Progress is set to the stored file size, the last total from onLoading, so
					// the ring shows as full before it is hidden.
					holderUpload.bar_upload.setProgress(uploadBean
							.getFileSize());
					holderUpload.bar_upload
							.setStatus(RoundProgressBarForUpload.ProgressStatus.UPLOAD);
					holderUpload.bar_upload.setVisibility(View.INVISIBLE);
				}
			});
			// This runs right after the UI update is queued, not after it has run. It receives
			// mHandler and an empty last argument.
			DocumentRequest.saveFilerRelation(context, mHandler, mFileBean, "");
        }

        @Override
        public void onStop(String url) {
            NSMeapLogger.i("\nfilePath :: " + uploadBean.getFilePath());
            // Returning to state 5 makes the next click on the bar resume the upload.
            uploadBean.setState(5);

            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (holderUpload.bean != uploadBean) return;
                    holderUpload.bar_upload
                            .setStatus(RoundProgressBarForUpload.ProgressStatus.UPLOAD_GO_ON);
                }
            });
        }

        @Override
        public void onStart(String url, String fileToken) {
            // The state is set before the holder check, so the bean stays correct even while the
            // row shows another upload.
            uploadBean.setState(2);
            if (holderUpload.bean != uploadBean) return;
            holderUpload.bar_upload
                    .setStatus(RoundProgressBarForUpload.ProgressStatus.UPLOADING);
        }

        @Override
        public void onLoading(String url, final int total, final int progress, int rate) {
            NSMeapLogger.i("\ntotal :: " + total + "\nprogress :: " + progress + "\nrate = " + rate);
            // The total is stored as the file size so that onSuccess can fill the ring. For
            // example, total 2048 and progress 512 set max to 2048 and progress to 512, a quarter
            // of the ring.
            uploadBean.setFileSize(total);
            uploadBean.setState(2);

            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (holderUpload.bean != uploadBean) return;
                    holderUpload.bar_upload
                            .setMax(total);
                    holderUpload.bar_upload
                            .setProgress(progress);
                    holderUpload.bar_upload
                            .setStatus(RoundProgressBarForUpload.ProgressStatus.UPLOADING);
                }
            });
        }

        @Override
        public void onFailure(String url, String error) {
            NSMeapLogger.e("\nfilePath :: " + uploadBean.getFilePath() + "\nurl :: " + url +
                    "\nerror :: " + error);
            // A failure is treated as a pause: a click on the bar then retries through
            // startUpload, and the bar shows status UPLOAD.
            uploadBean.setState(5);

            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (holderUpload.bean != uploadBean) return;
                    holderUpload.bar_upload
                            .setStatus(RoundProgressBarForUpload.ProgressStatus.UPLOAD);
                }
            });
        }
    }
}
