/*
 * Offers cache cleanup and a link to backup and restore. clearCache asks for confirmation, then
 * deletes the organization file path and the target file path given by UcManager. When no download
 * thread is running, it also deletes finished rows from the DownloadInfo table and the default
 * download folder.
 */
package com.alritro.nest.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alritro.UcManager;
import com.alritro.meap.core.common.NSMeapFileUtil;
import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.net.http.bigio.DataTransferThread;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadHelper;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.market.service.NSMeapDownloadThreadManager;
import com.alritro.nest.market.utils.FileSafeDelete;
import com.alritro.nest.view.ConfirmDialog;
import com.alritro.nest.view.TitleView;
import com.alritro.park.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <p>
 * <b>StoreManageActivity</b> 是设置模块的存储管理界面.
 * 
 * </p>
 * 
 */

public class StoreManageActivity extends BasicActivity {

    private TitleView mTitleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_store_manage);
        initView();
    }

    private void initView() {
        mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
        mTitleView.setTitle(R.string.storage_manage);
        mTitleView.setLeftIcon(R.drawable.back);
        mTitleView.setLeftText();
        mTitleView.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppManager.getAppManager().finishActivity();
            }
        });
        // Both rows are handled by onClick below, which picks the action by view id.
        findViewById(R.id.store_manage_clean_cache).setOnClickListener(this);
        findViewById(R.id.store_manage_backup_recover).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.store_manage_clean_cache:
                // clean cache
                clearCache(this);
                break;
            case R.id.store_manage_backup_recover:
                // Backup and restore opens as its own screen, with this screen's title passed
                // along.
                Intent intent = new Intent(this, BackupRecoverActivity.class);
                AppManager.getAppManager().startActivity(this, intent,
                        mTitleView.getTitle());
                break;
            default:
                break;
        }
    }

    /**
     * 清理缓存
     */
    private void clearCache(final Context context) {

        final ConfirmDialog dialog = new ConfirmDialog(context,
                getString(R.string.clean_cache_prompt_title),
                getString(R.string.clean_cache_prompt_content));
        dialog.setConfirmText(getString(R.string.confirm),
                new ConfirmDialog.ClickListenerInterface() {

                    @Override
                    public void doOperate() {
                        dialog.dismiss();
                        // Both cache paths are collected first and deleted together after the
                        // download cleanup step.
                        String contactFilePath = UcManager.getInstance(context)
                                .getOrganizationFilePath();
                        String filePath = UcManager.getInstance(context)
                                .getTargetFilePath();
                        String downPath = FilePathUtil.getDefaultDownLoadPath(context);
                        // The list holds exactly these two entries; the download folder is deleted
                        // separately and only when no download is running.
                        List<File> files = new ArrayList<File>();
                        files.add(new File(contactFilePath));
                        files.add(new File(filePath));
                        
                        // 没有正在进行的下载时才清理已完成的下载记录和文件
                        if (NSMeapDownloadThreadManager.mDownLoadThreads.size() < 1) {
                            // Opens the download database at the default database path so finished
                            // records can be removed.
                            NSMeapDownloadHelper downloadHelper = NSMeapDownloadHelper
                                    .getInstance(
                                            context,
                                            FilePathUtil
                                                    .getDefaultDataBasePath(StoreManageActivity.this));

                            try {
                                String sql = "delete from DownloadInfo  where m_state = ? ";
                                // Only rows whose m_state equals SUCCESS are deleted, so records
                                // in any other state stay.
                                Object[] bindArgs = { DataTransferThread.State.SUCCESS.value() };
                                downloadHelper.getWritableDatabase().execSQL(
                                        sql, bindArgs);
                                // delete download_complete file
                                FileSafeDelete.deleteFile(new File(downPath));
                            } catch (Exception e) {
                                // A failure in the SQL or the folder deletion is only printed, and
                                // the cache files below are still deleted.
                                e.printStackTrace();
                            }

                        }

                        // 删除失败也会提示删除成功
                        if (NSMeapFileUtil.delete(files)) {
                        	NSMeapToast.showToast(context,
                                    R.string.toast_clean_cache_success);
                        } else {
                            NSMeapToast.showToast(context,
                                    R.string.toast_clean_cache_success);
                        }

                    }
                });
        dialog.setCancleText(getString(R.string.cancel),
                new ConfirmDialog.ClickListenerInterface() {

                    @Override
                    public void doOperate() {
                        dialog.dismiss();
                    }
                });
        // Shows the confirmation only if it is not already on screen.
        if (dialog.isShowing() == false) {
            dialog.show();
        }

    }
}
