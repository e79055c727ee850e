/*
 * Turns a flat transfer list into a sectioned list for display. Items are split into finished
 * (state 4) and unfinished groups. Each group that has items gets a synthetic header bean showing
 * its title and count, followed by its items in input order, with unfinished items first. Uploads
 * and downloads each have their own method because their header marker differs.
 */
package com.alritro.nest.document.utils;

import android.content.Context;

import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadBean;
import com.alritro.meap.core.net.http.bigio.upload.NSMeapUploadBean;
import com.alritro.park.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Transfer state grouping tool
 */
public class FileBeanStatusClassifier {

	/**
	 * Grouping: ongoing, completed
	 * 
	 *
	 * @param context application context information
	 * @param fileBeans list
	 * @return
	 */
	public static List<NSMeapUploadBean> getClassifiedUploadList(Context context,
			List<NSMeapUploadBean> fileBeans) {
		// Null or empty input yields a new, empty list; the input beans themselves are added, not
		// copies.
		List<NSMeapUploadBean> classifiedList = new ArrayList<NSMeapUploadBean>();
		if (fileBeans != null && fileBeans.size() != 0) {
			List<NSMeapUploadBean> uploadingList = new ArrayList<NSMeapUploadBean>();
			List<NSMeapUploadBean> uploadedList = new ArrayList<NSMeapUploadBean>();
			for (NSMeapUploadBean fileBean : fileBeans) {
				// state 4: upload finished
				if (4 == fileBean.getState()) {
					uploadedList.add(fileBean);
				} else {
					uploadingList.add(fileBean);
				}
			}

			// Example: four beans with states 1, 4, 2, 4 give [header "...(2)", bean 1, bean 3,
			// header "...(2)", bean 2, bean 4], where the text before each count is the localized
			// section title.
			if (uploadingList.size() > 0) {
				NSMeapUploadBean fileBean = new NSMeapUploadBean();
				fileBean.setFileID("-1");// Group header item, marked by ID -1
				fileBean.setFileName(context.getString(R.string.text_uploading) + "(" + uploadingList.size() + ")");
				classifiedList.add(fileBean);
				classifiedList.addAll(uploadingList);
			}

			if (uploadedList.size() > 0) {
				NSMeapUploadBean fileBean = new NSMeapUploadBean();
				fileBean.setFileID("-1");// Group header item, marked by ID -1
				fileBean.setFileName(context.getString(R.string.text_document_upload_success) + "(" + uploadedList.size() + ")");
				classifiedList.add(fileBean);
				classifiedList.addAll(uploadedList);
			}
		}


		return classifiedList;
	}

	/**
	 * Grouping: ongoing, completed
	 *
	 *
	 * @param context in the application the context information
	 * @param fileBeans list
	 * @return
	 */
	public static List<NSMeapDownloadBean> getClassifiedDownloadList(Context context,
			List<NSMeapDownloadBean> fileBeans) {
		// Same grouping as the upload version, but headers are marked by an AllSize of -1 rather
		// than a file ID, so code that looks for headers must test that field.
		List<NSMeapDownloadBean> classifiedList = new ArrayList<NSMeapDownloadBean>();
		if (fileBeans != null && fileBeans.size() != 0) {
			List<NSMeapDownloadBean> downloadingList = new ArrayList<NSMeapDownloadBean>();
			List<NSMeapDownloadBean> downloadedList = new ArrayList<NSMeapDownloadBean>();
			for (NSMeapDownloadBean fileBean : fileBeans) {
				// state 4: download finished
				if (4 == fileBean.getState()) {
					downloadedList.add(fileBean);
				} else {
					downloadingList.add(fileBean);
				}
			}

			if (downloadingList.size() > 0) {
				NSMeapDownloadBean fileBean = new NSMeapDownloadBean();
				fileBean.setAllSize(-1);// Group header item, marked by AllSize -1
				fileBean.setFileName(context.getString(R.string.button_downloading) + "(" + downloadingList.size() + ")");
				classifiedList.add(fileBean);
				classifiedList.addAll(downloadingList);
			}

			if (downloadedList.size() > 0) {
				NSMeapDownloadBean fileBean = new NSMeapDownloadBean();
				fileBean.setAllSize(-1);// Group header item, marked by AllSize -1
				fileBean.setFileName(context.getString(R.string.text_document_download_success) + "(" + downloadedList.size() + ")");
				classifiedList.add(fileBean);
				classifiedList.addAll(downloadedList);
			}
		}
		return classifiedList;
	}
}
