/*
 * Lists the user's backups, lets a row be deleted by swiping or opened for restoring, and opens
 * the screen that creates a new backup. BackupRequest.findBackupFileList reloads the list on every
 * onResume. Both that request and deleteBackup report back through one shared handler, which first
 * dismisses the loading dialog and then dispatches on msg.what. mData is the list handed to
 * BackupAdapter and is only changed in place, and mNoBackupLayout becomes visible when a load
 * returns no backups or a delete empties the list.
 */
package com.alritro.nest.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.setting.activity.adapter.BackupAdapter;
import com.alritro.nest.setting.bean.Backup;
import com.alritro.nest.setting.net.BackupRequest;
import com.alritro.nest.setting.net.json.BackupJson;
import com.alritro.nest.utils.SwipMenuUtils;
import com.alritro.nest.view.ConfirmDialog;
import com.alritro.nest.view.TitleView;
import com.alritro.nest.view.listview.PullToRefreshSwipeMenuListView;
import com.alritro.nest.view.listview.SwipeMenu;
import com.alritro.nest.view.listview.SwipeMenuCreator;
import com.alritro.park.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 备份&恢复页面
 */
public class BackupRecoverActivity extends BasicActivity implements
        PullToRefreshSwipeMenuListView.OnMenuItemClickListener {
    /**
     * Passed to BackupAdapter in initView and only changed in place (clear, addAll, remove), with
     * notifyDataSetChanged called after each change so the rows follow the list.
     */
    private List<Backup> mData = new ArrayList<Backup>();
    private Context context;
    private LinearLayout mNoBackupLayout;
    private PullToRefreshSwipeMenuListView menuListView;
    private BackupAdapter mAdapter;
    private TitleView mTitleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_backup_recover);
        // Kept as a field so the anonymous listeners and the handler can pass the activity
        // wherever a Context is needed.
        context = BackupRecoverActivity.this;
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the list each time the screen comes back
        // to the front, for example after returning from BackupActivity, so a newly made backup
        // can appear.
        initData();
    }

    private void initView() {
        mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
        mTitleView.setTitle(R.string.backup_recover);
        mTitleView.setLeftIcon(R.drawable.back);
        mTitleView.setLeftText();
        mTitleView.setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity();
            }
        });

        mNoBackupLayout = (LinearLayout) findViewById(R.id.backup_recover_no_backup);
        menuListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.backup_recover_listview);
        mAdapter = new BackupAdapter(this, mData);
        menuListView.setAdapter(mAdapter);

        // 添加ListView Item的点击事件
        menuListView.setOnItemClickListener(this);

        // Menu创建器
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Each row's swipe menu gets the delete item built by SwipMenuUtils, and tapping
                // it arrives at onMenuItemClick.
                SwipMenuUtils.addDeleteMenu(context, menu);
            }
        };
        menuListView.setMenuCreator(creator);

        // 点击删除按钮监听器
        menuListView.setOnMenuItemClickListener(this);
        // The activity itself is the click listener, so taps on the new-backup button reach the
        // onClick override at the end of the class.
        this.findViewById(R.id.backup_recover_new).setOnClickListener(this);
    }

    /**
     * @category 加载备份列表
     */
    private void initData() {
        // The loading dialog opened here is closed by the first message the handler receives,
        // whatever its type.
        showDialogLoading(this);
        BackupRequest.findBackupFileList(context, handler);
    }

    /**
     * Created while the activity is constructed on the main thread, so it runs there and every
     * branch can touch views directly. Returning false lets the message fall through to
     * Handler.handleMessage, which does nothing by default.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            dismissDialogLoading();
            switch (msg.what) {
            case BackupRequest.MSG_FIND_BACKUP_LIST_SUCCESS:
                handleBackupListSuccess(msg);
                break;

            case BackupRequest.MSG_FIND_BACKUP_LIST_FAILURE:
                handleBackupListFailure(context, msg);
                break;

            case BackupRequest.MSG_BACKUP_DELETE_SUCCESS:
                // 删除成功后，刷新列表
                int position = (Integer) msg.obj;
                // msg.obj carries back the row position that was passed to deleteBackup. Because
                // position is an int, remove(int) deletes by index rather than searching for an
                // equal object. For example, deleting the third row sends 2 and removes mData[2].
                mData.remove(position);
                mAdapter.notifyDataSetChanged();
                if (mData == null || mData.size() <= 0) {
                    mNoBackupLayout.setVisibility(View.VISIBLE);
                } else {
                    mNoBackupLayout.setVisibility(View.GONE);
                }
                break;

            case BackupRequest.MSG_BACKUP_DELETE_FAILURE:
                // The list contents are unchanged on failure, and the adapter is notified only so
                // the rows are redrawn.
                mAdapter.notifyDataSetChanged();
                break;

            default:
                break;
            }
            return false;
        }
    });

    /**
     * @category 备份列表请求成功
     * @param msg
     */
    private void handleBackupListSuccess(Message msg) {
        try {
            // Cleared before the response is checked, so a malformed or empty response leaves an
            // empty list. The adapter is notified right after clearing, so no stale rows stay on
            // screen.
            mData.clear();
            mAdapter.notifyDataSetChanged();
            // A success message without a usable response falls through to a log line, which
            // leaves the list cleared and the empty-state view as it was before.
            if (msg.obj != null) {
                if (msg.obj instanceof NSMeapHttpResponse) {
                    NSMeapHttpResponse nsMeapHttpResponse = (NSMeapHttpResponse) msg.obj;
                    DataBean dataBean = nsMeapHttpResponse.getBody()
                            .getResponseBean();
                    if (dataBean != null) {
                        // BackupJson turns the response bean into Backup objects, and a null or
                        // empty result is handled the same as having no backups.
                        List<Backup> list = BackupJson.getBackupList(dataBean);
                        if (list != null && list.size() > 0) {
                            mData.addAll(list);
                            mAdapter.notifyDataSetChanged();
                            mNoBackupLayout.setVisibility(View.GONE);
                        } else {
                            mNoBackupLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        NSMeapLogger.e("dataBean is null.");
                    }
                } else {
                    NSMeapLogger
                            .e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: " + msg.obj);
                }
            } else {
                NSMeapLogger.e("msg.obj is null.");
            }

        } catch (Exception e) {
            // Any exception while reading the response is only printed, so the screen keeps the
            // cleared list.
            e.printStackTrace();
        }
    }

    /**
     * @category 备份列表请求失败
     * @param context
     * @param msg
     */
    private void handleBackupListFailure(Context context, Message msg) {
        // A server error gets its code, message and detail logged plus a fixed toast. Any other
        // non-null failure object goes to the inherited handleException, and a null object is only
        // logged.
        if (msg.obj != null) {
            if (msg.obj instanceof NSMeapHttpServerErrorException) {
                NSMeapHttpServerErrorException serverError = (NSMeapHttpServerErrorException) msg.obj;
                int serverCode = serverError.serverCode;
                String message = serverError.message;
                String detail = serverError.detail;
                NSMeapLogger.i("\nNSMeapHttpServerErrorException\nserverCode :: "
                        + serverCode
                        + "\nmessage :: "
                        + message
                        + "\ndetail ::" + detail);

                NSMeapToast.showToast(context, R.string.get_backup_failed);
            } else {
                handleException(context, msg);
            }
        } else {
            NSMeapLogger.e("msg.obj is null.");
        }
    }

    /**
     * Tapping a row asks for confirmation before opening RecoverActivity with that backup. The
     * list position is reduced by one before indexing mData, so position 1 maps to mData[0].
     * position is final so the confirm callback can still read it when the dialog is answered.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view,
            final int position, long id) {
        // recover operate
        final ConfirmDialog dialog = new ConfirmDialog(context,
                getString(R.string.clean_cache_prompt_title),
                getString(R.string.recover_confirm));
        dialog.setConfirmText(getString(R.string.confirm),
                new ConfirmDialog.ClickListenerInterface() {

                    @Override
                    public void doOperate() {
                        dialog.dismiss();
                        Intent intent = new Intent(BackupRecoverActivity.this,
                                RecoverActivity.class);
                        // The backup travels as a Serializable extra under the key "Backup", the
                        // same key the receiving activity has to read it back with.
                        intent.putExtra("Backup",
                                (Serializable) mData.get(position - 1));
                        AppManager.getAppManager().startActivity(BackupRecoverActivity.this,
                                intent, mTitleView.getTitle());
                    }
                });
        dialog.setCancleText(getString(R.string.cancel),
                new ConfirmDialog.ClickListenerInterface() {

                    @Override
                    public void doOperate() {
                        dialog.dismiss();
                    }
                });
        if (!dialog.isShowing()) {
            dialog.show();
        }

    }

    /**
     * Sends the backup's id together with its position, and the position comes back in the
     * delete-success message to pick the row to remove. Here the position indexes mData directly,
     * without the shift by one used in onItemClick.
     */
    @Override
    public void onMenuItemClick(int position, SwipeMenu menu, int index) {
        // The loading dialog is given the deleting text before it is shown, so the wait is
        // labelled as a delete.
        initDialogLoading(context, getString(R.string.dialog_deleting));
        showDialogLoading(this);
        BackupRequest.deleteBackup(context, handler,
                mData.get(position).getId(), position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Only the new-backup button is handled: it opens BackupActivity, passing this screen's
        // title to AppManager.
        case R.id.backup_recover_new:// 新建备份
            Intent intent = new Intent(BackupRecoverActivity.this,
                    BackupActivity.class);
            AppManager.getAppManager().startActivity(BackupRecoverActivity.this, intent,
                    mTitleView.getTitle());
            break;

        default:
            break;
        }
    }

}
