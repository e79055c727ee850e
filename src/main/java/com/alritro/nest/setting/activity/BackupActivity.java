/*
 * Lets the user choose to back up documents, applications or both before starting a new backup.
 * Pressing start with nothing checked only shows a toast. Otherwise the two choices are passed as
 * boolean extras to NewBackupActivity, which is started through AppManager.
 */
package com.alritro.nest.setting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.view.TitleView;
import com.alritro.park.R;

/**
 * 导出备份文件设置
 */

public class BackupActivity extends BasicActivity {
    private TitleView mTitleView;
    private CheckBox mDocument, mApplication;
    private Button mBeginBackup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_backup);
        initView();
    }

    private void initView() {
        mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
        mTitleView.setTitle(R.string.backup);
        mTitleView.setLeftIcon(R.drawable.back);
        mTitleView.setLeftText();
        mTitleView.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity();
            }
        });
        mDocument = (CheckBox) findViewById(R.id.backup_document_checkbox);
        mApplication = (CheckBox) findViewById(R.id.backup_application_checkbox);
        mBeginBackup = (Button) findViewById(R.id.backup_recover_new);
        mBeginBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least one item must be checked before the next screen opens.
                if (!mDocument.isChecked() && !mApplication.isChecked()) {
                    NSMeapToast.showToast(BackupActivity.this, R.string.please_select_backup_item);
                } else {
                    Intent intent = new Intent(BackupActivity.this, NewBackupActivity.class);
                    // The documents choice travels under the key "message" and the applications
                    // choice under "application", so the receiving screen must read those exact
                    // keys.
                    intent.putExtra("message", mDocument.isChecked());
                    intent.putExtra("application", mApplication.isChecked());
                    // The current title is handed on to the next screen along with the intent.
                    AppManager.getAppManager().startActivity(BackupActivity.this, intent, mTitleView.getTitle());
                }
            }
        });

    }
}
