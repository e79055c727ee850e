/*
 * Lists the device's external storage root and its subfolders, and lets the user tick files; the
 * ticked files of each folder are recorded in SdcardDocumentActivity.mapFileBean. setListView
 * refills fileBeanList, the list behind the adapter, for a given path. onItemClick, the breadcrumb
 * clicks, the root button and onBackPressed all go through it. navigateLinked is a stack of
 * breadcrumb views that matches the children of layout_document_navigate2, and each view is tagged
 * under R.id.menu with the folder path it opens. onActivityCreated must run before any listing,
 * because it creates the adapter that setListView notifies.
 */
package com.alritro.nest.document.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.document.activity.SdcardDocumentActivity;
import com.alritro.nest.document.activity.adapter.FileAdapter;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.document.utils.DocumentUtils;
import com.alritro.nest.document.utils.FileBeanListNameSorter;
import com.alritro.nest.document.utils.SdcardFileFilter;
import com.alritro.park.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

/**
 * 
 * 设备存储
 * 
 */
public class SdcardPhoneDocumentFragment extends DocumentFragment {

	/**
	 * Shared with FileAdapter. It is cleared and refilled in place, so the adapter keeps the same
	 * list reference.
	 */
	private List<FileBean> fileBeanList = new ArrayList<FileBean>();
	private FileAdapter adapter;
	private String mCurrentPath;
	private ListView listView;
	private TextView button_document_navigate;
	private LinearLayout layout_document_navigate3;
	private LinearLayout layout_document_navigate2;
	/**
	 * Breadcrumb stack: the bottom is the first folder opened below the root and the top is the
	 * folder now shown. The root itself has no entry.
	 */
	private Stack<View> navigateLinked = new Stack<View>();
	private TextView no_document;
	/**
	 * Bound to the looper of the thread that constructs the fragment. It delays breadcrumb view
	 * changes until the current click handling has finished.
	 */
	private Handler handler = new Handler();

	public static SdcardPhoneDocumentFragment newInstance() {

		// The arguments are empty; the fragment reads no parameters.
		Bundle args = new Bundle();
		SdcardPhoneDocumentFragment fragment = new SdcardPhoneDocumentFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_document_sdcard, container, false);
		button_document_navigate = (TextView) view.findViewById(R.id.button_document_navigate);
		button_document_navigate.setOnClickListener(this);
		layout_document_navigate3 = (LinearLayout) view.findViewById(R.id.layout_document_navigate3);
		layout_document_navigate2 = (LinearLayout) view.findViewById(R.id.layout_document_navigate2);
		no_document = (TextView) view.findViewById(R.id.no_document);
		listView = (ListView) view.findViewById(R.id.list_document_upload);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		button_document_navigate.setText(R.string.radio_button_document_phone);
		// The adapter wraps fileBeanList itself, so changes made later by setListView show after
		// notifyDataSetChanged.
		adapter = new FileAdapter(context, fileBeanList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		mCurrentPath = getInnerSDCardPath();

		NSMeapLogger.i("mCurrentPath :: " + mCurrentPath);
		setListView(context, mCurrentPath);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

		final FileBean bean = adapter.getItem(position);
		// Tapping a folder lists it at once; its breadcrumb is added later in a posted runnable.
		if (bean.isFolder()) {
			setListView(context, bean.getFile().getPath());
			handler.post(new Runnable() {
				@Override
				public void run() {
					layout_document_navigate3.setVisibility(View.VISIBLE);
					// The folder path is stored on the breadcrumb so a later tap or back press can
					// list that folder again.
					final String parentId = bean.getFile().getPath();
					TextView navigate = (TextView) LayoutInflater.from(context).inflate(R.layout.item_document_navigate,
							null);
					navigate.setText(bean.getName());
					navigate.setTag(R.id.menu, parentId);
					navigate.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final String parentId = v.getTag(R.id.menu).toString();

							// i counts the pops. A match on the first pop means the tapped
							// breadcrumb is the current folder, so it is pushed back and nothing
							// is reloaded.
							int i = 0;
							// Pops down to the tapped breadcrumb and removes each deeper one from
							// the bar. For example, with A, A/B, A/B/C on the stack and A tapped,
							// C and B are removed and A is listed again.
							while (navigateLinked.isEmpty() == false) {
								i++;
								final View view = navigateLinked.pop();
								if (view.getTag(R.id.menu).equals(v.getTag(R.id.menu))) {
									if (i == 1) {
										navigateLinked.add(view);
										break;
									} else {
										navigateLinked.add(view);
										setListView(context, parentId);
										break;
									}
								} else {
									handler.post(new Runnable() {
										@Override
										public void run() {
											layout_document_navigate2.removeView(view);
										}
									});
								}
							}
						}
					});
					navigateLinked.add(navigate);
					layout_document_navigate2.addView(navigate);
				}
			});
		} else {
			// For a file, the row's own checkbox is toggled and its new state is copied into the
			// bean.
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.item_document_checkbox);
			checkBox.setChecked(!checkBox.isChecked());
			bean.setIsSelected(checkBox.isChecked());
		}

		// Collects the ticked beans of the folder now listed. After a folder tap, these are the
		// new folder's beans.
		List<FileBean> list = new ArrayList<FileBean>();
		for (FileBean fileBean : fileBeanList) {
			if (fileBean.isSelected()) {
				list.add(fileBean);
			}
		}
		NSMeapLogger.i("list.size() :: " + list.size());
		if (list.size() > 0) {
			// All beans come from one listFiles call, so they share one parent path and the same
			// key is written with the whole list.
			for (FileBean fileBean : list) {
				String parentPath = fileBean.getFile().getParentFile().getPath();
				SdcardDocumentActivity.mapFileBean.put(parentPath, list);
			}
		} else if (!bean.isFolder()) {
			String filePath = bean.getFile().getParentFile().getPath();
			if (SdcardDocumentActivity.mapFileBean != null && SdcardDocumentActivity.mapFileBean.get(filePath) != null
					&& !SdcardDocumentActivity.mapFileBean.get(filePath).isEmpty()) {
				SdcardDocumentActivity.mapFileBean.remove(filePath);
			}
		}

		// This loop only logs the size of each folder's selection.
		for (Map.Entry<String, List<FileBean>> entry : SdcardDocumentActivity.mapFileBean.entrySet()) {
			List<FileBean> folderSelection = SdcardDocumentActivity.mapFileBean.get(entry.getKey());
			if (folderSelection != null) {
				NSMeapLogger.i("list.size() :: " + folderSelection.size());
			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.button_document_navigate:
			// The root button drops every breadcrumb and lists the storage root.
			layout_document_navigate2.removeAllViews();
			navigateLinked.clear();
			setListView(context, getInnerSDCardPath());
			break;
		default:
			break;
		}
	}

	/**
	 * Returns false only when the path is missing or is not a directory. In that case, and for an
	 * empty folder, the empty view is shown in place of the list.
	 */
	private boolean setListView(Context context, String mCurrentPath) {
		this.mCurrentPath = mCurrentPath;
		// 1获得当前路径下的文件列表
		fileBeanList.clear();
		// Notifying right after the clear stops the list from showing the previous folder's rows.
		adapter.notifyDataSetChanged();
		File file = new File(mCurrentPath);
		if (file.exists() && file.isDirectory()) {
			// SdcardFileFilter decides which children appear. listFiles returns null on an I/O
			// error, and then the visibility of both views stays as it was.
			File[] lists = file.listFiles(new SdcardFileFilter());
			if (lists != null) {
				if (lists.length > 0) {
					// 2更新数据，显示列表
					for (File child : lists) {
						fileBeanList.add(getFileBean(context, child));
					}
					FileBeanListNameSorter sorter = new FileBeanListNameSorter();
					// Sorting after the fill makes the order come from FileBeanListNameSorter
					// rather than from the file system.
					Collections.sort(fileBeanList, sorter);
					// The adapter is notified again once the list is refilled; on an empty or
					// missing folder the cleared list is hidden behind the empty view.
					adapter.notifyDataSetChanged();

					showEmptyView(no_document, false);
					showEmptyView(listView, true);
				} else {
					showEmptyView(no_document, true);
					showEmptyView(listView, false);
				}
			}
		} else {
			showEmptyView(no_document, true);
			showEmptyView(listView, false);
			return false;
		}
		return true;
	}

	private FileBean getFileBean(Context context, File file) {

		FileBean fileBean = new FileBean();
		fileBean.setFile(file);
		// Formats the last-modified time as year-month-day, using the device's default locale.
		fileBean.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(file.lastModified())));
		if (file.isFile()) {
			// Folders get size 0 instead of their File.length value.
			fileBean.setSize(file.length());
		} else {
			fileBean.setSize(0L);
		}
		if (file.isDirectory()) {
			fileBean.setIsFolder(true);
			fileBean.setIcon(R.mipmap.icon_document_type_folder);
		} else {
			// The icon is chosen from the file's own name.
			fileBean.setIcon(DocumentUtils.getFileIcon(context, file.getName()));
			// Only files are marked editable, never folders.
			fileBean.setIsEdit(true);
		}
		fileBean.setName(file.getName());
		return fileBean;
	}

	private String getInnerSDCardPath() {
		// This storage root is listed at start and whenever the breadcrumbs are cleared.
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * 响应返回按钮事件
	 * 
	 * @return 是否处理成功
	 */
	@Override
	public boolean onBackPressed() {
		NSMeapLogger.e("onBackPressed" + navigateLinked.size());
		// When the inherited fragment is non-null, it handles the back press first.
		if (fragment != null) {
			return fragment.onBackPressed();
		} else {
			NSMeapLogger.e("onBackPressed" + navigateLinked.size());
			// With more than one breadcrumb, the top one is removed and the folder below it is
			// listed again. That folder is read by a pop and push back. For example, A, A/B
			// becomes A, and A is listed.
			if (navigateLinked.size() > 1) {
				final View remove = navigateLinked.pop();
				layout_document_navigate2.removeView(remove);
				View view = navigateLinked.pop();
				navigateLinked.add(view);
				String path = (String) view.getTag(R.id.menu);
				setListView(context, path);
				return true;
			} else if (navigateLinked.size() == 1) {
				layout_document_navigate2.removeAllViews();
				navigateLinked.clear();
				String sdCardpath = getInnerSDCardPath();
				setListView(context, sdCardpath);
				return true;
			} else {
				// No breadcrumbs means the root is already shown, so returning false lets the
				// caller handle back.
				return false;
			}
		}
	}
}
