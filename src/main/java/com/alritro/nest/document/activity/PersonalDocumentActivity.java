/*
 * Shows the user's personal documents as one list that mixes pending local uploads with files
 * fetched from the server, and lets the user sort, open, rename, share, delete and upload them.
 * DocumentRequest calls report back through the shared handler. The handler's success branches
 * rebuild the list or re-request the current page, and its failure branches fall back to local
 * data. Every rebuild clears mList and refills it in place, upload entries first and then server
 * files, and calls notifyDataSetChanged. This works because the adapter was built around that same
 * mList instance.
 */
package com.alritro.nest.document.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.alritro.UcManager;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.net.http.bigio.upload.NSMeapUploadBean;
import com.alritro.meap.core.net.http.bigio.upload.NSMeapUploadHelper;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.model.User;
import com.alritro.nest.AppManager;
import com.alritro.nest.RmadApplication;
import com.alritro.nest.contacts.activity.SelectUserActivity;
import com.alritro.nest.document.activity.adapter.FileUploadAdapter;
import com.alritro.nest.document.activity.fragment.ShareDialog2;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.document.net.DocumentRequest;
import com.alritro.nest.document.net.json.DocumentListJson;
import com.alritro.nest.document.utils.DocumentUtils;
import com.alritro.nest.document.utils.FileBeanListNameSorter;
import com.alritro.nest.document.utils.FileBeanListTimeSorter;
import com.alritro.nest.document.view.DialogRename;
import com.alritro.nest.view.ConfirmDialog;
import com.alritro.nest.view.TitleView;
import com.alritro.nest.view.listview.PullToRefreshSwipeMenuListView;
import com.alritro.nest.view.listview.RefreshTime;
import com.alritro.nest.view.listview.SwipeMenu;
import com.alritro.nest.view.listview.SwipeMenuCreator;
import com.alritro.nest.view.listview.SwipeMenuItem;
import com.alritro.park.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 文档
 *
 */
public class PersonalDocumentActivity extends DocumentBaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener, PullToRefreshSwipeMenuListView.OnMenuItemClickListener {

    /**
     * Set in onCreate from getActivity() and passed to every request, toast and dialog, so nothing
     * that uses it may run before onCreate.
     */
    private Context context;
    private PullToRefreshSwipeMenuListView listView;
    private LinearLayout no_document;
    private FileUploadAdapter adapter;
    private boolean hasMore = false;
    /**
     * Server files from the last successful fetch. handleSuccess replaces them, and the sort
     * checkbox reorders them in place.
     */
    private List<FileBean> filerList = new ArrayList<FileBean>();
    /**
     * The list the adapter displays. It is filled as uploadBeanList followed by filerList. It must
     * only be cleared and refilled, never reassigned, because the adapter keeps this exact
     * instance.
     */
    private List<Object> mList = new ArrayList<Object>();
    private NSMeapUploadHelper uploadHelper;
    /**
     * Upload entries read from the upload database, excluding those with state 4.
     * getUploadBeanListFromDB rebuilds this list each time it is called.
     */
    private List<NSMeapUploadBean> uploadBeanList = new ArrayList<NSMeapUploadBean>();
    /**
     * Page index and folder id from the latest sendRequest. Refresh, load-more and the success
     * handlers reuse them to fetch the same view again. An empty filerId is sent as-is.
     */
    private int page = 0;
    private String filerId = "";
    private ShareDialog2 mDialog;

    /**
     * handler用来接收消息，来发送并处理接收到的消息.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        // Dispatches request results by msg.what. Rename, delete and upload successes re-request
        // the current page to pick up the server's new state. A share success only shows a toast.
        // Every failure goes to handleFailure. Returning false lets Handler's own handleMessage
        // run afterwards as well.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case DocumentRequest.MSG_FIND_FILER_RELATION_SUCCESS: {
                    handleSuccess(context, msg);
                    break;
                }
                case DocumentRequest.MSG_FIND_FILER_RELATION_FAILURE: {
                    handleFailure(msg);
                    break;
                }
                case DocumentRequest.MSG_UPDATE_FILER_SUCCESS:
                    sendRequest(page, filerId);
                    NSMeapToast.showToast(context, R.string.toast_document_rename_success);
                    break;
                case DocumentRequest.MSG_UPDATE_FILER_FAILURE: {
                    handleFailure(msg);
                    break;
                }
                case DocumentRequest.MSG_CREATE_SHARE_FILER_RELATION_SUCCESS:
                    NSMeapToast.showToast(context, R.string.toast_document_share_success);
                    break;
                case DocumentRequest.MSG_CREATE_SHARE_FILER_RELATION_FAILURE: {
                    handleFailure(msg);
                    break;
                }
                case DocumentRequest.MSG_DEL_FILER_RELATION_SUCCESS:
                    sendRequest(page, filerId);
                    NSMeapToast.showToast(context, R.string.toast_document_delete_success);
                    break;
                case DocumentRequest.MSG_DEL_FILER_RELATION_FAILURE: {
                    handleFailure(msg);
                    break;
                }
                case DocumentRequest.MSG_SAVE_FILER_RELATION_SUCCESS: {
                    NSMeapToast.showToast(context, R.string.toast_document_upload_success);
                    sendRequest(page, filerId);
                    break;
                }
                case DocumentRequest.MSG_SAVE_FILER_RELATION_FAILURE: {
                    handleFailure(msg);
                    break;
                }
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Wires the screen in a fixed order. The upload helper must exist before
     * getUploadBeanListFromDB reads from it, and the adapter must be bound to mList before any
     * request result can call notifyDataSetChanged. Only then is the first page requested.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_personal);
        context = getActivity();

        // The helper is opened on the database path supplied by UcManager. Later calls to
        // getAllUploadBean and deleteUploadByfileID go through this one instance.
        uploadHelper = NSMeapUploadHelper.getInstance(context, UcManager.getInstance(context).getDatabasePath());
        getUploadBeanListFromDB();

        //标题栏。
        TitleView mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
        mTitleView.setTitle(R.string.title_document);
        mTitleView.setLeftIcon(R.drawable.back);
        mTitleView.setLeftText(R.string.button_back);
        mTitleView.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleView.setRightIconCheckBoxIcon(R.drawable.checkbox_sequence_time_name);
        mTitleView.setRightCheckBoxListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The checkbox state picks the order: checked sorts by name, unchecked by time.
                // Only filerList is sorted; the upload entries keep their database order at the
                // top of the list.
                if(((CheckBox) v).isChecked()){
                    //为选中状态，则按名称排序。
                    NSMeapLogger.i("Name Sort");
                    FileBeanListNameSorter sort = new FileBeanListNameSorter();
                    Collections.sort(filerList, sort);
                    mList.clear();//mList清除。
                    mList.addAll(uploadBeanList);
                    mList.addAll(filerList);
                    adapter.notifyDataSetChanged();
                }else{
                    //为非选中状态，则按时间排序。
                    NSMeapLogger.i("Time Sort");
                    FileBeanListTimeSorter sort = new FileBeanListTimeSorter();
                    Collections.sort(filerList, sort);
                    mList.clear();//mList清除。
                    mList.addAll(uploadBeanList);
                    mList.addAll(filerList);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        findViewById(R.id.button_upload_file).setOnClickListener(this);
        findViewById(R.id.button_document_edit).setOnClickListener(this);
        no_document = (LinearLayout) findViewById(R.id.layout_no_document);
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.list_document_personal);
        // The adapter receives the handler and the live mList, so any change to mList shows once
        // notifyDataSetChanged is called.
        adapter = new FileUploadAdapter(context, handler, mList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        //下拉刷新、上提加载的设置。
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener("", this);

      //显示“数据加载框”
		showDialogLoading();

		// step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // Adds three items whose order fixes the indices that onMenuItemClick receives: 0 is
            // rename, 1 is share and 2 is delete. Each item is 40 dp wide, converted through
            // dp2px.
            @Override
            public void create(SwipeMenu menu) {
                // create "重命名" item
                SwipeMenuItem renameItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                renameItem.setBackground(new ColorDrawable(Color.rgb(0x6f, 0xdf,
                        0xc9)));
                // set item width
                renameItem.setWidth(dp2px(40));
                // set title color and icon
                renameItem.setTitleColor(Color.WHITE);
                renameItem.setIcon(R.mipmap.icon_document_menu_rename);
                // add to menu
                menu.addMenuItem(renameItem);

                // create "分享" item
                SwipeMenuItem shareItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                shareItem.setBackground(new ColorDrawable(Color.rgb(0xff, 0xcd,
                        0x7a)));
                // set item width
                shareItem.setWidth(dp2px(40));
                // set title color and icon
                shareItem.setTitleColor(Color.WHITE);
                shareItem.setIcon(R.mipmap.icon_document_menu_share);
                // add to menu
                menu.addMenuItem(shareItem);

                // create "删除" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xff, 0x53,
                        0x49)));
                // set item width
                deleteItem.setWidth(dp2px(40));
                // set a icon
                deleteItem.setIcon(R.mipmap.icon_document_menu_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        listView.setMenuCreator(creator);

        listView.setOnSwipeListener(new PullToRefreshSwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
            }

            @Override
            public void onSwipeEnd(int position) {
            }
        });
        // set MenuItemClickListener
        listView.setOnMenuItemClickListener(this);

        //发送请求。
        sendRequest(page, filerId);
    }

    /**
     * Resets to page 0 and re-fetches each time the screen comes to the front. This also happens
     * on return from the edit, download or user-picker screens, so changes made there are picked
     * up.
     */
    @Override
    public void onResume() {
        super.onResume();
        showDialogLoading();
        page = 0;
        sendRequest(page, filerId);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Request code 1 is the one the upload button passes to startActivityForResult. Other codes
     * are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1: {
                if (data != null) {
                    uploadBeanList.clear();
                    // The picker returns a serialized List of FileBean under "FileBeanListUpload".
                    // A null or empty list leaves mList untouched.
                    if (data.getExtras().getSerializable("FileBeanListUpload") != null) {
                        List<FileBean> list = (List<FileBean>) data.getExtras().getSerializable("FileBeanListUpload");
                        if (list == null || list.size() <= 0) {
                        } else {
                            NSMeapLogger.i("" + list.size());
                            for (FileBean fileBean : list) {
                                NSMeapUploadBean uploadBean = new NSMeapUploadBean();
                                uploadBean.setFileName(fileBean.getName());
                                uploadBean.setFilePath(fileBean.getFile().getAbsolutePath());
                                // The long size is narrowed to int. Sizes above Integer.MAX_VALUE
                                // (about 2 GiB) wrap around.
                                uploadBean.setFileSize((int) fileBean.getSize());
                                uploadBean.setState(5);
                                uploadBean.setTime((new Date().getTime()));
                                //添加到上传队列
                                uploadBeanList.add(uploadBean);
                                NSMeapLogger.i("" + fileBean.getName());
                            }
                            mList.clear();
                            mList.addAll(uploadBeanList);
                            mList.addAll(filerList);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                // Refills uploadBeanList from the database, replacing the beans just built here.
                // mList keeps its copy until the next rebuild.
                getUploadBeanListFromDB();
                // Posted rather than run directly, so the list becomes visible and the empty-state
                // layout is hidden after the current callback returns.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showEmptyView(listView, true);
                        showEmptyView(no_document, false);
                    }
                });
                break;
            }
            default:
                break;
        }
    }

    /**
     * Maps the swipe-menu index to an action for the row's object type. Server files get rename,
     * share or delete. Upload entries get greyed-out rename and share items that do nothing; only
     * delete acts on them.
     */
    @Override
    public void onMenuItemClick(int position, SwipeMenu menu, int index) {
        //mList为主要列表。
        if (position <= adapter.getCount()) {
            Object object = adapter.getItem(position);
            if (object instanceof FileBean) {
                FileBean fileBean = (FileBean) object;
                switch (index) {
                    case 0: {
                        doRename(context, handler, fileBean);
                        break;
                    }
                    case 1: {
                        doShare(context, handler, fileBean);
                        break;
                    }
                    case 2: {
                        doDelete(context, handler, fileBean);
                        break;
                    }
                    default:
                        break;
                }
            } else if (object instanceof NSMeapUploadBean) {
                NSMeapUploadBean uploadBean = (NSMeapUploadBean) object;
                //添加一层判断，画面变灰。
                menu.getMenuItem(0).setBackground(new ColorDrawable(Color.rgb(0xe5, 0xe5, 0xe5)));
                menu.getMenuItem(1).setBackground(new ColorDrawable(Color.rgb(0xe5, 0xe5, 0xe5)));
                switch (index) {
                    case 0: {
                        break;
                    }
                    case 1: {
                        break;
                    }
                    case 2: {
                        // Removes the entry from the upload database by its file ID, then reloads
                        // uploadBeanList and rebuilds mList. The row disappears without a server
                        // request.
                        uploadHelper.deleteUploadByfileID(uploadBean.getFileID());//删除上传列表。
                        getUploadBeanListFromDB();//刷新列表。
                        mList.clear();
                        mList.addAll(uploadBeanList);
                        mList.addAll(filerList);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Position 0 maps to no item, and every other position is shifted down by one before the
     * adapter lookup. For example, a tap at position 3 opens adapter item 2.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
        } else {
            //mList为主要列表。
            if (position <= adapter.getCount()) {
                Object object = adapter.getItem(position - 1);
                if (object instanceof FileBean) {
                    FileBean fileBean = (FileBean) object;
                    //无id的条目或文件，进入下载页面；目录不处理。
                    if (fileBean.getId().equals("") || !fileBean.isFolder()) {
                        Intent intent = new Intent();
                        intent.setClass(context, DownloadSingleDocumentActivity.class);
                        intent.putExtra("FileBean", fileBean);
                        AppManager.getAppManager().startActivity(this, intent, getString(R.string.radio_button_document_personal));
                    }
                } else if (object instanceof NSMeapUploadBean) {
                }
            }
        }
    }

    /**
     * The edit button opens the edit screen for the current folder. The upload button opens the
     * file picker for result with request code 1, and onActivityResult receives the chosen files.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_document_edit: {
                Intent intent = new Intent();
                intent.setClass(context, EditDocumentPersonalActivity.class);
                intent.putExtra("filerId", filerId);
                AppManager.getAppManager().startActivity(this, intent, "");
                break;
            }
            case R.id.button_upload_file: {
                Intent intent = new Intent(context, SdcardDocumentActivity.class);
                intent.putExtra("filerId", filerId);
                AppManager.getAppManager().startActivityForResult(this, intent, 1, "");
                break;
            }
            default:
                break;
        }
    }

    /**
     * Saves page and filerId before requesting, so later refreshes and success handlers repeat the
     * same query. Up to 1000 entries are asked for in one page.
     */
    private void sendRequest(int page, String filerId) {
        this.page = page;
        this.filerId = filerId;
        DocumentRequest.findFilerRelation(context, handler, page, 1000, filerId);
    }

    /**
     * Converts density-independent pixels to pixels using the screen density. For example, 40 dp
     * on a screen of density 2.0 gives 80 px, and on density 3.0 gives 120 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    private void getUploadBeanListFromDB() {

        // Cleared first so that repeated calls never duplicate entries.
        uploadBeanList.clear();

        List<NSMeapUploadBean> uploadList = uploadHelper.getAllUploadBean();
        if (uploadList != null && uploadList.size() > 0) {
            for (NSMeapUploadBean uploadBean : uploadList) {
                // Entries whose state is 4 are left out of the list.
                if (uploadBean.getState() != 4) {
                    uploadBeanList.add(uploadBean);
                }
            }
        }

    }

    /**
     * 【重命名】
     * 对文件（夹）名称进行修改。
     *
     * @param context
     * @param handler
     * @param fileBean
     */
    private void doRename(final Context context, final Handler handler, final FileBean fileBean) {
        // For files, the dialog shows the name without its extension and puts the extension back
        // on submit. For example, "report.pdf" is shown as "report"; entering "summary" sends
        // "summary.pdf". Folders show and send the full name.
        String fileName = fileBean.getName();
        final String extension = DocumentUtils.getExtensionName(fileName);
        String fileNameNoExtension = DocumentUtils.getFileNameNoExtension(fileName);
        if (fileBean.isFolder()) {
        } else {
            fileName = fileNameNoExtension;
        }
        DialogRename dialog = new DialogRename(context, fileName, new DialogRename.OnFinishListener() {

            @Override
            public boolean onFinish(String editFileName) {
                // Empty input shows a toast, returns false and sends nothing.
                if (TextUtils.isEmpty(editFileName)) {
                    NSMeapToast.showToast(context, R.string.toast_document_rename_null);
                    return false;
                } else {
                    // Folders go through renameFiler, files through renameFilerRelation. Both
                    // report MSG_UPDATE_FILER_SUCCESS or MSG_UPDATE_FILER_FAILURE to the handler.
                    if (fileBean.isFolder()) {
                        DocumentRequest.renameFiler(context, handler, fileBean.getId(), editFileName);
                    } else {
                        String submitName = editFileName + "." + extension;
                        DocumentRequest.renameFilerRelation(context, handler, fileBean.getId(), submitName);
                    }
                    return true;
                }
            }
        });
        dialog.show();
    }

    /**
     * Builds a fresh share dialog for this single file each time and keeps it in mDialog.
     */
    private void doShare(final Context context, final Handler handler, final FileBean fileBean) {
        initShareDialog(context, handler, fileBean);
        mDialog.show();
    }

    /**
     * 【删除】
     * 删除文件（夹）
     *
     * @param context
     * @param handler
     * @param fileBean
     */
    private void doDelete(final Context context, final Handler handler, final FileBean fileBean) {
        // Wraps the single file in a list because the delete dialog and delFilerRelation both take
        // a list.
        List<FileBean> list = new ArrayList<FileBean>();
        list.add(fileBean);
        if (list.size() > 0) {
            showDialogDelete(context, handler, list);
        } else {
            NSMeapToast.showToast(context, R.string.toast_document_select_delete);
        }
    }

    /**
     * Asks for confirmation before deleting. The request is only sent from the confirm button, and
     * both buttons dismiss the dialog first.
     */
    private void showDialogDelete(final Context context,
                                  final Handler handler, final List<FileBean> list) {
        final ConfirmDialog dialog = new ConfirmDialog(context, getString(R.string.dialog_delete_title), getString(R.string.dialog_delete_message));
        dialog.setConfirmText(getString(R.string.dialog_delete_button_confirm), new ConfirmDialog.ClickListenerInterface() {
            @Override
            public void doOperate() {
                dialog.dismiss();
                if (list.size() > 0) {
                    DocumentRequest.delFilerRelation(context, handler, list);
                } else {
                    NSMeapToast.showToast(context, R.string.toast_document_select_delete);
                }
            }
        });
        dialog.setCancleText(getString(R.string.dialog_delete_button_cancel), new ConfirmDialog.ClickListenerInterface() {
            @Override
            public void doOperate() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 请求成功后数据的处理。
     *
     * @param context
     * @param msg
     */
    private void handleSuccess(Context context, Message msg) {
        // Stops the loading dialog and resets all three lists before parsing. The upload list is
        // reloaded from the database, so local entries stay visible even when the response cannot
        // be parsed.
        dismissDialogLoading();
        filerList.clear();
        uploadBeanList.clear();
        mList.clear();
        getUploadBeanListFromDB();
        try {
            if (msg.obj != null) {
                if (msg.obj instanceof NSMeapHttpResponse) {
                    NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
                    // getResponseBean returning null marks a server-side error, handled in the
                    // else branch.
                    DataBean dataBean = httpResponse.getBody().getResponseBean();
                    //解析成功的情况，添加。
                    if (dataBean != null) {
                        List<FileBean> list = DocumentListJson.getList(context, dataBean);
                        NSMeapLogger.i("list.size() :: " + list.size());
                        // Three outcomes. Server files present: uploads and files are shown. No
                        // files but local uploads: only the uploads are shown. Neither: the
                        // empty-state layout replaces the list.
                        if (list.size() > 0) {
                            //页面数据处理。
                            showEmptyView(listView, true);
                            showEmptyView(no_document, false);
                            //有数据显示。
                            filerList.addAll(list);
                            //增加本地缓存列表。
                            mList.addAll(uploadBeanList);
                            //注：要把所有数据放在一个集合中，否则无法显示。
                            mList.addAll(filerList);
                            //通知刷新。
                            adapter.notifyDataSetChanged();
                        } else {
                            if (uploadBeanList.size() > 0) {
                                //页面数据处理。
                                showEmptyView(listView, true);
                                showEmptyView(no_document, false);
                                //显示本地已添加文件在缓存列表。
                                mList.addAll(uploadBeanList);
                                //注：要把所有数据放在一个集合中，否则无法显示。
                                mList.addAll(filerList);
                                //通知刷新。
                                adapter.notifyDataSetChanged();
                            } else {
                                //页面数据处理。
                                showEmptyView(listView, false);
                                showEmptyView(no_document, true);
                            }
                        }
                    } else {
                        // A null response bean means the server sent an error. The list is redrawn
                        // empty, and any exception here, including a null error bean, is
                        // caught and only printed below.
                        DataBean errorBean = httpResponse.getBody().getErrorBean();
                        NSMeapLogger.e("errorBean::  " + errorBean.toJson());
                    }
                } else {
                    NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: " + msg.obj);
                }
            } else {
                NSMeapLogger.e("msg.obj is null.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including exceptions and null or foreign msg.obj, so the adapter
            // always redraws from the cleared or rebuilt mList.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 请求失败后的处理。
     *
     * @param msg
     */
    private void handleFailure(Message msg) {
        // Keeps whatever server files were last loaded. When local uploads exist, it rebuilds
        // mList with them on top, then passes the message to the two-argument handleFailure
        // overload. With no uploads, mList stays as it was.
        dismissDialogLoading();
        getUploadBeanListFromDB();

        if (uploadBeanList.size() > 0) {
            //增加本地缓存列表。
            mList.clear();
            mList.addAll(uploadBeanList);
            mList.addAll(filerList);
            // The redraw is posted so it runs after the current handler callback finishes.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
        handleFailure(context, msg);
    }

    /**
     * 点击返回键。
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * 下拉刷新。
     */
    @Override
    public void onRefresh() {

        // The request goes out at once. The pull header is closed after a fixed 2000 ms, whether
        // or not the response has arrived by then. The header also stores the refresh time,
        // formatted as month-day and hours:minutes in the device locale.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //开始发送请求后，2s后停止并刷新时间。
                SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
                RefreshTime.setRefreshTime("", context, format.format(new Date()));
                listView.setRefreshTime(RefreshTime.getRefreshTime("", context));
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        }, 2000);
        // Re-fetches the saved page and folder rather than resetting to page 0.
        sendRequest(page, filerId);
    }

    /**
     * 上拉加载。
     */
    @Override
    public void onLoadMore() {
        // Closes the footer after 2000 ms, like onRefresh. It only requests the same page again
        // when hasMore is true.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setRefreshTime(RefreshTime.getRefreshTime("", context));
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        }, 2000);

        if (hasMore == true) {
            sendRequest(page, filerId);
        }

    }

    /**
     * Prepares two share routes for one file: sending it to chosen contacts, or sharing its
     * download link as text through other apps.
     */
    private void initShareDialog(final Context context, final Handler handler, final FileBean fileBean) {
        final List<FileBean> list = new ArrayList<FileBean>();
        list.add(fileBean);
        mDialog = new ShareDialog2(getActivity());
        mDialog.setMulClick(new ShareDialog2.MulClick() {
            @Override
            public void contact() {
                if (list.size() > 0) {
                    // Stores a callback in the static RmadApplication.selectSuccess field before
                    // opening SelectUserActivity. When doNext is called with a non-empty user
                    // list, it sends createShareFiler. An empty list only shows a toast.
                    RmadApplication.selectSuccess = new RmadApplication.SelectSuccess() {
                        @Override
                        public void doNext(List<User> userList) {
                            if (userList.size() > 0) {
                                DocumentRequest.createShareFiler(context, handler, list, userList);
                            } else {
                                NSMeapToast.showToast(context, R.string.toast_document_select_share_to_somebody);
                            }
                        }
                    };
                    Intent intent = new Intent(context, SelectUserActivity.class);
                    AppManager.getAppManager().startActivity(PersonalDocumentActivity.this, intent, "");
                } else {
                    NSMeapToast.showToast(context, R.string.toast_document_select_share);
                }
            }

            @Override
            public void more() {
                if (list.size() > 0) {
                    // Joins one download URL per file, separated by a blank line. With a single
                    // file, content is just that file's URL.
                    String content = "";
                    for (FileBean fileBean : list) {
                        if (content.equals("")) {
                            content = getFileDownloadUrl(context, fileBean.getFileToken(), "");
                        } else {
                            content += "\n" + "\n" + getFileDownloadUrl(context, fileBean.getFileToken(), "");
                        }
                    }
                    shareMore(content);
                } else {
                    NSMeapToast.showToast(context, R.string.toast_document_select_share);
                }
            }

            @Override
            public void cancel() {
            }
        });
    }

    /**
     * Sends the text as plain text with a subject through the system chooser, so the user picks
     * the target app.
     */
    private void shareMore(String data) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "来自文档分享");
        intent.putExtra(Intent.EXTRA_TEXT, data);
        startActivity(Intent.createChooser(intent, "请选择要分享到的软件"));
    }

}
